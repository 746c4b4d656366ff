package com.video.maker.with.photo.and.music.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.media.ffmpeg.FFMPEG;

import app.ui.model.AudioInfo;
import app.ui.model.ImageItem;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's shared state: the selected images and their folders, the music, the theme, the
 * export settings and the frames that ImageCreatorService writes for the video services.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    /** Set to stop ImageCreatorService between two frames; read on its worker thread. */
    public static volatile boolean stopImageCreation = false;
    public static boolean selectionChanged = false;
    /** Set by the theme store together with selectedThemePath; the previews read both. */
    public static boolean isThemeChanged = false;
    public static String selectedThemePath;

    /** Frame paths in video order, 30 for each selected image. */
    public final List<String> videoImages = new CopyOnWriteArrayList<>();
    /** Frames of positions below this one are kept when their files exist. */
    public int minPosition = 0;
    public boolean isEditing = false;
    public boolean isMusicSelected = false;

    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private final LinkedHashMap<String, ArrayList<ImageItem>> imageFolders = new LinkedHashMap<>();
    private String selectedFolderId = "";
    private AudioInfo musicData;
    private String selectedTheme = "none";
    private float secondsPerImage = 2.0f;
    private float videoDuration;
    private String inputPath;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileUtils.setAppDirectory(getExternalFilesDir(null));
        FFMPEG.directory = new File(FileUtils.tempDirectory, "ffmpeg");
        FFMPEG.outputDirectory = FileUtils.videoDirectory;
        if (!new File(FileUtils.themeDirectory, "theme6/thumb.jpg").isFile()) {
            try {
                FileUtils.installTheme(this, "theme6");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(ImageItem item) {
        selectedImages.add(item);
        item.selectedCount++;
    }

    public void removeSelectedImage(int position) {
        selectedImages.remove(position).selectedCount--;
    }

    public int getImageCount() {
        return selectedImages.size();
    }

    /** Empties the selection; the frames made for it no longer match, so all are made anew. */
    public void clearAllSelection() {
        for (ImageItem item : selectedImages) {
            item.selectedCount = 0;
        }
        selectedImages.clear();
        minPosition = 0;
    }

    /** Folder id to the images in that folder, in the order they were added. */
    public LinkedHashMap<String, ArrayList<ImageItem>> getImageFolders() {
        return imageFolders;
    }

    public ArrayList<ImageItem> getImagesByFolder(String folderId) {
        ArrayList<ImageItem> images = imageFolders.get(folderId);
        return images == null ? new ArrayList<ImageItem>() : images;
    }

    public String getSelectedFolderId() {
        return selectedFolderId;
    }

    public void setSelectedFolderId(String folderId) {
        selectedFolderId = folderId;
    }

    public AudioInfo getMusicData() {
        return musicData;
    }

    public void setMusicData(AudioInfo info) {
        musicData = info;
    }

    /** The theme folder (ending in "/") whose frames lie over the video, or "none". */
    public String getSelectedTheme() {
        return selectedTheme;
    }

    public void setSelectedTheme(String theme) {
        selectedTheme = theme;
    }

    public float getSecondsPerImage() {
        return secondsPerImage;
    }

    public void setSecondsPerImage(float seconds) {
        secondsPerImage = seconds;
    }

    public float getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(float duration) {
        videoDuration = duration;
    }

    /** The photo or video that the export lays the theme over. */
    public String getInputPath() {
        return inputPath;
    }

    public void setInputPath(String path) {
        inputPath = path;
    }
}
