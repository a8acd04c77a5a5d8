// Replacement for PRDownloader's OnProgressListener: own code written from this project's callers.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
