/*
 * Removes one image from the selection when its row in SelectedImagesAdapter is clicked, marks the
 * selection as changed, then notifies the optional callback and refreshes the whole list.
 */
package app.ui.adapter;

import android.view.View;

import com.video.maker.with.photo.and.music.app.MyApplication;

import app.ui.model.ImageItem;

public class ImageClickListener implements View.OnClickListener {
    public final SelectedImagesAdapter adapter;
    public final int position;
    public final ImageItem item;

    public ImageClickListener(SelectedImagesAdapter selectedImagesAdapter, int position, ImageItem item) {
        this.adapter = selectedImagesAdapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        MyApplication app = adapter.app;
        // Keeps the smallest position touched so far, one before the removed row and never below
        // 0: removing position 3 gives 2, removing position 0 gives 0.
        app.minPosition = Math.min(app.minPosition, Math.max(0, position - 1));
        MyApplication.selectionChanged = true;
        this.adapter.app.removeSelectedImage(position);

        if (this.adapter.itemClickListener != null) {
            this.adapter.itemClickListener.onItemClick(view, this.item);
        }
        this.adapter.notifyDataSetChanged();
    }
}
