/*
 * A FrameLayout that wraps a VideoView with a seek bar and fading top and bottom controls, and
 * limits playback to a trim window between startPosition and endPosition. The constructor inflates
 * the layout and wires listeners through initViews and initVideoView; setVideoPath loads media,
 * and the VideoView's prepared callback fans out to the registered listeners, including the
 * internal one that sets the duration and trim range. While playing, a handler polls the position
 * every 10 ms to move the seek bar and pause at the trim end. The flags started, prepared and
 * seekPending coordinate seeking, and the error listener nulls videoView so that applyTrimRange
 * can later reload the saved URI.
 */
package com.galvolix.envideoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class EnVideoView extends FrameLayout  {
    /**
     * Holds the view weakly so queued messages do not keep it reachable. Each message with what 2
     * reads the position, updates the progress and reschedules itself 10 ms later while playback
     * runs; removeMessages(2) elsewhere ends the loop.
     */
    private static class WeakViewHandler extends Handler {
        private final WeakReference<EnVideoView> videoViewRef;
        WeakViewHandler(EnVideoView videoView) {
            super();
            videoViewRef = new WeakReference<>(videoView);
        }

        @Override
        public void handleMessage(Message msg) {
            EnVideoView videoView = videoViewRef.get();
            if (videoView == null)
                return;

            if (videoView.videoView == null)
                return;

            // updateProgress may pause playback at the trim end, after which isPlaying is false
            // and no further message is queued.
            videoView.updateProgress(videoView.videoView.getCurrentPosition());
            if (videoView.videoView.isPlaying())
                sendEmptyMessageDelayed(2, 10);
        }
    }
    private final WeakViewHandler progressHandler = new WeakViewHandler(this);

    /**
     * Runs hideControlsRunnable, which is posted with a 2000 ms delay whenever playback starts or
     * controls are shown during playback.
     */
    private Handler uiHandler = new Handler();
    LinearLayout topControls;
    ImageView playButton;
    ImageView trimButton;
    LinearLayout bottomControls;
    TextView currentTimeText;
    SeekBar seekBar;
    TextView trimDurationText;

    /**
     * All times are in milliseconds. The seek bar's progress is relative to startPosition, so its
     * maximum equals endPosition minus startPosition.
     */
    private int totalDuration;
    private int minDuration;
    private int maxDuration;
    private int startPosition;
    private int endPosition;

    /**
     * Set by setDurationRange; until it is true, setTrimRange and applyTrimRange do nothing.
     */
    private boolean prepared;
    /**
     * Becomes true on the first prepared callback of a load and is reset by setVideoURI; seekTo
     * and onUserSeek do nothing while it is false.
     */
    private boolean started = false;
    /**
     * When true, the next startPlayback jumps back to startPosition before playing.
     */
    private boolean seekPending = true;
    private boolean controlsVisible = true;

    /**
     * Width divided by height used by onMeasure; 0 disables the adjustment.
     */
    private double aspectRatio = 16.0 / 9;
    private List<MediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<>();
    private List<MediaPlayer.OnErrorListener> errorListeners = new ArrayList<>();

    VideoView videoView;
    private ObjectAnimator bottomControlsAnimator;
    private ObjectAnimator topControlsAnimator;
    private Uri videoUri;

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            fadeOutControls(1000);
        }
    };

    private MediaPlayer.OnPreparedListener internalPreparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    onVideoPrepared(mp);
                }
            };
    /**
     * Hides the VideoView and drops the reference, so every null-checked method becomes a no-op
     * until applyTrimRange reloads the video. Disabling the seek bar stops updateProgress from
     * moving it.
     */
    private MediaPlayer.OnErrorListener internalErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (videoView != null) videoView.setVisibility(View.INVISIBLE);
                    videoView = null;
                    progressHandler.removeMessages(2);
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    updateTimeText();
                    showControls(0);
                    return true;
                }
            };

    private void initVideoView() {
        seekPending = true;

        videoView = findViewById(ViewIds.videoView);

        // Prepare Event Error Listener Priority
        errorListeners.remove(internalErrorListener);
        // Removing and re-adding moves the internal listener to the end of the list without
        // duplicating it, so listeners added before this call run first.
        errorListeners.add(internalErrorListener);
        // Calls every non-null listener in list order, ignores their return values and always
        // reports the error as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (MediaPlayer.OnErrorListener errorListener : errorListeners) {
                    if (errorListener!=null)
                    errorListener.onError(mp, what, extra);
                }

                return true;
            }
        });

        // Prepare Event Prepared Listener Priority
        preparedListeners.remove(internalPreparedListener);
        preparedListeners.add(internalPreparedListener);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("TotalDuration::", mp.getDuration()+"");
                // Dispatches only once per load; later prepared callbacks are ignored until
                // setVideoURI clears started.
                if (started)
                    return;
                started = true;

                for (MediaPlayer.OnPreparedListener preparedListener : preparedListeners) {
                    if (preparedListener!=null)
                    preparedListener.onPrepared(mp);
                }
            }
        });
        // Marks seekPending so the next play restarts from the trim start.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackCompleted();
            }
        });
    }

    /**
     * Cancels any pending auto-hide first. While nothing is playing the controls are forced
     * visible instead, so they never fade out on a paused video.
     */
    private void fadeOutControls(int animationDuration)
    {
        uiHandler.removeCallbacks(hideControlsRunnable);
        if (videoView == null || !videoView.isPlaying()) {
            if (!isControlsVisible())
                showControls(0);
            return;
        }
        if (!isControlsVisible())
            return;

        if (bottomControlsAnimator != null)
            bottomControlsAnimator.cancel();
        if (topControlsAnimator != null)
            topControlsAnimator.cancel();

        // Flipped before the animation runs so toggleControls sees the new state at once.
        controlsVisible = false;

        bottomControlsAnimator = ObjectAnimator
                .ofFloat(bottomControls, "alpha", 1, 0)
                .setDuration(animationDuration);
        // Both end and cancel hide the view, but only if playback is still running, so a pause
        // during the fade leaves the controls laid out.
        bottomControlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (videoView == null || !videoView.isPlaying())
                    return;

                bottomControls.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                if (videoView == null || !videoView.isPlaying())
                    return;

                bottomControls.setVisibility(View.INVISIBLE);
            }
        });
        topControlsAnimator = ObjectAnimator
                .ofFloat(topControls, "alpha",1, 0)
                .setDuration(animationDuration);
        topControlsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (videoView == null || !videoView.isPlaying())
                    return;

                topControls.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                if (videoView == null || !videoView.isPlaying())
                    return;

                topControls.setVisibility(View.INVISIBLE);
            }
        });
        bottomControlsAnimator.start();
        topControlsAnimator.start();
    }

    /**
     * Views must be looked up before the listeners that use them are attached; initVideoView finds
     * the VideoView inside the inflated layout.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(LayoutIds.enVideoView, this);

        topControls = view.findViewById(ViewIds.topControls);
        playButton = view.findViewById(ViewIds.playButton);
        trimButton = view.findViewById(ViewIds.trimButton);
        bottomControls = view.findViewById(ViewIds.bottomControls);
        currentTimeText = view.findViewById(ViewIds.currentTimeText);
        seekBar = view.findViewById(ViewIds.seekBar);
        trimDurationText = view.findViewById(ViewIds.trimDurationText);

        initVideoView();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onUserSeek(progress, fromUser);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging cancels auto-hide so the controls stay up while the user seeks.
                uiHandler.removeCallbacks(hideControlsRunnable);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling and the hide timer restart only if the video is playing when the drag
                // ends.
                if (videoView == null || !videoView.isPlaying())
                    return;

                progressHandler.sendEmptyMessage(2);
                uiHandler.postDelayed(hideControlsRunnable, 2000);
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        toggleControls();
                        return true;
                    };
                });
        // Consumes every touch; only a single tap has an effect, toggling the controls.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayButtonClick();
            }
        });

        // Hidden until setOnTrimClickListener supplies a listener.
        trimButton.setVisibility(GONE);
    }

    /**
     * Ignores programmatic progress changes and changes before the first prepared callback.
     * Progress is relative, so with startPosition 5000 and progress 3000 the target is 8000.
     * Polling is stopped while the user drags.
     */
    private void onUserSeek(int progress, boolean fromUser)
    {
        if (!started || !fromUser)
            return;

        int position = startPosition + progress;
        progressHandler.removeMessages(2);
        // Clearing seekPending here and in the middle branch makes the next play resume from the
        // dragged point instead of the trim start.
        if (position <= startPosition) {
            updateProgress(startPosition);
            position = startPosition;
            seekPending = false;
        }
        else if (position >= endPosition) {
            position = endPosition;

            updateProgress(position);
        }
        else {
            seekPending = false;
            updateTimeText();
        }
        seekTo(position);
    }

    /**
     * showControls runs while the player still reports playing, so it sets the pause icon and
     * posts the hide timer; the icon is then replaced with the play icon, and the timer later
     * finds playback paused and keeps the controls shown.
     */
    private void pausePlayback() {
        if (videoView == null || !videoView.isPlaying())
            return;

        progressHandler.removeMessages(2);
        showControls(0);
        videoView.pause();
        playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.playIcon));
    }

    /**
     * The first progress message is queued before start() but handled later on the looper, by
     * which time isPlaying is true and the loop continues.
     */
    private void startPlayback() {
        if (videoView == null)
            return;

        if (seekPending) {
            seekPending = false;
            seekTo(startPosition);
        }
        progressHandler.sendEmptyMessage(2);
        uiHandler.postDelayed(hideControlsRunnable, 2000);
        videoView.start();
        playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.pauseIcon));
    }

    private void toggleControls() {
        if (isControlsVisible())
            fadeOutControls(500);
        else
            showControls(500);
    }

    /**
     * The current time comes from the seek bar, so it is measured from the trim start, not from
     * the beginning of the video.
     */
    private void updateTimeText()
    {
        currentTimeText.setText(formatTime(seekBar.getProgress()));
        trimDurationText.setText(formatTime(endPosition - startPosition));
    }

    private void onPlaybackCompleted() {
        showControls(500);
        seekPending = true;
    }

    /**
     * For 3725000 ms: 3725 s, hours 1, minutes 2, giving "1:02:05". For 65000 ms the hour part is
     * dropped, giving "01:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = (seconds / 60) % 60;
        int hours = seconds / 3600;

        Formatter fm = new Formatter();
        String time;
        if (hours > 0)
            time = fm.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60).toString();
        else
            time = fm.format(Locale.US, "%02d:%02d", minutes, seconds % 60).toString();

        return time;
    }

    private boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * The icon and the hide timer are refreshed on every call, even when the controls are already
     * visible.
     */
    private void showControls(int animationDuration) {
        uiHandler.removeCallbacks(hideControlsRunnable);
        if (videoView != null && videoView.isPlaying()) {
            uiHandler.postDelayed(hideControlsRunnable, 2000);
            playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.pauseIcon));
        } else {
            playButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.playIcon));
        }

        if (isControlsVisible())
            return;
        // Cancelling the fade runs its cancel and end callbacks, which may set INVISIBLE; the
        // views are made VISIBLE afterwards so that cannot win.
        if (bottomControlsAnimator != null)
            bottomControlsAnimator.cancel();
        if (topControlsAnimator != null)
            topControlsAnimator.cancel();

        controlsVisible = true;
        bottomControls.setVisibility(VISIBLE);
        bottomControlsAnimator = ObjectAnimator
                .ofFloat(bottomControls, "alpha", 0.0f, 1.0f)
                .setDuration(animationDuration);
        bottomControlsAnimator.start();
        topControls.setVisibility(VISIBLE);
        topControlsAnimator = ObjectAnimator
                .ofFloat(topControls, "alpha",0.0f, 1.0f)
                .setDuration(animationDuration);
        topControlsAnimator.start();
    }

    /**
     * With no video, shows a dialog if the context is an Activity that is not finishing; a failed
     * cast or dialog build falls back to a centered toast.
     */
    private void onPlayButtonClick() {
        if (videoView == null) {
            Context context = getContext();
            try {
                Activity activity = (Activity) context;

                Dialog dialog = new AlertDialog.Builder(activity,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setTitle(StringIds.noVideoText)
                        .setMessage(StringIds.noVideoDetails)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(true)
                        .create();
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(context.getApplicationContext(), StringIds.noVideoToast, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return;
        }

        if (videoView.isPlaying())
            pausePlayback();
        else
            startPlayback();
    }

    /**
     * On the first load the trim range becomes the whole video; on later loads the existing range
     * is kept and reapplied against the new media.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        if (!prepared)
            setDurationRange(mp.getDuration(), 0, mp.getDuration());
        setTrimRange(startPosition, endPosition);

        updateTimeText();
    }

    /**
     * At or past endPosition playback pauses, the position is clamped and seekPending is set so
     * the next play restarts at startPosition. With start 5000 and position 8000 the bar shows
     * 3000.
     */
    private void updateProgress(int position)
    {
        if (position >= endPosition) {
            pausePlayback();

            position = endPosition;
            seekPending = true;
        }

        if (seekBar.isEnabled())
            seekBar.setProgress(position - startPosition);

        updateTimeText();
    }

    public void pause()
    {
        pausePlayback();
    }

    /**
     * Null and already registered listeners are ignored; new ones run after those already in the
     * list.
     */
    public void addOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        if (listener!=null) {
            if (!preparedListeners.contains(listener)) {
                preparedListeners.add(listener);
            }
        }
    }

    /**
     * The two-argument constructor used for inflation from XML; all child views and listeners are
     * set up here.
     */
    public EnVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }


    /**
     * Clearing started lets the next prepared callback dispatch. The 200 ms seek goes straight to
     * the VideoView and skips the trim bounds check in seekTo. The URI is kept so applyTrimRange
     * can reload it.
     */
    private void setVideoURI(Uri uri) {
        if (uri == null)
            return;

        started = false;
        seekBar.setEnabled(true);

        initVideoView();
        videoView.setVisibility(VISIBLE);
        videoView.setVideoURI(uri);
        videoUri = uri;
        if (videoView != null) {
            videoView.seekTo(200);
            videoView.requestFocus();
        }
    }

    /**
     * Returns 0 before the first prepared callback of a load and after an error.
     */
    public int getCurrentPosition() {
        if (videoView == null || !started)
            return 0;
        return videoView.getCurrentPosition();
    }

    /**
     * Returns -1 once the error listener has dropped the VideoView.
     */
    public int getDuration() {
        if (videoView != null)
            return videoView.getDuration();
        return -1;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public int getTrimDuration() {
        return endPosition - startPosition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * For a 1080 by 1080 spec at 16:9, the actual ratio is 1.0 and diff is 0.78, so the height
     * shrinks to 607. For 1000 by 400 the diff is -0.29, so the width becomes 711. Ratios within
     * 1% leave the specs unchanged. Both modes are then forced to EXACTLY with padding added back.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Prevents division by zero when computing the actual ratio.
            if (specHeight <= 0)
                specHeight = 1;

            int padHorizontal = getPaddingLeft() + getPaddingRight();
            int padVertical = getPaddingTop() + getPaddingBottom();
            specWidth -= padHorizontal;
            specHeight -= padVertical;

            double actualRatio = (double) specWidth / specHeight;
            double diff = aspectRatio / actualRatio - 1;

            if (!(Math.abs(diff) < 0.01)) {
                if (diff > 0) // Too high
                    specHeight = (int) (specWidth / aspectRatio);
                else // Too wide
                    specWidth = (int) (specHeight * aspectRatio);

                specWidth += padHorizontal;
                specHeight += padVertical;

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
    /**
     * Negative ratios are rejected; a layout pass is requested only when the value changes.
     */
    public void setAspectRatio(double aspectRatio)
    {
        if (aspectRatio < 0)
            throw new IllegalArgumentException();

        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Non-positive durations are ignored. A requested window longer than the video resets to the
     * full length; out-of-range bounds are clamped later by setTrimRange. Setting prepared enables
     * trim changes.
     */
    public void setDurationRange(int duration, int initialStart, int initialEnd)
    {
        if (duration <= 0)
            return;
        if (initialEnd - initialStart > duration) {
            initialStart = 0;
            initialEnd = duration;
        }

        minDuration = 0;
        maxDuration = duration;
        totalDuration = duration;
        prepared = true;
        setTrimRange(initialStart, initialEnd);
    }

    public void setTrimRange(int start, int end) {
        if (!prepared)
            return;
        // With maxDuration 10000, (12000, 8000) becomes (0, 8000), and (3000, 2000) becomes (3000,
        // 10000), because only the end is reset when start exceeds end.
        if (start < minDuration || start > maxDuration
                || start > end || end > maxDuration) {

            if (start < 0 || start > maxDuration)
                start = 0;
            if (start > end || end > maxDuration)
                end = maxDuration;
        }
        // endPosition is stored before seeking, because seekTo rejects targets beyond the current
        // end, and a new start past the old end would otherwise be dropped.
        endPosition = end;

        if (startPosition != start) {
            startPosition = start;
            seekTo(startPosition);
        }

        // Resets the bar to 0 and refreshes both texts. If start equals end, updateProgress pauses
        // playback at once.
        seekBar.setMax(endPosition - startPosition);
        updateProgress(startPosition);
    }

    /**
     * Besides updating the range, reloads the saved URI when a load had started but the error
     * listener has since dropped the VideoView.
     */
    public void applyTrimRange(int start, int end) {
        if (!prepared)
            return;

        setTrimRange(start, end);
        if (started && videoView == null) {
            seekBar.setEnabled(true);

            initVideoView();
            videoView.setVisibility(VISIBLE);
            setVideoURI(videoUri);
        }
    }


    /**
     * A null listener hides the button again.
     */
    public void setOnTrimClickListener(OnClickListener listener)
    {
        trimButton.setOnClickListener(listener);
        trimButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    /**
     * Targets outside the trim window are silently ignored, and nothing happens until the first
     * prepared callback of the current load.
     */
    public void seekTo(int position) {
        if (position < startPosition || position > endPosition)
            return;
        if (videoView != null && started)
            videoView.seekTo(position);
    }

    /**
     * The path is wrapped as a file URI; null is ignored.
     */
    public void setVideoPath(String path) {
        if (path == null) return;
        setVideoURI(Uri.fromFile(new File(path)));
    }

    /**
     * Only the VideoView is stopped; the flags, polling handler and control icons keep their
     * current state.
     */
    public void stopPlayback() {
        if (videoView != null)
            videoView.stopPlayback();
    }

}
