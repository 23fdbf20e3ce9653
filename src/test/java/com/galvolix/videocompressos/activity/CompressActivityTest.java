/*
 * Runs CompressActivity on real clips in Robolectric and reads its widgets through their fields.
 * open loads a file address and waits until loading ends, either with Compress enabled or with
 * errorDialog set. compress taps Compress, confirms the save dialog and returns the
 * MultiConvertActivity intent, whose "command" extra holds the ffmpeg arguments. The tests cover
 * the start flow, the shown options and estimates, large and rotated sources, audio and codec
 * handling, and trimming with a real conversion checked by ffmpeg. They also cover errors, picker
 * results, the lifecycle, and the player and menu.
 */
package com.galvolix.videocompressos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.galvolix.videocompressos.R;
import com.galvolix.videoplayer.player.VideoPlayer;
import com.galvolix.videotrimmer.VidTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.Clips;

@RunWith(RobolectricTestRunner.class)
public class CompressActivityTest {

    /**
     * Kept so that a test can drive pause, resume, stop and destroy after open.
     */
    private ActivityController<CompressActivity> controller;

    private CompressActivity open(File clip) {
        // The extra and data match what the picker relaunches with, so the screen loads this clip
        // instead of opening the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompressActivity.class)
                .putExtra("ARG_RETURN_DATA", true).setData(Uri.fromFile(clip));
        controller = Robolectric.buildActivity(CompressActivity.class, intent).setup();
        CompressActivity activity = controller.get();
        Clips.idleUntil(() -> activity.mConvert.isEnabled() || activity.errorDialog != null);
        return activity;
    }

    private static List<String> frameOptions(CompressActivity activity) {
        List<String> options = new ArrayList<>();
        for (int i = 0; i < activity.mFrameSpinner.getCount(); i++) {
            options.add((String) activity.mFrameSpinner.getItemAtPosition(i));
        }
        return options;
    }

    private static float sizeKb(CompressActivity activity) {
        String text = activity.mEstFileSizeTxt.getText().toString();
        assertTrue(text, text.matches("Estimated size: [\\d.]+ KB"));
        // Splitting "Estimated size: 123.4 KB" on spaces puts the number third: 123.4.
        return Float.parseFloat(text.split(" ")[2]);
    }

    /** Compress (a double tap counts once), then Save with the default name. */
    private static Intent compress(CompressActivity activity) {
        activity.mConvert.performClick();
        activity.mConvert.performClick();
        Clips.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Only one dialog shown proves that the second quick tap did nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the Save work run so that the converter's start is recorded.
        Clips.idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MultiConvertActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String command(Intent intent) {
        // Joined with spaces so tests can look for runs of arguments as substrings.
        return String.join(" ", intent.getStringArrayExtra("command"));
    }

    @Test
    public void startOpensCompressScreenWhichOpensPickerAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(CompressActivity.class.getName(), start.getComponent().getClassName());
        // The start screen forwards to the compress screen and closes; with no video there, that
        // screen opens the picker and closes too.
        assertTrue(main.isFinishing());
        CompressActivity activity =
                Robolectric.buildActivity(CompressActivity.class, start).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPickActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadedClipShowsTitleFramesQualityAndEstimates() {
        CompressActivity activity = open(Clips.withAudio());
        assertEquals("clip.mp4", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("640x360 (Current)", "320x180 (Device)", "512x288", "480x270",
                "320x180", "256x144"), frameOptions(activity));
        // The list puts the source size first, marked Current, then one marked Device, then
        // smaller sizes of the same shape; the Device entry is chosen by default.
        assertEquals(1, activity.mFrameSpinner.getSelectedItemPosition());
        assertEquals("90%", activity.mProgressPercent.getText().toString());
        String bitrate = activity.mBitrateTxt.getText().toString();
        assertTrue(bitrate, bitrate.matches("Bitrate: \\d+ kb/s"));
        float size = sizeKb(activity);

        // Lower quality and the current frame: the percent and both estimates follow.
        activity.mSeekBar.setProgress(80);
        // The percent is 100 minus the bar's progress, so 80 shows 20%, and the lower quality
        // shrinks the estimate.
        assertEquals("20%", activity.mProgressPercent.getText().toString());
        assertTrue(sizeKb(activity) < size);
        activity.mFrameSpinner.setSelection(0);
        // A spinner selection reaches its listener through the looper, so the looper is run before
        // the bitrate is checked.
        Clips.idle();
        assertFalse(bitrate.equals(activity.mBitrateTxt.getText().toString()));
    }

    @Test
    public void sourceOverTwoGigabytesGetsAnEstimateInGigabytes() throws Exception {
        File clip = Clips.make("large.mp4", "-i", Clips.withoutAudio().getPath(), "-c", "copy");
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // 8L << 30 is 8589934592 bytes; setLength makes the file that long, with the copied
            // clip still at its start.
            file.setLength(8L << 30);
        }
        String text = open(clip).mEstFileSizeTxt.getText().toString();
        // Deleted before the check, so a failed match still removes the large file.
        clip.delete();
        // At default settings an 8 GiB source gives an estimate between 2.0 and 2.9 GB, shown in
        // GB rather than KB.
        assertTrue(text, text.matches("Estimated size: 2\\.\\d GB"));
    }

    @Test
    public void rotatedClipGetsPortraitFrames() {
        List<String> options = frameOptions(open(Clips.rotated()));
        // A turned clip lists its sizes with the sides swapped: 640x360 shows as 360x640, and
        // 512x288 as 288x512.
        assertEquals("360x640 (Current)", options.get(0));
        assertTrue(options.toString(), options.contains("288x512"));
    }

    @Test
    public void clipWithoutAudioOrKnownCodecCompressesAsItIs() {
        File clip = Clips.make("mpeg2.mp4", "-i", Clips.withoutAudio().getPath(),
                "-c:v", "mpeg2video");
        CompressActivity activity = open(clip);
        // An unknown codec leaves the estimate as dots.
        assertEquals("Estimated size: ....", activity.mEstFileSizeTxt.getText().toString());
        activity.mFrameSpinner.setSelection(0);
        // Frame 0 is the source size, so no scale filter is written; speed option 4 gives the
        // veryslow preset.
        activity.mCompressSpeedSpinner.setSelection(4);
        String command = command(compress(activity));
        assertTrue(command, command.contains(" -an "));
        // An untrimmed clip gets no -ss or -t, and a clip without audio gets -an.
        assertFalse(command, command.contains("-filter:v") || command.contains("-ss ")
                || command.contains(" -t "));
        assertTrue(command, command.contains("-preset veryslow"));
        // The output is named from the source's base name with -compressed added.
        assertTrue(command, command.endsWith("/Movies/VideoCompressor/mpeg2-compressed.mp4"));
    }

    @Test
    public void trimmedSmallerClipIsCompressedAndTheScreenCloses() throws Exception {
        File clip = Clips.withAudio();
        CompressActivity activity = open(clip);
        float wholeSize = sizeKb(activity);

        activity.mEnViewView.findViewById(R.id.trim_button).performClick();
        // The trim button opens the trimmer for a result, passing the clip's path.
        Intent trim = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VidTrimmer.class.getName(), trim.getComponent().getClassName());
        assertEquals(clip.getPath(), trim.getStringExtra("path"));

        // Too short, then cancelled: nothing changes.
        activity.onActivityResult(103, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_TRIM_START_POSITION", 2000).putExtra("EXTRA_TRIM_TIME", 999));
        activity.onActivityResult(103, Activity.RESULT_CANCELED, null);
        assertEquals(0, activity.mEnViewView.getStartPosition());
        activity.onActivityResult(103, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_TRIM_START_POSITION", 2050).putExtra("EXTRA_TRIM_TIME", 4000));
        // The kept range runs from the start to the start plus the length: 2050 + 4000 = 6050.
        assertEquals(2050, activity.mEnViewView.getStartPosition());
        assertEquals(6050, activity.mEnViewView.getEndPosition());
        // Keeping 4 s brings the estimate to about half of the whole clip's, within 0.02 of the
        // ratio.
        assertEquals(0.5f, sizeKb(activity) / wholeSize, 0.02f);

        Intent convert = compress(activity);
        String command = command(convert);
        assertTrue(command, command.startsWith("-y -threads "));
        // The start seek comes before -i and uses HH:mm:ss.SS, so 2050 ms reads as 00:00:02.05.
        assertTrue(command, command.contains("-ss 00:00:02.05 -i " + clip.getPath()));
        assertTrue(command, command.contains("-acodec aac -b:a "));
        assertTrue(command, command.contains(" -ar 44100 -ac 2 "));
        // The source is padded to its own 640x360, centred, scaled to the chosen 320x180, and
        // marked with 640/360 = 1.7777778 as its display ratio.
        assertTrue(command, command.contains(
                "-filter:v pad=640:360:(ow-iw)/2:(oh-ih)/2,scale=320:180,setdar=dar=1.7777778"));
        // -t is the kept length in seconds, so 4000 ms gives 4.0; the title is the output's base
        // name.
        assertTrue(command, command.contains("-t 4.0 -preset medium -metadata title="
                + "clip-compressed -metadata artist= -metadata album=VideoCompressor"));

        MultiConvertActivity converter =
                Robolectric.buildActivity(MultiConvertActivity.class, convert).setup().get();
        // The converter runs ffmpeg in the background and finishes with RESULT_OK when it is done.
        Clips.idleUntil(converter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(converter).getResultCode());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // A finished conversion posts a notification that opens the start screen.
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(R.drawable.ic_video_compress_notification, done.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(), shadowOf(done.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        String output = convert.getStringExtra(MultiConvertActivity.EXTRA_OUTPUT_PATH);
        // ffmpeg given only an input prints the stream details on stderr; merging stderr lets one
        // read collect them.
        Process probe = new ProcessBuilder("ffmpeg", "-hide_banner", "-i", output)
                .redirectErrorStream(true).start();
        String info = new String(probe.getInputStream().readAllBytes());
        // The output has the scaled size and a duration of 4.0x seconds.
        assertTrue(info, info.contains("320x180") && info.contains("Duration: 00:00:04.0"));

        // Passing the converter's result back closes the compress screen.
        shadowOf(activity).receiveResult(convert, Activity.RESULT_OK,
                shadowOf(converter).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableFileShowsErrorAndOkCloses() throws Exception {
        File text = File.createTempFile("notes", ".mp4");
        // Plain text behind an .mp4 name cannot be read as video.
        java.nio.file.Files.writeString(text.toPath(), "no video here");
        CompressActivity activity = open(text);
        assertTrue(activity.errorDialog.isShowing());
        TextView message = activity.errorDialog.findViewById(android.R.id.message);
        assertEquals("The video file could not be read.", message.getText().toString());
        activity.errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Clips.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickResultReloadsAndCancelCloses() throws Exception {
        CompressActivity activity = open(Clips.withAudio());
        // The picker hands on what the system gives: a content:// address.
        Uri picked = Uri.parse("content://media/external/video/media/mute.mp4");
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new FileInputStream(Clips.withoutAudio()));
        // Request 101 is the pick result; a new address disables Compress and resets the bitrate
        // text until the clip is loaded.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(activity.mConvert.isEnabled());
        assertEquals("Bitrate: ...", activity.mBitrateTxt.getText().toString());
        Clips.idleUntil(() -> activity.mConvert.isEnabled());
        // The title is the last part of the picked address.
        assertEquals("mute.mp4", activity.getSupportActionBar().getTitle());
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseResumeKeepsPositionAndStopDismissesError() {
        CompressActivity activity = open(Clips.withAudio());
        VideoView video = activity.mEnViewView.findViewById(R.id.video_view);
        shadowOf(video).getOnPreparedListener().onPrepared(Clips.player(8000));
        activity.mEnViewView.seekTo(3000);
        controller.pause().resume();
        // Pause and resume bring the video back at the same 3000 ms.
        assertEquals(3000, video.getCurrentPosition());

        activity.runOnUiThread(new ErrorDialogTask(activity, "failed", false));
        assertTrue(activity.errorDialog.isShowing());
        controller.pause().stop();
        // Stopping dismisses an open error dialog but leaves the screen running.
        assertFalse(activity.errorDialog.isShowing());
        assertFalse(activity.isFinishing());
        controller.destroy();
        // Destroying the screen stops the video.
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void playerAndPrivacyPolicyOpen() {
        CompressActivity activity = open(Clips.withAudio());
        activity.findViewById(R.id.thumb_container).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        // Tapping the thumbnail opens the player on the clip's address.
        assertEquals(Uri.fromFile(Clips.withAudio()), player.getData());
        VideoPlayer screen = Robolectric.buildActivity(VideoPlayer.class, player).setup().get();
        // The player's title is the file name without its suffix, and its VideoView, the first
        // child of its content, starts at once on that address.
        assertEquals("clip", screen.getTitle().toString());
        VideoView video = (VideoView) ((ViewGroup) screen.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(player.getDataString(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        Menu menu = new RoboMenu(activity);
        // The menu is built through onCreateOptionsMenu on a RoboMenu so the policy item can be
        // found and clicked.
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.policy));
        shadowOf(activity).clickMenuItem(R.id.policy);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The policy item opens its fixed address through ACTION_VIEW.
        assertEquals("http://www.privacy.example/privacy-policy", browser.getDataString());
    }
}
