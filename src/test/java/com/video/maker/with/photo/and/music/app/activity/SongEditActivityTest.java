/*
 * Checks SongEditActivity under Robolectric. On start it asks for an audio track, and pick()
 * answers that request with a file URI. The first test runs the whole path: from the preview's
 * music button, through trimming, to the preview's player taking up the saved track. The second
 * feeds a text file and expects an error dialog whose button finishes the screen. The third times
 * the drawer's delayed launches. Track lengths are measured in whole MP3 frames of FRAME seconds.
 */
package com.video.maker.with.photo.and.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.love.photo.effect.video.maker.ActivityPrivacyPolicy;
import com.love.photo.effect.video.maker.AdsActivity;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import app.ui.model.AudioInfo;
import app.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The song editor: picking a track, trimming and saving it as the preview's music, a non-MP3 pick and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class SongEditActivityTest {
    /**
     * Length of one MP3 frame at 44.1 kHz: 1152 samples / 44100 ≈ 0.0261 s.
     */
    private static final double FRAME = 1152 / 44100.0;

    /**
     * Setting the activity up is enough to launch the picker. The result then carries the track as
     * a file URI on the request code the activity used.
     */
    private static SongEditActivity pick(Intent start, File track) {
        SongEditActivity song = Robolectric.buildActivity(SongEditActivity.class, start).setup().get();
        IntentForResult picker = shadowOf(song).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("audio/*", picker.intent.getType());
        assertEquals(SongEditActivity.REQUEST_PICK_SONG, picker.requestCode);
        shadowOf(song).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(track)));
        return song;
    }

    @Test
    public void trimmedSongBecomesThePreviewsMusic() throws Exception {
        // The preview needs its music file registered before it starts, and the wait covers both
        // the app's music data and the preview's player.
        TestDevice.knownMedia(new File(FileUtils.musicDirectory, "temp.mp3").getPath(), new File("src/main/res/raw/music1.mp3"));
        File photo = TestDevice.photo("Camera", "a", Color.BLUE);
        SinglePhotoPreviewActivity preview = Robolectric.buildActivity(SinglePhotoPreviewActivity.class,
                new Intent().putExtra("strIMagePath", photo.getPath())).setup().get();
        TestDevice.waitFor(() -> MyApplication.instance.getMusicData() != null && preview.mediaPlayer != null);
        preview.findViewById(R.id.ibAddMusic).performClick();
        IntentForResult opened = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(SongEditActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The music button opens the editor for result with request code 101. The same intent
        // starts the editor and later carries its result back to the preview.
        assertEquals(101, opened.requestCode);

        // A 6 s sine track at 44100 Hz, so the frame length above applies.
        File track = TestDevice.ffmpeg(new File(FileUtils.appDirectory, "six.mp3"), "-f", "lavfi", "-i", "sine=duration=6", "-ar", "44100");
        SongEditActivity song = pick(opened.intent, track);
        // The bars are 153 − 38 = 115 apart, and the saved track should be 115 frames long. That
        // is 115 × 1152 / 44100 ≈ 3.004 s, checked within two frames, or about 3004 ms in
        // AudioInfo.duration, within 1 ms.
        song.startBar.setProgress(38);
        song.endBar.setProgress(153);
        shadowOf(song).clickMenuItem(R.id.menu_done);
        TestDevice.waitFor(song::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(song).getResultCode());

        AudioInfo music = MyApplication.instance.getMusicData();
        File saved = new File(music.path);
        assertTrue(saved.isFile());
        assertEquals(115 * FRAME, TestDevice.duration(saved), 2 * FRAME);
        assertEquals(115 * FRAME * 1000, music.duration, 1);

        // The saved file is registered with TestDevice before the result reaches the preview. The
        // preview's player must then report the trimmed length within 2 ms.
        TestDevice.knownMedia(music.path, saved);
        shadowOf(preview).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(music.duration, preview.mediaPlayer.getDuration(), 2);
    }

    @Test
    public void textFileShowsAnErrorWhoseButtonClosesTheScreen() throws Exception {
        File text = new File(FileUtils.appDirectory, "notes.txt");
        // Two hundred lines of plain text, picked as if it were a song.
        Files.writeString(text.toPath(), "Not a song at all.\n".repeat(200));
        SongEditActivity song = pick(new Intent(), text);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertFalse(song.isFinishing());
        // The screen stays open while the error shows. Only the dialog's positive button, once the
        // looper runs, finishes it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(song.isFinishing());
    }

    @Test
    public void drawerOpensPrivacyPolicyAndAdsAfterAQuarterSecond() {
        SongEditActivity song = Robolectric.buildActivity(SongEditActivity.class).setup().get();
        shadowOf(song).getNextStartedActivity(); // the track picker
        NavigationView drawer = song.findViewById(R.id.activity_main_navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_view_item_privacypolice, 0);
        // Nothing has started after 200 ms; after 50 ms more, 250 ms in all, the privacy policy
        // screen has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(song).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(ActivityPrivacyPolicy.class.getName(), shadowOf(song).getNextStartedActivity().getComponent().getClassName());

        // The header starts AdsActivity after the same 250 ms.
        drawer.getHeaderView(0).findViewById(R.id.navigation_drawer_header_clickable).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(AdsActivity.class.getName(), shadowOf(song).getNextStartedActivity().getComponent().getClassName());
    }
}
