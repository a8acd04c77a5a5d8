/*
 * Robolectric tests that drive MainActivity's camera screen and the crop flow back to its edit
 * screen, plus top-level helpers that other tests in this package share. cameraScreen puts one
 * downloaded frame both in the frame folder and in the database before it builds the activity.
 * pickFromGallery and editScreen answer the gallery and crop requests by hand with receiveResult,
 * because no real picker or crop screen runs. Results travel back one screen at a time: each test
 * copies a launched screen's result code and intent into the screen that started it, in the order
 * the app would deliver them.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.CropImageView.CropMode
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import com.raldera.offshore.tattoophotoframes.pkg_freecrop.ActivityFeeHandCrop
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.StickerView
import com.raldera.offshore.tattoophotoframes.pkg_utility.DIRECTORY_FRAMES
import com.raldera.offshore.tattoophotoframes.pkg_utility.DIRECTORY_ROOT
import com.raldera.offshore.tattoophotoframes.pkg_utility.DIRECTORY_SAVED
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * A getter, so each use reads the application of the test that is running.
 */
private val app get() = RuntimeEnvironment.getApplication()

/**
 * Writes a one-colour PNG of the given size to the cache folder and returns the file; a later call
 * with the same name overwrites it.
 */
fun png(name: String, w: Int, h: Int, color: Int = Color.BLUE): File = File(app.cacheDir, name).also { f ->
    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

/** Runs the main looper past the 300 ms panel animations. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

/** MainActivity on its camera screen, with one downloaded frame row and file for its first frame. */
fun cameraScreen(): ActivityController<MainActivity> {
    grantPermissions()
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    // The copied file name matches the photo name given to insertFrames below, so the frame row
    // can find its image.
    png("frame_1.png", 100, 150, Color.TRANSPARENT)
        .copyTo(File(app.filesDir, "$DIRECTORY_ROOT/$DIRECTORY_FRAMES/frame_1.png"), true)
    DatabaseHelperClass(app).insertFrames("1", "1", "Frame", "frame_1.png", "0", "1", "1")
    // captured_bitmap is static, so it is cleared to keep an earlier test's picture from carrying
    // over.
    MainActivity.captured_bitmap = null
    // setup runs the activity through create, start and resume, so the camera screen is fully
    // shown.
    return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
}

/** Taps the gallery button, answers the picker with [picture]; the crop-screen intent that follows. */
fun pickFromGallery(main: MainActivity, picture: File): Intent {
    click(main, R.id.imageview_galleryselect)
    val pick = shadowOf(main).nextStartedActivity
    assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
    // Answers the picker with a successful result holding a file Uri; the activity then starts the
    // crop screen.
    shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
    return nextStarted(main).also { assertEquals(ActivityCrop::class.java.name, it.component!!.className) }
}

/** MainActivity on its edit screen with a 300x200 picture, as the crop screen returns it. */
fun editScreen(): MainActivity {
    val main = cameraScreen().get()
    val picture = png("edited.png", 300, 200)
    // 1006 is the result code the crop flow returns with. The extras are the ones it sends: the
    // picture Uri, no background image and a black colour.
    shadowOf(main).receiveResult(pickFromGallery(main, picture), 1006, Intent()
        .putExtra("imageuri", Uri.fromFile(picture).toString()).putExtra("imageuri_bg", "none").putExtra("bg_color", Color.BLACK))
    // The picture reaches the front view asynchronously, so the screen is ready only once a
    // drawable appears.
    waitUntil { main.findViewById<ImageView>(R.id.imageview_frontbackground).drawable != null }
    return main
}

/**
 * The cast expects a BitmapDrawable in the view; any other drawable throws ClassCastException.
 */
private fun shown(a: Activity, id: Int) = (a.findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraCropTest {

    @Test
    fun flashCyclesLensSwitchesAndCaptureOrGalleryOpensCrop() {
        val screen = cameraScreen()
        val main = screen.get()
        val camera = main.findViewById<CameraView>(R.id.cameraView_frame)
        val label = main.findViewById<TextView>(R.id.textview_flashlight)
        // Each click moves the flash one step, auto, then on, then off, and the label follows.
        for ((flash, text) in listOf(Flash.AUTO to R.string.flash_auto, Flash.ON to R.string.flash_on, Flash.OFF to R.string.flash_off)) {
            click(main, R.id.relativelayout_flashlight)
            assertEquals(flash, camera.flash)
            assertEquals(main.getString(text), label.text)
        }
        click(main, R.id.imageview_change_camera)
        assertEquals(Facing.FRONT, camera.facing)
        click(main, R.id.imageview_change_camera)
        assertEquals(Facing.BACK, camera.facing)

        click(main, R.id.imageview_capturephoto)
        val captured = shown(launch<ActivityCrop>(nextStarted(main)), R.id.cropImageView)
        // The red channel is compared with a tolerance of 3 rather than exactly.
        assertEquals(128.0, Color.red(captured.getPixel(0, 0)).toDouble(), 3.0)

        val picked = shown(launch<ActivityCrop>(pickFromGallery(main, png("pick.png", 320, 240))), R.id.cropImageView)
        // The gallery picture reaches the crop view at its full 320 by 240 size.
        assertEquals(320 to 240, picked.width to picked.height)
        // Takes the activity through a full pause and restart, after which capture must still
        // start the crop screen.
        screen.pause().stop().restart().start().resume()
        click(main, R.id.imageview_capturephoto)
        assertEquals(ActivityCrop::class.java.name, nextStarted(main).component!!.className)

        // Without mounted storage the gallery button starts nothing and only shows a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        click(main, R.id.imageview_galleryselect)
        assertEquals(null, shadowOf(main).nextStartedActivity)
        assertEquals(main.getString(R.string.sd_card_not_available), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cropCutOutAndColourComeBackToTheEditScreen() {
        val main = cameraScreen().get()
        val toCrop = pickFromGallery(main, png("pick.png", 400, 300, Color.RED))
        val crop = launch<ActivityCrop>(toCrop)
        click(crop, R.id.imageview_rotate_right)
        // Rotating right stands the 400 by 300 picture upright, so its width becomes 300; rotating
        // left undoes this.
        assertEquals(300, shown(crop, R.id.cropImageView).width)
        click(crop, R.id.imageview_rotate_left)
        assertEquals(400, shown(crop, R.id.cropImageView).width)
        click(crop, R.id.crop_square_btn)
        click(crop, R.id.imageview_done)
        val toFree = nextStarted(crop)
        val cropped = BitmapFactory.decodeFile(File(app.filesDir, "$DIRECTORY_ROOT/$DIRECTORY_SAVED/cropped.png").path)
        // Square mode on a 400 by 300 picture gives the largest square, 300 by 300, saved as
        // cropped.png in the saved folder.
        assertEquals(300 to 300, cropped.width to cropped.height)

        val free = launch<ActivityFeeHandCrop>(toFree)
        val outline = free.findViewById<View>(R.id.freehand_view)
        // The centre of the outline view; the four touches trace an 80-pixel square around it.
        val (w, h) = outline.width / 2f to outline.height / 2f
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, w - 40, h - 40), Triple(MotionEvent.ACTION_MOVE, w + 40, h - 40),
                Triple(MotionEvent.ACTION_MOVE, w + 40, h + 40), Triple(MotionEvent.ACTION_UP, w - 40, h + 40)))
            // Down, two moves and up form one continuous gesture.
            outline.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        click(free, R.id.textview_done)
        val toBg = nextStarted(free)
        assertEquals("set_bg", toBg.getStringExtra("from"))

        val bg = launch<ActivityBackgrounddata>(toBg)
        click(bg, R.id.imageview_color)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // Results flow back in order: from the background screen to the free crop, from the free
        // crop to the crop screen, and from the crop screen to main.
        shadowOf(free).receiveResult(toBg, shadowOf(bg).resultCode, shadowOf(bg).resultIntent)
        shadowOf(crop).receiveResult(toFree, shadowOf(free).resultCode, shadowOf(free).resultIntent)
        // The crop screen passes 1006 on to MainActivity as its own result code.
        assertEquals(1006, shadowOf(crop).resultCode)
        shadowOf(main).receiveResult(toCrop, 1006, shadowOf(crop).resultIntent)

        assertEquals(View.GONE, main.findViewById<View>(R.id.cameraView_frame).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.linearlayout_edit).visibility)
        assertEquals(Color.WHITE, (main.findViewById<View>(R.id.imageview_background).background as ColorDrawable).color)
        val edited = MainActivity.captured_bitmap!!
        // The corner outside the cut outline is transparent, while the centre keeps the red
        // picture.
        assertEquals(0, Color.alpha(edited.getPixel(0, 0)))
        assertEquals(Color.RED, edited.getPixel(edited.width / 2, edited.height / 2))
        waitUntil { main.findViewById<ImageView>(R.id.imageview_frontbackground).drawable != null }
    }

    @Test
    fun eachShapeButtonSetsItsShapeAndDoneWithoutOutlineKeepsTheCrop() {
        val main = cameraScreen().get()
        val toCrop = pickFromGallery(main, png("pick.png", 160, 160))
        val crop = launch<ActivityCrop>(toCrop)
        val view = crop.findViewById<CropImageView>(R.id.cropImageView)
        assertEquals(CropMode.FREE, view.cropMode)
        // One entry per shape button. The loop checks that each button sets its mode, and the last
        // one leaves RATIO_16_9 active.
        mapOf(R.id.crop_square_btn to CropMode.SQUARE, R.id.crop_circle_btn to CropMode.CIRCLE,
            R.id.crop_circle_sq_btn to CropMode.CIRCLE_SQUARE, R.id.crop_custom_btn to CropMode.CUSTOM,
            R.id.crop_fit_image_btn to CropMode.FIT_IMAGE, R.id.crop_4_3_btn to CropMode.RATIO_4_3,
            R.id.crop_3_4_btn to CropMode.RATIO_3_4, R.id.crop_9_16_btn to CropMode.RATIO_9_16,
            R.id.crop_free_btn to CropMode.FREE, R.id.crop_16_9_btn to CropMode.RATIO_16_9).forEach { (button, mode) ->
            click(crop, button)
            // The resource entry name serves as the failure message, naming the button that
            // failed.
            assertEquals(crop.resources.getResourceEntryName(button), mode, view.cropMode)
        }
        click(crop, R.id.imageview_done)
        val toFree = nextStarted(crop)
        val free = launch<ActivityFeeHandCrop>(toFree)
        click(free, R.id.textview_done)
        // Done without an outline returns "crop" as the background marker.
        assertEquals("crop", shadowOf(free).resultIntent.getStringExtra("imageuri_bg"))
        shadowOf(crop).receiveResult(toFree, shadowOf(free).resultCode, shadowOf(free).resultIntent)
        shadowOf(main).receiveResult(toCrop, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.linearlayout_edit).visibility)
        // No colour background is set when none was chosen.
        assertEquals(null, main.findViewById<View>(R.id.imageview_background).background)
        val edited = MainActivity.captured_bitmap!!
        // The edited picture keeps the last shape, 16:9, within 0.05.
        assertEquals(16f / 9, edited.width.toFloat() / edited.height, 0.05f)
    }

    @Test
    fun backClosesOneLayerAtATimeAndResetReturnsToTheCamera() {
        val main = editScreen()
        val camera = main.findViewById<CameraView>(R.id.cameraView_frame)
        val edit = main.findViewById<View>(R.id.linearlayout_edit)
        val stickers = main.findViewById<StickerView>(R.id.stickerview_frame)
        click(main, R.id.imageview_textsticker)
        // One sticker is on the view before the text sticker is added, so the count becomes 2; the
        // reset below brings it back to 1.
        assertEquals(2, stickers.stickerCount)
        click(main, R.id.imageview_effect)
        settle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rl_effect).visibility)
        // The first back press closes the open panel and shows no confirmation dialog.
        main.onBackPressed()
        settle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.rl_effect).visibility)
        assertEquals(null, ShadowDialog.getLatestDialog())

        click(main, R.id.imageview_editbg)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.change_fromcamera))
        assertEquals(View.GONE, edit.visibility)
        // With the camera opened from the edit screen, back returns to editing without asking.
        main.onBackPressed()
        assertEquals(View.VISIBLE, edit.visibility)
        assertEquals(View.GONE, camera.visibility)

        // Back on the plain edit screen asks for confirmation, and the given button answers it.
        fun reset(button: Int) {
            main.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals(main.getString(R.string.confirmtext), dialog.findViewById<TextView>(android.R.id.message)!!.text)
            dialog.getButton(button).performClick()
            settle()
        }
        // The negative button keeps the user on the edit screen.
        reset(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(View.VISIBLE, edit.visibility)
        reset(DialogInterface.BUTTON_POSITIVE)
        // The positive button restarts the camera, hides the edit screen and drops the added
        // sticker.
        assertTrue(camera.isStarted)
        assertEquals(View.VISIBLE, camera.visibility)
        assertEquals(View.GONE, edit.visibility)
        assertEquals(1, stickers.stickerCount)

        // Back on the camera screen finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
