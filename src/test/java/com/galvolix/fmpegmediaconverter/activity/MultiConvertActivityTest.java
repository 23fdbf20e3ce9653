/*
 * Runs MultiConvertActivity on an ffmpeg command with a video codec that does not exist, and
 * checks that the failure is shown and reported. The output goes to the app cache. The status text
 * is the second child of the activity's root layout, and the test waits until it begins with the
 * failure text.
 */
package com.galvolix.fmpegmediaconverter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolix.videocompressos.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ffmpeg.FfmpegCommand;
import support.Clips;

@RunWith(RobolectricTestRunner.class)
public class MultiConvertActivityTest {

    @Test
    public void refusedCommandShowsTheErrorAndCancels() {
        String output = RuntimeEnvironment.getApplication().getCacheDir() + "/out/bad.mp4";
        FfmpegCommand command = new FfmpegCommand.Builder()
                .addOption("-i", Clips.withoutAudio().getPath())
                .addOption("-vcodec", "no-such-codec")
                .setOutputPath(output).build();
        Intent intent = MultiConvertActivity.createIntent(RuntimeEnvironment.getApplication(),
                MainActivity.class, 0, null, null,
                MultiConvertActivity.Builder.create().setup(command, output, 3000, "Album"));
        MultiConvertActivity activity =
                Robolectric.buildActivity(MultiConvertActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        TextView status = (TextView) layout.getChildAt(1);
        Clips.idleUntil(() -> status.getText().toString().startsWith("Compression failed"));
        // ffmpeg's reason names the codec, so the status carries that reason and not only a fixed
        // text.
        assertTrue(status.getText().toString(), status.getText().toString().contains("codec"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The result is CANCELED, but the screen stays open so the message can still be read.
        assertFalse(activity.isFinishing());
    }
}
