/*
 * Runs a home screen that shows a web page, a banner ad and navigation buttons, and sells a
 * one-time in-app item that turns ads off. Navigation buttons store a destination in
 * add_intent_flag and go through showInterstitial. When an interstitial is shown, the screen
 * change waits for the onAdClosed listener that onResume puts on the shared interstitial;
 * otherwise set_ad_intent runs at once. Billing runs setupInappPurchase, then purchase,
 * initiatePurchase, onPurchasesUpdated and handlePurchases, which checks signatures and writes the
 * no-ads flag in GlobalSharedPreference. Each ad path in this class reads that stored flag to
 * decide whether to skip ads.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.vellalia.technology.AppChecker
import com.raldera.offshore.tattoophotoframes.change_language.Change_Language
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.Security
import com.zplesac.connectionbuddy.ConnectionBuddy
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener
import kotlinx.android.synthetic.main.activity_ad.*

import java.io.IOException
import java.util.ArrayList

class AdActivity : Activity(), PurchasesUpdatedListener {

    internal lateinit var webview: WebView
    lateinit var adRequest: AdRequest
    lateinit var globalMethodClass: GlobalMethodClass
    lateinit var globalSharedPreference: GlobalSharedPreference
    lateinit var billingClient: BillingClient
    internal lateinit var appChecker: AppChecker
    internal lateinit var pdia: ProgressDialog
    lateinit var ackPurchase: AcknowledgePurchaseResponseListener

    /**
     * Holds "yes" or "no" to match the stored no-ads flag, and is set once in onCreate before it
     * is passed to AppChecker.
     */
    internal var remove_ad = ""
    /**
     * Chooses the destination for set_ad_intent: 1 opens MainActivity, 2 opens Change_Language, 3
     * opens About_us, and any other value, such as the starting 0, opens nothing.
     */
    internal var add_intent_flag = 0
    var PRODUCT_ID = "remove_ad"
    /**
     * Is true only during the 2000 ms window after a back press, so a second press inside that
     * window counts as a double press.
     */
    var backpress_to_exit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passes an empty Bundle when there is no saved state, so super never receives null.
        super.onCreate(savedInstanceState ?: Bundle())

        setTheme(R.style.AppTheme1)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        globalSharedPreference = GlobalSharedPreference(this)
        globalMethodClass = GlobalMethodClass(this)
        pdia = ProgressDialog(this)

        setContentView(R.layout.activity_ad)

        // Starts the billing connection before the layout's listeners are wired, so owned
        // purchases can update tvRemoveAd as soon as setup finishes.
        setupInappPurchase()

        // When this listener is invoked with OK, it saves the no-ads flag and recreates the
        // activity, so onCreate runs again and skips ad loading.
        ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                globalSharedPreference.set_no_ads(true)
                Toast.makeText(applicationContext, "Item Purchased", Toast.LENGTH_SHORT).show()

                recreate()
            }
        }


        // The dialog cannot be dismissed by the user and stays up until onPageFinished closes it.
        pdia.setCanceledOnTouchOutside(false)
        pdia.setCancelable(false)
        pdia.setMessage(getString(R.string.please_wait))
        pdia.show()

        webview = findViewById(R.id.webview)
        webview.getSettings().setJavaScriptEnabled(true)
        webview.getSettings().getCacheMode()
        webview.loadUrl(getString(R.string.morefromus_url))
        webview.setWebViewClient(object : WebViewClient() {
            // Sends every link the page tries to open to an outside ACTION_VIEW handler and
            // returns true, so the WebView does not load it. If starting that handler throws, it
            // shows a toast and returns false, and the WebView then loads the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true

                } catch (ex: Exception) {
                    Toast.makeText(applicationContext, getString(R.string.playstore_not_installed), Toast.LENGTH_SHORT).show()
                    ex.printStackTrace()
                    return false
                }

            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                pdia.dismiss()
            }
        })


        // Each of these three buttons records where to go first, because the move may happen later
        // in onAdClosed rather than right here.
        btn_start.setOnClickListener {
            add_intent_flag = 1
            showInterstitial()
        }

        btn_rate.setOnClickListener { rate_us() }

        btn_chg_ln.setOnClickListener {
            add_intent_flag = 2
            showInterstitial()
        }

        btn_abt_us.setOnClickListener {
            add_intent_flag = 3
            showInterstitial()
        }

        btn_no_ad.setOnClickListener {
            // Does nothing if the item is already owned. With no network response, onNoResponse is
            // empty, so the tap is dropped without feedback.
            if (!globalSharedPreference.getnoAds()) {
                ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                    override fun onResponseObtained() {
                        // Here it is the clicked button, handed to purchase.
                        purchase(it)
                    }

                    override fun onNoResponse() {

                    }

                })

            }


        }


        load_bannerAd()

        if (globalSharedPreference.getnoAds()) {
            remove_ad = "yes"
        } else {

            remove_ad = "no"
        }

        appChecker = AppChecker(this, remove_ad)


    }


    private fun load_bannerAd() {
        // Each failed load calls loadAd again with the same request when the network check
        // responds, so retries go on until a load succeeds or the check gets no response.
        if (!globalSharedPreference.getnoAds()) {
            adRequest = AdRequest.Builder().build()
            onstart_adView.loadAd(adRequest)
            onstart_adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                }

                override fun onAdFailedToLoad(p0: Int) {
                    ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                        override fun onResponseObtained() {
                            onstart_adView.loadAd(adRequest)
                        }

                        override fun onNoResponse() {

                        }

                    })

                }
            })
        }

    }


    override fun onResume() {
        super.onResume()

        // Starts loading the shared interstitial only when it is neither loaded nor already
        // loading, so two requests are never made at once.
        if (!globalSharedPreference.getnoAds() && MyApplication.interstitial != null) {
            if (!MyApplication.interstitial.isLoaded && !MyApplication.interstitial.isLoading) {
                ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                    override fun onResponseObtained() {
                        MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                    }

                    override fun onNoResponse() {

                    }

                })

            }
        }

        // Replaces the listener on the application-wide interstitial on every resume, so the
        // activity in the foreground decides what happens when the ad closes.
        if (!globalSharedPreference.getnoAds()) {
            MyApplication.interstitial.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    // Asks for the next ad before navigating, so an ad may be ready when the user
                    // comes back.
                    MyApplication.interstitial.loadAd(AdRequest.Builder().build())

                    set_ad_intent()

                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    if (MyApplication.interstitial != null) {
                        if (!MyApplication.interstitial.isLoading) {
                            ConnectionBuddy.getInstance().hasNetworkConnection(object : NetworkRequestCheckListener {
                                override fun onResponseObtained() {
                                    MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                                }

                                override fun onNoResponse() {

                                }

                            })

                        }
                    }
                }
            }
        }

    }

    fun set_ad_intent() {
        if (add_intent_flag == 1) {
            startActivity(Intent(this, MainActivity::class.java))
        } else if (add_intent_flag == 2) {
            startActivity(Intent(this, Change_Language::class.java))
        } else if (add_intent_flag == 3) {
            startActivity(Intent(this, About_us::class.java))
        }
    }


    /**
     * Has three outcomes. With ads removed, it navigates at once. With a loaded ad, it only shows
     * the ad, and navigation follows in onAdClosed. With no ad ready, it starts a load if online
     * and navigates at once, so the user never waits for an ad.
     */
    private fun showInterstitial() {

        if (globalSharedPreference.getnoAds()) {
            set_ad_intent()
        } else {
            if (MyApplication.interstitial != null && MyApplication.interstitial.isLoaded) {
                MyApplication.interstitial.show()
            } else {
                if (!MyApplication.interstitial.isLoading) {
                    if (globalMethodClass.isConnectingToInternet) {
                        MyApplication.interstitial.loadAd(AdRequest.Builder().build())
                    }

                }
                set_ad_intent()

            }
        }


    }


    override fun onBackPressed() {
        if (backpress_to_exit) {

            // Math.random() * 3 lies in [0, 3), toInt gives 0 to 2, and adding 1 gives 1 to 3.
            // Values 1 and 2 show recommended apps, so about two double presses in three show
            // them.
            val r = (Math.random() * 3).toInt() + 1

            if (r == 1 || r == 2) {
                appChecker.show_recommendedApps(true)

            }

        }

        // This method never calls super.onBackPressed or finish. Each press re-arms the flag, and
        // the posted task clears it 2000 ms later.
        this.backpress_to_exit = true
        Toast.makeText(this, R.string.back_exit, Toast.LENGTH_SHORT).show()
        Handler().postDelayed({ backpress_to_exit = false }, 2000)
    }


    fun rate_us() {
        try {
            // Tries the store app's market scheme first. If no app handles it, the web page for
            // the same package id is opened instead, and a failure there is not caught.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationContext.packageName)))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext.packageName)))
        }

    }


    fun setupInappPurchase() {
        // Pending purchases are enabled and this activity is the listener, so results from
        // launchBillingFlow come back through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Reads the purchases the billing client already knows about, so the no-ads
                    // state and label are restored at each start without a new purchase.
                    var allPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    handlePurchases(allPurchase.purchasesList!!)

                }
            }

            override fun onBillingServiceDisconnected() {
                // On disconnect the label goes back to the unpurchased text and white color,
                // whatever the stored flag says.
                tvRemoveAd.text = getString(R.string.remove_ad)
                tvRemoveAd.setTextColor(ContextCompat.getColor(this@AdActivity, R.color.white))
            }

        })


    }


    /**
     * The view argument is not read. If the client is not ready, a new client replaces the field
     * and reconnects, and the purchase only goes ahead once setup reports OK.
     */
    fun purchase(view: View) {
        if (billingClient.isReady) {
            initiatePurchase()
        } else {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    } else {
                        Toast.makeText(applicationContext, "Error " + billingResult.debugMessage, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onBillingServiceDisconnected() {
                }

            })
        }

    }


    private fun initiatePurchase() {
        // Asks only about PRODUCT_ID as an INAPP item. The first result returned starts the
        // purchase flow, and an empty or null list gets a not-found toast.
        val skuList = ArrayList<String>()
        skuList.add(PRODUCT_ID)
        val params = SkuDetailsParams.newBuilder()

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
                if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && skuDetailsList!!.size > 0) {
                        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build()
                        billingClient.launchBillingFlow(this@AdActivity, flowParams)
                    } else {
                        Toast.makeText(applicationContext, "Purchase Item not Found", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(applicationContext, " Error " + billingResult.debugMessage, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }





    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {

        // The success toast shows after handlePurchases returns, even when that call stopped on a
        // bad signature.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
            Toast.makeText(applicationContext, "Purchase success", Toast.LENGTH_SHORT).show()

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // When the item is already owned, the local purchase list is read again and handled,
            // so the flag and label catch up with what the store reports.
            var queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            var alreadyPurchases = queryAlreadyPurchasesResult.purchasesList
            Toast.makeText(applicationContext, "Already purchased", Toast.LENGTH_SHORT).show()
            if (alreadyPurchases != null) {
                handlePurchases(alreadyPurchases)
            }

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else {
            Toast.makeText(applicationContext, "Error " + billingResult.debugMessage, Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Only purchases whose first SKU contains PRODUCT_ID are acted on; for example, "remove_ad_v2"
     * also matches "remove_ad", and other SKUs are skipped. An empty list changes nothing, so the
     * stored flag keeps its earlier value.
     */
    fun handlePurchases(purchaseList: List<Purchase>) {
        var i = 0
        var purchaseListSize = purchaseList.size
        while (i < purchaseListSize) {
            var purchase = purchaseList[i]
            if (purchase.skus[0].contains(PRODUCT_ID) && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                val originalJson = purchase.originalJson
                val signature = purchase.signature
                // A failed check returns from the whole method, so any purchases later in the list
                // are not processed.
                if (!verifyValidSignature(originalJson, signature)) {
                    Toast.makeText(applicationContext, "Error : Invalid Purchase", Toast.LENGTH_SHORT).show()
                    return
                }


                globalSharedPreference.set_no_ads(true)
                tvRemoveAd.setTextColor(ContextCompat.getColor(this, R.color.green))
                tvRemoveAd.text = getString(R.string.purchased)
            } else if (purchase.skus[0].contains(PRODUCT_ID) && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                // Pending and unspecified states both clear the flag and restore the unpurchased
                // label, so ads stay on until the purchase completes.
                globalSharedPreference.set_no_ads(false)
                tvRemoveAd.text = getString(R.string.remove_ad)
                tvRemoveAd.setTextColor(ContextCompat.getColor(this, R.color.white))
                Toast.makeText(applicationContext, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show()
            } else if (purchase.skus[0].contains(PRODUCT_ID) && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                globalSharedPreference.set_no_ads(false)
                tvRemoveAd.text = getString(R.string.remove_ad)
                tvRemoveAd.setTextColor(ContextCompat.getColor(this, R.color.white))
                Toast.makeText(applicationContext, "Purchase Status Unknown", Toast.LENGTH_SHORT).show()
            }

            i++
        }

    }


    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        var base64Key = ""

        try {
            // The key comes from a string resource and is passed with the signed JSON and
            // signature to Security.verifyPurchase. An IOException counts as a failed check.
            base64Key = getString(R.string.base64)

            return Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            return false
        }

    }
}
