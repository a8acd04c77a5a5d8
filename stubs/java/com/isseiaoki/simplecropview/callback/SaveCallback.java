// Replacement for SimpleCropView's SaveCallback: own code written from this project's callers.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
