/*
 * Shows a web page inside a WebView, with a progress dialog that stays up until the first page
 * finishes loading. onCreate styles the action bar and status bar with the primary colour, then
 * starts the load. Links tapped in the page are handed to an outside app through an ACTION_VIEW
 * intent. The up button and back press both close the activity with a slide-down animation.
 */
package com.raldera.offshore.tattoophotoframes

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.raldera.offshore.tattoophotoframes.pkg_utility.GlobalMethodClass

class Recom_Act : AppCompatActivity() {
    internal lateinit var webview: WebView
    internal lateinit var globalFunction: GlobalMethodClass
    internal var TAG = Recom_Act::class.java.simpleName
    var myColore: Int = 0
    /**
     * Shown in onCreate before the load starts and dismissed only from onPageFinished.
     */
    internal lateinit var pdia: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState ?: Bundle())
        setContentView(R.layout.reco_act)

        globalFunction = GlobalMethodClass(this@Recom_Act)
        globalFunction.setAnalyticsData(TAG, TAG)

        pdia = ProgressDialog(this@Recom_Act)

        myColore = resources.getColor(R.color.colorPrimary)
        supportActionBar!!.setBackgroundDrawable(ColorDrawable(myColore))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.title = getString(R.string.morefromeus_about_us)

        webview = findViewById(R.id.webview)
        // With both cancel options off, the user cannot close the dialog, so it stays until the
        // page reports finished.
        pdia.setCanceledOnTouchOutside(false)
        pdia.setCancelable(false)
        pdia.setMessage(getString(R.string.please_wait))
        pdia.show()

        webview.settings.javaScriptEnabled = true
        webview.loadUrl(getString(R.string.morefromus_url))

        // Runs on API 21 and above, where the status bar colour can be set once translucency is
        // cleared and system bar drawing is enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val window: Window = this.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = myColore
        }
        webview.webViewClient = object : WebViewClient() {
            // Returns true when another app accepts the URL, so the WebView does not load it. If
            // no activity can start it, a toast is shown and false is returned, so the WebView
            // loads the link itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    return true
                } catch (e: Exception) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.playstore_not_installed),
                        Toast.LENGTH_SHORT
                    ).show()
                    e.printStackTrace()
                }
                return false
            }

            // Fires for later pages as well, where dismissing the already closed dialog again is
            // harmless.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                pdia.dismiss()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Sent through onBackPressed so the up button gets the same exit animation as the
                // back key.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applied after the super call so this slide-to-bottom exit is used for the closing
        // transition.
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom)
        finish()
    }
}
