/*
 * Foreground service that shows a notification and places a LockOverlayView across the top of the
 * screen. onStartCommand branches on the intent action. The start action posts the notification,
 * moves the service to the foreground with it and adds the overlay view. The stop action calls
 * LockOverlayView.hide, drops the notification and stops the service. The nested receiver clears
 * the running flag and ends the whole process.
 */
package com.telsalor.labs.Antsonscreenfunnyjoke;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RemoteViews;

import unnamed.AppConstants;
import unnamed.LockOverlayView;

public class MyAppLockService extends Service {

    private String logTag = "main";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(logTag, "onCreate");
        super.onCreate();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(logTag, "onStart");
        // Repeated start requests reuse notification id 104, so the notification is replaced
        // rather than duplicated.
        if (intent.getAction().equals(AppConstants.ACTION_START_SERVICE)) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            Intent closeIntent = new Intent(this, CloseActivity.class);

            // The notification's btn view receives the close intent further down.
            final RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.xtra);

            PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                    mainActivityIntent, 0);

            // Both PendingIntents use request code 0, but their intents name different activities,
            // so the system keeps them as separate intents.
            final PendingIntent closePendingIntent = PendingIntent.getActivity(this, 0,
                    closeIntent, 0);


            final Notification.Builder builder = new Notification.Builder(this);
            builder.setTicker(getResources().getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.icon128);
            builder.setContentIntent(pIntent);
            builder.setNumber(100);
            builder.setAutoCancel(true);
            builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            builder.build();

            builder.setContent(notificationView);

            // Taken after setContent: before API 24 each build makes a new Notification.
            final Notification notification = builder.getNotification();

            notificationView.setOnClickPendingIntent(R.id.btn,
                    closePendingIntent);


            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting id 104 and then passing the same id to startForeground leaves a single
            // notification, now tied to the service's foreground state.
            notificationManager.notify(104, notification);

            startForeground(104,
                    notification);

            // full-width, non-interactive overlay along the top of the screen
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSPARENT);
            params.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
            WindowManager windowManager = (WindowManager) getSystemService
                    (WINDOW_SERVICE);
            // Each start action adds a new overlay view, once the overlay grant (asked for from API
            // 23) is given; without it the window manager refuses the view.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))
                windowManager.addView(new LockOverlayView(getApplicationContext()),
                        params);

        } else if (intent.getAction().equals(
                AppConstants.ACTION_STOP_SERVICE)) {
            Log.i("Service", "Received Stop Foreground Intent");
            LockOverlayView.hide();


            // Passing true removes the notification as the service leaves the foreground. stopSelf
            // then ends the service, which runs onDestroy and a second hide call.
            stopForeground(true);
            stopSelf();

        }

        // If the system kills the service, it is not recreated on its own. Only a new start action
        // brings the overlay back.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("Service", "Service destroyed");
        // This covers a service that ends without the stop action, such as CloseActivity's
        // stopService call.
        LockOverlayView.hide();
        super.onDestroy();

    }

    /**
     * The flag is committed before System.exit because System.exit ends the process at once,
     * without the service's onDestroy running.
     */
    public static class NotificationCloseButtonHandler extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.e("Service", "Close Clicked!!");
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "EDGE",
                    Context.MODE_WORLD_READABLE).edit();
            editor.putBoolean(AppConstants.PREF_KEY_RUNNING, false);
            editor.commit();
            System.exit(0);
        }
    }

}
