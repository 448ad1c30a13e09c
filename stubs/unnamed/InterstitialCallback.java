package unnamed;

/**
 * Stand-in for the ad SDK's interstitial callback, which is not rebuilt here.
 */
public abstract class InterstitialCallback {

    public void onAdClosed() {
    }
}
