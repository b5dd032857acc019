/*
 * Adapts the caller's list of saved image paths to a RecyclerView grid with multi-selection. Taps
 * and long presses pass the cell position, read from the thumbnail's tag, to the activity's
 * onItemClick and toggleSelection. The activity can then call back into the selection methods
 * here. Selection is a SparseBooleanArray keyed by adapter position, so it has to be cleared or
 * rebuilt whenever the path list changes. An empty list shows one loading cell while the loading
 * flag is set and one empty-state cell after setLoading(false).
 */
package com.dalmero.apps.instasquare;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmero.apps.instasquare.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SavedImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static int TYPE_LOADING = 0;
    private static int TYPE_EMPTY = 2;
    private static int TYPE_ITEM = 1;
    /**
     * The list passed to the constructor is kept by reference, so the caller's later changes
     * appear after a notifyDataSetChanged.
     */
    private final List<String> items;
    private boolean loading;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private int imageSize;
    private int emptySize;
    /**
     * Holds only true entries, because setItemSelected deletes a position on deselect; this is
     * what lets getSelectedCount return selection.size().
     */
    private SparseBooleanArray selection;
    private LayoutInflater inflater;
    private SavedActivity activity;

    public SavedImageAdapter(SavedActivity activity, List<String> items) {
        loading = false;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SavedImageAdapter.this.activity.onItemClick((Integer) v.getTag());
            }
        };
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SavedImageAdapter.this.activity.toggleSelection((Integer) v.getTag());
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire for the same gesture.
                return true;
            }
        };
        imageSize = 200;
        emptySize = 400;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // Starts in the loading state, so an empty list shows the loading cell until
        // setLoading(false) is called.
        this.items = items;
        this.loading = true;
        selection = new SparseBooleanArray();
        imageSize = MainApplication.thumbSize;
        emptySize = MainApplication.screenWidth;
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the loading or empty-state cell can be shown;
        // getCount gives the real number of paths.
        return items.size() == 0 ? 1 : items.size();
    }

    public void setItemSelected(int position, boolean selected) {
        if (selected) {
            selection.put(position, selected);
        } else {
            selection.delete(position);
        }

        // Rebinds the whole grid rather than one position.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            SavedImageAdapter.ImageHolder imageHolder = (SavedImageAdapter.ImageHolder) holder;
            String path = items.get(position);
            imageHolder.thumbnail.setTag(position);
            if (selection.get(position)) {
                imageHolder.check.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check mark's space in the layout, so cells
                // do not shift when selection changes.
                imageHolder.check.setVisibility(View.INVISIBLE);
            }

            ImageLoader.getInstance().displayImage(path, imageHolder.container);
        }

    }

    /**
     * Switches an empty list between the loading cell and the empty-state cell; it has no effect
     * on cell types while paths exist.
     */
    public void setLoading(boolean value) {
        loading = value;
        this.notifyDataSetChanged();
    }

    // An empty list shows a placeholder cell while loading and an empty-state cell afterwards.
    @Override
    public int getItemViewType(int position) {
        return items == null ? TYPE_LOADING : (loading && items.size() == 0 ? TYPE_LOADING : (items.size() == 0 ? TYPE_EMPTY : TYPE_ITEM));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.row_grid_image, parent, false);
            // The cast requires a GridLayoutManager on the RecyclerView, since the params are
            // produced by the parent's layout manager.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize;
            view.setLayoutParams(params);
            viewHolder = new SavedImageAdapter.ImageHolder(view);
            ((SavedImageAdapter.ImageHolder) viewHolder).thumbnail.setOnClickListener(clickListener);
            ((SavedImageAdapter.ImageHolder) viewHolder).thumbnail.setLongClickable(true);
            ((SavedImageAdapter.ImageHolder) viewHolder).thumbnail.setOnLongClickListener(longClickListener);
        } else {
            View view;
            if (viewType == TYPE_LOADING) {
                view = inflater.inflate(R.layout.layout_row_image, parent, false);
            } else {
                view = inflater.inflate(R.layout.layout_empty, parent, false);
            }

            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            params.width = emptySize;
            params.height = emptySize;
            view.setLayoutParams(params);
            viewHolder = new SavedImageAdapter.EmptyHolder(view);
        }

        return viewHolder;
    }

    public void clearSelection() {
        // A fresh array drops every entry at once; getSelectedCount then returns 0.
        selection = new SparseBooleanArray();
        this.notifyDataSetChanged();
    }

    /**
     * Walks positions in list order, so the returned paths keep grid order; for example, a
     * selection of positions 2 and 0 returns items 0 and 2 in that order.
     */
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> paths = new ArrayList<>();

        for (int i = 0; i < items.size(); ++i) {
            if (selection.get(i)) {
                paths.add(items.get(i));
            }
        }

        return paths;
    }

    // Returns the selection state before toggling.
    public boolean toggleSelection(int position) {
        // For example, an unselected position 3 reads false, is set to true, and the call returns
        // false.
        boolean selected = selection.get(position);
        this.setItemSelected(position, !selected);
        return selected;
    }

    public int getSelectedCount() {
        return selection.size();
    }

    /**
     * Marks each position from 0 to items.size() - 1, so getSelectedCount then equals getCount.
     */
    public void selectAll() {
        for (int i = 0; i < items.size(); ++i) {
            selection.put(i, true);
        }

        this.notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // An empty list has no unselected position, so this returns true.
        for (int i = 0; i < items.size(); ++i) {
            if (!selection.get(i)) {
                return false;
            }
        }

        return true;
    }

    public int getCount() {
        return this.items.size();
    }

    public class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View v) {
            super(v);
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        final View container;
        final ImageView check;
        final View thumbnail;

        public ImageHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.vs_image);
            check = itemView.findViewById(R.id.imgSelect);
            thumbnail = itemView.findViewById(R.id.image);
        }
    }
}
