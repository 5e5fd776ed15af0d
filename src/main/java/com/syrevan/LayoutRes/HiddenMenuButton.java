package com.syrevan.LayoutRes;

import android.graphics.Bitmap;

/**
 * A swipe button with its colour, icon and a type that tells its action apart. Subclasses give
 * the action in onButtonClick.
 */
public class HiddenMenuButton implements SwipeControllerButtonHandler {

    private final Integer underlayColor;
    private final Bitmap icon;
    private final Integer type;

    public HiddenMenuButton(Integer underlayColor, Bitmap icon, Integer type) {
        this.underlayColor = underlayColor;
        this.icon = icon;
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    @Override
    public int getUnderlayColor() {
        return underlayColor;
    }

    @Override
    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public void onButtonClick(int position) {
    }
}
