package com.video.maker.with.photo.and.music.app.service;

import android.widget.Toast;

import com.media.ffmpeg.FFMPEG;
import com.video.maker.with.photo.and.music.app.activity.VideoPlayActivity;

import java.io.File;

/**
 * VideoAnimationCreateVideoService's follow-up on the main thread: cleans up the work lists the
 * service's command read, then plays the video, or says that none was made.
 */
public class AnimationVideoCreatedRunnable implements Runnable {
    public final VideoAnimationCreateVideoService service;
    public final String videoPath;

    public AnimationVideoCreatedRunnable(VideoAnimationCreateVideoService service, String videoPath) {
        this.service = service;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        FFMPEG.cleanUp();
        if (new File(videoPath).isFile()) {
            VideoPlayActivity.play(service.getApplicationContext(), videoPath);
        } else {
            Toast.makeText(service.getApplicationContext(), "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
        }
    }
}
