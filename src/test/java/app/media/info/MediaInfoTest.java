/*
 * Checks MediaInfo's parcel round trip, and how it normalises rotation, reads orientation from the
 * resolution text and swaps width and height for a turned frame.
 */
package app.media.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoTest {

    @Test
    public void parcelRoundTripKeepsTheFieldsButNotOrientation() {
        MediaInfo info = new MediaInfo();
        info.setTitle("Trip");
        info.setResolution("1280x720");
        info.setRotation("90");
        info.setDuration(4200);
        info.setHasAudio(true);
        info.setPath("/movies/trip.mp4");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before the copy is read back.
        parcel.setDataPosition(0);
        MediaInfo copy = MediaInfo.CREATOR.createFromParcel(parcel);
        assertEquals("Trip", copy.getTitle());
        assertEquals("1280x720", copy.getResolution());
        assertEquals(90, copy.getRotation());
        assertEquals(4200, copy.getDuration());
        assertEquals(true, copy.hasAudioTrack());
        assertEquals("/movies/trip.mp4", copy.getPath());
        // The orientation is not carried through the parcel: the copy's stays null even though its
        // resolution arrived.
        assertNull(copy.getOrientation());
    }

    @Test
    public void rotationIsNormalised() {
        MediaInfo info = new MediaInfo();
        // Rotation is kept in 0 to 359: -90 becomes 270, 450 becomes 90, and text that is not a
        // number gives 0.
        info.setRotation("-90");
        assertEquals(270, info.getRotation());
        info.setRotation("450");
        assertEquals(90, info.getRotation());
        info.setRotation("up");
        assertEquals(0, info.getRotation());
    }

    @Test
    public void orientationComesFromTheResolution() {
        MediaInfo info = new MediaInfo();
        // A suffix after the size is dropped; a height greater than the width gives portrait,
        // equal sides give square, and a zero width gives landscape.
        info.setResolution("720x1280 (Device)");
        assertEquals(MediaInfo.Orientation.PORTRAIT, info.getOrientation());
        assertEquals("720x1280", info.getResolution());
        info.setResolution("500x500");
        assertEquals(MediaInfo.Orientation.SQUARE, info.getOrientation());
        info.setResolution("0x500");
        assertEquals(MediaInfo.Orientation.LANDSCAPE, info.getOrientation());
    }

    @Test
    public void widthAndHeightSwapForQuarterTurns() {
        assertEquals("720x1280", MediaInfo.rotatedResolution("1280x720", 90));
        assertEquals("720x1280", MediaInfo.rotatedResolution("1280x720", -90));
        assertEquals("1280x720", MediaInfo.rotatedResolution("1280x720", 180));
        // Only quarter turns swap the sides; a text with no 'x' comes back as given.
        assertEquals("wide", MediaInfo.rotatedResolution("wide", 270));
    }
}
