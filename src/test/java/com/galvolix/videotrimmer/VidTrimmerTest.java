/*
 * Drives the trimmer activity under Robolectric over an 8000 ms range. It moves both seek bars and
 * checks that the start always stays at least 1000 ms before the end, that the preview follows the
 * start, and that saving returns the chosen start and length.
 */
package com.galvolix.videotrimmer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VidTrimmerTest {

    @Test
    public void returnsTheChosenRangeNeverBelowTheMinimum() {
        Intent intent = VidTrimmer.newIntent(RuntimeEnvironment.getApplication(),
                "/movies/clip.mp4", 8000, 1000, 8000, 0, 8000, "Save", "clip");
        VidTrimmer trimmer = Robolectric.buildActivity(VidTrimmer.class, intent).setup().get();
        assertEquals("clip", trimmer.getTitle().toString());
        assertEquals("Save", trimmer.saveButton.getText().toString());

        // At 7500 the start would sit within 1000 ms of the end at 8000, so it is held back to
        // 7000.
        trimmer.startBar.setProgress(7500);
        assertEquals(7000, trimmer.startBar.getProgress());
        assertEquals(8000, trimmer.endBar.getProgress());
        // Pulling the end below the start pushes the start down to 6500 − 1000 = 5500, and the
        // preview seeks there too.
        trimmer.endBar.setProgress(6500);
        assertEquals(5500, trimmer.startBar.getProgress());
        assertEquals(5500, trimmer.preview.getStartPosition());
        // Moving the end up to 7000 leaves the start alone, so saving reports start 5500 and
        // length 7000 − 5500 = 1500.
        trimmer.endBar.setProgress(7000);

        trimmer.saveButton.performClick();
        Intent result = shadowOf(trimmer).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        assertEquals(5500, result.getIntExtra(VidTrimmer.EXTRA_TRIM_START_POSITION, -1));
        assertEquals(1500, result.getIntExtra(VidTrimmer.EXTRA_TRIM_TIME, -1));
    }
}
