/*
 * Offers only the close callback.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad listener, which is not rebuilt here.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
