// Replacement for the missing pkg_stickerview: own code written from this project's callers.
package com.raldera.offshore.tattoophotoframes.pkg_stickerview

import android.view.MotionEvent

class DeleteIconEvent : StickerIconEvent {
    override fun onActionUp(view: StickerView, event: MotionEvent) {
        view.removeCurrentSticker()
    }
}
