/*
 * Robolectric tests of MyApplication's shared state through its single instance. They cover the
 * selection list with per-item counts, the copy of the bundled theme6 into the theme directory
 * that onCreate performs, and the hand-off by which VideoAnimationPreviewActivity and
 * VideoAnimationCreateVideoService agree on the input video and the theme. Because this state is
 * static or application-wide, each test sets the fields it depends on, such as minPosition and
 * isImageComplete.
 */
package com.video.maker.with.photo.and.music.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.video.maker.with.photo.and.music.app.activity.VideoAnimationPreviewActivity;
import com.video.maker.with.photo.and.music.app.activity.VideoAnimationProgressActivity;
import com.video.maker.with.photo.and.music.app.service.ImageCreatorService;
import com.video.maker.with.photo.and.music.app.service.VideoAnimationCreateVideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.model.AudioInfo;
import app.ui.model.ImageItem;
import app.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The app's shared state: selection rules, the bundled theme install, one value under one name. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private final MyApplication app = MyApplication.instance;

    @Test
    public void selectionCountsUpAndDownAndClears() {
        ImageItem beach = new ImageItem();
        ImageItem forest = new ImageItem();
        app.addSelectedImage(beach);
        app.addSelectedImage(forest);
        // Adding the same item again keeps both entries and counts it twice, so the total is 3
        // while beach's count is 2.
        app.addSelectedImage(beach);
        assertEquals(3, app.getImageCount());
        assertEquals(2, beach.selectedCount);
        // Removing index 0 drops the first beach entry and lowers its count by one, leaving
        // forest, then the second beach.
        app.removeSelectedImage(0);
        assertEquals(1, beach.selectedCount);
        assertEquals(Arrays.asList(forest, beach), app.getSelectedImages());
        // Set high so that clearAllSelection's reset to 0 can be seen.
        app.minPosition = Integer.MAX_VALUE;
        app.clearAllSelection();
        assertEquals(0, app.getImageCount());
        assertEquals(0, beach.selectedCount + forest.selectedCount);
        // Frames made for the old selection are not kept for the next one.
        assertEquals(0, app.minPosition);
        // An unknown folder gives an empty list, not null.
        assertTrue(app.getImagesByFolder("no such folder").isEmpty());
    }

    @Test
    public void bundledThemeIsInstalledOnceAndAnExistingOneLeftAlone() throws Exception {
        File theme = new File(FileUtils.themeDirectory, "theme6");
        assertTrue(new File(theme, "thumb.jpg").isFile());
        // The bundled theme has eight frames, d0.png to d7.png.
        assertEquals(8, new File(theme, "image").list().length);
        for (int i = 0; i < 8; i++) {
            assertTrue(new File(theme, "image/d" + i + ".png").isFile());
        }
        File frame = new File(theme, "image/d0.png");
        // Overwriting a frame shows the install is skipped while thumb.jpg exists, and once
        // thumb.jpg is gone onCreate copies everything again, restoring the frame to more than
        // three bytes.
        Files.write(frame.toPath(), new byte[]{1, 2, 3});
        app.onCreate();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(frame.toPath()));
        new File(theme, "thumb.jpg").delete();
        app.onCreate();
        assertTrue(new File(theme, "thumb.jpg").isFile());
        assertTrue(Files.size(frame.toPath()) > 3);
    }

    @Test
    public void theExportReadsWhatThePreviewSetUnderItsFormerNames() {
        // The preview sets the input (formerly setBlurVideoPath) and the theme; the service reads
        // them (formerly getVideoPath / getOverlayPath) into its ffmpeg command.
        Robolectric.buildActivity(VideoAnimationPreviewActivity.class).setup();
        AudioInfo music = new AudioInfo();
        music.path = new File(FileUtils.musicDirectory, "song.mp3").getPath();
        app.setMusicData(music);
        // Set as if frame creation had finished before the export runs.
        ImageCreatorService.isImageComplete = true;
        // onHandleIntent is called directly, so the export runs on the test thread and the command
        // is ready when it returns.
        Robolectric.buildService(VideoAnimationCreateVideoService.class).create().get().onHandleIntent(new Intent());
        String command = String.join(" ", VideoAnimationProgressActivity.ffmpegCommand);
        assertTrue(command, command.contains("-i " + new File(FileUtils.tempDirectory, "temp_blur.mp4").getAbsolutePath()));
        // The double slash is expected: the theme path ends in a slash and the frame pattern is
        // joined on with another.
        assertTrue(command, command.contains(FileUtils.themeDirectory.getAbsolutePath() + "/theme6//image/d%d.png"));
        // The run left the theme at "none": the next joins the frames with the music itself.
        Robolectric.buildService(VideoAnimationCreateVideoService.class).create().get().onHandleIntent(new Intent());
        command = String.join(" ", VideoAnimationProgressActivity.ffmpegCommand);
        // The trailing space checks that the music path is a whole argument and not only a prefix
        // of a longer one.
        assertTrue(command, command.contains("-i " + music.path + " "));
    }
}
