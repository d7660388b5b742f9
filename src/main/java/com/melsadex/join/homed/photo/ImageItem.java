package com.melsadex.join.homed.photo;

/**
 * A picture of the phone's gallery: its media id, file path and thumbnail path. The pictures the
 * user has picked are kept in the database (dbHelper's table_image).
 */
public class ImageItem {
    public String imageId;
    public String imagePath;
    public String thumbnailPath;

    public ImageItem() {
    }

    public ImageItem(String imageId, String imagePath, String thumbnailPath) {
        this.imageId = imageId;
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getImageId() {
        return imageId;
    }

    public String getPath() {
        return imagePath;
    }
}
