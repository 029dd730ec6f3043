// Stand-in for the ad service's start-up call; the ad service is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface InitializationListener {
        void onInitialized(String status);
    }

    /** Starts the stand-in ad service: it is ready at once. */
    public static void a(Context context, InitializationListener listener) {
        // Called synchronously; the real initialization reports later.
        listener.onInitialized("ready");
    }
}
