/*
 * Loads the albums and images once through MediaLoadTask, then fills an album spinner headed by
 * All and a thumbnail grid. Choosing a spinner entry rebuilds the grid from the loaded images of
 * that bucket. Tapping a cell, reported by ImagePickerAdapter, ends the activity with RESULT_OK
 * and the image's file Uri. Both lists stay empty until the load callback runs.
 */
package com.dalmero.apps.instasquare;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalmero.apps.instasquare.share.Album;
import com.dalmero.apps.instasquare.share.MediaItem;
import com.dalmero.apps.instasquare.share.MediaLoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the MediaStore images, narrowed to one album by the spinner. The picked image goes back
 * as the result data Uri.
 */
public class ImagePickerActivity extends AppCompatActivity {
    private ImagePickerAdapter adapter;
    private Spinner albumSpinner;
    /**
     * Filled by the load callback. Spinner position i > 0 stands for albums.get(i - 1).
     */
    private List<Album> albums = new ArrayList<>();
    private List<MediaItem> mediaItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        albumSpinner = findViewById(R.id.spinner_album);
        RecyclerView recyclerView = findViewById(R.id.recycler_images);
        // One column per thumbnail width: thumbSize is a third or a quarter of the screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(this, MainApplication.screenWidth / MainApplication.thumbSize));
        // The grid starts empty and is filled by the load callback.
        adapter = new ImagePickerAdapter(this, new ArrayList<MediaItem>());
        recyclerView.setAdapter(adapter);
        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showAlbum(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        MediaLoadTask.start(this, new MediaLoadTask.LoadCallback() {
            @Override
            public void onLoaded(List<Album> loadedAlbums, List<MediaItem> loadedItems) {
                // Copied into lists the activity owns; showAlbum reads them on every spinner
                // change.
                albums = new ArrayList<>(loadedAlbums);
                mediaItems = new ArrayList<>(loadedItems);
                List<String> names = new ArrayList<>();
                // This extra leading entry is why album positions are offset by one.
                names.add("All");
                for (Album album : albums) {
                    names.add(album.getBucketName());
                }
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(ImagePickerActivity.this, android.R.layout.simple_spinner_item, names);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                albumSpinner.setAdapter(spinnerAdapter);
                // Shows every image right away, matching the All entry the spinner starts on.
                adapter.setItems(mediaItems);
            }
        });
    }

    /**
     * Position 0 shows every image, position i the images of albums.get(i - 1).
     */
    private void showAlbum(int position) {
        if (position == 0) {
            adapter.setItems(mediaItems);
        } else {
            // For example, position 2 reads albums.get(1), and the grid keeps only the images with
            // that bucket id, in loaded order.
            long bucketId = albums.get(position - 1).getBucketId();
            List<MediaItem> items = new ArrayList<>();
            for (MediaItem item : mediaItems) {
                if (item.getBucketId() == bucketId) {
                    items.add(item);
                }
            }
            adapter.setItems(items);
        }
    }

    /**
     * Called by ImagePickerAdapter when a cell is tapped.
     */
    public void onImageSelected(MediaItem item) {
        Intent data = new Intent();
        // The path becomes a file Uri, which the caller receives as the result's data.
        data.setData(Uri.fromFile(new File(item.getPath())));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the load started in onCreate, if it is still running, before the activity goes
        // away.
        MediaLoadTask.cancelCurrent();
        super.onDestroy();
    }
}
