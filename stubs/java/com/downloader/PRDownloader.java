// Replacement for PRDownloader: own code written from this project's callers.
package com.downloader;

/**
 * Unlike PRDownloader, this stub has no initialize(Context) step before download().
 */
public class PRDownloader {
    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
