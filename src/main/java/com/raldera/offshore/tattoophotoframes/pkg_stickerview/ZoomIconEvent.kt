// Replacement for the missing pkg_stickerview: own code written from this project's callers.
package com.raldera.offshore.tattoophotoframes.pkg_stickerview

import android.view.MotionEvent

class ZoomIconEvent : StickerIconEvent {
    override fun onActionMove(view: StickerView, event: MotionEvent) {
        view.zoomAndRotateCurrent(event)
    }

    override fun onActionUp(view: StickerView, event: MotionEvent) {
        view.zoomFinished()
    }
}
