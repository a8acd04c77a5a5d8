package com.raldera.offshore.tattoophotoframes.pkg_api

import android.os.Handler
import android.os.Looper
import com.raldera.offshore.tattoophotoframes.pkg_utility.BASE_URL
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor

object ApiClient {

    // Callbacks are posted to the main thread, as on a device.
    val client: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .callbackExecutor(Executor { Handler(Looper.getMainLooper()).post(it) })
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
