// Replacement for PRDownloader's OnDownloadListener: own code written from this project's callers.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
