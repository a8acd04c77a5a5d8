/*
 * Drives MainActivity's photo editor under Robolectric. Each test goes from the launcher sync
 * through AdActivity to the camera screen, and some go on through a simulated crop result to the
 * edit screen. The tests cover frame picking through ActivityFramedata's result, on-demand sticker
 * category downloads with a retry dialog, text-sticker editing with the colour picker and font
 * list, and touch gestures on stickers and on the background photo. All input goes through
 * touch(), which builds raw MotionEvents and sends them straight to the picture layer or to a
 * RecyclerView, and settle() runs the main looper so posted work lands before each assertion. The
 * field main is only set by cameraScreen, so every test must call it, directly or through
 * editScreen, before using stickers, frame or v.
 */
package com.raldera.offshore.tattoophotoframes

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.Sticker
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.StickerView
import com.raldera.offshore.tattoophotoframes.pkg_utility.ColorPickerDialog
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Native graphics mode makes Bitmap work real, which the PNG that editScreen compresses and the
 * measured sticker drawable sizes rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorStickerTest {
    /**
     * Reading this before cameraScreen has run throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    /**
     * These are getters, not stored values, so each access looks the view up again in the current
     * main.
     */
    private val stickers get() = main.findViewById<StickerView>(R.id.stickerview_frame)
    private val frame get() = main.findViewById<View>(R.id.relativelayout_frame)
    /**
     * The view type comes from the call site, either explicit as in v<View> or inferred from the
     * expected parameter type.
     */
    private fun <T : View> v(id: Int): T = main.findViewById(id)

    @Test
    fun frameTappedInGridIsAddedAsSticker() {
        cameraScreen()
        // The one sticker on the camera screen is the starting frame, and its drawable is as wide
        // as the screen.
        assertEquals(1, stickers.stickerCount)
        assertEquals(main.screen_width, MainActivity.drawableSticker.width)
        // No sticker is selected yet, so no corner icons are shown; a drag or a tap on a sticker
        // sets them.
        assertNull(stickers.icons)
        v<View>(R.id.imageview_select_frame).performClick()
        val pick = nextStarted(main)
        val grid = launch<ActivityFramedata>(pick)
        val rows = grid.findViewById<RecyclerView>(R.id.recyclerview_costume)
        // The frame grid lists five rows, and tapping row 2 makes the grid finish with result code
        // 1004 and a "bitmap" extra naming a file on disk.
        assertEquals(5, rows.adapter!!.itemCount)
        tapRow(rows, 2)
        assertTrue(grid.isFinishing)
        val result = shadowOf(grid).resultIntent
        assertEquals(1004, shadowOf(grid).resultCode)
        assertTrue(File(result.getStringExtra("bitmap")!!).isFile)
        // This hands the grid's result back to main as the answer to the pick intent, which adds
        // the frame as a second sticker.
        shadowOf(main).receiveResult(pick, 1004, result)
        assertEquals(2, stickers.stickerCount)
        // drawableSticker is static and now holds the new sticker's 32-pixel-wide drawable rather
        // than the screen-width one.
        assertEquals(32, MainActivity.drawableSticker.width)
    }

    @Test
    fun missingFrameFileIsSkippedAndBackAddsNothing() {
        // The callback runs on AdActivity before Start is pressed, so the file is already gone
        // when MainActivity builds its first sticker; that is why the count below is 0.
        cameraScreen { File(GlobalMethodClass(it).get_frame_dir(), "frame_classic_1.png").delete() }
        assertEquals(0, stickers.stickerCount)
        v<View>(R.id.imageview_select_frame).performClick()
        val pick = nextStarted(main)
        val grid = launch<ActivityFramedata>(pick)
        // The row is found by its photo name rather than by a fixed position, so the test does not
        // depend on the grid's order.
        tapRow(grid.findViewById(R.id.recyclerview_costume), grid.costumeModel.indexOfFirst { it.photo == "frame_classic_1.png" })
        // With its file missing, a tap on that row neither returns a result nor finishes the grid.
        assertTrue(!grid.isFinishing)
        grid.onBackPressed()
        assertTrue(grid.isFinishing)
        // Whatever code and intent the back press left are passed on, and main must add nothing
        // for them.
        shadowOf(main).receiveResult(pick, shadowOf(grid).resultCode, shadowOf(grid).resultIntent)
        assertEquals(0, stickers.stickerCount)
    }

    @Test
    fun stickerCategoryDownloadsOnDemandAndATapAddsASticker() {
        editScreen()
        v<View>(R.id.imageview_select_sticker).performClick()
        settle()
        val label = v<TextView>(R.id.textView_download_sticker)
        val grid = v<RecyclerView>(R.id.rv_sticker)
        // There are two categories; the first, "Hearts", is not downloaded yet, so its name shows
        // on the download label and the grid stays hidden.
        assertEquals(2, v<RecyclerView>(R.id.recyclerView_sticker_cat).adapter!!.itemCount)
        assertEquals("Hearts", label.text.toString())
        assertEquals(View.GONE, grid.visibility)
        label.performClick()
        // The download completes asynchronously, so the test polls until the grid is shown instead
        // of asserting at once.
        waitUntil { grid.visibility == View.VISIBLE }
        assertEquals(View.GONE, label.visibility)
        assertEquals(3, grid.adapter!!.itemCount)
        // The database's downloaded count for id "1" matches the three grid entries, and the files
        // land under the category folder by name.
        assertEquals(3, DatabaseHelperClass(main).get_downloaded_stickersby_id("1").count)
        assertTrue(File(GlobalMethodClass(main).get_stickercat_dir(), "Hearts/sticker_heart_3.png").isFile)
        tapRow(grid, 1)
        // The count is 2: the starting frame plus the tapped heart, whose drawable is 32 pixels
        // high.
        assertEquals(2, stickers.stickerCount)
        assertEquals(32, MainActivity.drawableSticker.height)
        settle()
        // After the tap, the sticker panel closes once the looper has run.
        assertEquals(View.GONE, v<View>(R.id.rl_sticker_layout).visibility)
    }

    @Test
    fun selectedCategoryIsFetchedAndFailedDownloadsOfferRetry() {
        editScreen()
        v<View>(R.id.imageview_select_sticker).performClick()
        val label = v<TextView>(R.id.textView_download_sticker)
        val grid = v<RecyclerView>(R.id.rv_sticker)
        val strip = v<RecyclerView>(R.id.recyclerView_sticker_cat)
        tapRow(strip, 1)
        assertEquals("Stars", label.text.toString())
        // Deleting the Stars files under ApiStandIn.data makes this download fail.
        val served = File(ApiStandIn.data, "com.raldera.offshore.tattoophotoframes/Stars")
        served.deleteRecursively()
        label.performClick()
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Turn on your Internet", warning.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // After the failure, the two Stars stickers are still listed as pending in the database
        // and the grid stays hidden.
        assertEquals(2, DatabaseHelperClass(main).get_pending_downloaded_sticker("2").count)
        assertEquals(View.GONE, grid.visibility)
        // The files are copied back from stubs/api/data before the dialog's positive button is
        // pressed, so the retry succeeds and shows both stickers.
        File("stubs/api/data/com.raldera.offshore.tattoophotoframes/Stars").copyRecursively(served)
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { grid.visibility == View.VISIBLE }
        assertEquals(2, grid.adapter!!.itemCount)
        tapRow(strip, 0)
        assertEquals("Hearts", label.text.toString())
        assertEquals(View.VISIBLE, label.visibility)
        // Hearts was never downloaded in this test, so going back to it shows its download label
        // again and hides the grid.
        assertEquals(View.GONE, grid.visibility)
    }

    @Test
    fun textStickerTakesEditedTextColourAndFont() {
        editScreen()
        v<View>(R.id.imageview_textsticker).performClick()
        val text = main.textSticker
        // Two stickers: the starting frame plus the new text sticker.
        assertEquals(2, stickers.stickerCount)
        // A tap on the text sticker's centre selects it and opens the text panel with the
        // sticker's current text.
        tap(centre(text))
        settle()
        assertEquals(View.VISIBLE, v<View>(R.id.rl_textsticker_layout).visibility)
        val et = v<EditText>(R.id.et_text)
        assertEquals("Whats up!!", et.text.toString())
        et.setText("Tattoo")
        v<View>(R.id.toolbar_fontcolor).performClick()
        val picker = ShadowDialog.getLatestDialog() as ColorPickerDialog
        settle()
        val wheel = picker.colorPickerView
        // The picker's wheel is only measured after the looper settles; with a width of 0, the
        // touch point below would be meaningless.
        assertTrue(wheel.width > 0)
        // Only ACTION_DOWN is sent, at the right edge and half height of the wheel, and that alone
        // is enough for the wheel to pick Color.RED.
        touch(wheel, ACTION_DOWN, wheel.width - 1f to wheel.height / 2f)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(Color.RED, et.currentTextColor)
        tapRow(v(R.id.rv_typeface), 1)
        // assertSame checks that the EditText got the exact Typeface object cached under
        // "fonts/serif.ttf", not an equal copy.
        val serif = main.mCache.get("fonts/serif.ttf")
        assertSame(serif, et.typeface)
        // Done copies text, colour and typeface from the EditText to the sticker and hides the
        // panel.
        v<View>(R.id.imageview_donetext).performClick()
        assertEquals("Tattoo", text.text)
        assertEquals(Color.RED, text.textColor)
        assertSame(serif, text.typeface)
        assertEquals(View.GONE, v<View>(R.id.rl_textsticker_layout).visibility)
    }

    @Test
    fun editorWorksOnTheTappedTextStickerAndCancelKeepsColour() {
        editScreen()
        v<View>(R.id.imageview_textsticker).performClick()
        val first = main.textSticker
        val (x, y) = centre(first)
        // The first sticker is dragged 100 pixels up, so a tap there hits it and not the second
        // sticker added next.
        gesture(x to y, x to y - 100)
        v<View>(R.id.imageview_textsticker).performClick()
        val second = main.textSticker
        // This tap selects the first sticker, which is why the edits below change "first" and
        // leave "second" with its default text.
        tap(x to y - 100)
        settle()
        val et = v<EditText>(R.id.et_text)
        et.setText("First")
        v<View>(R.id.toolbar_fontcolor).performClick()
        val picker = ShadowDialog.getLatestDialog() as ColorPickerDialog
        settle()
        touch(picker.colorPickerView, ACTION_DOWN, 0f to 0f)
        // Cancel discards the colour picked at (0, 0), so the EditText keeps Color.BLACK.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(Color.BLACK, et.currentTextColor)
        v<View>(R.id.imageview_donetext).performClick()
        assertEquals("First", first.text)
        assertEquals("Whats up!!", second.text)
        tap(x to y - 100)
        settle()
        assertEquals(View.VISIBLE, v<View>(R.id.rl_textsticker_layout).visibility)
        // With the panel already open, this button closes it and adds no sticker, so the count
        // stays at 3: the frame plus two text stickers.
        v<View>(R.id.imageview_textsticker).performClick()
        settle()
        assertEquals(View.GONE, v<View>(R.id.rl_textsticker_layout).visibility)
        assertEquals(3, stickers.stickerCount)
    }

    @Test
    fun stickerDragPinchRotateAndOutsideTouchHidesIconsAndPanels() {
        editScreen()
        v<View>(R.id.imageview_textsticker).performClick()
        val text = main.textSticker
        val (x, y) = centre(text)
        // A one-finger drag of (30, 20) that starts on the sticker moves its rounded centre by
        // exactly that amount and selects it.
        gesture(x to y, x + 30 to y + 20)
        assertEquals(x + 30 to y + 20, centre(text))
        assertNotNull(stickers.icons)
        val (cx, cy) = centre(text)
        // The fingers start 100 pixels apart horizontally and end 200 pixels apart vertically
        // about the same midpoint, which means a scale of 2, a turn of 90 degrees, and no change
        // to the centre.
        gesture(cx - 50 to cy, cx to cy - 100, cx + 50 to cy, cx to cy + 100)
        assertEquals(cx to cy, centre(text))
        // Mapping the vector (width, 0) through the matrix gives (0, 2·width): the x-axis now
        // points down the screen at twice the length.
        val edge = floatArrayOf(text.width.toFloat(), 0f).also { text.matrix.mapVectors(it) }
        assertEquals(0f, edge[0], 0.5f)
        assertEquals(2f * text.width, edge[1], 0.5f)
        v<View>(R.id.imageview_select_sticker).performClick()
        settle()
        assertEquals(View.VISIBLE, v<View>(R.id.rl_sticker_layout).visibility)
        // The tap at (10, 10) counts as touching no sticker, so it clears the selection and closes
        // the open sticker panel.
        tap(10f to 10f)
        settle()
        assertNull(stickers.icons)
        assertEquals(View.GONE, v<View>(R.id.rl_sticker_layout).visibility)
    }

    @Test
    fun stickerIconsFlipZoomAndDelete() {
        editScreen()
        v<View>(R.id.imageview_textsticker).performClick()
        val text = main.textSticker
        tap(centre(text))
        settle()
        assertNotNull(stickers.icons)
        assertEquals(View.VISIBLE, v<View>(R.id.rl_textsticker_layout).visibility)
        val (x, y) = centre(text)
        // w and h are the sticker's unscaled half sizes, so the corners used below sit at the
        // centre ± (w, h).
        val (w, h) = text.width / 2f to text.height / 2f
        // The top-left corner icon flips the sticker.
        tap(x - w to y - h)
        assertTrue(text.flipped)
        // Dragging the bottom-right icon halfway toward the centre halves the scale and leaves the
        // centre where it was, so the mapped width below is w, half of the sticker's width.
        gesture(x + w to y + h, x + w / 2 to y + h / 2)
        assertEquals(x to y, centre(text))
        assertEquals(w, floatArrayOf(text.width.toFloat(), 0f).also { text.matrix.mapVectors(it) }[0], 0.5f)
        // After the zoom, the top-right corner lies at (x + w/2, y - h/2); its icon deletes the
        // sticker, leaving only the frame.
        tap(x + w / 2 to y - h / 2)
        assertEquals(1, stickers.stickerCount)
        settle()
        assertEquals(View.GONE, v<View>(R.id.rl_textsticker_layout).visibility)
    }

    @Test
    fun photoDragPinchAndRotateOutsideStickersMoveThePicture() {
        editScreen()
        val photo = v<ImageView>(R.id.imageview_frontbackground)
        // The photo loads asynchronously, and its matrix is only meaningful once a drawable is
        // set.
        waitUntil { photo.drawable != null }
        val m0 = values(photo)
        // The drag starts at (20, 20) away from the stickers, so it moves the photo: its
        // translation changes by (30, 20) and its scale stays the same.
        gesture(20f to 20f, 50f to 40f)
        val m1 = values(photo)
        assertEquals(m0[Matrix.MTRANS_X] + 30, m1[Matrix.MTRANS_X], 0.5f)
        assertEquals(m0[Matrix.MTRANS_Y] + 20, m1[Matrix.MTRANS_Y], 0.5f)
        assertEquals(m0[Matrix.MSCALE_X], m1[Matrix.MSCALE_X], 0.001f)
        // The fingers go from 100 pixels apart horizontally to 200 pixels apart vertically, so the
        // matrix should double the scale and turn by 90 degrees.
        gesture(110f to 40f, 160f to -10f, 210f to 40f, 160f to 190f)
        val m2 = values(photo)
        // Indices 0 and 3 are MSCALE_X and MSKEW_Y, which hold s·cosθ and s·sinθ; hypot gives back
        // s and atan2 gives back θ.
        assertEquals(2 * m0[Matrix.MSCALE_X], Math.hypot(m2[0].toDouble(), m2[3].toDouble()).toFloat(), 0.01f)
        assertEquals(90.0, Math.toDegrees(Math.atan2(m2[3].toDouble(), m2[0].toDouble())), 0.5)
    }

    // ---- helpers ----

    /** Full sync from the launcher, then Start on AdActivity opens MainActivity. */
    private fun cameraScreen(beforeMain: (android.app.Activity) -> Unit = {}) {
        val ad = launch<AdActivity>(syncedStart())
        // This runs on AdActivity before Start, so a test can change files before MainActivity
        // starts.
        beforeMain(ad)
        ad.findViewById<View>(R.id.btn_start).performClick()
        main = launch(nextStarted(ad))
        // The main looper is run so that MainActivity's posted start-up work, such as loading the
        // first frame, finishes before the test reads anything.
        settle()
    }

    /** Capture, then the crop chain's 1006 result with a PNG, as ActivityFeeHandCrop returns it. */
    private fun editScreen() {
        cameraScreen()
        v<View>(R.id.imageview_capturephoto).performClick()
        val crop = nextStarted(main)
        // A blue 300×400 PNG is written to filesDir for the editor to load as the cropped photo.
        val png = File(main.filesDir, "cropped.png")
        png.outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(main).receiveResult(crop, 1006, Intent().putExtra("imageuri", Uri.fromFile(png).toString()).putExtra("imageuri_bg", "crop"))
        settle()
        // The edit layout becoming visible is what every editScreen caller relies on before it
        // touches editing controls.
        assertEquals(View.VISIBLE, v<View>(R.id.linearlayout_edit).visibility)
    }

    /**
     * Copies the photo's image matrix in android.graphics.Matrix index order, which the MSCALE_X
     * and MTRANS_X constants index into.
     */
    private fun values(iv: ImageView) = FloatArray(9).also { iv.imageMatrix.getValues(it) }

    /**
     * Advances the main looper by one second, running everything posted with a delay up to that;
     * anything delayed longer will not have run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Maps the sticker's local midpoint through its matrix and rounds it to whole pixels. For
     * example, 240.4 becomes 240, which lets the drag assertions compare exact pairs such as x +
     * 30 to y + 20.
     */
    private fun centre(s: Sticker): Pair<Float, Float> {
        val p = floatArrayOf(s.width / 2f, s.height / 2f).also { s.matrix.mapPoints(it) }
        return Math.round(p[0]).toFloat() to Math.round(p[1]).toFloat()
    }

    /**
     * Builds one MotionEvent with a finger pointer for each point, with pointer ids equal to their
     * index and pressure 1. It sends the event straight to the target view, not through the
     * window, and then recycles it.
     */
    private fun touch(target: View, action: Int, vararg p: Pair<Float, Float>) {
        val props = Array(p.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(p.size) { MotionEvent.PointerCoords().apply { x = p[it].first; y = p[it].second; pressure = 1f; size = 1f } }
        val t = SystemClock.uptimeMillis()
        val e = MotionEvent.obtain(t, t, action, p.size, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        target.dispatchTouchEvent(e)
        e.recycle()
    }

    /** A tap on the picture layer of MainActivity, at [p]. */
    private fun tap(p: Pair<Float, Float>) {
        touch(frame, ACTION_DOWN, p)
        touch(frame, ACTION_UP, p)
    }

    /** One finger from a to b, or two fingers (a0 → b0, a1 → b1) on the picture layer. */
    private fun gesture(a0: Pair<Float, Float>, b0: Pair<Float, Float>, a1: Pair<Float, Float>? = null, b1: Pair<Float, Float>? = null) {
        // This is ACTION_POINTER_DOWN with pointer index 1 packed in above
        // ACTION_POINTER_INDEX_SHIFT, so the second finger is the one reported going down.
        val second = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        touch(frame, ACTION_DOWN, a0)
        if (a1 == null) {
            // A single MOVE jumps straight to b0, so the handler sees the whole displacement in
            // one event.
            touch(frame, ACTION_MOVE, b0)
        } else {
            // The second finger goes down at a1 while the first is still at a0.
            touch(frame, second, a0, a1)
            touch(frame, ACTION_MOVE, b0, b1!!)
            // Pointer index 1 lifts first, leaving one finger at b0 for the final ACTION_UP.
            touch(frame, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), b0, b1)
        }
        touch(frame, ACTION_UP, b0)
    }

    private fun tapRow(rv: RecyclerView, position: Int) {
        // The looper runs first so the RecyclerView has laid out its rows; findViewByPosition
        // returns null, and the !! throws, for a row that is not laid out.
        settle()
        val row = rv.layoutManager!!.findViewByPosition(position)!!
        // The row is a direct child, so its bounds are already in the RecyclerView's coordinates,
        // which is where the touches are sent.
        val p = (row.left + row.right) / 2f to (row.top + row.bottom) / 2f
        touch(rv, ACTION_DOWN, p)
        touch(rv, ACTION_UP, p)
        settle()
    }
}
