/*
 * Shows a bare playback screen for a local file. play turns the path into a file URI plus a title
 * extra, and onCreate builds a VideoView with the standard media controller and starts playback
 * right away.
 */
package com.galvolix.videoplayer.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Plays a video file with its title shown.
 */
public class VideoPlayer extends AppCompatActivity {

    /**
     * option is taken and not used.
     */
    public static void play(Activity activity, String path, String title, boolean option) {
        activity.startActivity(new Intent(activity, VideoPlayer.class)
                .setData(Uri.fromFile(new File(path)))
                .putExtra(Intent.EXTRA_TITLE, title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController controller = new MediaController(this);
        // Anchored to the video view so the controller bar shows over it.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(getIntent().getData());
        // start may come before the video is prepared; VideoView begins playing once it is ready.
        videoView.start();
    }
}
