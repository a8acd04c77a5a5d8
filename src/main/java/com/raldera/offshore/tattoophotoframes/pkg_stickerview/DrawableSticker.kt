// Replacement for the missing pkg_stickerview: own code written from this project's callers.
package com.raldera.offshore.tattoophotoframes.pkg_stickerview

import android.graphics.Canvas
import android.graphics.drawable.Drawable

class DrawableSticker(private val drawable: Drawable) : Sticker() {
    override val width: Int get() = drawable.intrinsicWidth
    override val height: Int get() = drawable.intrinsicHeight

    override fun draw(canvas: Canvas) {
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
    }
}
