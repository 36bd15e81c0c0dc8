// Stand-in for the ad service's AdSize (com.google.android.gms.ads): only the size AdManager names.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
}
