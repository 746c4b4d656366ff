package com.video.maker.with.photo.and.music.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part in tests: photos in a stand-in media store, the lengths the media player
 * reports (read with ffprobe), media made with this machine's ffmpeg, and waiting for work that
 * runs off the main thread.
 */
public final class TestDevice {
    private static final List<Object[]> IMAGES = new ArrayList<>();

    private TestDevice() {
    }

    /** A small JPEG of one colour in folder, under the app's external storage. */
    public static File photo(String folder, String name, int color) throws IOException {
        File dir = new File(MyApplication.instance.getExternalFilesDir(null), "DCIM/" + folder);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Lists the photos in the device's media store, each in the folder it lies in. */
    public static void mediaStore(File... photos) {
        IMAGES.clear();
        for (File photo : photos) {
            File folder = photo.getParentFile();
            IMAGES.add(new Object[]{photo.getAbsolutePath(), String.valueOf(folder.getAbsolutePath().hashCode()), folder.getName()});
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Tells the device's media player that path plays as long as media, as ffprobe reads it. */
    public static void knownMedia(String path, File media) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) (duration(media) * 1000), 0));
    }

    /** Runs ffmpeg -y with args, then out; the run must succeed. */
    public static File ffmpeg(File out, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error"));
        command.addAll(List.of(args));
        command.add(out.getAbsolutePath());
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }

    /** A file's length in seconds, as ffprobe reads it. */
    public static double duration(File media) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", media.getAbsolutePath()).start();
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        assertEquals(0, probe.waitFor());
        return Double.parseDouble(out);
    }

    /** Runs the main looper until done holds, for at most two minutes. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 120_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store: answers image queries with the listed photos. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (Object[] row : IMAGES) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
