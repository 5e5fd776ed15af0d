package com.syrevan.LayoutRes;

import android.graphics.Bitmap;

/**
 * One button that a left swipe reveals behind a row of a list with a SwipeController.
 */
public interface SwipeControllerButtonHandler {

    int getUnderlayColor();

    Bitmap getIcon();

    /**
     * Runs the button's action on the row at this adapter position.
     */
    void onButtonClick(int position);
}
