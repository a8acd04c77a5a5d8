/*
 * Shows a loader, checks for a network response, and then loads stickers for the first selected
 * category in stickerStuffCatModels. With no response, it shows a dialog. Retry checks
 * connectionDetector again and repeats the lookup, and Exit calls the activity's back action.
 */
package com.raldera.offshore.tattoophotoframes

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

/**
 * Listens for click events for sticker buttons.
 */
class StickerButtonClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.globalMethodClass.showloader()
        ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener{
            override fun onResponseObtained() {
                // Only the first model with is_selected set is used. The loader is hidden only
                // when such a model is found, so with none selected it stays visible.
                for (i in activity.stickerStuffCatModels.indices) {
                    if (activity.stickerStuffCatModels[i].is_selected) {
                        activity.globalMethodClass.hideloader()
                        activity.getStickersByCategory(
                                activity.stickerStuffCatModels[i].id,
                                activity.stickerStuffCatModels[i].cat_name)
                        break
                    }
                }
            }

            override fun onNoResponse() {
                activity.globalMethodClass.hideloader()
                val alert_dialog = AlertDialog.Builder(activity)
                alert_dialog.setTitle("Warning!!!")
                alert_dialog.setMessage("Turn on your Internet")
                // The dialog cannot be cancelled, so the user has to pick Retry or Exit.
                alert_dialog.setCancelable(false)
                // Retry tests connectivity with connectionDetector instead of making a new
                // ConnectionBuddy request. If that test fails, the same builder shows a fresh
                // dialog again.
                alert_dialog.setPositiveButton("Retry") { dialog, which ->
                    if (activity.connectionDetector.isConnectingToInternet) {
                        for (i in activity.stickerStuffCatModels.indices) {
                            if (activity.stickerStuffCatModels[i].is_selected) {
                                activity.globalMethodClass.hideloader()
                                activity.getStickersByCategory(activity.stickerStuffCatModels[i].id,
                                                               activity.stickerStuffCatModels[i].cat_name)
                                break
                            }
                        }
                    } else {
                        alert_dialog.show()
                    }
                }
                alert_dialog.setNegativeButton("Exit"
                ) { dialog, which -> activity.onBackPressed() }
                alert_dialog.show()
            }
        })

    }
}
