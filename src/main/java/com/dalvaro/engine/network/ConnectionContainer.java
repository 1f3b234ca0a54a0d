/*
 * Holds file metadata from Connection.getFileInfo: the last-modified date and content length, left
 * null and zero when no date is sent.
 */
package com.dalvaro.engine.network;

import java.util.Date;

public class ConnectionContainer {

    private Date mLastModified;
    private long mBytes;

    public Date getLastModified() {
        return mLastModified;
    }

    public void setLastModified(Date lastModified) {
        this.mLastModified = lastModified;
    }

    public long getBytes() {
        return mBytes;
    }

    public void setBytes(long bytes) {
        this.mBytes = bytes;
    }

}
