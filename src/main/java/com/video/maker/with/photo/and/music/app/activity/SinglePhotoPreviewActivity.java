/*
 * Previews one photo under a theme's animated frame images with music, then exports it as an MP4
 * through two FFmpeg runs. onCreate starts ImageCreatorService, shows the photo in previewView,
 * lists the theme's frame files into imagePaths, and starts the music loader and the
 * PlaybackController ticker. Each tick calls advanceProgress. That call draws the next frame over
 * the photo, moves the seek bar and time labels, and resets playback at the seek bar's end. The
 * activity state, mainly currentIndex, imagePaths, secondsPerImage and mediaPlayer, is shared with
 * the MyApplication instance. Export runs from the done menu item: a duration dialog, then
 * createVideo builds an audio list, joins the music into one file, and renders the video with it.
 */
package com.video.maker.with.photo.and.music.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import android.widget.Toast;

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
import app.ui.model.AudioInfo;
import app.util.FileUtils;
import ffmpeg.FfmpegCallback;
import ffmpeg.FfmpegRunner;
import app.ui.adapter.ThemeAdapter;
import app.ui.adapter.SelectedImagesAdapter;
import app.ui.adapter.SelectionListener;
import app.ui.listener.BottomSheetStateCallback;
import app.ui.listener.DrawerHeaderClickListener;
import app.ui.listener.DeviceUtils;
import app.ui.listener.PreviewNavListener;
import app.ui.listener.PreviewDurationClickListener;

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
import com.video.maker.with.photo.and.music.app.view.PreviewImageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SinglePhotoPreviewActivity extends PreviewActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Tick counter for the preview. It picks the frame shown (currentIndex modulo the frame count)
     * and is the seek bar's progress. In the time labels, 30 ticks count as one secondsPerImage.
     */
    public int currentIndex = 0;
    public MyApplication app;
    public RequestManager glideManager;
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public View loaderOverlay;
    public File themeImageDir;
    public boolean isSeeking = false;
    public BottomSheetBehavior<View> bottomSheet;
    public RecyclerView selectedImagesList;
    public RecyclerView durationList;
    public RecyclerView frameList;
    public SelectedImagesAdapter selectedAdapter;
    public SeekBar seekBar;
    public NavigationView navigationView;
    public Menu optionsMenu;
    public TextView endTimeText;
    public TextView currentTimeText;
    /**
     * Scales the export. totalDuration is the chosen duration times this, minus one, and the
     * FFmpeg frame rate is 30 divided by it, so 2.0 gives -r 15.0.
     */
    public float durationScale = 2.0f;
    /**
     * Set to false by applyTheme for "none" and to true when a theme's frames are listed.
     * PreviewImageTarget draws only while it is true.
     */
    public Boolean hasFrames = true;
    public LinearLayout editLayout;
    public LinearLayout progressLayout;
    public ImageView loaderImage;
    public ImageView frameImage;
    public PreviewImageView previewView;
    /**
     * Seconds-per-image choices, one row each in DurationAdapter. A row shows as checked only when
     * its value equals secondsPerImage exactly.
     */
    public Float[] durationOptions = new Float[]{1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f};
    public Handler handler = new Handler();
    public MediaPlayer mediaPlayer;
    public View playPauseView;
    public UnifiedNativeAd nativeAd;
    public UnifiedNativeAd progressNativeAd;
    public Context appContext;
    /**
     * Drag-only reordering for the selected images list: drag works in all four directions, swipe
     * is not enabled, and onMove accepts every target.
     */
    public ItemTouchHelper.Callback itemTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPosition, RecyclerView.ViewHolder target, int toPosition, int x, int y) {
            // The adapter moves the item, and app.minPosition keeps the lowest index any drag has
            // touched. For example, dragging from 4 to 2 while minPosition is Integer.MAX_VALUE
            // leaves it at 2.
            SinglePhotoPreviewActivity.this.selectedAdapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            SinglePhotoPreviewActivity.this.app.minPosition = Math.min(SinglePhotoPreviewActivity.this.app.minPosition, Math.min(fromPosition, toPosition));
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        }
    };
    /**
     * Frame image paths of the current theme, named d0.png to d(n-1).png, where n is the number of
     * files in the directory and not their listed names. Its size sets the seek bar's range and
     * the frame cycle.
     */
    public List<String> imagePaths;
    public String imagePath;
    /**
     * Runs the preview ticks on handler. Its isPaused flag decides whether a tick posts the next
     * one.
     */
    public PlaybackController playbackController = new PlaybackController();
    public float secondsPerImage = 2.0f;
    public LayoutInflater layoutInflater;
    /**
     * Export length in seconds, set in createVideo and used for the audio loop and the -t option.
     */
    public float totalDuration;
    public File audioFile;
    /**
     * Concat list file of the audio FFmpeg run. Each line names the music file once.
     */
    public File audioListFile;
    public String videoCommand;
    public String audioCommand;
    public String outputVideoPath;
    public ThemeAdapter frameAdapter;

    @Override
    public void onCreate(Bundle bundle) {
        // The app's frame list is cleared and stopImageCreation is reset before the service
        // starts, so the service begins from an empty list with creation allowed.
        this.app = MyApplication.instance;
        this.app.videoImages.clear();
        MyApplication.stopImageCreation = false;
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getSelectedTheme());
        startService(intent);
        super.onCreate(bundle);
        setContentView(R.layout.activity_singlephotopreview);
        this.progressLayout = findViewById(R.id.lin_progressview);
        this.progressLayout.setVisibility(View.GONE);
        this.loaderImage = findViewById(R.id.download_loader);
        this.app.isMusicSelected = false;
        // The ad is loaded only when a network is available. Without one, the ad container's
        // height is set to 0. Any failure here is ignored, so the preview still opens.
        try {
            RelativeLayout relAds = findViewById(R.id.relAds);
            if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                MobileAds.initialize(this, getResources().getString(R.string.admob_APP_ID));
                loadNativeAd();
            } else {
                relAds.getLayoutParams().height = 0;
            }
        } catch (Exception e) {
        }
        // The photo path comes from the launching intent. It is also the app's input path and the
        // photo used by the export command.
        this.imagePath = getIntent().getStringExtra("strIMagePath");
        this.app.setInputPath(this.imagePath);
        this.previewView = (PreviewImageView) findViewById(R.id.previewImageView1);
        Glide.with(this).load(Uri.parse("file://" + this.imagePath)).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(this.previewView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.appContext = this;
        this.toolbar = findViewById(R.id.toolbar);
        this.drawerLayout = findViewById(R.id.main_activity_DrawerLayout);
        this.navigationView = findViewById(R.id.activity_main_navigation_view);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.navigationView.getHeaderView(0).findViewById(R.id.navigation_drawer_header_clickable).setOnClickListener(new DrawerHeaderClickListener(this));
        this.navigationView.setNavigationItemSelectedListener(new PreviewNavListener(this));
        // The bundle holds the title stored by onSaveInstanceState, so a recreated activity keeps
        // its title.
        if (bundle == null) {
            setActionBarTitle(getResources().getString(R.string.preview));
        } else {
            setActionBarTitle((String) bundle.getCharSequence("actionBarTitle"));
        }
        this.navigationView.setItemIconTintList(null);
        this.loaderOverlay = findViewById(R.id.flLoader);
        this.seekBar = findViewById(R.id.sbPlayTime);
        this.endTimeText = findViewById(R.id.tvEndTime);
        this.currentTimeText = findViewById(R.id.tvTime);
        this.editLayout = findViewById(R.id.llEdit);
        this.playPauseView = findViewById(R.id.ivPlayPause);
        this.frameImage = findViewById(R.id.ivFrame);
        this.selectedImagesList = findViewById(R.id.rvSelectedImages);
        this.frameList = findViewById(R.id.rvFrame);
        this.durationList = findViewById(R.id.rvDuration);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.glideManager = Glide.with(this);
        this.frameImage = findViewById(R.id.ivFrame);
        // Frame paths are built by index. Three files in the directory give d0.png, d1.png and
        // d2.png under this path. If the directory has no files, imagePaths stays empty and
        // hasFrames keeps its value.
        String imagepath = FileUtils.themeDirectory.getAbsolutePath() + "/theme6/image";
        this.imagePaths = new ArrayList();
        this.themeImageDir = new File(imagepath);
        File[] imagefiles = this.themeImageDir.listFiles();
        if (imagefiles.length != 0) {
            for (int i = 0; i < imagefiles.length; i++) {
                this.imagePaths.add(imagepath + "/d" + i + ".png");
            }
            RequestBuilder<Bitmap> imageLoader = this.glideManager.asBitmap();
            // The first frame drawn is d5.png, so the theme needs at least six files for this get
            // to succeed.
            imageLoader.load(Uri.fromFile(new File(this.imagePaths.get(5))));
            // A signature made from the current time gives each request a new cache key, so Glide
            // reads the file again rather than reusing a result cached under the same path. The
            // bitmap reaches the frame view through PreviewImageTarget.
            imageLoader.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new PreviewImageTarget());
            this.currentIndex = 0;
            this.hasFrames = true;
        }
        this.secondsPerImage = this.app.getSecondsPerImage();
        this.layoutInflater = LayoutInflater.from(this);
        this.app = MyApplication.instance;
        // Each frame gets 30 seek steps. Ten frames give a max of (10 − 1) × 30 = 270.
        this.seekBar.setMax(((this.imagePaths.size() - 1) * 30));
        // The end label shows (frames − 1) × secondsPerImage. Ten frames at 2.0 s each give 18 s,
        // which shows as "00:18".
        int seconds3 = (int) (((float) (this.imagePaths.size() - 1)) * this.secondsPerImage);
        this.endTimeText.setText(String.format("%02d:%02d", seconds3 / 60, seconds3 % 60));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.selectedAdapter = new SelectedImagesAdapter(this);
        this.selectedImagesList.setLayoutManager(layoutManager);
        this.selectedImagesList.setItemAnimator(new DefaultItemAnimator());
        this.selectedImagesList.setAdapter(this.selectedAdapter);
        new ItemTouchHelper(this.itemTouchCallback).attachToRecyclerView(this.selectedImagesList);
        this.durationList.setHasFixedSize(true);
        this.durationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.durationList.setAdapter(new DurationAdapter());
        this.frameAdapter = new ThemeAdapter(this);
        this.frameList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        this.frameList.setItemAnimator(new DefaultItemAnimator());
        this.frameList.setAdapter(this.frameAdapter);
        this.frameAdapter.notifyDataSetChanged();
        // Draws d0.png into the frame view right away. The ticker replaces it once it runs.
        if (this.hasFrames) {
            this.glideManager.load(Uri.fromFile(new File(this.imagePaths.get(0)))).into(this.frameImage);
        }
        this.bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        this.bottomSheet.setBottomSheetCallback(new BottomSheetStateCallback(this));
        // Either starts playback with the chosen music or loads the bundled track on a background
        // thread. The next line starts the ticker in both cases.
        loadMusicOrPlay();
        this.playbackController.startPlayback();
        // The service above was started with the theme that was selected before this line. From
        // here on, the app's selected theme is theme6.
        this.app.setSelectedTheme(FileUtils.themeDirectory.getAbsolutePath() + "/theme6/");
        findViewById(R.id.ibAddImages).setOnClickListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.ibAddMusic).setOnClickListener(this);
        findViewById(R.id.ibAddDuration).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ibEditMode).setOnClickListener(this);
        // After any selection change, the seek bar's max is recomputed from the frame count.
        this.selectedAdapter.setSelectionListener(new DurationUpdateCallback());
        try {
            if (this.bottomSheet != null) {
                // The duration sheet starts hidden. It opens from the duration and music buttons.
                this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } catch (Exception e2) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home icon opens the navigation drawer. The music item opens SongEditActivity with
        // request 101. The done item opens the export duration dialog.
        if (id == android.R.id.home) {
            this.drawerLayout.openDrawer(GravityCompat.START);
        } else if (id != R.id.menu_done) {
            if (id == R.id.menu_music) {
                this.loaderOverlay.setVisibility(View.GONE);
                startActivityForResult(new Intent(this, SongEditActivity.class), 101);
            }
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Each of the three choices closes the dialog, stores a video duration of 8, 15 or 23
            // s, and starts createVideo. With durationScale 2.0, choosing 15 gives a totalDuration
            // of 15 × 2 − 1 = 29 s.
            dialog.setContentView(R.layout.select_time_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txt_15sec = (TextView) dialog.findViewById(R.id.txt_15sec);
            txt_15sec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SinglePhotoPreviewActivity.this.app.setVideoDuration(8.0f);
                    SinglePhotoPreviewActivity.this.createVideo();
                }
            });
            ((TextView) dialog.findViewById(R.id.txt_30sec)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SinglePhotoPreviewActivity.this.app.setVideoDuration(15.0f);
                    SinglePhotoPreviewActivity.this.createVideo();
                }
            });
            ((TextView) dialog.findViewById(R.id.txt_45sec)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SinglePhotoPreviewActivity.this.app.setVideoDuration(23.0f);
                    SinglePhotoPreviewActivity.this.createVideo();
                }
            });
            dialog.show();
        }
        // The superclass is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // This runs for every progress change, including the setProgress calls made by
        // advanceProgress and resetPlayback, so currentIndex follows the bar.
        this.currentIndex = progress;
        if (this.isSeeking) {
            // While the user drags, the bar is clamped to its secondary progress, the matching
            // frame is drawn at once, and the music moves to the same point.
            bar.setProgress(Math.min(progress, bar.getSecondaryProgress()));
            advanceProgress();
            if (this.mediaPlayer != null) {
                try {
                    // The music position in ms is currentIndex / 30 × secondsPerImage × 1000,
                    // wrapped by the track length. Index 45 at 2.0 s gives 3000 ms, and a 2500 ms
                    // track then plays from 500 ms.
                    this.mediaPlayer.seekTo((int) (this.currentIndex / 30.0f * this.secondsPerImage * 1000.0f) % this.mediaPlayer.getDuration());
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the export. It stops the preview, shows the progress layout with its own ad and a GIF
     * loader, builds both FFmpeg commands, and runs the audio command first and the video command
     * second.
     */
    public final void createVideo() {
        try {
            // The done and music items leave the menu. A missing menu or item is ignored.
            this.optionsMenu.removeItem(R.id.menu_done);
            this.optionsMenu.removeItem(R.id.menu_music);
        } catch (Exception e) {
        }
        try {
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
        } catch (Exception e2) {
        }
        // Pausing stops both the ticker and the music while the export runs.
        this.playbackController.pausePlayback();
        this.progressLayout = findViewById(R.id.lin_progressview);
        this.progressLayout.setVisibility(View.VISIBLE);
        try {
            RelativeLayout relAds = findViewById(R.id.relAds_progress);
            if (DeviceUtils.isNetworkAvailable(getApplicationContext())) {
                MobileAds.initialize(this, getResources().getString(R.string.admob_APP_ID));
                loadProgressNativeAd();
            } else {
                relAds.getLayoutParams().height = 0;
            }
        } catch (Exception e3) {
        }
        Glide.with(this).asGif().load(R.drawable.finalloaderimage).into(this.loaderImage);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
        // The output name uses an English-locale timestamp, for example
        // video_<yyyy_MMM_dd_HH_mm_ss>.mp4 in the videos directory.
        this.outputVideoPath = new File(FileUtils.videoDirectory, "video_" + sdf.format(new Date()) + ".mp4").getAbsolutePath();
        // With a chosen duration of 8 and durationScale 2.0, the export runs for 8 × 2 − 1 = 15 s.
        this.totalDuration = (this.app.getVideoDuration() * this.durationScale) - 1.0f;
        this.audioListFile = new File(FileUtils.tempDirectory, "audio.txt");
        this.audioFile = new File(FileUtils.videoDirectory, "audio.mp3");
        // Both files are deleted first, because the list is opened in append mode below and would
        // otherwise keep lines from an earlier export.
        this.audioFile.delete();
        this.audioListFile.delete();
        int i = 0;
        while (true) {
            // Append the music once more to the concat list until it covers the whole video
            String audioLine = String.format("file '%s'", this.app.getMusicData().path);
            if (!FileUtils.tempDirectory.exists()) {
                FileUtils.tempDirectory.mkdirs();
            }
            File listFile = new File(FileUtils.tempDirectory, "audio.txt");
            if (!listFile.exists()) {
                try {
                    listFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Appending adds one line per loop pass. Its directory and file are created above
                // if they are missing.
                BufferedWriter writer = new BufferedWriter(new FileWriter(listFile, true));
                writer.append(audioLine);
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            long musicDuration = this.app.getMusicData().duration;
            long count = i;
            Log.e("audio", i + " is D  " + (this.totalDuration * 1000.0f) + "___" + (musicDuration * count));
            // Pass i has written i + 1 lines and tests whether i copies of the track cover the
            // video. A 15 s video and a 6000 ms track fail for i = 0, 1 and 2 and pass for i = 3
            // (18000 ms), which leaves four lines in the list.
            if (this.totalDuration * 1000.0f <= this.app.getMusicData().duration * count) {
                // The %d pattern makes FFmpeg read the numbered frames d0.png, d1.png and so on as
                // one image sequence, matching the names built for imagePaths.
                String imgpath = this.app.getSelectedTheme() + "/image/d%d.png";
                // The concat demuxer joins the listed copies into audio.mp3, and -safe 0 lets the
                // list hold absolute paths. -c copy joins them without re-encoding.
                this.audioCommand = "-f concat -safe 0 -i " + this.audioListFile.getAbsolutePath() + " -c copy -preset ultrafast -ac 2 " + this.audioFile.getAbsolutePath();
                StringBuilder sb3 = new StringBuilder();
                if ("none".equals(this.app.getSelectedTheme())) {
                    // With "none" there are no theme frames: the photo is looped under the audio.
                    sb3.append("-loop 1 -i \"").append(this.imagePath).append("\" -i ").append(this.audioFile.getAbsolutePath()).append(" -strict experimental -r ");
                } else {
                    // The photo's path is quoted, so a space in it stays inside one argument.
                    sb3.append("-i \"");
                    sb3.append(this.imagePath);
                    sb3.append("\" -loop 1 -i ");
                    sb3.append(imgpath);
                    sb3.append(" -i ");
                    sb3.append(this.audioFile.getAbsolutePath());
                    // overlay=0:0 puts the looped frame sequence, the second input, over the photo
                    // at the top-left corner.
                    sb3.append(" -filter_complex overlay=0:0 -strict experimental -r ");
                }
                // With durationScale 2.0 the output frame rate is 15.0. -t then cuts the output to
                // totalDuration seconds.
                sb3.append(30.0f / this.durationScale);
                sb3.append(" -t ");
                sb3.append(this.totalDuration);
                sb3.append(" -c:v libx264 -preset ultrafast -pix_fmt yuv420p -ac 2 ");
                sb3.append(this.outputVideoPath);
                this.videoCommand = sb3.toString();
                // The video command reads audio.mp3, so it starts only from the audio run's
                // success callback. A failure at either stage shows a toast and closes the
                // activity.
                FfmpegRunner.execute(this.audioCommand, 0L, new FfmpegCallback() {
                    @Override
                    public void onProgress(float f) {
                    }

                    @Override
                    public void onSuccess() {
                        // The joined audio file is announced to the media scanner with a
                        // broadcast.
                        SinglePhotoPreviewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(SinglePhotoPreviewActivity.this.audioFile)));
                        FfmpegRunner.execute(SinglePhotoPreviewActivity.this.videoCommand, 0L, new FfmpegCallback() {
                            @Override
                            public void onProgress(float f) {
                            }

                            @Override
                            public void onSuccess() {
                                // Registers the finished video with the media store, then opens
                                // VideoPlayActivity with the output path in EXTRA_TEXT and closes
                                // this activity.
                                new MediaScanner(SinglePhotoPreviewActivity.this.getApplicationContext(), new File(SinglePhotoPreviewActivity.this.outputVideoPath));
                                Intent intent = new Intent(SinglePhotoPreviewActivity.this, VideoPlayActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra(Intent.EXTRA_TEXT, SinglePhotoPreviewActivity.this.outputVideoPath);
                                SinglePhotoPreviewActivity.this.startActivity(intent);
                                SinglePhotoPreviewActivity.this.finish();
                            }

                            @Override
                            public void onFailure() {
                                Toast.makeText(SinglePhotoPreviewActivity.this, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
                                SinglePhotoPreviewActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(SinglePhotoPreviewActivity.this, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
                        SinglePhotoPreviewActivity.this.finish();
                    }
                });
                // The loop ends here once both commands are built and the audio run has been
                // started.
                return;
            }
            i++;
        }
    }

    /**
     * Static entry point that MusicReadyRunnable uses to build the player.
     */
    public static void createPlayerFor(SinglePhotoPreviewActivity activity) {
        activity.createMediaPlayer();
    }

    /**
     * Background loader for the bundled track. It copies raw resource music1 to temp.mp3 in the
     * music directory, stores its path and duration as the app's music data, then moves to the UI
     * thread to build the player and start playback.
     */
    public class MusicLoader extends Thread {
        @Override
        public void run() {
            try {
                FileUtils.musicDirectory.mkdirs();
                File tmpAudioFile = new File(FileUtils.musicDirectory, "temp.mp3");
                if (tmpAudioFile.exists()) {
                    FileUtils.deleteFile(tmpAudioFile);
                }
                InputStream is = SinglePhotoPreviewActivity.this.getResources().openRawResource(R.raw.music1);
                FileOutputStream os = new FileOutputStream(tmpAudioFile);
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] data = new byte[1024];
                while (true) {
                    int read = is.read(data);
                    if (read <= 0) {
                        break;
                    }
                    os.write(data, 0, read);
                }
                is.close();
                os.close();
                MediaPlayer tmpMediaPlayer = new MediaPlayer();
                tmpMediaPlayer.setDataSource(tmpAudioFile.getAbsolutePath());
                tmpMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                final AudioInfo info = new AudioInfo();
                info.path = tmpAudioFile.getAbsolutePath();
                // The listener reads the duration in milliseconds into info, then stops and
                // releases this temporary player. Playback uses a separate player built by
                // createMediaPlayer.
                tmpMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        info.duration = (long) mp.getDuration();
                        mp.stop();
                        mp.release();
                    }
                });
                // Prepared after the listener is set, so the track's duration reaches the music data.
                tmpMediaPlayer.prepare();
                // The same AudioInfo object is handed to the app here.
                SinglePhotoPreviewActivity.this.app.setMusicData(info);
            } catch (Exception e) {
            }
            // The UI step runs even after an exception. createMediaPlayer does nothing when the
            // app has no music data.
            SinglePhotoPreviewActivity.this.runOnUiThread(new MusicReadyRunnable());
        }

        public class MusicReadyRunnable implements Runnable {
            @Override
            public void run() {
                SinglePhotoPreviewActivity.createPlayerFor(SinglePhotoPreviewActivity.this);
                SinglePhotoPreviewActivity.this.playbackController.startPlayback();
            }
        }
    }

    /**
     * One-shot media scan of a file. The constructor connects, onMediaScannerConnected asks for
     * the scan, and onScanCompleted disconnects.
     */
    public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection mScanConnection;

        @Override
        public void onScanCompleted(String str, Uri uri) {
            this.mScanConnection.disconnect();
        }

        public MediaScanner(Context context, File file) {
            this.filePath = file.getAbsolutePath();
            this.mScanConnection = new MediaScannerConnection(context, this);
            this.mScanConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // mimeType stays null unless it is set, and a null type lets the scanner use the file
            // extension.
            this.mScanConnection.scanFile(this.filePath, this.mimeType);
        }
    }

    /**
     * Ticker and play/pause control. startPlayback and pausePlayback set isPaused, and run reposts
     * itself on handler only while isPaused is false.
     */
    public class PlaybackController implements Runnable {
        public boolean isPaused = false;

        /**
         * Used for the fade-out on start: the icon stays visible while it fades and becomes
         * INVISIBLE at the end.
         */
        public class HideAnimationListener implements Animation.AnimationListener {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                SinglePhotoPreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SinglePhotoPreviewActivity.this.playPauseView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Used for the fade-in on pause: the icon is made visible as the fade begins.
         */
        public class ShowAnimationListener implements Animation.AnimationListener {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                SinglePhotoPreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
            }
        }

        public void startPlayback() {
            this.isPaused = false;
            // The music starts only when a player exists, is not already playing, and the loader
            // overlay is not showing. Otherwise advanceProgress starts it after the first tick.
            if (SinglePhotoPreviewActivity.this.mediaPlayer != null && !SinglePhotoPreviewActivity.this.mediaPlayer.isPlaying() && SinglePhotoPreviewActivity.this.loaderOverlay.getVisibility() != View.VISIBLE) {
                SinglePhotoPreviewActivity.this.mediaPlayer.start();
            }
            // The tick period is secondsPerImage × 50 ms, so 2.0 gives one advanceProgress call
            // every 100 ms. run() reposts itself only while playback is not paused. A tick still
            // pending is dropped first, so that one chain of ticks runs.
            SinglePhotoPreviewActivity.this.handler.removeCallbacks(SinglePhotoPreviewActivity.this.playbackController);
            SinglePhotoPreviewActivity.this.handler.postDelayed(SinglePhotoPreviewActivity.this.playbackController, Math.round(SinglePhotoPreviewActivity.this.secondsPerImage * 50.0f));
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new HideAnimationListener());
            SinglePhotoPreviewActivity.this.playPauseView.startAnimation(fadeOut);
            // Each start clears the editing flag and starts ImageCreatorService again with the
            // selected theme.
            SinglePhotoPreviewActivity.this.app.isEditing = false;
            Intent intent = new Intent(SinglePhotoPreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
            intent.putExtra("selected_theme", SinglePhotoPreviewActivity.this.app.getSelectedTheme());
            SinglePhotoPreviewActivity.this.startService(intent);
            // Starting playback hides an expanded sheet.
            if (SinglePhotoPreviewActivity.this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                SinglePhotoPreviewActivity.this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }

        public void pausePlayback() {
            this.isPaused = true;
            if (SinglePhotoPreviewActivity.this.mediaPlayer != null && SinglePhotoPreviewActivity.this.mediaPlayer.isPlaying()) {
                SinglePhotoPreviewActivity.this.mediaPlayer.pause();
            }
            // Fades the play/pause icon in over 500 ms. fillAfter keeps it fully shown.
            AlphaAnimation fadeOut = new AlphaAnimation(0.0f, 1.0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            SinglePhotoPreviewActivity.this.playPauseView.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new ShowAnimationListener());
        }

        /**
         * Pauses, then rewinds to index 0, stops the old player and builds a new one. The seek bar
         * goes back to 0, which also updates currentIndex in onProgressChanged.
         */
        public void resetPlayback() {
            pausePlayback();
            SinglePhotoPreviewActivity.this.currentIndex = 0;
            if (SinglePhotoPreviewActivity.this.mediaPlayer != null) {
                SinglePhotoPreviewActivity.this.mediaPlayer.stop();
            }
            SinglePhotoPreviewActivity.this.createMediaPlayer();
            SinglePhotoPreviewActivity.this.seekBar.setProgress(SinglePhotoPreviewActivity.this.currentIndex);
        }

        /**
         * Each tick draws one frame through advanceProgressFor.
         */
        @Override
        public void run() {
            SinglePhotoPreviewActivity.advanceProgressFor(SinglePhotoPreviewActivity.this);
            if (!this.isPaused) {
                SinglePhotoPreviewActivity.this.handler.postDelayed(SinglePhotoPreviewActivity.this.playbackController, Math.round(SinglePhotoPreviewActivity.this.secondsPerImage * 50.0f));
            }
        }
    }

    /**
     * Glide target for the frame bitmaps requested by advanceProgress, onCreate, onRestart and
     * applyTheme.
     */
    public class PreviewImageTarget extends SimpleTarget {
        @Override
        public void onResourceReady(Object obj, Transition transition) {
            // With "none" picked, the ticker's frames are not shown.
            if (SinglePhotoPreviewActivity.this.hasFrames) {
                SinglePhotoPreviewActivity.this.frameImage.setImageBitmap((Bitmap) obj);
            }
        }
    }

    /**
     * Listener on the selected images adapter. It keeps the seek range at (frames − 1) × 30 after
     * a change.
     */
    public class DurationUpdateCallback implements SelectionListener<Object> {
        @Override
        public void onItemClick(View animatedView, Object item) {
            SinglePhotoPreviewActivity.this.seekBar.setMax(((SinglePhotoPreviewActivity.this.imagePaths.size() - 1) * 30));
        }
    }

    public class DurationViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView checkedText;

        public DurationViewHolder(View view) {
            super(view);
            // The row layout is expected to hold a CheckedTextView with id android.R.id.text1.
            this.checkedText = (CheckedTextView) view.findViewById(android.R.id.text1);
        }
    }

    /**
     * Lists durationOptions as checkable rows. Tapping a row passes the adapter and that row's
     * value to PreviewDurationClickListener.
     */
    public class DurationAdapter extends RecyclerView.Adapter {
        public SinglePhotoPreviewActivity activity = SinglePhotoPreviewActivity.this;

        @Override
        public int getItemCount() {
            return SinglePhotoPreviewActivity.this.durationOptions.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new DurationViewHolder(SinglePhotoPreviewActivity.this.layoutInflater.inflate(R.layout.duration_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            DurationViewHolder holder = (DurationViewHolder) viewHolder;
            float value = SinglePhotoPreviewActivity.getDurationOptionsFor(SinglePhotoPreviewActivity.this)[i].floatValue();
            // Uses the default locale, so 2.5 shows as "2.5 Second", or with a comma in locales
            // that use one.
            holder.checkedText.setText(String.format("%.1f Second", value));
            // 1, 1.5, 2 and the other options are exact in float, so this equality matches when
            // secondsPerImage holds one of them.
            holder.checkedText.setChecked(value == SinglePhotoPreviewActivity.this.secondsPerImage);
            holder.checkedText.setOnClickListener(new PreviewDurationClickListener(this, value));
        }
    }

    /**
     * "Go Back" choice of the leave dialog. It empties the app's frame list, tells image creation
     * to stop, cancels notification 1001, hides the loader and closes the activity.
     */
    public class CancelExportClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SinglePhotoPreviewActivity.this.app.videoImages.clear();
            MyApplication.stopImageCreation = true;
            ((NotificationManager) SinglePhotoPreviewActivity.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            SinglePhotoPreviewActivity.this.loaderOverlay.setVisibility(View.GONE);
            MyApplication.stopImageCreation = true;
            SinglePhotoPreviewActivity.this.finish();
        }
    }

    /**
     * "Stay Here" does nothing beyond the dialog closing itself.
     */
    public class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Posted 1 s after stopService in onActivityResult. It allows creation again, clears the frame
     * list and minPosition, and starts the service with the selected theme.
     */
    public class RestartServiceRunnable implements Runnable {
        @Override
        public void run() {
            MyApplication.stopImageCreation = false;
            SinglePhotoPreviewActivity.this.app.videoImages.clear();
            SinglePhotoPreviewActivity.this.app.minPosition = Integer.MAX_VALUE;
            Intent intent = new Intent(SinglePhotoPreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
            intent.putExtra("selected_theme", SinglePhotoPreviewActivity.this.app.getSelectedTheme());
            SinglePhotoPreviewActivity.this.startService(intent);
        }
    }

    /**
     * Synchronized because both the ticker and the seek bar listener call it. It draws one frame
     * and moves the bar and labels forward, or rewinds once currentIndex reaches the seek bar's
     * max.
     */
    public final synchronized void advanceProgress() {
        try {
            if (this.currentIndex < this.seekBar.getMax()) {
                // The first tick past index 0 hides the loader overlay and starts the music if it
                // is not already playing.
                if (this.currentIndex > 0 && this.loaderOverlay.getVisibility() == View.VISIBLE) {
                    this.loaderOverlay.setVisibility(View.GONE);
                    if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.start();
                    }
                }
                // Secondary progress is set to the frames' span, 30 steps a frame. A frame is
                // shown only while progress is below it, and onProgressChanged clamps user drags
                // to it too.
                this.seekBar.setSecondaryProgress(this.imagePaths.size() * 30);
                if (this.seekBar.getProgress() < this.seekBar.getSecondaryProgress()) {
                    // currentIndex runs on to the seek bar's max; the frame shown cycles through
                    // 0..size-1.
                    RequestBuilder<Bitmap> imageLoader = this.glideManager.asBitmap();
                    imageLoader.load(Uri.fromFile(new File(this.imagePaths.get(this.currentIndex % this.imagePaths.size()))));
                    imageLoader.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new PreviewImageTarget());
                    this.currentIndex++;
                    // During a drag the bar follows the finger, not the ticker.
                    if (!this.isSeeking) {
                        this.seekBar.setProgress(this.currentIndex);
                    }
                    // The current label is currentIndex / 30 × secondsPerImage. Index 45 at 2.0 s
                    // gives 3 s, which shows as "00:03".
                    int seconds = (int) ((((float) this.currentIndex) / 30.0f) * this.secondsPerImage);
                    int mins = seconds / 60;
                    int seconds2 = seconds % 60;
                    this.currentTimeText.setText(String.format("%02d:%02d", mins, seconds2));
                    int seconds4 = (int) (((float) (this.imagePaths.size() - 1)) * this.secondsPerImage);
                    this.endTimeText.setText(String.format("%02d:%02d", seconds4 / 60, seconds4 % 60));
                }
            } else {
                // At the end, resetPlayback pauses, so the tick that got here posts no next tick:
                // the preview stops at 0 with the play icon shown until it is started again.
                this.currentIndex = 0;
                this.playbackController.resetPlayback();
            }
        } catch (Exception e) {
            // Any failure in the step is dropped and the request manager is fetched again for
            // later ticks.
            this.glideManager = Glide.with(this);
        }
    }

    public String getThemeName() {
        return this.app.getSelectedTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept for createVideo, which removes the done and music items. The clear item
        // is not offered here.
        getMenuInflater().inflate(R.menu.menu_singlephoto_selection, menu);
        menu.removeItem(R.id.menu_clear);
        this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar2) {
        // isSeeking lets onProgressChanged and advanceProgress tell a user drag from ticker
        // updates.
        this.isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar2) {
        this.isSeeking = false;
    }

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
        } catch (Exception e2) {
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibAddDuration:
                this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            case R.id.ibAddMusic:
                this.loaderOverlay.setVisibility(View.GONE);
                startActivityForResult(new Intent(this, SongEditActivity.class), 101);
                this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                return;
            case R.id.ibAddImages:
                this.loaderOverlay.setVisibility(View.GONE);
                MyApplication.stopImageCreation = true;
                this.app.isEditing = true;
                Intent intent = new Intent(this, ImageSelectionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("extra_from_preview", true);
                startActivityForResult(intent, 102);
                return;
            case R.id.ibEditMode:
                this.loaderOverlay.setVisibility(View.GONE);
                this.app.isEditing = true;
                this.playbackController.pausePlayback();
                startActivityForResult(new Intent(this, ImageEditActivity.class).putExtra("extra_from_preview", true), 103);
                return;
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.video_clicker:
                if (!this.playbackController.isPaused) {
                    this.playbackController.pausePlayback();
                    return;
                } else {
                    this.playbackController.startPlayback();
                    return;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: blocked while the export progress shows, then closes an
        // open drawer, then hides an expanded sheet, then brings back a hidden edit bar, and only
        // then asks before leaving.
        if (this.progressLayout.getVisibility() == View.VISIBLE) {
            Toast.makeText(getApplicationContext(), "Trim Video in Process...", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawers();
                return;
            }
        } catch (Exception e) {
        }
        if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (this.editLayout.getVisibility() != View.VISIBLE) {
            this.editLayout.setVisibility(View.VISIBLE);
            this.app.isEditing = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog);
            builder.setTitle(R.string.app_name);
            builder.setMessage("Are you sure? \nYour video is not prepared yet!");
            builder.setPositiveButton("Stay Here", new NoOpClickListener());
            builder.setNegativeButton("Go Back", new CancelExportClickListener());
            builder.create().show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the ticker and the music.
        this.playbackController.pausePlayback();
    }

    @Override
    public void onRestart() {
        try {
            if (this.frameList != null) {
                this.frameList = findViewById(R.id.rvFrame);
            }
            this.frameAdapter = new ThemeAdapter(this);
            this.frameList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
            this.frameList.setItemAnimator(new DefaultItemAnimator());
            this.frameList.setAdapter(this.frameAdapter);
        } catch (Exception e) {
        }
        try {
            if (MyApplication.isThemeChanged) {
                MyApplication.isThemeChanged = false;
                if (MyApplication.selectedThemePath != null) {
                    // selectedThemePath is joined to "image" with no separator added, so it must
                    // end with one, like the theme6/ path set in onCreate.
                    String imagepath = MyApplication.selectedThemePath + "image";
                    this.imagePaths = new ArrayList();
                    this.themeImageDir = new File(imagepath);
                    File[] imagefiles = this.themeImageDir.listFiles();
                    for (int i = 0; i < imagefiles.length; i++) {
                        this.imagePaths.add(imagepath + "/d" + i + ".png");
                    }
                    RequestBuilder<Bitmap> imageLoader = this.glideManager.asBitmap();
                    imageLoader.load(Uri.fromFile(new File(this.imagePaths.get(5))));
                    imageLoader.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new PreviewImageTarget());
                    this.currentIndex = 0;
                    this.hasFrames = true;
                    Log.d("Files", "Size: " + MyApplication.selectedThemePath);
                    this.app.setSelectedTheme(MyApplication.selectedThemePath);
                }
            }
        } catch (Exception e2) {
        }
        super.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.app.isEditing = false;
        if (resultCode != RESULT_OK) {
            try {
                this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            } catch (Exception e) {
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // New music was chosen: rebuild the player from the app's music data and play
                    // from the start.
                    this.app.isMusicSelected = true;
                    this.currentIndex = 0;
                    createMediaPlayer();
                    try {
                        this.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                        this.playbackController.startPlayback();
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                case 102:
                    boolean restart = false;
                    // Compares imagePaths with the app's selected images by position. The service
                    // restarts when imagePaths is longer, or when any position differs. For
                    // example, ten frame paths against one selected image means a restart.
                    if (this.imagePaths.size() <= this.app.getSelectedImages().size()) {
                        int i = 0;
                        while (true) {
                            if (i >= this.imagePaths.size()) {
                                break;
                            } else if (!this.imagePaths.get(i).equals(this.app.getSelectedImages().get(i).imagePath)) {
                                restart = true;
                                MyApplication.stopImageCreation = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                    } else {
                        restart = true;
                        MyApplication.stopImageCreation = true;
                    }
                    if (restart) {
                        // The service is stopped now and started again by RestartServiceRunnable 1
                        // s later, while playback goes back to 0.
                        stopService(new Intent(getApplicationContext(), ImageCreatorService.class));
                        this.playbackController.resetPlayback();
                        this.seekBar.postDelayed(new RestartServiceRunnable(), 1000);
                        int seconds = (int) (((float) (this.imagePaths.size() - 1)) * this.secondsPerImage);
                        this.seekBar.setMax(((this.imagePaths.size() - 1) * 30));
                        this.endTimeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                        return;
                    }
                    // With no mismatch, the service is restarted at once only if it has finished
                    // creating images.
                    if (ImageCreatorService.isImageComplete) {
                        MyApplication.stopImageCreation = false;
                        this.app.videoImages.clear();
                        this.app.minPosition = Integer.MAX_VALUE;
                        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                        intent.putExtra("selected_theme", this.app.getSelectedTheme());
                        startService(intent);
                        this.currentIndex = 0;
                        this.seekBar.setProgress(this.currentIndex);
                    }
                    int seconds2 = (int) (((float) (this.imagePaths.size() - 1)) * this.secondsPerImage);
                    this.seekBar.setMax(((this.imagePaths.size() - 1) * 30));
                    this.endTimeText.setText(String.format("%02d:%02d", seconds2 / 60, seconds2 % 60));
                    return;
                case 103:
                    this.playbackController.resetPlayback();
                    // After an edit, the service restarts if it has finished or is not running.
                    // Otherwise it keeps running.
                    if (ImageCreatorService.isImageComplete || !MyApplication.isServiceRunning(this.app, ImageCreatorService.class)) {
                        MyApplication.stopImageCreation = false;
                        this.app.videoImages.clear();
                        this.app.minPosition = Integer.MAX_VALUE;
                        Intent intent2 = new Intent(getApplicationContext(), ImageCreatorService.class);
                        intent2.putExtra("selected_theme", this.app.getSelectedTheme());
                        startService(intent2);
                    }
                    this.currentIndex = 0;
                    this.seekBar.setProgress(this.currentIndex);
                    int seconds3 = (int) (((float) (this.imagePaths.size() - 1)) * this.secondsPerImage);
                    this.seekBar.setMax(((this.imagePaths.size() - 1) * 30));
                    this.endTimeText.setText(String.format("%02d:%02d", seconds3 / 60, seconds3 % 60));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Builds a looping player for the app's music data, releasing any player it replaces. Does
     * nothing when there is no music data.
     */
    public final void createMediaPlayer() {
        AudioInfo info = this.app.getMusicData();
        if (info != null) {
            // The player it replaces is released.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            this.mediaPlayer = MediaPlayer.create(this, Uri.parse(info.path));
            // Looping keeps the music going for a preview longer than the track.
            this.mediaPlayer.setLooping(true);
            try {
                this.mediaPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If music was chosen before, playback starts now. Otherwise MusicLoader supplies the bundled
     * track and starts playback itself.
     */
    public void loadMusicOrPlay() {
        if (this.app.isMusicSelected) {
            this.playbackController.startPlayback();
        } else {
            new MusicLoader().start();
        }
    }

    public void applyTheme(String themename) {
        // "store" opens the theme store and leaves the selected theme as it was. "none" clears the
        // frame view and keeps imagePaths as they were. Any other value is a theme path ending in
        // a separator, whose image folder is listed the same way as in onCreate.
        if (themename == "store") {
            startActivity(new Intent(this, Theme_StoreActivity.class));
        } else {
            if (themename == "none") {
                this.hasFrames = false;
                this.frameImage.setImageDrawable(null);
            } else {
                String imagepath = themename + "image";
                this.imagePaths = new ArrayList();
                this.themeImageDir = new File(imagepath);
                File[] imagefiles = this.themeImageDir.listFiles();
                if (imagefiles.length != 0) {
                    for (int i = 0; i < imagefiles.length; i++) {
                        this.imagePaths.add(imagepath + "/d" + i + ".png");
                    }
                    RequestBuilder<Bitmap> imageLoader = this.glideManager.asBitmap();
                    imageLoader.load(Uri.fromFile(new File(this.imagePaths.get(5))));
                    imageLoader.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.DATA).into(new PreviewImageTarget());
                    this.currentIndex = 0;
                    this.hasFrames = true;
                }
            }
            // Stored for both "none" and theme paths. createVideo checks for "none" to leave the
            // frame overlay out.
            this.app.setSelectedTheme(themename);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current title, or the app name when there is no action bar, for onCreate to
        // restore.
        outState.putCharSequence("actionBarTitle", getSupportActionBar() != null ? (String) getSupportActionBar().getTitle() : getString(R.string.app_name));
        super.onSaveInstanceState(outState);
    }

    public final void setActionBarTitle(@SuppressLint("SupportAnnotationUsage") String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Starts the given activity 250 ms later, using the context saved in appContext.
     */
    public final void launchActivityDelayed(final Class activityClass) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SinglePhotoPreviewActivity.this.startActivity(new Intent(SinglePhotoPreviewActivity.this.appContext, activityClass));
            }
        }, 250);
    }

    /**
     * Static entry point that PlaybackController.run uses for each tick.
     */
    public static void advanceProgressFor(SinglePhotoPreviewActivity activity) {
        activity.advanceProgress();
    }

    public static Float[] getDurationOptionsFor(SinglePhotoPreviewActivity activity) {
        return activity.durationOptions;
    }

    /**
     * Requests one native ad for the preview screen, with its video starting muted. When it loads,
     * any earlier ad is destroyed, and the new one is inflated into fl_adplaceholder and filled by
     * populateContentAdView. Load failures are ignored.
     */
    public final void loadNativeAd() {
        String adUnitId = getResources().getString(R.string.admob_NativeAd);
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, adUnitId);
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            @SuppressLint({"InflateParams"})
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAd previousAd = SinglePhotoPreviewActivity.this.nativeAd;
                if (previousAd != null) {
                    previousAd.destroy();
                }
                SinglePhotoPreviewActivity.this.nativeAd = unifiedNativeAd;
                FrameLayout frameLayout = (FrameLayout) SinglePhotoPreviewActivity.this.findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) SinglePhotoPreviewActivity.this.getLayoutInflater().inflate(R.layout.ad_unified_188, (ViewGroup) null);
                SinglePhotoPreviewActivity.this.populateContentAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions adOptions = adOptionsBuilder.build();
        adLoaderBuilder.withNativeAdOptions(adOptions);
        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        AdLoader adLoader = adLoaderBuilder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Same as loadNativeAd, but for the export progress screen: it keeps the ad in
     * progressNativeAd and shows it in fl_adplaceholder_progress with a different layout and
     * populateInstallAdView.
     */
    public final void loadProgressNativeAd() {
        String adUnitId = getResources().getString(R.string.admob_NativeAd);
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, adUnitId);
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            @SuppressLint({"InflateParams"})
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAd previousAd = SinglePhotoPreviewActivity.this.progressNativeAd;
                if (previousAd != null) {
                    previousAd.destroy();
                }
                SinglePhotoPreviewActivity.this.progressNativeAd = unifiedNativeAd;
                FrameLayout frameLayout = (FrameLayout) SinglePhotoPreviewActivity.this.findViewById(R.id.fl_adplaceholder_progress);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) SinglePhotoPreviewActivity.this.getLayoutInflater().inflate(R.layout.ad_unified_275, (ViewGroup) null);
                SinglePhotoPreviewActivity.this.populateInstallAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions adOptions = adOptionsBuilder.build();
        adLoaderBuilder.withNativeAdOptions(adOptions);
        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        AdLoader adLoader = adLoaderBuilder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers the layout's asset views with the ad view, then fills each one. A missing body,
     * action, rating or advertiser becomes INVISIBLE and keeps its space. A missing icon becomes
     * GONE. setNativeAd comes after the views are registered.
     */
    public final void populateContentAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }
        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);
        VideoController videoController = unifiedNativeAd.getVideoController();
        // Video callbacks are attached only when the ad has video. The end callback does nothing.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                }
            });
        }
    }

    /**
     * Works like populateContentAdView and also fills the price and store views, hiding each one
     * when the ad has no value for it.
     */
    public final void populateInstallAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        if (unifiedNativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
        }
        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
        }
        if (unifiedNativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
        }
        if (unifiedNativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (unifiedNativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(unifiedNativeAd);
        VideoController videoController = unifiedNativeAd.getVideoController();
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                }
            });
        }
    }
}
