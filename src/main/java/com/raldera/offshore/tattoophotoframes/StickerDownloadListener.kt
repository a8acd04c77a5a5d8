/*
 * Tracks one sticker download within a batch, one download per cursor row, and counts each
 * completion or failure in the activity's shared counter and percent. A completed download is
 * marked downloaded in the database. When the counter equals cursor.count exactly, a success hands
 * the category to set_downloadedsticketr, while a failure shows a Retry/Exit dialog. The final
 * step depends on the counter having started from zero for the batch and on every listener seeing
 * the same row count.
 */
package com.raldera.offshore.tattoophotoframes

import android.database.Cursor
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.downloader.Error
import com.downloader.OnDownloadListener

/**
 * Listens for download events of pending stickers.
 */
class StickerDownloadListener(
    private val activity: MainActivity,
    private val cursor: Cursor,
    private val downloadId: Int,
    private val stickerCatId: String) : OnDownloadListener {

    override fun onDownloadComplete() {
        activity.downloaded_stuff_count++
        activity.downloaded_stuff_percent =
            activity.downloaded_stuff_count * 100 / cursor.count
        activity.globalMethodClass.set_progress(activity.downloaded_stuff_percent)
        activity.databaseHelperClass.update_sticker_is_downloaded(downloadId.toString(), "1")
        // If the last event to arrive is an error, onError handles the batch end instead, and
        // set_downloadedsticketr is not called from here.
        if (activity.downloaded_stuff_count == cursor.count) {
            activity.set_downloadedsticketr(stickerCatId)
        }
    }

    override fun onError(error: Error) {
        // Failures are counted too, so progress still reaches 100 and the batch end is detected.
        // The sticker row is not marked downloaded.
        activity.downloaded_stuff_count++
        activity.downloaded_stuff_percent =
            activity.downloaded_stuff_count * 100 / cursor.count
        activity.globalMethodClass.set_progress(activity.downloaded_stuff_percent)
        if (activity.downloaded_stuff_count == cursor.count) {
            val alert_dialog = AlertDialog.Builder(activity)
            alert_dialog.setTitle("Warning!!!")
            alert_dialog.setMessage("Turn on your Internet")
            alert_dialog.setCancelable(false)
            alert_dialog.setPositiveButton("Retry") { _, _ ->
                if (activity.connectionDetector.isConnectingToInternet) {
                    val pending_cursor =
                        activity.databaseHelperClass.get_pending_downloaded_sticker(
                            stickerCatId)
                    val downloaded_cursor =
                        activity.databaseHelperClass.get_downloaded_stickersby_id(
                            stickerCatId)
                    // With neither pending nor downloaded rows, the download prompt text is shown
                    // and the sticker list is hidden.
                    if (pending_cursor.count == 0 && downloaded_cursor.count == 0) {
                        val tx_download_sticker =
                            activity.findViewById<TextView>(R.id.textView_download_sticker)
                        tx_download_sticker.visibility = View.VISIBLE
                        val rv_sticker =
                            activity.findViewById<RecyclerView>(R.id.rv_sticker)
                        rv_sticker.visibility = View.GONE
                    } else if (pending_cursor.count > 0) {
                        // Pending rows take precedence, so their downloads are restarted before
                        // any already downloaded stickers are shown.
                        activity.get_pending_sticker(pending_cursor,
                                                     stickerCatId)
                    } else if (downloaded_cursor.count > 0) {
                        activity.set_downloadedsticketr(stickerCatId)
                    }
                    // pending_cursor is closed as soon as get_pending_sticker returns, so that
                    // call must not keep the cursor for later use.
                    pending_cursor.close()
                    downloaded_cursor.close()
                } else {
                    alert_dialog.show()
                }
            }
            alert_dialog.setNegativeButton("Exit") { _, _ -> activity.onBackPressed() }
            alert_dialog.show()
        }
    }
}
