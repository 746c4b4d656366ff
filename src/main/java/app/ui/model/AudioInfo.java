package app.ui.model;

/**
 * The music of the video: its file and its length in milliseconds.
 */
public class AudioInfo {
    public String path;
    public long duration;
}
