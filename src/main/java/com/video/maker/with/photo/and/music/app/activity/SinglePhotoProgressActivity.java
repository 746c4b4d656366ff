package com.video.maker.with.photo.and.music.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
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
public class SinglePhotoProgressActivity extends DrawerActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_progress);
        setUpDrawer(new ProgressAdsClickListener(this), new ProgressNavListener(this));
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
}
