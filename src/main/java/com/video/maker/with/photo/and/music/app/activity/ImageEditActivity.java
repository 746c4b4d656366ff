/*
 * Shows the selected images in a three-column grid that can be reordered by dragging. Each move
 * goes to SelectedImagesAdapter and lowers the app's minPosition to the earliest position touched,
 * so ImageCreatorService redraws frames from there on. When a drag ends, every row is rebound.
 * Done finishes with RESULT_OK, because the new order already lives in the app's shared selection.
 */
package com.video.maker.with.photo.and.music.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;

import app.ui.adapter.SelectedImagesAdapter;

/**
 * The selected images in video order: drag to reorder, remove with each image's control, Done to
 * return to the preview.
 */
public class ImageEditActivity extends AppCompatActivity {
    public SelectedImagesAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_edit);
        setSupportActionBar(findViewById(R.id.toolbar));
        this.adapter = new SelectedImagesAdapter(this);
        RecyclerView list = findViewById(R.id.rvSelectedImages);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(this.adapter);
        // Dragging is allowed in all four directions because the grid has both rows and columns.
        // The swipe directions are 0, so rows can't be swiped away.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                adapter.moveItem(from, to);
                // For example, dragging from 5 to 2 while minPosition is 7 sets it to 2. A later
                // drag from 4 to 6 leaves it at 2.
                MyApplication app = adapter.app;
                // Frames from the first moved image on are made again.
                app.minPosition = Math.min(app.minPosition, Math.min(from, to));
                // Returning true tells ItemTouchHelper the move took place, so the drag goes on
                // from the new position.
                return true;
            }

            // SimpleCallback requires this method, but it is never reached because no swipe
            // directions are enabled.
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Rebinds every row, so each remove control holds its image's new position.
                recyclerView.post(adapter::notifyDataSetChanged);
            }
        }).attachToRecyclerView(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The selection menu is reused with music and clear removed, so neither is offered on this
        // screen.
        getMenuInflater().inflate(R.menu.menu_video_selection, menu);
        menu.removeItem(R.id.menu_music);
        menu.removeItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
