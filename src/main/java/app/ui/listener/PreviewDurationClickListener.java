/*
 * Stores the chosen seconds per image on the activity and in the application object, refreshes the
 * duration list, then restarts playback.
 */
package app.ui.listener;

import android.view.View;

import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity.DurationAdapter;

/**
 * Click handler for one seconds-per-image choice of the single-photo preview.
 */
public class PreviewDurationClickListener implements View.OnClickListener {

    public final DurationAdapter owner;
    public final float seconds;

    /**
     * The value is kept as given, with no range check.
     */
    public PreviewDurationClickListener(DurationAdapter durationAdapter, float value) {
        owner = durationAdapter;
        seconds = value;

    }

    @Override
    public void onClick(View v) {
        SinglePhotoPreviewActivity activity = owner.activity;
        activity.secondsPerImage = seconds;
        activity.app.setSecondsPerImage(activity.secondsPerImage);
        owner.notifyDataSetChanged();
        // Playback is reset only after both copies of the value are updated and the list is
        // redrawn.
        activity.playbackController.resetPlayback();
    }
}
