package app.ui.listener;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity;

/**
 * A preview's settings sheet: while it is open (3) the edit bar makes way for it, and once hidden
 * (5) the bar is back.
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
        if (newState == 3) {
            editLayout.setVisibility(View.GONE);
        } else if (newState == 5) {
            editLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
