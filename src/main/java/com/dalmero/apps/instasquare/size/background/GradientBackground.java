/*
 * Holds two colors, an orientation and a GradientDrawable gradient type, and builds a new
 * GradientDrawable from them on each toDrawable call.
 */
package com.dalmero.apps.instasquare.size.background;

import android.graphics.drawable.GradientDrawable;

public class GradientBackground implements Background {
    /**
     * toDrawable reads indexes 0 and 1 for the sweep and radial types, so any array set here needs
     * at least two colors.
     */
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

    public GradientDrawable toDrawable(){
        // Starts from the stored colors in endOrientation. The sweep and radial cases below
        // replace this drawable with one built from a new color array.
        GradientDrawable drawable = new GradientDrawable(endOrientation, colors);
        if(gradientType == GradientDrawable.SWEEP_GRADIENT){
            // repeat the first color so the sweep closes without a seam
            drawable = new GradientDrawable(endOrientation, new int[] {colors[0], colors[1], colors[0]});
        }
        if(gradientType == GradientDrawable.RADIAL_GRADIENT){
            // Colors are reversed so colors[1] sits at the center and colors[0] at the edge; for
            // example, {A, B} becomes {B, A}. The radius of 360 is in pixels.
            drawable = new GradientDrawable(endOrientation, new int[] {colors[1], colors[0]});
            drawable.setGradientRadius(360);
        }
        // Set last so the type applies to whichever drawable the branches above left in place.
        drawable.setGradientType(gradientType);
        return drawable;
    }

    public GradientDrawable.Orientation getEndOrientation() {
        return endOrientation;
    }

}
