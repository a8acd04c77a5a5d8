/*
 * Reports whether the active network is connected; when there is no active network, the null-safe
 * check gives false.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.content.Context
import android.net.ConnectivityManager

class loop_ConnectionDetector(val context: Context) {

    val isConnectingToInternet: Boolean
        get() {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo?.isConnected == true
        }
}
