/*
 * Provides a downloader progress callback whose handler discards each update it receives.
 */
package com.raldera.offshore.tattoophotoframes

import com.downloader.OnProgressListener
import com.downloader.Progress

object GetPendingFramesProgressListener  :OnProgressListener {
    override fun onProgress(progress: Progress) {
    }
}
