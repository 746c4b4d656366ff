/*
 * Applies one seconds-per-image choice: onClick stores it on the owning adapter's activity and in
 * the application, rebinds the adapter so the highlighted choice moves, then resets playback to
 * run with the new value.
 */
package app.ui.listener;

import android.view.View;

import com.video.maker.with.photo.and.music.app.activity.VideoAnimationPreviewActivity;
import com.video.maker.with.photo.and.music.app.activity.VideoAnimationPreviewActivity.DurationAdapter;

/**
 * Click handler for one seconds-per-image choice of the video-animation preview.
 */
public class DurationClickListener implements View.OnClickListener {
    public final DurationAdapter owner;
    public final float seconds;

    public DurationClickListener(DurationAdapter durationAdapter, float value) {
        owner = durationAdapter;
        seconds = value;
    }

    @Override
    public void onClick(View v) {
        VideoAnimationPreviewActivity activity = owner.activity;
        // Set first because the next line reads it back.
        activity.secondsPerFrame = seconds;
        activity.application.setSecondsPerImage(activity.secondsPerFrame);
        owner.notifyDataSetChanged();
        activity.playbackController.resetPlayback();
    }
}
