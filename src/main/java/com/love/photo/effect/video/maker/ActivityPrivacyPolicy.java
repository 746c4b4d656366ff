/*
 * Shows the privacy policy text from resources in a padded TextView inside a ScrollView, so long
 * text can scroll.
 */
package com.love.photo.effect.video.maker;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's privacy policy.
 */
public class ActivityPrivacyPolicy extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView policy = new TextView(this);
        policy.setText(R.string.privacy_policy_text);
        // This converts 16 density-independent pixels to pixels; at density 2.0 it gives 32 px of
        // padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        policy.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(policy);
        setContentView(scroll);
    }
}
