/*
 * Handles the completion of one sticker-category download in a batch, sharing splash's counter and
 * progress bar with other listeners built on that splash. Both callbacks count toward
 * cursor.count. If the last one succeeds, pending backgrounds are fetched and handed to
 * get_pending_bg, or set_intent runs when none remain. If the last one fails, a dialog offers Exit
 * or Retry, which on a mobile or Wi-Fi connection resumes from pending backgrounds rather than
 * re-queuing categories.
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

class PendingStickercatDownloadListener(
    private val splash: splash,
    private val cursor: Cursor,
    private val downloadId: Int
) :OnDownloadListener {
    override fun onDownloadComplete() {
        splash.downloaded_stuff_count = splash.downloaded_stuff_count + 1
        // Truncating integer percent: 2 done of 3 rows gives 200 / 3 = 66.
        splash.downloaded_stuff_percent = ((splash.downloaded_stuff_count * 100) / cursor.count)
        splash.globalMethodClass.set_progress(splash.downloaded_stuff_percent)
        // Marks this category row done by its id as text; the failure path does not.
        splash.databaseHelper!!.update_stickercat_is_downloaded(downloadId.toString(), "1")

        if (splash.downloaded_stuff_count == cursor.count) {
            val bgCursor = splash.databaseHelper!!.get_pending_downloaded_bg()

            if (bgCursor.count>0){
                splash.get_pending_bg(bgCursor)
            }else{
                splash.set_intent()
            }
            // Closed as soon as get_pending_bg returns, so that call must read the cursor before
            // returning.
            bgCursor.close()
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
                val connManager = splash.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTED ||
                    connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED ) {
                    val bgCursor = splash.databaseHelper!!.get_pending_downloaded_bg()
                    if (bgCursor.count>0){
                        splash.get_pending_bg(bgCursor)
                    }else{
                        splash.set_intent()
                    }
                    bgCursor.close()

                } else {
                    // Without a connection the same builder is shown again, so the user stays in
                    // the Retry loop until online or choosing Exit.
                    if (!(splash.context as Activity).isFinishing) {
                        //show dialog
                        alertDialogBuilder.show()
                    }
                }
            }
            alertDialogBuilder.setNegativeButton("Exit") { _: DialogInterface?, _: Int ->
                splash.onBackPressed()
            }
            // The context cast throws if it is not an Activity.
            if (!(splash.context as Activity).isFinishing) {
                //show dialog
                alertDialogBuilder.show()
            }
        }
    }
}
