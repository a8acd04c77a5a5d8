// Replacement for PRDownloader's download request: own code written from this project's callers.
// Downloads url into dirPath/fileName on a background thread; progress, completion and errors
// are reported on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * start() returns nothing here, while PRDownloader's start() returns an int download id; there is
 * no pause, resume or cancel, and any failure, including an HTTP status of 400 or more, deletes
 * the partial file and reports an Error that carries no details.
 */
public class DownloadRequest {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "PRDownloader");
        t.setDaemon(true);
        return t;
    });
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener progressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void start(OnDownloadListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            File file = new File(dirPath, fileName);
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (c.getResponseCode() >= 400) throw new java.io.IOException("HTTP " + c.getResponseCode());
                    long total = c.getContentLengthLong();
                    long done = 0;
                    byte[] buf = new byte[65536];
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            Progress p = new Progress(done, total);
                            if (progressListener != null) main.post(() -> progressListener.onProgress(p));
                        }
                    }
                } finally {
                    c.disconnect();
                }
                main.post(listener::onDownloadComplete);
            } catch (Exception e) {
                file.delete();
                main.post(() -> listener.onError(new Error()));
            }
        });
    }
}
