// Stand-in for the FFmpeg wrapper library: runs this machine's ffmpeg binary (Debian's package)
// off the main thread and reports the exit status on the main thread.
package ffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.media.ffmpeg.FFMPEG;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FfmpegRunner {
    private FfmpegRunner() {
    }

    /**
     * Runs ffmpeg with the arguments of command, split on spaces; a part in double quotes is one
     * argument, spaces and all. timeoutMillis ends a run that takes longer, as a failure; 0 waits
     * for as long as it takes.
     */
    public static void execute(String command, long timeoutMillis, FfmpegCallback callback) {
        List<String> argv = new ArrayList<>();
        argv.add(FFMPEG.getFfmpegPath(null));
        Matcher argument = Pattern.compile("\"([^\"]*)\"|[^ ]+").matcher(command);
        while (argument.find()) {
            argv.add(argument.group(1) != null ? argument.group(1) : argument.group());
        }
        run(argv, timeoutMillis, callback);
    }

    /** Runs a whole command line, program first, as given. */
    private static void run(List<String> argv, long timeoutMillis, FfmpegCallback callback) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean success = false;
            try {
                Process process = new ProcessBuilder(argv).redirectErrorStream(true)
                        .redirectInput(new File("/dev/null")).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                if (timeoutMillis > 0 && !process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
                    process.destroyForcibly();
                } else {
                    success = process.waitFor() == 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean succeeded = success;
            mainThread.post(() -> {
                if (succeeded) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            });
        }, "ffmpeg").start();
    }
}
