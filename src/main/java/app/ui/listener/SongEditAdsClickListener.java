package app.ui.listener;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.love.photo.effect.video.maker.AdsActivity;
import com.video.maker.with.photo.and.music.app.activity.SongEditActivity;

/**
 * Ads button in the song editor's drawer. It closes the drawer, then launches
 * AdsActivity through the delayed launcher.
 */
public class SongEditAdsClickListener implements View.OnClickListener {
    public final SongEditActivity activity;

    public SongEditAdsClickListener(SongEditActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        activity.launchActivityDelayed(AdsActivity.class);
    }
}
