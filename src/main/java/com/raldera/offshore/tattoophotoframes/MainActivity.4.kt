package com.raldera.offshore.tattoophotoframes

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.DrawableSticker
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.TextSticker
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Companion members are shared by every instance of this activity and outlive any single
         * one.
         */
        private lateinit var captured_bitmap: Bitmap
        lateinit var drawableSticker: DrawableSticker
    }

    var reset_camera = false
    lateinit var globalMethodClass: GlobalMethodClass
    lateinit var textSticker: TextSticker

    override fun onPause() {
        super.onPause()
        cameraView_frame.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraView_frame.destroy()
        // globalMethodClass is lateinit, so the catch also covers it never being set.
        try {
            globalMethodClass.hideloader()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public fun loadSticker(drawable: Drawable) {
        try {
            if (stickerview_frame != null) {
                // Each call replaces drawableSticker, so it only holds the last sticker added.
                drawableSticker = DrawableSticker(drawable)
                stickerview_frame.addSticker(drawableSticker)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Back closes one layer per press, in this order: camera screen first, then the open panels
    // one at a time, and the reset dialog only when nothing else is open.
    override fun onBackPressed() {

        if (relativelayout_bottomarea.visibility == View.VISIBLE) {
            // reset_camera must only be true once captured_bitmap has been assigned, or reading
            // the lateinit property throws.
            if (reset_camera) {
                reset_camera = false
                // Goes back to the captured image instead of leaving the screen.
                setimage(captured_bitmap)
            } else {
                super.onBackPressed()
                finish()
            }
        } else if (rl_effect.visibility == View.VISIBLE) {
            View_fadout(rl_effect)
        } else if (rl_light.visibility == View.VISIBLE) {
            View_fadout(rl_light)
        } else if (rl_sticker_layout.visibility == View.VISIBLE) {
            View_fadout(rl_sticker_layout)
        } else if (rl_textsticker_layout.visibility == View.VISIBLE) {
            View_fadout(rl_textsticker_layout)
        } else if (rl_blurbg.visibility == View.VISIBLE) {
            View_fadout(rl_blurbg)
        } else {
            reset_editing()
        }
    }

    fun reset_editing() {
        var builder = AlertDialog.Builder(this)
        //set title for alert dialog
        builder.setTitle(resources.getString(R.string.warning))
        //set message for alert dialog
        builder.setMessage(resources.getString(R.string.confirmtext))
        // Only the Yes or No buttons can close the dialog; back and outside taps do not.
        builder.setCancelable(false)
        //performing positive action
        builder.setPositiveButton(resources.getString(R.string.yes_task), DialogInterface.OnClickListener { dialogInterface, i ->
                dialogInterface.dismiss()
                // Returns to live camera mode and drops stickers, images, matrices and effect
                // settings.
                setFirst_effect_apply(false)
                cameraView_frame.start()
                cameraView_frame.visibility = View.VISIBLE
                ll_add.visibility = View.VISIBLE
                linearlayout_edit.visibility = View.GONE
                imageview_frontbackground.setImageBitmap(null)
                imageview_background.setImageBitmap(null)
                rl_bg.visibility = View.GONE
                rl_bg.isEnabled = false
                imageview_frontbackground.setImageMatrix(null)
                imageview_background.setImageMatrix(null)
                relativelayout_bottomarea.visibility = View.VISIBLE
                relativelayout_top.visibility = View.VISIBLE
                relativelayout_topaftercapture.visibility = View.GONE
                stickerview_frame.removeAllStickers()
                stickerview_frame.setLocked(false)
                // Reset leaves stickers constrained; setsticker turns this off again.
                stickerview_frame.setConstrained(true)
                get_first_frame()
                if (rl_effect.visibility == View.VISIBLE) rl_effect.visibility = View.GONE
                if (rl_light.visibility == View.VISIBLE) rl_light.visibility = View.GONE
                if (rl_blurbg.visibility == View.VISIBLE) rl_blurbg.visibility = View.GONE
                // Sticker panels fade out, while the other panels above are hidden at once.
                if (rl_sticker_layout.visibility == View.VISIBLE) View_fadout(rl_sticker_layout)
                if (rl_textsticker_layout.visibility == View.VISIBLE) View_fadout(rl_textsticker_layout)
                iv_brokenlight.visibility = View.GONE
                seekbar_brokenlight.visibility = View.GONE
                iv_brokenlight.invalidate()
                setCurrent_brokenlight(0)
                setCurrent_effect(0)
                // Defaults after reset: effect 0, ratio 0.4, light 0, seekbar at 2.
                setCurrenteffect_ratio(0.4f)
                seekbar_brokenlight.progress = 2
        })
        //performing cancel action
        builder.setNegativeButton(
            resources.getString(R.string.no_task),
            ResetEditingCancelListener()
        )
        // Create the AlertDialog
        var alertDialog = builder.create()
        alertDialog.show()
    }

    // Unlike reset_editing, this keeps stickers, image matrices and effect settings.
    fun cameraretake() {
        cameraView_frame.start()
        cameraView_frame.visibility = View.VISIBLE
        ll_add.visibility = View.VISIBLE
        linearlayout_edit.visibility = View.GONE
        imageview_frontbackground.setImageBitmap(null)
        rl_bg.visibility = View.GONE
        rl_bg.isEnabled = false
        relativelayout_bottomarea.visibility = View.VISIBLE
        relativelayout_top.visibility = View.VISIBLE
        relativelayout_topaftercapture.visibility = View.GONE
        iv_brokenlight.visibility = View.GONE
        seekbar_brokenlight.visibility = View.GONE
        iv_brokenlight.invalidate()
    }

    fun setsticker() {
        stickerview_frame.setLocked(false)
        stickerview_frame.setConstrained(false)
    }

    fun addtextSticker() {
        // Each call adds a new sticker; textSticker keeps only the newest.
        textSticker = TextSticker(this@MainActivity)
        textSticker.setText("Whats up!!")
        textSticker.setTextColor(Color.BLACK)
        textSticker.setTextAlign(android.text.Layout.Alignment.ALIGN_CENTER)
        // Sizes the text before the sticker is added to the view.
        textSticker.resizeText();
        stickerview_frame.addSticker(textSticker)
    }

    inner class ResetEditingCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }

    }
}
