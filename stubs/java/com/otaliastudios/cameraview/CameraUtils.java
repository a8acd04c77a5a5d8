// Replacement for CameraView 1.x CameraUtils.decodeBitmap: own code written from this project's callers.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    // Decodes the JPEG fitted within maxWidth x maxHeight; the callback runs on the main thread.
    public static void decodeBitmap(byte[] source, int maxWidth, int maxHeight, BitmapCallback callback) {
        // Decodes on the calling thread and ignores any EXIF orientation, while CameraView's
        // decodeBitmap decodes in the background and applies it.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(source, 0, source.length, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= maxWidth && o.outHeight / (sample * 2) >= maxHeight) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeByteArray(source, 0, source.length, o);
        if (b != null && (b.getWidth() > maxWidth || b.getHeight() > maxHeight)) {
            float s = Math.min((float) maxWidth / b.getWidth(), (float) maxHeight / b.getHeight());
            b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * s)),
                    Math.max(1, Math.round(b.getHeight() * s)), true);
        }
        final Bitmap result = b;
        new Handler(Looper.getMainLooper()).post(() -> callback.onBitmapReady(result));
    }
}
