/*
 * Turns a captured JPEG into a bitmap sized to the activity's screen, stores it as the shared
 * captured bitmap, and hands a URI for that bitmap to the activity's crop step.
 */
package com.raldera.offshore.tattoophotoframes

import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils

/**
 * Acts on photo capture event from camera.
 */
class CaptureCameraListener(private val activity: MainActivity) : CameraListener() {

    override fun onPictureTaken(jpeg: ByteArray) {
        CameraUtils.decodeBitmap(jpeg,
                                 activity.screen_width,
                                 activity.screen_height) { bitmap ->
            activity.reset_camera = false
            MainActivity.captured_bitmap = bitmap
            val tempUri = activity.globalMethodClass.getImageUri(activity,
                                                                 bitmap!!)
            // When getImageUri returns null, the bitmap stays stored but no crop screen opens.
            if (tempUri != null) {
                activity.crop_intent(tempUri, false, MainActivity.captured_bitmap)
            }
        }
    }
}
