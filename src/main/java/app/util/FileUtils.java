package app.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on its external storage, the theme installer and a recursive delete.
 */
public final class FileUtils {
    public static File appDirectory;
    /** One folder per installed theme: image/d0.png, d1.png ... and thumb.jpg. */
    public static File themeDirectory;
    public static File videoDirectory;
    public static File tempDirectory;
    /** ImageCreatorService's frames, inside tempDirectory; dropped on a theme change. */
    public static File frameDirectory;
    public static File musicDirectory;

    private FileUtils() {
    }

    public static void setAppDirectory(File directory) {
        appDirectory = directory;
        themeDirectory = new File(directory, "theme");
        videoDirectory = new File(directory, "video");
        tempDirectory = new File(directory, "temp");
        musicDirectory = new File(directory, "music");
        frameDirectory = new File(tempDirectory, "frames");
        for (File dir : new File[]{themeDirectory, videoDirectory, tempDirectory, musicDirectory}) {
            dir.mkdirs();
        }
    }

    /**
     * Copies the bundled theme assets/themes/name into themeDirectory/name. The thumb is copied
     * last, so a theme is listed only once all its frames are there.
     */
    public static File installTheme(Context context, String name) throws IOException {
        AssetManager assets = context.getAssets();
        File theme = new File(themeDirectory, name);
        File images = new File(theme, "image");
        images.mkdirs();
        for (String frame : assets.list("themes/" + name + "/image")) {
            copy(assets.open("themes/" + name + "/image/" + frame), new File(images, frame));
        }
        copy(assets.open("themes/" + name + "/thumb.jpg"), new File(theme, "thumb.jpg"));
        return theme;
    }

    public static void copy(InputStream in, File target) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
