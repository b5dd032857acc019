/*
 * Shows the bitmap cached in MainApplication with a strip of filter buttons, one per
 * Adjustment.items entry. A tap marks its button, runs that filter on the untouched original
 * through BitmapEffectTask and puts the result on screen via showBitmap, which also records it in
 * shown. Apply writes shown back to the cache with RESULT_OK. Reset returns to button 0 and the
 * original, and back or up leave the cache as it was.
 */
package com.dalmero.apps.instasquare;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmero.apps.instasquare.filter.Adjustment;
import com.dalmero.apps.instasquare.size.BitmapCallback;
import com.dalmero.apps.instasquare.size.BitmapEffectTask;

/**
 * Applies one of Adjustment.items to the cached bitmap. Apply hands the shown result back through
 * MainApplication's cached bitmap with RESULT_OK; back discards it.
 */
public class FilterActivity extends AppCompatActivity {
    /**
     * The cached bitmap as it was on entry; every filter starts from it, so looks never stack on
     * each other.
     */
    private Bitmap original;
    /**
     * The bitmap on screen: the original until a filter result arrives.
     */
    private Bitmap shown;
    private ImageView imageView;
    private LinearLayout filterContainer;
    /**
     * Shared by all filter buttons, which it tells apart by their tag.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the index into Adjustment.items set in buildFilterButtons.
            int position = (int) view.getTag();
            // The button is marked at once, before the filtered bitmap is ready.
            selectButton(position);
            BitmapEffectTask.execute(FilterActivity.this, original, Adjustment.items.get(position), new BitmapCallback() {
                @Override
                public void onBitmapReady(final Bitmap bitmap) {
                    // Posts the view update to the UI thread, whatever thread the callback arrives
                    // on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBitmap(bitmap);
                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Filter");
        }
        imageView = findViewById(R.id.img_filter);
        filterContainer = findViewById(R.id.filter_container);
        original = MainApplication.getCachedBitmap();
        // Without a cached bitmap there is nothing to filter; returning skips showBitmap and the
        // buttons, which would use the null original.
        if (original == null) {
            finish();
            return;
        }
        showBitmap(original);
        buildFilterButtons();
    }

    /**
     * One button per Adjustment.items entry, labelled with the filter's name. The first (NORMAL)
     * starts selected.
     */
    private void buildFilterButtons() {
        filterContainer.removeAllViews();
        // Buttons are a tenth of the screen height tall, with a quarter of that as side padding: a
        // 1920 px screen gives 192 px buttons padded 48 px on each side.
        int itemSize = MainApplication.screenHeight / 10;
        for (int i = 0; i < Adjustment.items.size(); i++) {
            TextView button = new TextView(this);
            // String.valueOf of the enum gives its constant name, such as SEPIA.
            button.setText(String.valueOf(Adjustment.items.get(i)));
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            button.setPadding(itemSize / 4, 0, itemSize / 4, 0);
            button.setBackgroundResource(R.drawable.pip_selector);
            button.setTag(i);
            button.setOnClickListener(filterClickListener);
            filterContainer.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemSize));
        }
        selectButton(0);
    }

    private void selectButton(int position) {
        // Only the child at position is selected, so pip_selector highlights one button; a
        // position outside the range clears them all.
        for (int i = 0; i < filterContainer.getChildCount(); i++) {
            filterContainer.getChildAt(i).setSelected(i == position);
        }
    }

    private void showBitmap(Bitmap bitmap) {
        shown = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /**
     * setCachedBitmap stores a copy of the shown bitmap.
     */
    private void saveResult() {
        MainApplication.setCachedBitmap(shown);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, discarding the filter.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mosiac, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up behaves like back, so it also discards the filter.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_apply) {
            saveResult();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_reset) {
            // Reset needs no task: button 0 is NORMAL, whose result is the original itself.
            selectButton(0);
            showBitmap(original);
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
