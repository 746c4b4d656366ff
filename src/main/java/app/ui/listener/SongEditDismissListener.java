/*
 * Dialog button handler that finishes the song editor for any button, since which is never read.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.video.maker.with.photo.and.music.app.activity.SongEditActivity;

public class SongEditDismissListener implements DialogInterface.OnClickListener {
    public final SongEditActivity activity;

    public SongEditDismissListener(SongEditActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
