/*
 * A selectable tile for one image adjustment, with an icon loaded from the app's assets above an
 * upper-cased label. setData builds both the asset path and the label from one name. setSelected
 * tints the icon and label blue or restores them.
 */
package com.dalmero.apps.instasquare.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmero.apps.instasquare.R;

import java.io.InputStream;
import java.util.Locale;

public class AdjustItemView extends FrameLayout {
    private ImageView imageView;
    private TextView label;

    public AdjustItemView(Context context) {
        super(context);
        this.initViews();
    }

    private void initViews() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_adjust_bottom, this, true);
        imageView = findViewById(R.id.imageview);
        label = this.findViewById(R.id.textview);
    }

    public void setImageAndLabel(String imagePath, String label) {
        // A missing or unreadable asset is swallowed, which leaves the previous image in place
        // while the label is still set.
        try (InputStream in = this.getContext().getAssets().open(imagePath)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
        }

        this.label.setText(label);
    }

    public void setData(String name) {
        // For example, name "contrast" loads "images/adjusts/contrast.png" and shows "CONTRAST";
        // Locale.ENGLISH keeps the casing the same on every device locale.
        this.setImageAndLabel("images/adjusts/" + name + ".png", name.toUpperCase(Locale.ENGLISH));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // MULTIPLY blends the blue into the icon's own pixels, so transparent areas stay
            // transparent.
            imageView.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.color_btn_blue_txt), PorterDuff.Mode.MULTIPLY);
            label.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_btn_blue_txt));
        } else {
            imageView.clearColorFilter();
            label.setTextColor(Color.WHITE);
        }

    }
}
