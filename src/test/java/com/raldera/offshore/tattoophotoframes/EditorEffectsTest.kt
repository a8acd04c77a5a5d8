/*
 * Robolectric tests of MainActivity's edit screen: the filter panel and its set_filter mapping,
 * the light overlay with its opacity bar, switching between panels, background changes with blur,
 * and the move-options menu. GaussianBlur and the private resize helper are tested directly. Each
 * editor test goes through editScreen, which starts the synced app, opens MainActivity, picks a
 * 200 by 100 striped PNG from the gallery and answers the crop request by hand. The private
 * helpers choose, changeBackground and pick replace taps on the popup menu and supply the result
 * intents that other screens would send. tap replays a down and up pair so that
 * RecyclerItemClickListener reports a row click.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.content.Context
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
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.tattoophotoframes.pkg_utility.GaussianBlur
import com.raldera.offshore.tattoophotoframes.pkg_utility.effect
import com.uvstudio.him.photofilterlibrary.PhotoFilter
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Filters, light overlays and the editor's own rules, on the edit screen reached as the user does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorEffectsTest {
    /**
     * The stripe colours, also used to read blurred pixels back.
     */
    private val red = Color.rgb(200, 30, 30)
    private val green = Color.rgb(40, 180, 60)
    /**
     * Set by editScreen to the picked photo's Uri, which the gallery background test reuses.
     */
    private lateinit var photo: Uri

    @Test
    fun filterTapAppliesEffectToPhoto() {
        val main = editScreen()
        main.v<View>(R.id.imageview_effect).performClick()
        settle()
        val rv = main.v<RecyclerView>(R.id.recyclerview_effect)
        assertEquals(View.VISIBLE, main.v<View>(R.id.rl_effect).visibility)
        // 17 rows: position 0 and the sixteen filters that set_filter exercises below.
        assertEquals(17, rv.adapter!!.itemCount)
        val row = { p: Int, id: Int -> rv.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<ImageView>(id) }
        // The first two previews differ, so the rows do not all show the same bitmap.
        assertTrue(!shown(row(0, R.id.iv_effects)).sameAs(shown(row(1, R.id.iv_effects))))
        val sample = BitmapFactory.decodeResource(main.resources, R.drawable.effect_def)
        // Previews are made from the effect_def drawable; row 3 uses filter three.
        assertTrue(shown(row(3, R.id.iv_effects)).sameAs(PhotoFilter().three(main, sample)))

        tap(rv, 3)
        // Pixel (2, 2) lies in the red stripe (200, 30, 30); the result at this pixel is 255 minus
        // each channel, so 200 becomes 55 and 30 becomes 225.
        assertEquals(Color.rgb(55, 225, 225), shown(main.v(R.id.imageview_frontbackground)).getPixel(2, 2))
        // Only the chosen row shows its selection mark.
        assertEquals(View.VISIBLE, row(3, R.id.iv_selected).visibility)
        assertEquals(View.GONE, row(0, R.id.iv_selected).visibility)
    }

    @Test
    fun newPhotoGetsTheChosenFilterAndLaterTapsFilterIt() {
        val main = editScreen()
        main.v<View>(R.id.imageview_effect).performClick()
        settle()
        tap(main.v(R.id.recyclerview_effect), 3)
        val blue = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val file = File(main.filesDir, "blue.png").apply { outputStream().use { blue.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        choose(main, R.id.change_fromgallery)
        pick(main, Uri.fromFile(file))
        settle()
        val front = main.v<ImageView>(R.id.imageview_frontbackground)
        // The chosen filter stays active: the new blue photo arrives already filtered, and blue
        // (0, 0, 255) becomes yellow (255, 255, 0).
        assertEquals(Color.YELLOW, shown(front).getPixel(2, 2))
        main.v<View>(R.id.imageview_effect).performClick()
        settle()
        tap(main.v(R.id.recyclerview_effect), 1)
        // A later tap filters the plain new photo, not the photo that was already filtered.
        assertEquals(PhotoFilter().one(main, blue).getPixel(2, 2), shown(front).getPixel(2, 2))
    }

    @Test
    fun setFilterPositionsPickTheMatchingFilterAndResizeFitsTheScreen() {
        val main = editScreen()
        // resize fits the 200 by 100 photo to the screen width and keeps its 2:1 shape, so the
        // height is half the width.
        assertEquals(main.screen_width, MainActivity.captured_bitmap!!.width)
        assertEquals(main.screen_width / 2, MainActivity.captured_bitmap!!.height)
        main.v<View>(R.id.imageview_effect).performClick()
        settle()
        // effectfree_drawable holds the unfiltered picture that each filter starts from.
        val plain = (MainActivity.effectfree_drawable as BitmapDrawable).bitmap
        // Position p maps to the PhotoFilter method at index p - 1 of this list, which reflection
        // calls on the same plain bitmap.
        val names = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen".split(" ")
        for (p in 1..16) {
            main.set_filter(p)
            val want = PhotoFilter::class.java.getMethod(names[p - 1], Context::class.java, Bitmap::class.java)
                .invoke(PhotoFilter(), main, plain) as Bitmap
            assertTrue("position $p", shown(main.v(R.id.imageview_frontbackground)).sameAs(want))
        }
        val front = main.v<ImageView>(R.id.imageview_frontbackground)
        val last = shown(front)
        // The out-of-range position 17 leaves the shown bitmap untouched, as the very same
        // instance.
        main.set_filter(17)
        assertTrue(shown(front) === last)
        main.set_filter(0)
        // Position 0 shows the unfiltered bitmap itself.
        assertTrue(shown(front) === plain)
    }

    @Test
    fun lightTapShowsOverlayAndSeekBarSetsOpacity() {
        val main = editScreen()
        main.v<View>(R.id.imageview_brokenlight).performClick()
        settle()
        val rv = main.v<RecyclerView>(R.id.recyclerview_bokenlight)
        // 89 rows, of which row 0 is the no-effect choice marked by its tv_noeffect label.
        assertEquals(89, rv.adapter!!.itemCount)
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_noeffect).visibility)

        tap(rv, 5)
        waitUntil { main.v<ImageView>(R.id.iv_brokenlight).drawable != null }
        val light = main.v<ImageView>(R.id.iv_brokenlight)
        val seek = main.v<SeekBar>(R.id.seekbar_brokenlight)
        assertEquals(View.VISIBLE, light.visibility)
        // Row 5 shows effect[4], because the no-effect row shifts the others by one.
        assertTrue(shown(light).sameAs(BitmapFactory.decodeResource(main.resources, effect[4])))
        seek.progress = 7
        // Opacity is the progress divided by 10, so 7 gives 0.7.
        assertEquals(0.7f, light.alpha, 0.001f)
        seek.progress = 0
        assertEquals(0f, light.alpha, 0.001f)

        // Row 0 hides both the overlay and its bar.
        tap(rv, 0)
        assertEquals(View.GONE, light.visibility)
        assertEquals(View.GONE, seek.visibility)
    }

    @Test
    fun openingOnePanelHidesTheOthers() {
        val main = editScreen()
        main.v<View>(R.id.imageview_effect).performClick()
        settle()
        main.v<View>(R.id.imageview_brokenlight).performClick()
        settle()
        assertEquals(View.GONE, main.v<View>(R.id.rl_effect).visibility)
        assertEquals(View.VISIBLE, main.v<View>(R.id.rl_light).visibility)
        // A second tap on the open panel's button closes that panel.
        main.v<View>(R.id.imageview_brokenlight).performClick()
        settle()
        assertEquals(View.GONE, main.v<View>(R.id.rl_light).visibility)
    }

    @Test
    fun changeBackgroundShowsTheTileChosenAndSeekBarBlursIt() {
        val main = editScreen {
            // This block is passed to syncedStart. It writes a striped background tile and adds a
            // tab-separated catalogue row naming bg_edge.png.
            val dir = ApiStandIn.catalogue.parentFile
            File(dir, "backgrounds_plain/bg_edge.png").outputStream().use { stripes().compress(Bitmap.CompressFormat.PNG, 100, it) }
            ApiStandIn.catalogue.appendText("bg\t4\t1\tEdge\tbg_edge.png\t-\t4\t0\t2026-01-01 10:00:00\n")
        }
        main.v<View>(R.id.imageview_editbg).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertTrue(shadowOf(popup).isShowing)
        // The menu's order is camera, gallery, blur, change background, crop.
        assertEquals(listOf(R.id.change_fromcamera, R.id.change_fromgallery, R.id.blur_bg, R.id.change_bg, R.id.crop),
            (0 until popup.menu.size()).map { popup.menu.getItem(it).itemId })
        val bg = changeBackground(main)
        // Four tiles, the added bg_edge.png among them.
        assertEquals(4, bg.v<RecyclerView>(R.id.recyclerview_bg).adapter!!.itemCount)
        tap(bg.v(R.id.recyclerview_bg), bg.bgModel.indexOfFirst { it.photo1 == "bg_edge.png" })
        // Picking a tile finishes the screen with 1007, the request code that changeBackground
        // checks.
        assertTrue(bg.isFinishing && shadowOf(bg).resultCode == 1007)

        // bg.intent is the intent that started the screen, handed back as the request.
        shadowOf(main).receiveResult(bg.intent, 1007, shadowOf(bg).resultIntent)
        val iv = main.v<ImageView>(R.id.imageview_background)
        waitUntil { iv.drawable != null }
        settle()
        assertEquals(View.VISIBLE, main.v<View>(R.id.rl_blurbg).visibility)
        // The chosen tile is stored unblurred in bitmap_bg.
        assertTrue(main.bitmap_bg!!.sameAs(stripes()))
        main.v<SeekBar>(R.id.seekbar_blurbg).progress = 5
        val blurred = shown(iv)
        // Far from the red and green edge at x 50 the colour stays pure red, while the pixels on
        // either side of the edge are mixed.
        assertEquals(red, blurred.getPixel(10, 50))
        assertTrue(blurred.getPixel(49, 50) != red && blurred.getPixel(50, 50) != green)
        main.v<SeekBar>(R.id.seekbar_blurbg).progress = 0
        // Progress 0 shows the stored bitmap itself, with no blur.
        assertTrue(shown(iv) === main.bitmap_bg)
    }

    @Test
    fun galleryOrColourBackgroundAndBlurOptionNeedsAnImage() {
        val main = editScreen()
        var bg = changeBackground(main)
        bg.v<View>(R.id.imageview_gallery).performClick()
        // -1 is Activity.RESULT_OK.
        shadowOf(bg).receiveResult(shadowOf(bg).nextStartedActivityForResult.intent, -1, Intent().setData(photo))
        // The gallery choice returns the picked Uri as imageuri_bg.
        assertEquals(photo.toString(), shadowOf(bg).resultIntent.getStringExtra("imageuri_bg"))
        shadowOf(main).receiveResult(bg.intent, shadowOf(bg).resultCode, shadowOf(bg).resultIntent)
        val iv = main.v<ImageView>(R.id.imageview_background)
        waitUntil { iv.drawable != null }
        settle()
        val blurPanel = main.v<View>(R.id.rl_blurbg)
        assertEquals(View.VISIBLE, blurPanel.visibility)
        // Each blur_bg choice toggles the blur panel.
        choose(main, R.id.blur_bg)
        assertEquals(View.GONE, blurPanel.visibility)
        choose(main, R.id.blur_bg)
        assertEquals(View.VISIBLE, blurPanel.visibility)

        bg = changeBackground(main)
        bg.v<View>(R.id.imageview_color).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        shadowOf(main).receiveResult(bg.intent, shadowOf(bg).resultCode, shadowOf(bg).resultIntent)
        // A colour background clears bitmap_bg, which leaves no image to blur.
        assertEquals(null, main.bitmap_bg)
        assertEquals(Color.WHITE, (iv.background as ColorDrawable).color)
        choose(main, R.id.blur_bg) // closes the panel left open
        choose(main, R.id.blur_bg)
        // With no background image, the blur option only shows a toast.
        assertEquals("Select background image first", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun moveOptionsRetakeFromGalleryOrCameraAndCrop() {
        val main = editScreen()
        choose(main, R.id.change_fromgallery)
        // The gallery item starts an ACTION_GET_CONTENT pick.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).nextStartedActivityForResult.intent.action)
        choose(main, R.id.crop)
        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(ActivityCrop::class.java.name, crop.intent.component!!.className)
        assertEquals(1006, crop.requestCode)
        // The crop item writes the current picture to a file and passes that file's Uri as
        // imageuri.
        assertTrue(File(Uri.parse(crop.intent.getStringExtra("imageuri")).path!!).exists())
        choose(main, R.id.change_fromcamera)
        assertEquals(View.VISIBLE, main.v<View>(R.id.cameraView_frame).visibility)
        assertEquals(View.GONE, main.v<View>(R.id.linearlayout_edit).visibility)
    }

    @Test
    fun gaussianBlurSmoothsEdgesOnly() {
        val ctx = RuntimeEnvironment.getApplication()
        val edge = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888)
        for (x in 0 until 20) for (y in 0 until 4) edge.setPixel(x, y, if (x < 10) Color.BLACK else Color.WHITE)
        // 20 by 4 pixels, black on the left half and white on the right.
        val out = GaussianBlur.with(ctx).radius(3).render(edge)!!
        assertEquals(20, out.width)
        // Pixels far from the seam keep their colour.
        assertEquals(Color.BLACK, out.getPixel(0, 0))
        assertEquals(Color.WHITE, out.getPixel(19, 3))
        val row = (7..12).map { Color.red(out.getPixel(it, 2)) }
        // Across the seam between x 9 and x 10 the red channel rises strictly, and x 9 (row[2]) is
        // a true mix between 0 and 255.
        assertTrue(row.toString(), row.zipWithNext().all { (a, b) -> a < b } && row[2] in 1..254)
        // Radius 0 returns the picture unchanged.
        assertTrue(GaussianBlur.with(ctx).radius(0).render(edge)!!.sameAs(edge))
        val flat = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(red) }
        // A flat colour stays flat.
        assertTrue(GaussianBlur.with(ctx).radius(4).render(flat)!!.sameAs(flat))
        // A null input gives null.
        assertEquals(null, GaussianBlur.with(ctx).radius(4).render(null))
    }

    @Test
    fun resizeFitsTallImagesByHeightAndKeepsImageWithoutBounds() {
        // resize is private, so it is reached through reflection.
        val resize = MainActivity::class.java.getDeclaredMethod("resize", Bitmap::class.java, Int::class.java, Int::class.java)
        resize.isAccessible = true
        // The activity is only constructed, never taken through its lifecycle, before resize is
        // called.
        val main = Robolectric.buildActivity(MainActivity::class.java).get()
        val size = { w: Int, h: Int, mw: Int, mh: Int -> (resize.invoke(main, Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), mw, mh) as Bitmap).let { "${it.width}x${it.height}" } }
        // 200 by 800 into a box of 300 by 400 is bound by height, scale 0.5, which gives 100 by
        // 400.
        assertEquals("100x400", size(200, 800, 300, 400))
        // A zero maximum width leaves the image at its own 800 by 400.
        assertEquals("800x400", size(800, 400, 0, 400))
    }

    private fun choose(main: MainActivity, item: Int) {
        main.v<View>(R.id.imageview_editbg).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the menu listener directly, as a tap on that item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        settle()
    }

    /** The move-options "change background" item, and the background screen it opens. */
    private fun changeBackground(main: MainActivity): ActivityBackgrounddata {
        choose(main, R.id.change_bg)
        val req = shadowOf(main).nextStartedActivityForResult
        assertEquals(1007, req.requestCode)
        // settle lets the new screen's posted work run.
        return launch<ActivityBackgrounddata>(req.intent).also { settle() }
    }

    @After
    fun restore() { ApiStandIn.restoreCatalogue() }

    /** 200x100: red, green, blue and grey stripes with sharp edges. */
    private fun stripes(): Bitmap {
        val bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        val colours = intArrayOf(red, green, Color.rgb(30, 60, 200), Color.rgb(128, 128, 128))
        // x / 50 picks the stripe: 0 to 49 red, 50 to 99 green, 100 to 149 blue, 150 to 199 grey.
        for (x in 0 until 200) for (y in 0 until 100) bmp.setPixel(x, y, colours[x / 50])
        return bmp
    }

    private fun shown(iv: ImageView) = (iv.drawable as BitmapDrawable).bitmap

    /** Synced app, MainActivity started as AdActivity does, a 200x100 photo picked and cropped. */
    private fun editScreen(catalogue: () -> Unit = {}): MainActivity {
        syncedStart(catalogue)
        val app = RuntimeEnvironment.getApplication()
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        val file = File(app.filesDir, "photo.png")
        file.outputStream().use { stripes().compress(Bitmap.CompressFormat.PNG, 100, it) }
        val uri = Uri.fromFile(file).also { photo = it }

        // The gallery button starts a pick only while storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        main.v<View>(R.id.imageview_galleryselect).performClick()
        pick(main, uri)
        return main
    }

    /** Answers the gallery pick with [uri], then the crop screen as ActivityFeeHandCrop would. */
    private fun pick(main: MainActivity, uri: Uri) {
        // Answers the gallery pick, after which MainActivity asks for a crop with request 1006.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, -1, Intent().setData(uri))
        val crop = shadowOf(main).nextStartedActivityForResult
        assertEquals(1006, crop.requestCode)
        // "crop" and colour 0 mark a picture that keeps its own background.
        shadowOf(main).receiveResult(crop.intent, 1006,
            Intent().putExtra("imageuri", uri.toString()).putExtra("imageuri_bg", "crop").putExtra("bg_color", 0))
        waitUntil { main.v<ImageView>(R.id.imageview_frontbackground).drawable != null }
    }
}

/** A finger tap on the row at [pos], as RecyclerItemClickListener sees it. */
private fun tap(rv: RecyclerView, pos: Int) {
    val v = rv.findViewHolderForAdapterPosition(pos)!!.itemView
    // The row's centre in the RecyclerView's coordinates.
    val x = (v.left + v.right) / 2f
    val y = (v.top + v.bottom) / 2f
    val t = SystemClock.uptimeMillis()
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // Up comes 50 ms after down at the same spot, so GestureDetector sees a single tap rather than
    // a long press or a scroll.
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    // Lets the click's work and the panel animations finish.
    settle()
}

/**
 * A short generic findViewById whose view type comes from the call site.
 */
private fun <T : View> Activity.v(id: Int): T = findViewById(id)
