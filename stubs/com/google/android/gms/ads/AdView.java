/*
 * Stand-in for the Google Mobile Ads banner view, which no package registry here serves and
 * which is not rebuilt: an empty view group (so it takes no room) that the layouts inflate,
 * taking the calls the app makes. It shows no ad and reaches no server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; the real view fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
