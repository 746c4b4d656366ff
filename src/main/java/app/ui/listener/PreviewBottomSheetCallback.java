package app.ui.listener;

import com.video.maker.with.photo.and.music.app.activity.VideoAnimationPreviewActivity;

/**
 * The video-animation preview's settings sheet, handled as the single-photo preview's.
 */
public class PreviewBottomSheetCallback extends BottomSheetStateCallback {
    public PreviewBottomSheetCallback(VideoAnimationPreviewActivity act) {
        super(act.editLayout);
    }
}
