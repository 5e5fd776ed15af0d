package com.syrevan.BalanceClub.lazyImages;

import android.content.Context;

/**
 * Loads employees' photos: the same loading and cache as ImageLoader.
 */
public class ImageLoaderImageProf extends ImageLoader {

    public ImageLoaderImageProf(Context context) {
        super(context);
    }
}
