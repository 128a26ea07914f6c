/*
 * Stand-in for the Google ads SDK's banner (an ad service, not rebuilt here): an empty view that
 * layouts can hold. With no ad server, no ad is ever loaded, so the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    /**
     * Skips the SDK's attribute reading.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
