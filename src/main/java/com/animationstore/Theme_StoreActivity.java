package com.animationstore;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;

import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The theme store. Its catalogue is the themes bundled in assets/themes (it stands in for the
 * online store); a picked theme is installed into FileUtils.themeDirectory and handed to the
 * preview through MyApplication.isThemeChanged and selectedThemePath.
 */
public class Theme_StoreActivity extends AppCompatActivity {
    public String[] themes;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // A device lists the theme folders; a host may list every file below them. Each
            // entry's first path segment, once, is a theme.
            this.themes = Arrays.stream(getAssets().list("themes")).map(name -> name.split("/")[0]).distinct().toArray(String[]::new);
        } catch (IOException e) {
            this.themes = new String[0];
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new StoreAdapter());
        setContentView(list);
    }

    public void installTheme(String name) {
        try {
            File theme = FileUtils.installTheme(this, name);
            MyApplication.selectedThemePath = theme.getAbsolutePath() + "/";
            MyApplication.isThemeChanged = true;
            finish();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** One tile per catalogue theme, checked when it is installed already. */
    public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_animation_items, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String name = themes[position];
            Glide.with(Theme_StoreActivity.this).load(Uri.parse("file:///android_asset/themes/" + name + "/thumb.jpg")).into((ImageView) holder.itemView.findViewById(R.id.ivThumb));
            ((CheckBox) holder.itemView.findViewById(R.id.cbSelect)).setChecked(new File(FileUtils.themeDirectory, name + "/thumb.jpg").isFile());
            holder.itemView.findViewById(R.id.clickableView).setOnClickListener(view -> installTheme(name));
        }

        @Override
        public int getItemCount() {
            return themes.length;
        }
    }
}
