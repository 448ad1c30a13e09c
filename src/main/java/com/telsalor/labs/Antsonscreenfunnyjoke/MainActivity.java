/*
 * Main screen that switches the overlay service on and off and offers share and rate actions
 * alongside a banner ad and a full-screen ad. The on/off state is a boolean under
 * AppConstants.PREF_KEY_RUNNING in the "EDGE" preferences. onCreate reads it to pick the button
 * image, and the toggle flips it and sends the matching start or stop action to MyAppLockService
 * through startService. The banner loads only when a network is up at creation, and adView
 * lifecycle calls are forwarded only then. Sharing first shows a loaded full-screen ad and opens
 * the share sheet once that ad is closed.
 */
package com.telsalor.labs.Antsonscreenfunnyjoke;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.AppConstants;

@SuppressLint("WorldReadableFiles")
public class MainActivity extends AppCompatActivity {

    Button startStopButton, shareButton, rateUsButton;
    SharedPreferences.Editor editor;
    /**
     * Assigned in onCreate.
     */
    static SharedPreferences prefs;
    AdView adView;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout layout_data = findViewById(R.id.linerdata);

        // When offline, the banner container is hidden and adView stays null, which the lifecycle
        // methods below check for. The check happens only here, so a network that comes up later
        // does not bring the banner back.
        if (isNetworkAvailable()) {
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } else {
            layout_data.setVisibility(View.GONE);
        }


        // The grant is requested up front because the service adds its overlay view only when the
        // grant is present.
        requestOverlayPermission();
        loadInterstitialAd();

        startStopButton = findViewById(R.id.startStopButton);
        shareButton = findViewById(R.id.shareButton);
        rateUsButton = findViewById(R.id.rateusButton);
        prefs = getSharedPreferences("EDGE",
                MODE_PRIVATE);
        // The image is chosen from the stored flag, not from whether the service is actually
        // alive.
        if (prefs.getBoolean(AppConstants.PREF_KEY_RUNNING, false))
            startStopButton.setBackgroundResource(R.drawable.stop_ant);
        else
            startStopButton.setBackgroundResource(R.drawable.start_ant);

        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleService();
            }

            // The flag is committed synchronously before the intent goes out, so the stored state
            // already matches the new image. Stopping uses startService with the stop action, so
            // the service's onStartCommand hides the overlay and stops itself. Starting also
            // finishes this activity so the screen beneath is visible.
            private void toggleService() {
                if (prefs.getBoolean(AppConstants.PREF_KEY_RUNNING, false)) {
                    Log.e("MAIN", "in else");
                    startStopButton.setBackgroundResource(R.drawable.start_ant);
                    editor = prefs.edit();
                    editor.putBoolean(AppConstants.PREF_KEY_RUNNING, false);
                    editor.commit();
                    Intent in = new Intent(MainActivity.this,
                            MyAppLockService.class);
                    in.setAction(AppConstants.ACTION_STOP_SERVICE);
                    startService(in);
                } else {
                    Log.e("MAIN", "in if");
                    startStopButton.setBackgroundResource(R.drawable.stop_ant);
                    editor = prefs.edit();
                    editor.putBoolean(AppConstants.PREF_KEY_RUNNING, true);
                    editor.commit();
                    Intent in = new Intent(MainActivity.this,
                            MyAppLockService.class);
                    in.setAction(AppConstants.ACTION_START_SERVICE);
                    startService(in);
                    MainActivity.this.finish();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (interstitialAd.isLoaded()) {

                    // A listener is set on each tap. After the ad closes, a fresh ad is requested
                    // for later taps and only then does the share sheet open. Without a loaded ad,
                    // the sheet opens at once.
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            shareApp();
                        }
                    });

                    interstitialAd.show();

                } else {
                    shareApp();
                }

            }
        });
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    @Override
    public void onPause() {
        // These adView calls are skipped when the banner was never loaded, since adView is
        // assigned only on the online path of onCreate.
        if (adView != null) adView.pause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        if (adView != null) adView.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    /**
     * Both onCreateView overrides only delegate to the superclass.
     */
    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                Intent overlayIntent = new Intent(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName()));
                // The result returns to onActivityResult with request code 11, where only the
                // default handling runs. The service checks the grant again each time it starts.
                startActivityForResult(overlayIntent, 11);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadInterstitialAd() {

        // A new InterstitialAd is built on every call, replacing the one the share listener was
        // attached to.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest fullAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(fullAdRequest);
    }

    private void rateApp() {
        // An installed app store opens the market: scheme link to this package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        // Without an app store to open the link, the tap does nothing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    private void shareApp() {

        // Any failure to build or open the chooser is swallowed, so the tap then does nothing.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Created By Acme Apps  " + getResources().getString(R.string.app_name)
                    + " - https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(sendIntent, getResources()
                    .getString(R.string.app_name)));
        } catch (Exception e) {

        }

    }
}
