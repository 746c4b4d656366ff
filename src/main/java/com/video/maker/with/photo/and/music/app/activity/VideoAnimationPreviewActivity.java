/*
 * Plays a square preview in which a rendered video runs under a theme's PNG frame images, with
 * background music and a seek bar, and builds an FFmpeg command that exports the result. A
 * Handler-posted PlaybackController calls advanceFrame on each tick. advanceFrame loads the next
 * frame path through Glide into a FrameImageTarget and moves the seek bar and time labels, at 30
 * seek-bar units per frame image. MyApplication holds the shared state: selected theme, images,
 * music data, video duration, minPosition and the stopImageCreation flag. ImageCreatorService is
 * started from onCreate, startPlayback and onActivityResult. Music is either the user's pick or a
 * bundled track copied on a background thread, which then starts playback on the UI thread.
 */
package com.video.maker.with.photo.and.music.app.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import app.ui.listener.DeviceUtils;
import app.ui.listener.DrawerItemSelectedListener;
import app.ui.listener.DurationClickListener;
import app.ui.listener.NavigationHeaderClickListener;
import app.ui.listener.PreviewBottomSheetCallback;
import app.ui.listener.VideoSaveCallback;
import app.ui.adapter.ThemeAdapter;
import app.ui.adapter.SelectedImagesAdapter;
import app.ui.adapter.SelectionListener;
import app.ui.model.AudioInfo;
import app.util.FileUtils;
import ffmpeg.FfmpegRunner;

import com.animationstore.Theme_StoreActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.service.ImageCreatorService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click listener for the bottom-sheet buttons, the video area and the back icon,
 * and as the seek bar's listener; onCreate registers both at its end.
 */
public class VideoAnimationPreviewActivity extends PreviewActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set to this in onCreate; startActivityDelayed builds its intent from it.
     */
    public Context context;
    public SelectedImagesAdapter selectedImagesAdapter;
    public Toolbar toolbar;
    public RecyclerView rvTheme;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public ThemeAdapter frameAdapter;
    /**
     * Paths of the active theme's frame images, d0.png upward, rebuilt whenever a theme is
     * applied. Its size n sets the seek bar max to (n - 1) * 30 and the secondary progress to n *
     * 30.
     */
    public List<String> frameImages;
    /**
     * The one instance is both the tick Runnable posted on handler and the holder of the paused
     * flag, so removeCallbacks with it cancels the pending tick.
     */
    public PlaybackController playbackController = new PlaybackController();
    public File frameFolder;
    public SeekBar seekbar;
    public TextView endTimeTextview;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    public View playImageControl;
    public Handler handler = new Handler();
    /**
     * Position in seek-bar units, 30 per frame image. advanceFrame reads and increments it, and
     * onProgressChanged overwrites it with the bar's progress.
     */
    public int playbackIndex = 0;
    public BottomSheetBehavior<View> bottomSheetBehavior;
    public View loaderView;
    public RecyclerView rvSelectedImages;
    public RecyclerView rvDuration;
    public TextView timerTextView;
    public LinearLayout editLayout;
    /**
     * Holds the player from createMusicPlayer, but PreparedPlayerListener also stores the
     * VideoView's player here once the video is prepared. Whichever of the two was stored last is
     * the player that gets paused, started and seeked.
     */
    public MediaPlayer mediaPlayer;
    public Menu optionsMenu;
    public String videoPath;
    /**
     * False after the "none" theme; FrameImageTarget then drops loaded bitmaps, so the overlay
     * stays empty.
     */
    public Boolean hasFrames = true;
    public MyApplication application;
    public UnifiedNativeAd progressNativeAd, nativeAd;
    public String outputPath, cmd;
    public LinearLayout progressLayout;
    public ImageView busyImage;
    /**
     * True while the user's finger is on the seek bar, from onStartTrackingTouch to
     * onStopTrackingTouch.
     */
    public boolean seeking = false;
    public VideoView videoView;
    public ImageView frameImage;
    /**
     * Reorders the selected-image strip by drag. onMove accepts every target, so ItemTouchHelper
     * goes on to call onMoved, where the adapter moves the item.
     */
    public ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        // Allow dragging in all four directions, no swiping.
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            VideoAnimationPreviewActivity.this.selectedImagesAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            MyApplication application = VideoAnimationPreviewActivity.this.application;
            // minPosition keeps the lowest position touched by any drag since the last reset. For
            // example, dragging from 4 to 2 makes it at most 2.
            application.minPosition = Math.min(application.minPosition, Math.min(fromPos, toPos));
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }
    };
    /**
     * Seconds each image is shown; onCreate replaces it with the application's value. It sets the
     * tick delay, round(value * 50) ms, which is 100 ms at 2.0, and scales the time labels.
     */
    public float secondsPerFrame = 2.0f;
    /**
     * Choices listed by DurationAdapter. Each is a multiple of 0.5 and so is exact as a float,
     * which lets the == check that marks the current choice match.
     */
    public Float[] durationOptions = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f};

    /**
     * Runs one preview tick: it draws the frame for playbackIndex, advances the index, and
     * refreshes the seek bar and time labels. It is synchronized, and both the tick Runnable and
     * onProgressChanged call it.
     */
    public final synchronized void advanceFrame() {
        try {
            // Reaching the seek bar's max ends the run: resetPlayback pauses everything and
            // rewinds to index 0. The next start needs startPlayback.
            if (this.playbackIndex >= this.seekbar.getMax()) {
                this.playbackIndex = 0;
                this.playbackController.resetPlayback();
            } else {
                // From the second tick on, a loader still on screen is hidden and paused music is
                // started, so the overlay and the audio begin together once loading is done.
                if (this.playbackIndex > 0 && this.loaderView.getVisibility() == View.VISIBLE) {
                    this.loaderView.setVisibility(View.GONE);
                    try {
                        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                            this.mediaPlayer.start();
                        }
                    } catch (Exception e) {
                    }
                }
                // The secondary progress is capped at the frame paths' span, 30 units a path.
                // onProgressChanged clamps a drag to it, and frames are drawn only while progress
                // is below it.
                this.seekbar.setSecondaryProgress(this.frameImages.size() * 30);
                if (this.seekbar.getProgress() < this.seekbar.getSecondaryProgress()) {
                    // The index can hold any seek-bar value, so the path is picked from it folded
                    // into the list range. For example, with 11 paths an index of 45 shows path
                    // 45 % 11 = 1.
                    RequestBuilder<Bitmap> requestBuilder = this.requestManager.asBitmap();
                    requestBuilder.load(Uri.fromFile(new File(this.frameImages.get(this.playbackIndex % this.frameImages.size()))));
                    requestBuilder.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new FrameImageTarget());
                    // The index advances one step per tick, on to the seek bar's max.
                    this.playbackIndex++;
                    if (!this.seeking) {
                        this.seekbar.setProgress(this.playbackIndex);
                    }
                    // Shown time is the index divided by 30, times secondsPerFrame: index 45 at
                    // 2.0 seconds gives 3, shown as 00:03.
                    int elapsed = (int) (this.playbackIndex / 30.0f * this.secondsPerFrame);
                    this.timerTextView.setText(String.format("%02d:%02d", elapsed / 60, elapsed % 60));
                    // Total time counts the gaps between images: 11 paths at 2.0 seconds give 10 *
                    // 2 = 20, shown as 00:20.
                    int total = (int) ((this.frameImages.size() - 1) * this.secondsPerFrame);
                    this.endTimeTextview.setText(String.format("%02d:%02d", total / 60, total % 60));
                }
            }
        } catch (Exception e) {
            // Any exception skips this frame and gets a fresh RequestManager from Glide for the
            // next tick.
            this.requestManager = Glide.with(this);
        }
    }

    /**
     * Pauses music if it is playing; exceptions from the player are swallowed so the caller
     * carries on.
     */
    public final void pauseMusic() {
        try {
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts music only once the loader overlay is gone, so audio waits for the preview;
     * advanceFrame starts it when it hides the loader.
     */
    public final void resumeMusic() {
        try {
            if (this.loaderView.getVisibility() != View.VISIBLE && this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    public String getThemeName() {
        return this.application.getSelectedTheme();
    }

    /**
     * Applies a theme picked in the theme list. "store" opens the theme store, "none" clears the
     * overlay, and any other value is a folder path ending in a separator whose image subfolder
     * holds d0.png, d1.png and so on. Every choice except "store" is stored in the application.
     */
    public void applyTheme(String themePath) {
        if (themePath == "store") {
            startActivity(new Intent(this, Theme_StoreActivity.class));
        } else {
            if (themePath == "none") {
                this.hasFrames = false;
                this.frameImage.setImageDrawable(null);
            } else {
                String imageFolder = themePath + "image";
                this.frameImages = new ArrayList<>();
                this.frameFolder = new File(imageFolder);
                File[] listFiles = this.frameFolder.listFiles();
                // An empty folder leaves frameImages empty and hasFrames unchanged.
                if (listFiles.length != 0) {
                    // Paths are built from the file count, not from the listed names: three files
                    // yield d0.png, d1.png and d2.png.
                    for (int i = 0; i < listFiles.length; i++) {
                        this.frameImages.add(imageFolder + "/d" + i + ".png");
                    }
                    RequestBuilder<Bitmap> requestBuilder = this.requestManager.asBitmap();
                    // The sixth frame, d5.png, is drawn as the first preview of the new theme.
                    requestBuilder.load(Uri.fromFile(new File(this.frameImages.get(5))));
                    requestBuilder.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new FrameImageTarget());
                    // Restarts the preview from the first frame of the new theme.
                    this.playbackIndex = 0;
                    this.hasFrames = true;
                }
            }
            this.application.setSelectedTheme(themePath);
        }
    }

    /**
     * Glide target for frame bitmaps. A new one is created for each request, and it writes into
     * frameImage on the main thread.
     */
    public class FrameImageTarget extends SimpleTarget {
        @Override
        public void onResourceReady(Object obj, Transition transition) {
            // With "none" picked, the ticker's frames are not shown.
            if (VideoAnimationPreviewActivity.this.hasFrames) {
                VideoAnimationPreviewActivity.this.frameImage.setImageBitmap((Bitmap) obj);
            }
        }
    }

    /**
     * Set as selectedImagesAdapter's itemClickListener. When it fires, it refits the seek bar
     * range to the current frame list; for example, 11 paths give a max of 300.
     */
    public class ProgressUpdateListener implements SelectionListener<Object> {
        @Override
        public void onItemClick(View view, Object obj) {
            VideoAnimationPreviewActivity.this.seekbar.setMax((VideoAnimationPreviewActivity.this.frameImages.size() - 1) * 30);
        }
    }

    /**
     * Lists durationOptions as checkable rows. The row equal to secondsPerFrame is checked, and a
     * click goes to a DurationClickListener built with that row's value.
     */
    public class DurationAdapter extends RecyclerView.Adapter {
        public VideoAnimationPreviewActivity activity = VideoAnimationPreviewActivity.this;

        public DurationAdapter() {
        }

        @Override
        public int getItemCount() {
            return VideoAnimationPreviewActivity.this.durationOptions.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            DurationViewHolder holder = (DurationViewHolder) viewHolder;
            float value = getDurationOptions(VideoAnimationPreviewActivity.this)[i].floatValue();
            // 2.5 gives "2.5 Second"; String.format uses the default locale, so a locale with a
            // decimal comma shows "2,5 Second".
            holder.durationText.setText(String.format("%.1f Second", value));
            holder.durationText.setChecked(value == VideoAnimationPreviewActivity.this.secondsPerFrame);
            holder.durationText.setOnClickListener(new DurationClickListener(this, value));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new DurationViewHolder(VideoAnimationPreviewActivity.this.inflater.inflate(R.layout.duration_list_item, viewGroup, false));
        }
    }

    /**
     * Holds the row's CheckedTextView, found by android.R.id.text1 in duration_list_item.
     */
    public class DurationViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView durationText;

        public DurationViewHolder(View view) {
            super(view);
            this.durationText = (CheckedTextView) view.findViewById(android.R.id.text1);
        }
    }

    /**
     * Writes the bundled music1 track to temp.mp3 in the music folder and stores its path and
     * duration as the application's music data. It then starts playback on the UI thread. A
     * failure at any step is swallowed, and the UI step still runs.
     */
    public class MusicCopyThread extends Thread {
        @Override
        public void run() {
            try {
                FileUtils.musicDirectory.mkdirs();
                File file = new File(FileUtils.musicDirectory, "temp.mp3");
                if (file.exists()) {
                    FileUtils.deleteFile(file);
                }
                InputStream openRawResource = VideoAnimationPreviewActivity.this.getResources().openRawResource(R.raw.music1);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks; the loop stops when read returns -1 at the end of the
                // stream, and a read of 0 also stops it.
                while (true) {
                    int read = openRawResource.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                openRawResource.close();
                fileOutputStream.close();
                // This player serves only to read the track's duration; the prepared listener
                // stops and releases it.
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                final AudioInfo audioInfo = new AudioInfo();
                audioInfo.path = file.getAbsolutePath();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer preparedPlayer) {
                        audioInfo.duration = preparedPlayer.getDuration();
                        preparedPlayer.stop();
                        preparedPlayer.release();
                    }
                });
                // Prepared after the listener is set, so the track's duration reaches the music data.
                mediaPlayer.prepare();
                VideoAnimationPreviewActivity.this.application.setMusicData(audioInfo);
            } catch (Exception e) {
            }
            // Runs even after a failure, so playback starts with whatever music data the
            // application already holds.
            VideoAnimationPreviewActivity.this.runOnUiThread(new MusicLoadedRunnable());
        }

        /**
         * Builds the looping music player from the stored data, then starts the preview.
         */
        public class MusicLoadedRunnable implements Runnable {
            @Override
            public void run() {
                VideoAnimationPreviewActivity.this.createMusicPlayer();
                VideoAnimationPreviewActivity.this.playbackController.startPlayback();
            }
        }
    }

    /**
     * Binds a loaded native ad to the export-progress layout. It registers nine asset views, fills
     * each one the ad provides and hides each one that is null. A missing icon collapses with
     * GONE, while other missing assets stay INVISIBLE and keep their space. setNativeAd comes
     * after the views are registered and filled.
     */
    public final void bindInstallAd(UnifiedNativeAd ad, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(ad.getHeadline());
        if (ad.getBody() == null) {
            unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(ad.getBody());
        }
        if (ad.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (ad.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getPrice() == null) {
            unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getPriceView()).setText(ad.getPrice());
        }
        if (ad.getStore() == null) {
            unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getStoreView()).setText(ad.getStore());
        }
        if (ad.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(ad.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(ad);
        VideoController videoController = ad.getVideoController();
        // Video ads get a lifecycle callback whose end handler does nothing.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                }
            });
        }
    }

    /**
     * Does the same binding as bindInstallAd for the preview-screen ad, without the price and
     * store views.
     */
    public final void bindContentAd(UnifiedNativeAd ad, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAdView.setMediaView((MediaView) unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
        unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(ad.getHeadline());
        if (ad.getBody() == null) {
            unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(ad.getBody());
        }
        if (ad.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (ad.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        if (ad.getStarRating() == null) {
            unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (ad.getAdvertiser() == null) {
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(ad.getAdvertiser());
            unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(ad);
        VideoController videoController = ad.getVideoController();
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                }
            });
        }
    }

    /**
     * The dialog's "Stay Here" button. The empty handler lets the dialog close while the preview
     * continues.
     */
    public class StayDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    /**
     * The "Go Back" button clears application.videoImages, flags image creation to stop, cancels
     * notification 1001, hides the loader and closes the activity.
     */
    public class ExitDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            VideoAnimationPreviewActivity.this.application.videoImages.clear();
            MyApplication.stopImageCreation = true;
            ((NotificationManager) VideoAnimationPreviewActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            VideoAnimationPreviewActivity.this.loaderView.setVisibility(View.GONE);
            MyApplication.stopImageCreation = true;
            VideoAnimationPreviewActivity.this.finish();
        }
    }

    /**
     * Posted one second after a changed image selection in onActivityResult, once the service has
     * been stopped. It clears the flag and the image list, resets minPosition to its no-reorder
     * value and starts the service with the current theme.
     */
    public class ServiceRestartRunnable implements Runnable {
        @Override
        public void run() {
            MyApplication.stopImageCreation = false;
            VideoAnimationPreviewActivity.this.application.videoImages.clear();
            VideoAnimationPreviewActivity.this.application.minPosition = Integer.MAX_VALUE;
            Intent intent = new Intent(VideoAnimationPreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
            intent.putExtra("selected_theme", VideoAnimationPreviewActivity.this.application.getSelectedTheme());
            VideoAnimationPreviewActivity.this.startService(intent);
        }
    }

    /**
     * The preview ticker. run advances one frame and reposts itself while not paused;
     * pausePlayback and startPlayback switch the video, the music and the play icon together.
     */
    public class PlaybackController implements Runnable {
        public boolean paused;

        public PlaybackController() {
            this.paused = false;
        }

        @Override
        public void run() {
            VideoAnimationPreviewActivity.this.advanceFrame();
            // The preview keeps running only while the VideoView reports playing. Otherwise
            // pausePlayback sets paused before the check below, so no further tick is posted.
            if (!VideoAnimationPreviewActivity.this.videoView.isPlaying()) {
                pausePlayback();
            }
            if (!this.paused) {
                // At 2.0 seconds the next tick comes after 100 ms, so 30 ticks, one image, take 3
                // seconds of real time.
                VideoAnimationPreviewActivity.this.handler.postDelayed(VideoAnimationPreviewActivity.this.playbackController, Math.round(secondsPerFrame * 50.0f));
            }
        }

        /**
         * Stops the ticker at its next run, pauses the video and the music, and fades the play
         * icon in over 500 ms; fillAfter keeps the icon opaque afterwards.
         */
        public void pausePlayback() {
            this.paused = true;
            VideoAnimationPreviewActivity.this.videoView.pause();
            VideoAnimationPreviewActivity.this.pauseMusic();
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            playImageControl.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new ShowAnimationListener());
        }

        /**
         * Resumes playback. A pending tick is dropped, so one chain runs until paused stops it. It
         * also leaves edit mode, starts ImageCreatorService again with the selected theme, and
         * hides an expanded bottom sheet.
         */
        public void startPlayback() {
            this.paused = false;
            VideoAnimationPreviewActivity.this.videoView.start();
            VideoAnimationPreviewActivity.this.resumeMusic();
            // Because the pending tick is removed first, calling this twice, as onCreate can
            // through setupMusic, still leaves a single tick pending.
            VideoAnimationPreviewActivity.this.handler.removeCallbacks(VideoAnimationPreviewActivity.this.playbackController);
            VideoAnimationPreviewActivity.this.handler.postDelayed(VideoAnimationPreviewActivity.this.playbackController, Math.round(secondsPerFrame * 50.0f));
            // The play icon fades out over 500 ms, and HideAnimationListener sets it INVISIBLE at
            // the end.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new HideAnimationListener());
            playImageControl.startAnimation(alphaAnimation);
            VideoAnimationPreviewActivity.this.application.isEditing = false;
            Intent intent = new Intent(VideoAnimationPreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
            intent.putExtra("selected_theme", application.getSelectedTheme());
            VideoAnimationPreviewActivity.this.startService(intent);
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        /**
         * Pauses, rewinds to index 0 and, when music data exists, replaces the music player with a
         * new one from createMusicPlayer, so the next play starts the track from its beginning.
         */
        public void resetPlayback() {
            pausePlayback();
            VideoAnimationPreviewActivity.this.playbackIndex = 0;
            try {
                if (VideoAnimationPreviewActivity.this.mediaPlayer != null) {
                    VideoAnimationPreviewActivity.this.mediaPlayer.stop();
                }
            } catch (Exception e) {
            }
            VideoAnimationPreviewActivity.this.createMusicPlayer();
            // Setting progress to 0 also reaches onProgressChanged, which copies the value into
            // playbackIndex.
            VideoAnimationPreviewActivity.this.seekbar.setProgress(playbackIndex);
        }

        /**
         * Used by the fade-out: keeps the icon visible while it fades, then sets it INVISIBLE.
         */
        public class HideAnimationListener implements Animation.AnimationListener {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playImageControl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playImageControl.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Used by the fade-in: makes the icon visible as the animation starts, and the icon then
         * stays on screen.
         */
        public class ShowAnimationListener implements Animation.AnimationListener {
            @Override
            public void onAnimationStart(Animation animation) {
                playImageControl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }
    }

    /**
     * Static forwarders that let code outside this class call these members on a given instance.
     */
    public static void prepareMusicFor(VideoAnimationPreviewActivity videoAnimationPreviewActivity) {
        videoAnimationPreviewActivity.createMusicPlayer();
    }

    public static Float[] getDurationOptions(VideoAnimationPreviewActivity videoAnimationPreviewActivity) {
        return videoAnimationPreviewActivity.durationOptions;
    }

    public static void advanceFrameFor(VideoAnimationPreviewActivity videoAnimationPreviewActivity) {
        videoAnimationPreviewActivity.advanceFrame();
    }

    public static void resumeMusicFor(VideoAnimationPreviewActivity videoAnimationPreviewActivity) {
        videoAnimationPreviewActivity.resumeMusic();
    }

    public static void pauseMusicFor(VideoAnimationPreviewActivity videoAnimationPreviewActivity) {
        videoAnimationPreviewActivity.pauseMusic();
    }

    /**
     * Does nothing until setSupportActionBar has installed the toolbar.
     */
    public final void setActionBarTitle(@SuppressLint({"SupportAnnotationUsage"}) String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Set on the VideoView. Once the video is ready, its player becomes mediaPlayer and its length
     * in ms is stored as the video duration, which the export uses for -t.
     */
    public class PreparedPlayerListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer preparedPlayer) {
            try {
                VideoAnimationPreviewActivity.this.mediaPlayer = preparedPlayer;
                VideoAnimationPreviewActivity.this.application.setVideoDuration(preparedPlayer.getDuration());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a looping music player from the application's music data. Without music data the
     * field keeps its previous player.
     */
    public final void createMusicPlayer() {
        try {
            AudioInfo musicData = this.application.getMusicData();
            if (musicData != null) {
                // MediaPlayer.create returns null when the path cannot be opened; the next call
                // then throws, and the outer catch leaves mediaPlayer null.
                this.mediaPlayer = MediaPlayer.create(this, Uri.parse(musicData.path));
                this.mediaPlayer.setLooping(true);
                try {
                    this.mediaPlayer.prepare();
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * With music already chosen, playback starts at once. Otherwise the bundled track is copied
     * first, and MusicLoadedRunnable starts playback when the copy is done.
     */
    public void setupMusic() {
        if (this.application.isMusicSelected) {
            this.playbackController.startPlayback();
        } else {
            new MusicCopyThread().start();
        }
    }

    /**
     * Connects to the media scanner when constructed, scans one path once connected, and
     * disconnects after the scan. mimeType is passed as stored, which is null unless a caller sets
     * it.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection connection;

        public MediaScanClient(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.connection = new MediaScannerConnection(context, this);
            this.connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.connection.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }
    }

    /**
     * Back closes things in this order: an open drawer, then an expanded bottom sheet, then a
     * hidden edit bar. Only when none of those apply does it ask before leaving.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawers();
                return;
            }
        } catch (Exception e) {
        }
        if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (this.editLayout.getVisibility() != View.VISIBLE) {
            // Showing the bar again also clears isEditing in the application, and this press does
            // not leave the screen.
            this.editLayout.setVisibility(View.VISIBLE);
            this.application.isEditing = false;
        } else {
            // In this dialog, "Stay Here" does nothing and "Go Back" runs ExitDialogListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
            builder.setTitle(R.string.app_name);
            builder.setMessage("Are you sure? \nYour video is not prepared yet!");
            builder.setPositiveButton("Stay Here", new StayDialogListener());
            builder.setNegativeButton("Go Back", new ExitDialogListener());
            builder.create().show();
        }
    }

    /**
     * The back icon acts like the system back key, and the video area toggles play and pause. The
     * duration and music buttons fall through to expand the sheet; the other buttons
     * return early.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.ivBack) {
            if (id != R.id.video_clicker) {
                switch (id) {
                    // The duration and music buttons both end by expanding the bottom sheet; the
                    // music button also opens SongEditActivity with request 101.
                    case R.id.ibAddDuration:
                        break;
                    // Before opening the picker, adding images flags image creation to stop and
                    // marks edit mode; the picker's result returns as request 102.
                    case R.id.ibAddImages:
                        this.loaderView.setVisibility(View.GONE);
                        MyApplication.stopImageCreation = true;
                        this.application.isEditing = true;
                        Intent intent = new Intent(this, ImageSelectionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.putExtra("extra_from_preview", true);
                        startActivityForResult(intent, 102);
                        return;
                    case R.id.ibAddMusic:
                        this.loaderView.setVisibility(View.GONE);
                        startActivityForResult(new Intent(this, SongEditActivity.class), 101);
                        break;
                    // Edit mode pauses the preview before opening ImageEditActivity; its result
                    // returns as request 103, which resets playback.
                    case R.id.ibEditMode:
                        this.loaderView.setVisibility(View.GONE);
                        this.application.isEditing = true;
                        this.playbackController.pausePlayback();
                        startActivityForResult(new Intent(this, ImageEditActivity.class).putExtra("extra_from_preview", true), 103);
                        return;
                    default:
                        return;
                }
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            }
            // The tap toggles on the paused flag, so a tap after a run has ended (paused by
            // resetPlayback) starts again from index 0.
            if (this.playbackController.paused) {
                this.playbackController.startPlayback();
            } else {
                this.playbackController.pausePlayback();
            }
        } else {
            onBackPressed();
        }
    }

    /**
     * ImageCreatorService is started before super.onCreate and the layout. The image list is
     * emptied and stopImageCreation cleared first, so the service starts from an empty list.
     */
    @Override
    public void onCreate(Bundle bundle) {
        this.application = MyApplication.instance;
        this.application.videoImages.clear();
        MyApplication.stopImageCreation = false;
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", application.getSelectedTheme());
        startService(intent);
        super.onCreate(bundle);
        setContentView(R.layout.activity_videoanimationpreview);
        this.progressLayout = (LinearLayout) findViewById(R.id.lin_progressview);
        this.progressLayout.setVisibility(View.GONE);
        this.busyImage = (ImageView) findViewById(R.id.download_loader);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // Screen size is kept in static DeviceUtils fields; the width sizes the square player
        // below.
        DeviceUtils.screenWidth = defaultDisplay.getWidth();
        DeviceUtils.screenHeight = defaultDisplay.getHeight();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.relAds);
            // Ads load only when a network is available; without one, the ad area is collapsed to
            // zero height.
            if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                MobileAds.initialize(this, getResources().getString(R.string.admob_APP_ID));
                loadPreviewAd();
            } else {
                adsLayout.getLayoutParams().height = 0;
            }
        } catch (Exception e) {
        }
        // The preview plays temp_blur.mp4 from the temp folder, and the same path is stored as the
        // export input.
        this.videoPath = FileUtils.tempDirectory.getAbsolutePath() + "/temp_blur.mp4";
        this.application.setInputPath(FileUtils.tempDirectory.getAbsolutePath() + "/temp_blur.mp4");
        this.videoView = (VideoView) findViewById(R.id.videoViewplayer);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frm_videoViewplayer);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.scaleRelLayout);
        // The player, the overlay and their containers are all made screen-width squares, for
        // example 1080 by 1080 on a 1080-pixel-wide screen, so the PNG overlay lines up with the
        // video.
        frameLayout.getLayoutParams().height = DeviceUtils.screenWidth;
        frameLayout.getLayoutParams().width = DeviceUtils.screenWidth;
        relativeLayout.getLayoutParams().height = DeviceUtils.screenWidth;
        relativeLayout.getLayoutParams().width = DeviceUtils.screenWidth;
        this.videoView.getLayoutParams().height = DeviceUtils.screenWidth;
        this.videoView.getLayoutParams().width = DeviceUtils.screenWidth;
        try {
            this.videoView.setVideoPath(this.videoPath);
            // Starting and pausing at once leaves the video paused until startPlayback starts it.
            this.videoView.start();
            this.videoView.pause();
            this.videoView.setOnPreparedListener(new PreparedPlayerListener());
        } catch (Exception e) {
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.context = this;
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.main_activity_DrawerLayout);
        this.navigationView = (NavigationView) findViewById(R.id.activity_main_navigation_view);
        setSupportActionBar(this.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.navigationView.getHeaderView(0).findViewById(R.id.navigation_drawer_header_clickable).setOnClickListener(new NavigationHeaderClickListener(this));
        this.navigationView.setNavigationItemSelectedListener(new DrawerItemSelectedListener(this));
        // On recreation, the title saved in onSaveInstanceState is restored.
        if (bundle != null) {
            setActionBarTitle((String) bundle.getCharSequence("actionBarTitle"));
        } else {
            setActionBarTitle(getResources().getString(R.string.preview));
        }
        this.navigationView.setItemIconTintList(null);
        this.loaderView = findViewById(R.id.flLoader);
        this.seekbar = (SeekBar) findViewById(R.id.sbPlayTime);
        this.endTimeTextview = (TextView) findViewById(R.id.tvEndTime);
        this.timerTextView = (TextView) findViewById(R.id.tvTime);
        this.editLayout = (LinearLayout) findViewById(R.id.llEdit);
        this.playImageControl = findViewById(R.id.ivPlayPause);
        this.frameImage = (ImageView) findViewById(R.id.ivFrame);
        this.frameImage.getLayoutParams().height = DeviceUtils.screenWidth;
        this.frameImage.getLayoutParams().width = DeviceUtils.screenWidth;
        this.rvSelectedImages = (RecyclerView) findViewById(R.id.rvSelectedImages);
        this.rvTheme = (RecyclerView) findViewById(R.id.rvFrame);
        this.rvDuration = (RecyclerView) findViewById(R.id.rvDuration);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.requestManager = Glide.with(this);
        this.frameImage = (ImageView) findViewById(R.id.ivFrame);
        // theme6 is the default overlay, loaded the same way applyTheme loads a chosen theme.
        String imageFolder = FileUtils.themeDirectory.getAbsolutePath() + "/theme6/image";
        this.frameImages = new ArrayList<>();
        this.frameFolder = new File(imageFolder);
        File[] listFiles = this.frameFolder.listFiles();
        if (listFiles.length != 0) {
            for (int i = 0; i < listFiles.length; i++) {
                this.frameImages.add(imageFolder + "/d" + i + ".png");
            }
            RequestBuilder<Bitmap> requestBuilder = this.requestManager.asBitmap();
            requestBuilder.load(Uri.fromFile(new File(this.frameImages.get(5))));
            requestBuilder.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new FrameImageTarget());
            this.playbackIndex = 0;
            this.hasFrames = true;
        }
        // secondsPerFrame is read after the frame list is built and before the seek bar and end
        // time are derived from both.
        this.secondsPerFrame = this.application.getSecondsPerImage();
        this.inflater = LayoutInflater.from(this);
        this.application = MyApplication.instance;
        // The seek range covers the gaps between images at 30 units each: 11 paths give 300.
        this.seekbar.setMax((this.frameImages.size() - 1) * 30);
        int total = (int) ((this.frameImages.size() - 1) * this.secondsPerFrame);
        this.endTimeTextview.setText(String.format("%02d:%02d", total / 60, total % 60));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.selectedImagesAdapter = new SelectedImagesAdapter(this);
        this.rvSelectedImages.setLayoutManager(linearLayoutManager);
        this.rvSelectedImages.setItemAnimator(new DefaultItemAnimator());
        this.rvSelectedImages.setAdapter(this.selectedImagesAdapter);
        // Attaching the helper enables drag reordering, and each move can lower
        // application.minPosition.
        new ItemTouchHelper(this.itemTouchCallback).attachToRecyclerView(this.rvSelectedImages);
        this.rvDuration.setHasFixedSize(true);
        this.rvDuration.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.rvDuration.setAdapter(new DurationAdapter());
        this.frameAdapter = new ThemeAdapter(this);
        // A one-row horizontal grid lays the themes out in a scrolling strip.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        this.rvTheme.setLayoutManager(gridLayoutManager);
        this.rvTheme.setItemAnimator(new DefaultItemAnimator());
        this.rvTheme.setAdapter(this.frameAdapter);
        this.frameAdapter.notifyDataSetChanged();
        // The first frame, d0.png, is also loaded straight into the overlay view.
        if (this.hasFrames.booleanValue()) {
            this.requestManager.load(Uri.fromFile(new File(this.frameImages.get(0)))).into(this.frameImage);
        }
        this.bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        this.bottomSheetBehavior.setBottomSheetCallback(new PreviewBottomSheetCallback(this));
        // setupMusic may already have started playback. The next call still leaves one tick chain,
        // because startPlayback cancels a pending tick before posting.
        setupMusic();
        this.playbackController.startPlayback();
        // The default theme is stored with a trailing separator, the form that applyTheme and
        // onRestart join to "image".
        this.application.setSelectedTheme(FileUtils.themeDirectory.getAbsolutePath() + "/theme6/");
        findViewById(R.id.ibAddImages).setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        this.seekbar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ibAddMusic).setOnClickListener(this);
        findViewById(R.id.ibAddDuration).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ibEditMode).setOnClickListener(this);
        this.selectedImagesAdapter.itemClickListener = new ProgressUpdateListener();
        try {
            if (this.bottomSheetBehavior != null) {
                // The sheet starts hidden; onClick expands it.
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_selection, menu);
        menu.removeItem(R.id.menu_clear);
        menu.removeItem(R.id.menu_music);
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Results are handled only for RESULT_OK. Every result, whatever its
     * code, clears edit mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.application.isEditing = false;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Music picked: the flag makes setupMusic skip the bundled track, and a new player
                // is built from the new music data.
                case 101:
                    this.application.isMusicSelected = true;
                    this.playbackIndex = 0;
                    createMusicPlayer();
                    return;
                case 102:
                    // The selection counts as changed when there are more frame paths than
                    // selected images, or when any of the first frameImages.size() paths differs.
                    // For example, 3 frame paths against 5 selected images whose first three match
                    // is unchanged.
                    boolean changed = false;
                    if (this.frameImages.size() <= this.application.getSelectedImages().size()) {
                        for (int i = 0; i < this.frameImages.size(); i++) {
                            if (!this.frameImages.get(i).equals(this.application.getSelectedImages().get(i).imagePath)) {
                                changed = true;
                            }
                        }
                    } else {
                        changed = true;
                    }
                    if (changed) {
                        // Generation is flagged to stop and the service is stopped before playback
                        // resets. stopImageCreation is set true whenever generation should halt and set
                        // false just before the service is started again.
                        MyApplication.stopImageCreation = true;
                        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                        this.playbackController.resetPlayback();
                        this.seekbar.postDelayed(new ServiceRestartRunnable(), 1000);
                        int size2 = (int) ((this.frameImages.size() - 1) * this.secondsPerFrame);
                        this.seekbar.setMax((this.frameImages.size() - 1) * 30);
                        this.endTimeTextview.setText(String.format("%02d:%02d", size2 / 60, size2 % 60));
                        return;
                    }
                    // With an unchanged selection, generation is restarted only if the service
                    // reported completion; a service still working is left alone.
                    if (ImageCreatorService.isImageComplete) {
                        MyApplication.stopImageCreation = false;
                        this.application.videoImages.clear();
                        // Integer.MAX_VALUE means no reorder has been seen yet. The drag callback
                        // only ever lowers minPosition with Math.min.
                        this.application.minPosition = Integer.MAX_VALUE;
                        Intent intent2 = new Intent(getApplicationContext(), ImageCreatorService.class);
                        intent2.putExtra("selected_theme", this.application.getSelectedTheme());
                        startService(intent2);
                        this.playbackIndex = 0;
                        this.seekbar.setProgress(0);
                    }
                    int size = (int) ((this.frameImages.size() - 1) * this.secondsPerFrame);
                    this.seekbar.setMax((this.frameImages.size() - 1) * 30);
                    this.endTimeTextview.setText(String.format("%02d:%02d", size / 60, size % 60));
                    return;
                case 103:
                    // After editing, generation restarts if it had finished or the service is no
                    // longer running; otherwise the running service keeps going.
                    this.playbackController.resetPlayback();
                    if (ImageCreatorService.isImageComplete || !MyApplication.isServiceRunning(this.application, ImageCreatorService.class)) {
                        MyApplication.stopImageCreation = false;
                        this.application.videoImages.clear();
                        this.application.minPosition = Integer.MAX_VALUE;
                        Intent intent3 = new Intent(getApplicationContext(), ImageCreatorService.class);
                        intent3.putExtra("selected_theme", this.application.getSelectedTheme());
                        startService(intent3);
                    }
                    this.playbackIndex = 0;
                    this.seekbar.setProgress(this.playbackIndex);
                    int size3 = (int) ((this.frameImages.size() - 1) * this.secondsPerFrame);
                    this.seekbar.setMax((this.frameImages.size() - 1) * 30);
                    this.endTimeTextview.setText(String.format("%02d:%02d", size3 / 60, size3 % 60));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While this is true, advanceFrame leaves the thumb where the finger put it, and
        // onProgressChanged treats changes as seeks.
        this.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seeking = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Home opens the drawer, done starts the export, and menu_music opens the music picker.
        if (itemId != android.R.id.home) {
            if (itemId != R.id.menu_done) {
                if (itemId == R.id.menu_music) {
                    this.loaderView.setVisibility(View.GONE);
                    startActivityForResult(new Intent(this, SongEditActivity.class), 101);
                }
            } else {
                // The done item is removed so that the export cannot be started a second time.
                this.optionsMenu.removeItem(R.id.menu_done);
                try {
                    // The preview ad is destroyed before export; the progress screen loads its own
                    // ad.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                } catch (Exception e) {
                }
                // The preview stops, and the progress layout with its ad and GIF loader is shown
                // for the export.
                this.playbackController.pausePlayback();
                this.progressLayout = (LinearLayout) findViewById(R.id.lin_progressview);
                this.progressLayout.setVisibility(View.VISIBLE);
                try {
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relAds_progress);
                    if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                        MobileAds.initialize(this, getResources().getString(R.string.admob_APP_ID));
                        loadProgressAd();
                    } else {
                        relativeLayout.getLayoutParams().height = 0;
                    }
                } catch (Exception e) {
                }
                Glide.with(this).asGif().load(R.drawable.finalloaderimage).into(this.busyImage);
                // The export length is the video duration in seconds: 12500 ms gives 12.5 for -t.
                float durationSeconds = this.application.getVideoDuration() / 1000.0f;
                // Locale.ENGLISH keeps the month abbreviation in the output name in English,
                // whatever the device language.
                this.outputPath = new File(FileUtils.videoDirectory, "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
                String themeFolder = this.application.getSelectedTheme();
                String framePattern = themeFolder + "/image/d%d.png";
                StringBuilder sb3 = new StringBuilder();
                if ("none".equals(themeFolder)) {
                    // With "none" there are no theme frames: the video alone is encoded.
                    sb3.append("-i ").append(this.application.getInputPath()).append(" -strict experimental -r ");
                } else {
                    sb3.append("-i ");
                    sb3.append(this.application.getInputPath());
                    sb3.append(" -loop 1 -i ");
                    sb3.append(framePattern);
                    // The looped frame-image sequence is laid over the video at position 0:0.
                    sb3.append(" -filter_complex overlay=0:0 -strict experimental -r ");
                }
                // Both branches share frame rate 15 and -t. A themed command reads "-i <input>
                // -loop 1 -i <theme>/image/d%d.png -filter_complex overlay=0:0 -strict
                // experimental -r 15.0 -t 12.5 -c:v libx264 ..." and ends with outputPath.
                sb3.append(15.0f);
                sb3.append(" -t ");
                sb3.append(durationSeconds);
                sb3.append(" -c:v libx264 -preset ultrafast -pix_fmt yuv420p -ac 2 ");
                sb3.append(this.outputPath);
                this.cmd = sb3.toString();
                FfmpegRunner.execute(this.cmd, 0L, new VideoSaveCallback(this));
            }
        } else {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every progress change, including those set by code, becomes the new playbackIndex.
        this.playbackIndex = progress;
        if (this.seeking) {
            // A drag is clamped to the secondary progress, then a frame is drawn at once instead
            // of waiting for the next tick.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            advanceFrame();
            try {
                if (this.mediaPlayer != null) {
                    try {
                        // Music jumps to the matching time, wrapped by the track length: index 45
                        // at 2.0 seconds is 3000 ms, which becomes 500 ms on a 2500 ms track. A
                        // zero duration throws ArithmeticException, which the outer catch absorbs.
                        this.mediaPlayer.seekTo((int) (this.playbackIndex / 30.0f * this.secondsPerFrame * 1000.0f) % this.mediaPlayer.getDuration());
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRestart() {
        try {
            if (this.rvTheme != null) {
                this.rvTheme = (RecyclerView) findViewById(R.id.rvFrame);
            }
            // The theme list gets a new adapter each time the activity restarts.
            this.frameAdapter = new ThemeAdapter(this);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
            this.rvTheme.setLayoutManager(gridLayoutManager);
            this.rvTheme.setItemAnimator(new DefaultItemAnimator());
            this.rvTheme.setAdapter(this.frameAdapter);
        } catch (Exception e) {
        }
        try {
            // A theme changed elsewhere is applied once, because the flag is cleared before the
            // frames load.
            if (MyApplication.isThemeChanged) {
                MyApplication.isThemeChanged = false;
                if (MyApplication.selectedThemePath != null) {
                    // selectedThemePath is joined to "image" directly, so it must end with a
                    // separator.
                    String imageFolder = MyApplication.selectedThemePath + "image";
                    this.frameImages = new ArrayList<>();
                    this.frameFolder = new File(imageFolder);
                    File[] listFiles = this.frameFolder.listFiles();
                    for (int i = 0; i < listFiles.length; i++) {
                        this.frameImages.add(imageFolder + "/d" + i + ".png");
                    }
                    RequestBuilder<Bitmap> requestBuilder = this.requestManager.asBitmap();
                    requestBuilder.load(Uri.fromFile(new File(this.frameImages.get(5))));
                    requestBuilder.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new FrameImageTarget());
                    this.playbackIndex = 0;
                    this.hasFrames = true;
                    Log.d("Files", "Size: " + MyApplication.selectedThemePath);
                    this.application.setSelectedTheme(MyApplication.selectedThemePath);
                }
            }
        } catch (Exception e) {
        }
        super.onRestart();
    }

    /**
     * Saves the toolbar title for onCreate to restore; without an action bar, app_name is saved
     * instead.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        CharSequence charSequence;
        if (getSupportActionBar() != null) {
            charSequence = (String) getSupportActionBar().getTitle();
        } else {
            charSequence = getString(R.string.app_name);
        }
        bundle.putCharSequence("actionBarTitle", charSequence);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Requests one native ad for the preview screen, with its video muted at start. On load, it
     * destroys the previous preview ad and binds the new one with bindContentAd into
     * fl_adplaceholder, replacing that placeholder's views. Load failures are ignored.
     */
    public final void loadPreviewAd() {
        String adUnitId = getResources().getString(R.string.admob_NativeAd);
        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd loadedAd) {
                if (VideoAnimationPreviewActivity.this.nativeAd != null) {
                    VideoAnimationPreviewActivity.this.nativeAd.destroy();
                }
                VideoAnimationPreviewActivity.this.nativeAd = loadedAd;
                FrameLayout frameLayout = (FrameLayout) VideoAnimationPreviewActivity.this.findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) VideoAnimationPreviewActivity.this.getLayoutInflater().inflate(R.layout.ad_unified_188, null);
                VideoAnimationPreviewActivity.this.bindContentAd(loadedAd, unifiedNativeAdView);
                frameLayout.removeAllViews();
                frameLayout.addView(unifiedNativeAdView);
            }
        };
        builder.forUnifiedNativeAd(adLoadedListener);
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions adOptions = adOptionsBuilder.build();
        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the video, the music and the ticker.
        this.playbackController.pausePlayback();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Follows the same flow as loadPreviewAd for the export progress screen, using
     * progressNativeAd, the ad_unified_275 layout and bindInstallAd.
     */
    public final void loadProgressAd() {
        String adUnitId = getResources().getString(R.string.admob_NativeAd);
        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            @SuppressLint("InflateParams")
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd loadedAd) {
                if (VideoAnimationPreviewActivity.this.progressNativeAd != null) {
                    VideoAnimationPreviewActivity.this.progressNativeAd.destroy();
                }
                VideoAnimationPreviewActivity.this.progressNativeAd = loadedAd;
                FrameLayout frameLayout = (FrameLayout) VideoAnimationPreviewActivity.this.findViewById(R.id.fl_adplaceholder_progress);
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) VideoAnimationPreviewActivity.this.getLayoutInflater().inflate(R.layout.ad_unified_275, null);
                VideoAnimationPreviewActivity.this.bindInstallAd(loadedAd, unifiedNativeAdView);
                frameLayout.removeAllViews();
                frameLayout.addView(unifiedNativeAdView);
            }
        };
        builder.forUnifiedNativeAd(adLoadedListener);
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions adOptions = adOptionsBuilder.build();
        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };
        builder.withAdListener(adListener);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Opens the given activity 250 ms later, through a Handler on the calling thread's looper.
     */
    public final void startActivityDelayed(final Class<?> activityClass) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoAnimationPreviewActivity.this.startActivity(new Intent(VideoAnimationPreviewActivity.this.context, activityClass));
            }
        }, 250);
    }

    /**
     * Destroys both native ads before the activity goes. Each is in its own try, so a failure on
     * one does not skip the other.
     */
    @Override
    public void onDestroy() {
        try {
            if (this.progressNativeAd != null) {
                this.progressNativeAd.destroy();
            }
        } catch (Exception e) {
        }
        try {
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
