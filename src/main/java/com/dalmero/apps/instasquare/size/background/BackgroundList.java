/*
 * Builds one category of backgrounds, chosen by the type passed to the constructor, and keeps them
 * in an ordered list for display and lookup by name. The constructor branches on the type and
 * calls the create helpers. These fill in solid colors (ColorBackground), two-color gradients
 * (GradientBackground) or asset images (AssetBackground), handing each the shared Context where it
 * needs one. Callers then read the whole list through getItems or fetch one entry with findByName.
 * A type that matches none of the branches leaves the list empty.
 */
package com.dalmero.apps.instasquare.size.background;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

import com.dalmero.apps.instasquare.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundList {
    /**
     * Category codes compared with the constructor's type argument. TYPE_FRESH lists solid colors
     * and TYPE_GRADIENT lists gradients; TYPE_NEW, TYPE_DECORATION, TYPE_TEXTURE and TYPE_MATERIAL
     * list asset images.
     */
    public static int TYPE_FRESH = 0;
    public static int TYPE_GRADIENT = 1;
    public static int TYPE_NEW = 2;
    public static int TYPE_DECORATION = 3;
    public static int TYPE_TEXTURE = 4;
    public static int TYPE_MATERIAL = 5;

    /**
     * Fixed at construction; it alone decides which entries the list holds.
     */
    private final int type;

    /**
     * Filled once by the constructor in a fixed order, which is the order getItems returns and the
     * order findByName scans.
     */
    private final List<Background> items = new ArrayList<Background>();
    /**
     * Kept so the create helpers can resolve color resources and hand it to asset and color
     * backgrounds, which need it later to load files and colors.
     */
    private final Context context;

    public BackgroundList(Context context, int type) {
        this.context = context;
        this.items.clear();
        this.type = type;
        if (this.type == TYPE_FRESH) {
            // The first two entries use the platform's white and black, and the rest use the app's
            // own color resources.
            this.items.add(createColor("bg_fresh0", android.R.color.white));
            this.items.add(createColor("bg_fresh30", android.R.color.black));
            this.items.add(createColor("bg_fresh1", R.color.box_bg_fresh1));
            this.items.add(createColor("bg_fresh2", R.color.box_bg_fresh2));
            this.items.add(createColor("bg_fresh3", R.color.box_bg_fresh3));
            this.items.add(createColor("bg_fresh4", R.color.box_bg_fresh4));
            this.items.add(createColor("bg_fresh5", R.color.box_bg_fresh5));
            this.items.add(createColor("bg_fresh6", R.color.box_bg_fresh6));
            this.items.add(createColor("bg_fresh7", R.color.box_bg_fresh7));
            this.items.add(createColor("bg_fresh8", R.color.box_bg_fresh8));
            this.items.add(createColor("bg_fresh9", R.color.box_bg_fresh9));
            this.items.add(createColor("bg_fresh10", R.color.box_bg_fresh10));
            this.items.add(createColor("bg_fresh11", R.color.box_bg_fresh11));
            this.items.add(createColor("bg_fresh12", R.color.box_bg_fresh12));
            this.items.add(createColor("bg_fresh13", R.color.box_bg_fresh13));
            this.items.add(createColor("bg_fresh14", R.color.box_bg_fresh14));
            this.items.add(createColor("bg_fresh15", R.color.box_bg_fresh15));
            this.items.add(createColor("bg_fresh16", R.color.box_bg_fresh16));
            this.items.add(createColor("bg_fresh17", R.color.box_bg_fresh17));
            this.items.add(createColor("bg_fresh18", R.color.box_bg_fresh18));
            this.items.add(createColor("bg_fresh19", R.color.box_bg_fresh19));
            this.items.add(createColor("bg_fresh20", R.color.box_bg_fresh20));
            this.items.add(createColor("bg_fresh21", R.color.box_bg_fresh21));
            this.items.add(createColor("bg_fresh22", R.color.box_bg_fresh22));
            this.items.add(createColor("bg_fresh23", R.color.box_bg_fresh23));
            this.items.add(createColor("bg_fresh24", R.color.box_bg_fresh24));
            this.items.add(createColor("bg_fresh25", R.color.box_bg_fresh25));
            // From here each name's number is one higher than its color resource's number, e.g.
            // bg_fresh27 uses box_bg_fresh26. findByName matches on these exact name strings.
            this.items.add(createColor("bg_fresh27", R.color.box_bg_fresh26));
            this.items.add(createColor("bg_fresh28", R.color.box_bg_fresh27));
            this.items.add(createColor("bg_fresh29", R.color.box_bg_fresh28));
        } else if (this.type == TYPE_GRADIENT) {
            // Each gradient resolves its two colors now. The last argument is the GradientDrawable
            // gradient type, where 0 is LINEAR_GRADIENT.
            this.items.add(createGradient("gradient1", R.color.com_bg_gradient_1_1, R.color.com_bg_gradient_1_2, GradientDrawable.Orientation.LEFT_RIGHT, 0));
            this.items.add(createGradient("gradient2", R.color.com_bg_gradient_2_1, R.color.com_bg_gradient_2_2, GradientDrawable.Orientation.LEFT_RIGHT, 0));
            this.items.add(createGradient("gradient3", R.color.com_bg_gradient_3_1, R.color.com_bg_gradient_3_2, GradientDrawable.Orientation.TR_BL, 0));
            this.items.add(createGradient("gradient4", R.color.com_bg_gradient_4_1, R.color.com_bg_gradient_4_2, GradientDrawable.Orientation.TOP_BOTTOM, 0));
            this.items.add(createGradient("gradient5", R.color.com_bg_gradient_5_1, R.color.com_bg_gradient_5_2, GradientDrawable.Orientation.TL_BR, 0));
            this.items.add(createGradient("gradient6", R.color.com_bg_gradient_6_1, R.color.com_bg_gradient_6_2, GradientDrawable.Orientation.TOP_BOTTOM, 0));
            this.items.add(createGradient("gradient7", R.color.com_bg_gradient_7_1, R.color.com_bg_gradient_7_2, GradientDrawable.Orientation.TL_BR, 0));
            this.items.add(createGradient("gradient8", R.color.com_bg_gradient_8_1, R.color.com_bg_gradient_8_2, GradientDrawable.Orientation.TOP_BOTTOM, 0));
            this.items.add(createGradient("gradient9", R.color.com_bg_gradient_9_1, R.color.com_bg_gradient_9_2, GradientDrawable.Orientation.LEFT_RIGHT, 0));
            this.items.add(createGradient("gradient10", R.color.com_bg_gradient_10_1, R.color.com_bg_gradient_10_2, GradientDrawable.Orientation.TL_BR, 0));
            this.items.add(createGradient("gradient11", R.color.com_bg_gradient_11_1, R.color.com_bg_gradient_11_2, GradientDrawable.Orientation.TOP_BOTTOM, 0));
            this.items.add(createGradient("gradient12", R.color.com_bg_gradient_12_1, R.color.com_bg_gradient_12_2, GradientDrawable.Orientation.TL_BR, 0));
            this.items.add(createGradient("gradient13", R.color.com_bg_gradient_13_1, R.color.com_bg_gradient_13_2, GradientDrawable.Orientation.LEFT_RIGHT, 0));
            this.items.add(createGradient("gradient14", R.color.com_bg_gradient_14_1, R.color.com_bg_gradient_14_2, GradientDrawable.Orientation.TL_BR, 0));
            // The only entry with type 1, GradientDrawable.RADIAL_GRADIENT, so its toDrawable
            // swaps the two colors and sets a radius of 360.
            this.items.add(createGradient("gradient15", R.color.com_bg_gradient_15_1, R.color.com_bg_gradient_15_2, GradientDrawable.Orientation.TR_BL, 1));
            this.items.add(createGradient("gradient16", R.color.com_bg_gradient_16_1, R.color.com_bg_gradient_16_2, GradientDrawable.Orientation.TOP_BOTTOM, 0));
            this.items.add(createGradient("gradient17", R.color.com_bg_gradient_17_1, R.color.com_bg_gradient_17_2, GradientDrawable.Orientation.LEFT_RIGHT, 0));
            this.items.add(createGradient("gradient18", R.color.com_bg_gradient_18_1, R.color.com_bg_gradient_18_2, GradientDrawable.Orientation.LEFT_RIGHT, 0));
            this.items.add(createGradient("gradient19", R.color.com_bg_gradient_19_1, R.color.com_bg_gradient_19_2, GradientDrawable.Orientation.TOP_BOTTOM, 0));
            this.items.add(createGradient("gradient20", R.color.com_bg_gradient_20_1, R.color.com_bg_gradient_20_2, GradientDrawable.Orientation.TR_BL, 0));
            this.items.add(createGradient("gradient21", R.color.com_bg_gradient_21_1, R.color.com_bg_gradient_21_2, GradientDrawable.Orientation.TL_BR, 0));
            this.items.add(createGradient("gradient22", R.color.com_bg_gradient_22_1, R.color.com_bg_gradient_22_2, GradientDrawable.Orientation.TL_BR, 0));
            this.items.add(createGradient("gradient23", R.color.com_bg_gradient_23_1, R.color.com_bg_gradient_23_2, GradientDrawable.Orientation.TR_BL, 0));
            this.items.add(createGradient("gradient24", R.color.com_bg_gradient_24_1, R.color.com_bg_gradient_24_2, GradientDrawable.Orientation.LEFT_RIGHT, 0));
            this.items.add(createGradient("gradient25", R.color.com_bg_gradient_25_1, R.color.com_bg_gradient_25_2, GradientDrawable.Orientation.TR_BL, 0));
            this.items.add(createGradient("gradient26", R.color.com_bg_gradient_26_1, R.color.com_bg_gradient_26_2, GradientDrawable.Orientation.TR_BL, 0));
            this.items.add(createGradient("gradient27", R.color.com_bg_gradient_27_1, R.color.com_bg_gradient_27_2, GradientDrawable.Orientation.TOP_BOTTOM, 0));
            this.items.add(createGradient("gradient28", R.color.com_bg_gradient_28_1, R.color.com_bg_gradient_28_2, GradientDrawable.Orientation.TL_BR, 0));
            this.items.add(createGradient("gradient29", R.color.com_bg_gradient_29_1, R.color.com_bg_gradient_29_2, GradientDrawable.Orientation.LEFT_RIGHT, 0));
            this.items.add(createGradient("gradient30", R.color.com_bg_gradient_30_1, R.color.com_bg_gradient_30_2, GradientDrawable.Orientation.TOP_BOTTOM, 0));
        } else if (this.type == TYPE_DECORATION) {
            // Sixteen tiled decorations, named decoration1 to decoration16, each with the full
            // image D<i>.jpg.
            for (int i = 1; i <= 16; i++) {
                // Icons 15 and 16 are JPEG files, while 1 to 14 use PNG icons. For example, i = 15
                // gives the icon "background/decoration/D15_icon.jpg".
                if (i > 14) {
                    this.items.add(createTiledAsset("decoration" + i, 1, "background/decoration/D" + i + "_icon.jpg", "background/decoration/D" + i + ".jpg"));
                    continue;
                }
                this.items.add(createTiledAsset("decoration" + i, 1, "background/decoration/D" + i + "_icon.png", "background/decoration/D" + i + ".jpg"));
            }
        } else if (this.type == TYPE_MATERIAL) {
            // Twelve tiled materials, material1 to material12, with a PNG icon and image. For
            // example, i = 3 gives "background/materials/M3_icon.png" and
            // "background/materials/M3.png".
            for (int i = 1; i <= 12; i++) {
                this.items.add(createTiledAsset("material" + i, 1, "background/materials/M" + i + "_icon.png", "background/materials/M" + i + ".png"));
            }
        } else if (this.type == TYPE_TEXTURE) {
            // Fourteen tiled textures, texture1 to texture14, follow the same path pattern under
            // background/texture with a T prefix.
            for (int i = 1; i <= 14; i++) {
                this.items.add(createTiledAsset("texture" + i, 1, "background/texture/T" + i + "_icon.png", "background/texture/T" + i + ".png"));
            }
        } else if (this.type == TYPE_NEW) {
            // Untiled asset backgrounds whose names carry a zero-padded number. The numbers are
            // not consecutive, so names cannot be derived from a loop index.
            this.items.add(createAsset("new002", "bg/bg/2_icon.png", "bg/bg/2.jpg"));
            // Where the icon and image paths match, the icon file itself is decoded as the full
            // background.
            this.items.add(createAsset("new004", "bg/bg/4_icon.png", "bg/bg/4_icon.png"));
            this.items.add(createAsset("new005", "bg/bg/5_icon.png", "bg/bg/5_icon.png"));
            this.items.add(createAsset("new010", "bg/bg/10_icon.png", "bg/bg/10_icon.png"));
            this.items.add(createAsset("new011", "bg/bg/11_icon.png", "bg/bg/11_icon.png"));
            this.items.add(createAsset("new012", "bg/bg/12_icon.png", "bg/bg/12.jpg"));
            this.items.add(createAsset("new013", "bg/bg/13_icon.png", "bg/bg/13.jpg"));
            this.items.add(createAsset("new014", "bg/bg/14_icon.png", "bg/bg/14_icon.png"));
            this.items.add(createAsset("new016", "bg/bg/16_icon.png", "bg/bg/16.jpg"));
            this.items.add(createAsset("new017", "bg/bg/17_icon.png", "bg/bg/17.jpg"));
            this.items.add(createAsset("new018", "bg/bg/18_icon.png", "bg/bg/18_icon.png"));
            this.items.add(createAsset("new019", "bg/bg/19_icon.png", "bg/bg/19_icon.png"));
            this.items.add(createAsset("new022", "bg/bg/22_icon.png", "bg/bg/22.jpg"));
            this.items.add(createAsset("new024", "bg/bg/24_icon.png", "bg/bg/24_icon.png"));
            this.items.add(createAsset("new025", "bg/bg/25_icon.png", "bg/bg/25.jpg"));
            this.items.add(createAsset("new026", "bg/bg/26_icon.png", "bg/bg/26.jpg"));
            this.items.add(createAsset("new034", "bg/bg/34_icon.png", "bg/bg/34_icon.png"));
            this.items.add(createAsset("new035", "bg/bg/35_icon.png", "bg/bg/35_icon.png"));
            this.items.add(createAsset("new036", "bg/bg/36_icon.png", "bg/bg/36_icon.png"));
            this.items.add(createAsset("new037", "bg/bg/37_icon.png", "bg/bg/37_icon.png"));
            this.items.add(createAsset("new038", "bg/bg/38_icon.png", "bg/bg/38_icon.png"));
            this.items.add(createAsset("new039", "bg/bg/39_icon.png", "bg/bg/39.jpg"));
            this.items.add(createAsset("new043", "bg/bg/43_icon.png", "bg/bg/43.jpg"));
            this.items.add(createAsset("new044", "bg/bg/44_icon.png", "bg/bg/44.jpg"));
            this.items.add(createAsset("new045", "bg/bg/45_icon.png", "bg/bg/45_icon.png"));
            this.items.add(createAsset("new046", "bg/bg/46_icon.png", "bg/bg/46_icon.png"));
            this.items.add(createAsset("new048", "bg/bg/48_icon.png", "bg/bg/48_icon.png"));
            this.items.add(createAsset("new049", "bg/bg/49_icon.png", "bg/bg/49_icon.png"));
            this.items.add(createAsset("new050", "bg/bg/50_icon.png", "bg/bg/50_icon.png"));
        }
    }

    /**
     * Resolves both color resources immediately, so the gradient keeps the colors as they are at
     * construction and does not re-read them later. The same orientation is stored as both
     * orientation and end orientation, and GradientBackground.toDrawable draws with the end
     * orientation.
     */
    protected GradientBackground createGradient(String name, int res1, int res2, GradientDrawable.Orientation orientation, int gradientType) {
        int color1 = ContextCompat.getColor(context, res1);
        int color2 = ContextCompat.getColor(context, res2);

        GradientBackground item = new GradientBackground();
        item.setName(name);
        item.setColors(new int[]{color1, color2});
        item.setEndOrientation(orientation);
        item.setOrientation(orientation);
        item.setGradientType(gradientType);
        return item;
    }

    /**
     * Creates an asset background with the given tile mode. Every caller in the constructor passes
     * 1, which makes the full image repeat on both axes. Icon and image paths are relative to the
     * assets' images folder.
     */
    protected AssetBackground createTiledAsset(String name, int tile, String icon, String image) {
        AssetBackground item = new AssetBackground();
        item.setContext(context);
        item.setName(name);
        item.setTileMode(tile);
        item.setIconPath(icon);
        item.setImagePath(image);
        return item;
    }

    /**
     * Same as createTiledAsset with tile mode 0, so the full image is drawn once, not repeated.
     */
    protected AssetBackground createAsset(String name, String icon, String image) {
        AssetBackground item = new AssetBackground();
        item.setContext(context);
        item.setName(name);
        item.setTileMode(0);
        item.setIconPath(icon);
        item.setImagePath(image);
        return item;
    }


    /**
     * Unlike createGradient, stores only the resource id, so ColorBackground resolves the actual
     * color through the context on each getColor call.
     */
    protected ColorBackground createColor(String name, int res) {
        ColorBackground item = new ColorBackground();
        item.setContext(context);
        item.setName(name);
        item.setColorRes(res);
        return item;
    }

    /**
     * Linear scan that returns the first item whose name equals the argument, or null when none
     * matches. A null argument also gives null because equals(null) is false. With duplicate
     * names, later entries would be unreachable.
     */
    public Background findByName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            Background item = this.items.get(i);
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this object's contents and
     * later findByName results.
     */
    public List<Background> getItems() {
        return items;
    }

}
