// Replacement for PhotoFilter: own code written from this project's callers; sixteen colour-matrix
// filters, each returning a new bitmap.
package com.uvstudio.him.photofilterlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class PhotoFilter {
    public Bitmap one(Context c, Bitmap b) { return apply(b, saturation(0)); }
    public Bitmap two(Context c, Bitmap b) { return apply(b, new float[]{
            .393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0}); }
    public Bitmap three(Context c, Bitmap b) { return apply(b, new float[]{
            -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}); }
    public Bitmap four(Context c, Bitmap b) { return apply(b, contrast(1.5f, 0)); }
    public Bitmap five(Context c, Bitmap b) { return apply(b, scale(1.15f, 1.05f, .85f, 10)); }
    public Bitmap six(Context c, Bitmap b) { return apply(b, scale(.85f, 1f, 1.2f, 0)); }
    public Bitmap seven(Context c, Bitmap b) { return apply(b, scale(1, 1, 1, 45)); }
    public Bitmap eight(Context c, Bitmap b) { return apply(b, scale(.65f, .65f, .65f, 0)); }
    public Bitmap nine(Context c, Bitmap b) { return apply(b, saturation(2)); }
    public Bitmap ten(Context c, Bitmap b) { return apply(b, saturation(.4f)); }
    public Bitmap eleven(Context c, Bitmap b) { return apply(b, new float[]{
            .5f, .5f, .2f, 0, 30, .3f, .6f, .2f, 0, 20, .2f, .3f, .4f, 0, 10, 0, 0, 0, 1, 0}); }
    public Bitmap twelve(Context c, Bitmap b) { return apply(b, new float[]{
            0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}); }
    public Bitmap thirteen(Context c, Bitmap b) {
        ColorMatrix m = new ColorMatrix(saturation(0));
        m.postConcat(new ColorMatrix(contrast(2, 0)));
        return apply(b, m.getArray());
    }
    public Bitmap fourteen(Context c, Bitmap b) { return apply(b, scale(.8f, 1.2f, .8f, 0)); }
    public Bitmap fifteen(Context c, Bitmap b) { return apply(b, scale(1.15f, .8f, 1.2f, 0)); }
    public Bitmap sixteen(Context c, Bitmap b) { return apply(b, contrast(.7f, 40)); }

    private static float[] saturation(float s) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(s);
        return m.getArray();
    }

    private static float[] scale(float r, float g, float b, float add) {
        return new float[]{r, 0, 0, 0, add, 0, g, 0, 0, add, 0, 0, b, 0, add, 0, 0, 0, 1, 0};
    }

    // Scales around mid-grey, then adds lift.
    private static float[] contrast(float k, float lift) {
        float t = 128 * (1 - k) + lift;
        return scale(k, k, k, t);
    }

    private static Bitmap apply(Bitmap src, float[] matrix) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        p.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, p);
        return out;
    }
}
