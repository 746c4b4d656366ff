package com.video.maker.with.photo.and.music.app.activity;

import com.video.maker.with.photo.and.music.app.service.VideoAnimationCreateVideoService;

/**
 * The progress screen of VideoAnimationCreateVideoService, which leaves here the ffmpeg command
 * it runs.
 */
public class VideoAnimationProgressActivity extends SinglePhotoProgressActivity {
    public static String[] ffmpegCommand;

    @Override
    protected Class<?> videoService() {
        return VideoAnimationCreateVideoService.class;
    }
}
