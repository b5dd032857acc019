package com.dalmero.apps.instasquare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.dalmero.apps.instasquare.share.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Grid of the saved pictures in ShareUtils.picturesDir, newest first. Tap opens one in
 * SaveActivity, long-press selects, and while a selection exists taps toggle it.
 */
public class SavedActivity extends AppCompatActivity {
    /**
     * Held by reference by the adapter, so it is changed in place.
     */
    private final List<String> items = new ArrayList<>();
    private SavedImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        RecyclerView recyclerView = findViewById(R.id.recycler_saved);
        recyclerView.setLayoutManager(new GridLayoutManager(this, MainApplication.screenWidth / MainApplication.thumbSize));
        // The adapter exists before the toolbar, since the menu reads it.
        adapter = new SavedImageAdapter(this, items);
        recyclerView.setAdapter(adapter);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Saved");
        }
    }

    /**
     * Reloads on every return, so pictures saved or deleted elsewhere show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadItems();
    }

    /**
     * Lists the .jpg, .jpeg and .png files of the pictures folder, newest first, and drops the
     * selection, whose positions no longer hold.
     */
    private void loadItems() {
        items.clear();
        File[] files = new File(ShareUtils.picturesDir).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    long t1 = f1.lastModified();
                    long t2 = f2.lastModified();
                    return t1 < t2 ? 1 : (t1 > t2 ? -1 : 0);
                }
            });
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    items.add(file.getAbsolutePath());
                }
            }
        }
        adapter.clearSelection();
        adapter.setLoading(false);
        invalidateOptionsMenu();
    }

    /**
     * Called by SavedImageAdapter on a tap: opens the picture, or toggles it while a selection
     * exists.
     */
    public void onItemClick(Integer position) {
        if (adapter.getSelectedCount() > 0) {
            toggleSelection(position);
        } else {
            Intent intent = new Intent(this, SaveActivity.class);
            intent.setData(Uri.fromFile(new File(items.get(position))));
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Called by SavedImageAdapter on a long press.
     */
    public void toggleSelection(int position) {
        adapter.toggleSelection(position);
        invalidateOptionsMenu();
    }

    private void deleteSelected() {
        for (String path : adapter.getSelectedItems()) {
            new File(path).delete();
            items.remove(path);
        }
        adapter.clearSelection();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_saved, menu);
        menu.findItem(R.id.menu_select_all).setTitle(adapter.getSelectedCount() > 0 && adapter.isAllSelected() ? "Select none" : "Select all");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_select_all) {
            if (adapter.isAllSelected()) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
            invalidateOptionsMenu();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_delete) {
            deleteSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
