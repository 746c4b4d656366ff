/*
 * Click handler for one folder row: it records the folder path in the application object, passes
 * the folder's first image to the optional callback, then refreshes the list.
 */
package app.ui.adapter;

import android.view.View;

import app.ui.model.ImageItem;

/**
 * Row click in FolderListAdapter; selects the row's folder.
 */
public class FolderItemClickListener implements View.OnClickListener {

    public final FolderListAdapter adapter;
    public final String folderPath;
    public final ImageItem item;

    public FolderItemClickListener(FolderListAdapter folderListAdapter, String folderPath, ImageItem imageItem) {
        adapter = folderListAdapter;
        this.folderPath = folderPath;
        item = imageItem;
    }

    @Override
    public void onClick(View view) {
        adapter.app.setSelectedFolderId(folderPath);
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(view, item);
        }
        // A full refresh is needed because the previously checked row must lose its check as well.
        adapter.notifyDataSetChanged();
    }
}
