/*
 * Shows the selected-image list held by MyApplication as thumbnails, reading that list afresh on
 * every count and bind so the rows follow its current order and size. moveItem reorders the shared
 * list and reports the move to RecyclerView. Each bind attaches to the remove control an
 * ImageClickListener built from this adapter, the bound position and the item.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;

import app.ui.model.ImageItem;

/**
 * The selected images in video order, each with a remove control. Dragging calls moveItem.
 */
public class SelectedImagesAdapter extends RecyclerView.Adapter {
    public SelectionListener<Object> itemClickListener;
    /**
     * Shared application instance whose selected-image list this adapter shows and edits.
     */
    public MyApplication app = MyApplication.instance;
    public LayoutInflater inflater;
    public RequestManager requestManager;

    public SelectedImagesAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = Glide.with(context);
    }

    public void setSelectionListener(SelectionListener<Object> listener) {
        this.itemClickListener = listener;
    }

    /** Moves one image to another place in the video, the others shifting to make room. */
    public void moveItem(int fromPosition, int toPosition) {
        // Removing first shifts later items down one, so the image ends at toPosition; e.g. A,B,C
        // moved 0 to 2 gives B,C,A.
        app.getSelectedImages().add(toPosition, app.getSelectedImages().remove(fromPosition));
        // Reported after the list change so the count and rows already match the new order.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SelectedImageHolder holder = (SelectedImageHolder) viewHolder;
        ImageItem item = app.getSelectedImages().get(position);
        ((RequestBuilder) requestManager.load(item.imagePath).placeholder(R.drawable.loadingglidephtoo)).into(holder.thumbnail);
        // A new listener per bind carries this bind's position and item.
        holder.remove.setOnClickListener(new ImageClickListener(this, position, item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedImageHolder(inflater.inflate(R.layout.selected_image_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // The row count is the shared list's current size.
        return app.getSelectedImages().size();
    }

    public class SelectedImageHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View remove;

        public SelectedImageHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumb);
            this.remove = view.findViewById(R.id.ivRemove);
        }
    }
}
