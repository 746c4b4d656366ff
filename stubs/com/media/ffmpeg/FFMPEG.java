// Stand-in for the FFmpeg wrapper library's helper: its work folders, the path of this machine's
// ffmpeg binary (Debian's package), a time format and the clean-up of the work lists.
package com.media.ffmpeg;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public final class FFMPEG {
    /** Where the concat lists (audio.txt, video.txt) are written. */
    public static File directory;
    /** Where finished videos go. */
    public static File outputDirectory;

    private FFMPEG() {
    }

    /** The ffmpeg binary on this machine's PATH, or "ffmpeg" for the shell to find. */
    public static String getFfmpegPath(Context context) {
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            File binary = new File(dir, "ffmpeg");
            if (binary.canExecute()) {
                return binary.getAbsolutePath();
            }
        }
        return "ffmpeg";
    }

    /** Milliseconds as mm:ss. */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Deletes the work lists, so the next run starts new ones. */
    public static void cleanUp() {
        File[] files = directory == null ? null : directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
