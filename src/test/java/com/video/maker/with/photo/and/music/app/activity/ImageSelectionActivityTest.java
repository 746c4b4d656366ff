/*
 * Robolectric tests of the selection flow kept in MyApplication's selected-image list.
 * ImageSelectionActivity picks images across folders and hands the first one to
 * SinglePhotoPreviewActivity; the preview sends the user back to ImageSelectionActivity (request
 * 102) or ImageEditActivity (request 103) and, on RESULT_OK, must restart frame creation through
 * ImageCreatorService. The static preview() helper is also used by other test classes and returns
 * only once the preview has a media player. The tap helpers idle the main looper around each click
 * so adapters and labels have caught up.
 */
package com.video.maker.with.photo.and.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.TestDevice;
import com.video.maker.with.photo.and.music.app.service.ImageCreatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ui.model.ImageItem;
import app.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Picking images by folder on the launcher, and adding, reordering and removing them from the preview. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectionActivityTest {
    private final MyApplication app = MyApplication.instance;

    @Test
    public void picksFromTwoFoldersAndOpensPreviewWithFirst() throws Exception {
        File sky = TestDevice.photo("Screens", "sky", Color.BLUE);
        File dog = TestDevice.photo("Camera", "dog", Color.GREEN);
        // The media store lists sky alone in Screens and cat then dog in Camera, so Camera's grid
        // shows dog at position 1.
        TestDevice.mediaStore(sky, TestDevice.photo("Camera", "cat", Color.RED), dog);
        ImageSelectionActivity screen = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
        RecyclerView folders = screen.findViewById(R.id.rvAlbum);
        RecyclerView grid = screen.findViewById(R.id.rvImageByAlbum);
        tap(folders, "Screens");
        assertEquals(1, grid.getChildCount());
        tap(grid, 0);
        tap(folders, "Camera");
        assertEquals(2, grid.getChildCount());
        tap(grid, 1);
        // The selection keeps tap order across folders: sky first, dog second.
        assertEquals(dog.getPath(), app.getSelectedImages().get(1).imagePath);

        shadowOf(screen).clickMenuItem(R.id.menu_done);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(SinglePhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is given the first selected image's path, not the last tapped one.
        assertEquals(sky.getPath(), preview.getStringExtra("strIMagePath"));
    }

    @Test
    public void countLabelFollowsTapsAndDoneNeedsOneImage() throws Exception {
        TestDevice.mediaStore(TestDevice.photo("Camera", "a", Color.RED), TestDevice.photo("Camera", "b", Color.GREEN));
        ImageSelectionActivity screen = Robolectric.buildActivity(ImageSelectionActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.rvImageByAlbum);
        // Done with nothing selected must show a toast and start no screen.
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertEquals(screen.getString(R.string.select_one_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(grid, 0);
        // Tapping one image twice selects it twice: its label shows 2 while the untouched image's
        // label stays empty.
        tap(grid, 0);
        assertEquals("2", label(grid, 0));
        assertEquals("", label(grid, 1));
    }

    @Test
    public void addingImagesFromPreviewRestartsFrameCreation() throws Exception {
        File first = TestDevice.photo("Camera", "first", Color.RED);
        TestDevice.mediaStore(first, TestDevice.photo("Trip", "second", Color.GREEN));
        SinglePhotoPreviewActivity preview = preview(first).get();
        // The add button sets stopImageCreation and opens the picker for result 102.
        preview.findViewById(R.id.ibAddImages).performClick();
        IntentForResult pick = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(102, pick.requestCode);
        assertTrue(MyApplication.stopImageCreation);
        // Started intents are recorded in one shared list, so it is emptied here; otherwise the
        // later check that the picker starts nothing would find the preview's pick.
        shadowOf(preview).clearNextStartedActivities();

        // Built from the preview's own intent, so done finishes with RESULT_OK instead of starting
        // a new preview.
        ImageSelectionActivity screen = Robolectric.buildActivity(ImageSelectionActivity.class, pick.intent).setup().get();
        tap(screen.findViewById(R.id.rvImageByAlbum), 0);
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(app).clearStartedServices();
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertEquals(ImageCreatorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The restart is delayed: nothing is started at once, but after one second of looper time
        // the service is started again and stopImageCreation cleared.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(ImageCreatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(MyApplication.stopImageCreation);
    }

    @Test
    public void editingFromPreviewReordersRemovesAndRestartsPlayback() throws Exception {
        ImageItem first = select("first", Color.RED);
        ImageItem second = select("second", Color.GREEN);
        ImageItem third = select("third", Color.BLUE);
        SinglePhotoPreviewActivity preview = preview(new File(first.imagePath)).get();
        // A second of looper time lets the slideshow move on, so the reset on return can be seen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(preview.currentIndex > 0);
        preview.findViewById(R.id.ibEditMode).performClick();
        IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(103, edit.requestCode);

        ImageEditActivity screen = Robolectric.buildActivity(ImageEditActivity.class, edit.intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvSelectedImages);
        // Raised so the drag's reset of minPosition to 0 shows.
        app.minPosition = Integer.MAX_VALUE;
        View from = list.getChildAt(0);
        // The horizontal distance between neighbouring items, so moves are measured in item
        // widths.
        float cell = list.getChildAt(1).getLeft() - from.getLeft();
        float x = from.getWidth() / 2f;
        float y = from.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Holding the press past the long-press timeout starts the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Four moves of a quarter of 1.5 cells each end 1.5 cells right of the start, e.g. with a
        // 100-pixel cell at x+37.5, +75, +112.5 and +150; the fifth event lifts at that same
        // point, dropping the first item past the second.
        for (int step = 1; step <= 5; step++) {
            int action = step < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + Math.min(step, 4) * cell * 1.5f / 4, y, 0));
            ShadowLooper.idleMainLooper();
        }
        // The first two items swap places and minPosition returns to 0, as clearing the selection
        // does.
        assertEquals(List.of(second, first, third), app.getSelectedImages());
        assertEquals(0, app.minPosition);
        // Each remove control now holds its image's new position.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove).performClick();
        assertEquals(List.of(first, third), app.getSelectedImages());
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Frame creation is marked unfinished and stopped, so the return must start
        // ImageCreatorService afresh and clear the stop flag.
        ImageCreatorService.isImageComplete = false;
        MyApplication.stopImageCreation = true;
        shadowOf(app).clearStartedServices();
        shadowOf(preview).receiveResult(edit.intent, Activity.RESULT_OK, null);
        // Returning from the edit pauses playback and rewinds the seek bar to 0.
        assertTrue(preview.playbackController.isPaused);
        assertEquals(0, preview.seekBar.getProgress());
        assertEquals(ImageCreatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(MyApplication.stopImageCreation);
    }

    /** The single-photo preview as the launcher opens it, once its music is copied and playing. */
    public static ActivityController<SinglePhotoPreviewActivity> preview(File photo) throws Exception {
        // Gives the media player the length of the bundled music1.mp3, as ffprobe reads it, for
        // temp.mp3 in the music directory, the path the preview plays.
        TestDevice.knownMedia(new File(FileUtils.musicDirectory, "temp.mp3").getPath(), new File("src/main/res/raw/music1.mp3"));
        ActivityController<SinglePhotoPreviewActivity> preview = Robolectric.buildActivity(SinglePhotoPreviewActivity.class,
                new Intent().putExtra("strIMagePath", photo.getPath())).setup();
        // Polls until the preview has created its media player, so callers get a preview whose
        // music is set up.
        TestDevice.waitFor(() -> preview.get().mediaPlayer != null);
        return preview;
    }

    /**
     * Adds straight to the selection, without the picker, using a fresh photo in Camera.
     */
    private ImageItem select(String name, int color) throws Exception {
        ImageItem item = new ImageItem();
        item.imagePath = TestDevice.photo("Camera", name, color).getPath();
        app.addSelectedImage(item);
        return item;
    }

    /**
     * Clicks every row whose label equals name; only rows that are laid out are searched.
     */
    private static void tap(RecyclerView folders, String name) {
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (name.contentEquals(((TextView) folders.getChildAt(i).findViewById(R.id.textView1)).getText())) {
                folders.getChildAt(i).findViewById(R.id.clickableView).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    private static void tap(RecyclerView grid, int position) {
        // Idling first lets a pending adapter update lay out the grid, since
        // findViewHolderForAdapterPosition gives null for positions not laid out.
        ShadowLooper.idleMainLooper();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clickableView).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String label(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView1)).getText().toString();
    }
}
