/*
 * Shows an image in a crop view, lets the user rotate it and pick a crop shape or ratio, and then
 * hands the cropped result to the free-hand crop screen. The source comes in as a URI string under
 * the "imageuri" extra. onCreate resolves that URI to a file path, decodes it and wires every
 * button. The done button crops the image to a bitmap, and storeImage writes it as cropped.png and
 * starts ActivityFeeHandCrop for a result. When that screen returns data under
 * REQUEST_CODE_REMOVEBG, onActivityResult copies three extras into this activity's own result and
 * finishes. onResume returns the view to editable free-crop mode, undoing what the crop callback
 * changes before the handoff.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.SaveCallback
import com.raldera.offshore.tattoophotoframes.pkg_freecrop.ActivityFeeHandCrop
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_REMOVEBG
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ActivityCrop : AppCompatActivity() {

    /**
     * Built in onCreate before its first use there; storeImage also relies on it to find the
     * directory the cropped file goes into.
     */
    lateinit var globalMethodClass : GlobalMethodClass

    companion object {
        /**
         * Assigned in onCreate each time an instance is created, so it refers to the most recently
         * created crop screen; reading it before any onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var activity_crop: Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A null saved state is replaced by an empty Bundle, so super never receives null.
        super.onCreate(savedInstanceState ?: Bundle())
        activity_crop=this
        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(R.style.AppTheme1)
        // Must run before the status-bar call and the path lookup below, which both go through
        // this object.
        globalMethodClass= GlobalMethodClass(activity_crop)
        setContentView(R.layout.activity_crop)

        // Cancel goes through onBackPressed so it closes with the same slide-out animation as the
        // system back action.
        findViewById<ImageView>(R.id.imageview_cancel).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
              onBackPressed()
            }
        })

        globalMethodClass.setblackstatus(activity_crop)

        // The caller must put the "imageuri" extra on the intent; if the intent has no extras, the
        // !! throws and onCreate fails. getPath turns the URI into a file path, and BitmapFactory
        // decodes that file at full size, returning null when the file cannot be decoded.
        val bitmap: Bitmap? = BitmapFactory.decodeFile(
            globalMethodClass.getPath(
                this,
                Uri.parse(intent.extras!!.getString("imageuri"))
            )
        )
        // When decoding fails the crop view is left without an image; the rotate handlers check
        // for that case.
        if(bitmap!=null){
            // Clears any image already in the view before the decoded bitmap is set.
            findViewById<CropImageView>(R.id.cropImageView).setImageBitmap(null)
            findViewById<CropImageView>(R.id.cropImageView).setImageBitmap(bitmap)
        }

        // Cropping is asynchronous: startCrop produces the cropped bitmap through the
        // CropCallback, and storeImage is called from there. The SaveCallback bodies are empty, so
        // nothing happens after any save the library performs.
        findViewById<ImageView>(R.id.imageview_done).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    findViewById<CropImageView>(R.id.cropImageView)
                        .startCrop(Uri.parse(""), object :
                        CropCallback {
                        override fun onError(e: Throwable?) {

                        }


                        // Hides the handles and guides, turns the frame black and disables
                        // cropping, so the view shows a finished image while the next screen
                        // opens. onResume switches all of these back when the user returns. The !!
                        // throws if the library delivers a null bitmap.
                        override fun onSuccess(cropped: Bitmap?) {
                            findViewById<CropImageView>(R.id.cropImageView).handleShowMode=CropImageView.ShowMode.NOT_SHOW
                            findViewById<CropImageView>(R.id.cropImageView).guideShowMode=CropImageView.ShowMode.NOT_SHOW
                            findViewById<CropImageView>(R.id.cropImageView).frameColor=resources.getColor(R.color.black)
                            findViewById<CropImageView>(R.id.cropImageView).setCropEnabled(false)
                            // The Boolean returned by storeImage is not checked; on failure the
                            // view stays in its non-editable state until the next onResume.
                            storeImage(cropped!!)
                        }
                    }, object :
                        SaveCallback {
                        override fun onSuccess(outputUri: Uri?) {

                        }

                        override fun onError(e: Throwable?) {

                        }

                    })
                }catch (e:Exception){
                    // Only exceptions thrown synchronously by startCrop land here; they are
                    // printed and the screen stays as it is.
                    e.printStackTrace()
                }
            }
        })

        findViewById<ImageView>(R.id.imageview_rotate_left).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               // Rotation is skipped when the view has no drawable, which happens when the decode
               // in onCreate returned null.
               if(findViewById<CropImageView>(R.id.cropImageView).drawable!=null){
                   findViewById<CropImageView>(R.id.cropImageView).rotateImage(CropImageView.RotateDegrees.ROTATE_M90D)
               }
            }
        })

        findViewById<ImageView>(R.id.imageview_rotate_right).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<CropImageView>(R.id.cropImageView).drawable!=null){
                    findViewById<CropImageView>(R.id.cropImageView).rotateImage(CropImageView.RotateDegrees.ROTATE_90D)
                }
            }
        })

        // Each of the ten mode buttons follows the same pattern: it gives itself the selected
        // background, resets the other nine to the plain one and then sets the crop mode. Tapping
        // 4:3 and then Square leaves only Square highlighted. Adding another mode button means
        // adding its reset line to every listener.
        findViewById<Button>(R.id.crop_square_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // SQUARE keeps the frame's width equal to its height while it is resized.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.SQUARE
            }
        })
        findViewById<Button>(R.id.crop_circle_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // CIRCLE draws a circular frame over the image.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.CIRCLE
            }
        })
        findViewById<Button>(R.id.crop_circle_sq_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // CIRCLE_SQUARE is the library's mode that shows a circle inside a square frame.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.CIRCLE_SQUARE
            }
        })
        findViewById<Button>(R.id.crop_custom_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // CUSTOM switches the view to its custom ratio mode; no custom ratio is set
                // anywhere in this class.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.CUSTOM
            }
        })
        findViewById<Button>(R.id.crop_fit_image_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // FIT_IMAGE keeps the frame at the aspect ratio of the loaded image.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.FIT_IMAGE
            }
        })
        findViewById<Button>(R.id.crop_free_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // FREE lets the frame take any width and height. onResume also sets this mode but
                // leaves the button backgrounds as they were.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.FREE
            }
        })
        findViewById<Button>(R.id.crop_4_3_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // RATIO_4_3 keeps width to height at 4 to 3, so a frame 400 wide is 300 tall.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.RATIO_4_3
            }
        })
        findViewById<Button>(R.id.crop_3_4_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // RATIO_3_4 is the portrait form of 4:3, so a frame 300 wide is 400 tall.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.RATIO_3_4
            }
        })
        findViewById<Button>(R.id.crop_16_9_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // RATIO_16_9 keeps a wide frame, for example 1600 by 900.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.RATIO_16_9
            }
        })
        findViewById<Button>(R.id.crop_9_16_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<Button>(R.id.crop_9_16_btn).setBackgroundResource(R.drawable.selected_round_gradient_bg)
                findViewById<Button>(R.id.crop_16_9_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_3_4_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_4_3_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_free_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_fit_image_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_custom_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_sq_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_square_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                findViewById<Button>(R.id.crop_circle_btn).setBackgroundResource(R.drawable.round_gradient_bg)
                // RATIO_9_16 is the tall form of 16:9, for example 900 by 1600.
                findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.RATIO_9_16
             }
        })
    }

    /**
     * Used both by the system back action and by the cancel button. No result is set on this path,
     * so the caller gets a cancelled result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Runs after finish so the closing slide-to-bottom animation replaces the default
        // transition.
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom);
    }

    // Saves the cropped bitmap as a PNG and opens the free-hand crop screen with it
    fun storeImage(imageData: Bitmap): Boolean {
        // The file name is fixed, so each crop overwrites the previous cropped.png in the
        // directory returned by get_saved_dir.
        val croppedPath: String = globalMethodClass.get_saved_dir().toString() + File.separator + "cropped.png";
        val croppedFile = File(croppedPath)

        try {
            // If the directory is missing or cannot be written, this throws FileNotFoundException,
            // which is an IOException. storeImage then returns false and the next screen is not
            // opened.
            val fileOutputStream = FileOutputStream(croppedFile)
            val bos = BufferedOutputStream(fileOutputStream)
            // The stream is flushed and closed before the next screen is started, so the file it
            // reads is complete; it is closed when writing fails too.
            bos.use {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                imageData.compress(Bitmap.CompressFormat.PNG, 100, bos)
                bos.flush()
            }


            var freeHandCropIntent=Intent(this,ActivityFeeHandCrop::class.java)
            // The cropped file is passed as a file URI string under the same "imageuri" key that
            // this activity reads from its own intent.
            freeHandCropIntent.putExtra("imageuri", Uri.fromFile(croppedFile).toString())
            // The answer arrives in onActivityResult, matched by REQUEST_CODE_REMOVEBG.
            startActivityForResult(freeHandCropIntent, REQUEST_CODE_REMOVEBG)
            overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)

        } catch (e: IOException) {
            return false
        }
        return true
    }

    /**
     * Runs after onCreate on first display and again whenever the user comes back from the
     * free-hand screen. It re-enables cropping and restores the handles, guides and white frame
     * that the crop callback changed. If any of these calls throws, the stack trace is printed and
     * the activity closes.
     */
    override fun onResume() {
        super.onResume()
        try{
            // Removing any touch listener lets the crop view handle touches itself, so the frame
            // can be dragged again.
            findViewById<CropImageView>(R.id.cropImageView).setOnTouchListener(null)
            findViewById<CropImageView>(R.id.cropImageView).handleShowMode=CropImageView.ShowMode.SHOW_ALWAYS
            findViewById<CropImageView>(R.id.cropImageView).guideShowMode=CropImageView.ShowMode.SHOW_ALWAYS
            findViewById<CropImageView>(R.id.cropImageView).frameColor=resources.getColor(R.color.white)
            // Frame changes such as switching crop modes animate over 200 milliseconds.
            findViewById<CropImageView>(R.id.cropImageView).animationDuration=200
            // The mode always starts as FREE on resume, whichever mode button was last tapped.
            findViewById<CropImageView>(R.id.cropImageView).cropMode=CropImageView.CropMode.FREE
            findViewById<CropImageView>(R.id.cropImageView).setCropEnabled(true)
        }catch (e:Exception){
            e.printStackTrace()
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a reply to the free-hand request that carries data is forwarded. If that screen
        // returns without data, this screen stays open and onResume makes it editable again.
        if(requestCode==REQUEST_CODE_REMOVEBG &&data!=null){
            var intent= Intent()

            intent.putExtra("imageuri",data.getStringExtra("imageuri"))
            intent.putExtra("imageuri_bg",data.getStringExtra("imageuri_bg"))
            // A missing bg_color arrives as 0.
            intent.putExtra("bg_color",data.getIntExtra("bg_color", 0))
            // The result code is REQUEST_CODE_REMOVEBG rather than RESULT_OK, so the activity that
            // opened this one must compare against that constant to read the three forwarded
            // extras.
            setResult(REQUEST_CODE_REMOVEBG,intent)
            finish()
        }
    }
}
