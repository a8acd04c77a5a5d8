package com.raldera.offshore.tattoophotoframes

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.otaliastudios.cameraview.CameraUtils
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelFilter
import com.raldera.offshore.tattoophotoframes.pkg_Model.ModelLight
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffCatModel
import com.raldera.offshore.tattoophotoframes.pkg_Model.StickerStuffModel
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterFilter
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterLight
import com.raldera.offshore.tattoophotoframes.pkg_adapter.AdapterStickerCat
import com.raldera.offshore.tattoophotoframes.pkg_utility.DatabaseHelperClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.RecyclerItemClickListener
import com.raldera.offshore.tattoophotoframes.pkg_utility.getEffect
import com.zplesac.connectionbuddy.ConnectionBuddy
import java.io.File

class MainActivity : AppCompatActivity() {
    lateinit var adRequest: AdRequest
    /**
     * Selects the action set_ad_intent runs after an ad: 0 means nothing is pending, and 1 to 7
     * and 10 each pick a branch there.
     */
    internal var add_intent_flag = 0
    private var bytearray_selected_image: ByteArray? = null
    /**
     * 0 means no light effect is chosen; any other value is a 1-based index into getEffect().
     */
    private var current_brokenlight = 0
    private var current_effect = 0
    lateinit var databaseHelperClass: DatabaseHelperClass
    lateinit var effect_adapter: AdapterFilter
    lateinit var globalMethodClass: GlobalMethodClass
    lateinit var globalSharedPreference: GlobalSharedPreference
    lateinit var layoutManager: GridLayoutManager
    lateinit var light_adapter: AdapterLight
    private var reset_camera = false
    private var screen_width = 0
    var selected_sticker = 0
    lateinit var stickerStuffCatAdapter: AdapterStickerCat
    private val effect_model = ArrayList<ModelFilter>()
    private val brokenlightmodel = ArrayList<ModelLight>()
    private var currenteffect_ratio = 0f
    val stickerStuffModels = ArrayList<StickerStuffModel>()
    val stickerStuffCatModels = ArrayList<StickerStuffCatModel>()
    private fun request_bannerad() {
        if (globalSharedPreference.getnoAds()) {
            val ll_add = findViewById<LinearLayout>(R.id.ll_add)
            ll_add.visibility = View.GONE
        } else {
            val adRequest = AdRequest.Builder().build()
            // Kept in the field so that onAdFailedToLoad can request again with the same request.
            this.adRequest = adRequest
            findViewById<AdView>(R.id.adView).loadAd(this.adRequest)
            findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // The banner container stays hidden while rl_bg is on screen, even after an ad
                    // has loaded.
                    if (findViewById<RelativeLayout>(R.id.rl_bg).visibility == View.VISIBLE) {
                        val ll_add = findViewById<LinearLayout>(R.id.ll_add)
                        ll_add.visibility = View.GONE
                    } else {
                        val ll_add = findViewById<LinearLayout>(R.id.ll_add)
                        ll_add.visibility = View.VISIBLE
                    }
                    globalMethodClass.setAnalyticsData("bannerad", "onAdLoaded")
                }

                override fun onAdFailedToLoad(i: Int) {
                    val ll_add = findViewById<LinearLayout>(R.id.ll_add)
                    ll_add.visibility = View.GONE
                    findViewById<AdView>(R.id.adView).loadAd(this@MainActivity.adRequest)
                }
            }
        }
    }

    // Runs the action that was deferred behind an ad, as chosen by add_intent_flag.
    fun set_ad_intent() {
        if (add_intent_flag == 3) {
            startActivity(Intent(this@MainActivity, ActivityShare::class.java))
            overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
        } else if (add_intent_flag == 2) {
            if (current_brokenlight == 0) {
                val iv_brokenlight = findViewById<ImageView>(R.id.iv_brokenlight)
                iv_brokenlight.visibility = View.GONE
                val seekbar_brokenlight = findViewById<SeekBar>(R.id.seekbar_brokenlight)
                seekbar_brokenlight.visibility = View.GONE
            } else {
                val seekbar_brokenlight = findViewById<SeekBar>(R.id.seekbar_brokenlight)
                seekbar_brokenlight.visibility = View.VISIBLE
                val iv_brokenlight = findViewById<ImageView>(R.id.iv_brokenlight)
                iv_brokenlight.visibility = View.VISIBLE
                // current_brokenlight is 1-based here, so value 1 loads the first entry of
                // getEffect().
                Glide.with((this as FragmentActivity)).load(getEffect()
                        .get(current_brokenlight - 1)).into(findViewById<ImageView>(R.id.iv_brokenlight))
                val iv_brokenlight1 = findViewById<ImageView>(R.id.iv_brokenlight)
                // The new light layer starts at the current opacity ratio, so the previous
                // strength is kept.
                iv_brokenlight1.alpha = currenteffect_ratio
            }
            // Only the entry at current_brokenlight is marked selected, so index 0 is the "none"
            // entry.
            for (i in brokenlightmodel.indices) {
                brokenlightmodel[i].set_selected(i == current_brokenlight)
            }
            light_adapter.notifyDataSetChanged()
        } else if (add_intent_flag == 4) {
            set_filter(current_effect)
            for (i2 in effect_model.indices) {
                effect_model[i2].set_selected(i2 == current_effect)
            }
            effect_adapter.notifyDataSetChanged()
        } else if (add_intent_flag == 1) {
            if (bytearray_selected_image != null && bytearray_selected_image!!.isNotEmpty()) {
                // Decodes the stored bytes into a bitmap no larger than 1000 by 1000, so a large
                // capture does not get decoded at full size.
                CameraUtils.decodeBitmap(bytearray_selected_image!!, 1000, 1000) { bitmap -> setimage(bitmap) }
            }
        } else if (add_intent_flag == 5) {
            reset_camera = true
            cameraretake()
        } else if (add_intent_flag == 6) {
            intent_gallery()
        } else if (add_intent_flag == 7) {
            // The sticker file is read from the sticker category folder, then the category_name
            // subfolder, then the photo name of the item at selected_sticker.
            loadSticker(BitmapDrawable(resources, BitmapFactory.decodeFile(File(globalMethodClass.get_stickercat_dir() + File.separator + stickerStuffModels[selected_sticker].category_name + File.separator + stickerStuffModels[selected_sticker].photo).absolutePath)))
        } else if (add_intent_flag != 8 && add_intent_flag == 10) {
            set_downloadedsticketr(stick_cat)
        }
        // Cleared after every run, so a repeated call does nothing until a new flag is set.
        add_intent_flag = 0
    }

    private fun showInterstitial() {
        // With ads turned off, the pending action runs at once and no interstitial is shown.
        if (globalSharedPreference.getnoAds()) {
            set_ad_intent()
            return
        }
        if (MyApplication.interstitial.isLoaded) {
            // Request code 1111 identifies the result of the interstitial screen.
            startActivityForResult(Intent(this@MainActivity, ActivityShowInterstitial::class.java), 1111)
        } else {
            // A network check is started only when no interstitial is already loading, so requests
            // are not duplicated.
            if (!MyApplication.interstitial.isLoading) {
                ConnectionBuddy.getInstance().hasNetworkConnection(ShowInterstitialListener())
            }
            // With no ad ready, the action runs at once instead of waiting for one.
            set_ad_intent()
        }
    }

    fun set_sticker() {
        // Gives one grid column per 60dp. For example, screen_width 1080 px at density 3 gives
        // 1080 / 180 = 6 columns. screen_width must already hold the real width, or the count is
        // 0.
        val dpWidth = screen_width / (60 * resources.displayMetrics.density)
        layoutManager = GridLayoutManager(this@MainActivity, dpWidth.toInt())
        findViewById<RecyclerView>(R.id.rv_sticker).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_sticker).setHasFixedSize(true)
        val textView_download_sticker = findViewById<TextView>(R.id.textView_download_sticker)
        textView_download_sticker.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textView_download_sticker).setOnClickListener(DownloadStickerClickListener(this))
        val linearLayoutManager = LinearLayoutManager(this@MainActivity, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView_sticker_cat).layoutManager = linearLayoutManager
        val allsticker = databaseHelperClass.get_downloaded_stickercat()
        // Cleared first, so calling this again rebuilds the category list and does not append to
        // it.
        stickerStuffCatModels.clear()
        // An empty cursor leaves the category list empty, and the label keeps its previous text.
        if (allsticker.moveToFirst()) {
            do {
                val id = allsticker.getString(1)
                val cat_name = allsticker!!.getString(2)
                val photo = allsticker!!.getString(3)
                val fileDir = globalMethodClass.get_stickercat_dir() + File.separator
                // The first downloaded category starts selected, and its stickers are loaded right
                // away.
                if (allsticker.isFirst) {
                    val textView_download_sticker = findViewById<TextView>(R.id.textView_download_sticker)
                    textView_download_sticker.text = cat_name
                    stickerStuffCatModels.add(StickerStuffCatModel(id, photo, true, cat_name))
                    get_stickersby_cat(allsticker!!.getString(1))
                } else {
                    stickerStuffCatModels.add(StickerStuffCatModel(id, photo, false, cat_name))
                }
            } while (allsticker.moveToNext())
        }
        stickerStuffCatAdapter = AdapterStickerCat(this@MainActivity, stickerStuffCatModels)
        findViewById<RecyclerView>(R.id.recyclerView_sticker_cat).adapter = stickerStuffCatAdapter
        stickerStuffCatAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recyclerView_sticker_cat).addOnItemTouchListener(RecyclerItemClickListener(this@MainActivity, findViewById<RecyclerView>(R.id.recyclerView_sticker_cat), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View?, i: Int) {
                // Scrolls two items past the tapped one, so the next categories come into view.
                if (i > 2) {
                    findViewById<RecyclerView>(R.id.recyclerView_sticker_cat).smoothScrollToPosition(i + 2)
                }
                for (i2 in stickerStuffCatModels.indices) {
                    if (i2 == i) {
                        stickerStuffCatModels[i2].set_selcted(true)
                        val textView_download_sticker = findViewById<TextView>(R.id.textView_download_sticker)
                        textView_download_sticker.text = (stickerStuffCatModels[i2].cat_name)
                        get_stickersby_cat(stickerStuffCatModels[i2].id)
                    } else {
                        stickerStuffCatModels[i2].set_selcted(false)
                    }
                }
                stickerStuffCatAdapter.notifyDataSetChanged()
            }

        }))
        findViewById<RecyclerView>(R.id.rv_sticker).addOnItemTouchListener(RecyclerItemClickListener(this@MainActivity, findViewById(R.id.recyclerview_costume), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View?, i: Int) {
                globalMethodClass.setAnalyticsData("setOnItemClickListener", "sticker:" + stickerStuffModels[i].photo)
                // The flag 7 branch of set_ad_intent reads this index to find the sticker file.
                selected_sticker = i
                if (!globalSharedPreference.getnoAds()) {
                    // Every branch sets flag 7 and applies the sticker immediately.
                    when ((Math.random() * 4).toInt() + 1) {
                        1 -> {
                            add_intent_flag = 7
                            set_ad_intent()
                        }

                        else -> {
                            add_intent_flag = 7
                            set_ad_intent()
                        }
                    }
                }
                // The sticker picker fades out after each tap.
                View_fadout(findViewById(R.id.rl_sticker_layout))
            }

        }))
    }

    companion object {
        /**
         * Kept in the companion, so its value is shared by all instances; the flag 10 branch
         * passes it to set_downloadedsticketr.
         */
        private var stick_cat = ""
    }
}
