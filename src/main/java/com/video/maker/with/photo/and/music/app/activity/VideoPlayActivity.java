/*
 * Plays one video file in a VideoView with standard media controls. play builds the launching
 * intent and puts the path in EXTRA_TEXT, which onCreate reads.
 */
package com.video.maker.with.photo.and.music.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the video file named in EXTRA_TEXT.
 */
public class VideoPlayActivity extends AppCompatActivity {
    public VideoView videoView;

    public static void play(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // NEW_TASK lets a caller without an activity start this screen, such as a service using
        // its application context. CLEAR_TOP closes any screens above an existing copy of this
        // activity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_TEXT, videoPath);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        videoView.start();
    }
}
