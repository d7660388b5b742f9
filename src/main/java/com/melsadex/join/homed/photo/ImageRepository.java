/*
 * Reads the gallery's pictures from the media store into ImageItems, newest added first, and pairs
 * each one with its thumbnail path by picture id. One shared instance holds the resolver and the
 * last list read. init must run before getImages, which returns that cached list unless refresh is
 * asked for.
 */
package com.melsadex.join.homed.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures of the phone's gallery (the system media store), newest first, each with its
 * thumbnail where the media store has one.
 */
public class ImageRepository {
    private static final ImageRepository instance = new ImageRepository();

    private ContentResolver resolver;
    private List<ImageItem> images;

    public static ImageRepository getInstance() {
        return instance;
    }

    public void init(Context context) {
        resolver = context.getContentResolver();
    }

    /** refresh: read the media store again rather than return the list read before. */
    public List<ImageItem> getImages(boolean refresh) {
        if (images != null && !refresh) {
            return images;
        }
        // Thumbnails are read first into a map so each picture row needs one lookup. A picture
        // without a thumbnail row gets a null thumbnail path.
        Map<String, String> thumbnails = readThumbnails();
        List<ImageItem> list = new ArrayList<>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and that empty list is still cached.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    list.add(new ImageItem(id, cursor.getString(1), thumbnails.get(id)));
                }
            } finally {
                cursor.close();
            }
        }
        images = list;
        return images;
    }

    /** Thumbnail path by picture id. */
    private Map<String, String> readThumbnails() {
        Map<String, String> thumbnails = new HashMap<>();
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // When two thumbnail rows share an image id, the later row replaces the
                    // earlier one.
                    thumbnails.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return thumbnails;
    }
}
