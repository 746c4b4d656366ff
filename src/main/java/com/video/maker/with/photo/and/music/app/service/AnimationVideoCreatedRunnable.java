package com.video.maker.with.photo.and.music.app.service;

import android.widget.Toast;

import com.media.ffmpeg.FFMPEG;
import com.video.maker.with.photo.and.music.app.activity.VideoAnimationProgressActivity;
import com.video.maker.with.photo.and.music.app.activity.VideoPlayActivity;

import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;

import java.util.Arrays;

/**
 * VideoAnimationCreateVideoService's follow-up on the main thread: runs the ffmpeg command the
 * service left in VideoAnimationProgressActivity.ffmpegCommand, then plays the video.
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
        FfmpegRunner.run(Arrays.asList(VideoAnimationProgressActivity.ffmpegCommand), 0L, new FfmpegCallback() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onSuccess() {
                FFMPEG.cleanUp();
                VideoPlayActivity.play(service.getApplicationContext(), videoPath);
            }

            @Override
            public void onFailure() {
                FFMPEG.cleanUp();
                Toast.makeText(service.getApplicationContext(), "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
            }
        });
    }
}
