package app.ui.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity;

/**
 * A preview's settings sheet: while it is expanded the edit bar makes way for it, and once hidden
 * the bar is back.
 */
public class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final View editLayout;

    public BottomSheetStateCallback(SinglePhotoPreviewActivity act) {
        this(act.editLayout);
    }

    protected BottomSheetStateCallback(View editLayout) {
        this.editLayout = editLayout;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            editLayout.setVisibility(View.GONE);
        } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
