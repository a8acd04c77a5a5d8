package com.raldera.offshore.tattoophotoframes

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.otaliastudios.cameraview.CameraView
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.StickerView
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GaussianBlur
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.effect
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener
import java.io.File

class MainActivity : AppCompatActivity() {

    private var screen_width: Int = 0
    private var screen_height: Int = 0
    private var add_intent_flag: Int = 0
    private var currenteffect_ratio: Float = 0.toFloat()
    lateinit var globalSharedPreference: GlobalSharedPreference
    private var current_effect: Int = 0
    private var current_brokenlight: Int = 0
    lateinit var databaseHelperClass: DatabaseHelperClass
    private var first_effect_apply: Boolean = false
    private var bg_blur_radius: Int = 0
    lateinit var globalMethodClass: GlobalMethodClass
    private var bitmap_bg: Bitmap? = null
    private var bytearray_selected_image: ByteArray? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1111 is returned by ActivityShowInterstitial, which onResume starts.
        if (requestCode == 1111 && data!=null) {
            set_ad_intent()
        } else if (requestCode == 1002 && data!=null) {
            // Resetting this flag makes the next filter on the new cropped image count as the
            // first one.
            first_effect_apply = false
            bytearray_selected_image = data.getByteArrayExtra("cropped_image")
            add_intent_flag = 1
            set_ad_intent()
        } else if (requestCode == 0x3EB && data != null) {
            try {
                val uri = data.data
                path = uri!!.toString()
                if (uri != null) {
                    crop_intent(uri, false, captured_bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (requestCode == 1004 && data != null) {
            // The "bitmap" extra is a file path, not image data.
            val myBitmap = BitmapFactory.decodeFile(data.getStringExtra("bitmap"))
            loadSticker(BitmapDrawable(resources, myBitmap))
        } else if (requestCode == 1006 && data != null) {
            findViewById<RelativeLayout>(R.id.rl_bg).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_bg).isEnabled = true
            add_intent_flag = 8
            // "imageuri" is parsed as a URI and resolved to a file path before it is decoded.
            path = globalMethodClass.getPath(this, Uri.parse(data.getStringExtra("imageuri"))).toString()
            setimage(BitmapFactory.decodeFile(path))
            set_Effect()
            if (data.getStringExtra("imageuri_bg").equals("none")) {
                bitmap_bg = null
                findViewById<ImageView>(R.id.imageview_background).setImageResource(0)
                findViewById<ImageView>(R.id.imageview_background).setBackgroundColor(data.getIntExtra("bg_color", R.color.black))
            } else if (!data.getStringExtra("imageuri_bg").equals("crop")) {

                bitmap_bg = null
                bitmap_bg = BitmapFactory.decodeFile(data.getStringExtra("imageuri_bg"))
                // If decoding it as a file path gives nothing, the same string is parsed as a
                // content URI and read through the resolver.
                if (bitmap_bg == null) {
                    bitmap_bg = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(data.getStringExtra("imageuri_bg")))
                }
                View_fadin(findViewById(R.id.rl_blurbg))
                //if radious id 0 remove blur effect from background
                if (bg_blur_radius == 0) {
                    // Memory and disk caching are turned off for this load, so each new background
                    // is drawn from the bitmap just decoded.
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
        } else if (requestCode == 1007 && data != null) {
            add_intent_flag = 9
            // This mirrors the 1006 branch for the background only; there is no "crop" case and
            // the main image is left unchanged.
            if (data.getStringExtra("imageuri_bg").equals("none")) {
                bitmap_bg = null
                findViewById<ImageView>(R.id.imageview_background).setImageResource(0)
                findViewById<ImageView>(R.id.imageview_background).setBackgroundColor(data.getIntExtra("bg_color", R.color.black))
            } else {
                bitmap_bg = null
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

    fun dumpEvent(event: MotionEvent) {
        val names = arrayOf("DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?")
        val sb = StringBuilder()
        val action = event.action
        val actionCode = action and MotionEvent.ACTION_MASK
        // The names array is indexed by the masked action code, e.g. "event
        // ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=120,300;#1(pid 1)=400,500]".
        sb.append("event ACTION_").append(names[actionCode])
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // The pointer id is taken from the upper bits of the action value.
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
     * Needs at least two pointers. The result is the angle from pointer 1 to pointer 0 in degrees,
     * from -180 to 180; (200,100) and (100,0) give 45.
     */
    fun rotation(event: MotionEvent): Float {
        val delta_x = (event.getX(0) - event.getX(1)).toDouble()
        val delta_y = (event.getY(0) - event.getY(1)).toDouble()
        val radians = Math.atan2(delta_y, delta_x)
        return Math.toDegrees(radians).toFloat()
    }

    /**
     * The result is written into the given point rather than returned; (100,200) and (300,400)
     * give (200,300).
     */
    fun midPoint(point: PointF, event: MotionEvent) {
        val x = event.getX(0) + event.getX(1)
        val y = event.getY(0) + event.getY(1)
        point.set(x / 2, y / 2)
    }

    /**
     * Needs at least two pointers; a 30 by 40 offset gives 50.
     */
    fun spacing(event: MotionEvent): Float {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        return Math.sqrt((x * x + y * y).toDouble()).toFloat()
    }

    override fun onResume() {
        super.onResume()

        // This block runs only when ads are enabled and the shared interstitial is neither loaded
        // nor loading, so it starts a load and continues the flow without showing an ad.
        if (!globalSharedPreference.noAds && !MyApplication.interstitial!!.isLoaded && !MyApplication.interstitial!!.isLoading) {
            if (globalSharedPreference.noAds) {
                set_ad_intent()
            } else {
                if (MyApplication.interstitial!!.isLoaded) {
                    startActivityForResult(Intent(this, ActivityShowInterstitial::class.java), 1111)
                } else {
                    if (!MyApplication.interstitial!!.isLoading) {
                        ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                            override fun onResponseObtained() {
                                if (!MyApplication.interstitial!!.isLoading) {
                                    MyApplication.interstitial!!.loadAd(AdRequest.Builder().build())
                                }
                            }

                            override fun onNoResponse() {
                            }
                        })
                    }
                    // The flow continues right away, without waiting for the network check or the
                    // ad load.
                    set_ad_intent()
                }
            }
            // A second network check can also fire; each callback re-checks isLoading before
            // calling loadAd.
            ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                override fun onResponseObtained() {
                    if (!MyApplication.interstitial!!.isLoading) {
                        MyApplication.interstitial!!.loadAd(AdRequest.Builder().build())
                    }
                }

                override fun onNoResponse() {
                }
            })
        }

        if (!globalSharedPreference.noAds)
            // The listener is reassigned on every resume, so ad callbacks call set_ad_intent on
            // the activity that is currently resumed.
            MyApplication.interstitial!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // The next ad is requested before continuing, so a later resume may find it
                    // already loaded.
                    MyApplication.interstitial!!.loadAd(AdRequest.Builder().build())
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

                override fun onAdFailedToLoad(i: Int) {
                    super.onAdFailedToLoad(i)
                    // A failed load is retried only once a network response is obtained, and only
                    // while no other load is in progress.
                    if (!MyApplication.interstitial!!.isLoading) {
                        ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                            override fun onResponseObtained() {
                                if (!MyApplication.interstitial!!.isLoading) {
                                    MyApplication.interstitial!!.loadAd(AdRequest.Builder().build())
                                }
                            }

                            override fun onNoResponse() {
                            }
                        })
                    }
                }
            }
    }


    fun get_first_frame() {
        try {
            val cr = databaseHelperClass.firstframe
            while (cr.moveToNext()) {
                // Column 4 holds the frame file name; rows with an empty name are skipped.
                if (cr.getString(4) != "") {
                    val storedir = globalMethodClass.get_frame_dir() + File.separator + cr.getString(4)
                    val f = File(storedir)
                    if (f.exists()) {
                        var myBitmap: Bitmap? = BitmapFactory.decodeFile(f.absolutePath)
                        // The frame is scaled to the screen width and keeps its aspect ratio; a
                        // 1080x1920 frame on a 720-wide screen gives 0.5625 and a height of 1280.
                        val ratio = (myBitmap!!.width.toFloat()) / myBitmap.height.toFloat()
                        val height = Math.round(screen_width.toFloat() / ratio)
                        myBitmap = Bitmap.createScaledBitmap(myBitmap, screen_width, height, false)
                        if (myBitmap != null) {
                            loadSticker(BitmapDrawable(resources, myBitmap))
                            // Clearing the icons hides the sticker controls, so the frame is not
                            // edited like a normal sticker.
                            findViewById<StickerView>(R.id.stickerview_frame).icons = null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure here is caught and logged, including a file that cannot be decoded, and
            // any later rows are not loaded.
            e.printStackTrace()
        }

    }

    fun setimage(bitmap: Bitmap?) {
        if (bitmap != null) {
            try {

                // The camera is stopped before its view is hidden and the edit layout is shown.
                findViewById<CameraView>(R.id.cameraView_frame).stop()
                findViewById<CameraView>(R.id.cameraView_frame).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.linearlayout_edit).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_bg).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.relativelayout_bottomarea).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relativelayout_top).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.relativelayout_topaftercapture).visibility = View.VISIBLE

                if (current_brokenlight == 0) {
                    findViewById<ImageView>(R.id.iv_brokenlight).visibility = View.GONE
                    findViewById<SeekBar>(R.id.seekbar_brokenlight).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_brokenlight).visibility = View.VISIBLE
                    findViewById<SeekBar>(R.id.seekbar_brokenlight).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_brokenlight).invalidate()
                    // current_brokenlight is 1-based here because 0 means no overlay, so 1 selects
                    // effect[0].
                    findViewById<ImageView>(R.id.iv_brokenlight).setImageResource(effect[current_brokenlight - 1])
                    findViewById<ImageView>(R.id.iv_brokenlight).alpha = currenteffect_ratio
                }

                // The image fills the screen width and loses 120 dp of height; for example,
                // 1080x1920 at density 3 gives bounds of 1080x1560.
                captured_bitmap = resize(bitmap, screen_width, screen_height - globalMethodClass.dpToPx(120))
                Glide.with(this)
                        .load(captured_bitmap)
                        .apply(RequestOptions())
                        .into(findViewById<ImageView>(R.id.imageview_frontbackground))

                // effectfree_drawable is only replaced when the view already holds a drawable;
                // otherwise it keeps its earlier value.
                if (findViewById<ImageView>(R.id.imageview_frontbackground).getDrawable() != null) {
                    findViewById<ImageView>(R.id.imageview_frontbackground).isDrawingCacheEnabled = true
                    effectfree_drawable = findViewById<ImageView>(R.id.imageview_frontbackground).drawable
                    findViewById<ImageView>(R.id.imageview_frontbackground).isDrawingCacheEnabled = false
                }

                // A filter of 0 means none, so the unfiltered image is left as it is.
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

    fun intent_gallery() {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
                && Environment.getExternalStorageState() != Environment.MEDIA_CHECKING) {
            try {

                val galleryIntent = Intent()
                // Only JPEG images are offered by the picker.
                galleryIntent.type = "image/jpeg"
                galleryIntent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(galleryIntent, 0x3EB)

            } catch (exa: ActivityNotFoundException) {
                Toast.makeText(baseContext, getString(R.string.install_file_manager), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(baseContext, getString(R.string.sd_card_not_available), Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * These fields are in the companion object, so they are shared by all instances of the
         * activity and outlive any one of them.
         */
        private var captured_bitmap: Bitmap? = null
        private var path = ""
        var effectfree_drawable: Drawable? = null
    }
}
