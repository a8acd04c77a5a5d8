/*
 * Runs a one-screen tattoo photo editor. A live camera preview or a gallery pick supplies a photo,
 * which goes through a crop screen and comes back as the front image of an editing canvas; the
 * user can then add a background, a light overlay, a filter, frames and stickers. Most user
 * actions store a number in add_intent_flag and go through showInterstitial or set_ad_intent,
 * which runs the deferred action once an interstitial has been shown or skipped, then clears the
 * flag. Filters are rebuilt from the unfiltered drawable kept in effectfree_drawable, and the
 * light overlay is chosen by the 1-based current_brokenlight. Sticker categories and stickers are
 * read from the local database; pending stickers are fetched from the API and downloaded into the
 * sticker directory. Panels open and close with View_fadin and View_fadout, and hide_views closes
 * every panel except the one being opened.
 */
package com.raldera.offshore.tattoophotoframes

import android.animation.Animator
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.LruCache
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.downloader.PRDownloader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.SessionType
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelFilter
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelLight
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerModels
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffCatModel
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffModel
import com.raldera.offshore.tattoophotoframes.pkg_Response.getStickersByCategoryResponse
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterFilter
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterLight
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterSticker
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterStickerCat
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterTypeface
import com.raldera.offshore.tattoophotoframes.pkg_api.ApiClient
import com.raldera.offshore.tattoophotoframes.pkg_api.ApiInterface
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.BitmapStickerIcon
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.DeleteIconEvent
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.DrawableSticker
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.FlipHorizontallyEvent
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.Sticker
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.StickerView
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.TextSticker
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.ZoomIconEvent
import com.raldera.offshore.tattoophotoframes.pkg_utility.API_RESPONSE200
import com.raldera.offshore.tattoophotoframes.pkg_utility.API_RESPONSE204
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GaussianBlur
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.PICK_IMAGE_SELECT
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_CHANGEBG
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_EditImage
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_REMOVEBG
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_SELCECT_FRAME
import com.raldera.offshore.tattoophotoframes.pkg_utility.RecyclerItemClickListener
import com.raldera.offshore.tattoophotoframes.pkg_utility.TOTAL_EFFECTS
import com.raldera.offshore.tattoophotoframes.pkg_utility.TypefaceManager
import com.raldera.offshore.tattoophotoframes.pkg_utility.effect
import com.raldera.offshore.tattoophotoframes.pkg_utility.loop_ConnectionDetector
import com.uvstudio.him.photofilterlibrary.PhotoFilter
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps all editor state in its own fields plus the companion object. The camera, the touch
 * handler, the panels and the activity results all read and write these fields directly, so
 * changing one field's meaning affects several listeners set up in onCreate.
 */
class MainActivity : AppCompatActivity(){

    /**
     * Maps a font asset file name to its loaded Typeface. set_textsticker creates it with one slot
     * per entry of the font_type array, so every font fits without eviction and each is created
     * from assets once while it stays cached.
     */
    lateinit var mCache: LruCache<String, Typeface>
    /**
     * Holds TOUCH_NONE, TOUCH_DRAG or TOUCH_ZOOM. The front image touch handler sets it to drag on
     * the first finger down and to zoom when a second finger lands more than 10 px away. It
     * returns to none when a finger lifts.
     */
    private var touch_mode: Int = 0
    private val TOUCH_NONE = 0
    private val TOUCH_DRAG = 1
    private val TOUCH_ZOOM = 2
    /**
     * matrix1 is the matrix set on the front image after every touch event. matrix2 is a copy
     * taken when the drag or zoom phase began. Each move rebuilds matrix1 from matrix2 plus the
     * total offset, scale and rotation since that start, so moves never add up on top of one
     * another.
     */
    lateinit var matrix1: Matrix
    lateinit var matrix2: Matrix
    /**
     * mid_point is the pivot for pinch scaling, taken as the midpoint of the two fingers when the
     * second one goes down. start_point is where the first finger went down, and drag offsets are
     * measured from it.
     */
    lateinit var mid_point: PointF
    lateinit var start_point: PointF
    /**
     * Filled with the two pointers' coordinates in the order x0, x1, y0, y1 when a second finger
     * goes down. While it is non-null, zoom moves also rotate the image.
     */
    private var last_action : FloatArray? = null
    /**
     * Finger spacing in pixels when the second finger went down. It is the divisor of the pinch
     * scale, so a later spacing of twice this value doubles the image size.
     */
    private var previous_distance = 1f
    /**
     * Angle in degrees from rotation() when the second finger went down. rotation_val holds the
     * latest angle, and their difference is the rotation applied on each zoom move.
     */
    private var prev_roation : Float = 0f//calculate rotation
    private var rotation_val : Float = 0f
    lateinit var inflater: LayoutInflater;
    /**
     * Alpha of the light overlay, from 0 to 1. It equals the light seekbar progress divided by 10
     * and goes back to 0.4 in reset_editing.
     */
    private var currenteffect_ratio = 0.4f
    /**
     * These ids are passed to hide_views to keep one panel open: 1 is light, 2 is blurred
     * background, 3 is filters, 4 is stickers and 5 is text stickers. Passing 0 matches none of
     * them and closes every open panel.
     */
    var rl_light_skip = 1;
    var rl_blurbg_skip = 2;
    var rl_effect_skip = 3;
    var rl_sticker_layout_skip = 4;
    var rl_textsticker_layout_skip = 5;
    /**
     * Last progress of the blur seekbar. 0 means bitmap_bg is shown unblurred. A new background
     * arriving in onActivityResult is blurred with this same radius.
     */
    private var bg_blur_radius: Int = 0
    /**
     * Becomes true once the unfiltered front drawable has been saved for the current photo. The
     * filter button saves it only while this is false, and reset_editing and a new cropped image
     * set it back to false.
     */
    internal var first_effect_apply: Boolean = false
    lateinit var adRequest: AdRequest
    /**
     * Set when the user retakes through add_intent_flag 5. While it is true, Back in camera mode
     * shows captured_bitmap again instead of leaving the activity.
     */
    internal var reset_camera:Boolean = false
    lateinit var photoFilter:PhotoFilter
    /**
     * 0 means no light effect is chosen; any other value is a 1-based index into effect.
     */
    private var current_brokenlight : Int = 0
    /**
     * Index of the chosen filter. 0 means no filter, and the same index is used in effect_model
     * and set_filter.
     */
    private var current_effect : Int = 0
    private var edit : Boolean = false
    lateinit var databaseHelperClass:DatabaseHelperClass
    /**
     * Stickers of the currently selected category, filled by set_downloadedsticketr and indexed by
     * selected_sticker.
     */
    private var stickerStuffModels: ArrayList<StickerStuffModel> = ArrayList<StickerStuffModel>()
    /**
     * Downloaded sticker categories in database order. Exactly one entry has is_selected set after
     * each category tap.
     */
    internal var stickerStuffCatModels : ArrayList<StickerStuffCatModel> = ArrayList<StickerStuffCatModel>()
    /**
     * Picks the action set_ad_intent runs: 1 shows the cropped image, 2 applies the light overlay,
     * 3 opens sharing, 4 applies the filter, 5 retakes, 6 opens the gallery, 7 adds the chosen
     * sticker and 10 lists downloaded stickers. Values 8 and 9 are set on background results but
     * match no branch. set_ad_intent resets the flag to 0 after running.
     */
    internal var add_intent_flag = 0
    /**
     * Screen size in pixels, read in onCreate before set_sticker, set_Brokenlight and set_Effect
     * compute their column counts and before frames and photos are scaled to this width.
     */
    var screen_width = 0;
    var screen_height = 0;
    /**
     * True between onStop and the next onStart.
     */
    private var isfinish:Boolean = false
    /**
     * Position in stickerStuffModels of the sticker last tapped; set_ad_intent reads it for flag
     * 7.
     */
    private var selected_sticker:Int = 0
    /**
     * Filled from the last getStickersByCategory response: the HTTP code, and for code 200 the
     * body's status and message.
     */
    private var responsecode:Int = 0
    private var status:String = ""
    private var message:String = ""
    private var last_synced:String = ""
    /**
     * downloaded_stuff_count is cleared at the start of each get_pending_sticker run.
     */
    var downloaded_stuff_count:Int = 0
    var downloaded_stuff_percent = 0
    lateinit var al: AlertDialog.Builder
    lateinit var alert: AlertDialog
    /**
     * One ModelFilter per filter position, with position 0 first. is_selected marks current_effect
     * after a filter is applied.
     */
    private var effect_model: ArrayList<ModelFilter> = ArrayList<ModelFilter>()
    /**
     * Entry 0 stands for no light, and entry i for i of 1 or more holds effect[i-1], so a list
     * position equals the value stored in current_brokenlight.
     */
    private var brokenlightmodel: ArrayList<ModelLight> = ArrayList<ModelLight>()
    lateinit var globalSharedPreference:GlobalSharedPreference
    internal lateinit var connectionDetector:loop_ConnectionDetector
    lateinit var globalMethodClass:GlobalMethodClass

    //  Bitmaps
    var bitmap_bg: Bitmap? = null

    //  Adapters
    lateinit var effect_adapter:AdapterFilter
    /**
     * Adapters over effect_model, brokenlightmodel and stickerStuffCatModels; each is notified
     * after the selection flags in its list change.
     */
    lateinit var light_adapter:AdapterLight
    lateinit var stickerStuffCatAdapter:AdapterStickerCat
    //      typeface_view
    lateinit var fontTypeface_adapter: AdapterTypeface
    lateinit var typefaceManager:TypefaceManager
    lateinit var fonttypeface_name : Array<String>

    /**
     * Text sticker that the text panel edits. addtextSticker or a click on a text sticker assigns
     * it, and the done button writes the EditText values into it, so one of those must happen
     * before done is pressed.
     */
    lateinit var textSticker:TextSticker
    /**
     * Handles shown on the selected sticker. They are built once in onCreate, removed when the
     * user touches outside a sticker and restored on the next sticker touch.
     */
    lateinit var bitmapStickerIcon_zoom : BitmapStickerIcon
    lateinit var bitmapStickerIcon_flip : BitmapStickerIcon
    lateinit var bitmapStickerIcon_delete : BitmapStickerIcon
    /**
     * Popup anchored to the background edit button, inflated from options_menu.
     */
    lateinit var popup_moveoptions: PopupMenu

    //  Objects
    private var bytearray_selected_image: ByteArray? = null
    lateinit var layoutManager: GridLayoutManager
    /**
     * Stickers from the last successful API response, written to the database before pending
     * downloads start.
     */
    lateinit var stickersModels:ArrayList<StickerModels>

    /*    Getters and Setters    */
    fun getTouch_mode(): Int {
        return this.touch_mode
    }

    fun setTouch_mode(touchMode: Int) {
        this.touch_mode = touchMode
    }

    /**
     * These expose the three touch mode constants so code outside the activity can compare against
     * getTouch_mode.
     */
    fun getTOUCH_NONE(): Int {
        return TOUCH_NONE
    }

    fun getTOUCH_DRAG(): Int {
        return TOUCH_DRAG
    }

    fun getTOUCH_ZOOM(): Int {
        return TOUCH_ZOOM
    }

    fun getPrevious_distance(): Float {
        return this.previous_distance
    }

    fun setPrevious_distance(previousDistance: Float) {
        this.previous_distance = previousDistance
    }

    fun getLast_action(): FloatArray? {
        return this.last_action
    }

    fun setLast_action(lastaction: FloatArray?) {
        this.last_action = lastaction
    }

    fun getPrev_roation(): Float {
        return this.prev_roation
    }

    fun setPrev_roation(prevroation: Float) {
        this.prev_roation = prevroation
    }

    fun getRotation_val(): Float {
        return this.rotation_val
    }

    fun setRotation_val(rotationval: Float) {
        this.rotation_val = rotationval
    }

    fun getCurrenteffect_ratio(): Float {
        return this.currenteffect_ratio
    }

    fun setCurrenteffect_ratio(currenteffectRatio: Float) {
        this.currenteffect_ratio = currenteffectRatio
    }

    fun getFirst_effect_apply(): Boolean {
        return this.first_effect_apply
    }

    fun setFirst_effect_apply(firstEffectApply: Boolean) {
        this.first_effect_apply = firstEffectApply
    }

    fun getReset_camera(): Boolean {
        return this.reset_camera
    }

    fun setReset_camera(resetCamera: Boolean) {
        this.reset_camera = resetCamera
    }

    fun getCurrent_brokenlight(): Int {
        return this.current_brokenlight
    }

    fun setCurrent_brokenlight(currentBrokenlight: Int) {
        this.current_brokenlight = currentBrokenlight
    }

    fun getCurrent_effect(): Int {
        return this.current_effect
    }

    fun setCurrent_effect(currentEffect: Int) {
        this.current_effect = currentEffect
    }

    fun getEdit(): Boolean {
        return this.edit
    }

    fun setEdit(edit: Boolean) {
        this.edit = edit
    }

    internal fun getBytearray_selected_image(): ByteArray? {
        return this.bytearray_selected_image
    }

    internal fun setBytearray_selected_image(bytearraySelectedImage: ByteArray?) {
        this.bytearray_selected_image = bytearraySelectedImage
    }

    fun getStickerStuffModels(): ArrayList<StickerStuffModel> {
        return this.stickerStuffModels
    }

    fun setStickerStuffModels(stickerstuffmodels: ArrayList<StickerStuffModel>) {
        this.stickerStuffModels = stickerstuffmodels
    }

    fun getStickerStuffCatModels(): ArrayList<StickerStuffCatModel> {
        return this.stickerStuffCatModels
    }

    fun setStickerStuffCatModels(stickerstuffcatmodels: ArrayList<StickerStuffCatModel>) {
        this.stickerStuffCatModels = stickerstuffcatmodels
    }

    fun getIsfinish(): Boolean {
        return this.isfinish
    }

    fun setIsfinish(isfinished: Boolean) {
        this.isfinish = isfinished
    }

    fun getSelected_sticker(): Int {
        return this.selected_sticker
    }

    fun setSelected_sticker(selectedSticker: Int) {
        this.selected_sticker = selectedSticker
    }

    fun getResponsecode(): Int {
        return this.responsecode
    }

    fun setResponsecode(responseCode: Int) {
        this.responsecode = responseCode
    }

    fun getStatus(): String {
        return this.status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    fun getMessage(): String {
        return this.message
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun getLast_synced(): String {
        return this.last_synced
    }

    fun setLast_synced(lastSynced: String) {
        this.last_synced = lastSynced
    }

    internal fun getDownloaded_stuff_count(): Int {
        return this.downloaded_stuff_count
    }

    internal fun setDownloaded_stuff_count(downloadedStuffCount: Int) {
        this.downloaded_stuff_count = downloadedStuffCount
    }

    internal fun getDownloaded_stuff_percent(): Int {
        return this.downloaded_stuff_percent
    }

    internal fun setDownloaded_stuff_percent(downloadedStuffPercent: Int) {
        this.downloaded_stuff_percent = downloadedStuffPercent
    }

    fun getEffect_model(): ArrayList<ModelFilter> {
        return this.effect_model
    }

    fun setEffect_model(effectModel: ArrayList<ModelFilter>) {
        this.effect_model = effectModel
    }

    fun getBrokenlightmodel(): ArrayList<ModelLight> {
        return this.brokenlightmodel
    }

    fun setBrokenlightmodel(brokenlightModel: ArrayList<ModelLight>) {
        this.brokenlightmodel = brokenlightModel
    }


    /**
     * Builds the editor screen. It sizes the panels, fills the sticker, text and light lists,
     * starts the camera in picture mode with the flash off, restores the default frame sticker and
     * wires every listener. screen_width and screen_height must be read before set_sticker and
     * set_Brokenlight, which size their grids from them, and the matrices and points must exist
     * before the touch listener uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // Passes an empty Bundle instead of null, so the superclass call always receives a Bundle
        // object.
        super.onCreate(savedInstanceState ?: Bundle())
        // The theme is set before setContentView so the inflated views take their attributes from
        // AppTheme1.
        setTheme(R.style.AppTheme1)
        setContentView(R.layout.activity_main)

        al = AlertDialog.Builder(this)
        alert = al.create()

        databaseHelperClass = DatabaseHelperClass(this)
        globalSharedPreference = GlobalSharedPreference(this)
        globalMethodClass = GlobalMethodClass(this)
        globalMethodClass.setblackstatus(this)

        // The popup is anchored to imageview_editbg so it opens beside the background edit button.
        popup_moveoptions = PopupMenu(this, imageview_editbg)
        popup_moveoptions.inflate(R.menu.options_menu)

        // Horizontal list managers for filters and lights; set_Effect and set_Brokenlight later
        // replace them with grids.
        recyclerview_effect.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerview_bokenlight.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)


        // Pixel size of the whole display, used for panel heights, grid columns and image scaling.
        val metrics_screen = resources.displayMetrics
        screen_width = metrics_screen.widthPixels
        Log.e("width", "" + screen_width)
        screen_height = metrics_screen.heightPixels

        // Each bottom panel takes half the screen height and the full width. For a 1920 px tall
        // screen that gives 960 px.
        rl_sticker_layout.layoutParams.height = screen_height / 2
        rl_sticker_layout.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        rl_sticker_layout.requestLayout()

        rl_textsticker_layout.layoutParams.height = screen_height / 2
        rl_textsticker_layout.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        rl_textsticker_layout.requestLayout()

        rl_light.layoutParams.height = screen_height / 2
        rl_light.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        rl_light.requestLayout()

        rl_effect.layoutParams.height = screen_height / 2
        rl_effect.layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        rl_effect.requestLayout()

        // Created before set_Effect, which puts this instance into every ModelFilter, and before
        // set_filter uses it.
        photoFilter = PhotoFilter()
        set_sticker()
        set_textsticker()
        set_Brokenlight()

        request_bannerad()
        // Lets the done button read relativelayout_frame.drawingCache as the image to share.
        relativelayout_frame.isDrawingCacheEnabled = true
        cameraView_frame.setLifecycleOwner(this)
        cameraView_frame.sessionType = SessionType.PICTURE
        textview_flashlight.text = getString(R.string.flash_off)
        cameraView_frame.flash = Flash.OFF
        imageview_flashlight.setImageResource(R.drawable.ic_flash_off)



        // The three sticker handles: delete, scale and horizontal flip. listIcon keeps them
        // together so later code can reinstate them in one call.
        bitmapStickerIcon_delete =
            BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_close), 1)
        bitmapStickerIcon_delete.setIconEvent(DeleteIconEvent())
        bitmapStickerIcon_zoom =
            BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_scale), 3)
        bitmapStickerIcon_zoom.setIconEvent(ZoomIconEvent())
        bitmapStickerIcon_flip =
            BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_flip), 0)
        bitmapStickerIcon_flip.setIconEvent(FlipHorizontallyEvent())
        val listIcon = arrayListOf(
            bitmapStickerIcon_delete,
            bitmapStickerIcon_zoom,
            bitmapStickerIcon_flip
        )

        stickerview_frame.setIcons(listIcon)
        stickerview_frame.setLocked(false)
        stickerview_frame.setConstrained(true)


        // The background layer and light overlay stay hidden and disabled while the camera preview
        // is shown; setimage enables them for editing.
        rl_bg.isEnabled = false
        iv_brokenlight.isEnabled = false
        rl_bg.visibility = View.GONE
        iv_brokenlight.visibility = View.GONE
        seekbar_brokenlight.visibility = View.GONE

        // Starts the preview with the back camera. The flash was already set to OFF above,
        // matching the label and icon.
        cameraView_frame.start()
        cameraView_frame.facing = Facing.BACK

        connectionDetector = loop_ConnectionDetector(this)

        // Camera-mode layout: preview, banner, bottom controls and top bar visible; edit controls
        // and the after-capture bar hidden.
        cameraView_frame.visibility = View.VISIBLE
        ll_add.visibility = View.VISIBLE
        linearlayout_edit.visibility = View.GONE
        relativelayout_topaftercapture.visibility = View.GONE
        relativelayout_bottomarea.visibility = View.VISIBLE
        relativelayout_top.visibility = View.VISIBLE

        matrix1 = Matrix()
        matrix2 = Matrix()
        start_point = PointF()
        mid_point = PointF()

        stickerview_frame.setLocked(false)
        stickerview_frame.setConstrained(true)

        // Adds the first saved frame from the database as a sticker, so the preview opens with a
        // frame over it.
        get_first_frame()



        // This progress is set before the listener below is attached, so it does not change
        // currenteffect_ratio, which keeps its initial 0.4 until the user moves the bar.
        seekbar_brokenlight.progress = 2
        seekbar_brokenlight.progressDrawable.setColorFilter(
            PorterDuffColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                ), PorterDuff.Mode.MULTIPLY
            )
        )
        seekbar_brokenlight.progressDrawable.setColorFilter(R.color.red, PorterDuff.Mode.MULTIPLY)

        seekbar_brokenlight.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener
        {
            // Maps progress to overlay alpha by dividing by 10. For example, progress 7 gives
            // alpha 0.7 and progress 0 gives 0, which hides the overlay.
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean)
            {
                if (i == 0)
                {
                    currenteffect_ratio = 0f
                    iv_brokenlight.alpha = currenteffect_ratio
                } else
                {
                    currenteffect_ratio = i / 10f
                    iv_brokenlight.alpha = currenteffect_ratio
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar)
            {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar)
            {

            }
        })

        seekbar_blurbg.progressDrawable.setColorFilter(R.color.red, PorterDuff.Mode.MULTIPLY)


        seekbar_blurbg.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener
        {
            // Each change blurs the original bitmap_bg with the new radius instead of blurring the
            // shown image again, so lowering the bar reduces blur. Moving from 5 to 3 shows the
            // original at radius 3, and 0 shows it unblurred.
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean)
            {
                globalMethodClass.setAnalyticsData("seeekbar", "for blur bg")
                bg_blur_radius = i

                if (i == 0)
                    imageview_background.setImageBitmap(bitmap_bg)
                else
                {
                    imageview_background.setImageBitmap(GaussianBlur.with(this@MainActivity)
                        .radius(bg_blur_radius)
                        .render(bitmap_bg))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar)
            {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar)
            {

            }
        })

        // Opens the system picker; the chosen image comes back in onActivityResult under
        // PICK_IMAGE_SELECT.
        imageview_galleryselect.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "gallery")
                intent_gallery()
            }
        })

        // Closes the other panels and toggles the filter panel. On the first opening for a photo
        // it saves the current front drawable as effectfree_drawable, so later filters start from
        // the unfiltered image and do not stack.
        imageview_effect.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "effect")

                hide_views(rl_effect_skip)

                if (rl_effect.visibility == View.VISIBLE)
                {
                    View_fadout(rl_effect)
                } else
                {
                    if (!first_effect_apply)
                    {
                        if (imageview_frontbackground.drawable != null)
                        {
                            imageview_frontbackground.isDrawingCacheEnabled = true
                            effectfree_drawable = imageview_frontbackground.drawable
                            imageview_frontbackground.isDrawingCacheEnabled = false
                        }

                        first_effect_apply = true
                    }
                    View_fadin(rl_effect)
                }
            }
        })

        // Closes the other panels and toggles the light overlay panel.
        imageview_brokenlight.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "brokenlight")

                hide_views(rl_light_skip)

                if (rl_light.visibility == View.VISIBLE)
                    View_fadout(rl_light)
                else
                    View_fadin(rl_light)
            }
        })

        // Takes a picture if the preview is running, and otherwise only restarts the preview. The
        // picture result goes to the CaptureCameraListener registered below.
        imageview_capturephoto.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "capturephoto")
                if (cameraView_frame.isStarted)
                    cameraView_frame.capturePicture()
                else
                    cameraView_frame.start()
            }
        })

        // Unlocks and unconstrains stickers, then opens the frame chooser. The chosen frame file
        // path returns under REQUEST_CODE_SELCECT_FRAME and is added as a sticker.
        imageview_select_frame.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "frames")
                setsticker()
                val intent_select_frame = Intent(this@MainActivity, ActivityFramedata::class.java)

                startActivityForResult(intent_select_frame, REQUEST_CODE_SELCECT_FRAME)
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
            }
        })

        cameraView_frame.addCameraListener(CaptureCameraListener(this))


        // Cycles the flash OFF to AUTO to ON to OFF, updating the label and icon with the mode.
        // Any other flash mode is left unchanged.
        relativelayout_flashlight.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "flashlight")

                if (cameraView_frame.flash == Flash.ON)
                {
                    textview_flashlight.text = getString(R.string.flash_off)
                    cameraView_frame.flash = Flash.OFF
                    imageview_flashlight.setImageResource(R.drawable.ic_flash_off)
                } else if (cameraView_frame.flash == Flash.OFF)
                {
                    textview_flashlight.text = getString(R.string.flash_auto)
                    cameraView_frame.flash = Flash.AUTO
                    imageview_flashlight.setImageResource(R.drawable.ic_flash_auto)
                } else if (cameraView_frame.flash == Flash.AUTO)
                {
                    textview_flashlight.text = getString(R.string.flash_on)
                    cameraView_frame.flash = Flash.ON
                    imageview_flashlight.setImageResource(R.drawable.ic_flash_on)
                }
            }
        })

        // Switches between cameras: FRONT becomes BACK, and any other facing becomes FRONT.
        imageview_change_camera.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "changecamera")

                if (cameraView_frame.facing == Facing.FRONT)
                    cameraView_frame.facing = Facing.BACK
                else
                    cameraView_frame.facing = Facing.FRONT
            }
        })

        // Touching the preview clears the sticker handles and closes any open panel. Returning
        // true consumes the event.
        cameraView_frame.setOnTouchListener(object : View.OnTouchListener
        {
            override fun onTouch(v: View, event: MotionEvent): Boolean
            {
                for (i in 0 until stickerview_frame.stickerCount)
                {
                    stickerview_frame.setIcons(null)
                }
                hide_views(0)
                return true
            }
        })

        // Fills the filter grid. It runs again after each background-removal result so the filter
        // thumbnails are rebuilt.
        set_Effect()

        stickerview_frame.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener
        {
            // Restores the handles that outside touches removed, so only a touched sticker shows
            // them.
            override fun onStickerTouchedDown(sticker: Sticker)
            {
                stickerview_frame.setIcons(listIcon)
            }

            override fun onStickerFlipped(sticker: Sticker)
            {

            }

            override fun onStickerZoomFinished(sticker: Sticker)
            {

            }

            override fun onStickerDragFinished(sticker: Sticker)
            {

            }

            override fun onStickerAdded(sticker: Sticker)
            {

            }

            override fun onStickerClicked(sticker: Sticker)
            {
                // A clicked text sticker becomes the target of the text panel, and the same click
                // toggles that panel.
                if (sticker is TextSticker)
                {
                    textSticker = sticker
                    if (rl_textsticker_layout.visibility == View.VISIBLE)
                        View_fadout(rl_textsticker_layout)
                    else
                        View_fadin(rl_textsticker_layout)

                    // Copies the sticker's text, colour and font into the EditText, with the
                    // cursor at the end. An empty sticker text leaves the EditText as it was.
                    if (!textSticker.text.equals(""))
                    {
                        et_text.setText(textSticker.text)
                        et_text.setSelection(et_text.text.toString().length)
                        et_text.setTextColor(textSticker.textColor)
                        et_text.typeface = textSticker.typeface
                    }
                }
            }

            override fun onStickerDeleted(sticker: Sticker)
            {
                // Deleting a text sticker closes the text panel if it is open, so the panel no
                // longer points at a removed sticker.
                if (sticker is TextSticker)
                {
                    if (rl_textsticker_layout.visibility == View.VISIBLE)
                        View_fadout(rl_textsticker_layout)
                }
            }

            override fun onStickerDoubleTapped(sticker: Sticker)
            {

            }
        })


        // Asks for confirmation before discarding the edit; see reset_editing.
        imageview_cancelediting.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                reset_editing()
            }
        })

        // Same as the frame button in camera mode, but first closes any open editing panel.
        imageview_change_frame.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                hide_views(0)
                setsticker()
                val intent_select_frame = Intent(this@MainActivity, ActivityFramedata::class.java)

                startActivityForResult(intent_select_frame, REQUEST_CODE_SELCECT_FRAME)
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
            }
        })

        // Toggles the sticker panel and unconstrains stickers so added stickers can move freely.
        imageview_select_sticker.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                hide_views(rl_sticker_layout_skip)

                if (rl_sticker_layout.visibility == View.VISIBLE)
                    View_fadout(rl_sticker_layout)
                else
                    View_fadin(rl_sticker_layout)

                setsticker()
            }
        })

        // If the text panel is open this closes it. Otherwise it adds a new text sticker; the
        // panel itself opens when that sticker is clicked.
        imageview_textsticker.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "textsticker")

                hide_views(rl_textsticker_layout_skip)

                if (rl_textsticker_layout.visibility == View.VISIBLE)
                    View_fadout(rl_textsticker_layout)
                else
                {
                    setsticker()
                    addtextSticker()
                }
            }
        })

        // Opens the background move options through MoveOptionsClickListener.
        imageview_editbg.setOnClickListener(MoveOptionsClickListener(this))

        // Touching empty frame space closes panels and removes sticker handles, the same as
        // touching the preview.
        relativelayout_frame.setOnTouchListener(object : View.OnTouchListener
        {
            override fun onTouch(v: View, event: MotionEvent): Boolean
            {
                hide_views(0)
                for (i in 0 until stickerview_frame.stickerCount)
                {
                    stickerview_frame.setIcons(null)
                }

                return true
            }
        })

        // Removes the sticker handles so they are not captured, copies the frame's drawing cache
        // into bitmap_for_share, and opens the share screen through set_ad_intent with flag 3,
        // without showing an interstitial first.
        imageview_doneediting.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                hide_views(0)
                for (i in 0 until stickerview_frame.stickerCount)
                {
                    stickerview_frame.setIcons(null)
                }


                bitmap_for_share = null
                // The sticker view's cache is built and destroyed around reading the parent
                // frame's cache, which holds the picture, background and stickers.
                stickerview_frame.isDrawingCacheEnabled = true
                stickerview_frame.buildDrawingCache()
                bitmap_for_share = relativelayout_frame.drawingCache
                stickerview_frame.destroyDrawingCache()


                add_intent_flag = 3
                set_ad_intent()

            }
        })

        // A tapped light position is stored directly in current_brokenlight, because list position
        // 0 is no light and position i is effect[i-1].
        recyclerview_bokenlight.addOnItemTouchListener(
            RecyclerItemClickListener(
                this, recyclerview_bokenlight,
                object : RecyclerItemClickListener.OnItemClickListener
                {
                    override fun onItemClick(view: View, position: Int)
                    {
                        globalMethodClass.setAnalyticsData("OnItemTouchListener", "recyclerview_bokenlight:$position")
                        current_brokenlight = position

                        add_intent_flag = 2

                        // Math.random() * 2 lies in [0, 2), so toInt gives 0 or 1 and adding 1
                        // gives 1 or 2. A result of 2 shows an interstitial first; a result of 1
                        // applies the choice at once.
                        if (((Math.random() * 2).toInt() + 1) == 2)
                            showInterstitial()
                        else
                            set_ad_intent()
                    }
                })
        )

        recyclerview_effect.addOnItemTouchListener(
            object : RecyclerItemClickListener(
                this, recyclerview_effect,
                object : RecyclerItemClickListener.OnItemClickListener
                {
                    override fun onItemClick(view: View, position: Int)
                    {
                        globalMethodClass.setAnalyticsData("OnItemTouchListener", "effect:$recyclerview_effect")

                        // Scrolls two items past a tapped position above 2 so the following
                        // choices come into view. For example, tapping position 5 scrolls to
                        // position 7.
                        if (position > 2)
                            recyclerview_effect.smoothScrollToPosition(position + 2)

                        // Stores the filter position and defers set_filter through flag 4, using
                        // the same coin toss as the light list.
                        current_effect = position
                        add_intent_flag = 4
                        if (((Math.random() * 2).toInt() + 1) == 2)
                            showInterstitial()
                        else
                            set_ad_intent()
                    }
                })
            {
            }
        )

        // Handles drag, pinch-to-scale and two-finger rotation of the front image. It also clears
        // sticker handles and closes panels on every touch, and consumes all events.
        imageview_frontbackground.setOnTouchListener(object : View.OnTouchListener
        {
            override fun onTouch(v: View, event: MotionEvent): Boolean
            {
                for (i in 0 until stickerview_frame.stickerCount)
                {
                    stickerview_frame.setIcons(null)
                }
                hide_views(0)
                val view = v as ImageView
                // MATRIX scale type is needed for the imageMatrix assigned at the end to take
                // effect.
                view.scaleType = ImageView.ScaleType.MATRIX
                dumpEvent(event)

                when (event.action and MotionEvent.ACTION_MASK)
                {
                    // Snapshots the current image matrix into both matrices and records the finger
                    // position, so the drag starts from where the image is now.
                    MotionEvent.ACTION_DOWN ->
                    {
                        matrix1.set(view.imageMatrix)
                        matrix2.set(matrix1)
                        start_point.set(event.x, event.y)
                        touch_mode = TOUCH_DRAG
                    }

                    // Lifting one of two fingers ends the gesture; moves are ignored until a new
                    // first finger goes down.
                    MotionEvent.ACTION_POINTER_UP -> touch_mode = TOUCH_NONE

                    // Zoom starts only when the fingers are more than 10 px apart. Closer fingers
                    // would give a tiny divisor and a huge scale jump.
                    MotionEvent.ACTION_POINTER_DOWN ->
                    {
                        previous_distance = spacing(event)
                        if (previous_distance > 10f)
                        {
                            matrix2.set(matrix1)
                            midPoint(mid_point, event)
                            touch_mode = TOUCH_ZOOM
                        }
                        // last_action and the starting angle are recorded even when zoom did not
                        // start, so rotation needs only a non-null last_action during zoom moves.
                        last_action = FloatArray(4)
                        last_action!![0] = event.getX(0)
                        last_action!![1] = event.getX(1)
                        last_action!![2] = event.getY(0)
                        last_action!![3] = event.getY(1)
                        prev_roation = rotation(event)
                    }

                    MotionEvent.ACTION_UP ->
                    {
                        touch_mode = TOUCH_NONE
                    }

                    // Rebuilds the matrix from the snapshot plus the total finger offset. For
                    // example, a start at (100, 200) and a move to (130, 260) shifts the image by
                    // (30, 60).
                    MotionEvent.ACTION_MOVE -> if (touch_mode == TOUCH_DRAG)
                    {
                        matrix1.set(matrix2)
                        matrix1.postTranslate(
                            event.x - start_point.x,
                            event.y - start_point.y
                        ) // create the transformation in the matrix of points
                    } else if (touch_mode == TOUCH_ZOOM && event.pointerCount == 2)
                    {
                        // Scale is the current spacing over the starting spacing, pivoting on the
                        // first midpoint. Fingers going from 100 px to 150 px apart give 1.5.
                        // Rotation turns by the change in angle around the view's centre, so an
                        // angle moving from 10° to 40° turns the image 30°.
                        val current_Distance = spacing(event)
                        matrix1.set(matrix2)
                        if (current_Distance > 10f)
                        {
                            val scale = current_Distance / previous_distance
                            matrix1.postScale(scale, scale, mid_point.x, mid_point.y)
                        }
                        if (last_action != null)
                        {
                            rotation_val = rotation(event)
                            val getsub = rotation_val - prev_roation
                            matrix1.postRotate(getsub, (view.measuredWidth / 2).toFloat(), (view.measuredHeight / 2).toFloat())
                        }
                    }
                }

                // Perform the transformation

                view.imageMatrix = matrix1

                return true // indicate event was handled

            }
        })

    }

    /**
     * Stops the preview while the activity is paused; the capture button or cameraretake starts it
     * again.
     */
    override fun onPause() {
        super.onPause()
        cameraView_frame.stop()
    }

    /**
     * Releases the camera, then hides any loader. An exception from hiding it is printed and does
     * not stop destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraView_frame.destroy()
        try {
            globalMethodClass.hideloader()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps the drawable as a sticker, keeps it in the companion drawableSticker, and adds it to
     * the sticker view. Failures are printed.
     */
    public fun loadSticker(drawable: Drawable) {
        try {
            if (stickerview_frame != null) {
                drawableSticker = DrawableSticker(drawable)
                stickerview_frame.addSticker(drawableSticker)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * In camera mode, Back returns to the last captured photo after a retake, and otherwise leaves
     * the activity. In edit mode it closes the first open panel in this order: filters, light,
     * stickers, text, blurred background. With no panel open, it asks whether to discard the edit.
     */
    override fun onBackPressed() {

        if (relativelayout_bottomarea.visibility == View.VISIBLE) {
            if (reset_camera) {
                reset_camera = false
                setimage(captured_bitmap)
            } else {
                super.onBackPressed()
                finish()
            }
        } else if (rl_effect.visibility == View.VISIBLE) {
            View_fadout(rl_effect)
        } else if (rl_light.visibility == View.VISIBLE) {
            View_fadout(rl_light)
        } else if (rl_sticker_layout.visibility == View.VISIBLE) {
            View_fadout(rl_sticker_layout)
        } else if (rl_textsticker_layout.visibility == View.VISIBLE) {
            View_fadout(rl_textsticker_layout)
        } else if (rl_blurbg.visibility == View.VISIBLE) {
            View_fadout(rl_blurbg)
        } else {
            reset_editing()
        }
    }

    /**
     * Shows a non-cancellable dialog. Yes returns the screen to camera mode and clears the photo,
     * background, matrices, stickers, light and filter choices; No only dismisses it.
     */
    fun reset_editing() {
        var builder = AlertDialog.Builder(this)
        //set title for alert dialog
        builder.setTitle(resources.getString(R.string.warning))
        //set message for alert dialog
        builder.setMessage(resources.getString(R.string.confirmtext))
        builder.setCancelable(false)
        //performing positive action
        builder.setPositiveButton(resources.getString(R.string.yes_task), DialogInterface.OnClickListener { dialogInterface, i ->
                dialogInterface.dismiss()
                // Clearing first_effect_apply makes the next filter-panel opening save a fresh
                // unfiltered drawable.
                setFirst_effect_apply(false)
                cameraView_frame.start()
                cameraView_frame.visibility = View.VISIBLE
                ll_add.visibility = View.VISIBLE
                linearlayout_edit.visibility = View.GONE
                imageview_frontbackground.setImageBitmap(null)
                imageview_background.setImageBitmap(null)
                rl_bg.visibility = View.GONE
                rl_bg.isEnabled = false
                // Null image matrices drop any drag, zoom or rotation left from the previous
                // photo.
                imageview_frontbackground.setImageMatrix(null)
                imageview_background.setImageMatrix(null)
                relativelayout_bottomarea.visibility = View.VISIBLE
                relativelayout_top.visibility = View.VISIBLE
                relativelayout_topaftercapture.visibility = View.GONE
                // All stickers are removed first, then get_first_frame adds the default frame
                // back.
                stickerview_frame.removeAllStickers()
                stickerview_frame.setLocked(false)
                stickerview_frame.setConstrained(true)
                get_first_frame()
                if (rl_effect.visibility == View.VISIBLE) rl_effect.visibility = View.GONE
                if (rl_light.visibility == View.VISIBLE) rl_light.visibility = View.GONE
                if (rl_blurbg.visibility == View.VISIBLE) rl_blurbg.visibility = View.GONE
                if (rl_sticker_layout.visibility == View.VISIBLE) View_fadout(rl_sticker_layout)
                if (rl_textsticker_layout.visibility == View.VISIBLE) View_fadout(rl_textsticker_layout)
                iv_brokenlight.visibility = View.GONE
                seekbar_brokenlight.visibility = View.GONE
                iv_brokenlight.invalidate()
                // Sets the light, filter and alpha state back to the same values the fields start
                // with, and sets the light seekbar progress back to 2.
                setCurrent_brokenlight(0)
                setCurrent_effect(0)
                setCurrenteffect_ratio(0.4f)
                seekbar_brokenlight.progress = 2
        })
        //performing cancel action
        builder.setNegativeButton(
            resources.getString(R.string.no_task),
            ResetEditingCancelListener()
        )
        // Create the AlertDialog
        builder.create().show()
    }

    /**
     * Goes back to camera mode but, unlike reset_editing, keeps stickers, the background image and
     * the filter and light choices. Only add_intent_flag 5 calls this, together with setting
     * reset_camera, so Back can return to the photo.
     */
    fun cameraretake() {
        cameraView_frame.start()
        cameraView_frame.visibility = View.VISIBLE
        ll_add.visibility = View.VISIBLE
        linearlayout_edit.visibility = View.GONE
        imageview_frontbackground.setImageBitmap(null)
        rl_bg.visibility = View.GONE
        rl_bg.isEnabled = false
        relativelayout_bottomarea.visibility = View.VISIBLE
        relativelayout_top.visibility = View.VISIBLE
        relativelayout_topaftercapture.visibility = View.GONE
        iv_brokenlight.visibility = View.GONE
        seekbar_brokenlight.visibility = View.GONE
        iv_brokenlight.invalidate()
    }

    /**
     * Unlocks stickers and turns off constraint; onCreate and reset_editing set constraint back
     * on.
     */
    fun setsticker() {
        stickerview_frame.setLocked(false)
        stickerview_frame.setConstrained(false)
    }

    /**
     * Adds a centred black sticker with placeholder text and keeps it as textSticker, so the text
     * panel edits it.
     */
    fun addtextSticker() {
        textSticker = TextSticker(this@MainActivity)
        textSticker.setText("Whats up!!")
        textSticker.setTextColor(Color.BLACK)
        textSticker.setTextAlign(android.text.Layout.Alignment.ALIGN_CENTER)
        textSticker.resizeText();
        stickerview_frame.addSticker(textSticker)
    }

    /**
     * Negative dialog button: it only dismisses the dialog, leaving the edit untouched.
     */
    inner class ResetEditingCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }

    }

    /**
     * Results are handled only when data is non-null. Most branches store a flag and run
     * set_ad_intent directly, or load the returned image or background.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1111 is the request code used for ActivityShowInterstitial, so its return runs the
        // action deferred behind the ad.
        if (requestCode == 1111 && data!=null) {
            set_ad_intent()
        } else if (requestCode == REQUEST_CODE_EditImage && data!=null) {
            first_effect_apply = false
            bytearray_selected_image = data.getByteArrayExtra("cropped_image")
            add_intent_flag = 1
            set_ad_intent()
        } else if (requestCode == PICK_IMAGE_SELECT && data != null) {
            try {
                val uri = data.data
                path = uri!!.toString()
                if (uri != null) {
                    crop_intent(uri, false, captured_bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (requestCode == REQUEST_CODE_SELCECT_FRAME && data != null) {
            // The frame screen returns a file path; the decoded frame is added as a sticker.
            val myBitmap = BitmapFactory.decodeFile(data.getStringExtra("bitmap"))
            loadSticker(BitmapDrawable(resources, myBitmap))
        } else if (requestCode == REQUEST_CODE_REMOVEBG && data != null) {
            findViewById<RelativeLayout>(R.id.rl_bg).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_bg).isEnabled = true
            add_intent_flag = 8
            path = globalMethodClass.getPath(this, Uri.parse(data.getStringExtra("imageuri"))).toString()
            setimage(BitmapFactory.decodeFile(path))
            set_Effect()
            if (data.getStringExtra("imageuri_bg").equals("none")) {
                bitmap_bg = null
                findViewById<ImageView>(R.id.imageview_background).setImageResource(0)
                findViewById<ImageView>(R.id.imageview_background).setBackgroundColor(data.getIntExtra("bg_color", R.color.black))
            } else if (!data.getStringExtra("imageuri_bg").equals("crop")) {

                // The background extra is tried first as a file path, then as a content URI
                // through MediaStore when file decoding returns null.
                bitmap_bg = BitmapFactory.decodeFile(data.getStringExtra("imageuri_bg"))
                if (bitmap_bg == null) {
                    bitmap_bg = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(data.getStringExtra("imageuri_bg")))
                }
                View_fadin(findViewById(R.id.rl_blurbg))
                //if radious id 0 remove blur effect from background
                if (bg_blur_radius == 0) {
                    Glide.with(this)
                            .load(bitmap_bg)
                            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(findViewById<ImageView>(R.id.imageview_background))
                } else {
                    val blurred = GaussianBlur.with(this).radius(bg_blur_radius).render(bitmap_bg)
                    Glide.with(this)
                            .load(blurred)
                            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(findViewById<ImageView>(R.id.imageview_background))
                }
            }
        } else if (requestCode == REQUEST_CODE_CHANGEBG && data != null) {
            add_intent_flag = 9
            if (data.getStringExtra("imageuri_bg").equals("none")) {
                bitmap_bg = null
                findViewById<ImageView>(R.id.imageview_background).setImageResource(0)
                findViewById<ImageView>(R.id.imageview_background).setBackgroundColor(data.getIntExtra("bg_color", R.color.black))
            } else {
                bitmap_bg = BitmapFactory.decodeFile(data.getStringExtra("imageuri_bg"))
                if (bitmap_bg == null) {
                    bitmap_bg = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(data.getStringExtra("imageuri_bg")))
                }
                View_fadin(findViewById(R.id.rl_blurbg))
                //if radious id 0 remove blur effect from background
                if (bg_blur_radius == 0) {
                    Glide.with(this)
                            .load(bitmap_bg)
                            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(findViewById<ImageView>(R.id.imageview_background))
                } else {
                    val blurred = GaussianBlur.with(this).radius(bg_blur_radius).render(bitmap_bg)
                    Glide.with(this)
                            .load(blurred)
                            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(findViewById<ImageView>(R.id.imageview_background))
                }
            }
        }
    }

    /**
     * Builds a text description of the event: the name of the masked action, the pointer id for
     * pointer down and up, and each pointer's id and integer position.
     */
    fun dumpEvent(event: MotionEvent) {
        val names = arrayOf("DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?")
        val sb = StringBuilder()
        val action = event.action
        val actionCode = action and MotionEvent.ACTION_MASK
        sb.append("event ACTION_").append(names[actionCode])
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(action shr MotionEvent.ACTION_POINTER_ID_SHIFT)
            sb.append(")")
        }
        sb.append("[")
        for (i in 0 until event.pointerCount) {
            sb.append("#").append(i)
            sb.append("(pid ").append(event.getPointerId(i))
            sb.append(")=").append(event.getX(i).toInt())
            sb.append(",").append(event.getY(i).toInt())
            if (i + 1 < event.pointerCount)
                sb.append(";")
        }
        sb.append("]")
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, between -180 and 180. For example,
     * pointer 0 at (200, 100) and pointer 1 at (100, 0) give atan2(100, 100), which is 45°. The
     * event must have two pointers.
     */
    fun rotation(event: MotionEvent): Float {
        val delta_x = (event.getX(0) - event.getX(1)).toDouble()
        val delta_y = (event.getY(0) - event.getY(1)).toDouble()
        val radians = Math.atan2(delta_y, delta_x)
        return Math.toDegrees(radians).toFloat()
    }

    /**
     * Average of the first two pointers. For example, (100, 300) and (300, 100) give (200, 200).
     */
    fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point.set(x / 2, y / 2)
    }

    /**
     * Distance in pixels between the first two pointers. For example, (0, 0) and (30, 40) give 50.
     */
    fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * When ads are enabled and no interstitial is loaded or loading, it starts loading one once
     * connectivity is confirmed, and runs set_ad_intent for any pending action. It then installs
     * the interstitial listener that runs deferred actions.
     */
    override fun onResume() {
        super.onResume()

        // Under this condition the inner checks reach the connectivity check and set_ad_intent;
        // the second connectivity check then asks for another load only if none has started.
        if (!globalSharedPreference.noAds && !MyApplication.interstitial.isLoaded && !MyApplication.interstitial.isLoading) {
            if (globalSharedPreference.noAds) {
                set_ad_intent()
            } else {
                if (MyApplication.interstitial.isLoaded) {
                    startActivityForResult(Intent(this, ActivityShowInterstitial::class.java), 1111)
                } else {
                    if (!MyApplication.interstitial.isLoading) {
                        ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                            override fun onResponseObtained() {
                                if (!MyApplication.interstitial.isLoading) {
                                    MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                                }
                            }

                            override fun onNoResponse() {
                            }
                        })
                    }
                    set_ad_intent()
                }
            }
            ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                override fun onResponseObtained() {
                    if (!MyApplication.interstitial.isLoading) {
                        MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                    }
                }

                override fun onNoResponse() {
                }
            })
        }

        if (!globalSharedPreference.noAds)
            // The listener is shared through MyApplication, so each resume points it back at this
            // activity.
            MyApplication.interstitial.adListener = object : AdListener() {
                // Closing the ad loads the next one and runs the pending action. If set_ad_intent
                // has already run for that action, the flag is 0 and this call does nothing.
                override fun onAdClosed() {
                    super.onAdClosed()
                    MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                    set_ad_intent()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    globalMethodClass.setAnalyticsData("interstitialad", "onAdImpression")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    globalMethodClass.setAnalyticsData("interstitialad", "onAdOpened")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    globalMethodClass.setAnalyticsData("interstitialad", "onAdClicked")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    globalMethodClass.setAnalyticsData("interstitialad", "onAdLoaded")
                }

                // After a failed load it retries once the network responds, unless a load is
                // already running.
                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                    if (!MyApplication.interstitial.isLoading) {
                        ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                            override fun onResponseObtained() {
                                if (!MyApplication.interstitial.isLoading) {
                                    MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                                }
                            }

                            override fun onNoResponse() {
                            }
                        })
                    }
                }
            }
    }


    /**
     * Reads the first frame row. Column 4 holds the file name inside the frame directory, and the
     * bitmap is scaled to the screen width with its aspect ratio kept. For example, a 500x1000
     * frame on a 1080 px screen becomes 1080x2160. The sticker is added without handles, and any
     * exception, including a file that fails to decode, is printed.
     */
    fun get_first_frame() {
        try {
            val cr = databaseHelperClass.getFirstframe()
            while (cr.moveToNext()) {
                if (cr.getString(4) != "") {
                    val storedir = globalMethodClass.get_frame_dir() + File.separator + cr.getString(4)
                    val f = File(storedir)
                    if (f.exists()) {
                        var myBitmap: Bitmap? = BitmapFactory.decodeFile(f.absolutePath)
                        val ratio = (myBitmap!!.width.toFloat()) / myBitmap.height.toFloat()
                        val height = Math.round(screen_width.toFloat() / ratio)
                        myBitmap = Bitmap.createScaledBitmap(myBitmap, screen_width, height, false)
                        if (myBitmap != null) {
                            loadSticker(BitmapDrawable(resources, myBitmap))
                            findViewById<StickerView>(R.id.stickerview_frame).icons = null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Switches to edit mode and shows the bitmap as the front image. It keeps the light overlay
     * and filter already chosen, so a retaken or re-cropped photo gets them again. A null bitmap
     * does nothing.
     */
    fun setimage(bitmap: Bitmap?) {
        if (bitmap != null) {
            try {

                findViewById<CameraView>(R.id.cameraView_frame).stop()
                findViewById<CameraView>(R.id.cameraView_frame).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.linearlayout_edit).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bg).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.relativelayout_bottomarea).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relativelayout_top).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relativelayout_topaftercapture).visibility = View.VISIBLE

                // current_brokenlight 0 hides the overlay; any other value shows
                // effect[current_brokenlight - 1] at the saved alpha.
                if (current_brokenlight == 0) {
                    findViewById<ImageView>(R.id.iv_brokenlight).visibility = View.GONE
                    findViewById<SeekBar>(R.id.seekbar_brokenlight).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_brokenlight).visibility = View.VISIBLE
                    findViewById<SeekBar>(R.id.seekbar_brokenlight).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_brokenlight).invalidate()
                    findViewById<ImageView>(R.id.iv_brokenlight).setImageResource(effect[current_brokenlight - 1])
                    findViewById<ImageView>(R.id.iv_brokenlight).alpha = currenteffect_ratio
                }

                // Fits the photo inside the screen width and the screen height minus 120 dp, and
                // keeps the result in captured_bitmap so Back after a retake can show it again.
                captured_bitmap = resize(bitmap, screen_width, screen_height - globalMethodClass.dpToPx(120))
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(captured_bitmap)

                // The freshly set, unfiltered drawable becomes the base that set_filter reads.
                if (findViewById<ImageView>(R.id.imageview_frontbackground).getDrawable() != null) {
                    findViewById<ImageView>(R.id.imageview_frontbackground).isDrawingCacheEnabled = true
                    effectfree_drawable = findViewById<ImageView>(R.id.imageview_frontbackground).drawable
                    findViewById<ImageView>(R.id.imageview_frontbackground).isDrawingCacheEnabled = false
                }

                // Reapplies a chosen filter to the new photo, and marks the base as saved so
                // opening the filter panel does not overwrite it with a filtered image.
                if (current_effect != 0) {
                    if (!this.first_effect_apply) {
                        this.first_effect_apply = true
                    }
                    set_filter(current_effect)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Opens a picker for JPEG images only when external storage is mounted. A toast is shown if
     * storage is unavailable or no app can handle the request.
     */
    fun intent_gallery() {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                && Environment.getExternalStorageState() != Environment.MEDIA_CHECKING) {
            try {

                val galleryIntent = Intent()
                galleryIntent.type = "image/jpeg"
                galleryIntent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(galleryIntent, PICK_IMAGE_SELECT)

            } catch (exa: ActivityNotFoundException) {
                Toast.makeText(baseContext, getString(R.string.install_file_manager), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(baseContext, getString(R.string.sd_card_not_available), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With ads disabled, the banner container is hidden. Otherwise it loads the banner, keeps it
     * hidden while the edit background is visible, and on failure hides it and requests again with
     * the same request.
     */
    private fun request_bannerad() {
        if (globalSharedPreference.getnoAds()) {
            findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
        } else {
            val adRequest = AdRequest.Builder().build()
            this.adRequest = adRequest
            findViewById<AdView>(R.id.adView).loadAd(this.adRequest)
            findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
                override fun onAdLoaded() {
                    if (findViewById<RelativeLayout>(R.id.rl_bg).visibility == View.VISIBLE) {
                        findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_add).visibility = View.VISIBLE
                    }
                    globalMethodClass.setAnalyticsData("bannerad", "onAdLoaded")
                }

                override fun onAdFailedToLoad(i: Int) {
                    findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
                    findViewById<AdView>(R.id.adView).loadAd(this@MainActivity.adRequest)
                }
            }
        }
    }

    // Runs the action that was deferred behind an ad, as chosen by add_intent_flag.
    fun set_ad_intent() {
        // Flag 3 opens sharing; the image was already placed in bitmap_for_share by the done
        // button.
        if (add_intent_flag == 3) {
            startActivity(Intent(this@MainActivity, ActivityShare::class.java))
            overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
        } else if (add_intent_flag == 2) {
            if (current_brokenlight == 0) {
                findViewById<ImageView>(R.id.iv_brokenlight).visibility = View.GONE
                findViewById<SeekBar>(R.id.seekbar_brokenlight).visibility = View.GONE
            } else {
                findViewById<SeekBar>(R.id.seekbar_brokenlight).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_brokenlight).visibility = View.VISIBLE
                // current_brokenlight is 1-based here, so value 1 loads the first entry of
                // effect.
                Glide.with(this).load(effect
                        .get(current_brokenlight - 1)).into(findViewById<ImageView>(R.id.iv_brokenlight))
                findViewById<ImageView>(R.id.iv_brokenlight).alpha = currenteffect_ratio
            }
            // List position equals current_brokenlight, so only the chosen entry, or the no-light
            // entry 0, ends up selected.
            for (i in brokenlightmodel.indices) {
                brokenlightmodel[i].is_selected = (i == current_brokenlight)
            }
            light_adapter.notifyDataSetChanged()
        } else if (add_intent_flag == 4) {
            set_filter(current_effect)
            for (i2 in effect_model.indices) {
                effect_model[i2].is_selected = (i2 == current_effect)
            }
            effect_adapter.notifyDataSetChanged()
        } else if (add_intent_flag == 1) {
            if (bytearray_selected_image != null && bytearray_selected_image!!.isNotEmpty()) {
                CameraUtils.decodeBitmap(bytearray_selected_image!!, 1000, 1000) { bitmap -> setimage(bitmap) }
            }
        } else if (add_intent_flag == 5) {
            reset_camera = true
            cameraretake()
        } else if (add_intent_flag == 6) {
            intent_gallery()
        } else if (add_intent_flag == 7) {
            loadSticker(BitmapDrawable(resources, BitmapFactory.decodeFile(File(globalMethodClass.get_stickercat_dir() + File.separator + stickerStuffModels[selected_sticker].category_name + File.separator + stickerStuffModels[selected_sticker].photo).absolutePath)))
        } else if (add_intent_flag != 8 && add_intent_flag == 10) {
            set_downloadedsticketr(stick_cat)
        }
        // Clearing the flag means a second call, such as both the ad-close listener and the 1111
        // result firing, finds no action to run.
        add_intent_flag = 0
    }

    /**
     * With ads disabled, or when no interstitial is loaded, the pending action runs at once, and
     * in the second case a load starts in the background. A loaded ad is shown in
     * ActivityShowInterstitial, and the action runs when that screen returns with 1111.
     */
    private fun showInterstitial() {
        if (globalSharedPreference.getnoAds()) {
            set_ad_intent()
            return
        }
        if (MyApplication.interstitial.isLoaded) {
            startActivityForResult(Intent(this@MainActivity, ActivityShowInterstitial::class.java), 1111)
        } else {
            if (!MyApplication.interstitial.isLoading) {
                ConnectionBuddy.getInstance().hasNetworkConnection(ShowInterstitialListener())
            }
            set_ad_intent()
        }
    }

    /**
     * Builds the sticker panel. It adds a grid of stickers, a horizontal row of downloaded
     * categories with the first one selected and loaded, and tap handlers that switch category or
     * add a sticker.
     */
    fun set_sticker() {
        // Gives one grid column per 60 dp of screen width. For example, 1080 px at density 3 gives
        // 1080 / 180 = 6 columns.
        val dpWidth = screen_width / (60 * resources.displayMetrics.density)
        layoutManager = GridLayoutManager(this@MainActivity, dpWidth.toInt())
        findViewById<RecyclerView>(R.id.rv_sticker).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_sticker).setHasFixedSize(true)
        findViewById<TextView>(R.id.textView_download_sticker).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textView_download_sticker).setOnClickListener(StickerButtonClickListener(this))
        findViewById<RecyclerView>(R.id.recyclerView_sticker_cat).layoutManager = LinearLayoutManager(this@MainActivity, RecyclerView.HORIZONTAL, false)
        // Category columns are read as 1 id, 2 name and 3 photo. The list is cleared first so
        // repeated calls do not duplicate entries.
        val allsticker = databaseHelperClass.get_downloaded_stickercat()
        stickerStuffCatModels.clear()
        if (allsticker.moveToFirst()) {
            do {
                val id = allsticker.getString(1)
                val cat_name = allsticker.getString(2)
                val photo = allsticker.getString(3)
                // The first category starts selected: its name goes on the download label and its
                // stickers are loaded.
                if (allsticker.isFirst) {
                    findViewById<TextView>(R.id.textView_download_sticker).text = cat_name
                    stickerStuffCatModels.add(StickerStuffCatModel(id, photo, true, cat_name))
                    get_stickersby_cat(allsticker.getString(1))
                } else {
                    stickerStuffCatModels.add(StickerStuffCatModel(id, photo, false, cat_name))
                }
            } while (allsticker.moveToNext())
        }
        stickerStuffCatAdapter = AdapterStickerCat(this@MainActivity, stickerStuffCatModels)
        findViewById<RecyclerView>(R.id.recyclerView_sticker_cat).adapter = stickerStuffCatAdapter
        stickerStuffCatAdapter.notifyDataSetChanged()
        // Selects the tapped category, clears the others, shows its name and loads its stickers.
        // It scrolls two past taps above position 2, like the filter list.
        findViewById<RecyclerView>(R.id.recyclerView_sticker_cat).addOnItemTouchListener(RecyclerItemClickListener(this@MainActivity, findViewById<RecyclerView>(R.id.recyclerView_sticker_cat), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                if (i > 2) {
                    findViewById<RecyclerView>(R.id.recyclerView_sticker_cat).smoothScrollToPosition(i + 2)
                }
                for (i2 in stickerStuffCatModels.indices) {
                    if (i2 == i) {
                        stickerStuffCatModels[i2].is_selected = true
                        findViewById<TextView>(R.id.textView_download_sticker).text = stickerStuffCatModels[i2].cat_name
                        get_stickersby_cat(stickerStuffCatModels[i2].id)
                    } else {
                        stickerStuffCatModels[i2].is_selected = false
                    }
                }
                stickerStuffCatAdapter.notifyDataSetChanged()
            }

        }))
        // Records the tapped sticker and, when ads are enabled, adds it through flag 7. Each value
        // of the 1 to 4 draw takes that path. The panel then closes.
        findViewById<RecyclerView>(R.id.rv_sticker).addOnItemTouchListener(RecyclerItemClickListener(this@MainActivity, findViewById(R.id.recyclerview_costume), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, i: Int) {
                globalMethodClass.setAnalyticsData("setOnItemClickListener", "sticker:" + stickerStuffModels[i].photo)
                selected_sticker = i
                if (!globalSharedPreference.getnoAds()) {
                    when ((Math.random() * 4).toInt() + 1) {
                        1 -> {
                            add_intent_flag = 7
                            set_ad_intent()
                        }

                        else -> {
                            add_intent_flag = 7
                            set_ad_intent()
                        }
                    }
                }
                View_fadout(findViewById(R.id.rl_sticker_layout))
            }

        }))
    }

    /**
     * Sets up the text panel: a font list, a done button that copies the EditText into
     * textSticker, a toggle for the font list and a colour picker.
     */
    fun set_textsticker() {
        fonttypeface_name = resources.getStringArray(R.array.font_name)
        // Sized to the number of font files, so every font can stay cached.
        mCache = LruCache(resources.getStringArray(R.array.font_type).size)
        // The list shows font_name entries, while setTface loads the font_type entry at the same
        // position, so both arrays must line up by position.
        fontTypeface_adapter = AdapterTypeface(this, fonttypeface_name)


        val height = resources.displayMetrics.heightPixels
        findViewById<RelativeLayout>(R.id.rl_textsticker_layout).layoutParams.height = height / 2
        findViewById<RelativeLayout>(R.id.rl_textsticker_layout).layoutParams.width =
            ViewGroup.LayoutParams.MATCH_PARENT
        findViewById<RelativeLayout>(R.id.rl_textsticker_layout).requestLayout()


        findViewById<RecyclerView>(R.id.rv_typeface).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_typeface).adapter = fontTypeface_adapter




        // Copies text, colour, typeface and text size from the EditText into the target sticker,
        // then resizes and redraws it. textSticker must already be set.
        findViewById<ImageView>(R.id.imageview_donetext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                globalMethodClass.hideKeyboard(this@MainActivity)
                textSticker.setText(findViewById<EditText>(R.id.et_text).text.toString())
                textSticker.setTextColor(findViewById<EditText>(R.id.et_text).currentTextColor)
                textSticker.setTypeface(findViewById<EditText>(R.id.et_text).typeface)
                textSticker.setMaxTextSize(findViewById<EditText>(R.id.et_text).textSize)
                textSticker.resizeText()
                findViewById<StickerView>(R.id.stickerview_frame).invalidate()
                findViewById<RelativeLayout>(R.id.rl_textsticker_layout).visibility = View.GONE
            }
        })

        // Shows or hides the font list.
        findViewById<View>(R.id.toolbar_font).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                if (findViewById<RecyclerView>(R.id.rv_typeface).visibility == View.VISIBLE) {
                    View_fadout(findViewById<RecyclerView>(R.id.rv_typeface))
                } else {
                    View_fadin(findViewById<RecyclerView>(R.id.rv_typeface))
                }

            }
        })


        // Applies the picked font to the EditText only; done then carries it onto the sticker.
        findViewById<RecyclerView>(R.id.rv_typeface).addOnItemTouchListener(
            RecyclerItemClickListener(this,
                findViewById<RecyclerView>(R.id.rv_typeface),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        setTface(position, findViewById(R.id.et_text))
                        View_fadout(findViewById<RecyclerView>(R.id.rv_typeface))
                    }
                }))

        // Colour picking is handled by TextColorClickListener.
        findViewById<View>(R.id.toolbar_fontcolor).setOnClickListener(TextColorClickListener(this))
    }

    override fun onStart() {
        super.onStart()
        // Marks the activity as running again after onStop.
        isfinish = false
    }

    override fun onStop() {
        // Marks the activity as finished before closing the database helper, then calls the
        // superclass.
        isfinish = true
        databaseHelperClass.close()
        super.onStop()
    }

    /*
     * Load the stickers of a category from the local database
     **/

    fun get_stickersby_cat(sticker_cat_id: String) {
        // Checks both pending and downloaded stickers for the category. No rows shows the download
        // label, pending rows start downloads, and otherwise the downloaded stickers are listed.
        // Both cursors are closed afterwards.
        val pending_sticker_cur = databaseHelperClass.get_pending_downloaded_sticker(sticker_cat_id)
        val sticker_cur = databaseHelperClass.get_downloaded_stickersby_id(sticker_cat_id)

        if (pending_sticker_cur.count == 0 && sticker_cur.count == 0) {
            findViewById<TextView>(R.id.textView_download_sticker).visibility =
                View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_sticker).visibility = View.GONE
        } else {
            if (pending_sticker_cur.count > 0) {
                get_pending_sticker(pending_sticker_cur, sticker_cat_id)
            } else if (sticker_cur.count > 0) {
                set_downloadedsticketr(sticker_cat_id)
            }
        }


        pending_sticker_cur.close()
        sticker_cur.close()

    }

    /*
     * Set Downloaded sticker
     **/
    fun set_downloadedsticketr(sticker_cat_id: String) {
        // Fills the sticker grid for the category, showing the grid when rows exist and the
        // download label when none do. Errors are printed and leave whatever list was built so
        // far.
        val sticker_cur = databaseHelperClass.getstickerstuffby_catid(sticker_cat_id)
        try {

            stickerStuffModels.clear()
            if (sticker_cur.count > 0) {
                findViewById<TextView>(R.id.textView_download_sticker).visibility =
                    View.GONE
                findViewById<RecyclerView>(R.id.rv_sticker).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.textView_download_sticker).visibility =
                    View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_sticker).visibility = View.GONE
            }
            // Columns 1, 3 and 8 become the id, photo file and category name; flag 7 later builds
            // the file path from the photo and category name.
            while (sticker_cur.moveToNext()) {
                stickerStuffModels.add(
                    StickerStuffModel(
                        sticker_cur.getString(1),
                        sticker_cur.getString(3),
                        sticker_cur.getString(8)


                    )
                )

            }


            val adapter = AdapterSticker(this, stickerStuffModels)


            findViewById<RecyclerView>(R.id.rv_sticker).adapter = adapter
            adapter.notifyDataSetChanged()


        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    /*
     * Get stickers by category
     * * */

    fun getStickersByCategory(sticker_cat_id: String, sticker_cat_name: String) {
        // Fetches the category's stickers with Retrofit. On HTTP 200 with a success status it
        // saves the last sync time, stores each sticker with download flag "0", and starts
        // downloads for the pending stickers. Other handled codes and failures only hide the
        // loader.
        val apiInterface: ApiInterface = ApiClient.client.create(ApiInterface::class.java)
        val call: Call<getStickersByCategoryResponse?> =
            apiInterface.getStickersByCategory(sticker_cat_id)
        call.enqueue(object : Callback<getStickersByCategoryResponse?> {
            override fun onResponse(
                call: Call<getStickersByCategoryResponse?>,
                response: Response<getStickersByCategoryResponse?>
            ) {
                responsecode = response.code()
                if (responsecode == API_RESPONSE200) {

                    // The body and these fields are required non-null under code 200; a missing
                    // field throws inside the callback.
                    status = response.body()!!.status!!
                    message = response.body()!!.message!!

                    if (status == getString(R.string.success)) {
                        stickersModels = response.body()!!.stickers!!
                        last_synced = response.body()!!.last_sync!!
                        globalSharedPreference.set_last_synced(last_synced)


                        val sticker_cur: Cursor = databaseHelperClass.get_pending_downloaded_sticker(
                            sticker_cat_id
                        )

                        // Each sticker row is written with "0" as its last value, the flag for
                        // stickers still to download.
                        if (stickersModels.size > 0) {
                            for (i in 0 until stickersModels.size) {
                                //adding stickers to the database
                                databaseHelperClass.insert_stickers(
                                    stickersModels.get(i).id!!,
                                    stickersModels.get(i).name!!,
                                    stickersModels.get(i).category_id!!,
                                    stickersModels.get(i).photo!!,
                                    stickersModels.get(i).is_delete!!,
                                    stickersModels.get(i).display_order!!,
                                    "0"
                                )
                            }
                        }
                        get_pending_sticker(sticker_cur, sticker_cat_id)

                        globalMethodClass.hideloader()

                    }
                } else if (responsecode == API_RESPONSE204) {
                    globalMethodClass.hideloader()


                } else if (responsecode == 404) {
                    globalMethodClass.hideloader()


                } else if (responsecode == 406) {
                    globalMethodClass.hideloader()
                }
            }

            override fun onFailure(call: Call<getStickersByCategoryResponse?>, t: Throwable) {
                globalMethodClass.hideloader()

                t.printStackTrace()
            }
        })
    }


    /*
     * Get pending stuff
     * */


    fun get_pending_sticker(cursor: Cursor, sticker_cat_id: String) {

        // Starts a download for every pending row: the URL is column 7 joined with file name
        // column 3, saved into the folder named by column 8 under the sticker directory.
        // StickerDownloadListener gets each row's id and the category to report progress.
        downloaded_stuff_count = 0
        if (cursor.count >= 0) {
            globalMethodClass.show_download_progress(getString(R.string.downloading_stickerdata)) // show download progress
        }

        while (cursor.moveToNext()) {
            // Column 0 holds the numeric sticker id and must parse as an Int.
            val current_sticker_id = cursor.getString(0).toInt()
            val fullsticker_url = cursor.getString(7) + cursor.getString(3)


            PRDownloader.download(
                fullsticker_url,
                globalMethodClass.get_stickercat_dir().toString() + File.separator + cursor.getString(8),
                cursor.getString(3)
            )
                .build()
                .setOnProgressListener(NoOpProgressListener)
                .start(
                    StickerDownloadListener(
                        this,
                        cursor,
                        current_sticker_id,
                        sticker_cat_id
                    )
                )
        }
        // The cursor is closed once every download has been queued.
        cursor.close()

    }

    /**
     * Redraws the front image from the unfiltered base: position 0 shows the base, and 1 to 16
     * apply the matching PhotoFilter method. Any other position leaves the image unchanged.
     * effectfree_drawable must have been set by setimage or the filter button, and must be a
     * BitmapDrawable.
     */
    fun set_filter(position: Int) {

        val bitmap = (effectfree_drawable as BitmapDrawable).bitmap

        if (bitmap != null) {
            if (position == 0) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(bitmap)
            } else if (position == 1) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.one(this, bitmap))
            } else if (position == 2) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.two(this, bitmap))
            } else if (position == 3) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.three(this, bitmap))
            } else if (position == 4) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.four(this, bitmap))
            } else if (position == 5) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.five(this, bitmap))
            } else if (position == 6) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.six(this, bitmap))
            } else if (position == 7) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.seven(this, bitmap))
            } else if (position == 8) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.eight(this, bitmap))
            } else if (position == 9) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.nine(this, bitmap))
            } else if (position == 10) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.ten(this, bitmap))
            } else if (position == 11) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.eleven(this, bitmap))
            } else if (position == 12) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.twelve(this, bitmap))
            } else if (position == 13) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.thirteen(this, bitmap))
            } else if (position == 14) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.fourteen(this, bitmap))
            } else if (position == 15) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.fifteen(this, bitmap))
            } else if (position == 16) {
                findViewById<ImageView>(R.id.imageview_frontbackground).setImageBitmap(photoFilter.sixteen(this, bitmap))
            }
        }

    }


    /**
     * Converts dp to pixels with the system density, cutting off any fraction. For example, 120 dp
     * at density 2.75 gives 330 px.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }



    /**
     * Loads the font file at the given position of font_type through the cache and sets it on the
     * EditText; a null EditText is ignored.
     */
    fun setTface(position: Int, et_text: EditText?) {
        typefaceManager = TypefaceManager(assets)
        if (et_text != null) {
            val fonts = resources.getStringArray(R.array.font_type)
            val tf = getTypeface(fonts[position])
            et_text.setTypeface(tf)
        }
    }


    /**
     * Slides the view down by its own height while fading it out over 300 ms, and sets it GONE
     * when the animation ends or is cancelled.
     */
    fun View_fadout(view: View)
    {
        view.animate()
                .translationY(view.height.toFloat())
                .alpha(0.0f)
                .setDuration(300)
                .setListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animator) {}

                })
    }

    /**
     * Sets the view VISIBLE as the animation starts, then slides it back to its laid-out position
     * while fading in over 300 ms. This undoes the offset and alpha left by View_fadout.
     */
    fun View_fadin(view: View)
    {
        view.animate()
                .translationY(0f)
                .alpha(1.0f)
                .setDuration(300)
                .setListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {
                        view.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.VISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {

                        view.visibility = View.VISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
    }
    /**
     * Returns the cached Typeface for the asset file, creating and caching it on the first
     * request.
     */
    private fun getTypeface(filename: String): Typeface {
        var tf: Typeface? = mCache.get(filename)
        if (tf == null) {
            tf = Typeface.createFromAsset(assets, filename)
            mCache.put(filename, tf!!)
        }
        return tf
    }

    /**
     * Opens the crop screen for the image, with its result returned under REQUEST_CODE_REMOVEBG.
     * From the editor, the given bitmap is first written as a PNG in the saved directory and that
     * file's URI is passed; otherwise the URI is passed as it is.
     */
    fun crop_intent(imageuri: Uri, from_edit: Boolean, bimap: Bitmap?)
    {
        globalMethodClass.setAnalyticsData("OnClsetOnClickListenerick", "crop")

        if(from_edit)
        {
            try {

                // The file name is fixed, so each edit crop overwrites the previous one.
                val full = globalMethodClass.get_saved_dir() + File.separator + "final_croppedimg.png"
                val out = FileOutputStream(full)
                val bos = BufferedOutputStream(out)
                bimap!!.compress(Bitmap.CompressFormat.PNG, 100, bos)
                bos.flush()
                bos.close()

                val imagecropintent = Intent(this, ActivityCrop::class.java)
                imagecropintent.putExtra("imageuri", Uri.fromFile(File(full)).toString())
                startActivityForResult(imagecropintent, REQUEST_CODE_REMOVEBG)
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)

            } catch (e: Exception) {

                e.printStackTrace()
            }

        }
        else
        {
            val imagecropintent = Intent(this, ActivityCrop::class.java)
            imagecropintent.putExtra("imageuri", imageuri.toString())
            startActivityForResult(imagecropintent, REQUEST_CODE_REMOVEBG)
            overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
        }




    }


    // Initialising filter models
    fun set_Effect() {
        // One column per 65dp of screen width
        val columns = (screen_width / (resources.displayMetrics.density * 65)).toInt()
        // For example, 1080 px at density 3 gives 1080 / 195 = 5.5, which becomes 5 columns.
        findViewById<RecyclerView>(R.id.recyclerview_effect).layoutManager = GridLayoutManager(this, columns)

        // One model per filter position, up to TOTAL_EFFECTS, with position 0 (no filter) starting
        // selected.
        effect_model.clear()
        for (i in 0 until TOTAL_EFFECTS) {
            if (i == 0) {
                effect_model.add(ModelFilter("" + i, photoFilter, true))
            } else {
                effect_model.add(ModelFilter("" + i, photoFilter, false))
            }
        }
        effect_adapter = AdapterFilter(this, effect_model)
        findViewById<RecyclerView>(R.id.recyclerview_effect).adapter = effect_adapter
    }

    // Initialising light models
    fun set_Brokenlight()
    {
        // One column per 65dp of screen width
        val columns = (screen_width / (resources.displayMetrics.density * 65)).toInt()
        // Same column rule as the filter grid.
        findViewById<RecyclerView>(R.id.recyclerview_bokenlight).layoutManager = GridLayoutManager(this, columns)
        brokenlightmodel.clear()

        // Position 0 is the selected "no light" entry, which shifts each effect one place so list
        // positions match current_brokenlight.
        brokenlightmodel.add(ModelLight(0, true))

        for (i in effect.indices) {
            brokenlightmodel.add(ModelLight(effect[i], false))
        }
        light_adapter = AdapterLight(this, brokenlightmodel)
        findViewById<RecyclerView>(R.id.recyclerview_bokenlight).adapter = light_adapter
    }

    //Hides different layout when one is opened

    fun hide_views(skip_hide: Int)
    {

        // Fades out each open panel whose id differs from skip_hide; panels already hidden are
        // left alone.
        if(skip_hide!=rl_light_skip)
        {
            if (findViewById<RelativeLayout>(R.id.rl_light).visibility == View.VISIBLE) {
                View_fadout(findViewById<RelativeLayout>(R.id.rl_light))
            }
        }
        if(skip_hide!=rl_effect_skip) {

            if (findViewById<RelativeLayout>(R.id.rl_effect).visibility == View.VISIBLE) {
                View_fadout(findViewById<RelativeLayout>(R.id.rl_effect))
            }
        }
        if(skip_hide!=rl_sticker_layout_skip) {

            if (findViewById<RelativeLayout>(R.id.rl_sticker_layout).visibility == View.VISIBLE) {
                View_fadout(findViewById<RelativeLayout>(R.id.rl_sticker_layout))
            }
        }
        if(skip_hide!=rl_textsticker_layout_skip){
            if (findViewById<RelativeLayout>(R.id.rl_textsticker_layout).visibility == View.VISIBLE) {
                View_fadout(findViewById<RelativeLayout>(R.id.rl_textsticker_layout))
            }
        }

        if(skip_hide!=rl_blurbg_skip) {
            if (findViewById<RelativeLayout>(R.id.rl_blurbg).visibility == View.VISIBLE) {
                View_fadout(findViewById<RelativeLayout>(R.id.rl_blurbg))

            }
        }
    }

    /**
     * Scales the image to fit inside the box while keeping its aspect ratio. For example,
     * 1000x2000 in 1080x1800 gives 900x1800, and 2000x1000 gives 1080x540. A box with any side of
     * 0 or less returns the image unchanged.
     */
    private fun resize(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {

        if (maxHeight > 0 && maxWidth > 0) {

            val width = image.width
            val height = image.height
            val ratioBitmap = width.toFloat() / height.toFloat()
            val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

            var finalWidth = maxWidth
            var finalHeight = maxHeight
            if (ratioMax > ratioBitmap) {
                finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
            } else {
                finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
            }
            return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true)
        } else {
            return image
        }

    }

    /**
     * Companion fields are shared by every instance of the activity and outlive any single one.
     */
    companion object {
        /**
         * Unfiltered front image read by set_filter. It must be assigned before any filter is
         * applied.
         */
        lateinit var effectfree_drawable: Drawable
        lateinit var drawableSticker: DrawableSticker

        private var stick_cat:String = ""

        /**
         * Location of the last picked or returned front image.
         */
        var path: String = ""
        var selected_pos: Int = 0
        /**
         * Last photo shown by setimage, already fitted to the screen; Back after a retake shows it
         * again.
         */
        var captured_bitmap: Bitmap? = null
        /**
         * Snapshot of the finished frame taken by the done button just before sharing opens.
         */
        var bitmap_for_share: Bitmap? = null

    }
}
