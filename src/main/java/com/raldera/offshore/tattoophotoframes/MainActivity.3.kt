package com.raldera.offshore.tattoophotoframes

import android.content.Intent
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.SeekBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.Flash
import com.otaliastudios.cameraview.SessionType
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.BitmapStickerIcon
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.DeleteIconEvent
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.FlipHorizontallyEvent
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.Sticker
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.StickerView
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.TextSticker
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.ZoomIconEvent
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GaussianBlur
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.RecyclerItemClickListener
import com.raldera.offshore.tattoophotoframes.pkg_utility.loop_ConnectionDetector
import com.uvstudio.him.photofilterlibrary.PhotoFilter
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity()
{

    lateinit var al: AlertDialog.Builder
    lateinit var alert: AlertDialog
    lateinit var globalSharedPreference: GlobalSharedPreference
    lateinit var connectionDetector: loop_ConnectionDetector
    lateinit var databaseHelperClass: DatabaseHelperClass
    lateinit var globalMethodClass: GlobalMethodClass
    lateinit var photoFilter: PhotoFilter
    lateinit var popup_moveoptions: PopupMenu
    private var screen_height: Int = 0
    private var screen_width: Int = 0
    lateinit var bitmapStickerIcon_delete: BitmapStickerIcon
    lateinit var bitmapStickerIcon_zoom: BitmapStickerIcon
    lateinit var bitmapStickerIcon_flip: BitmapStickerIcon
    lateinit var matrix1: Matrix
    lateinit var matrix2: Matrix
    lateinit var start_point: PointF
    lateinit var mid_point: PointF
    var last_action: FloatArray? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState ?: Bundle())
        setTheme(R.style.AppTheme1)
        setContentView(R.layout.activity_main)

        al = AlertDialog.Builder(this)
        alert = al.create()

        databaseHelperClass = DatabaseHelperClass(this)
        globalSharedPreference = GlobalSharedPreference(this)
        globalMethodClass = GlobalMethodClass(this)
        globalMethodClass.setblackstatus(this)

        // The move options popup is anchored to the edit background button.
        popup_moveoptions = PopupMenu(this, imageview_editbg)
        popup_moveoptions.inflate(R.menu.options_menu)

        val linearlayoutmanager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val linearlayoutmanager2 = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

        recyclerview_effect.layoutManager = linearlayoutmanager
        recyclerview_bokenlight.layoutManager = linearlayoutmanager2


        val metrics_screen = resources.displayMetrics
        screen_width = metrics_screen.widthPixels
        Log.e("width", "" + screen_width)
        screen_height = metrics_screen.heightPixels

        // Every bottom panel is half the screen height. For example, a 1920 px tall screen gives
        // 960 px panels.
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

        photoFilter = PhotoFilter()
        set_sticker()
        set_textsticker()
        set_Brokenlight()

        request_bannerad()
        // The done button later reads this layout's drawing cache as the image to share.
        relativelayout_frame.isDrawingCacheEnabled = true
        cameraView_frame.setLifecycleOwner(this)
        cameraView_frame.sessionType = SessionType.PICTURE
        textview_flashlight.text = getString(R.string.flash_off)
        cameraView_frame.flash = Flash.OFF
        imageview_flashlight.setImageResource(R.drawable.ic_flash_off)



        bitmapStickerIcon_delete =
            BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_close), 1)
        bitmapStickerIcon_delete.setIconEvent(DeleteIconEvent())
        bitmapStickerIcon_zoom =
            BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_scale), 3)
        bitmapStickerIcon_zoom.setIconEvent(ZoomIconEvent())
        bitmapStickerIcon_flip =
            BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_flip), 0)
        bitmapStickerIcon_flip.setIconEvent(FlipHorizontallyEvent())
        val tmp = bitmapStickerIcon_delete
        val listIcon = arrayListOf(
            tmp,
            bitmapStickerIcon_zoom,
            bitmapStickerIcon_flip
        )

        // These icons are removed by touches outside the stickers and put back by
        // onStickerTouchedDown.
        stickerview_frame.setIcons(listIcon)
        stickerview_frame.setLocked(false)
        stickerview_frame.setConstrained(true)


        // The blurred background and bokeh layer begin hidden and disabled.
        rl_bg.isEnabled = false
        iv_brokenlight.isEnabled = false
        rl_bg.visibility = View.GONE
        iv_brokenlight.visibility = View.GONE
        seekbar_brokenlight.visibility = View.GONE

        // Facing is set after start, so the camera begins on the back lens.
        cameraView_frame.start()
        cameraView_frame.facing = Facing.BACK

        connectionDetector = loop_ConnectionDetector(this)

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

        get_first_frame()



        // The starting progress of 2 means the bokeh layer starts at alpha 0.2 when it is first
        // moved.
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
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean)
            {
                if (i == 0)
                {
                    currenteffect_ratio = 0f
                    iv_brokenlight.alpha = currenteffect_ratio
                } else
                {
                    // Alpha is progress divided by 10. For example, progress 7 gives 0.7, and
                    // progress 0 gives 0, the same as the branch above.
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
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean)
            {
                globalMethodClass.setAnalyticsData("seeekbar", "for blur bg")
                // The radius is kept for later use. Each change blurs the full bitmap_bg again,
                // and 0 shows the original bitmap without blurring.
                bg_blur_radius = i

                if (i == 0)
                    imageview_background.setImageBitmap(bitmap_bg)
                else
                {
                    val c = GaussianBlur.with(this@MainActivity)
                        .radius(bg_blur_radius)
                        .render(bitmap_bg)
                    imageview_background.setImageBitmap(c)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar)
            {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar)
            {

            }
        })

        imageview_galleryselect.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "gallery")
                intent_gallery()
            }
        })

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
                    // The effect-free drawable is captured only on the first opening, so later
                    // effects can start again from it. first_effect_apply becomes true even when
                    // there was no drawable, so nothing is captured after that.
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

        imageview_capturephoto.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "capturephoto")
                // When the camera is not started, the tap only starts it, and a second tap is
                // needed to take a picture.
                if (cameraView_frame.isStarted)
                    cameraView_frame.capturePicture()
                else
                    cameraView_frame.start()
            }
        })

        imageview_select_frame.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "frames")
                setsticker()
                val intent_select_frame = Intent(this@MainActivity, ActivityFramedata::class.java)

                // Both frame pickers use request code 1004, so their results come back the same
                // way.
                startActivityForResult(intent_select_frame, 1004)
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
            }
        })

        cameraView_frame.addCameraListener(CameraListenerOnCreate(this))


        relativelayout_flashlight.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "flashlight")

                // Each tap moves the flash one step through OFF to AUTO to ON and back to OFF. The
                // label, icon and camera setting change together.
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

        imageview_change_camera.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                globalMethodClass.setAnalyticsData("setOnClickListener", "changecamera")

                // Any facing other than FRONT switches to FRONT.
                if (cameraView_frame.facing == Facing.FRONT)
                    cameraView_frame.facing = Facing.BACK
                else
                    cameraView_frame.facing = Facing.FRONT
            }
        })

        cameraView_frame.setOnTouchListener(object : View.OnTouchListener
        {
            override fun onTouch(v: View, event: MotionEvent): Boolean
            {
                // Every pass makes the same call. With no stickers the loop does nothing, so the
                // icons stay as they are.
                for (i in 0 until stickerview_frame.stickerCount)
                {
                    stickerview_frame.setIcons(null)
                }
                hide_views(0)
                return true
            }
        })

        set_Effect()

        stickerview_frame.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener
        {
            override fun onStickerTouchedDown(sticker: Sticker)
            {
                // Touching a sticker brings back the icons that background touches cleared.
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
                if (sticker is TextSticker)
                {
                    textSticker = sticker
                    if (rl_textsticker_layout.visibility == View.VISIBLE)
                        View_fadout(rl_textsticker_layout)
                    else
                        View_fadin(rl_textsticker_layout)

                    // The editor is only filled from a sticker with text. An empty sticker leaves
                    // the editor showing its earlier contents.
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


        imageview_cancelediting.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                reset_editing()
            }
        })

        imageview_change_frame.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                hide_views(0)
                setsticker()
                val intent_select_frame = Intent(this@MainActivity, ActivityFramedata::class.java)

                startActivityForResult(intent_select_frame, 1004)
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
            }
        })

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

        imageview_editbg.setOnClickListener(EditBgClickListener(this))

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

        imageview_doneediting.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View)
            {
                // Icons are cleared before the cache is built, so the delete, zoom and flip
                // handles do not show up in the shared image.
                hide_views(0)
                for (i in 0 until stickerview_frame.stickerCount)
                {
                    stickerview_frame.setIcons(null)
                }


                bitmap_for_share = null
                stickerview_frame.isDrawingCacheEnabled = true
                stickerview_frame.buildDrawingCache()
                // This reads the drawing cache enabled in onCreate. The bitmap belongs to
                // relativelayout_frame's cache, not to a separate copy.
                bitmap_for_share = relativelayout_frame.drawingCache
                stickerview_frame.destroyDrawingCache()


                // Each caller sets its own value (2 for bokeh, 3 here, 4 for effects) before
                // set_ad_intent.
                add_intent_flag = 3
                set_ad_intent()

            }
        })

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

                        // The expression gives 1 or 2 with equal odds, so about half the taps go
                        // through showInterstitial and the rest go straight to set_ad_intent.
                        // add_intent_flag is set first, so either path sees which picker was
                        // tapped.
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

                        // Scrolling two items past the tapped one keeps the next choices on
                        // screen. For example, tapping 5 scrolls toward 7, and the first three
                        // taps do not scroll at all.
                        if (position > 2)
                            recyclerview_effect.smoothScrollToPosition(position + 2)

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
                // imageMatrix only takes effect with MATRIX scale type, so it is switched on the
                // first touch, before the matrix is written below.
                view.scaleType = ImageView.ScaleType.MATRIX
                dumpEvent(event)

                when (event.action and MotionEvent.ACTION_MASK)
                {
                    MotionEvent.ACTION_DOWN ->
                    {
                        // matrix2 is the snapshot taken when the gesture starts, and matrix1 is
                        // the matrix being shown. Every move rebuilds matrix1 from matrix2, so
                        // drag, scale and rotation are totals measured from the start and never
                        // pile up from one move to the next.
                        matrix1.set(view.imageMatrix)
                        matrix2.set(matrix1)
                        start_point.set(event.x, event.y)
                        touch_mode = TOUCH_DRAG
                    }

                    // Lifting any one finger ends the gesture. The finger left down does not drag
                    // until a new ACTION_DOWN.
                    MotionEvent.ACTION_POINTER_UP -> touch_mode = TOUCH_NONE

                    MotionEvent.ACTION_POINTER_DOWN ->
                    {
                        // The gap between the two fingers becomes the zoom baseline. Zoom mode
                        // only starts when the gap is over 10 px, which keeps the later scale
                        // division away from a near-zero divisor.
                        previous_distance = spacing(event)
                        if (previous_distance > 10f)
                        {
                            matrix2.set(matrix1)
                            midPoint(mid_point, event)
                            touch_mode = TOUCH_ZOOM
                        }
                        // This array is only checked for null before rotating. Once set, it stays
                        // non-null for every later gesture.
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

                    MotionEvent.ACTION_MOVE -> if (touch_mode == TOUCH_DRAG)
                    {
                        // The translation is the whole offset from start_point, not the step since
                        // the last move. For example, a finger going from (100, 100) to (130, 90)
                        // gives postTranslate(30, -10) on the snapshot.
                        matrix1.set(matrix2)
                        matrix1.postTranslate(
                            event.x - start_point.x,
                            event.y - start_point.y
                        ) // create the transformation in the matrix of points
                    } else if (touch_mode == TOUCH_ZOOM && event.pointerCount == 2)
                    {
                        val current_Distance = spacing(event)
                        matrix1.set(matrix2)
                        // When the gap falls to 10 px or less, this move gets no scale, and
                        // matrix1 stays at the snapshot plus any rotation.
                        if (current_Distance > 10f)
                        {
                            // The scale is the current gap over the starting gap. For example, 200
                            // px growing to 300 px gives 1.5, applied about the midpoint of the
                            // starting fingers.
                            val scale = current_Distance / previous_distance
                            matrix1.postScale(scale, scale, mid_point.x, mid_point.y)
                        }
                        if (last_action != null)
                        {
                            rotation_val = rotation(event)
                            val getsub = rotation_val - prev_roation
                            // Rotation is the angle change since the second finger went down. It
                            // turns about the view centre, not about mid_point.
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

}
