package com.melsadex.join.homed.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saves pictures to the phone's album (the system media store) and shares them with the apps
 * that take pictures, through the album's content URIs.
 */
public class ImageSaver {

    /**
     * Screens call it before saving or sharing; the media store needs nothing set up, so there is
     * nothing to do.
     */
    public static void init(Context context) {
    }

    /** Adds the picture to the album under the name; null when the album does not take it. */
    private static Uri insert(Context context, String name, Bitmap bitmap) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
        return url == null ? null : Uri.parse(url);
    }

    public static void saveImage(Context context, String name, Bitmap bitmap) {
        Uri uri = insert(context, name, bitmap);
        Toast.makeText(context, uri != null ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
    }

    public static void shareImage(Context context, String name, Bitmap bitmap) {
        shareImages(context, Collections.singletonList(name), Collections.singletonList(bitmap));
    }

    /** names.get(i) is the name of bitmaps.get(i). */
    public static void shareImages(Context context, List<String> names, List<Bitmap> bitmaps) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            Uri uri = insert(context, names.get(i), bitmaps.get(i));
            if (uri != null) {
                uris.add(uri);
            }
        }
        if (uris.isEmpty()) {
            Toast.makeText(context, "图片分享失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享图片"));
    }
}
