// Stand-in for the ad service's banner view: the ad service is not rebuilt here. It is a plain
// view for the layout; it reaches no network and fires no event by itself.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Lets a test play the ad network's part by firing the listener's events. */
    public AdListener getAdListener() {
        return adListener;
    }
}
