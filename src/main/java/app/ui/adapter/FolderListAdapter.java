/*
 * Lists every image folder known to the application, sorted by path ignoring case, with a checkbox
 * on the one stored as selected. Construction copies the folder keys, sorts them and makes the
 * first one the selected folder, so FolderImageAdapter has a folder to show at once. Each row uses
 * its folder's first image for the thumbnail and name, and clicks go to FolderItemClickListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;

import app.ui.model.ImageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderListAdapter extends RecyclerView.Adapter {
    public SelectionListener<Object> itemClickListener;
    /**
     * Folder keys in display order; row n shows keys.get(n).
     */
    public ArrayList<String> keys;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    public MyApplication app = MyApplication.instance;

    public FolderListAdapter(Context context) {
        this.keys = new ArrayList<>(app.getImageFolders().keySet());
        try {
            requestManager = Glide.with(context);
            // Sorting happens before keys.get(0) is chosen, so the first row on screen is also the
            // default selection.
            Collections.sort(keys, new NameComparator());

            // With no folders, keys.get(0) throws; the catch only logs it, so the selected folder
            // and inflater are left unset while the list stays empty.
            app.setSelectedFolderId(keys.get(0));
            inflater = LayoutInflater.from(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderItemHolder itemHolder = (FolderItemHolder) holder;
        String folderPath = keys.get(position);
        // Each folder must hold at least one image, since index 0 supplies both the thumbnail and
        // the folder name.
        ImageItem item = app.getImagesByFolder(folderPath).get(0);

        itemHolder.title.setSelected(true);
        itemHolder.title.setText(item.folderName);
        requestManager.load(item.imagePath).placeholder(R.drawable.loadingglidephtoo).into(itemHolder.thumbnail);
        itemHolder.checkBox.setChecked(folderPath.equals(app.getSelectedFolderId()));
        itemHolder.clickArea.setOnClickListener(new FolderItemClickListener(this, folderPath, item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderItemHolder(inflater.inflate(R.layout.items, parent, false));
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public class FolderItemHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public CheckBox checkBox;
        public View clickArea;

        public FolderItemHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            thumbnail = (ImageView) view.findViewById(R.id.imageView1);
            title = (TextView) view.findViewById(R.id.textView1);
            clickArea = view.findViewById(R.id.clickableView);
        }
    }

    public class NameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            // Example: camera, Downloads and screenshots sort in that order, while a
            // case-sensitive compare would put Downloads first.
            return ((String) o1).compareToIgnoreCase((String) o2);
        }
    }
}
