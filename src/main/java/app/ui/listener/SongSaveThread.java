/*
 * Background thread that writes a span of the song editor's sound file to a path, reads the result
 * back, then posts the outcome to the activity's handler. On success, onSaveComplete receives the
 * title, path, file and duration; on any exception, showError gets a message chosen from the
 * exception text.
 */
package app.ui.listener;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.activity.SongEditActivity;

import app.soundfile.SoundFile;

import java.io.File;

public class SongSaveThread extends Thread {

    public final SongEditActivity activity;
    public final String path;
    public final int offset;
    public final int endOffset;
    public final int duration;
    public final CharSequence title;

    public SongSaveThread(SongEditActivity activity,
                   String outPath, int startOffset,
                   int endOffset, int duration, CharSequence title) {
        super();
        this.activity = activity;
        path = outPath;
        offset = startOffset;
        // writeFile receives offset and the length endOffset - offset: offsets 100 and 400 write
        // 300 units starting at 100.
        this.endOffset = endOffset;
        this.duration = duration;
        this.title = title;
    }

    public class SaveProgressListener implements SoundFile.ProgressListener {

        @Override
        public boolean onProgress(double p) {
            // Always returns true; the reported fraction is ignored.
            return true;
        }

    }

    @Override
    public void run() {
        File outFile = new File(path);
        try {
            activity.soundFile.writeFile(outFile, offset, endOffset - offset);
            // The re-read result is discarded; any failure opening the new file lands in the catch
            // below and is reported as a write error.
            SoundFile.create(path, new SaveProgressListener());
            activity.progressDialog.dismiss();
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onSaveComplete(title, path, outFile, duration);
                }
            });
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            CharSequence errorMessage;
            // Only this exact message selects the no-space text, and the exception is then dropped
            // so showError receives null.
            if ("No space left on device".equals(e.getMessage())) {
                errorMessage = activity.getResources().getText(R.string.no_space_error);
                e = null;
            } else {
                errorMessage = activity.getResources().getText(R.string.write_error);
            }
            // Final copies are needed because the anonymous Runnable captures them.
            final CharSequence finalErrorMessage = errorMessage;
            final Exception exception = e;
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.showError("WriteError", finalErrorMessage, exception);
                }
            });
        }
    }
}
