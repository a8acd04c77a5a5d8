// Stand-in for CameraView 1.x Flash: the values the code uses.
package com.otaliastudios.cameraview;

public enum Flash { OFF, ON, AUTO }
