package app.ui.model;

/**
 * One image on the device; selectedCount is how many times it is in the selection.
 */
public class ImageItem {
    public String imagePath;
    public String folderName;
    public int selectedCount;
}
