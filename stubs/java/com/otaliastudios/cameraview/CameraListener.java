// Stand-in for CameraView 1.x CameraListener: the callback the code overrides.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(byte[] jpeg) {}
}
