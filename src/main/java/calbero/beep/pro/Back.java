/*
 * Keeps an ongoing on/off notification in the foreground while App.Notice() is true, and stops
 * itself otherwise. Update starts the service. onCreate and onStartCommand then recreate the
 * channel, rebuild the notification from App.State() and call startForeground with id 1, the same
 * id onDestroy cancels. The notification's button broadcasts Deep.ACTION_WIDGET_RECEIVER, which
 * flips the state in Deep and calls Update again, so the text follows the state. App.This is reset
 * to the application context at each entry before intents are built from it.
 */
package calbero.beep.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class Back extends Service {

    public static final String STOP_FOREGROUND_ACTION = "dv.beep.STOP_FOREGROUND_ACTION";

    /**
     * Asks the system to start or restart the service so onStartCommand rebuilds the notification.
     * From Android O a start from the background must use startForegroundService; earlier versions
     * use startService. Any throwable from the request is dropped, so a refused start leaves the
     * current notification as it is.
     */
    public static void Update() {
        final Intent i = new Intent(App.This, Back.class);
        // The action becomes the text of the boolean below, "true". onStartCommand only compares
        // actions with STOP_FOREGROUND_ACTION, so this start takes the ordinary path.
        i.setAction(String.valueOf(ACTION_START_FOREGROUND_SERVICE));
        Log.i("---", "Update");
        int sdk = Build.VERSION.SDK_INT;
        try {
            if (sdk >= Build.VERSION_CODES.O)
                App.This.startForegroundService(i);
            else
                App.This.startService(i);
        } catch (Throwable ignored) {
        }
    }

    public static final boolean ACTION_START_FOREGROUND_SERVICE = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.This = getApplicationContext();
        createNotificationChannel();
        Log.i("---", "onCreate");
        // With notices off, onCreate stops the service and, on O and later, removes the foreground
        // notification without posting one first.
        if (App.Notice()) {
            int sdk = Build.VERSION.SDK_INT;
            try {
                if (sdk >= Build.VERSION_CODES.O)
                    startMyOwnForeground();
                else
                    startForeground(1, getNotification());
            } catch (Throwable ignored) {
            }
        } else {
            stopSelf();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        App.This = getApplicationContext();
        createNotificationChannel();
        Log.i("---", "onStartCommand");
        if (App.Notice()) {
            int sdk = Build.VERSION.SDK_INT;
            try {
                if (sdk >= Build.VERSION_CODES.O)
                    startMyOwnForeground();
                else
                    startForeground(1, getNotification());
            } catch (Throwable ignored) {
            }
        } else {
            // A start by startForegroundService must reach startForeground, even to stop at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startMyOwnForeground();
            stopSelf();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                stopForeground(true);
        }

        // A STOP_FOREGROUND_ACTION intent ends the service even with notices on. It is checked
        // after the foreground step, so the notification is posted and then removed.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(STOP_FOREGROUND_ACTION)) {
                    Log.i("---", "Received Stop Foreground Intent");

                    stopSelf();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        stopForeground(true);

                    stopSelfResult(startId);
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // again with a null intent, which the check above lets through.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("---", "onDestroy");
        NotificationManager mNotificationManager = (NotificationManager) App.This.getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
        super.onDestroy();
    }

    private void startMyOwnForeground() {
        App.This = getApplicationContext();
        Log.i("---", "startMyOwnForeground");
        createNotificationChannel();
        try {
            // From Android Q a foreground service type is declared, here media playback, through
            // ApiHelper; older versions use the two-argument startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ApiHelper.startForeground(this, 1, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            else
                startForeground(1, getNotification());
        } catch (Throwable ignored) {
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApiHelper.prepare();

            // The channel has high importance but no sound, vibration or badge and is hidden on
            // the lock screen. Android accepts creating a channel with an existing id again, so
            // every start can run this.
            NotificationChannel notificationChannel =
                    ApiHelper.createNotificationChannel(
                            getString(R.string.default_notification_channel_id),
                            getString(R.string.default_notification_channel_name),
                            NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);

            NotificationManager notificationManager =
                    ApiHelper.getSystemService(this, NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private Notification getNotification() {
        NotificationCompat.Builder builder =
                null;


            Intent stopI = new Intent(App.This, Deep.class)
                    .setAction(Deep.ACTION_WIDGET_RECEIVER);
            Intent openI = new Intent(App.This, Main.class);
            // Both pending intents use this instance's hashCode() as request code.
            // FLAG_CANCEL_CURRENT replaces an earlier toggle intent, while FLAG_UPDATE_CURRENT
            // keeps the open intent and refreshes its extras.
            PendingIntent stopPI = PendingIntent.getBroadcast(App.This, hashCode(), stopI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            PendingIntent openPI = PendingIntent.getActivity(App.This, hashCode(), openI, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Title, text and small icon show the current state, while the button label shows
                // the opposite one. For example, with App.State() true the title is butt_on and
                // the button reads butt_off, since pressing it toggles the state through Deep.
                builder = new NotificationCompat.Builder(App.This, getString(R.string.default_notification_channel_id))
                        .setContentTitle(getString(App.State() ? R.string.butt_on : R.string.butt_off))
                        .setContentText(getString(App.State() ? R.string.butt_on : R.string.butt_off))
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                        .setSmallIcon((App.State()) ? R.drawable.ic_on : R.drawable.ic_off)
                        .setContentIntent(openPI)
                        .addAction(R.drawable.ic_off, getString(App.State() ? R.string.butt_off : R.string.butt_on), stopPI)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(getString(R.string.default_notification_channel_name)))
                        .setSound(null)
                        .setOngoing(true);
        // On Android S and later this asks the system to show the foreground notification at once
        // instead of deferring it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);

        return builder.build();
    }
}
