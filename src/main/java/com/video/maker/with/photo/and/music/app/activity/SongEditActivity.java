/*
 * Lets the user pick, trim and save a track. onCreate opens an audio picker straight away.
 * loadSong copies the picked track into the music folder and decodes it with SoundFile, and two
 * seek bars, counted in SoundFile frames, mark the start and end. Done passes the span to
 * SongSaveThread behind a progress dialog, and onSaveComplete stores the result as the app's
 * music. Cancelling the first pick closes the screen, but a later cancel keeps the track already
 * loaded.
 */
package com.video.maker.with.photo.and.music.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;

import app.soundfile.SoundFile;
import app.ui.listener.SongEditAdsClickListener;
import app.ui.listener.SongEditDismissListener;
import app.ui.listener.SongEditNavListener;
import app.ui.listener.SongSaveThread;
import app.ui.model.AudioInfo;
import app.util.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Picks a track, trims it to a start and an end, and saves that span as the video's music.
 */
public class SongEditActivity extends DrawerActivity implements SeekBar.OnSeekBarChangeListener {
    public static final int REQUEST_PICK_SONG = 1;
    public SoundFile soundFile;
    public ProgressDialog progressDialog;
    public Handler handler = new Handler();
    public CharSequence title;
    public TextView songName;
    public TextView startText;
    public TextView endText;
    public SeekBar startBar;
    public SeekBar endBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_song_edit);
        setUpDrawer(new SongEditAdsClickListener(this), new SongEditNavListener(this));
        this.songName = findViewById(R.id.tvSongName);
        this.startText = findViewById(R.id.tvStart);
        this.endText = findViewById(R.id.tvEnd);
        this.startBar = findViewById(R.id.sbStart);
        this.endBar = findViewById(R.id.sbEnd);
        this.startBar.setOnSeekBarChangeListener(this);
        this.endBar.setOnSeekBarChangeListener(this);
        // Picking starts at once, and the bars stay unset until a track loads.
        pickSong();
    }

    public void pickSong() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), REQUEST_PICK_SONG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_SONG) {
            return;
        }
        // A cancelled picker, or a result with no Uri, counts as nothing picked.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            // Nothing picked and nothing loaded before: there is nothing to trim.
            if (this.soundFile == null) {
                finish();
            }
            return;
        }
        loadSong(data.getData());
    }

    /** Copies the picked track to the music folder and reads its frames. */
    public void loadSong(Uri uri) {
        try {
            // Every pick is written to the same file name, so a new pick overwrites the previous
            // copy.
            File copy = new File(FileUtils.musicDirectory, "picked.mp3");
            FileUtils.musicDirectory.mkdirs();
            // If opening, copying or decoding fails, the catch shows an error dialog and returns
            // before the bars are touched.
            FileUtils.copy(getContentResolver().openInputStream(uri), copy);
            this.soundFile = SoundFile.create(copy.getAbsolutePath(), null);
        } catch (Exception e) {
            showError("ReadError", getResources().getText(R.string.read_error), e);
            return;
        }
        // The title is the Uri's last path segment, which for a content Uri may not be a readable
        // file name.
        this.title = uri.getLastPathSegment();
        this.songName.setText(this.title);
        // Both bars range from 0 to the frame count, with start at 0 and end at the last frame, so
        // the whole track is selected. The onProgressChanged call then refreshes both time labels.
        this.startBar.setMax(this.soundFile.getNumFrames());
        this.endBar.setMax(this.soundFile.getNumFrames());
        this.startBar.setProgress(0);
        this.endBar.setProgress(this.soundFile.getNumFrames());
        onProgressChanged(this.startBar, 0, false);
    }

    /** Writes the span between the two bars on SongSaveThread, behind a progress dialog. */
    public void saveSong() {
        int start = this.startBar.getProgress();
        int end = this.endBar.getProgress();
        // Rejects the save when no track is loaded or the span is empty or reversed, for example
        // start 500 and end 400.
        if (this.soundFile == null || end <= start) {
            Toast.makeText(this, R.string.song_span_error, Toast.LENGTH_SHORT).show();
            return;
        }
        this.progressDialog = ProgressDialog.show(this, null, getResources().getText(R.string.saving_song));
        String path = new File(FileUtils.musicDirectory, "song_" + System.currentTimeMillis() + ".mp3").getAbsolutePath();
        // Converts the span from frames to milliseconds. With 1152 samples per frame at 44100 Hz,
        // 500 frames give 1000 × 500 × 1152 / 44100 ≈ 13061 ms.
        int duration = (int) Math.round(1000.0 * (end - start) * this.soundFile.getSamplesPerFrame() / this.soundFile.getSampleRate());
        new SongSaveThread(this, path, start, end, duration, this.title).start();
    }

    /** The saved span becomes the music; duration is in milliseconds. */
    public void onSaveComplete(CharSequence title, String path, File outFile, int duration) {
        // Replaces any earlier music choice in the app state, then returns RESULT_OK to the
        // caller.
        AudioInfo info = new AudioInfo();
        info.path = path;
        info.duration = duration;
        MyApplication.instance.setMusicData(info);
        setResult(RESULT_OK);
        finish();
    }

    public void showError(String tag, CharSequence message, Exception e) {
        // Logs the message and exception under the given tag, then shows a dialog that can't be
        // cancelled. Only its OK button, handled by SongEditDismissListener, closes it.
        Log.e(tag, String.valueOf(message), e);
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new SongEditDismissListener(this))
                .show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Before a track loads there are no frame timings to format, so the labels are left alone.
        // A change on either bar redraws both labels.
        if (this.soundFile != null) {
            this.startText.setText(formatFrames(this.startBar.getProgress()));
            this.endText.setText(formatFrames(this.endBar.getProgress()));
        }
    }

    private String formatFrames(int frames) {
        // Converts frames to seconds with one decimal place, using the English locale so the
        // decimal mark is a dot. For example, 500 frames at 1152 samples per frame and 44100 Hz
        // show "13.1 s".
        return String.format(Locale.ENGLISH, "%.1f s", (double) frames * this.soundFile.getSamplesPerFrame() / this.soundFile.getSampleRate());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The single-photo menu is reused without Clear, leaving music, which picks another track,
        // and Done, which saves.
        getMenuInflater().inflate(R.menu.menu_singlephoto_selection, menu);
        menu.removeItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_music) {
            pickSong();
        } else if (id == R.id.menu_done) {
            saveSong();
        }
        return super.onOptionsItemSelected(item);
    }
}
