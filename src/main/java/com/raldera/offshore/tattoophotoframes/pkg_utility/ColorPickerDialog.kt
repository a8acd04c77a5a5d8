/*
 * Shows an alert dialog with a ColorPicker view centred in a full-size RelativeLayout, starting at
 * the initial colour. OK reads the picker's colour at that moment and passes it to the listener;
 * Cancel only dismisses.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.RelativeLayout

class ColorPickerDialog(context: Context, initialColor: Int, private val onColorSelectedListener: OnColorSelectedListener) : AlertDialog(context) {
    /**
     * Assigned in init before any button exists, so the click listener never reads it
     * uninitialised.
     */
    lateinit var colorPickerView: ColorPicker
    /**
     * One listener serves both buttons and branches on which button fired; any other button value
     * does nothing.
     */
    private val onClickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                val color = colorPickerView.getColor()
                onColorSelectedListener.onColorSelected(color)
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
            }
        }
    }

    init {
        val dialogView = RelativeLayout(context)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        colorPickerView = ColorPicker(context).apply {
            setColor(initialColor)
        }
        dialogView.addView(colorPickerView,params)
        // Labels come from the platform's stock OK and Cancel strings, so they follow the device
        // language.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
            onClickListener)
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
            onClickListener)
        setView(dialogView)
    }
    fun interface OnColorSelectedListener {
        fun onColorSelected(color: Int)
    }
}
