/*
 * Runs once the single-photo service has finished a video: it holds the service and the finished
 * video's path, and run opens that path in VideoPlayActivity using the service's application
 * context.
 */
package com.video.maker.with.photo.and.music.app.service;

import android.content.Intent;

import com.video.maker.with.photo.and.music.app.activity.VideoPlayActivity;

/**
 * SinglePhotoCreateVideoService's follow-up on the main thread: plays the finished video.
 */
public class SinglePhotoVideoCreatedRunnable implements Runnable {
    public final SinglePhotoCreateVideoService service;
    public final String videoPath;

    public SinglePhotoVideoCreatedRunnable(SinglePhotoCreateVideoService service, String videoPath) {
        this.service = service;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        VideoPlayActivity.play(service.getApplicationContext(), videoPath);
    }
}
