/*
 * Lets the user choose a sub-range of a video with two seek bars whose progress is in
 * milliseconds, while an EnVideoView previews it. newIntent packs every input as extras, and
 * onCreate reads them, builds the layout in code and sets both bars before attaching the listener.
 * Every bar change runs keepSpan, which moves the other bar to hold the span limits and then
 * passes the range to the preview. The adjusting flag keeps keepSpan's own setProgress calls from
 * running it again.
 */
package com.galvolix.videotrimmer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.envideoview.EnVideoView;

/**
 * Shows the video and two bars for the start and the end of the range, kept between the minimum
 * and the maximum span. Save returns RESULT_OK with the start and the span in milliseconds; back
 * returns RESULT_CANCELED.
 */
public class VidTrimmer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Carries the start bar's progress.
     */
    public static final String EXTRA_TRIM_START_POSITION = "EXTRA_TRIM_START_POSITION";
    /**
     * Carries the span, end minus start, not the end position.
     */
    public static final String EXTRA_TRIM_TIME = "EXTRA_TRIM_TIME";

    EnVideoView preview;
    SeekBar startBar;
    SeekBar endBar;
    Button saveButton;
    private int totalDuration;
    private int minDuration;
    private int maxDuration;
    /**
     * True only while keepSpan sets the bars itself, so onProgressChanged ignores those changes
     * instead of recursing.
     */
    private boolean adjusting;

    public static Intent newIntent(Context context, String path, int totalDuration,
                                   int minDuration, int maxDuration, int start, int end,
                                   String saveLabel, String title) {
        return new Intent(context, VidTrimmer.class)
                .putExtra("path", path)
                .putExtra("totalDuration", totalDuration)
                .putExtra("minDuration", minDuration)
                .putExtra("maxDuration", maxDuration)
                .putExtra("start", start)
                .putExtra("end", end)
                .putExtra("saveLabel", saveLabel)
                .putExtra(Intent.EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
        totalDuration = intent.getIntExtra("totalDuration", 0);
        minDuration = intent.getIntExtra("minDuration", 0);
        // Without a maxDuration extra the span may be as long as the whole video.
        maxDuration = intent.getIntExtra("maxDuration", totalDuration);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new EnVideoView(this, null);
        startBar = new SeekBar(this);
        endBar = new SeekBar(this);
        saveButton = new Button(this);
        saveButton.setText(intent.getStringExtra("saveLabel"));
        layout.addView(preview);
        layout.addView(startBar);
        layout.addView(endBar);
        layout.addView(saveButton);
        setContentView(layout);

        // The max is set first because setProgress clamps to the current max; both bars share the
        // 0 to totalDuration scale, so their values compare directly.
        startBar.setMax(totalDuration);
        endBar.setMax(totalDuration);
        startBar.setProgress(intent.getIntExtra("start", 0));
        endBar.setProgress(intent.getIntExtra("end", totalDuration));
        // Listeners come after the initial progress, so those settings run no keepSpan; onCreate
        // calls it once itself below.
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        // Reads the bars rather than the extras, since setProgress has already clamped those into
        // range.
        preview.setDurationRange(totalDuration, startBar.getProgress(), endBar.getProgress());
        preview.setVideoPath(intent.getStringExtra("path"));
        // Passing true holds the start and fits the end to it, so the initial extras are brought
        // within limits before any touch.
        keepSpan(true);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time from the bars, which keepSpan keeps within the limits.
                setResult(RESULT_OK, new Intent()
                        .putExtra(EXTRA_TRIM_START_POSITION, startBar.getProgress())
                        .putExtra(EXTRA_TRIM_TIME, endBar.getProgress() - startBar.getProgress()));
                finish();
            }
        });
    }

    /**
     * Moves the other end so that the span stays between minDuration and maxDuration.
     */
    private void keepSpan(boolean startMoved) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // Example with totalDuration 60000, minDuration 3000 and maxDuration 10000: moving start
        // to 59000 clamps it to 57000 and pushes end to 60000, and with start 5000 and end 30000,
        // end drops to 15000.
        if (startMoved) {
            start = Math.min(start, totalDuration - minDuration);
            end = Math.max(start + minDuration, Math.min(end, start + maxDuration));
        } else {
            end = Math.max(end, minDuration);
            start = Math.min(end - minDuration, Math.max(start, end - maxDuration));
        }
        adjusting = true;
        // setProgress clamps values outside 0 to max, so a negative start shows as 0.
        startBar.setProgress(start);
        endBar.setProgress(end);
        adjusting = false;
        // The preview gets the bars' actual, clamped values, not the computed start and end.
        preview.applyTrimRange(startBar.getProgress(), endBar.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so outside programmatic changes are fitted too.
        if (!adjusting) {
            // The bar that moved decides which end is held.
            keepSpan(seekBar == startBar);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
