// Stand-in for CameraView 1.x Facing: the values the code uses.
package com.otaliastudios.cameraview;

public enum Facing { BACK, FRONT }
