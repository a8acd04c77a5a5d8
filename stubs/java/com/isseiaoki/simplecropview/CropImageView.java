// Replacement for SimpleCropView's CropImageView: own code written from this project's callers.
// An ImageView with a crop frame (image coordinates) shaped by CropMode, moved by dragging inside
// and resized by dragging a corner; CIRCLE crops transparent outside, CIRCLE_SQUARE shows a circle
// but crops the square.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import java.io.OutputStream;

public class CropImageView extends ImageView {
    // w:h of the frame; 0 = free, -1 = the image's own ratio.
    public enum CropMode {
        FREE(0, 0), FIT_IMAGE(-1, -1), SQUARE(1, 1), CIRCLE(1, 1), CIRCLE_SQUARE(1, 1), CUSTOM(1, 1),
        RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);
        final float w, h;

        CropMode(float w, float h) {
            this.w = w;
            this.h = h;
        }
    }

    public enum ShowMode { SHOW_ALWAYS, NOT_SHOW }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);
        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private Bitmap bitmap;
    private RectF frame;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int animationDuration;
    private boolean cropEnabled = true;
    private int drag = -1; // -1 none, 0..3 corner (LT, RT, RB, LB), 4 move
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public CropMode getCropMode() { return cropMode; }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public ShowMode getHandleShowMode() { return handleShowMode; }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public ShowMode getGuideShowMode() { return guideShowMode; }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public int getFrameColor() { return frameColor; }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public int getAnimationDuration() { return animationDuration; }

    /**
     * The duration is only stored and nothing in this stub animates, unlike SimpleCropView, which
     * animates frame changes.
     */
    public void setAnimationDuration(int ms) { animationDuration = ms; }

    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    // Crops to the frame, hands the result to cropCallback, then writes it as PNG to saveUri.
    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        // Crops, calls cropCallback and writes the file on the calling thread before returning,
        // while SimpleCropView's startCrop does this work in the background.
        if (bitmap == null) {
            cropCallback.onError(new IllegalStateException("No image"));
            return;
        }
        Rect r = new Rect();
        frame.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        if (cropMode == CropMode.CIRCLE) {
            Bitmap c = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(c);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawOval(0, 0, c.getWidth(), c.getHeight(), p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(out, 0, 0, p);
            out = c;
        }
        cropCallback.onSuccess(out);
        try (OutputStream os = getContext().getContentResolver().openOutputStream(saveUri)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, os);
            saveCallback.onSuccess(saveUri);
        } catch (Exception e) {
            saveCallback.onError(e);
        }
    }

    private void resetFrame() {
        if (bitmap == null) {
            frame = null;
        } else {
            float bw = bitmap.getWidth(), bh = bitmap.getHeight();
            float w = bw, h = bh;
            if (cropMode.w > 0) {
                float ratio = cropMode.w / cropMode.h;
                if (bw / bh > ratio) w = bh * ratio;
                else h = bw / ratio;
            }
            frame = new RectF((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        invalidate();
    }

    private Matrix toView() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null || !cropEnabled) return;
        Matrix m = toView();
        RectF img = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF v = new RectF();
        m.mapRect(img);
        m.mapRect(v, frame);
        boolean circle = cropMode == CropMode.CIRCLE || cropMode == CropMode.CIRCLE_SQUARE;
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(img, Path.Direction.CW);
        if (circle) shade.addOval(v, Path.Direction.CW);
        else shade.addRect(v, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawPath(shade, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * dp);
        if (circle) canvas.drawOval(v, paint);
        else canvas.drawRect(v, paint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStrokeWidth(dp);
            for (int i = 1; i < 3; i++) {
                float x = v.left + v.width() * i / 3, y = v.top + v.height() * i / 3;
                canvas.drawLine(x, v.top, x, v.bottom, paint);
                canvas.drawLine(v.left, y, v.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStyle(Paint.Style.FILL);
            float[] c = corners(v);
            for (int i = 0; i < 8; i += 2) canvas.drawCircle(c[i], c[i + 1], 7 * dp, paint);
        }
    }

    private static float[] corners(RectF r) {
        return new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (frame == null || !cropEnabled) return false;
        Matrix inverse = new Matrix();
        toView().invert(inverse);
        float[] pt = {e.getX(), e.getY()};
        inverse.mapPoints(pt);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF v = new RectF();
                toView().mapRect(v, frame);
                float[] c = corners(v);
                drag = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(e.getX() - c[2 * i], e.getY() - c[2 * i + 1]) < 24 * dp) drag = i;
                }
                if (drag < 0 && v.contains(e.getX(), e.getY())) drag = 4;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == 4) move(pt[0] - lastX, pt[1] - lastY);
                else if (drag >= 0) resize(pt[0], pt[1]);
                invalidate();
                break;
            default:
                drag = -1;
        }
        lastX = pt[0];
        lastY = pt[1];
        return drag >= 0 || e.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    private void move(float dx, float dy) {
        frame.offset(dx, dy);
        frame.offset(Math.max(0, -frame.left) - Math.max(0, frame.right - bitmap.getWidth()),
                Math.max(0, -frame.top) - Math.max(0, frame.bottom - bitmap.getHeight()));
    }

    // Moves corner `drag` to (x, y), keeping the opposite corner fixed and the mode's ratio.
    private void resize(float x, float y) {
        boolean left = drag == 0 || drag == 3, top = drag == 0 || drag == 1;
        float ax = left ? frame.right : frame.left, ay = top ? frame.bottom : frame.top;
        x = Math.max(0, Math.min(bitmap.getWidth(), x));
        y = Math.max(0, Math.min(bitmap.getHeight(), y));
        float w = left ? ax - x : x - ax, h = top ? ay - y : y - ay;
        float ratio = cropMode.w > 0 ? cropMode.w / cropMode.h
                : cropMode.w < 0 ? (float) bitmap.getWidth() / bitmap.getHeight() : 0;
        if (ratio > 0) {
            if (w / h > ratio) w = h * ratio;
            else h = w / ratio;
        }
        float min = 16 * dp;
        if (w < min || h < min) return;
        frame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }
}
