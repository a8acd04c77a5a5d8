// Replacement for the missing pkg_stickerview: own code written from this project's callers.
package com.raldera.offshore.tattoophotoframes.pkg_stickerview

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.MotionEvent

interface StickerIconEvent {
    fun onActionDown(view: StickerView, event: MotionEvent) {}
    fun onActionMove(view: StickerView, event: MotionEvent) {}
    fun onActionUp(view: StickerView, event: MotionEvent) {}
}

// A handle drawn at one corner of the selected sticker: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom.
class BitmapStickerIcon(private val drawable: Drawable?, internal val position: Int) {
    internal var x = 0f
    internal var y = 0f
    internal var event: StickerIconEvent? = null
    internal val radius: Float =
        Math.max(drawable?.intrinsicWidth ?: 0, drawable?.intrinsicHeight ?: 0).let { if (it > 0) it / 2f else 30f }

    fun setIconEvent(iconEvent: StickerIconEvent?) {
        event = iconEvent
    }

    internal fun draw(canvas: Canvas) {
        drawable?.setBounds((x - radius).toInt(), (y - radius).toInt(), (x + radius).toInt(), (y + radius).toInt())
        drawable?.draw(canvas)
    }

    internal fun hit(px: Float, py: Float): Boolean {
        val r = radius * 1.5f
        return (px - x) * (px - x) + (py - y) * (py - y) <= r * r
    }
}
