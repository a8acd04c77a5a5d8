// Replacement for the missing pkg_stickerview: own code written from this project's callers.
package com.raldera.offshore.tattoophotoframes.pkg_stickerview

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

abstract class Sticker {
    val matrix = Matrix()
    internal var placed = false
    internal var flipped = false

    abstract val width: Int
    abstract val height: Int

    // Draws in the sticker's own coordinates; StickerView applies the matrix.
    abstract fun draw(canvas: Canvas)

    // Mapped corners: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom (x, y pairs).
    internal fun corners(): FloatArray {
        val w = width.toFloat()
        val h = height.toFloat()
        val p = floatArrayOf(0f, 0f, w, 0f, 0f, h, w, h)
        matrix.mapPoints(p)
        return p
    }

    internal fun center(): PointF {
        val p = floatArrayOf(width / 2f, height / 2f)
        matrix.mapPoints(p)
        return PointF(p[0], p[1])
    }

    internal fun bounds(): RectF {
        val r = RectF(0f, 0f, width.toFloat(), height.toFloat())
        matrix.mapRect(r)
        return r
    }

    internal fun contains(x: Float, y: Float): Boolean {
        val inv = Matrix()
        if (!matrix.invert(inv)) return false
        val p = floatArrayOf(x, y)
        inv.mapPoints(p)
        return p[0] >= 0 && p[0] <= width && p[1] >= 0 && p[1] <= height
    }

    internal fun flip() {
        flipped = !flipped
    }
}
