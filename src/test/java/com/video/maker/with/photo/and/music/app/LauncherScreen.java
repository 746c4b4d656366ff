/*
 * Launches the app as a home screen does, by resolving the package's launch intent and building
 * whichever activity it names, with three photos in two folders listed in the test media store.
 * After opening the first image of the shown folder, it draws the window to
 * target/screens/launcher.png and prints the screen's class, toolbar title, folder names and
 * selection counts; it asserts nothing.
 */
package com.video.maker.with.photo.and.music.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.love.photo.effect.video.maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the host does (README): the manifest's LAUNCHER activity, with three photos
 * in two folders of a stand-in media store; writes its screen to target/screens/launcher.png and
 * prints what it shows. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreen {
    @Test
    public void start() throws Exception {
        TestDevice.mediaStore(TestDevice.photo("Camera", "beach", Color.rgb(30, 144, 255)),
                TestDevice.photo("Camera", "forest", Color.rgb(34, 139, 34)),
                TestDevice.photo("Family", "sunset", Color.rgb(255, 140, 0)));
        // Resolving the launch intent instead of naming a class keeps this run in step with
        // whatever activity the manifest marks as the launcher.
        Intent launch = MyApplication.instance.getPackageManager().getLaunchIntentForPackage(MyApplication.instance.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView folders = screen.findViewById(R.id.rvAlbum);
        RecyclerView images = screen.findViewById(R.id.rvImageByAlbum);
        // A condition that already holds still idles the main looper once before returning, which
        // lets queued album loading and layout finish.
        TestDevice.waitFor(() -> true);
        // Tapping the first image selects it, so the printed picked count and count label reflect
        // one selection.
        images.getChildAt(0).findViewById(R.id.clickableView).performClick();
        TestDevice.waitFor(() -> true);

        View window = screen.getWindow().getDecorView();
        // Relies on setup having laid out the decor view, since createBitmap throws on a width or
        // height of zero.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the directory the test runs in.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher: " + screen.getClass().getSimpleName() + ", title \"" + ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle() + "\"");
        for (int i = 0; i < folders.getChildCount(); i++) {
            System.out.println("  folder: " + ((TextView) folders.getChildAt(i).findViewById(R.id.textView1)).getText());
        }
        System.out.println("  images in the open folder: " + images.getChildCount() + ", picked: " + MyApplication.instance.getImageCount()
                + " (count label \"" + ((TextView) images.getChildAt(0).findViewById(R.id.textView1)).getText() + "\")");
        System.out.println("Screen written to target/screens/launcher.png");
    }
}
