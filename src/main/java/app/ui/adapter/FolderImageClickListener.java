/*
 * Click handler for one thumbnail in FolderImageAdapter: it adds that image to the application's
 * selection, redraws its row and then tells the adapter's optional callback.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.Toast;

import app.ui.model.ImageItem;

public class FolderImageClickListener implements View.OnClickListener {

    public final FolderImageAdapter adapter;
    public final FolderImageAdapter.FolderImageHolder holder;
    public final ImageItem item;
    /**
     * Position captured at bind time; it is the row refreshed after the click.
     */
    public final int position;

    public FolderImageClickListener(FolderImageAdapter folderImageAdapter, FolderImageAdapter.FolderImageHolder folderImageHolder, ImageItem imageItem, int position) {
        adapter = folderImageAdapter;
        holder = folderImageHolder;
        item = imageItem;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // An image view with no drawable is treated as unreadable, and the image is not added.
        if (holder.thumbnail.getDrawable() == null) {
            Toast.makeText(adapter.app, "Image currpted or not support.", Toast.LENGTH_LONG).show();
            return;
        }
        adapter.app.addSelectedImage(item);
        // Redraws only this row, so its badge shows the new selected count read in
        // onBindViewHolder.
        adapter.notifyItemChanged(position);
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(view, item);
        }
    }
}
