package com.syrevan.BalanceClub.lazyImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.syrevan.BalanceClub.VirtualGymListClassesActivity.ClassesItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads a class's image off the main thread (Picasso) and gives it to every class of every cached
 * day that shows that image. A failed load leaves the classes without one.
 */
public class ImageLoaderImageGroupClass {

    /** Picasso keeps only weak references to its targets: these stay until their load ends. */
    private final HashSet<Target> loading = new HashSet<>();

    public ImageLoaderImageGroupClass(Context context) {
    }

    public void DisplayImage(String url, final LinkedHashMap<String, ArrayList<ClassesItem>> cache, final String imgName) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                loading.remove(this);
                for (Map.Entry<String, ArrayList<ClassesItem>> day : cache.entrySet())
                    for (ClassesItem item : day.getValue())
                        if (imgName.equals(item.nome_imagem)) item.setImagem(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                loading.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        loading.add(target);
        Picasso.get().load(url).into(target);
    }
}
