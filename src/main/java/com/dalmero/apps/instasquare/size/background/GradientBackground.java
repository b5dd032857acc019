package com.dalmero.apps.instasquare.size.background;

import android.graphics.drawable.GradientDrawable;

/**
 * Two-colour gradient. colors must hold at least two entries, because toDrawable reads indexes 0
 * and 1 for sweep and radial types.
 */
public class GradientBackground implements Background {
    int[] colors = new int[2];
    GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    int gradientType = GradientDrawable.LINEAR_GRADIENT;
    GradientDrawable.Orientation endOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
    private String name = "";

    @Override
    public String getName() {
        return name;
    }

    public void setGradientType(int type){
        this.gradientType = type;
    }

    public void setOrientation(GradientDrawable.Orientation orientation){
        this.orientation = orientation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public GradientDrawable.Orientation getOrientation(){
        return orientation;
    }

    public void setEndOrientation(GradientDrawable.Orientation endOrientation) {
        this.endOrientation = endOrientation;
    }

    /**
     * Builds a new drawable on every call. Radial gradients swap the colours so that colors[1]
     * sits at the centre, and they get a fixed radius of 360 px. The gradient type is applied
     * last, after any rebuild.
     */
    public GradientDrawable toDrawable(){
        GradientDrawable drawable = new GradientDrawable(endOrientation, colors);
        if(gradientType == GradientDrawable.SWEEP_GRADIENT){
            // repeat the first color so the sweep closes without a seam
            int c1 = colors[0];
            int c2 = colors[1];
            int c3 = colors[0];
            drawable = new GradientDrawable(endOrientation, new int[] {c1, c2, c3});
        }
        if(gradientType == GradientDrawable.RADIAL_GRADIENT){
            int c1 = colors[1];
            int c2 = colors[0];
            drawable = new GradientDrawable(endOrientation, new int[] {c1, c2});
            drawable.setGradientRadius(360);
        }
        drawable.setGradientType(gradientType);
        return drawable;
    }

    public GradientDrawable.Orientation getEndOrientation() {
        return endOrientation;
    }

}
