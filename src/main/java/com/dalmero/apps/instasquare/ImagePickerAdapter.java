/*
 * Adapts a list of gallery media items to a RecyclerView grid of square thumbnails for picking one
 * image. The list starts empty in the loading state, so the grid shows a single loading cell until
 * setItems fills it and clears the flag. After that an empty list shows one empty-state cell. A
 * tap on a thumbnail reads the position stored in its tag and hands that item to the activity's
 * onImageSelected.
 */
package com.dalmero.apps.instasquare;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmero.apps.instasquare.cache.ImageLoader;
import com.dalmero.apps.instasquare.share.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static int TYPE_LOADING = 0;
    private static int TYPE_EMPTY = 2;
    private static int TYPE_ITEM = 1;
    /**
     * The adapter's own list; the constructor's items argument is not read, so content arrives
     * only through setItems.
     */
    private final List<MediaItem> items;
    private boolean loading;
    private View.OnClickListener clickListener;
    private int emptySize;
    private LayoutInflater inflater;
    private int imageSize;
    private ImagePickerActivity activity;

    public ImagePickerAdapter(ImagePickerActivity activity, List<MediaItem> items) {
        loading = false;
        // One listener is shared by all thumbnails; it works only because onBindViewHolder stores
        // each cell's current position as an Integer tag.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerAdapter.this.activity.onImageSelected(ImagePickerAdapter.this.items.get((Integer) v.getTag()));
            }
        };
        this.items = new ArrayList<>();
        // These literal sizes are placeholders that the last two constructor lines replace with
        // the MainApplication values.
        imageSize = 200;
        emptySize = 400;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.items.clear();
        this.loading = true;
        imageSize = MainApplication.thumbSize;
        emptySize = MainApplication.screenWidth;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the loading or empty-state cell has a position
        // to occupy.
        return items.size() == 0 ? 1 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            MediaItem item = items.get(position);
            ((ImageHolder) holder).thumbnail.setTag(position);
            ImageLoader.getInstance().displayImage(item.getPath(), ((ImageHolder) holder).container);
        }
    }

    /**
     * Replaces the whole content and ends the loading state; after this an empty newItems shows
     * the empty-state cell instead of the loading cell.
     */
    public void setItems(List<MediaItem> newItems) {
        items.clear();
        items.addAll(newItems);
        loading = false;
        this.notifyDataSetChanged();
    }

    // An empty list shows a placeholder cell while loading and an empty-state cell afterwards.
    @Override
    public int getItemViewType(int position) {
        return this.items == null ? TYPE_LOADING : (this.loading && this.items.size() == 0 ? TYPE_LOADING : (this.items.size() == 0 ? TYPE_EMPTY : TYPE_ITEM));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            View view = this.inflater.inflate(R.layout.layout_row_image, parent, false);
            // The cast requires the RecyclerView to use a GridLayoutManager, since the inflated
            // params come from the parent's layout manager.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize;
            view.setLayoutParams(params);
            viewHolder = new ImageHolder(view);
            ((ImageHolder) viewHolder).thumbnail.setOnClickListener(clickListener);
        } else {
            View view;
            if (viewType == TYPE_LOADING) {
                // The loading cell reuses the thumbnail row layout but is sized to emptySize
                // rather than imageSize.
                view = this.inflater.inflate(R.layout.layout_row_image, parent, false);
            } else {
                view = this.inflater.inflate(R.layout.layout_empty, parent, false);
            }

            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            params.width = emptySize;
            params.height = emptySize;
            view.setLayoutParams(params);
            viewHolder = new EmptyHolder(view);
        }
        return viewHolder;
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View v) {
            super(v);
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        /**
         * container is the view the ImageLoader draws into, while thumbnail is the view that takes
         * clicks and carries the position tag.
         */
        public View container;
        public View thumbnail;

        public ImageHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.vs_image);
            thumbnail = itemView.findViewById(R.id.image);

        }
    }
}
