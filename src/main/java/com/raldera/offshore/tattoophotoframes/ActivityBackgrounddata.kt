/*
 * Shows a horizontal grid of downloaded backgrounds read from the database and lets the user pick
 * one, choose an image from the gallery, or pick a solid color. Every path ends by setting a
 * result Intent and finishing. `from`, read from the launch extras, decides the result code and
 * extras. `imageuri` is passed back unchanged, while `imageuri_bg` holds whichever background was
 * chosen and must be set before `set_intent` or the color callback builds the result.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelBackgrounddata
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterBackgrounddata
import com.raldera.offshore.tattoophotoframes.pkg_utility.ColorPickerDialog
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.PICK_IMAGE_SELECT
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_CHANGEBG
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_REMOVEBG
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_SELCECT_BG
import com.raldera.offshore.tattoophotoframes.pkg_utility.RecyclerItemClickListener
import kotlinx.android.synthetic.main.layout_backgrounddata.*
import java.io.File

class ActivityBackgrounddata : AppCompatActivity() {

    lateinit var databaseHelperClass: DatabaseHelperClass
    lateinit var globalSharedPreference: GlobalSharedPreference


    lateinit var inflater: LayoutInflater
    lateinit var layoutManager: GridLayoutManager

    var current_selected = 0

    /**
     * Shared with `bgAdapter`, which is created before this list is filled, so
     * `notifyDataSetChanged` has to run after loading.
     */
    var bgModel: ArrayList<ModelBackgrounddata> = ArrayList()
    lateinit var bgAdapter: AdapterBackgrounddata

    lateinit var globalMethodClass: GlobalMethodClass

    /**
     * Source image handed back to the caller untouched; it is read from the extras only when
     * `from` is "set_bg", otherwise it stays an empty string.
     */
    var imageuri: String? = ""
    /**
     * Holds an absolute file path after a grid tap, a content URI string after a gallery pick, or
     * the marker "none" when a color is chosen.
     */
    var imageuri_bg: String? = ""

    /**
     * "set_bg" makes results go out with REQUEST_CODE_REMOVEBG; any other value, including the
     * empty default, uses REQUEST_CODE_CHANGEBG.
     */
    var from: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState ?: Bundle())
        setTheme(R.style.AppTheme1)

        databaseHelperClass = DatabaseHelperClass(this)
        globalSharedPreference = GlobalSharedPreference(this)

        globalMethodClass = GlobalMethodClass(this)
        globalMethodClass.setblackstatus( this)
        setContentView(R.layout.layout_backgrounddata)
        setblackstatus(this)

        val bundle = intent.extras
        if (bundle != null) {
            from = bundle.getString("from", "")
            if (from == "set_bg") imageuri = bundle.getString("imageuri", "")
        }

        inflater = LayoutInflater.from(this)

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)

        bgAdapter = AdapterBackgrounddata(this, bgModel)
// Initialing Grid Layout Manager
        val noOfColumns =
            (displaymetrics.widthPixels - globalMethodClass.dpToPx(6)) / (100 * resources.displayMetrics.density)

        // Only screens reported as larger than 5 inches use the computed span count; smaller ones
        // always get 3.
        if (globalMethodClass.screeninches > 5.0)
            layoutManager = GridLayoutManager(this, noOfColumns.toInt(),GridLayoutManager.HORIZONTAL,false)
        else layoutManager = GridLayoutManager(this, 3,GridLayoutManager.HORIZONTAL,false)

        recyclerview_bg.layoutManager = layoutManager
        recyclerview_bg.setHasFixedSize(true)
        recyclerview_bg.adapter = bgAdapter

        imageview_gallery.setOnClickListener {
            intent_gallery()
        }

        imageview_color.setOnClickListener {
            color_bg()
        }

        imageview_cancel.setOnClickListener {
            onBackPressed()
        }

        // Each row gives its name from column 1 and its url from column 4, and every item shares
        // the same background directory.
        val cur = databaseHelperClass.get_downloaded_bg()

        // An empty cursor fails moveToFirst, leaving the list empty while the cursor is still
        // closed.
        bgModel.clear()
        if (cur.moveToFirst())
            do {
                val name = cur.getString(1)
                val url = cur.getString(4)
                val dir = globalMethodClass.get_bg_dir()

                bgModel.add(ModelBackgrounddata(name, url, dir))
            } while (cur.moveToNext())
        cur.close()
        bgAdapter.notifyDataSetChanged()

        // `MainActivity.selected_pos` is static state shared with the main screen; the instant
        // scroll jumps near the item before the smooth scroll settles on it.
        recyclerview_bg.layoutManager!!.scrollToPosition(MainActivity.selected_pos)
        recyclerview_bg.smoothScrollToPosition(MainActivity.selected_pos)

        // A tap turns the item's `photo1` into an absolute path under the background directory and
        // returns it through `set_intent`.
        recyclerview_bg.addOnItemTouchListener(
            RecyclerItemClickListener(
                this, findViewById<RecyclerView>(R.id.recyclerview_costume),
                RecyclerItemClickListener.OnItemClickListener { view, position ->
                    val file =
                        File(globalMethodClass.get_bg_dir() + File.separator + bgModel[position].photo1)
                    imageuri_bg = file.absolutePath

                    set_intent()
                })
        )

    }

    private fun setbg() {
        val filePath =
            globalMethodClass.get_bg_dir() + File.separator + bgModel[current_selected].photo1

        val file = File(filePath)
        if (file.exists()) {
            val intent = Intent()
            intent.putExtra("bitmap_bg", file.absolutePath)
            setResult(REQUEST_CODE_SELCECT_BG, intent)
            finish()
        }
    }

    /**
     * ACTION_GET_CONTENT is limited to image/jpeg, and the pick arrives in `onActivityResult`
     * under PICK_IMAGE_SELECT. An ActivityNotFoundException means no installed app can handle the
     * request, so a toast is shown instead.
     */
    fun intent_gallery() {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && Environment.getExternalStorageState() != Environment.MEDIA_CHECKING)
            try {
                val intent = Intent()
                intent.type = "image/jpeg"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    intent,
                    PICK_IMAGE_SELECT
                )

            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    baseContext,
                    getString(R.string.install_file_manager),
                    Toast.LENGTH_SHORT
                ).show()
            }
        else Toast.makeText(
            baseContext,
            getString(R.string.sd_card_not_available),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The "none" marker is stored before the dialog opens, so either result carries it. The dialog
     * starts from -1, and nothing is returned unless a color is actually selected.
     */
    fun color_bg() {
        imageuri_bg = "none"
        ColorPickerDialog(this, -1, ColorPickerDialog.OnColorSelectedListener { color ->


            if (from == "set_bg") {
                val intent = Intent()
                intent.putExtra("imageuri", imageuri)
                intent.putExtra("imageuri_bg", imageuri_bg)
                intent.putExtra("bg_color", color)
                setResult(REQUEST_CODE_REMOVEBG, intent)
                finish()
            } else {
                val intent = Intent()
                intent.putExtra("imageuri", imageuri)
                intent.putExtra("imageuri_bg", imageuri_bg)
                intent.putExtra("bg_color", color)
                setResult(REQUEST_CODE_CHANGEBG, intent)
                finish()
            }
        }).show()

    }

    /**
     * Only gallery results are handled; when `data` or its URI is null, as on a cancelled pick,
     * the activity stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_SELECT) {
            if (data != null) {
                try {
                    val selectedImageUri = data.data
                    if (selectedImageUri != null) {
                        imageuri_bg = selectedImageUri.toString()
                        set_intent()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The caller tells the two cases apart by result code: the "set_bg" case sends both URIs plus
     * `bg_color` 0 so no color is applied, while the other case sends only the background.
     */
    fun set_intent() {
        if (from == "set_bg") {
            val intent = Intent()
            intent.putExtra("imageuri", imageuri)
            intent.putExtra("imageuri_bg", imageuri_bg)
            intent.putExtra("bg_color", 0)
            setResult(REQUEST_CODE_REMOVEBG, intent)
            finish()
        } else {
            val intent = Intent()
            intent.putExtra("imageuri_bg", imageuri_bg)
            setResult(REQUEST_CODE_CHANGEBG, intent)
            finish()
        }
    }

    /**
     * On API 21 and above this makes the status bar transparent over a black window background and
     * turns the navigation bar black; on older versions it does nothing.
     */
    fun setblackstatus(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            val colourtop = activity.resources.getDrawable(R.color.black)

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = activity.resources.getColor(android.R.color.transparent)
            window.navigationBarColor = activity.resources.getColor(android.R.color.black)
            window.setBackgroundDrawable(colourtop)

        }
    }

    /**
     * The slide-to-bottom animation is applied after finish so the screen leaves downward.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom)
    }

    /**
     * The cursor was already closed in `onCreate`; this closes the helper's own database
     * connection.
     */
    override fun onStop() {
        databaseHelperClass.close()
        super.onStop()
    }
}
