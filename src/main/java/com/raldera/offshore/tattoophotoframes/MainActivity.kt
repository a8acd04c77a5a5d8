package com.raldera.offshore.tattoophotoframes

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.LayoutInflater
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.AdRequest
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelFilter
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelLight
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerModels
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffCatModel
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffModel
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterFilter
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterLight
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterStickerCat
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterTypeface
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.BitmapStickerIcon
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.DrawableSticker
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.TextSticker
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.TypefaceManager
import com.raldera.offshore.tattoophotoframes.pkg_utility.loop_ConnectionDetector
import com.uvstudio.him.photofilterlibrary.PhotoFilter
import java.util.ArrayList

class MainActivity : AppCompatActivity(){

    /**
     * Like every lateinit field in this class, this throws UninitializedPropertyAccessException if
     * read before it is assigned.
     */
    lateinit var mCache: LruCache<String, Typeface>
    private var touch_mode: Int = 0
    /**
     * touch_mode is meant to hold one of these three modes and starts at TOUCH_NONE.
     */
    private val TOUCH_NONE = 0
    private val TOUCH_DRAG = 1
    private val TOUCH_ZOOM = 2
    lateinit var matrix1: Matrix
    lateinit var matrix2: Matrix
    lateinit var mid_point: PointF
    lateinit var start_point: PointF
    /**
     * Null until setLast_action stores an array, so readers of getLast_action must handle null.
     */
    private var last_action : FloatArray? = null
    private var previous_distance = 1f
    private var prev_roation : Float = 0.toFloat()//calculate rotation
    private var rotation_val : Float = 0.toFloat()
    lateinit var inflater: LayoutInflater;
    private var currenteffect_ratio = 0.4f
    /**
     * These five codes start distinct, 1 to 5. They are vars, so a reassignment can make two of
     * them equal.
     */
    var rl_light_skip = 1;
    var rl_blurbg_skip = 2;
    var rl_effect_skip = 3;
    var rl_sticker_layout_skip = 4;
    var rl_textsticker_layout_skip = 5;
    private var bg_blur_radius: Int = 0
    private var first_effect_apply: Boolean = false
    lateinit var adRequest: AdRequest
    private var reset_camera:Boolean = false
    lateinit var photoFilter:PhotoFilter
    private var current_brokenlight : Int = 0
    private var current_effect : Int = 0
    private var edit : Boolean = false
    lateinit var databaseHelperClass:DatabaseHelperClass
    private var stickerStuffModels: ArrayList<StickerStuffModel> = ArrayList<StickerStuffModel>()
    private var stickerStuffCatModels : ArrayList<StickerStuffCatModel> = ArrayList<StickerStuffCatModel>()
    internal var add_intent_flag = 0
    /**
     * Zero until assigned, so any size computed from these before then comes out as zero.
     */
    private var screen_width = 0;
    private var screen_height = 0;
    private var isfinish:Boolean = false
    private var selected_sticker:Int = 0
    private var responsecode:Int = 0
    /**
     * Empty string, not null, until a setter stores a value.
     */
    private var status:String = ""
    private var message:String = ""
    private var last_synced:String = ""
    private var downloaded_stuff_count:Int = 0
    private var downloaded_stuff_percent = 0
    lateinit var al: AlertDialog.Builder
    lateinit var alert: AlertDialog
    private var effect_model: ArrayList<ModelFilter> = ArrayList<ModelFilter>()
    private var brokenlightmodel: ArrayList<ModelLight> = ArrayList<ModelLight>()
    lateinit var globalSharedPreference:GlobalSharedPreference
    internal lateinit var connectionDetector:loop_ConnectionDetector
    lateinit var globalMethodClass:GlobalMethodClass

    //  Bitmaps
    private var bitmap_bg: Bitmap? = null

    //  Adapters
    lateinit var effect_adapter:AdapterFilter
    lateinit var light_adapter:AdapterLight
    lateinit var stickerStuffCatAdapter:AdapterStickerCat
    //      typeface_view
    lateinit var fontTypeface_adapter: AdapterTypeface
    lateinit var typefaceManager:TypefaceManager
    lateinit var fonttypeface_name : Array<String>

    lateinit var textSticker:TextSticker
    lateinit var bitmapStickerIcon_zoom : BitmapStickerIcon
    lateinit var bitmapStickerIcon_flip : BitmapStickerIcon
    lateinit var bitmapStickerIcon_delete : BitmapStickerIcon
    lateinit var popup_moveoptions: PopupMenu

    //  Objects
    private var bytearray_selected_image: ByteArray? = null
    lateinit var layoutManager: GridLayoutManager
    lateinit var stickersModels:ArrayList<StickerModels>

    /*    Getters and Setters    */
    fun getTouch_mode(): Int {
        return this.touch_mode
    }

    /**
     * There is no range check, so any Int is stored, including values outside the three touch
     * modes.
     */
    fun setTouch_mode(touchMode: Int) {
        this.touch_mode = touchMode
    }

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

    /**
     * Kept by reference. Null means no image has been stored yet.
     */
    internal fun setBytearray_selected_image(bytearraySelectedImage: ByteArray?) {
        this.bytearray_selected_image = bytearraySelectedImage
    }

    /**
     * Returns the live list; adding to or removing from it changes this activity's state directly.
     */
    fun getStickerStuffModels(): ArrayList<StickerStuffModel> {
        return this.stickerStuffModels
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes show up here.
     */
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
     * These fields are static. Every MainActivity instance shares them, and they keep their
     * values, bitmaps included, after an activity is destroyed, until something reassigns them.
     */
    companion object {
        /**
         * Reading either lateinit field before it is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var effectfree_drawable: Drawable
        lateinit var drawableSticker: DrawableSticker

        private var stick_cat:String = ""

        private var path: String = ""
        private var selected_pos: Int = 0
        private var captured_bitmap: Bitmap? = null
        private var bitmap_for_share: Bitmap? = null

    }
}
