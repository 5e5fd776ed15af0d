package com.syrevan.BalanceClub.lazyImages;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.HashSet;

/**
 * Loads images off the main thread through Picasso's cache. An empty or failed URL keeps the
 * image the caller set.
 */
public class ImageLoader {

    private final HashSet<String> loadedUrls = new HashSet<>();

    public ImageLoader(Context context) {
    }

    public void DisplayImage(String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            Picasso.get().cancelRequest(imageView);
            return;
        }
        loadedUrls.add(url);
        Picasso.get().load(url).noPlaceholder().into(imageView);
    }

    public void clearCache() {
        for (String url : loadedUrls) Picasso.get().invalidate(url);
        loadedUrls.clear();
    }
}
