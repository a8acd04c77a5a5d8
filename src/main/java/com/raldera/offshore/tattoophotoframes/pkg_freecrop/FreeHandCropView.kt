package com.raldera.offshore.tattoophotoframes.pkg_freecrop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

// Shows the image and the outline the finger draws over it (view coordinates)
class FreeHandCropView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    val path = Path()
    var closed = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                path.reset()
                closed = false
                path.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                path.close()
                closed = true
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    // The outline in the pixel coordinates of the shown bitmap
    fun bitmapPath(bitmapWidth: Int): Path {
        val matrix = Matrix()
        imageMatrix.invert(matrix)
        val scale = bitmapWidth / drawable.intrinsicWidth.toFloat()
        matrix.postScale(scale, scale)
        val mapped = Path()
        path.transform(matrix, mapped)
        return mapped
    }
}
