package com.raldera.offshore.tattoophotoframes

import android.animation.Animator
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.LruCache
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelFilter
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelLight
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterFilter
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterLight
import com.raldera.offshore.tattoophotoframes.pkg_stickerview.DrawableSticker
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.TypefaceManager
import com.raldera.offshore.tattoophotoframes.pkg_utility.effect
import com.uvstudio.him.photofilterlibrary.PhotoFilter
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class MainActivity : AppCompatActivity() {

    lateinit var typefaceManager: TypefaceManager

    lateinit var photoFilter: PhotoFilter

    lateinit var mCache: LruCache<String, Typeface>
    lateinit var globalMethodClass: GlobalMethodClass

    private var screen_width: Int = 0

    lateinit var effect_adapter: AdapterFilter
    private val effect_model = ArrayList<ModelFilter>()

    private val brokenlightmodel = ArrayList<ModelLight>()
    lateinit var light_adapter: AdapterLight
    private  var rl_light_skip: Int =0
    private var rl_blurbg_skip: Int=0
    private var rl_effect_skip: Int=0
    private var rl_sticker_layout_skip: Int=0
    private var rl_textsticker_layout_skip: Int=0
    fun set_filter(position: Int) {

        // The image always comes from effectfree_drawable, not from what is shown, so filters
        // never stack. It must be a BitmapDrawable, or the cast throws.
        val bitmap = (effectfree_drawable as BitmapDrawable).bitmap

        if (bitmap != null) {
            // Position 0 shows the unfiltered bitmap and 1 to 16 apply the matching filter, the
            // same indices set_Effect builds. Any other position leaves the image as it is.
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


    fun dpToPx(dp: Int): Int {
        // This uses the system density and truncates the result. For example, 10dp at density 2.75
        // is 27.5, which becomes 27px.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }



    fun setTface(position: Int, et_text: EditText?) {
        // A new TypefaceManager is made on every call, even when et_text is null.
        typefaceManager = TypefaceManager(assets)
        if (et_text != null) {
            val fonts = resources.getStringArray(R.array.font_type)
            // position indexes R.array.font_type, and a value outside it throws.
            val tf = getTypeface(fonts[position])
            et_text.setTypeface(tf)
        }
    }


    fun View_fadout(view: View)
    {
        // Slides the view down by its own height while fading it out.
        view.animate()
                .translationY(view.height.toFloat())
                .alpha(0.0f)
                .setDuration(300)
                .setListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {}

                    // The view ends GONE whether the animation finishes or is cancelled.
                    override fun onAnimationEnd(animation: Animator) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        view.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animator) {}

                })
    }

    fun View_fadin(view: View)
    {
        view.animate()
                .translationY(0f)
                .alpha(1.0f)
                .setDuration(300)
                .setListener(object : Animator.AnimatorListener {

                    // The view is made VISIBLE at the start so the slide-in can be seen. It slides
                    // back to translationY 0.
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
    private fun getTypeface(filename: String): Typeface {
        // Each font asset is loaded only once, and later calls reuse the cached Typeface. mCache
        // must be set up before the first call.
        var tf: Typeface? = mCache.get(filename)
        if (tf == null) {
            tf = Typeface.createFromAsset(assets, filename)
            mCache.put(filename, tf!!)
        }
        return tf
    }

    fun crop_intent(imageuri: Uri, from_edit: Boolean, bimap: Bitmap?)
    {
        globalMethodClass.setAnalyticsData("OnClsetOnClickListenerick", "crop")

        // An edited bitmap is first written to a fixed PNG name in the saved dir, so each call
        // overwrites the last. A null bimap or a failed write ends in the catch, and the crop
        // screen is not opened.
        if(from_edit)
        {
            try {

                val full = globalMethodClass.get_saved_dir() + File.separator + "final_croppedimg.png"
                val out = FileOutputStream(full)
                val bos = BufferedOutputStream(out)
                bimap!!.compress(Bitmap.CompressFormat.PNG, 100, bos)
                bos.flush()
                bos.close()

                val imagecropintent = Intent(this, ActivityCrop::class.java)
                imagecropintent.putExtra("imageuri", Uri.fromFile(File(full)).toString())
                // The request code 1006 must match the one checked where the crop result comes
                // back.
                startActivityForResult(imagecropintent, 1006)
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)

            } catch (e: Exception) {

                e.printStackTrace()
            }

        }
        else
        {
            val imagecropintent = Intent(this, ActivityCrop::class.java)
            imagecropintent.putExtra("imageuri", imageuri.toString())
            startActivityForResult(imagecropintent, 1006)
            overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
        }




    }


    // Initialising filter models
    fun set_Effect() {
        // One column per 65dp of screen width
        val columns = (screen_width / (resources.displayMetrics.density * 65)).toInt()
        val MyLayoutManager = GridLayoutManager(this, columns)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview_effect)
        recyclerView.layoutManager = MyLayoutManager

        effect_model.clear()
        // Builds 17 entries, 0..16, to match the positions set_filter handles. Entry 0 starts
        // selected.
        for (i in 0..16) {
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
        val MyLayoutManager = GridLayoutManager(this, columns)
        findViewById<RecyclerView>(R.id.recyclerview_bokenlight).layoutManager = MyLayoutManager
        brokenlightmodel.clear()

        // The leading entry with 0 is the preselected first item, so each entry of effect sits one
        // index later in the list.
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

        // A panel fades out only when it is visible and skip_hide differs from its skip field. An
        // equal value keeps that panel open.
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
     * Fits the image inside maxWidth x maxHeight and keeps its aspect ratio. For example,
     * 2000x1000 (ratio 2) into 1000x1000 (ratio 1) takes the else branch, so the height becomes
     * 1000 / 2 = 500 and the result is 1000x500.
     */
    private fun resize(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {

        var maxWidth = maxWidth
        var maxHeight = maxHeight

        // A zero or negative bound means no limit, so the original bitmap is returned unscaled.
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
     * These fields are shared across instances and outlive any single activity. The lateinit ones
     * throw if read before they are assigned.
     */
    companion object {
        var captured_bitmap: Bitmap? = null

        lateinit var drawableSticker: DrawableSticker

        lateinit var effectfree_drawable:Drawable

        var selected_pos=0
        internal var stick_cat = ""

        internal var path = ""

        var bitmap_for_share:Bitmap? =null


    }

}
