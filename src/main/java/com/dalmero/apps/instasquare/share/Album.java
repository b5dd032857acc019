/*
 * Holds one image bucket (folder) as found by MediaLoadTask.queryAlbums. It stores the bucket id,
 * the display name and the file path of the row chosen as the cover.
 */
package com.dalmero.apps.instasquare.share;

public class Album {
    public String path;
    private long bucketId;
    private String bucketName;
    private String coverPath;

    public Album() {
        // A bucketId of -1 and an empty name mark an album that was never filled from a query.
        bucketId = -1L;
        bucketName = "";
        coverPath = null;
        path = null;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

}
