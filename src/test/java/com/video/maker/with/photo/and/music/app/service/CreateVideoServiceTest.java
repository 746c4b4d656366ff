package com.video.maker.with.photo.and.music.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;

import com.media.ffmpeg.FFMPEG;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.TestDevice;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoProgressActivity;
import com.video.maker.with.photo.and.music.app.activity.VideoAnimationProgressActivity;
import com.video.maker.with.photo.and.music.app.activity.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.model.AudioInfo;
import app.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The two progress screens with their frame and video services, from three photos to the opened player. */
@RunWith(RobolectricTestRunner.class)
public class CreateVideoServiceTest {
    private final MyApplication app = MyApplication.instance;

    /** Runs the two services the progress screen started, frames first, on this thread. */
    private void runStartedServices(Class<? extends SinglePhotoProgressActivity> screen, Class<? extends Service> videoService) throws Exception {
        // A stop left by an earlier run must not reach this one: the screen resets it.
        MyApplication.stopImageCreation = true;
        // Nor the frame list of an earlier run that was broken off before its clean-up.
        FFMPEG.directory.mkdirs();
        File oldFrame = TestDevice.ffmpeg(new File(FileUtils.tempDirectory, "old.jpg"), "-f", "lavfi", "-i", "color=size=480x480", "-frames:v", "1");
        Files.write(new File(FFMPEG.directory, "video.txt").toPath(), Collections.nCopies(30, "file '" + oldFrame + "'"));
        Robolectric.buildActivity(screen).setup();
        Intent frames = shadowOf(app).getNextStartedService();
        Intent video = shadowOf(app).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), frames.getComponent().getClassName());
        assertEquals(videoService.getName(), video.getComponent().getClassName());
        Robolectric.buildService(ImageCreatorService.class, frames).create().get().onHandleIntent(frames);
        assertEquals(90, app.videoImages.size());
        if (videoService == SinglePhotoCreateVideoService.class) {
            Robolectric.buildService(SinglePhotoCreateVideoService.class, video).create().get().onHandleIntent(video);
        } else {
            Robolectric.buildService(VideoAnimationCreateVideoService.class, video).create().get().onHandleIntent(video);
        }
    }

    /** The video the opened player plays; it must exist and be in the media store's video table with its size. */
    private File playedVideo() throws Exception {
        TestDevice.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        assertEquals(0, ShadowToast.shownToastCount());
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        File video = new File(play.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(video.getPath(), video.isFile());
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().stream().anyMatch(insert ->
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())
                        && video.getPath().equals(insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA))
                        && video.length() == insert.getContentValues().getAsLong(MediaStore.MediaColumns.SIZE)));
        return video;
    }

    @Test
    public void singlePhotoVideoWithMusicIsSavedRegisteredAndPlayed() throws Exception {
        ImageCreatorServiceTest.select(Color.RED, Color.GREEN, Color.BLUE);
        AudioInfo music = new AudioInfo();
        music.path = TestDevice.ffmpeg(new File(FileUtils.musicDirectory, "song.mp3"), "-f", "lavfi", "-i", "sine=duration=2").getPath();
        music.duration = 2000;
        app.setMusicData(music);
        app.setSelectedTheme("none");
        runStartedServices(SinglePhotoProgressActivity.class, SinglePhotoCreateVideoService.class);
        File video = playedVideo();
        assertEquals(2 * 3 - 1, TestDevice.duration(video), 0.2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1001));
    }

    @Test
    public void singlePhotoVideoWithoutMusicIsMadeFromTheFrames() throws Exception {
        ImageCreatorServiceTest.select(Color.RED, Color.GREEN, Color.BLUE);
        app.setMusicData(null);
        runStartedServices(SinglePhotoProgressActivity.class, SinglePhotoCreateVideoService.class);
        // 90 frames at 30 / 2 s per photo a second.
        assertEquals(6, TestDevice.duration(playedVideo()), 0.2);
    }

    @Test
    public void animationVideoWithoutMusicIsMadeRegisteredAndPlayed() throws Exception {
        ImageCreatorServiceTest.select(Color.RED, Color.GREEN, Color.BLUE);
        app.setMusicData(null);
        app.setSelectedTheme("none");
        VideoAnimationProgressActivity.ffmpegCommand = null;
        runStartedServices(VideoAnimationProgressActivity.class, VideoAnimationCreateVideoService.class);
        assertNotNull(VideoAnimationProgressActivity.ffmpegCommand);
        File video = playedVideo();
        // 90 frames at 30 / 2 s per photo a second: 2 s per photo.
        assertEquals(6, TestDevice.duration(video), 0.2);
        // The frame list lives until the command has run, then goes, so the next run starts a new one.
        assertFalse(new File(FFMPEG.directory, "video.txt").exists());
    }
}
