// Replacement for ConnectionBuddy: own code written from this project's callers. Call
// ConnectionBuddy.getInstance().init(context) once (in the Application) before use.
package com.zplesac.connectionbuddy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener;

public class ConnectionBuddy {
    private static final ConnectionBuddy INSTANCE = new ConnectionBuddy();
    private Context context;

    public static ConnectionBuddy getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    // Answers on the main thread: onResponseObtained when a network is connected, else onNoResponse.
    public void hasNetworkConnection(NetworkRequestCheckListener listener) {
        // Checks only that a network is connected, while ConnectionBuddy's version makes a real
        // request to see whether the internet answers.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) listener.onResponseObtained();
            else listener.onNoResponse();
        });
    }
}
