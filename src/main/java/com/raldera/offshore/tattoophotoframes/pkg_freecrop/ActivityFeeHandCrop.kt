package com.raldera.offshore.tattoophotoframes.pkg_freecrop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.raldera.offshore.tattoophotoframes.ActivityBackgrounddata
import com.raldera.offshore.tattoophotoframes.R
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_REMOVEBG
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

// Free-hand cut-out: the finger outlines the part to keep, then the background is chosen
class ActivityFeeHandCrop : AppCompatActivity() {

    lateinit var globalMethodClass: GlobalMethodClass
    lateinit var freeHandView: FreeHandCropView
    var imageuri: String? = ""
    var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState ?: Bundle())
        setTheme(R.style.AppTheme1)
        globalMethodClass = GlobalMethodClass(this)
        setContentView(R.layout.activity_freehand_crop)
        globalMethodClass.setblackstatus(this)

        freeHandView = findViewById<FreeHandCropView>(R.id.freehand_view)
        imageuri = intent.extras!!.getString("imageuri")
        bitmap = BitmapFactory.decodeFile(globalMethodClass.getPath(this, Uri.parse(imageuri)))
        if (bitmap != null) freeHandView.setImageBitmap(bitmap)

        findViewById<ImageView>(R.id.imageview_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        findViewById<TextView>(R.id.textview_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (freeHandView.closed && bitmap != null) {
                    storeImage(cutout(bitmap!!))
                } else {
                    // No outline: the image goes back as it came, with no new background
                    val intent = Intent()
                    intent.putExtra("imageuri", imageuri)
                    intent.putExtra("imageuri_bg", "crop")
                    setResult(REQUEST_CODE_REMOVEBG, intent)
                    finish()
                }
            }
        })
    }

    // The bitmap inside the outline; everything outside stays transparent
    fun cutout(source: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.clipPath(freeHandView.bitmapPath(source.width))
        canvas.drawBitmap(source, 0f, 0f, null)
        return result
    }

    // Saves the cut-out as a PNG and asks for its background
    fun storeImage(imageData: Bitmap): Boolean {
        val file = File(globalMethodClass.get_saved_dir().toString() + File.separator + "freehand_cropped.png")
        try {
            // Closed when writing fails too, as in ActivityCrop.storeImage
            BufferedOutputStream(FileOutputStream(file)).use {
                imageData.compress(Bitmap.CompressFormat.PNG, 100, it)
            }

            val backgroundIntent = Intent(this, ActivityBackgrounddata::class.java)
            backgroundIntent.putExtra("from", "set_bg")
            backgroundIntent.putExtra("imageuri", Uri.fromFile(file).toString())
            startActivityForResult(backgroundIntent, REQUEST_CODE_REMOVEBG)
            overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
        } catch (e: IOException) {
            return false
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The background screen's answer goes back to ActivityCrop unchanged
        if (requestCode == REQUEST_CODE_REMOVEBG && data != null) {
            setResult(REQUEST_CODE_REMOVEBG, data)
            finish()
        }
    }
}
