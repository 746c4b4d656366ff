/*
 * Shows the images of the folder currently selected in the application object as a grid of
 * thumbnails, each with a badge of how many times it has been picked. The adapter keeps no list of
 * its own. The count and every bind ask MyApplication for the selected folder's images, so setting
 * another folder and calling notifyDataSetChanged is enough to show it. Clicks go to
 * FolderImageClickListener, which adds the image to the selection and redraws the row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;

import app.ui.model.ImageItem;

public class FolderImageAdapter extends RecyclerView.Adapter {
    /**
     * Optional callback told after an image is added; it may stay null.
     */
    public SelectionListener<Object> itemClickListener;
    public MyApplication app = MyApplication.instance;
    public LayoutInflater inflater;
    public RequestManager requestManager;

    public FolderImageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FolderImageHolder holder = (FolderImageHolder) viewHolder;
        // Position indexes the same list that getItemCount measured, so the selected folder must
        // not change between the two calls without a refresh.
        ImageItem item = app.getImagesByFolder(app.getSelectedFolderId()).get(position);
        holder.title.setSelected(true);

        // A count of 0 shows an empty badge; a count of 2 shows "2".
        holder.title.setText(item.selectedCount == 0 ? "" : String.valueOf(item.selectedCount));
        requestManager.load(item.imagePath).placeholder(R.drawable.loadingglidephtoo).into(holder.thumbnail);
        holder.clickArea.setOnClickListener(new FolderImageClickListener(this, holder, item, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderImageHolder(inflater.inflate(R.layout.items_by_folder, parent, false));
    }

    @Override
    public int getItemCount() {
        return app.getImagesByFolder(app.getSelectedFolderId()).size();
    }

    public class FolderImageHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public View clickArea;

        public FolderImageHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.imageView1);
            this.title = (TextView) view.findViewById(R.id.textView1);
            this.clickArea = view.findViewById(R.id.clickableView);
        }
    }
}
