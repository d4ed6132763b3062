/*
 * Progress reports arrive while bytes come in, then success or failure.
 */
package com.teltano.stimart.common.server;

/**
 * Callbacks of a DownloadFile.
 */
public interface DownloadFileInterface {

    /**
     * @param downloadedSize bytes received so far
     * @param totalSize content length announced by the server, -1 when unknown
     */
    void onDownloadProgress(long downloadedSize, int totalSize);

    /**
     * Declared to throw, so the work done on success can fail without catching.
     */
    void onDownloadSuccess() throws Exception;

    void onDownloadFailure(Exception e);
}
