/*
 * Opens a color picker that starts at white and applies the picked color to the activity's et_text
 * field.
 */
package com.raldera.offshore.tattoophotoframes

import android.graphics.Color
import android.view.View
import android.widget.EditText
import com.raldera.offshore.tattoophotoframes.pkg_utility.ColorPickerDialog

/**
 * Listens for color selection of add text view. Launches color selector.
 */
class TextColorClickListener(private val activity: MainActivity)
    : View.OnClickListener {

    override fun onClick(view: View) {
        // A new dialog is built on each click, and the field is looked up only when a color is
        // picked.
        val mColorPickerDialog =
                ColorPickerDialog(activity,
                                  Color.WHITE,
                                  ColorPickerDialog.OnColorSelectedListener { color ->
                                      activity.findViewById<EditText>(R.id.et_text)
                                              .setTextColor(color)
                                  })
        mColorPickerDialog.show()
    }
}
