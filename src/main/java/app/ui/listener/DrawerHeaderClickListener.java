package app.ui.listener;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.love.photo.effect.video.maker.AdsActivity;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity;

/**
 * Ads header of the single-photo preview's drawer: closes the drawer, then opens AdsActivity
 * through the delayed launcher.
 */
public class DrawerHeaderClickListener implements View.OnClickListener {
    public final SinglePhotoPreviewActivity activity;

    public DrawerHeaderClickListener(SinglePhotoPreviewActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        activity.launchActivityDelayed(AdsActivity.class);
    }
}
