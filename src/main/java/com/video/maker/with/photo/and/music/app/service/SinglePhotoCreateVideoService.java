/*
 * Turns the selected images into one MP4 and, when a music track is chosen, builds a soundtrack by
 * repeating that track until it covers the video. onHandleIntent runs on the IntentService worker
 * thread in a fixed order. It writes the audio.txt concat list and runs ffmpeg to join it into
 * audio.mp3, then waits for ImageCreatorService.isImageComplete. It then writes video.txt from
 * application.videoImages and runs a second ffmpeg command, chosen by whether music and a theme
 * are set. Once ffmpeg ends, the file is registered with MediaStore and the media scanner,
 * notification 1001 is replaced by one that opens VideoPlayActivity, and
 * SinglePhotoVideoCreatedRunnable is posted to the main thread.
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

public class SinglePhotoCreateVideoService extends IntentService {
    /**
     * Video length in seconds, set at the start of each run; it feeds the -t limit of the music
     * branches, the audio loop's stop test and the MediaStore duration in milliseconds. With five
     * images it is 2 * 5 - 1 = 9 seconds, because the 1 is subtracted from the product, not from
     * the count.
     */
    public float duration;
    /**
     * Seconds per image used for duration and, in the theme branch, for the output rate 30 / 2 =
     * 15.
     */
    public float frameInterval = 2f;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    public MyApplication application;
    /**
     * audioFile is the joined track written by the first ffmpeg run; audioListFile is its concat
     * list. Both are deleted before the loop, so the appends start from an empty list and ffmpeg
     * writes a new audio.mp3.
     */
    public File audioFile;
    public File audioListFile;

    public SinglePhotoCreateVideoService() {
        super(SinglePhotoCreateVideoService.class.getName());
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

        // Each image is shown for frameInterval seconds
        duration = frameInterval * ((float) application.getImageCount()) - 1;

        audioListFile = new File(FFMPEG.directory, "audio.txt");

        audioFile = new File(FFMPEG.outputDirectory, "audio.mp3");
        audioFile.delete();

        audioListFile.delete();

        // Repeat the music track in the concat list until it covers the video duration. Without
        // a track there is no list, and the video step below takes its no-music branch.
        for (int i = 0; application.getMusicData() != null; i++) {

            String textToAppend = String.format("file '%s'", application.getMusicData().path);

            if (!FFMPEG.directory.exists()) {
                FFMPEG.directory.mkdirs();
            }
            File textFile = new File(FFMPEG.directory, "audio.txt");

            if (!textFile.exists()) {
                try {
                    textFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Opened in append mode, so each pass adds one more copy of the track to the list.
                BufferedWriter buf = new BufferedWriter(new FileWriter(textFile, true));
                buf.append(textToAppend);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.e("audio", i + " is D  " + duration * 1000F + "___" + application.getMusicData().duration * i);
            // The test runs after the line is written, so pass i has written i + 1 copies but
            // counts only i track lengths. For a 9 s video (9000 ms) and a 4000 ms track: i = 0, 1
            // and 2 give 0, 4000 and 8000 and continue, and i = 3 gives 12000 >= 9000 and stops.
            // That leaves four copies, 16 s of audio, which the -t limit of the video step trims.
            if (duration * 1000F <= application.getMusicData().duration * i) {
                break;
            }
        }
	
	try {
        // The concat demuxer plays the listed copies back to back; -safe 0 lets it accept the
        // absolute paths in the list, and -c copy joins the streams without re-encoding.
        final Process p = Runtime.getRuntime().exec(new String[]{FFMPEG.getFfmpegPath(this), "-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath()
                , "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioFile.getAbsolutePath()});

		// readLine returns null only when ffmpeg closes its stderr, normally at exit, so draining
		// it makes this step wait until audio.mp3 is written before the video command reads it.
		BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String line = null;
		while ((line = error.readLine()) != null) {
		}
		// ffmpeg has ended; destroy releases its pipes.
		p.destroy();
		
		} catch (IOException e) {
			// A failed launch is only logged; the run goes on, and only the music branches read
			// audio.mp3.
			e.printStackTrace();
			Log.e("audio", "io", e);
		}
        // Wait until the image frames are ready
        while (!ImageCreatorService.isImageComplete) {
        }
        Log.e("createVideo", "video create start");
        File videoListFile = new File(FFMPEG.directory, "video.txt");
        // The list is appended to below, so a list left by an earlier run goes first.
        if (videoListFile.exists()) {
            videoListFile.delete();
        }
        // Each frame path becomes one "file '<path>'" line, in list order, which is the order
        // frames appear in the video.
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
            // -r before -i sets the input rate. With 2 seconds per image it is 30 / 2 = 15, so
            // each listed frame lasts 1/15 s, and the output -r 30 resamples to 30 fps.
            cmd = new String[]{FFMPEG.getFfmpegPath(this), "-r", "" + (30f / application.getSecondsPerImage()), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-r", "30", "-c:v", "libx264",  "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath};
        } else {
            if (application.getSelectedTheme() != "none") {
                String imgPath = application.getSelectedTheme() + "/image/d%d.png";
                String inputPath = application.getInputPath();
                // Three inputs: the application's input path, the theme's numbered d%d.png images
                // looped as an overlay at the top-left corner, and audio.mp3. -t duration cuts the
                // output, since the looped input has no end.
                cmd = new String[]{FFMPEG.getFfmpegPath(this), "-i", inputPath, "-loop", "1", "-i", imgPath, "-i", audioFile.getAbsolutePath(), "-filter_complex", "overlay= 0:0", "-strict", "experimental", "-r", "" + (30f / frameInterval), "-t", "" + duration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
            } else {
                // Uses the same frame list and rates as the no-music branch, plus audio.mp3. -t
                // duration trims the repeated track to the video length.
                cmd = new String[]{FFMPEG.getFfmpegPath(this), "-r", "" + (30f / application.getSecondsPerImage()), "-f", "concat", "-safe", "0", "-i", videoListFile.getAbsolutePath(), "-i", audioFile.getAbsolutePath(), "-strict", "experimental", "-r", "30", "-t", "" + duration, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-ac", "2", outputPath};
            }
        }

        System.gc();
        try {
            // Waits for ffmpeg to end, so the file is complete before it is registered and played.
            // Its log on stderr is read to the end, so that a full pipe never stalls it.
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
            // Stored in milliseconds: 9 s gives 9000.0.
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

        // onHandleIntent runs off the main thread, so the callback is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new SinglePhotoVideoCreatedRunnable(this, outputPath));

        FFMPEG.cleanUp();
        // Resetting the theme makes the next run take a no-theme branch unless a theme is chosen
        // again.
        application.setSelectedTheme("none");
        stopSelf();

    }


}
