// Replacement for ConnectionBuddy's NetworkRequestCheckListener: own code written from this project's callers.
package com.zplesac.connectionbuddy.interfaces;

public interface NetworkRequestCheckListener {
    void onResponseObtained();

    void onNoResponse();
}
