package app.ui.listener;

import android.view.View;

import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity.DurationAdapter;

/**
 * Click handler for one seconds-per-image choice; zoom is the value this row applies.
 */
public class PreviewZoomClickListener implements View.OnClickListener {

    public final DurationAdapter owner;
    public final float zoom;

    public PreviewZoomClickListener(DurationAdapter durationAdapter, float flValue) {
        owner = durationAdapter;
        zoom = flValue;

    }

    @Override
    public void onClick(View v) {
        SinglePhotoPreviewActivity activity = owner.activity;
        // Stored on both the activity and the app. The list then rebinds so the highlighted row
        // moves, and playback is refreshed last, once the new value is in place.
        activity.secondsPerImage = zoom;
        activity.app.setSecondsPerImage(activity.secondsPerImage);
        owner.notifyDataSetChanged();
        activity.playbackController.resetPlayback();
    }
}
