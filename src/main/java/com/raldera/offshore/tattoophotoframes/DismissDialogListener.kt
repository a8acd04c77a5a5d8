package com.raldera.offshore.tattoophotoframes

import android.content.DialogInterface

/**
 * Dismisses active dialog when button is clicked.
 */
class DismissDialogListener: DialogInterface.OnClickListener {

    /**
     * Works for any button, since the button id is ignored.
     */
    override fun onClick(dialogInterface: DialogInterface, id: Int) {
        dialogInterface.dismiss()
    }
}
