// Replacement for the missing pkg_stickerview: own code written from this project's callers.
package com.raldera.offshore.tattoophotoframes.pkg_stickerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue

// Text drawn into a fixed box; resizeText lowers the size from the maximum until the text fits.
class TextSticker(context: Context) : Sticker() {
    private val metrics = context.resources.displayMetrics
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val boxWidth = (240 * metrics.density).toInt()
    private val boxHeight = (100 * metrics.density).toInt()
    private val minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6f, metrics)
    private var maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32f, metrics)
    private var content: String? = null
    private var alignment = Layout.Alignment.ALIGN_CENTER
    private var layout: StaticLayout? = null

    init {
        paint.color = Color.BLACK
        paint.textSize = maxTextSize
    }

    override val width: Int get() = boxWidth
    override val height: Int get() = boxHeight

    val text: String? get() = content
    val textColor: Int get() = paint.color
    val typeface: Typeface? get() = paint.typeface

    fun setText(text: String?) {
        content = text
        layout = null
    }

    fun setTextColor(color: Int) {
        paint.color = color
    }

    fun setTypeface(typeface: Typeface?) {
        paint.typeface = typeface
        layout = null
    }

    fun setTextAlign(align: Layout.Alignment) {
        alignment = align
        layout = null
    }

    fun setMaxTextSize(size: Float) {
        maxTextSize = size
        paint.textSize = size
        layout = null
    }

    fun resizeText() {
        var size = maxTextSize
        var l = build(size)
        while (l.height > boxHeight && size > minTextSize) {
            size = Math.max(minTextSize, size - 1f)
            l = build(size)
        }
        layout = l
    }

    private fun build(size: Float): StaticLayout {
        paint.textSize = size
        val s = content ?: ""
        return StaticLayout.Builder.obtain(s, 0, s.length, paint, boxWidth).setAlignment(alignment).build()
    }

    override fun draw(canvas: Canvas) {
        val l = layout ?: build(paint.textSize).also { layout = it }
        canvas.save()
        canvas.translate(0f, (boxHeight - l.height) / 2f)
        l.draw(canvas)
        canvas.restore()
    }
}
