/*
 * Carries a prepared ffmpeg argument list, an output path, a duration and an album through intent
 * extras into a screen that runs the conversion as a child process. Builder only collects values
 * for createIntent, which flattens them into extras. onCreate builds the views in code and, on a
 * fresh start only, starts a worker thread running convert. convert reads ffmpeg's merged output,
 * turns each time stamp into a percent for showProgress, and at the end posts the outcome to the
 * UI thread, where onConverted or the failure text takes over.
 */
package com.galvolix.fmpegmediaconverter.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.galvolix.videocompressos.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ffmpeg.FfmpegCommand;
import ffmpeg.MediaFile;

/**
 * Runs an ffmpeg command (the executable on the PATH) off the main thread and shows its progress.
 * When ffmpeg ends well it posts a notification that opens the main class, returns RESULT_OK with
 * the output path and closes; when it fails it shows the error and returns RESULT_CANCELED.
 */
public class MultiConvertActivity extends AppCompatActivity {

    /**
     * Same key in the starting intent and in the RESULT_OK data.
     */
    public static final String EXTRA_OUTPUT_PATH = "EXTRA_OUTPUT_PATH";
    /**
     * Four groups, hours, minutes, seconds and hundredths, in the order MediaFile.millis reads
     * them.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})\\.(\\d{2})");
    /**
     * Channel id, used both to create the channel on API 26+ and to build the notification.
     */
    private static final String CHANNEL = "convert";

    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * setup must run before createIntent, which calls getArguments on the command it stored.
     */
    public static class Builder {

        private FfmpegCommand command;
        private String outputPath;
        private int durationMillis;
        private String album;

        public static Builder create() {
            return new Builder();
        }

        public Builder setup(FfmpegCommand command, String outputPath, int durationMillis,
                             String album) {
            this.command = command;
            this.outputPath = outputPath;
            this.durationMillis = durationMillis;
            this.album = album;
            return this;
        }
    }

    /**
     * The two filters are handed on with the intent; nothing here reads them.
     */
    public static Intent createIntent(Context context, Class<?> mainClass, int notificationIcon,
                                      String[] pickFilter, String[] convertFilter,
                                      Builder builder) {
        // The arguments travel as a String array because a List is not a plain extra, and the main
        // class travels as a Serializable and is read back in onConverted.
        return new Intent(context, MultiConvertActivity.class)
                .putExtra("command", builder.command.getArguments().toArray(new String[0]))
                .putExtra(EXTRA_OUTPUT_PATH, builder.outputPath)
                .putExtra("duration", builder.durationMillis)
                .putExtra("album", builder.album)
                .putExtra("mainClass", mainClass)
                .putExtra("notificationIcon", notificationIcon)
                .putExtra("pickFilter", pickFilter)
                .putExtra("convertFilter", convertFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("album"));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Only the horizontal style draws a determinate bar that setProgress moves; a max of 100
        // makes progress a percent.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        statusText = new TextView(this);
        statusText.setText(getString(R.string.converting, 0));
        layout.addView(progressBar);
        layout.addView(statusText);
        setContentView(layout);
        // Saved state means the activity was recreated, and skipping here keeps a second ffmpeg
        // run from starting.
        if (savedInstanceState == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    convert();
                }
            }).start();
        }
    }

    private void convert() {
        String outputPath = getIntent().getStringExtra(EXTRA_OUTPUT_PATH);
        int duration = getIntent().getIntExtra("duration", 0);
        List<String> command = new ArrayList<>();
        // The program name goes first, since the stored arguments leave it out.
        command.add("ffmpeg");
        for (String argument : getIntent().getStringArrayExtra("command")) {
            command.add(argument);
        }
        // Shown as the error text when ffmpeg fails; it stays empty if ffmpeg prints nothing.
        String lastLine = "";
        int exitCode;
        try {
            // The output's parent folder is made first so ffmpeg can write there; a bare file name
            // has no parent and gives null.
            File folder = new File(outputPath).getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            // ffmpeg writes progress and errors to stderr, so it is merged into the one stream
            // read below, and reading that to its end keeps the process from stalling on a full
            // pipe.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // ffmpeg ends its progress lines with \r.
            Scanner output = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("[\r\n]+");
            while (output.hasNext()) {
                lastLine = output.next();
                Matcher time = TIME.matcher(lastLine);
                // Example: time=00:00:30.00 with a duration of 120000 ms gives 30000 * 100 /
                // 120000 = 25. Math.min caps stamps past the duration at 100, and a zero duration
                // skips progress entirely rather than dividing by zero.
                if (time.find() && duration > 0) {
                    showProgress((int) Math.min(100, MediaFile.millis(time) * 100 / duration));
                }
            }
            // Reached only after the output has ended, so the exit code is that of the finished
            // process.
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            // A failed start or an interrupt becomes exit code -1 with the exception text as the
            // message, taking the same path as a nonzero exit.
            lastLine = e.toString();
            exitCode = -1;
        }
        // Copied into finals so the anonymous Runnable can capture them.
        final boolean done = exitCode == 0;
        final String error = lastLine;
        // Views and the activity result are changed on the UI thread, so the outcome is posted
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    onConverted(outputPath);
                } else {
                    // On failure the screen stays open showing the last output line; only success
                    // finishes it.
                    statusText.setText(getString(R.string.convert_failed, error));
                    setResult(RESULT_CANCELED);
                }
            }
        });
    }

    /**
     * Called from the worker thread for every matched stamp, so each update is posted to the UI
     * thread.
     */
    private void showProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                statusText.setText(getString(R.string.converting, percent));
            }
        });
    }

    private void onConverted(String outputPath) {
        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and a notification there must name one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The class from the mainClass extra becomes the tap target; FLAG_IMMUTABLE is required
        // for PendingIntents on recent Android versions.
        Intent open = new Intent(this, (Class<?>) getIntent().getSerializableExtra("mainClass"));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_IMMUTABLE);
        String text = getString(R.string.convert_done, outputPath);
        // The fixed id 1 makes a later success replace the earlier notification instead of adding
        // another, and auto-cancel removes it when tapped.
        manager.notify(1, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(getIntent().getIntExtra("notificationIcon", 0))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
        statusText.setText(text);
        // The output path is returned under the same key it arrived with.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_PATH, outputPath));
        finish();
    }
}
