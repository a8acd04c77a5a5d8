/*
 * Decides the startup route once the network check reports back. With a response, an empty
 * last-sync value leads to getFramesByPackage. Otherwise pending frame rows go to
 * get_pending_frames, or getnewdata runs when there are none. With no response, the app continues
 * via set_intent if any frame is already downloaded, and only otherwise asks the user to Retry or
 * Exit.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

class ProcessDownloadingNetworkListener(
    private val splash: splash) : NetworkRequestCheckListener {

    override fun onResponseObtained() {
        // The !! throws if get_last_sync returns null.
        if (splash.globalSharedPreference.get_last_sync()!!.isEmpty()){
            splash.getFramesByPackage()
        }else{
            val cursor =splash.databaseHelper!!.get_pending_downloaded_frame()
            if (cursor.count >0){
                splash.get_pending_frames(cursor)
            }else{
                splash.getnewdata()
            }
            cursor.close()
        }
    }

    override fun onNoResponse() {
        // Any downloaded frame is enough to carry on offline.
        val downloaded_frame_cursor =splash.databaseHelper!!.get_downloaded_frame()
        if (downloaded_frame_cursor.count >0){
            splash.set_intent()

        }else{
            val alertDialogBuilder = AlertDialog.Builder(splash)
            alertDialogBuilder.setTitle("No Internet")
            alertDialogBuilder.setMessage("You need to Turn internet ON")
            // Non-cancelable, so back presses and outside taps cannot dismiss it; the user must
            // pick a button.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setPositiveButton("Retry") { _: DialogInterface?, _: Int ->
                val connManager = splash.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.state == NetworkInfo.State.CONNECTED ||
                    connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.state == NetworkInfo.State.CONNECTED ) {
                    // Retry repeats onResponseObtained's branching once mobile or Wi-Fi is
                    // connected.
                    if (splash.globalSharedPreference.get_last_sync()!!.isEmpty()){
                        // fetch New data from server
                        splash.getFramesByPackage();
                    }else{
                        // get pending data
                        val cursor =splash.databaseHelper!!.get_pending_downloaded_frame()
                        if (cursor.count >0){
                            splash.get_pending_frames(cursor)

                        }else{
                            splash.getnewdata()

                        }
                        cursor.close()
                    }
                } else {
                    //show dialog
                    if (!(splash.context as Activity).isFinishing) {
                        //show dialog
                        alertDialogBuilder.show()
                    }
                }
            }
            // Exit hands control to the activity's back handling instead of finishing it directly.
            alertDialogBuilder.setNegativeButton("Exit") { _: DialogInterface?, _: Int ->
                splash.onBackPressed()
            }

            if (!(splash.context as Activity).isFinishing) {
                //show dialog
                alertDialogBuilder.show()
            }
        }

        // Closed on both branches, after any dialog has been shown or set_intent has returned.
        downloaded_frame_cursor.close()
    }
}
