/*
 * Loads image albums and image items from the MediaStore on a background thread. The loaded lists
 * go to a LoadCallback on the UI thread. The static start method keeps a single current task and
 * cancels an unfinished previous one before it executes a new one. A cancelled AsyncTask gets
 * onCancelled instead of onPostExecute, so only the latest uncancelled load reaches its callback.
 * doInBackground runs loadAll, which fills the album list and then the item list, and
 * onPostExecute forwards to deliverResult, which calls the callback.
 */
package com.dalmero.apps.instasquare.share;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaLoadTask extends AsyncTask {
    private final Context context;
    private final List<Album> albums;
    private final List<MediaItem> mediaItems;
    private final LoadCallback callback;
    /**
     * Shared by start and cancelCurrent; it holds the most recently started task.
     */
    private static MediaLoadTask currentTask;

    private MediaLoadTask(Context context, LoadCallback callback) {
        albums = new ArrayList<>();
        mediaItems = new ArrayList<>();
        this.context = context;
        this.callback = callback;
    }

    public static void cancelCurrent() {
        // Any exception thrown while cancelling is swallowed, so callers are never interrupted by
        // it.
        try {
            if (currentTask != null && currentTask.getStatus() != Status.FINISHED) {
                currentTask.cancel(true);
                currentTask = null;
            }
        } catch (Exception e) {
        }


    }

    public static void start(Context context, LoadCallback callback) {
        if (currentTask != null && currentTask.getStatus() != Status.FINISHED) {
            currentTask.cancel(true);
            currentTask = null;
        }

        currentTask = new MediaLoadTask(context, callback);
        // A Long array is passed so that doInBackground's cast to Long[] succeeds.
        currentTask.execute(new Long[0]);
    }

    protected Boolean loadAll(Long... params) {
        // Each list is cleared before it is filled, so a task's results hold only the rows from
        // this run.
        this.albums.clear();
        this.albums.addAll(queryAlbums());
        this.mediaItems.clear();
        this.mediaItems.addAll(queryMediaItems());
        return true;
    }

    protected void deliverResult(Boolean data) {
        // Runs on the UI thread through onPostExecute; a callback that throws has its stack trace
        // printed and is not rethrown.
        super.onPostExecute(data);

        try {
            this.callback.onLoaded(this.albums, this.mediaItems);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public List<Album> queryAlbums() {
        List<Album> result = new ArrayList<>();

        try {
            // Albums are built by comparing each row with the previous one only, so this sort is
            // what keeps a bucket's rows together, also for folders that share a name.
            String orderBy = "bucket_display_name, bucket_id";
            Cursor cursorAlbums = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"bucket_id", "bucket_display_name", "_data"}, null, null, orderBy);
            long bucketId = -1L;
            if (cursorAlbums != null && cursorAlbums.getCount() > 0) {
                // Adds an album whenever the bucket id differs from the previous row.
                while (cursorAlbums.moveToNext()) {
                    // For example, sorted rows with bucket ids 7, 7, 9 produce two albums, 7 and
                    // 9, and each takes its name and cover path from the first row of its bucket.
                    long id = cursorAlbums.getLong(0);
                    if (bucketId != id) {
                        bucketId = id;
                        Album album = new Album();
                        album.setBucketId(id);
                        album.setBucketName(cursorAlbums.getString(1));
                        album.setCoverPath(cursorAlbums.getString(2));
                        result.add(album);
                    }
                }
            }
            cursorAlbums.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    public ArrayList<MediaItem> queryMediaItems() {
        ArrayList<MediaItem> result = new ArrayList<>();
        try {

            // Groups rows by bucket, highest id first; the order within a bucket is left to the
            // content provider.
            String orderBy = "bucket_id DESC ";
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "mime_type", "_display_name", "bucket_display_name", "_size", "_id", "bucket_id"}, null, null, orderBy);

            MediaItem item;
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    item = new MediaItem();
                    item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    item.setDisplayName(cursor.getString(cursor.getColumnIndex("_display_name")));
                    item.setPath(cursor.getString(cursor.getColumnIndex("_data")));
                    item.setBucketId(cursor.getLong(cursor.getColumnIndex("bucket_id")));

                    try {
                        // Only rows whose file still exists on disk are kept; a row whose path
                        // makes File throw, such as a null path, is skipped by the empty catch.
                        if(new File(item.getPath()).exists()) {
                            result.add(item);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params is the Long array from start; loadAll ignores it.
        return this.loadAll((Long[]) params);
    }

    @Override
    protected void onPostExecute(Object data) {
        this.deliverResult((Boolean) data);
    }


    public interface LoadCallback {
        void onLoaded(List<Album> albums, List<MediaItem> mediaItems);
    }
}
