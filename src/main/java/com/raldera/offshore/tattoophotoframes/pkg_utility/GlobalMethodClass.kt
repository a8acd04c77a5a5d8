/*
 * Gathers helpers tied to one Activity: folders under a common root in the app's private files,
 * deletion of downloaded frames and stickers, two reusable progress dialogs, toasts, screen
 * measures, connectivity, saving and finding image files, window colours and the app language. The
 * folder getters create their folder on every call, so the delete and save helpers always get an
 * existing parent path. Both dialogs are created on their first show and reused afterwards. A show
 * must therefore come before hideloader or set_progress, which do nothing until then.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.raldera.offshore.tattoophotoframes.R
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class GlobalMethodClass(val activity: Activity) {

    /**
     * Created on the first showloader call and kept for reuse; hideloader does nothing while it is
     * still null.
     */
    private var loader: ProgressDialog? = null
    /**
     * Shared by show_download_progress and set_progress; set_progress does nothing before the
     * first show.
     */
    private var downloadProgress: ProgressDialog? = null

    // Folders under one root in the app's files, created when missing.
    private fun get_dir(name: String): String {
        // For example, DIRECTORY_FRAMES gives filesDir/DIRECTORY_ROOT/DIRECTORY_FRAMES.
        val dir = File(File(activity.filesDir, DIRECTORY_ROOT), name)
        if (!dir.exists()) dir.mkdirs()
        return dir.path
    }

    fun get_frame_dir(): String = get_dir(DIRECTORY_FRAMES)

    fun get_stickercat_dir(): String = get_dir(DIRECTORY_STICKER_CAT)

    fun get_bg_dir(): String = get_dir(DIRECTORY_BACKGROUNDS)

    fun get_saved_dir(): String = get_dir(DIRECTORY_SAVED)

    // Frames are stored flat in the frame folder under their photo name.
    fun delete_frame(dir_name: String, photo: String) {
        File(get_frame_dir(), photo).delete()
    }

    fun delete_frame_dir(dir_name: String) {
        // deleteRecursively removes the folder together with all of its files and subfolders.
        File(get_frame_dir(), dir_name).deleteRecursively()
    }

    fun delete_sticker(dir_name: String, photo: String) {
        // Stickers, unlike frames, sit in one subfolder per category.
        File(File(get_stickercat_dir(), dir_name), photo).delete()
    }

    fun delete_sticker_cat(dir_name: String) {
        File(get_stickercat_dir(), dir_name).deleteRecursively()
    }

    fun delete_sticker_catimage(photo: String) {
        // Category images sit directly in the sticker category folder, beside the category
        // subfolders.
        File(get_stickercat_dir(), photo).delete()
    }

    fun showloader() {
        if (loader == null) {
            loader = ProgressDialog(activity)
            loader!!.setMessage(activity.getString(R.string.please_wait))
            // It cannot be cancelled, so only hideloader closes it.
            loader!!.setCancelable(false)
        }
        loader!!.show()
    }

    fun hideloader() {
        loader?.dismiss()
    }

    fun show_download_progress(message: String) {
        if (downloadProgress == null) {
            downloadProgress = ProgressDialog(activity)
            downloadProgress!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            // set_progress values are percentages of this maximum.
            downloadProgress!!.max = 100
            downloadProgress!!.setCancelable(false)
        }
        // The message and the zero progress are reset on every show, so a reused dialog starts
        // each batch from the beginning.
        downloadProgress!!.setMessage(message)
        downloadProgress!!.progress = 0
        downloadProgress!!.show()
    }

    // The dialog closes when the batch reaches 100 percent.
    fun set_progress(percentage: Int) {
        downloadProgress?.progress = percentage
        if (percentage >= 100) downloadProgress?.dismiss()
    }

    fun display_toast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Rounds toward zero: 10 dp at density 2.75 gives 27.5, which is returned as 27.
     */
    fun dpToPx(dp: Int): Int = (dp * activity.resources.displayMetrics.density).toInt()

    val screeninches: Double
        get() {
            val metrics = activity.resources.displayMetrics
            // Pixels divided by dots per inch give the physical width and height in inches, and
            // the diagonal follows by Pythagoras: 3 by 4 inches gives 5.0.
            val width = metrics.widthPixels / metrics.xdpi
            val height = metrics.heightPixels / metrics.ydpi
            return Math.sqrt((width * width + height * height).toDouble())
        }

    val isConnectingToInternet: Boolean
        get() = loop_ConnectionDetector(activity).isConnectingToInternet

    // Writes the bitmap to a fixed file in the saved folder.
    fun getImageUri(context: Context, bitmap: Bitmap): Uri? {
        // Every call overwrites the same file, so a Uri returned earlier then points at the newest
        // image.
        val file = File(get_saved_dir(), "captured_image.jpg")
        // use closes the stream even when compress throws; 100 is the highest JPEG quality.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return Uri.fromFile(file)
    }

    fun getPath(context: Context, uri: Uri): String? {
        // A file Uri carries its path directly; any other Uri is asked for the media DATA column.
        if (uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            // Only the first row counts; an empty result or a null cursor gives null.
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
    }

    fun setblackstatus(activity: Activity) {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.BLACK
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
    }

    fun set_locale_language() {
        // The !! throws when no language has been stored.
        val lang = GlobalSharedPreference(activity).get_Language()!!
        val locale = when (lang) {
            "zh-Hans" -> Locale.SIMPLIFIED_CHINESE
            "zh-Hant" -> Locale.TRADITIONAL_CHINESE
            else -> Locale(lang.lowercase())
        }
        val res = activity.resources
        val conf = res.configuration
        conf.setLocale(locale)
        // Later string lookups through these resources use the new locale.
        res.updateConfiguration(conf, res.displayMetrics)
    }

    // No analytics package is served: the event is logged.
    fun setAnalyticsData(name: String, value: String) {
        Log.d("Analytics", "$name: $value")
    }
}
