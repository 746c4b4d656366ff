package com.video.maker.with.photo.and.music.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.service.ImageCreatorService;
import com.video.maker.with.photo.and.music.app.service.SinglePhotoCreateVideoService;

import app.ui.listener.ProgressAdsClickListener;
import app.ui.listener.ProgressNavListener;

/**
 * Shown while a video is made from the selected images: starts the frame service and the video
 * service, which opens the player when the video is done.
 */
public class SinglePhotoProgressActivity extends AppCompatActivity {
    public DrawerLayout drawerLayout;
    public Context context;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_progress);
        this.context = this;
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.drawerLayout = findViewById(R.id.main_activity_DrawerLayout);
        NavigationView navigationView = findViewById(R.id.activity_main_navigation_view);
        navigationView.getHeaderView(0).findViewById(R.id.navigation_drawer_header_clickable).setOnClickListener(new ProgressAdsClickListener(this));
        navigationView.setNavigationItemSelectedListener(new ProgressNavListener(this));
        Glide.with(this).asGif().load(Integer.valueOf(R.drawable.finalloaderimage)).into((ImageView) findViewById(R.id.download_loader));
        MyApplication app = MyApplication.instance;
        MyApplication.stopImageCreation = false;
        // The video service waits for this run's frames, not an earlier run's.
        ImageCreatorService.isImageComplete = false;
        startService(new Intent(this, ImageCreatorService.class).putExtra("selected_theme", app.getSelectedTheme()));
        startService(new Intent(this, videoService()));
    }

    /** The service that makes the video once the frames are there. */
    protected Class<?> videoService() {
        return SinglePhotoCreateVideoService.class;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.drawerLayout.openDrawer(8388611);
        }
        return super.onOptionsItemSelected(item);
    }

    /** Starts activityClass 250 ms later. */
    public final void launchActivityDelayed(final Class activityClass) {
        new Handler().postDelayed(() -> startActivity(new Intent(this.context, activityClass)), 250);
    }
}
