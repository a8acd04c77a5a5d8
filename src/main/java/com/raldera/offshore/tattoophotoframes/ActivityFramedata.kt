/*
 * Shows the downloaded frames in a horizontal grid and returns the picked frame's file path to the
 * calling screen. onCreate fills the list from a database cursor, and a tap stores the position,
 * then setcostume builds the path and finishes with it. The interstitial ad is preloaded in
 * onResume, and its close callback also calls setcostume for the frame held in current_selected.
 * The list object is shared with the adapter, so changes to it show after notifyDataSetChanged.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelFramedata
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterFramedata
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.REQUEST_CODE_SELCECT_FRAME
import com.raldera.offshore.tattoophotoframes.pkg_utility.RecyclerItemClickListener
import com.zplesac.connectionbuddy.ConnectionBuddy
import java.io.File

class ActivityFramedata : AppCompatActivity() {


    lateinit var costumeAdapter: AdapterFramedata
    lateinit var globalMethodClass: GlobalMethodClass
    lateinit var layoutManager: GridLayoutManager
    lateinit var globalSharedPreference: GlobalSharedPreference
    lateinit var databaseHelperClass: DatabaseHelperClass
    /**
     * The same list instance is handed to the adapter, so it must be changed in place (clear/add)
     * and never reassigned.
     */
    var costumeModel = ArrayList<ModelFramedata>()
    /**
     * Index into costumeModel that setcostume reads; it must be set before setcostume runs,
     * including before the ad close callback fires.
     */
    var current_selected = 0


    lateinit var inflater: LayoutInflater

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState ?: Bundle())

        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.AppTheme1)

        databaseHelperClass = DatabaseHelperClass(this);
        globalSharedPreference = GlobalSharedPreference(this)
        globalMethodClass = GlobalMethodClass(this)
        globalMethodClass.setblackstatus(this)
        setContentView(R.layout.activity_framedata)
        setblackstatus(this)
        inflater = LayoutInflater.from(this)
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        costumeAdapter = AdapterFramedata(this, costumeModel)
        // one span per 100dp of usable screen width
        val item_column: Int = ((metrics.widthPixels - globalMethodClass.dpToPx(6)).toFloat()
                / (100 * getResources().getDisplayMetrics().density)).toInt()
        // With a horizontal grid the span count is the number of rows; larger screens get the
        // computed count, others a fixed 3. For example, 1080 px wide at density 2.75 with 16 px
        // subtracted gives 1064 / 275 = 3.87, truncated to 3.
        if (globalMethodClass.screeninches > 5) {

            layoutManager =
                GridLayoutManager(this, item_column, RecyclerView.HORIZONTAL, false)
        } else {
            layoutManager = GridLayoutManager(this, 3, RecyclerView.HORIZONTAL, false)

        }


        val recyclerview_costume: RecyclerView = this.findViewById(R.id.recyclerview_costume)
        recyclerview_costume.layoutManager = layoutManager
        recyclerview_costume.setHasFixedSize(true)
        recyclerview_costume.adapter = costumeAdapter

        // Columns 1 and 4 of each row, plus the frame directory, make up one ModelFramedata; an
        // empty cursor leaves the grid empty.
        val cursor = databaseHelperClass.get_downloaded_frame()

        costumeModel.clear()
        if (cursor.moveToFirst()) {
            do {
                costumeModel.add(
                    ModelFramedata(
                        cursor.getString(1),
                        cursor.getString(4), globalMethodClass.get_frame_dir()
                    )
                )

            } while (cursor.moveToNext())
        }
        cursor.close()
        costumeAdapter.notifyDataSetChanged()
        // Jumps back to the position picked last time, which the tap handler stores in
        // MainActivity.selected_pos.
        recyclerview_costume.getLayoutManager()!!.scrollToPosition(MainActivity.selected_pos);
        recyclerview_costume.smoothScrollToPosition(MainActivity.selected_pos);
        recyclerview_costume.addOnItemTouchListener(
            RecyclerItemClickListener(this, recyclerview_costume,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {

                        globalMethodClass.setAnalyticsData(
                            "recyclerview_costume_onItemClick",
                            "costume:" + costumeModel[position].photo
                        )

                        // randInt is 1 to 4, but both branches do the same thing, so every tap
                        // returns the frame at once.
                        val randInt: Int = (Math.random() * 4).toInt() + 1
                        MainActivity.selected_pos = position

                        if (randInt == 1) {

                            current_selected = position
                            setcostume()

                        } else {

                            current_selected = position
                            setcostume()
                        }
                    }
                }))


            findViewById<ImageView>(R.id.imageview_exit).setOnClickListener { onBackPressed() }


    }

    // Returns the chosen frame's file path to the caller and closes this screen
    private fun setcostume() {
        // The path is the frame directory, a separator and the item's photo name; setcostume and
        // the ad close callback both resolve a pick this way.
        val framePath: String =
            globalMethodClass.get_frame_dir().toString() + File.separator +costumeModel[current_selected].photo
        val frameFile = File(framePath)
        // When the file is missing, nothing is returned and the screen stays open.
        if (frameFile.exists()) {
            val intent = Intent()
            // The "bitmap" extra holds an absolute path string, not image data.
            intent.putExtra("bitmap", frameFile.absolutePath)
            // REQUEST_CODE_SELCECT_FRAME is sent as the result code, so the caller must compare
            // resultCode against that constant rather than RESULT_OK.
            setResult(REQUEST_CODE_SELCECT_FRAME, intent)
            finish()
        }
    }

    /**
     * If ads are turned off, or no ad is ready, the frame is returned at once. If an ad is loaded
     * it is shown instead, and the onAdClosed callback set in onResume returns the frame
     * afterwards.
     */
    private fun showInterstitial() {
        if (globalSharedPreference.getnoAds()) {
            setcostume();
        } else {
            if (MyApplication.interstitial.isLoaded) {
                MyApplication.interstitial.show()
            } else {
                if (!MyApplication.interstitial.isLoading) {
                    // Starts a new load only when no load is in progress, and only if the network
                    // check gets a response.
                    ConnectionBuddy.getInstance().hasNetworkConnection(ShowInterstitialNetworkListener())
                }

                setcostume();
            }

        }


    }


    override fun onResume() {
        super.onResume()

        // Preloads the interstitial on every resume unless ads are off or a load is already loaded
        // or running.
        if (!globalSharedPreference.getnoAds()) {
            if (!MyApplication.interstitial.isLoaded) {
                if (!MyApplication.interstitial.isLoading) {

                    ConnectionBuddy.getInstance().hasNetworkConnection(ResumeNetworkListener())
                }
            }
        }
        if (!globalSharedPreference.getnoAds()) {
            // The shared ad's listener is replaced on each resume, so callbacks act on this
            // activity's current_selected.
            MyApplication.interstitial.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()

                    // The next ad is queued before the frame is returned, because setcostume may
                    // finish this screen.
                    MyApplication.interstitial.loadAd(AdRequest.Builder().build());
                    setcostume();
                }
                override fun onAdImpression() {
                    super.onAdImpression();
                    globalMethodClass.setAnalyticsData("interstitialad","onAdImpression")
                }
                override fun onAdOpened() {
                    super.onAdOpened();
                    globalMethodClass.setAnalyticsData("interstitialad","onAdOpened")
                }
                override fun onAdClicked() {
                    super.onAdClicked();
                    globalMethodClass.setAnalyticsData("interstitialad","onAdClicked")
                }
                override fun onAdLoaded() {
                    super.onAdLoaded();
                    globalMethodClass.setAnalyticsData("interstitialad","onAdLoaded")
                }
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // A failed load is retried through a network check, and only when no other
                    // load is running.
                    if (!MyApplication.interstitial.isLoading) {
                        ConnectionBuddy.getInstance().hasNetworkConnection(ResumeAdFailedNetworkListener())
                    }
                }
            }
        }
    }
    /**
     * Only on API 21 and up: transparent status bar, black navigation bar and black window
     * background; older versions are left unchanged.
     */
    fun setblackstatus(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = activity.window
            val background = activity.getResources().getDrawable(R.color.black)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent))
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.black))
            window.setBackgroundDrawable(background)
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // The slide-down exit animation is applied after finish.
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom);
    }

    override fun onStop() {
        // The database helper is closed before super.onStop.
        databaseHelperClass.close();
        super.onStop()
    }
}
