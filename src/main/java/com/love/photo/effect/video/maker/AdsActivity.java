// Stand-in screen for the ads the drawers' headers open: ads are not rebuilt here, so it only
// says so.
package com.love.photo.effect.video.maker;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AdsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.ads_stand_in);
        setContentView(text);
    }
}
