package com.raldera.offshore.tattoophotoframes

import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.LruCache
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterTypeface
import com.raldera.offshore.tattoophotoframes.pkg_utility.TypefaceManager

class MainActivity : AppCompatActivity()
{
    var screen_width: Int = 0
    /**
     * Reading this or any other lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCache: LruCache<String, Typeface>
    lateinit var al: AlertDialog.Builder
    lateinit var alert: AlertDialog
    var screen_height: Int = 0

    /**
     * Starts null, so every reader must handle the case where no background bitmap has been set.
     */
    var bitmap_bg: Bitmap? = null
    var bg_blur_radius: Int = 0

    var rl_light_skip:Int=0
    var rl_blurbg_skip:Int=0
    var rl_effect_skip:Int=0
    var rl_sticker_layout_skip:Int=0
    var rl_textsticker_layout_skip:Int=0

    lateinit var fontTypeface_adapter : AdapterTypeface
    lateinit var typefaceManager : TypefaceManager
    lateinit var fonttypeface_name : Array<String>
}
