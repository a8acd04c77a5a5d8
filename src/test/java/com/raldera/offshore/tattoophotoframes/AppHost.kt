/*
 * Walks through the app's real start sequence under Robolectric and captures every screen on the
 * way. Each screen is shown before the loop looks at its type, so the final start screen is
 * printed and saved as well.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host (tools/start.sh), not a test: starts the manifest's launcher activity
 * with MyApplication under Robolectric and follows each activity the app starts until the start
 * screen, printing each screen's name and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @Test
    fun run() {
        ApiStandIn.start()
        grantPermissions()
        val app = RuntimeEnvironment.getApplication()
        var activity: Activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (true) {
            show(activity)
            // The walk stops only at AdActivity; every earlier screen must start a next one.
            if (activity is AdActivity) break
            activity = launch(nextStarted(activity))
        }
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("screen: $name")
        val view = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from rejecting the zero width or height of a view
        // that has not been laid out.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        // Native graphics mode makes this draw real pixels of the whole window into the bitmap.
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory the test runs in.
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
