/*
 * Maps four drawer menu ids to actions: a store search for the publisher's apps, the privacy
 * policy screen through the activity's delayed launcher, this app's store page, and a plain-text
 * share. Ids outside these four only close the drawer.
 */
package app.ui.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.love.photo.effect.video.maker.ActivityPrivacyPolicy;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.activity.SinglePhotoPreviewActivity;

/**
 * Handles drawer menu picks on the single-photo preview screen. Every pick first closes
 * the drawer and is then reported as handled.
 */
public class PreviewNavListener implements NavigationView.OnNavigationItemSelectedListener {
    public final SinglePhotoPreviewActivity activity;

    public PreviewNavListener(SinglePhotoPreviewActivity act) {
        activity = act;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.navigation_view_item_moreapp:
                // If no app can open the market: link, the exception is swallowed and nothing is
                // shown.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Developer")));
                } catch (Exception e) {
                }
                break;
            case R.id.navigation_view_item_privacypolice:
                activity.launchActivityDelayed(ActivityPrivacyPolicy.class);
                break;
            case R.id.navigation_view_item_rateapp:
                try {
                    // The page is found from getPackageName, so it follows whatever id the
                    // installed build runs under.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (Exception e) {
                }
                break;
            case R.id.navigation_view_item_shareapp:
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setType("text/plain");
                    // The shared text is the app name from resources followed by a store link
                    // ending in this package's id.
                    i.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + ":-\nPlease download via below link. \nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    activity.startActivity(i);
                } catch (Exception e) {
                    // Only the share case tells the user about a failure.
                    Toast.makeText(activity.getApplicationContext(), "Error , Please try Again", Toast.LENGTH_SHORT).show();
                    // Both the catch and the normal path end the case, so a failed share never
                    // falls through.
                    break;
                }
                break;
        }
        // True is returned for every id, matched or not.
        return true;
    }
}
