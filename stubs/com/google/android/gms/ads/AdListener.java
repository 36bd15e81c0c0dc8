// Stand-in for the ad service's AdListener (com.google.android.gms.ads): the callbacks AdManager
// overrides, under the names it overrides them. This stand-in only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
