/*
 * Handles the end of one file download in a batch driven by a cursor, advancing the tally and
 * progress bar held on splash. Success and failure both bump splash.downloaded_stuff_count, so
 * whichever callback brings it to cursor.count decides the next step. A final success marks its
 * row and moves on to pending sticker categories, or to set_intent when there are none. A final
 * failure opens a non-cancelable dialog whose Retry rechecks the network and restarts from pending
 * frames. Each instance knows its row only through downloadId.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log

import com.downloader.Error
import com.downloader.OnDownloadListener

class PendingFramesDownloadListener(
    private val splash: splash,
    private val cursor: Cursor,
    private val downloadId: Int
) : OnDownloadListener {
    override fun onDownloadComplete() {
        splash.downloaded_stuff_count = splash.downloaded_stuff_count + 1
        // Integer percent of the batch: with 4 rows the 3rd callback gives 300 / 4 = 75, and 1 of
        // 3 truncates to 33.
        splash.downloaded_stuff_percent = ((splash.downloaded_stuff_count * 100) / cursor.count)
        splash.globalMethodClass.set_progress(splash.downloaded_stuff_percent)
        // Only the success path marks the row downloaded, passing the id as text.
        splash.databaseHelper!!.update_frame_is_downloaded(downloadId.toString(), "1")

        if (splash.downloaded_stuff_count == cursor.count) {
            val stickerCursor = splash.databaseHelper!!.get_pending_downloaded_stickercat()
            if (stickerCursor.count > 0) {
                splash.get_pending_stickercat(stickerCursor)
            } else {
                splash.set_intent()
            }
            // Closed right after the call returns, so get_pending_stickercat must finish reading
            // it before returning.
            stickerCursor.close()
        }
    }

    override fun onError(error: Error?) {
        splash.downloaded_stuff_count = splash.downloaded_stuff_count + 1
        splash.downloaded_stuff_percent = ((splash.downloaded_stuff_count * 100) / cursor.count)
        splash.globalMethodClass.set_progress(splash.downloaded_stuff_percent)

        if (splash.downloaded_stuff_count == cursor.count) {
            Log.e("here", "error1")
            val alertDialogBuilder = AlertDialog.Builder(splash)
            alertDialogBuilder.setTitle("No Internet")
            alertDialogBuilder.setMessage("You need to Turn internet ON")
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setPositiveButton("Retry") { _: DialogInterface?, _: Int ->
                val connManager =
                    splash.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // A null NetworkInfo makes the comparison false, so a missing network type counts
                // as disconnected.
                if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTED || connManager.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI
                    )?.state == NetworkInfo.State.CONNECTED
                ) {
                    val framecursor = splash.databaseHelper!!.get_pending_downloaded_frame()
                    val stickerCursor = splash.databaseHelper!!.get_pending_downloaded_stickercat()

                    if (framecursor.count > 0) {
                        splash.get_pending_frames(framecursor)
                    } else if (stickerCursor.count > 0) {
                        splash.get_pending_stickercat(stickerCursor)
                    } else {
                        splash.set_intent()
                    }
                    framecursor.close()
                    stickerCursor.close()
                } else {
                    // Retry with no connection shows a fresh dialog from the same builder, keeping
                    // the user in the loop; this is skipped once the activity is finishing.
                    if (!(splash.context as Activity).isFinishing) {
                        //show dialog
                        alertDialogBuilder.show()
                    }
                }
            }
            alertDialogBuilder.setNegativeButton("Exit") { _: DialogInterface?, _: Int ->
                splash.onBackPressed()
            }
            // Showing a dialog on a finishing activity can fail with a window error; the cast
            // throws if the context is not an Activity.
            if (!(splash.context as Activity).isFinishing) {
                //show dialog
                alertDialogBuilder.show()
            }
        }
    }
}
