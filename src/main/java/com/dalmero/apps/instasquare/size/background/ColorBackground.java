/*
 * Holds a background color given either as a color resource id, resolved through a Context, or as
 * a plain color int.
 */
package com.dalmero.apps.instasquare.size.background;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorBackground implements Background {
    private String name;
    private int color = 0;
    private int colorRes = 0;
    private Context context;

    /**
     * BackgroundList sets the context with setContext right after using this constructor.
     */
    ColorBackground() {
    }

    public ColorBackground(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A nonzero resource id wins and is resolved on each call, so it needs a context. With id 0,
     * the value from setColor is returned, which defaults to 0.
     */
    public int getColor() {
        if (colorRes != 0) {
            return ContextCompat.getColor(context, colorRes);
        }
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }



}
