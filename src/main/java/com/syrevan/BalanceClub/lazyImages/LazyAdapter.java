/*
 * Keeps an activity and fetches the layout inflater from its system services; the three-argument
 * constructor also creates an ImageLoader on the application context.
 */
package com.syrevan.BalanceClub.lazyImages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;

import java.util.List;

public class LazyAdapter {

    private Activity activity;
    /**
     * Static, so each constructor call replaces the inflater seen by every instance.
     */
    private static LayoutInflater inflater = null;
    /**
     * Stays null when the one-argument constructor is used.
     */
    public ImageLoader imageLoader;

    public LazyAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    public LazyAdapter(Activity a, List<String> d, ImageView imageview) {
        activity = a;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }
}
