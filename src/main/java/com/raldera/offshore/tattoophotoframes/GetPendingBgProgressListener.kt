/*
 * Supplies a downloader progress callback that ignores every reported update.
 */
package com.raldera.offshore.tattoophotoframes

import com.downloader.OnProgressListener
import com.downloader.Progress

object GetPendingBgProgressListener : OnProgressListener {
    override fun onProgress(progress: Progress) {
    }
}
