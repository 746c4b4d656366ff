package com.video.maker.with.photo.and.music.app.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen with a theme strip (ThemeAdapter): it names its current theme and applies a picked
 * one, "store" and "none" included.
 */
public abstract class PreviewActivity extends AppCompatActivity {
    public abstract String getThemeName();

    public abstract void applyTheme(String themePath);
}
