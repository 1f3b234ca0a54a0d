/*
 * Download progress callback; Connection sends PROGRESS per chunk read and IDLE at 100 when done.
 */
package com.dalvaro.engine.network;

public interface IDownloadStatus {

    public void updateProgress(STATUS pStatus, int pLoaded, int pSize, int pPercent);

    public enum STATUS {
        IDLE, PROGRESS;
    }

}
