/*
 * Download progress listener that ignores every update, shared as one object.
 */
package com.raldera.offshore.tattoophotoframes

import com.downloader.OnProgressListener
import com.downloader.Progress

object NoOpProgressListener : OnProgressListener {
    override fun onProgress(progress: Progress) {

    }
}
