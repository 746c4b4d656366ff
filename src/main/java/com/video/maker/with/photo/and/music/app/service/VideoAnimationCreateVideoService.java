/*
 * Turns the frames in application.videoImages into one MP4, and with music feeds the chosen track
 * to ffmpeg directly, without a joined copy. onHandleIntent takes the length from
 * application.getVideoDuration(), waits for ImageCreatorService.isImageComplete, and writes the
 * video.txt concat list. It then picks one of three commands by whether music and a theme are set.
 * After the run it registers and scans the file, replaces notification 1001 with one that opens
 * VideoPlayActivity, and resets the theme to "none".
 */
package com.video.maker.with.photo.and.music.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.love.photo.effect.video.maker.R;
import com.media.ffmpeg.FFMPEG;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.activity.VideoAnimationProgressActivity;
import com.video.maker.with.photo.and.music.app.activity.VideoPlayActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * IntentService that writes the frame list, builds the ffmpeg command and runs it. The command is
 * also left in VideoAnimationProgressActivity.ffmpegCommand, and the result is then registered
 * and notified.
 */
public class VideoAnimationCreateVideoService extends IntentService {
    /**
     * Seconds, converted from the milliseconds of getVideoDuration(): 15000 ms gives 15.0. It
     * feeds the -t limit of the music branches and, times 1000, the MediaStore duration.
     */
    public float duration;
    /**
     * Used only by the theme branch, where the output rate is 30 / 2 = 15.
     */
    public float frameInterval = 2f;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    public MyApplication application;
    /**
     * Set only in the music-without-theme branch, where it points straight at the chosen track.
     */
    public File audioFile;


    public VideoAnimationCreateVideoService() {
        super(VideoAnimationCreateVideoService.class.getName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        application = MyApplication.instance;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle("Creating Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.drawable.notiicon);
        long start = System.currentTimeMillis();

        // Duration in seconds
        duration = application.getVideoDuration() / 1000F;

        // Wait until the image frames are ready
        while (!ImageCreatorService.isImageComplete) {
        }
        Log.e("createVideo", "video create start");
        File videoListFile = new File(FFMPEG.directory, "video.txt");
        // The list is appended to below, so a list left by an earlier run goes first.
        if (videoListFile.exists()) {
            videoListFile.delete();
        }
        // Each frame path becomes one "file '<path>'" line, in list order, which is the frame
        // order of the video.
        for (int i = 0; i < application.videoImages.size(); i++) {
            String textToAppend = String.format("file '%s'", application.videoImages.get(i));

            if (!FFMPEG.directory.exists()) {
                FFMPEG.directory.mkdirs();
            }
            File txtfile = new File(FFMPEG.directory, "video.txt");

            Log.d("FFMPEG", "File append " + textToAppend);

            if (!txtfile.exists()) {
                try {
                    txtfile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                BufferedWriter buf = new BufferedWriter(new FileWriter(txtfile, true)); // true = append file
                buf.append(textToAppend);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The name carries the time to the second, and Locale.ENGLISH keeps the month abbreviation
        // independent of the device language.
        String outputPath = new File(FFMPEG.outputDirectory, "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
        String[] cmd;
        if (application.getMusicData() == null) {
            // -y lets ffmpeg overwrite an existing output without asking. The input rate 30 /
            // secondsPerImage (15 for 2 seconds) makes each listed frame last 1/15 s, and the
            // output -r 30 resamples to 30 fps.
            cmd = new String[]{"ffmpeg", "-y", "-r", "" + (30f / application.getSecondsPerImage()), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-r", "30", "-c:v", "libx264",  "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath};
        } else {
            if (application.getSelectedTheme() != "none") {
                String imgPath = application.getSelectedTheme() + "/image/d%d.png";
                // Two inputs: the application's input path and the theme's numbered d%d.png images
                // looped as an overlay at the top-left corner. -t duration ends the output, since
                // the looped input has no end.
                cmd = new String[]{"ffmpeg", "-y", "-i", application.getInputPath(), "-loop", "1", "-i", imgPath, "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "" + (30f / frameInterval), "-t", "" + duration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
            } else {
                audioFile = new File(application.getMusicData().path);
                // The frame list at the same rates as the no-music branch, with the track as a
                // second input. -t duration limits the output to the video length.
                cmd = new String[]{"ffmpeg", "-y", "-r", "" + (30f / application.getSecondsPerImage()), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + duration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
            }
        }

        System.gc();
        // The command is stored in a static field, then run here; waiting for it makes the file
        // complete before it is registered. Its log on stderr is read to the end, so that a full
        // pipe never stalls it.
        VideoAnimationProgressActivity.ffmpegCommand = cmd;
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader log = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while (log.readLine() != null) {
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        // Uses id 1001, which the finished notification below reuses, so the later post replaces
        // this one. setProgress(0, 0, false) shows no progress bar.
        notificationBuilder.setContentText("Video created :" + FFMPEG.formatTime(System.currentTimeMillis() - start)).setProgress(0, 0, false);
        notificationManager.notify(1001, notificationBuilder.build());
        try {
            // File.length gives 0 when ffmpeg produced no file.
            long size = new File(outputPath).length();

            String artistName = (String) getResources().getText(R.string.artist_name);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, outputPath);
            values.put(MediaStore.Audio.Media.SIZE, size);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Audio.Media.ARTIST, artistName);
            // Stored in milliseconds: 15.0 s gives 15000.0.
            values.put(MediaStore.Audio.Media.DURATION, duration * 1000F);

            // Any failure here is swallowed, so the scan, the notification and the callback still
            // run.
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
        }
        try {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        application.clearAllSelection();

        Intent playVideoIntent = new Intent(this, VideoPlayActivity.class);
        playVideoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playVideoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        playVideoIntent.putExtra(Intent.EXTRA_TEXT, outputPath);
        // FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0, so a tap opens this
        // run's path, not an older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, playVideoIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Resources res = getResources();
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notiicon)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.appicon))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Video Created");
        Notification notification = builder.build();

        // Adds the default sound, vibration and lights to the finished notification.
        notification.defaults |= Notification.DEFAULT_ALL;
        notificationManager.notify(1001, notification);

        // This runs on the worker thread, so the callback is posted to the main looper.
        // The runnable cleans up the work lists and plays the video.
        new Handler(Looper.getMainLooper()).post(new AnimationVideoCreatedRunnable(this, outputPath));
        // Resetting the theme makes the next run take a no-theme branch unless a theme is chosen
        // again.
        application.setSelectedTheme("none");
        stopSelf();
    }

}
