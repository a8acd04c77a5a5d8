/*
 * Drives the finished-edit flow on real bitmaps (native graphics mode). The done button on the
 * edit screen must start ActivityShare, and ActivityShare must show the very bitmap held in
 * MainActivity.bitmap_for_share. The save and share buttons are then judged by what lands on disk,
 * what the media scanner was told, the toast text and the chooser intent. Both tests start from
 * editScreen and click.
 */
package com.raldera.offshore.tattoophotoframes

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {

    @Test
    fun doneShowsThePictureThatSaveWritesAndShareSends() {
        val main = editScreen()
        click(main, R.id.imageview_doneediting)
        val toShare = nextStarted(main)
        assertEquals(ActivityShare::class.java.name, toShare.component!!.className)
        val share = launch<ActivityShare>(toShare)
        val picture = (share.findViewById<ImageView>(R.id.imageview_sharedimage).drawable as BitmapDrawable).bitmap
        // assertSame checks identity, so a copy with equal pixels would fail here.
        assertSame(MainActivity.bitmap_for_share, picture)
        // Ties the shared picture's width to the frame layout as measured on the edit screen.
        assertEquals(main.findViewById<android.view.View>(R.id.relativelayout_frame).width, picture.width)

        click(share, R.id.imageview_save)
        val folder = File(Environment.getExternalStorageDirectory(), share.getString(R.string.app_name))
        // single() fails unless exactly one file exists, so one save must write exactly one file
        // into the folder named after the app.
        val saved = folder.listFiles()!!.single()
        assertEquals(picture.width, BitmapFactory.decodeFile(saved.path).width)
        // getSavedPaths collects every path handed to the media scanner, so this set means the
        // gallery was told of the saved file and no other.
        assertEquals(setOf(saved.path), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals(share.getString(R.string.photosavedtogallery), ShadowToast.getTextOfLatestToast())

        click(share, R.id.imageview_share)
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream must come from the app's own provider, whose authority is the package name
        // plus ".provider"; reading it back through contentResolver shows the provider really
        // serves the image.
        assertEquals(share.packageName + ".provider", uri.authority)
        val sent = share.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(picture.width, sent.width)

        // Once external storage is reported removed, the next save is expected under filesDir, in
        // a folder named after the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        click(share, R.id.imageview_save)
        val private = File(share.filesDir, share.getString(R.string.app_name)).listFiles()!!.single()
        assertEquals(picture.width, BitmapFactory.decodeFile(private.path).width)
    }

    @Test
    fun saveKeepsEveryEarlierPhotoAndAFailedSaveIsReportedAndNotShared() {
        val main = editScreen()
        click(main, R.id.imageview_doneediting)
        val share = launch<ActivityShare>(nextStarted(main))
        val folder = File(Environment.getExternalStorageDirectory(), share.getString(R.string.app_name))
        folder.mkdirs()
        (0 until 10000).forEach { File(folder, "$it.jpg").createNewFile() }
        click(share, R.id.imageview_save)
        assertTrue(File(folder, "10000.jpg").length() > 0)
        assertTrue((0 until 10000).all { File(folder, "$it.jpg").length() == 0L })

        // A file where the folder belongs: nothing can be written there.
        folder.deleteRecursively()
        folder.writeText("")
        // Share is expected to save first; when that save fails it shows photonotsaved and starts
        // no chooser.
        click(share, R.id.imageview_share)
        assertEquals(share.getString(R.string.photonotsaved), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(share).nextStartedActivity)
    }
}
