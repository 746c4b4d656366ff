package app.ui.listener;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.love.photo.effect.video.maker.AdsActivity;
import com.video.maker.with.photo.and.music.app.activity.VideoAnimationPreviewActivity;

/**
 * Ads header of the video-animation preview's drawer: closes the drawer, then opens AdsActivity
 * through the delayed launcher.
 */
public class NavigationHeaderClickListener implements View.OnClickListener {
    public final VideoAnimationPreviewActivity activity;

    public NavigationHeaderClickListener(VideoAnimationPreviewActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        activity.startActivityDelayed(AdsActivity.class);
    }
}
