/*
 * Base class for screens that have a navigation drawer. A subclass calls setUpDrawer after
 * setContentView and passes the header click listener and the item listener. The toolbar's home
 * button then opens the drawer, and launchActivityDelayed starts another screen after a short
 * pause.
 */
package com.video.maker.with.photo.and.music.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.love.photo.effect.video.maker.R;

/**
 * A screen with the app's drawer behind its toolbar's menu button: the drawer's items, its header,
 * and the screens they open a moment after the drawer closes.
 */
public abstract class DrawerActivity extends AppCompatActivity {
    public DrawerLayout drawerLayout;
    public Context context;

    /**
     * Must run after setContentView with a layout that holds the toolbar, the drawer layout and
     * the navigation view ids, or findViewById returns null and these calls fail. It also sets
     * context, which launchActivityDelayed needs.
     */
    protected void setUpDrawer(View.OnClickListener header, NavigationView.OnNavigationItemSelectedListener items) {
        this.context = this;
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.drawerLayout = findViewById(R.id.main_activity_DrawerLayout);
        NavigationView navigationView = findViewById(R.id.activity_main_navigation_view);
        navigationView.getHeaderView(0).findViewById(R.id.navigation_drawer_header_clickable).setOnClickListener(header);
        navigationView.setNavigationItemSelectedListener(items);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the menu icon set in setUpDrawer, and pressing it slides the
        // drawer in from the start edge.
        if (item.getItemId() == android.R.id.home) {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
        return super.onOptionsItemSelected(item);
    }

    /** Starts activityClass 250 ms later. */
    public final void launchActivityDelayed(final Class activityClass) {
        // new Handler() binds to the calling thread's looper, so call this from the main thread.
        // The Intent uses context, which is null until setUpDrawer has run.
        new Handler().postDelayed(() -> startActivity(new Intent(this.context, activityClass)), 250);
    }
}
