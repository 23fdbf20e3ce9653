/*
 * Walks the app's real screens in order for one video given with -Dvideo. The start screen opens
 * the compress screen, which has no video and so opens the picker. The picker's request is
 * answered with the file's address, and the compress screen it relaunches loads that file. Once
 * loading is done, the test prints the title, frame options, quality and estimates, taps Compress,
 * confirms saving, prints the ffmpeg arguments and runs the converter to its end. It then prints
 * the output file and size, or the failure text. It asserts nothing, and it returns early with a
 * message when the file or the load is bad.
 */
package com.galvolix.videocompressos.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.videocompressos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import support.Clips;

/**
 * The start command (README): runs the app in Robolectric, its host here, on the video named
 * with -Dvideo. It plays the host's part only: it answers the system's chooser with that file
 * and prints what the screens show. The plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        String name = System.getProperty("video", "");
        File video = new File(name);
        // Without a readable file it prints how to name one and returns, so the test still passes.
        if (!video.isFile()) {
            System.out.println("No video file: name one with -Dvideo=<file> (given: '" + name
                    + "')");
            return;
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This first compress screen has no video, so the next activity it starts is the picker.
        Activity compress = Robolectric.buildActivity(CompressActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(compress).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(MediaPickActivity.class, pick).setup().get();
        Intent ask = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));

        CompressActivity screen = Robolectric.buildActivity(CompressActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // Loading runs in the background; the convert button turns on when it succeeds, and a
        // dialog appears when it fails.
        Clips.idleUntil(() -> screen.findViewById(R.id.convert).isEnabled()
                || ShadowDialog.getLatestDialog() != null);
        if (!screen.findViewById(R.id.convert).isEnabled()) {
            System.out.println("The app says: " + ((TextView) ShadowDialog.getLatestDialog()
                    .findViewById(android.R.id.message)).getText());
            return;
        }
        System.out.println("Title: " + screen.getSupportActionBar().getTitle());
        Spinner frames = screen.findViewById(R.id.frame_spinner);
        for (int i = 0; i < frames.getCount(); i++) {
            // The selected frame size is marked with an asterisk.
            System.out.println((i == frames.getSelectedItemPosition() ? "* " : "  ")
                    + "Frame size: " + frames.getItemAtPosition(i));
        }
        for (int id : new int[]{R.id.progress_percent, R.id.bitrate_txt, R.id.est_file_size_txt}) {
            System.out.println(((TextView) screen.findViewById(id)).getText());
        }

        screen.findViewById(R.id.convert).performClick();
        Clips.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmation's work run so that the converter's start is recorded.
        Clips.idle();
        Intent convert = shadowOf(screen).getNextStartedActivityForResult().intent;
        System.out.println("ffmpeg " + String.join(" ", convert.getStringArrayExtra("command")));
        Activity converter =
                Robolectric.buildActivity(MultiConvertActivity.class, convert).setup().get();
        ViewGroup content = converter.findViewById(android.R.id.content);
        TextView status = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        // Finishing means success; otherwise the status text starts with the failure words.
        Clips.idleUntil(() -> converter.isFinishing()
                || status.getText().toString().startsWith("Compression failed"));
        File output = new File(convert.getStringExtra(MultiConvertActivity.EXTRA_OUTPUT_PATH));
        System.out.println(converter.isFinishing()
                ? "Output: " + output + " (" + output.length() + " bytes)" : status.getText());
    }
}
