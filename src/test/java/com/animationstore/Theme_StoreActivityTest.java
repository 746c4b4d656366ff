/*
 * Robolectric tests for the screens the single-photo preview opens. The first follows a theme pick
 * end to end: a tap on the preview's frame strip starts Theme_StoreActivity, and a tile tap there
 * sets MyApplication's isThemeChanged and selectedThemePath and copies the theme's frames.
 * Restarting the preview must then consume that flag, add the theme to its strip and draw the
 * theme's frame. The second test drives the navigation drawer and checks the screen or intent each
 * item starts. Both rely on MyApplication's static fields, so the first resets isThemeChanged
 * before it begins.
 */
package com.animationstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.love.photo.effect.video.maker.ActivityPrivacyPolicy;
import com.love.photo.effect.video.maker.AdsActivity;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.TestDevice;
import com.video.maker.with.photo.and.music.app.activity.ImageSelectionActivityTest;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.ui.adapter.ThemeAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The preview's side screens: the theme store (a picked theme plays on the preview) and the drawer's screens. */
@RunWith(RobolectricTestRunner.class)
public class Theme_StoreActivityTest {
    @Test
    public void pickedThemePlaysOnPreview() throws Exception {
        ActivityController<SinglePhotoPreviewActivity> controller = ImageSelectionActivityTest.preview(TestDevice.photo("Camera", "a", Color.DKGRAY));
        SinglePhotoPreviewActivity preview = controller.get();
        // The flag is static and may be left set by another test; the later checks that the pick
        // sets it and the restart clears it need it to start false.
        MyApplication.isThemeChanged = false;
        RecyclerView strip = preview.findViewById(R.id.rvFrame);
        // The strip starts with three entries; after the pick it must have four, one more for the
        // newly installed theme.
        assertEquals(3, strip.getAdapter().getItemCount());
        // Position 0 is the entry that opens the store, as the next started intent confirms.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickableView).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(Theme_StoreActivity.class.getName(), open.getComponent().getClassName());
        // Pausing and stopping the preview puts it in the background while the store is in front,
        // so the later restart and resume run the preview's return path.
        controller.pause().stop();

        Theme_StoreActivity store = Robolectric.buildActivity(Theme_StoreActivity.class, open).setup().get();
        RecyclerView tiles = (RecyclerView) content(store);
        // Idling lets queued layout finish so the tiles' view holders exist before the tap.
        ShadowLooper.idleMainLooper();
        List<String> themes = Arrays.asList(store.themes);
        // Sorted because the store's order is not relied on; the tile to tap is found by the
        // theme's index in store.themes instead.
        assertEquals(List.of("theme6", "theme7"), themes.stream().sorted().toList());
        tiles.findViewHolderForAdapterPosition(themes.indexOf("theme7")).itemView.findViewById(R.id.clickableView).performClick();
        assertTrue(store.isFinishing());
        assertTrue(MyApplication.isThemeChanged);
        assertTrue(MyApplication.selectedThemePath.endsWith("/theme7/"));
        File frames = new File(MyApplication.selectedThemePath, "image");
        // Every file under the asset folder themes/theme7/image must have been copied into the
        // selected theme's image directory.
        assertEquals(store.getAssets().list("themes/theme7/image").length, frames.list().length);

        controller.restart().resume();
        // Resuming must consume the flag and make the picked path the application's selected
        // theme.
        assertFalse(MyApplication.isThemeChanged);
        assertEquals(MyApplication.selectedThemePath, MyApplication.instance.getSelectedTheme());
        assertTrue(ThemeAdapter.themePaths.contains(MyApplication.selectedThemePath));
        assertEquals(4, strip.getAdapter().getItemCount());
        // Tapping the video area restarts playback from the theme's frames, so the first image
        // path must lie in the copied frame folder.
        preview.findViewById(R.id.video_clicker).performClick();
        assertTrue(preview.imagePaths.get(0).startsWith(frames.getPath()));
        // Frame loading is not done by the time the click returns, so this polls until the frame
        // view shows a bitmap with theme7's gold colour.
        TestDevice.waitFor(() -> preview.frameImage.getDrawable() instanceof BitmapDrawable
                && hasGold(((BitmapDrawable) preview.frameImage.getDrawable()).getBitmap()));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        SinglePhotoPreviewActivity preview = ImageSelectionActivityTest.preview(TestDevice.photo("Camera", "a", Color.DKGRAY)).get();
        Menu drawer = preview.navigationView.getMenu();
        shadowOf(preview).clearNextStartedActivities();
        // performIdentifierAction acts as if the item were tapped; the screen starts only after a
        // delay, which opened() advances past.
        drawer.performIdentifierAction(R.id.navigation_view_item_privacypolice, 0);
        Activity policy = opened(preview, ActivityPrivacyPolicy.class);
        assertEquals(policy.getString(R.string.privacy_policy_text), ((TextView) ((ViewGroup) content(policy)).getChildAt(0)).getText().toString());
        preview.navigationView.getHeaderView(0).findViewById(R.id.navigation_drawer_header_clickable).performClick();
        Activity ads = opened(preview, AdsActivity.class);
        assertEquals(ads.getString(R.string.ads_stand_in), ((TextView) content(ads)).getText().toString());

        drawer.performIdentifierAction(R.id.navigation_view_item_rateapp, 0);
        // The rate entry opens the market page for this app's own package.
        assertEquals("market://details?id=" + preview.getPackageName(), shadowOf(preview).getNextStartedActivity().getDataString());
        drawer.performIdentifierAction(R.id.navigation_view_item_moreapp, 0);
        assertEquals("market", shadowOf(preview).getNextStartedActivity().getScheme());
        drawer.performIdentifierAction(R.id.navigation_view_item_shareapp, 0);
        assertEquals(Intent.ACTION_SEND, shadowOf(preview).getNextStartedActivity().getAction());
    }

    /** The screen the drawer opens after its delay, started. */
    private static Activity opened(Activity preview, Class<? extends Activity> screen) {
        // Advances the main looper clock by 250 ms so the drawer's delayed start has run; a delay
        // longer than that would leave no started intent.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent the preview started, so its extras reach it as
        // in the app.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View content(Activity screen) {
        // The first child of the content frame is the root view the screen set as its content.
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** theme7's frames draw a gold star, theme6's a pink heart. */
    private static boolean hasGold(Bitmap frame) {
        // Checks every other pixel in each direction, a quarter of the pixels.
        for (int y = 0; y < frame.getHeight(); y += 2) {
            for (int x = 0; x < frame.getWidth(); x += 2) {
                int c = frame.getPixel(x, y);
                // Near-opaque with strong red, fairly strong green and little blue: for example
                // (255, 215, 0) passes, while (255, 105, 180) fails on both green and blue.
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) > 150 && Color.blue(c) < 80) {
                    return true;
                }
            }
        }
        return false;
    }
}
