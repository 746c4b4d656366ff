/*
 * Exercises VideoAnimationPreviewActivity under Robolectric, with theme frames drawn over a
 * generated video. setUp writes a 3 s test video to temp_blur.mp4 in the temp directory and
 * registers it and the bundled music with TestDevice. It also clears MyApplication.isThemeChanged,
 * builds the activity without extras, and waits for its MediaPlayer. prepareVideo() prepares a
 * real player on the same file and calls the view's listener. Tests move device time through the
 * main looper, settle animations with showFrames(), tap theme rows with pickTheme() and count
 * frame advances with ticksInASecond().
 */
package com.video.maker.with.photo.and.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.love.photo.effect.video.maker.ActivityPrivacyPolicy;
import com.love.photo.effect.video.maker.AdsActivity;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.ui.adapter.ThemeAdapter;
import app.ui.model.AudioInfo;
import app.util.FileUtils;

import java.io.File;
import java.time.Duration;

/** The video-animation preview: theme over temp_blur.mp4, export, durations, back, drawer and music. */
@RunWith(RobolectricTestRunner.class)
public class VideoAnimationPreviewActivityTest {
    /**
     * The application, the generated video and the activity, all set afresh in setUp for each
     * test.
     */
    private MyApplication app;
    private File blur;
    private VideoAnimationPreviewActivity activity;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.instance;
        // The flag is static, so it would otherwise carry over from an earlier test in the same
        // JVM.
        MyApplication.isThemeChanged = false;
        // A 320 × 320 test pattern at 15 frames a second, 3 s long, written to the temp path the
        // activity's video view opens.
        blur = TestDevice.ffmpeg(new File(FileUtils.tempDirectory, "temp_blur.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=320x320:rate=15:duration=3", "-pix_fmt", "yuv420p");
        TestDevice.knownMedia(blur.getPath(), blur);
        TestDevice.knownMedia(new File(FileUtils.musicDirectory, "temp.mp3").getPath(), new File("src/main/res/raw/music1.mp3"));
        activity = Robolectric.buildActivity(VideoAnimationPreviewActivity.class).setup().get();
        TestDevice.waitFor(() -> activity.mediaPlayer != null);
    }

    /** The device prepares the VideoView's video, as a real VideoView would. */
    private void prepareVideo() throws Exception {
        // A real MediaPlayer on the same file hands the listener the video's true duration, which
        // then shows up in MyApplication.getVideoDuration().
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(blur.getPath());
        player.prepare();
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
    }

    /** The device draws the screen for about a second, so the drawer and sheet animations settle. */
    private void showFrames() {
        // 60 rounds of 16 ms, 960 ms of device time, each drawing the window into a fixed 400 ×
        // 800 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void opensTheVideoUnderTheThemeFrames() throws Exception {
        assertEquals(blur.getAbsolutePath(), shadowOf(activity.videoView).getVideoPath());
        TestDevice.waitFor(() -> activity.frameImage.getDrawable() != null);
        // The seek bar and clock follow theme6's frame count n: the bar runs to (n − 1) × 30 steps
        // and the clock to (n − 1) × 2 s. Eight frames, for example, give 210 and 00:14.
        int frames = new File(FileUtils.themeDirectory, "theme6/image").list().length;
        assertEquals((frames - 1) * 30, activity.seekbar.getMax());
        int seconds = (frames - 1) * 2;
        assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), activity.endTimeTextview.getText().toString());
        // Once prepared, the app's video duration matches the file's measured length, in ms,
        // within 1.
        prepareVideo();
        assertEquals(TestDevice.duration(blur) * 1000, app.getVideoDuration(), 1);
    }

    /** Taps the theme strip's row at position, once the strip is laid out wide enough to hold every row. */
    private void pickTheme(int position) {
        // Height is capped at 400 here; the width of 2000 lets every theme row be laid out so its
        // view holder exists.
        activity.rvTheme.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        activity.rvTheme.layout(0, 0, 2000, activity.rvTheme.getMeasuredHeight());
        activity.rvTheme.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clickableView).performClick();
    }

    /** How often the ticker moves to another frame in a second of the device's time. */
    private int ticksInASecond() {
        int ticks = 0;
        // 50 samples 20 ms apart cover 1 s, so the result lies between 0 and 50.
        for (int t = 0; t < 50; t++) {
            int index = activity.playbackIndex;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ticks += activity.playbackIndex == index ? 0 : 1;
        }
        return ticks;
    }

    @Test
    public void playsOnceWithOneTickChainAndTheClockThenWaits() {
        long start = SystemClock.uptimeMillis();
        int from = activity.playbackIndex;
        // Up to 5 s in 50 ms steps, stopping once the index reaches 30.
        for (int t = 0; t < 100 && activity.playbackIndex < 30; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // 2 s a frame: one chain of ticks, one at most every 100 ms; 30 steps are 2 s on the clock.
        assertTrue(SystemClock.uptimeMillis() - start >= (30 - from) * 100);
        assertEquals("00:02", activity.timerTextView.getText().toString());
        // Thirty seconds takes playback past its end; it then waits paused with the index back at
        // 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(activity.playbackController.paused);
        assertEquals(0, activity.playbackIndex);
    }

    @Test
    public void tapsOnTheVideoPauseAndPlayItTogetherWithTheFrames() {
        View videoArea = activity.findViewById(R.id.video_clicker);
        // More than 5 advances a second while playing. The tap stops the video and the ticker
        // together, and a second tap restarts both.
        assertTrue(ticksInASecond() > 5);
        assertTrue(activity.videoView.isPlaying());
        videoArea.performClick();
        assertFalse(activity.videoView.isPlaying());
        ticksInASecond(); // a tick posted before the pause still runs once
        assertEquals(0, ticksInASecond());
        assertTrue(activity.playbackController.paused);
        videoArea.performClick();
        assertTrue(activity.videoView.isPlaying());
        assertTrue(ticksInASecond() > 5);
        assertFalse(activity.playbackController.paused);
    }

    @Test
    public void noneKeepsTheFrameClearAndDoneSavesTheVideoAlone() throws Exception {
        // The theme's first frame is showing before row 1, "none", is chosen.
        TestDevice.waitFor(() -> activity.frameImage.getDrawable() != null);
        prepareVideo();
        pickTheme(1);
        assertEquals("none", app.getSelectedTheme());
        // The ticker's next frame load must not bring the theme back.
        activity.advanceFrame();
        // 300 ms of real time and a waitFor pass let that load finish before the frame is checked.
        Thread.sleep(300);
        TestDevice.waitFor(() -> true);
        assertNull(activity.frameImage.getDrawable());
        // Done with no theme runs a command without overlay. The output keeps the video's length
        // within 0.2 s, and VideoPlayActivity starts.
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        TestDevice.waitFor(activity::isFinishing);
        assertFalse(activity.cmd.contains("overlay"));
        assertEquals(TestDevice.duration(blur), TestDevice.duration(new File(activity.outputPath)), 0.2);
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneAfterAThemeChangeSavesTheVideoWithTheThemeAndPlaysIt() throws Exception {
        prepareVideo();
        // A leftover frame file in the frame directory. Switching from none back to theme6 deletes
        // the whole directory while the source video stays.
        File oldFrame = new File(FileUtils.frameDirectory, "frame_0_0.jpg");
        oldFrame.getParentFile().mkdirs();
        assertTrue(oldFrame.createNewFile());
        pickTheme(1);
        pickTheme(ThemeAdapter.themePaths.indexOf(new File(FileUtils.themeDirectory, "theme6").getPath() + "/"));
        assertFalse(FileUtils.frameDirectory.exists());
        assertTrue(blur.isFile());
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        TestDevice.waitFor(activity::isFinishing);
        // The command overlays theme6's numbered PNG frames, d%d.png, at x 0, y 0 of the video.
        assertTrue(activity.cmd.contains("theme6//image/d%d.png -filter_complex overlay=0:0"));
        File out = new File(activity.outputPath);
        assertEquals(TestDevice.duration(blur), TestDevice.duration(out), 0.2);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(activity.outputPath, play.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aDurationRowSetsTheSecondsPerImageAndRestarts() {
        activity.findViewById(R.id.ibAddDuration).performClick();
        showFrames();
        // The bar is moved to 60 first so the reset to 0 can be seen. Row 4 sets 3.0 seconds a
        // frame, marks row 4 checked and row 2 not, leaves playback paused at index 0 and builds a
        // new MediaPlayer.
        activity.seekbar.setProgress(60);
        MediaPlayer oldPlayer = activity.mediaPlayer;
        RecyclerView list = activity.rvDuration;
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(0, activity.playbackIndex);
        assertEquals(0, activity.seekbar.getProgress());
        showFrames();
        assertEquals(3.0f, activity.secondsPerFrame, 0);
        assertEquals(3.0f, app.getSecondsPerImage(), 0);
        assertTrue(((CheckedTextView) list.findViewHolderForAdapterPosition(4).itemView).isChecked());
        assertFalse(((CheckedTextView) list.findViewHolderForAdapterPosition(2).itemView).isChecked());
        assertTrue(activity.playbackController.paused);
        assertNotSame(oldPlayer, activity.mediaPlayer);
    }

    @Test
    public void backClosesDrawerThenSheetThenAsksBeforeLeaving() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        showFrames();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back closes only the drawer.
        activity.onBackPressed();
        showFrames();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        activity.findViewById(R.id.ibAddDuration).performClick();
        showFrames();
        assertEquals(3, activity.bottomSheetBehavior.getState());
        // While the sheet is open the edit controls are hidden. Back closes the sheet, state 3 to
        // 5, and shows them again.
        assertEquals(View.GONE, activity.editLayout.getVisibility());
        activity.onBackPressed();
        showFrames();
        assertEquals(5, activity.bottomSheetBehavior.getState());
        assertEquals(View.VISIBLE, activity.editLayout.getVisibility());

        // With nothing left to close, back asks first, and Stay dismisses the dialog and keeps the
        // screen. ivBack then asks again in a new dialog, whose negative button sets
        // stopImageCreation and finishes.
        activity.onBackPressed();
        AlertDialog stay = (AlertDialog) ShadowDialog.getLatestDialog();
        stay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stay.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.ivBack).performClick();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(stay, leave);
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.stopImageCreation);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsAndHeaderOpenTheirScreens() {
        activity.navigationView.getMenu().performIdentifierAction(R.id.navigation_view_item_moreapp, 0);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getData().toString().startsWith("market://search"));

        activity.navigationView.getMenu().performIdentifierAction(R.id.navigation_view_item_privacypolice, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(ActivityPrivacyPolicy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the drawer open, the header click closes it and starts AdsActivity later, not at
        // once.
        activity.drawerLayout.openDrawer(GravityCompat.START);
        showFrames();
        activity.navigationView.getHeaderView(0).findViewById(R.id.navigation_drawer_header_clickable).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        showFrames();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(AdsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewTrackFromTheSongEditorRebuildsThePlayer() throws Exception {
        // A 2 s sine track registered with TestDevice. Its AudioInfo is put into the app before
        // the editor's result arrives, as the editor itself does on done.
        File song = TestDevice.ffmpeg(new File(FileUtils.musicDirectory, "song.mp3"), "-f", "lavfi", "-i", "sine=duration=2");
        TestDevice.knownMedia(song.getPath(), song);
        activity.findViewById(R.id.ibAddMusic).performClick();
        Intent songEdit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SongEditActivity.class.getName(), songEdit.getComponent().getClassName());
        AudioInfo music = new AudioInfo();
        music.path = song.getPath();
        music.duration = 2000;
        app.setMusicData(music);
        // An OK result, even with an empty intent, marks music as selected and rebuilds the player
        // on the new track's path, with the track's measured length.
        shadowOf(activity).receiveResult(songEdit, Activity.RESULT_OK, new Intent());
        assertTrue(app.isMusicSelected);
        ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
        assertEquals(DataSource.toDataSource(song.getPath()), player.getDataSource());
        assertEquals(TestDevice.duration(song) * 1000, activity.mediaPlayer.getDuration(), 1);
    }
}
