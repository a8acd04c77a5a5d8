/*
 * Handles a click that opens the move options popup menu on the activity, after first hiding other
 * panels with hide_views(0). Each menu choice does one of four things. It sets add_intent_flag and
 * routes through set_ad_intent, toggles the blur background panel, opens ActivityBackgrounddata
 * for a result under REQUEST_CODE_CHANGEBG, or sends the shared captured bitmap to the crop step.
 * The menu item listener is set again on every click, replacing the one before it.
 */
package com.raldera.offshore.tattoophotoframes

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RelativeLayout
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_CHANGEBG
import java.io.ByteArrayOutputStream

/**
 * Shows the move options popup and handles its menu selections.
 */
class MoveOptionsClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.hide_views(0)
        activity.popup_moveoptions.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.change_fromcamera -> {
                    activity.globalMethodClass.setAnalyticsData("setOnClickListener",
                                                                "changefromcamera")
                    // add_intent_flag is set before set_ad_intent runs, so that call sees 5 for
                    // the camera source here and 6 for the gallery source below.
                    activity.first_effect_apply = false
                    activity.add_intent_flag = 5
                    activity.set_ad_intent()
                }
                R.id.change_fromgallery -> {
                    activity.globalMethodClass.setAnalyticsData("setOnClickListener",
                                                                "change_fromgallery")
                    activity.first_effect_apply = false
                    activity.add_intent_flag = 6
                    activity.set_ad_intent()
                }
                R.id.blur_bg -> {
                    activity.hide_views(activity.rl_blurbg_skip)
                    val rl_blurbg = activity.findViewById<RelativeLayout>(R.id.rl_blurbg)
                    // A visible panel fades out. A hidden panel fades in only when a background
                    // bitmap exists; otherwise a toast asks for one.
                    if (rl_blurbg.visibility == View.VISIBLE) {
                        activity.View_fadout(rl_blurbg)
                    } else if (activity.bitmap_bg != null) {
                        activity.View_fadin(rl_blurbg)
                    } else {
                        activity.globalMethodClass.display_toast(
                            "Select background image first")
                    }
                }
                R.id.change_bg -> {
                    val intent = Intent(activity, ActivityBackgrounddata::class.java)
                    intent.putExtra("from", "change_bg")
                    activity.startActivityForResult(intent, REQUEST_CODE_CHANGEBG)
                    activity.overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
                }
                R.id.crop -> {
                    val bytes = ByteArrayOutputStream()
                    // captured_bitmap must already be set, for example by a camera capture, before
                    // crop is picked, or the !! throws.
                    MainActivity.captured_bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                    val uri_path = activity.globalMethodClass.getImageUri(activity,
                                                                          MainActivity.captured_bitmap!!)
                    // Passing true marks this as a crop from the menu, while the camera capture
                    // path passes false.
                    activity.crop_intent(uri_path!!,
                                         true,
                                         MainActivity.captured_bitmap)
                    activity.hide_views(0)
                }
            }
            // Returning false tells the popup menu that the item click was not consumed.
            false
        }
        activity.popup_moveoptions.show()
    }
}
