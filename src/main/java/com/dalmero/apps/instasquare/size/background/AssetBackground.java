/*
 * Describes a background stored as image files in the app's assets under "images/", with a small
 * icon path for previews and a separate image path for the full background. loadBitmap decodes the
 * icon to a Bitmap, while toBitmapDrawable decodes the full image into a dithered BitmapDrawable,
 * optionally repeated. setContext must be called before either load, and both return null instead
 * of throwing when anything fails.
 */
package com.dalmero.apps.instasquare.size.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class AssetBackground implements Background {
    private String name = "";
    private String iconPath = "";
    private Context context;
    private String imagePath;

    @Override
    public String getName() {
        return name;
    }

    // 0 = no tiling, 1 = repeat in both directions
    private int tileMode = 0;


    public void setTileMode(int tileMode) {
        this.tileMode = tileMode;
    }


    public void setContext(Context context) {
        this.context = context;
    }


    public void setName(String name) {
        this.name = name;
    }


    /**
     * The asset opened is "images/" + iconPath, and the stream is closed by try-with-resources.
     * Any exception, including a missing file or an unset context, yields null.
     */
    public Bitmap loadBitmap() {
        try (InputStream is = context.getAssets().open("images/" + this.iconPath)) {

            return BitmapFactory.decodeStream(is);

        } catch (Exception ignored) {
            return null;
        }
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public BitmapDrawable toBitmapDrawable() {
        try (InputStream is = context.getAssets().open("images/" + this.imagePath)) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(is));
            drawable.setDither(true);
            // With tile mode 0 the drawable stays untiled and with 1 it repeats on both axes. Any
            // other value discards the decoded image and returns null.
            if (this.tileMode != 0) {
                if (this.tileMode == 1) {
                    drawable.setTileModeX(Shader.TileMode.REPEAT);
                    drawable.setTileModeY(Shader.TileMode.REPEAT);
                } else {
                    return null;
                }
            }
            return drawable;
        } catch (Exception ignored) {
            return null;
        }
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }



}
