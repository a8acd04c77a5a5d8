package com.raldera.offshore.tattoophotoframes

import com.downloader.OnProgressListener
import com.downloader.Progress

/**
 * Byte-level progress is ignored; PendingStickercatDownloadListener reports progress once per
 * finished category.
 */
object PendingStickercatProgressListener : OnProgressListener {
    override fun onProgress(progress: Progress?) {
    }
}
