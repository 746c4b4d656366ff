/*
 * Builds tiny runs of the frame service from solid-colour photos and checks what lands in
 * app.videoImages and the frame directory. select writes one photo per colour and adds it to the
 * app's selection, and run drives the service synchronously on the test thread. Helper threads
 * spin on the static flags and the shared frame list to watch a run from outside or to stop it
 * mid-way. Frame colour is checked by the centre pixel, so scaling and JPEG loss do not matter.
 */
package com.video.maker.with.photo.and.music.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.model.ImageItem;
import app.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/** ImageCreatorService: 30 frames per selected photo in order, stopping half way, and keeping frames below minPosition. */
@RunWith(RobolectricTestRunner.class)
public class ImageCreatorServiceTest {
    private final MyApplication app = MyApplication.instance;

    @Before
    public void setUp() {
        // Both flags are static and outlive a test: a leftover stop would halt the service at
        // once, and a leftover completion would end the helper threads' loops before any frame
        // exists.
        MyApplication.stopImageCreation = false;
        ImageCreatorService.isImageComplete = false;
    }

    /**
     * Photo i is named "p" + i and selected in argument order, so its frames are the frame_i_*
     * files; CreateVideoServiceTest reuses this method.
     */
    static void select(int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            ImageItem item = new ImageItem();
            item.imagePath = TestDevice.photo("Camera", "p" + i, colors[i]).getPath();
            MyApplication.instance.addSelectedImage(item);
        }
    }

    static void run() {
        // Calling onHandleIntent directly means run returns only once the service has finished or
        // stopped, so the asserts after it see the final state.
        Robolectric.buildService(ImageCreatorService.class).create().get().onHandleIntent(new Intent().putExtra("selected_theme", "none"));
    }

    private static int centre(String frame) {
        return BitmapFactory.decodeFile(frame).getPixel(ImageCreatorService.FRAME_SIZE / 2, ImageCreatorService.FRAME_SIZE / 2);
    }

    @Test
    public void writesThirtyFramesPerPhotoInOrderWhileNotifying() throws Exception {
        select(Color.RED, Color.GREEN, Color.BLUE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AtomicBoolean notifiedWhileWorking = new AtomicBoolean();
        // Waits for the first frame (or the end of the run, so it cannot spin forever) and records
        // whether notification 1001 was up at that moment; after the run it must be gone.
        Thread watcher = new Thread(() -> {
            while (app.videoImages.isEmpty() && !ImageCreatorService.isImageComplete) {
                Thread.yield();
            }
            notifiedWhileWorking.set(shadowOf(notifications).getNotification(1001) != null);
        });
        watcher.start();
        run();
        watcher.join();
        assertTrue(notifiedWhileWorking.get());
        assertNull(shadowOf(notifications).getNotification(1001));
        assertTrue(ImageCreatorService.isImageComplete);
        assertEquals(90, app.videoImages.size());
        for (String frame : app.videoImages) {
            assertTrue(frame, new File(frame).isFile());
        }
        // With 30 frames per photo, indices 29, 30 and 89 are the last red, first green and last
        // blue frames, which pins the order at both boundaries.
        assertTrue(Color.red(centre(app.videoImages.get(29))) > 200);
        assertTrue(Color.green(centre(app.videoImages.get(30))) > 200);
        assertTrue(Color.blue(centre(app.videoImages.get(89))) > 200);
    }

    @Test
    public void stopsHalfWayWithoutCompleting() throws Exception {
        select(Color.RED, Color.GREEN, Color.BLUE);
        // Asks for a stop once the first photo's 30 frames exist, so the run must end with at
        // least 30 but fewer than all 90 frames.
        Thread stopper = new Thread(() -> {
            while (app.videoImages.size() < 30 && !ImageCreatorService.isImageComplete) {
                Thread.yield();
            }
            MyApplication.stopImageCreation = true;
        });
        stopper.start();
        run();
        stopper.join();
        assertFalse(ImageCreatorService.isImageComplete);
        int written = app.videoImages.size();
        assertTrue("frames: " + written, written >= 30 && written < 90);
    }

    @Test
    public void keepsExistingFramesBelowMinPosition() throws Exception {
        select(Color.RED, Color.GREEN);
        run();
        File frames = FileUtils.frameDirectory;
        File kept = new File(frames, "frame_0_0.jpg");
        File missing = new File(frames, "frame_0_29.jpg");
        File redone = new File(frames, "frame_1_0.jpg");
        byte[] keptBytes = Files.readAllBytes(kept.toPath());
        // The first run wrote frames for both photos; frame_0_0 is kept as bytes and frame_0_29 is
        // deleted to stand for a missing frame.
        assertTrue(missing.delete());
        // The user's photos change; only frames from minPosition on (and missing ones) follow.
        TestDevice.photo("Camera", "p0", Color.YELLOW);
        TestDevice.photo("Camera", "p1", Color.BLUE);
        // From photo 1 on, frames are redone. The rebuilt frame_0_29 comes from the new yellow p0,
        // whose green channel is high, and frame_1_0 turns blue.
        app.minPosition = 1;
        run();
        assertTrue(ImageCreatorService.isImageComplete);
        assertEquals(60, app.videoImages.size());
        assertArrayEquals(keptBytes, Files.readAllBytes(kept.toPath()));
        assertTrue(Color.green(centre(missing.getPath())) > 200);
        assertTrue(Color.blue(centre(redone.getPath())) > 200);
        // The run itself puts minPosition back to this value; the test never resets it.
        assertEquals(Integer.MAX_VALUE, app.minPosition);
    }
}
