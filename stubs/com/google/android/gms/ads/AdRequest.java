// Stand-in for the ad service's AdRequest and its Builder (com.google.android.gms.ads): only the
// members AdManager calls, under the names it calls them. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code every load of this stand-in fails with: the service had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
