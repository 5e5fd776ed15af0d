package com.syrevan.BalanceClub.lazyImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.syrevan.BalanceClub.library.SubPlanoTreino;

import java.util.ArrayList;

/**
 * Loads exercise images off the main thread through Picasso's cache and hands each bitmap to its
 * exercise (setImageExercise). The button shows the image of the first exercise.
 */
public class ImageLoaderExeImages {

    private final SubPlanoTreino firstExercise;
    /** Picasso keeps only weak references to its targets. */
    private final ArrayList<Target> targets = new ArrayList<>();

    public ImageLoaderExeImages(Context context, SubPlanoTreino firstExercise) {
        this.firstExercise = firstExercise;
    }

    public void DisplayImage(String url, final SubPlanoTreino exercicio, final ImageButton button) {
        if (url == null || url.isEmpty()) return;
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                exercicio.setImageExercise(bitmap);
                if (exercicio == firstExercise) button.setImageBitmap(bitmap);
                targets.remove(this);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                targets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        targets.add(target);
        Picasso.get().load(url).into(target);
    }
}
