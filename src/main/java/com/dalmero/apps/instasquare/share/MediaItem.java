/*
 * Holds one image row read from the MediaStore by MediaLoadTask.queryMediaItems: its id, bucket,
 * display name and file path.
 */
package com.dalmero.apps.instasquare.share;

public class MediaItem {
    private final long placeholderId;
    private long id;
    private long bucketId;
    private long dateAdded;
    private String displayName;
    private String path;

    public MediaItem() {
        id = 0L;
        // dateAdded is the time this object was created, not a value read from the media store.
        dateAdded = System.currentTimeMillis();
        placeholderId = -1L;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketId(long id) {
        this.bucketId = id;
    }

    public long getBucketId() {
        return this.bucketId;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Identity-based, as is the inherited equals, so two items with the same id are still
        // different objects in collections.
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Returns only the bucket id.
        return String.valueOf(this.bucketId);
    }
}
