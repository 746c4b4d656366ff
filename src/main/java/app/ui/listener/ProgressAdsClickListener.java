package app.ui.listener;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.love.photo.effect.video.maker.AdsActivity;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoProgressActivity;

/**
 * Ads button in the progress screen's drawer. It closes the drawer before
 * launching AdsActivity through the delayed launcher.
 */
public class ProgressAdsClickListener implements View.OnClickListener {
    public final SinglePhotoProgressActivity activity;

    public ProgressAdsClickListener(SinglePhotoProgressActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        activity.launchActivityDelayed(AdsActivity.class);
    }
}
