/*
 * Robolectric tests that drive the main screen, the overlay service, the close screen, the
 * notification's close broadcast and the dots bar, judging each by its visible effects: the
 * running flag in the "EDGE" preferences, the intents started, the posted notification and the
 * views the shadow window manager holds. The open helper fixes the overlay grant and the stored
 * flag before building the activity, and startAnts is the shared first step of every service test:
 * a tap with the flag off, then a service built from the exact intent the screen sent.
 */
package com.telsalor.labs.Antsonscreenfunnyjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.security.Permission;
import java.time.Duration;

import unnamed.AppConstants;
import unnamed.LockOverlayView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to build the expected store links and the overlay settings URI.
     */
    private final String pkg = app.getPackageName();

    /** Opens the main screen, overlay granted, with the stored running flag. */
    private MainActivity open(boolean running) {
        // Granted by default so the screen does not ask for the overlay permission; the one test
        // that wants the request builds its activity without this helper.
        ShadowSettings.setCanDrawOverlays(true);
        // commit writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        app.getSharedPreferences("EDGE", Context.MODE_PRIVATE).edit()
                .putBoolean(AppConstants.PREF_KEY_RUNNING, running).commit();
        // setup takes the activity through create, start and resume, so everything it does on
        // opening has already run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private boolean running() {
        // A missing key reads as false, that is, not running.
        return app.getSharedPreferences("EDGE", Context.MODE_PRIVATE)
                .getBoolean(AppConstants.PREF_KEY_RUNNING, false);
    }

    private int buttonArt(MainActivity activity) {
        // Works because Robolectric's shadow drawable records the resource id it was inflated
        // from, so the test can tell the start art from the stop art.
        return shadowOf(activity.findViewById(R.id.startStopButton).getBackground()).getCreatedFromResId();
    }

    /** Taps the big button with the flag off and starts the service with the intent that the screen sent. */
    private ServiceController<MyAppLockService> startAnts() {
        MainActivity activity = open(false);
        activity.findViewById(R.id.startStopButton).performClick();
        assertTrue(running());
        assertEquals(R.drawable.stop_ant, buttonArt(activity));
        // Starting the ants closes the screen; stopping them, in bigButtonStopsTheAnts, leaves it
        // open.
        assertTrue(activity.isFinishing());
        // getNextStartedService pops the intent, so a later call sees only intents sent after this
        // one.
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(AppConstants.ACTION_START_SERVICE, start.getAction());
        // startId 1 here; later starts in the tests use 2, as a real second start would.
        return Robolectric.buildService(MyAppLockService.class, start).create().startCommand(0, 1);
    }

    private long overlays() {
        // Filters by type so that only ant overlays are counted among the windows the shadow
        // window manager holds.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()
                .stream().filter(view -> view instanceof LockOverlayView).count();
    }

    @Test
    public void buttonShowsTheStoredFlag() {
        // Each open rewrites the flag and builds a fresh activity, so the two checks do not affect
        // each other.
        assertEquals(R.drawable.start_ant, buttonArt(open(false)));
        assertEquals(R.drawable.stop_ant, buttonArt(open(true)));
    }

    @Test
    public void bannerLoadsOnlyWithANetwork() {
        MainActivity activity = open(false);
        // "Ad" is the text the stub banner sets in loadAd, so it shows that a load was asked for.
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linerdata).getVisibility());

        // The shadow keeps this null network for the rest of the test, so the next open sees no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.linerdata).getVisibility());
    }

    @Test
    public void overlayGrantIsAskedForOnlyWhenMissing() {
        // With the grant already given by open, the screen starts no activity at all.
        assertNull(shadowOf(open(false)).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(false);
        // Built directly, because open would set the grant back to true.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", asked.intent.getAction());
        assertEquals("package:" + pkg, asked.intent.getDataString());
        assertEquals(11, asked.requestCode);
    }

    @Test
    public void shareShowsTheInterstitialThenOffersTheAppLink() {
        MainActivity activity = open(false);
        // Done twice, so that the second tap proves that a new interstitial is in place after the
        // first one closed.
        for (int share = 0; share < 2; share++) {
            InterstitialAd shown = activity.interstitialAd;
            activity.findViewById(R.id.shareButton).performClick();
            // The stub interstitial closes inside show, so by the time the tap returns the
            // activity must hold a different instance.
            assertNotSame(shown, activity.interstitialAd);

            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("Ants Prank", send.getStringExtra(Intent.EXTRA_SUBJECT));
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            // The text is also the failure message, so a mismatch shows what was actually sent.
            assertTrue(text, text.contains("Ants Prank")
                    && text.contains("https://play.google.com/store/apps/details?id=" + pkg));
        }
    }

    @Test
    public void rateUsOpensTheStorePage() {
        MainActivity activity = open(false);
        activity.findViewById(R.id.rateusButton).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + pkg, rate.getDataString());

        // With checking on, startActivity throws when nothing resolves the intent; the tap
        // returning and the activity staying open show that the screen handles the failure.
        shadowOf(app).checkActivities(true); // no store app: the tap does nothing
        activity.findViewById(R.id.rateusButton).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startPostsTheNotificationAndAddsTheAnts() {
        ServiceController<MyAppLockService> controller = startAnts();
        MyAppLockService service = controller.get();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(104);
        assertEquals("Ants Prank", notification.tickerText);
        assertEquals(R.drawable.icon128, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // apply inflates the remote views into real ones, so a click on btn fires the pending
        // intent attached to it.
        View close = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.btn);
        close.performClick();
        // The close button's pending intent goes through the application, so the started activity
        // is read from its shadow, not the screen's.
        assertEquals(CloseActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The foreground notification must be the same one, id 104, that was checked above.
        assertEquals(104, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(1, overlays());

        ShadowSettings.setCanDrawOverlays(false); // grant declined: a start adds no ants
        // A second start with startId 2 leaves the count at one, so it neither adds ants nor
        // removes the ones already showing.
        controller.startCommand(0, 2);
        assertEquals(1, overlays());
    }

    @Test
    public void bigButtonStopsTheAnts() {
        ServiceController<MyAppLockService> controller = startAnts();
        // A new screen built with the flag on, as the user would see it while the ants run.
        MainActivity activity = open(true);
        activity.findViewById(R.id.startStopButton).performClick();
        assertFalse(running());
        assertEquals(R.drawable.start_ant, buttonArt(activity));
        assertFalse(activity.isFinishing());
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(AppConstants.ACTION_STOP_SERVICE, stop.getAction());

        // withIntent swaps the intent given to onStartCommand, so the service receives the stop
        // action the screen just sent.
        controller.withIntent(stop).startCommand(0, 2);
        assertEquals(0, overlays());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy(); // hides again, with no overlay showing
    }

    @Test
    public void closeActivityClearsTheFlagAndStopsTheService() {
        ServiceController<MyAppLockService> controller = startAnts();
        // CloseActivity does all of its work during setup.
        CloseActivity close = Robolectric.buildActivity(CloseActivity.class).setup().get();

        assertFalse(running());
        // The stop request is recorded on the application's shadow.
        assertEquals(MyAppLockService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(close.isFinishing());
        // Robolectric does not destroy a service on stopService, so the overlay count is checked
        // only after an explicit destroy.
        controller.destroy();
        assertEquals(0, overlays());
    }

    @Test
    public void closeBroadcastClearsTheFlagAndEndsTheProcess() {
        startAnts();
        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test JVM survives. checkPermission
        // allows everything else, including setting the old manager back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // An explicit broadcast to the receiver class; it is delivered on the main looper, so
            // the idle below runs it.
            app.sendBroadcast(new Intent(app, MyAppLockService.NotificationCloseButtonHandler.class));
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if the receiver returned without calling exit.
            fail("the process was not ended");
        } catch (SecurityException exit) {
            // The exit status must be 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The flag must already be cleared before the process ends.
        assertFalse(running());
    }

    /** The index of the dot drawn in the lit colour, or -1. */
    private int litDot(DotsProgressBar dots) {
        Canvas canvas = new Canvas();
        dots.draw(canvas);
        int lit = -1;
        // The shadow canvas records each circle in drawing order, so the index of a circle is
        // taken to be the index of its dot.
        for (int i = 0; i < shadowOf(canvas).getCirclePaintHistoryCount(); i++) {
            int color = shadowOf(canvas).getDrawnCircle(i).paint.getColor();
            if (color == app.getColor(R.color.dots)) {
                // At most one dot may be lit; a second lit circle fails here.
                assertEquals(-1, lit);
                lit = i;
            } else {
                // Every other dot must be in the unlit colour, not in some third colour.
                assertEquals(app.getColor(R.color.dotsW), color);
            }
        }
        return lit;
    }

    private int tick(DotsProgressBar dots) {
        // Advances the main looper clock by 300 ms, which the test treats as one step of the
        // animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return litDot(dots);
    }

    @Test
    public void dotsBounceAndStayOnTheOnlyDot() {
        DotsProgressBar dots = new DotsProgressBar(app);
        // Exactly 200 px wide; the height spec of 0 is UNSPECIFIED with size 0, so the bar picks
        // its own height.
        dots.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
        dots.layout(0, 0, 200, dots.getMeasuredHeight());
        // Runs whatever the bar posted while being laid out, before the first dot is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, litDot(dots));
        // The index runs 0 to 3 and back twice, so the bar bounces between the ends of its 4
        // default dots without repeating an end.
        for (int expected : new int[] {1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0}) {
            assertEquals(expected, tick(dots));
        }
        dots.setDotsCount(1); // while moving down onto dot 0
        // With one dot, the lit index must stay 0 on both ticks rather than step off the end.
        assertEquals(0, tick(dots));
        assertEquals(0, tick(dots));
    }
}
