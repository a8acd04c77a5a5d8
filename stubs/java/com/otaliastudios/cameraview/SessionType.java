// Stand-in for CameraView 1.x SessionType: the values the code uses.
package com.otaliastudios.cameraview;

public enum SessionType { PICTURE }
