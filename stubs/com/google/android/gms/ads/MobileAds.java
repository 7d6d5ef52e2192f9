// Stand-in for the outside mobile-ads library's entry point: it only logs the app id it was
// given. No ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        // Only logs, where the library starts its SDK.
        Log.i("MobileAds", "initialized with " + applicationId);
    }
}
