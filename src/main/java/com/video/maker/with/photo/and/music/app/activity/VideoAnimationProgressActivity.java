package com.video.maker.with.photo.and.music.app.activity;

import com.video.maker.with.photo.and.music.app.service.VideoAnimationCreateVideoService;

/**
 * The progress screen of VideoAnimationCreateVideoService, which leaves its ffmpeg command here
 * for AnimationVideoCreatedRunnable to run.
 */
public class VideoAnimationProgressActivity extends SinglePhotoProgressActivity {
    public static String[] ffmpegCommand;

    @Override
    protected Class<?> videoService() {
        return VideoAnimationCreateVideoService.class;
    }
}
