/*
 * Applies a clicked theme through the preview activity when it differs from the current theme
 * name.
 */
package app.ui.adapter;

import android.view.View;

import app.util.FileUtils;

public class ThemeSelectListener implements View.OnClickListener {

    public final ThemeAdapter adapter;
    public final String path;
    public final int position;

    public ThemeSelectListener(ThemeAdapter themeAdapter, String path, int position) {
        adapter = themeAdapter;
        this.path = path;
        this.position = position;
    }


    @Override
    public void onClick(View view) {
        if (path != adapter.activity.getThemeName()) {
            adapter.activity.applyTheme(path);
            if (path != "store") {
                // The old selectedPosition is refreshed before it is overwritten, so both the
                // previous and the new row redraw their checkboxes; the frame directory is deleted
                // afterwards.
                adapter.notifyItemChanged(adapter.selectedPosition);
                adapter.notifyItemChanged(position);
                adapter.selectedPosition = position;
                FileUtils.deleteFile(FileUtils.frameDirectory);
            }
        }
    }
}
