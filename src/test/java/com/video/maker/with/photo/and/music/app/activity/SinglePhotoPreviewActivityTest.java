/*
 * Drives SinglePhotoPreviewActivity under Robolectric through playback, speed and theme choice,
 * the selected-image strip, export, back handling, the drawer and the offline ad slot. Each test
 * calls start(). It seeds one photo and the music file through TestDevice, builds the screen with
 * the photo's path in the strIMagePath extra, and waits until the activity holds a MediaPlayer.
 * Main-thread time moves only when a test idles the looper through idle() or frames(). Before a
 * row is tapped, row() lays out a RecyclerView. MyApplication.instance holds the selected images,
 * theme and seconds per image that the assertions read back.
 */
package com.video.maker.with.photo.and.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.animationstore.Theme_StoreActivity;
import com.love.photo.effect.video.maker.ActivityPrivacyPolicy;
import com.love.photo.effect.video.maker.AdsActivity;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ui.adapter.ThemeAdapter;
import app.ui.model.ImageItem;
import app.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The single-photo preview: theme playback with music, speed, theme and image strips, export, back, drawer, offline ads. */
@RunWith(RobolectricTestRunner.class)
public class SinglePhotoPreviewActivityTest {
    /**
     * Kept so a test can step the activity's lifecycle itself, as the playback test does when it
     * destroys the screen to check the last player.
     */
    private ActivityController<SinglePhotoPreviewActivity> screen;

    /**
     * Returns only once setup() has run the activity through create, start, resume and visible,
     * and the activity has built its MediaPlayer, so tests may use a.mediaPlayer at once.
     */
    private SinglePhotoPreviewActivity start() throws Exception {
        // A space in the photo's name, as a device's names often have.
        File photo = TestDevice.photo("Camera", "a b", Color.BLUE);
        // Pairs the temp.mp3 path in the music directory with the bundled music1.mp3 through
        // TestDevice.knownMedia, before the activity opens its music.
        TestDevice.knownMedia(new File(FileUtils.musicDirectory, "temp.mp3").getPath(), new File("src/main/res/raw/music1.mp3"));
        screen = Robolectric.buildActivity(SinglePhotoPreviewActivity.class, new Intent().putExtra("strIMagePath", photo.getPath()));
        SinglePhotoPreviewActivity a = screen.setup().get();
        TestDevice.waitFor(() -> a.mediaPlayer != null);
        return a;
    }

    /**
     * Advances the main looper's clock by millis and runs each task that falls due in that span.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Draws the screen for a second of frames, as the device does, so that animations settle. */
    private static void frames(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must already be laid out,
        // since Bitmap.createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // t runs 0, 16, … 992, which is 63 rounds of 16 ms, about 1008 ms of device time, each
        // followed by a draw of the whole window.
        for (int t = 0; t < 1000; t += 16) {
            idle(16);
            decor.draw(canvas);
        }
    }

    /** The row at pos, once the list is laid out wide enough to hold every row. */
    private static View row(RecyclerView list, int pos) {
        // A width of exactly 2000, with height up to 2000, gives a horizontal strip room to bind
        // all its rows. findViewHolderForAdapterPosition returns null for a row that is not laid
        // out, and the next line would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Adds a red photo with the given name to the application's selected images; tests call it
     * before start() so the activity opens with that selection.
     */
    private static ImageItem selected(String name) throws Exception {
        ImageItem item = new ImageItem();
        item.imagePath = TestDevice.photo("Camera", name, Color.RED).getPath();
        MyApplication.instance.addSelectedImage(item);
        return item;
    }

    @Test
    public void playsThemeFramesOverThePhotoWithMusic() throws Exception {
        SinglePhotoPreviewActivity a = start();
        // Eight frame paths from theme6, the theme in use when no other is chosen. The end time of
        // 00:14 is (8 − 1) × 2 s at two seconds a photo.
        assertEquals(8, a.imagePaths.size());
        assertTrue(a.imagePaths.get(0).startsWith(new File(FileUtils.themeDirectory, "theme6").getPath()));
        assertEquals("00:14", a.endTimeText.getText().toString());
        // Clearing the frame first means a drawable found later can only come from a frame loaded
        // after this point.
        a.frameImage.setImageDrawable(null);
        int progress = a.seekBar.getProgress();
        // Waits at most 20 × 20 ms = 400 ms of device time for the seek bar to move off its
        // starting value.
        for (int t = 0; t < 20 && a.seekBar.getProgress() == progress; t++) {
            idle(20);
        }
        assertNotEquals(progress, a.seekBar.getProgress());
        TestDevice.waitFor(() -> a.frameImage.getDrawable() != null && a.previewView.getDrawable() != null);
        // Once both a frame and the photo preview show, the loading overlay is gone and the music
        // is playing.
        assertTrue(a.frameImage.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, a.loaderOverlay.getVisibility());
        assertTrue(a.mediaPlayer.isPlaying());
    }

    @Test
    public void playsOnceWithOneTickChainAndTheClockThenWaitsWithANewPlayer() throws Exception {
        SinglePhotoPreviewActivity a = start();
        MediaPlayer first = a.mediaPlayer;
        long start = SystemClock.uptimeMillis();
        int from = a.currentIndex;
        // Runs the looper in 50 ms steps, up to 5 s, until the index reaches 30, which is one
        // photo's run of steps.
        for (int t = 0; t < 100 && a.currentIndex < 30; t++) {
            idle(50);
        }
        // 2 s a photo: one chain of ticks, one at most every 100 ms; 30 steps are 2 s on the clock.
        assertTrue(SystemClock.uptimeMillis() - start >= (30 - from) * 100);
        assertEquals("00:02", a.currentTimeText.getText().toString());
        // Thirty seconds is well past the 14 s run. Playback then waits paused with the index back
        // at 0, and the first player is in END, the state a MediaPlayer enters on release.
        idle(30000);
        assertTrue(a.playbackController.isPaused);
        assertEquals(0, a.currentIndex);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = a.mediaPlayer;
        // Tearing the activity down must also take the player held at that point to END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void secondsPerImageRowSetsTheSpeed() throws Exception {
        SinglePhotoPreviewActivity a = start();
        a.findViewById(R.id.ibAddDuration).performClick();
        TextView oneSecond = (TextView) row(a.durationList, 0);
        assertEquals("1.0 Second", oneSecond.getText().toString());
        oneSecond.performClick();
        assertEquals(1.0f, MyApplication.instance.getSecondsPerImage(), 0f);
        // At one second a photo the same eight frames run (8 − 1) × 1 = 7 s, so after 300 ms the
        // end time reads 00:07.
        idle(300);
        assertEquals("00:07", a.endTimeText.getText().toString());
        // A tap on the video area toggles playback. After 600 ms the index is sampled every 20 ms
        // for a second, so at most 50 changes can be counted; at 30 steps a photo and one photo a
        // second there should be more than 12.
        a.findViewById(R.id.video_clicker).performClick();
        idle(600);
        int ticks = 0;
        for (long end = SystemClock.uptimeMillis() + 1000; SystemClock.uptimeMillis() < end; ) {
            int index = a.currentIndex;
            idle(20);
            ticks += a.currentIndex == index ? 0 : 1;
        }
        assertTrue(ticks > 12);
    }

    @Test
    public void themeStripClearsSwitchesAndOpensStore() throws Exception {
        // theme7 is installed before the activity starts, and the test then finds it in
        // ThemeAdapter.themePaths.
        File theme7 = FileUtils.installTheme(MyApplication.instance, "theme7");
        SinglePhotoPreviewActivity a = start();
        // Row 1 clears the theme, and the frame empties at once.
        row(a.frameList, 1).findViewById(R.id.clickableView).performClick();
        assertNull(a.frameImage.getDrawable());
        // 300 ms of device time, 300 ms of real time and one more waitFor give any frame load
        // still under way the chance to finish. The frame must still be empty afterwards.
        idle(300);
        Thread.sleep(300);
        TestDevice.waitFor(() -> true);
        assertNull(a.frameImage.getDrawable());

        // Entries in ThemeAdapter.themePaths end in a slash, so both the row lookup and the stored
        // theme use the path with "/" appended.
        String theme7Path = theme7.getPath() + "/";
        row(a.frameList, ThemeAdapter.themePaths.indexOf(theme7Path)).findViewById(R.id.clickableView).performClick();
        assertEquals(theme7Path, MyApplication.instance.getSelectedTheme());
        assertEquals(theme7Path + "image/d0.png", a.imagePaths.get(0));
        TestDevice.waitFor(() -> a.frameImage.getDrawable() != null);

        // Row 0 is not a theme; tapping it starts Theme_StoreActivity.
        row(a.frameList, 0).findViewById(R.id.clickableView).performClick();
        assertEquals(Theme_StoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedStripRemovesAndReorders() throws Exception {
        ImageItem first = selected("s0");
        ImageItem second = selected("s1");
        ImageItem third = selected("s2");
        ImageItem fourth = selected("s3");
        SinglePhotoPreviewActivity a = start();
        MyApplication app = MyApplication.instance;
        // minPosition is set to Integer.MAX_VALUE before each change, so the value read afterwards
        // is what that change wrote: removing row 1 gives 0, and moving position 2 to 1 gives 1.
        app.minPosition = Integer.MAX_VALUE;
        row(a.selectedImagesList, 1).findViewById(R.id.ivRemove).performClick();
        assertEquals(List.of(first, third, fourth), app.getSelectedImages());
        assertEquals(0, second.selectedCount);
        assertEquals(0, app.minPosition);

        app.minPosition = Integer.MAX_VALUE;
        RecyclerView list = a.selectedImagesList;
        // Lays the strip out so view holders exist for positions 1 and 2 before the drag callback
        // receives them.
        row(list, 0);
        // Calls the drag callback directly, as a drag of the third row onto the second would, with
        // the x and y pixel arguments given as 0.
        a.itemTouchCallback.onMoved(list, list.findViewHolderForAdapterPosition(2), 2, list.findViewHolderForAdapterPosition(1), 1, 0, 0);
        assertEquals(List.of(first, fourth, third), app.getSelectedImages());
        assertEquals(1, app.minPosition);
    }

    @Test
    public void doneExportsFifteenSecondVideo() throws Exception {
        SinglePhotoPreviewActivity a = start();
        // Done opens a length dialog. Choosing 15 seconds starts the export, and the activity
        // finishes after handing the video on.
        shadowOf(a).clickMenuItem(R.id.menu_done);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_15sec).performClick();
        TestDevice.waitFor(a::isFinishing);
        // The video's path reaches VideoPlayActivity in EXTRA_TEXT. The file lies in the video
        // directory and runs 15 s within half a second, and a player built from the same intent
        // opens and plays it.
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        File video = new File(play.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(new File(FileUtils.videoDirectory, video.getName()), video);
        assertEquals(15.0, TestDevice.duration(video), 0.5);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        assertEquals(video.getPath(), shadowOf(player.videoView).getVideoPath());
        assertTrue(player.videoView.isPlaying());
    }

    @Test
    public void doneWithNoneExportsThePhotoWithMusic() throws Exception {
        SinglePhotoPreviewActivity a = start();
        // With the theme cleared through row 1, the export command has no overlay, yet the photo
        // and music still make a 15 s video.
        row(a.frameList, 1).findViewById(R.id.clickableView).performClick();
        shadowOf(a).clickMenuItem(R.id.menu_done);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_15sec).performClick();
        TestDevice.waitFor(a::isFinishing);
        assertFalse(a.videoCommand.contains("overlay"));
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(15.0, TestDevice.duration(new File(play.getStringExtra(Intent.EXTRA_TEXT))), 0.5);
    }

    @Test
    public void backClosesDrawerThenSheetThenAsks() throws Exception {
        SinglePhotoPreviewActivity a = start();
        // The home button opens the drawer, and frames() lets the animation run out before each
        // check.
        shadowOf(a).clickMenuItem(android.R.id.home);
        frames(a);
        assertTrue(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The duration sheet opens while the drawer is still open. The first back closes only the
        // drawer and leaves the sheet at state 3. The second back closes the sheet, state 5, and
        // shows the edit controls again.
        a.findViewById(R.id.ibAddDuration).performClick();
        frames(a);
        a.onBackPressed();
        frames(a);
        assertFalse(a.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(3, a.bottomSheet.getState());
        a.onBackPressed();
        frames(a);
        assertEquals(5, a.bottomSheet.getState());
        assertEquals(View.VISIBLE, a.editLayout.getVisibility());

        // With the drawer and sheet closed, back asks first. Stay Here keeps the screen; Go Back
        // sets MyApplication.stopImageCreation and finishes it.
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stay Here", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Go Back", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(MyApplication.stopImageCreation);
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawerOpensPolicyShareAndAds() throws Exception {
        SinglePhotoPreviewActivity a = start();
        // The privacy policy item starts nothing at once; its screen has started after 250 ms.
        a.navigationView.getMenu().performIdentifierAction(R.id.navigation_view_item_privacypolice, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(250);
        assertEquals(ActivityPrivacyPolicy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Share starts at once with an ACTION_SEND whose text holds the app's package name.
        a.navigationView.getMenu().performIdentifierAction(R.id.navigation_view_item_shareapp, 0);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(a.getPackageName()));

        // The drawer header behaves like the privacy item: nothing at first, then AdsActivity
        // after 250 ms.
        a.navigationView.getHeaderView(0).findViewById(R.id.navigation_drawer_header_clickable).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        idle(250);
        assertEquals(AdsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineCollapsesAdSlot() throws Exception {
        // With no active network reported, the relAds container is laid out with height 0.
        ConnectivityManager manager = (ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        SinglePhotoPreviewActivity a = start();
        assertEquals(0, a.findViewById(R.id.relAds).getLayoutParams().height);
    }
}
