package app.ui.listener;

import android.widget.Toast;

import com.video.maker.with.photo.and.music.app.activity.VideoAnimationPreviewActivity;
import com.video.maker.with.photo.and.music.app.activity.VideoPlayActivity;

import ffmpeg.FfmpegCallback;

import java.io.File;

/**
 * End of the video-animation preview's export: the finished file is scanned and played, and a
 * failure says so; either way the preview closes.
 */
public class VideoSaveCallback implements FfmpegCallback {
    public final VideoAnimationPreviewActivity activity;

    public VideoSaveCallback(VideoAnimationPreviewActivity act) {
        this.activity = act;
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onSuccess() {
        activity.new MediaScanClient(activity.getApplicationContext(), new File(activity.outputPath));
        VideoPlayActivity.play(activity, activity.outputPath);
        activity.finish();
    }

    @Override
    public void onFailure() {
        Toast.makeText(activity, "Device Does not Support. Please Try Again", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
