package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial, which is not rebuilt here: loading makes it ready at
 * once, and showing it closes it at once through the callback.
 */
public class InterstitialAdLoader {

    private boolean loaded;
    private InterstitialCallback callback;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setCallback(InterstitialCallback callback) {
        this.callback = callback;
    }

    public void show() {
        loaded = false;
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
