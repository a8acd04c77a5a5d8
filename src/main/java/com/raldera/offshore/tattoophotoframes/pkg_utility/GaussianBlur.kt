package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.content.Context
import android.graphics.Bitmap

/**
 * Separable Gaussian blur of the bitmap's pixels: one horizontal and one vertical pass with a
 * kernel of 2 * radius + 1 taps, edges clamped.
 */
class GaussianBlur private constructor() {

    private var radius = 1

    fun radius(radius: Int): GaussianBlur {
        this.radius = radius
        return this
    }

    fun render(bitmap: Bitmap?): Bitmap? {
        val src = bitmap ?: return null
        val w = src.width
        val h = src.height
        val sigma = 0.4 * radius + 0.6
        val kernel = FloatArray(2 * radius + 1) {
            val x = (it - radius).toDouble()
            Math.exp(-x * x / (2 * sigma * sigma)).toFloat()
        }
        val total = kernel.sum()
        for (i in kernel.indices) kernel[i] /= total

        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        val temp = IntArray(w * h)
        blur(pixels, temp, kernel, h, w, w, 1)
        blur(temp, pixels, kernel, w, h, 1, w)

        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    // Blurs `lines` lines of `length` pixels; a line starts at line * lineStep, its pixels are step apart.
    private fun blur(src: IntArray, dst: IntArray, kernel: FloatArray, lines: Int, length: Int, lineStep: Int, step: Int) {
        for (line in 0 until lines) {
            val start = line * lineStep
            for (i in 0 until length) {
                var a = 0f
                var r = 0f
                var g = 0f
                var b = 0f
                for (k in kernel.indices) {
                    val p = src[start + (i + k - radius).coerceIn(0, length - 1) * step]
                    val weight = kernel[k]
                    a += (p ushr 24) * weight
                    r += (p shr 16 and 0xFF) * weight
                    g += (p shr 8 and 0xFF) * weight
                    b += (p and 0xFF) * weight
                }
                dst[start + i * step] = (Math.round(a) shl 24) or (Math.round(r) shl 16) or (Math.round(g) shl 8) or Math.round(b)
            }
        }
    }

    companion object {
        fun with(context: Context): GaussianBlur = GaussianBlur()
    }
}
