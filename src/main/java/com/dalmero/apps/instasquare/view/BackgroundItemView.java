/*
 * A selectable tile for one background choice, with an image from the app's assets and an optional
 * text label. setSelected shows a selected state through the tile's background colour and a blue
 * label. Deselecting restores the normal background and a white label.
 */
package com.dalmero.apps.instasquare.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmero.apps.instasquare.R;

import java.io.InputStream;

public class BackgroundItemView extends LinearLayout {
    private ImageView imageView;
    private TextView label;

    public BackgroundItemView(Context context) {
        super(context);
        this.initViews();
    }

    private void initViews() {
        ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_bg_item, this, true);
        imageView = this.findViewById(R.id.imageview);
        this.label = this.findViewById(R.id.textview);
    }

    /**
     * Sets only the image; the label keeps whatever text it had, and a missing asset leaves the
     * old image unchanged.
     */
    public void setImage(String imagePath) {
        try (InputStream in = this.getContext().getAssets().open(imagePath)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
        }
    }

    public void setImageAndLabel(String imagePath, String label) {
        // Decoding errors are swallowed, so the label is still updated when the asset cannot be
        // opened.
        try (InputStream in = this.getContext().getAssets().open(imagePath)) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
        }

        this.label.setText(label);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // Selection is shown on the tile's background rather than by tinting the image.
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colo_selected));
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.color_btn_blue_txt));
        } else {
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_none));
            // Also clears any colour filter on the image when the tile is deselected.
            imageView.clearColorFilter();
            label.setTextColor(Color.WHITE);
        }

    }
}
