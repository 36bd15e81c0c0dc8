// Stand-in for the ad service's MobileAds (com.google.android.gms.ads), which this build cannot
// have: only the member AdManager calls, under the name it calls it. Nothing is started.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void a(Context context, String appId) {
    }
}
