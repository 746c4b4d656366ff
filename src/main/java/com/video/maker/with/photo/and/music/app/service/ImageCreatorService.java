/*
 * Runs one intent at a time on IntentService's worker thread. It loads the theme's overlay images
 * and snapshots the selected paths. It then refills the app's videoImages with one path for each
 * frame, writing JPEG files only where needed, and finally marks every position done. A stop or an
 * I/O error leaves isImageComplete false and videoImages only partly filled.
 */
package com.video.maker.with.photo.and.music.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;

import app.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the video's frames for the selected images into videoImages: 30 entries per image, so
 * that at 30 / seconds-per-image frames a second each image lasts its seconds. A frame is the
 * photo fitted into a square with the theme's frame (extra "selected_theme", a folder or "none")
 * over it. Frames of positions below minPosition are kept when their files exist.
 */
public class ImageCreatorService extends IntentService {
    public static final int FRAMES_PER_IMAGE = 30;
    public static final int FRAME_SIZE = 480;
    /** Set once every frame of a run is written; the video services wait for it. */
    public static volatile boolean isImageComplete = false;

    public ImageCreatorService() {
        super(ImageCreatorService.class.getName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        MyApplication app = MyApplication.instance;
        isImageComplete = false;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("Preparing images")
                .setSmallIcon(R.drawable.notiicon);
        // A null intent is handled as no theme.
        List<Bitmap> overlays = loadOverlays(intent == null ? null : intent.getStringExtra("selected_theme"));
        FileUtils.frameDirectory.mkdirs();
        // Snapshots the selected paths so the frame loop draws from a fixed list of files.
        ArrayList<String> selected = new ArrayList<>();
        for (int i = 0; i < app.getImageCount(); i++) {
            selected.add(app.getSelectedImages().get(i).imagePath);
        }
        // The list is rebuilt from empty even when frame files are kept. Because it is
        // copy-on-write, readers on other threads see a consistent snapshot while it grows.
        app.videoImages.clear();
        try {
            for (int i = 0; i < selected.size(); i++) {
                // The progress bar counts images, not frames. With 4 images it shows 0 of 4, then
                // 1 of 4, and so on, and finally disappears.
                builder.setProgress(selected.size(), i, false);
                notificationManager.notify(1001, builder.build());
                Bitmap photo = null;
                for (int j = 0; j < FRAMES_PER_IMAGE; j++) {
                    // Checked before every frame, so a stop takes effect within one frame.
                    // Returning here skips isImageComplete, but the finally block still cancels
                    // the notification.
                    if (MyApplication.stopImageCreation) {
                        return;
                    }
                    File frame = new File(FileUtils.frameDirectory, "frame_" + i + "_" + j + ".jpg");
                    // A frame file is reused only when its position is below minPosition and the
                    // file exists. With minPosition 2, images 0 and 1 keep their files and image 2
                    // onward is redrawn. After a full run minPosition becomes MAX_VALUE, so an
                    // unchanged rerun reuses every existing file.
                    if (i >= app.minPosition || !frame.exists()) {
                        // Each photo is decoded at most once, and only if at least one of its
                        // frames must be drawn.
                        if (photo == null) {
                            photo = BitmapFactory.decodeFile(selected.get(i));
                        }
                        // Overlays cycle by frame index. With 12 theme images, frame 13 uses
                        // d1.png, while with 30 or more, frame j uses dj.png.
                        writeFrame(photo, overlays.isEmpty() ? null : overlays.get(j % overlays.size()), frame);
                    }
                    app.videoImages.add(frame.getAbsolutePath());
                }
            }
            app.minPosition = Integer.MAX_VALUE;
            isImageComplete = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            notificationManager.cancel(1001);
        }
    }

    /** The theme's frames d0.png, d1.png ... in order; none for "none" or no theme. */
    private static List<Bitmap> loadOverlays(String theme) {
        // Stops at the first missing index, so a gap ends the list. A file that fails to decode
        // adds null, and the frames that land on it get no overlay.
        List<Bitmap> overlays = new ArrayList<>();
        if (theme != null && !"none".equals(theme)) {
            for (int k = 0; new File(theme, "image/d" + k + ".png").isFile(); k++) {
                overlays.add(BitmapFactory.decodeFile(new File(theme, "image/d" + k + ".png").getAbsolutePath()));
            }
        }
        return overlays;
    }

    private static void writeFrame(Bitmap photo, Bitmap overlay, File target) throws IOException {
        Bitmap frame = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        // A photo that failed to decode is null, which leaves that frame plain black.
        if (photo != null) {
            // Fits the photo inside the square while keeping its aspect ratio. A 960×640 photo
            // scales by min(0.5, 0.75) = 0.5 to 480×320, centred with 80 pixels of black above and
            // below.
            float scale = Math.min((float) FRAME_SIZE / photo.getWidth(), (float) FRAME_SIZE / photo.getHeight());
            float width = photo.getWidth() * scale;
            float height = photo.getHeight() * scale;
            RectF fitted = new RectF((FRAME_SIZE - width) / 2, (FRAME_SIZE - height) / 2, (FRAME_SIZE + width) / 2, (FRAME_SIZE + height) / 2);
            canvas.drawBitmap(photo, null, fitted, null);
        }
        if (overlay != null) {
            // The overlay is stretched to fill the whole square, whatever its own size.
            canvas.drawBitmap(overlay, null, new Rect(0, 0, FRAME_SIZE, FRAME_SIZE), null);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // Saved as JPEG at quality 90. Recycling the bitmap once the file is closed frees its
            // pixel memory straight away.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        frame.recycle();
    }
}
