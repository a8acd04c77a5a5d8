/*
 * Shows the bitmap held in MainActivity.bitmap_for_share and lets the user save it as an image
 * file or send it to another app, with banner and interstitial ads unless the no-ads preference is
 * set. The save and share buttons record the chosen action in add_intent_flag and run it through
 * set_ad_intent, which calls savelayout or sharelayout. sharelayout always saves first and then
 * shares the file that savelayout just wrote, found through saved_image_path. onResume starts
 * loading the interstitial kept in MyApplication and installs a listener that, when the ad closes,
 * runs whatever action add_intent_flag still holds.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.FileProvider

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener

import java.io.File
import java.io.FileOutputStream
import java.util.Random

class ActivityShare : Activity() {
    lateinit var globalSharedPreference: GlobalSharedPreference
    /**
     * Pending action: 0 for none, 1 for save, 2 for share. Nothing in this class resets it after
     * the action runs, so later reads see the last button pressed.
     */
    var add_intent_flag = 0

    /**
     * Assigned only when banner ads are enabled; the banner's failure handler reuses this same
     * request to retry.
     */
    lateinit var adRequest: AdRequest
    lateinit var share_str: String
    /**
     * Absolute path of the file savelayout most recently chose. It is set before the write is
     * attempted, so sharelayout reads it only after savelayout has returned true.
     */
    lateinit var saved_image_path: String
    lateinit var globalMethodClass: GlobalMethodClass
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState ?: Bundle())

        globalMethodClass = GlobalMethodClass(this)

        globalSharedPreference = GlobalSharedPreference(this)
        // Applied after super.onCreate but before setContentView, so the layout is inflated with
        // AppTheme1.
        setTheme(R.style.AppTheme1)
        setblackstatus(this)
        setContentView(R.layout.layout_share)
        // A null bitmap here just leaves the view empty, but savelayout will then fail and report
        // the photo as not saved.
        findViewById<ImageView>(R.id.imageview_sharedimage).setImageBitmap(MainActivity.bitmap_for_share)
        findViewById<ImageView>(R.id.imageview_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.imageview_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                globalMethodClass.setAnalyticsData("setOnClickListener", "share")
                // The flag must be set before set_ad_intent, which reads it to choose between
                // sharing and saving; the save button does the same with 1.
                add_intent_flag = 2
                set_ad_intent()
            }
        })
        findViewById<ImageView>(R.id.imageview_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                globalMethodClass.setAnalyticsData("setOnClickListener", "save")
                add_intent_flag = 1
                set_ad_intent()
            }
        })
        loadbannerAd()
    }

    /**
     * On Lollipop and later, makes the status bar transparent, the navigation bar black and the
     * window background black; older versions keep the theme's colours.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the window apply the two bar colours.
     */
    fun setblackstatus(activity: Activity) {
        // status bar work
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = activity.window

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // finally change the color
            val color = activity.resources.getDrawable(R.color.black)
            window.statusBarColor = activity.resources.getColor(android.R.color.transparent)
            window.navigationBarColor = activity.resources.getColor(android.R.color.black)
            window.setBackgroundDrawable(color)
        }
    }

    private fun loadbannerAd() {
        // With the no-ads preference on, the ad container is hidden and no ad request is made.
        if (globalSharedPreference.getnoAds()) {
            findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
        } else {
            adRequest = AdRequest.Builder()
                    .build()
            findViewById<AdView>(R.id.adView).loadAd(adRequest)
            // The container becomes visible only once a banner arrives; on failure it is hidden
            // again and the same request is loaded again at once.
            findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<LinearLayout>(R.id.ll_add).visibility = View.VISIBLE
                    globalMethodClass.setAnalyticsData("bannerad", "onAdLoaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    findViewById<LinearLayout>(R.id.ll_add).visibility = View.GONE
                    findViewById<AdView>(R.id.adView).loadAd(adRequest)
                }
            }
        }
    }

    fun sharelayout() {
        // Must come first: it writes a fresh file and sets saved_image_path, which the URI below is
        // built from. Every share therefore also saves a new copy; when that fails, nothing is
        // shared.
        if (!savelayout()) return
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        // From Android M on, the file is exposed through the FileProvider whose authority is the
        // package name plus ".provider"; older versions get a plain file URI.
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", File(saved_image_path))
        } else {
            Uri.fromFile(File(saved_image_path))
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            // If no activity can be started for the chooser, the exception is only printed and the
            // user sees nothing.
            startActivity(Intent.createChooser(shareIntent, "Share Photo Via"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // nextInt(10000) yields 0..9999, e.g. "4821.jpg". A number already taken moves on to the next
    // free one, so no earlier photo is replaced.
    private fun freePhotoName(directory: File, randomNumber: Random): String {
        var number = randomNumber.nextInt(10000)
        // Probing does not wrap at 9999: if 9999 is drawn and already taken, the name becomes
        // 10000.jpg.
        while (File(directory, "$number.jpg").exists()) number++
        return number.toString() + ".jpg"
    }

    /**
     * Writes bitmap_for_share to a new file and returns true on success. When external storage is
     * mounted, the folder named after the app sits in the external storage root; otherwise it sits
     * under the app's private files directory. Any exception, including a null bitmap caught by
     * the !! check, shows the not-saved toast and returns false.
     */
    private fun savelayout(): Boolean {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val SDCardRoot = Environment.getExternalStorageDirectory().toString()
            val myDirectory = File("$SDCardRoot/" + resources.getString(R.string.app_name))
            // The result of mkdirs is not checked; a folder that cannot be created shows up as an
            // exception from FileOutputStream, which the catch below handles.
            myDirectory.mkdirs()
            val randomNumber = Random()
            val photoName = freePhotoName(myDirectory, randomNumber)
            val file = File(myDirectory, photoName)
            // Stored before writing so sharelayout can build its URI from it once this method
            // returns true.
            saved_image_path = file.absolutePath
            try {
                // Encode the file as a PNG image.
                val outStream = FileOutputStream(file)
                // use closes the stream even when compress throws, and the exception still reaches
                // the catch.
                outStream.use {
                    /* 100 to keep full quality of the image */MainActivity.bitmap_for_share!!.compress(Bitmap.CompressFormat.PNG, 100, outStream)
                    outStream.flush()
                }
                Toast.makeText(applicationContext, resources.getString(R.string.photosavedtogallery), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(applicationContext, resources.getString(R.string.photonotsaved), Toast.LENGTH_SHORT).show()
                return false
            }
            // Asks the media scanner to index the new file so gallery apps can list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(applicationContext, arrayOf(saved_image_path), null) { path, uri -> }
        } else {
            // Used when external storage is not mounted: the same steps, with the folder in the
            // app's internal storage.
            val myDirectory = File(filesDir.toString() + "/" + resources.getString(R.string.app_name))
            myDirectory.mkdirs()
            val randomNumber = Random()
            val photoName = freePhotoName(myDirectory, randomNumber)
            val file = File(myDirectory, photoName)
            saved_image_path = file.absolutePath
            System.err.print("Path of saved image." + saved_image_path)
            try {
                // Encode the file as a PNG image.
                val outStream = FileOutputStream(file)
                outStream.use {
                    /* 100 to keep full quality of the image */MainActivity.bitmap_for_share!!.compress(Bitmap.CompressFormat.PNG, 100, outStream)
                    outStream.flush()
                }
                Toast.makeText(applicationContext, resources.getString(R.string.photosavedtogallery), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(applicationContext, resources.getString(R.string.photonotsaved), Toast.LENGTH_SHORT).show()
                return false
            }
            MediaScannerConnection.scanFile(applicationContext, arrayOf(saved_image_path), null) { path, uri -> }
        }
        // Reached only when the write finished without an exception.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Unless ads are off, a new interstitial load starts only when none is loaded or loading
        // and ConnectionBuddy gets a network response; with no response nothing is retried here.
        if (!globalSharedPreference.getnoAds()) {
            if (!MyApplication.interstitial.isLoaded) {
                if (!MyApplication.interstitial.isLoading) {
                    ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                        override fun onResponseObtained() {
                            MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                        }

                        override fun onNoResponse() {}
                    })
                }
            }
        }
        // Assigning adListener replaces any listener the shared interstitial held before, so this
        // activity's callbacks take over on every resume.
        if (!globalSharedPreference.getnoAds()) {
            // After the interstitial closes, reload it and run the pending save or share
            MyApplication.interstitial.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // Reloading first prepares the next ad. The pending action then runs with the
                    // flag's last value, so with 2 it shares again and writes one more file.
                    MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                    if (add_intent_flag == 1) {

                        savelayout()
                    }
                    if (add_intent_flag == 2) {

                        sharelayout()
                    }
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    globalMethodClass.setAnalyticsData("interstitialad", "onAdLoaded")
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

                // A failed load is retried only when no other load is in progress and the network
                // check responds.
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    if (!MyApplication.interstitial.isLoading) {
                        ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                            override fun onResponseObtained() {
                                MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                            }

                            override fun onNoResponse() {}
                        })
                    }
                }
            }
        }
    }

    private fun showInterstitial() {
        if (globalSharedPreference.getnoAds()) {
            set_ad_intent()
        } else {
            if (MyApplication.interstitial.isLoaded) {
                MyApplication.interstitial.show()
            } else {
                if (!MyApplication.interstitial.isLoading) {
                    ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                        override fun onResponseObtained() {
                            MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                        }

                        override fun onNoResponse() {}
                    })
                }
                set_ad_intent()
            }
        }
    }

    /**
     * Dispatches on add_intent_flag: 1 saves, 2 shares, and any other value, such as the initial
     * 0, does nothing.
     */
    fun set_ad_intent() {
        if (add_intent_flag == 1) {

            savelayout()
        } else if (add_intent_flag == 2) {

            sharelayout()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after finish, so the exit plays slidetonothing on the screen coming back and
        // slidetobottom on this one.
        finish()
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom)
    }
}
