// Stand-in for the ad service's listener: the ad service is not rebuilt here. The app overrides
// these events; by default they do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
