/*
 * Builds the list of theme choices once, in the constructor, by scanning the theme directory on
 * disk, and shows each as a thumbnail with a checkbox. The checkbox follows the theme name held by
 * PreviewActivity, while selectedPosition records the last row chosen so ThemeSelectListener can
 * redraw it. Clicks go to ThemeSelectListener with the row's path and position.
 */
package app.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.love.photo.effect.video.maker.R;
import com.video.maker.with.photo.and.music.app.MyApplication;
import com.video.maker.with.photo.and.music.app.activity.PreviewActivity;

import app.common.StringUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Theme picker rows: position 0 is "store", 1 is "none", and the rest are directories under
 * FileUtils.themeDirectory.
 */
public class ThemeAdapter extends RecyclerView.Adapter {
    /**
     * Static, so it is shared by all instances and rebuilt by each new adapter.
     */
    public static ArrayList<String> themePaths;
    public PreviewActivity activity;
    /**
     * Starts at 1, the "none" row.
     */
    public int selectedPosition;
    public LayoutInflater inflater;
    public MyApplication app;

    public ThemeAdapter(PreviewActivity activity) {
        this.selectedPosition = 1;
        this.activity = activity;
        this.app = MyApplication.instance;
        this.inflater = LayoutInflater.from(activity);
        Glide.with(activity);
        themePaths = new ArrayList();
        themePaths.add("store");
        themePaths.add("none");
        String path = FileUtils.themeDirectory.getAbsolutePath();
        File direct = new File(path);
        // mkdir creates only the last directory level; if the parent is absent nothing is created.
        if (!direct.exists()) {
            direct.mkdir();
        }
        Log.d("Files", "Path: " + path);
        File[] files = new File(path).listFiles();
        for (int i = 0; i < files.length; i++) {
            // Only entries containing a regular file named thumb.jpg become themes, and they keep
            // the order listFiles returns.
            if (new File(files[i].getAbsolutePath() + "/thumb.jpg").isFile()) {
                // The trailing slash lets onBindViewHolder append "thumb.jpg" directly:
                // "<themes>/Love" is stored as "<themes>/Love/" and loaded as
                // "<themes>/Love/thumb.jpg".
                themePaths.add(StringUtils.builder("").append(files[i].getAbsolutePath()).append("/").toString());
            }
            // Logs every entry, whether it became a theme or not.
            Log.d("Files", StringUtils.builder("Size: ").append(files[i].getAbsolutePath()).append("/").toString());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeHolder themeHolder = (ThemeHolder) holder;
        String themePath = themePaths.get(position);
        themeHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each thumbnail load keeps disk caching but skips the memory cache.
        Glide.with(this.app).load(themePath + "thumb.jpg").diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(themeHolder.thumbnail);
        // Rows 0 and 1 have no directory, so a second load of a bundled drawable into the same
        // view replaces the first request.
        if (position == 0) {
            Glide.with(app).load(R.drawable.lovestoretheme).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(themeHolder.thumbnail);
        }
        if (position == 1) {
            Glide.with(this.app).load(R.drawable.withoutnotheme).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(themeHolder.thumbnail);
        }
        themeHolder.checkBox.setChecked(themePath == this.activity.getThemeName());
        themeHolder.clickArea.setOnClickListener(new ThemeSelectListener(this, themePath, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeHolder(this.inflater.inflate(R.layout.theme_animation_items, parent, false));
    }

    @Override
    public int getItemCount() {
        return themePaths.size();
    }


    public class ThemeHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public CheckBox checkBox;
        public View clickArea;

        public ThemeHolder(View view) {
            super(view);
            this.checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            this.thumbnail = (ImageView) view.findViewById(R.id.ivThumb);
            this.clickArea = view.findViewById(R.id.clickableView);
        }
    }
}
