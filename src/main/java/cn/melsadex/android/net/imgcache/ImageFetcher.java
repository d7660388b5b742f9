package cn.melsadex.android.net.imgcache;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads images from URLs into views (over Glide), fading each one in. */
public class ImageFetcher {
    private final Context context;
    private int fadeInDuration;

    public ImageFetcher(Context context) {
        this.context = context;
    }

    public void setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public void loadImage(String url, ImageView imageView) {
        Glide.with(context).load(url).crossFade(fadeInDuration).into(imageView);
    }
}
