// Stand-in for CameraView 1.x CameraView (the camera is a device): capturePicture() hands listeners a
// JPEG of the file named by -Dcamera.scene, else a plain grey frame of the view's size; a lifecycle
// owner starts it on resume, stops it on pause and destroys it on destroy.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {
    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean started;
    private Flash flash = Flash.OFF;
    private Facing facing = Facing.BACK;
    private SessionType sessionType = SessionType.PICTURE;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) start();
            else if (event == Lifecycle.Event.ON_PAUSE) stop();
            else if (event == Lifecycle.Event.ON_DESTROY) destroy();
        });
    }

    public void start() { started = true; }

    public void stop() { started = false; }

    public void destroy() { started = false; }

    public boolean isStarted() { return started; }

    /**
     * Flash, facing and session type are only stored and nothing in this stub reads them, while
     * CameraView applies them to the camera.
     */
    public Flash getFlash() { return flash; }

    public void setFlash(Flash flash) { this.flash = flash; }

    public Facing getFacing() { return facing; }

    public void setFacing(Facing facing) { this.facing = facing; }

    public SessionType getSessionType() { return sessionType; }

    public void setSessionType(SessionType sessionType) { this.sessionType = sessionType; }

    public void addCameraListener(CameraListener listener) { listeners.add(listener); }

    public void capturePicture() {
        final byte[] jpeg = scene();
        Handler main = new Handler(Looper.getMainLooper());
        for (CameraListener l : new ArrayList<>(listeners)) main.post(() -> l.onPictureTaken(jpeg));
    }

    private byte[] scene() {
        String path = System.getProperty("camera.scene");
        Bitmap b = null;
        if (path != null && new File(path).canRead()) {
            try {
                byte[] bytes = Files.readAllBytes(new File(path).toPath());
                if (bytes.length > 1 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8) return bytes;
                b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException ignored) {
            }
        }
        if (b == null) {
            b = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF808080);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
