/*
 * Drives EnVideoView inside a Robolectric activity through its widget fields and their shadows.
 * The shadow VideoView never prepares by itself, so prepare calls the registered
 * OnPreparedListener with a player of the given length. userSeek calls the seek bar's listener the
 * way a drag would. The tests cover the shown times, play and pause with fading controls, seeking
 * inside the trim range, range clamping, aspect-ratio measuring and what play does after an error.
 */
package com.galvolix.envideoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvolix.videocompressos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import support.Clips;

@RunWith(RobolectricTestRunner.class)
public class EnVideoViewTest {

    private Activity activity;
    private EnVideoView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new EnVideoView(activity, null);
        activity.setContentView(view);
    }

    private void prepare(int duration) {
        view.setVideoPath("/movies/clip.mp4");
        shadowOf(view.videoView).getOnPreparedListener().onPrepared(Clips.player(duration));
    }

    private void userSeek(int progress) {
        view.seekBar.setProgress(progress);
        shadowOf(view.seekBar).getOnSeekBarChangeListener().onProgressChanged(view.seekBar,
                progress, true);
    }

    private int icon() {
        Drawable background = view.playButton.getBackground();
        // Gives the drawable resource the background was loaded from, so it can be compared with
        // R.drawable ids.
        return shadowOf(background).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void preparedSourceSetsRangeAndTimes() {
        prepare(65000);
        assertEquals(65000, view.getTotalDuration());
        assertEquals(65000, view.getTrimDuration());
        assertEquals("00:00", text(R.id.current_time_text));
        // 65000 ms is 1 min 5 s, shown as mm:ss; the trim length starts out as the whole clip.
        assertEquals("01:05", text(R.id.trim_duration_text));
    }

    @Test
    public void playPauseSwapIconAndControlsFadeWhilePlaying() {
        prepare(10000);
        view.playButton.performClick();
        assertTrue(view.videoView.isPlaying());
        assertEquals(R.drawable.ic_pause, icon());
        // Moves the main Looper clock on by 4 s so the delayed hiding of the controls runs while
        // the video plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.INVISIBLE, view.bottomControls.getVisibility());

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A quick tap, down and then up at the same point, shows the controls again.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, view.bottomControls.getVisibility());

        view.playButton.performClick();
        assertEquals(R.drawable.ic_play, icon());
        // Pausing brings back the top controls as well.
        assertEquals(View.VISIBLE, view.topControls.getVisibility());
    }

    @Test
    public void seekingStaysInTrimRangeAndTheEndRestartsFromTheStart() {
        // Total 10 s, trim from 2 s to 6 s, set before preparing.
        view.setDurationRange(10000, 2000, 6000);
        prepare(10000);
        userSeek(1000);
        // Seek bar progress counts from the trim start: 2000 + 1000 = 3000; the times show 1 s in
        // and the 4 s trim length.
        assertEquals(3000, view.videoView.getCurrentPosition());
        assertEquals("00:01", text(R.id.current_time_text));
        assertEquals("00:04", text(R.id.trim_duration_text));

        view.playButton.performClick();
        userSeek(9000);
        // 2000 + 9000 passes the trim end, so the position stops at 6000 and play ends, turning
        // the icon back to play; the next play restarts at the trim start.
        assertEquals(6000, view.videoView.getCurrentPosition());
        assertEquals(R.drawable.ic_play, icon());
        view.playButton.performClick();
        assertEquals(2000, view.videoView.getCurrentPosition());
    }

    @Test
    public void trimRangeFallsBackInsideTheDuration() {
        view.setTrimRange(1000, 2000);
        // With no duration yet the end falls to 0; once the duration is 10 s, an end past it is
        // cut to 10000.
        assertEquals(0, view.getEndPosition());
        view.setDurationRange(10000, 0, 20000);
        assertEquals(10000, view.getEndPosition());
        view.setTrimRange(-5, 20000);
        assertEquals(0, view.getStartPosition());
        assertEquals(10000, view.getEndPosition());
        view.setTrimRange(3000, 1000);
        // An end before the start falls back to the total and keeps the start; a start past the
        // total falls back to 0 and keeps the end.
        assertEquals(3000, view.getStartPosition());
        assertEquals(10000, view.getEndPosition());
        view.setTrimRange(12000, 5000);
        assertEquals(0, view.getStartPosition());
        assertEquals(5000, view.getEndPosition());
    }

    @Test
    public void measuringKeepsTheAspectRatio() {
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // The default ratio is 16:9, so 1600 wide gives 900 high; a ratio of 0 leaves the height
        // to the spec.
        assertEquals(1600, view.getMeasuredWidth());
        assertEquals(900, view.getMeasuredHeight());
        view.setAspectRatio(0);
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        assertEquals(1600, view.getMeasuredHeight());
    }

    @Test
    public void afterAPlaybackErrorPlayShowsNoVideo() {
        prepare(10000);
        shadowOf(view.videoView).getOnErrorListener().onError(null, 1, 0);
        // An error drops the VideoView, so play has nothing to start and shows a dialog.
        assertNull(view.videoView);
        view.playButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("There is no video to play.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Built on the application rather than an activity, the view reports by toast instead.
        EnVideoView outside = new EnVideoView(RuntimeEnvironment.getApplication(), null);
        outside.videoView = null;
        outside.playButton.performClick();
        assertEquals("No video to play", ShadowToast.getTextOfLatestToast());
    }
}
