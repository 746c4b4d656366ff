/*
 * Lists the device's images grouped by MediaStore folder, with a horizontal folder strip above a
 * three-column image grid. The images are loaded into MyApplication only while its folder map is
 * empty, so the query runs once for each process. Both adapters work on the app's shared state.
 * Tapping a folder redraws the grid. The menu can clear the whole selection or finish it with
 * Done.
 */
package com.video.maker.with.photo.and.music.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;

import app.ui.adapter.FolderImageAdapter;
import app.ui.adapter.FolderListAdapter;
import app.ui.model.ImageItem;

import java.util.ArrayList;

/**
 * The launcher: the device's images by folder. Done opens the single-photo preview with the first
 * picked image, or, when a preview opened this screen (extra_from_preview), returns to it.
 */
public class ImageSelectionActivity extends AppCompatActivity {
    public MyApplication app;
    public FolderListAdapter folderAdapter;
    public FolderImageAdapter imageAdapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_selection);
        setSupportActionBar(findViewById(R.id.toolbar));
        this.app = MyApplication.instance;
        // The folders live in the application object across screens. Reopening this screen reuses
        // them, and images added to the device later are not read while the map is non-empty.
        if (this.app.getImageFolders().isEmpty()) {
            loadImages();
        }
        this.folderAdapter = new FolderListAdapter(this);
        this.imageAdapter = new FolderImageAdapter(this);
        // A tap on a folder redraws the whole image grid.
        this.folderAdapter.itemClickListener = (view, item) -> this.imageAdapter.notifyDataSetChanged();
        RecyclerView folders = findViewById(R.id.rvAlbum);
        folders.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        folders.setAdapter(this.folderAdapter);
        RecyclerView images = findViewById(R.id.rvImageByAlbum);
        images.setLayoutManager(new GridLayoutManager(this, 3));
        images.setAdapter(this.imageAdapter);
    }

    /** Reads the device's images (path, folder id, folder name) into the app's folders. */
    public void loadImages() {
        // The column order here fixes the indexes read below: 0 is the path, 1 the folder id and 2
        // the folder name.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Rows come newest first, so each folder's list, and the order in which folders enter the
        // map, follow the date added, descending. A null cursor yields no images, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                item.folderName = cursor.getString(2);
                // Images are grouped by folder id, not by name, so two folders with the same name
                // stay apart. An id gets its list the first time it is seen, which keeps the map
                // in insertion order.
                ArrayList<ImageItem> folder = this.app.getImageFolders().get(cursor.getString(1));
                if (folder == null) {
                    folder = new ArrayList<>();
                    this.app.getImageFolders().put(cursor.getString(1), folder);
                }
                folder.add(item);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_singlephoto_selection, menu);
        menu.removeItem(R.id.menu_music);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Resets every selected item's count and empties the selection, then redraws the grid.
        if (item.getItemId() == R.id.menu_clear) {
            this.app.clearAllSelection();
            this.imageAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.menu_done) {
            // Done needs at least one image. When opened with extra_from_preview, the caller gets
            // RESULT_OK and finds the new selection in the app. Otherwise the preview opens with
            // the path of the first picked image.
            if (this.app.getImageCount() == 0) {
                Toast.makeText(this, R.string.select_one_image, Toast.LENGTH_SHORT).show();
            } else if (getIntent().getBooleanExtra("extra_from_preview", false)) {
                setResult(RESULT_OK);
                finish();
            } else {
                startActivity(new Intent(this, SinglePhotoPreviewActivity.class)
                        .putExtra("strIMagePath", this.app.getSelectedImages().get(0).imagePath));
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
