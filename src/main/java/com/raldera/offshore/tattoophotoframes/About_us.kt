/*
 * Shows an about screen with the app version and rows to rate the app, open a recommendations
 * screen, share an invite text, send feedback by email and buy a one-time remove-ads item.
 * onCreate builds a BillingClient and, once it connects, reads the purchases the store already
 * knows about: if there are any, they go to handlePurchases; if not, the no-ads flag is cleared
 * and the product price is fetched to label the button. Tapping the remove-ads row calls purchase,
 * which reconnects if needed, and then initiatePurchase fetches the product details and launches
 * the billing flow. The outcome arrives in onPurchasesUpdated, which also feeds handlePurchases.
 * There a signature check must pass before the no-ads flag is saved to shared preferences and the
 * button is relabelled.
 */
package com.raldera.offshore.tattoophotoframes

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalSharedPreference
import com.raldera.offshore.tattoophotoframes.pkg_utility.Security
import com.raldera.offshore.tattoophotoframes.pkg_utility.loop_ConnectionDetector

import java.io.IOException
import java.util.ArrayList

/**
 * Implementing PurchasesUpdatedListener lets each BillingClient built with setListener(this)
 * deliver purchase outcomes to onPurchasesUpdated on this activity.
 */
class About_us : AppCompatActivity(), PurchasesUpdatedListener {

    internal lateinit var globalFunction: GlobalMethodClass
    internal lateinit var globalSharedPreference: GlobalSharedPreference
    /**
     * purchase() replaces this client when it is not ready, so every later query and billing flow
     * uses the most recently built client.
     */
    lateinit var billingClient: BillingClient
    /**
     * Assigned in setupInappPurchase; when it receives an OK acknowledgement result it stores the
     * no-ads flag and recreates the activity.
     */
    lateinit var ackPurchase: AcknowledgePurchaseResponseListener
    internal lateinit var connectionDetector: loop_ConnectionDetector
    /**
     * Applied to every text view in onCreate; nothing in this class assigns it, so it stays null
     * here.
     */
    internal var tf: Typeface? = null
    internal var TAG = About_us::class.java.simpleName
    /**
     * Filled from the package info in onCreate and reused in the feedback subject; it stays empty
     * if the package lookup throws.
     */
    internal var version_name = ""
    /**
     * Used both as the product to query and as the substring that handlePurchases looks for in
     * each purchase's first SKU.
     */
    var PRODUCT_ID = "remove_ad"
    /**
     * Set only by the price query in setupInappPurchase, so until that returns, the pending and
     * unknown-state labels end in " - " with nothing after it.
     */
    var price = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // When there is no saved state, an empty Bundle is passed in its place, so super always
        // receives a non-null bundle.
        super.onCreate(savedInstanceState ?: Bundle())
        // The theme is set before setContentView so the layout is inflated with AppTheme1
        // attributes.
        setTheme(R.style.AppTheme1)
        setContentView(R.layout.about_us)

        connectionDetector = loop_ConnectionDetector(this)
        globalSharedPreference = GlobalSharedPreference(this)

        globalFunction = GlobalMethodClass(this)
        globalFunction.setAnalyticsData(TAG, TAG)

        var tv_version = findViewById<TextView>(R.id.tv_version)
        tv_version.setTypeface(tf)
        tv_version.setVisibility(View.VISIBLE)
        var tv_copyright = findViewById<TextView>(R.id.tv_copyright)
        tv_copyright.setTypeface(tf)
        var btn_rate = findViewById<TextView>(R.id.btn_rate)
        btn_rate.setTypeface(tf)
        var btn_more_from_us = findViewById<TextView>(R.id.btn_more_from_us)
        btn_more_from_us.setTypeface(tf)
        var btn_share = findViewById<TextView>(R.id.btn_share)
        btn_share.setTypeface(tf)
        var btn_removeadds = findViewById<TextView>(R.id.btn_removeadds)
        btn_removeadds.setTypeface(tf)
        var btn_feedback = findViewById<TextView>(R.id.btn_feedback)
        btn_feedback.setTypeface(tf)
        var tv_price_ad_unlimited = findViewById<TextView>(R.id.tv_price_ad_unlimited)
        tv_price_ad_unlimited.setTypeface(tf)
        // The connection is asynchronous, so the price label is filled in later from a callback,
        // after the views above have been looked up; billingClient itself is assigned right away,
        // so purchase() can use it as soon as the click handlers exist.
        setupInappPurchase()
        try {
            val pInfo = this.getPackageManager().getPackageInfo(applicationContext.packageName, 0)
            // Example: a versionName of 1.2 gives the version_about_us string, a space and "1.2".
            version_name = pInfo.versionName!!

            tv_version.text = resources.getString(R.string.version_about_us) + " " + version_name

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        findViewById<LinearLayout>(R.id.llRate).setOnClickListener {
            try {
                // The market scheme opens the installed store app; if no activity handles it, the
                // catch opens the same details page by web address instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationContext.packageName)))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext.packageName)))
            }
        }
        findViewById<LinearLayout>(R.id.llMore).setOnClickListener {
            val intentLink = Intent(this, Recom_Act::class.java)
            startActivity(intentLink)
            // Slides the new screen up; onBackPressed uses slidetobottom for the reverse motion.
            overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing)
        }
        findViewById<LinearLayout>(R.id.llShare).setOnClickListener {
            // Builds one plain-text ACTION_SEND intent for each activity that can receive shared
            // text, each pinned to its app with setPackage.
            val targetShareIntents: MutableList<Intent> = ArrayList()
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val txt: String = resources.getString(R.string.invite_friends_share_other_message)
            val resInfos: List<ResolveInfo> = packageManager.queryIntentActivities(shareIntent, 0)
            for (resInfo in resInfos) {
                val packageName = resInfo.activityInfo.packageName
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, "share")
                if (TextUtils.equals(packageName, "com.facebook.katana")) {
                    intent.putExtra(Intent.EXTRA_TEXT, txt)
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, txt)
                }
                intent.setPackage(packageName)
                targetShareIntents.add(intent)
            }
            // The first targeted intent becomes the chooser's main entry and the rest are passed
            // as EXTRA_INITIAL_INTENTS, so each resolved app is listed as its own option.
            val chooserIntent = Intent.createChooser(targetShareIntents.removeAt(0), "Share Via")
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toTypedArray<Parcelable>())
            startActivity(chooserIntent)
        }
        findViewById<LinearLayout>(R.id.llFeedback).setOnClickListener {
            // ACTION_SENDTO with a mailto URI built from the feedback_url string restricts the
            // handlers to email apps.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getString(R.string.feedback_url), null))
            // Example: an app_name of Frames and version 1.2 give the subject "Frames(v1.2)".
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + "(v" + version_name + ")")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Please give your feedback")
            startActivity(Intent.createChooser(emailIntent, "Send email..."))
        }

        findViewById<LinearLayout>(R.id.ll_remove_ads).setOnClickListener {
            // When the no-ads flag is already stored, a tap does nothing; otherwise the connection
            // is checked first, and a toast is shown instead of starting a purchase when offline.
            if (!globalSharedPreference.getnoAds()) {
                if (connectionDetector.isConnectingToInternet) {
                    purchase(it)
                } else
                    Toast.makeText(this, this.getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show()
            }
        }


        findViewById<ImageView>(R.id.ivBack).setOnClickListener(View.OnClickListener { onBackPressed() })

    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // Plays the exit animation that mirrors the slide-in used when this screen is opened.
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom)
    }


    /**
     * Routes the toolbar home arrow through onBackPressed so it finishes with the same animation
     * as the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Creates the billing client, starts its connection and prepares ackPurchase; the store
     * results are handled inside the setup callback once the connection is ready.
     */
    fun setupInappPurchase() {
        // enablePendingPurchases lets the client report purchases that are still awaiting payment,
        // which handlePurchases treats as not owned.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    val result: Purchase.PurchasesResult = billingClient.queryPurchases("inapp")
                    val purchasesList = result.purchasesList
                    if (purchasesList != null && purchasesList.size > 0) {
                        //already purchased
                        handlePurchases(purchasesList)
                    } else {
                        findViewById<TextView>(R.id.btn_removeadds).visibility = View.VISIBLE
                        // Clears the stored flag whenever the store reports no purchases, so a
                        // true value saved earlier does not keep ads disabled.
                        globalSharedPreference.set_no_ads(false)
                        val skuList: MutableList<String> = ArrayList()
                        skuList.add(PRODUCT_ID)
                        val params = SkuDetailsParams.newBuilder()
                        params.setSkusList(skuList).setType("inapp")
                        // The price is requested only on this no-purchase path, so after an
                        // existing purchase is found, price stays empty.
                        billingClient.querySkuDetailsAsync(params.build(),
                                SkuDetailsResponseListener { billingResult, skuDetailsList ->
                                    //check billingResult
                                    //process returned skuDetailsList
                                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                        if (skuDetailsList != null && skuDetailsList.size > 0) {
                                            for (i in skuDetailsList.indices) {
                                                // Only the detail whose SKU equals PRODUCT_ID
                                                // updates the label; for example, a price of $1.99
                                                // gives the remove_ad string followed by " - $1.99".
                                                if (skuDetailsList[i].sku == PRODUCT_ID) {
                                                    findViewById<TextView>(R.id.btn_removeadds).visibility = View.VISIBLE
                                                    findViewById<TextView>(R.id.btn_removeadds).setTextColor(ContextCompat.getColor(this@About_us, R.color.black))
                                                    price = skuDetailsList[i].price
                                                    findViewById<TextView>(R.id.btn_removeadds).text = getString(R.string.remove_ad) + " - " + price
                                                }
                                            }
                                        } else {
                                            Toast.makeText(applicationContext,
                                                    "Purchase Item not Found", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        Toast.makeText(applicationContext,
                                                " Error " + billingResult.debugMessage, Toast.LENGTH_SHORT).show()
                                    }
                                })
                    }
                }
            }

            // Nothing reconnects here; purchase() instead checks isReady and builds a fresh client
            // when the connection has dropped.
            override fun onBillingServiceDisconnected() {
            }
        })

        ackPurchase = object : AcknowledgePurchaseResponseListener {
            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    globalSharedPreference.set_no_ads(true)
                    Toast.makeText(applicationContext, "Item Purchased", Toast.LENGTH_SHORT).show()
                    // Recreating reruns onCreate, so the screen is rebuilt and reloads the
                    // purchase state.
                    recreate()
                }
            }
        }


    }

    /**
     * If the client is ready, the purchase starts at once; otherwise a new client is built and
     * connected, and the purchase starts only after setup returns OK, with a toast showing the
     * debug message on any other result.
     */
    fun purchase(view: View?) {
        if (billingClient.isReady) {
            initiatePurchase()
        } else {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    } else {
                        Toast.makeText(applicationContext,
                                "Error " + billingResult.debugMessage, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onBillingServiceDisconnected() {

                }
            })
        }
    }

    /**
     * Queries details for PRODUCT_ID alone and launches the billing flow with the first returned
     * entry; the user's choice comes back asynchronously in onPurchasesUpdated.
     */
    private fun initiatePurchase() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(PRODUCT_ID)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build(),
                SkuDetailsResponseListener { billingResult, skuDetailsList ->
                    // Process the result.

                    when (billingResult.responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            if (skuDetailsList != null && skuDetailsList.size > 0) {
                                val flowParams = BillingFlowParams
                                        .newBuilder()
                                        .setSkuDetails(skuDetailsList[0])
                                        .build()
                                billingClient.launchBillingFlow(this@About_us, flowParams)
                            } else {
                                Toast.makeText(applicationContext,
                                        "Purchase Item not Found", Toast.LENGTH_SHORT).show()
                            }
                        }
                        else -> {
                            Toast.makeText(applicationContext,
                                    " Error " + billingResult.debugMessage, Toast.LENGTH_SHORT).show()
                        }
                    }

                })
    }

    /**
     * OK with a purchase list handles the purchases and confirms success; ITEM_ALREADY_OWNED
     * re-reads the owned purchases and handles them; USER_CANCELED is ignored silently; any other
     * code shows its debug message.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)

            Toast.makeText(
                    applicationContext,
                    "Purchase success",
                    Toast.LENGTH_SHORT
            ).show()

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //item already purchased
            val result: Purchase.PurchasesResult = billingClient.queryPurchases("inapp")
            val purchasesList = result.purchasesList
            Toast.makeText(applicationContext, "Already purchased", Toast.LENGTH_SHORT).show()
            // A null list from the re-query skips handling, but the "Already purchased" toast has
            // already been shown.
            if (purchasesList != null) {
                handlePurchases(purchasesList)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            //Item user cancelled

        } else {
            Toast.makeText(applicationContext, "Error " + billingResult.debugMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the first SKU of each purchase is examined, and it is matched by substring, so an SKU
     * such as remove_ad_v2 also counts; PURCHASED entries must pass the signature check, while
     * PENDING and UNSPECIFIED_STATE entries clear the flag and restore the price label.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (i in purchases.indices) {
            //if item is purchased
            val skuList: String = purchases[i].skus[0]
            Log.d("skuList->", "" + skuList)
            if (skuList.contains(PRODUCT_ID, ignoreCase = false) && purchases[i].purchaseState == Purchase.PurchaseState.PURCHASED) {
                // A failed check returns from the whole method, so the purchases after this one in
                // the list are not examined.
                if (!verifyValidSignature(purchases[i].originalJson, purchases[i].signature)) {
                    // Invalid purchase
                    // show error to user
                    Toast.makeText(applicationContext, "Error : Invalid Purchase",
                            Toast.LENGTH_SHORT).show()
                    return
                }

                // else purchase is valid
                globalSharedPreference.set_no_ads(true)
                findViewById<TextView>(R.id.btn_removeadds).setTextColor(ContextCompat.getColor(this, R.color.green))
                findViewById<TextView>(R.id.btn_removeadds).text = getString(R.string.purchased)
                findViewById<TextView>(R.id.btn_removeadds).visibility = View.VISIBLE
            } else if (skuList.contains(PRODUCT_ID, ignoreCase = false) && purchases[i].purchaseState == Purchase.PurchaseState.PENDING) {
                Toast.makeText(applicationContext,
                        "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show()
                globalSharedPreference.set_no_ads(false)
                findViewById<TextView>(R.id.btn_removeadds).setTextColor(ContextCompat.getColor(this, R.color.black))
                // Puts back the priced label, since a pending purchase does not yet unlock the
                // item.
                findViewById<TextView>(R.id.btn_removeadds).text = getString(R.string.remove_ad) + " - " + price
                findViewById<TextView>(R.id.btn_removeadds).visibility = View.VISIBLE
            } else if (skuList.contains(PRODUCT_ID, ignoreCase = false) && purchases[i].purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                globalSharedPreference.set_no_ads(false)
                findViewById<TextView>(R.id.btn_removeadds).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.btn_removeadds).text = getString(R.string.remove_ad) + " - " + price
                findViewById<TextView>(R.id.btn_removeadds).visibility = View.VISIBLE
                Toast.makeText(applicationContext, "Purchase Status Unknown", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     *
     *
     * Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     *
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Reads the key from the base64 string resource and delegates to Security.verifyPurchase;
        // an IOException yields false, so a check that cannot complete counts as an invalid
        // purchase.
        return try {
            val base64Key = getString(R.string.base64)
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

}
