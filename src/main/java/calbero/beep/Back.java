/*
 * Keeps an ongoing, silent, low-importance notification in the foreground that shows the on/off
 * state from App.State and offers two buttons: one toggles the state through the Deep receiver,
 * the other sends CHECK_ACTION back to this service to play a check sound. Update starts the
 * service. onStartCommand first handles the stop and check actions, then either reaches
 * startForeground and stops at once when App.Notice() is false, or stays in the foreground as a
 * sticky service. The channel must exist before startForeground, because the notification is built
 * on that channel id. Notification id 1 is shared by startForeground and the cancel in onDestroy.
 */
package calbero.beep;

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

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import calbero.beep.data.Alarm;
import calbero.beep.data.Alarms;
import calbero.beep.data.App;
import calbero.beep.data.Play;

public class Back extends Service {

    /**
     * Sends the action String.valueOf(true), "true", which matches neither the stop nor the check
     * action, so onStartCommand takes the plain path and rebuilds the notification with the
     * current state; any exception from startForegroundService is swallowed.
     */
    public static void Update() {
        var backIntent = new Intent(App.This, Back.class);
        backIntent.setAction(String.valueOf(ACTION_START_FOREGROUND_SERVICE));
        Log.i("---", "Update");
        try {
            App.This.startForegroundService(backIntent);
        } catch (final Throwable ignored) { }
    }

    public static final boolean ACTION_START_FOREGROUND_SERVICE = true;
    public static final String STOP_FOREGROUND_ACTION = "dv.beep.STOP_FOREGROUND_ACTION";
    public static final String CHECK_ACTION = "dv.beep.CHECK_ACTION";
    /**
     * Distinct request codes keep the three PendingIntents from overwriting one another under
     * FLAG_UPDATE_CURRENT.
     */
    private static final int REQUEST_CODE_STOP = 1001;
    private static final int REQUEST_CODE_OPEN = 1002;
    private static final int REQUEST_CODE_CHECK = 1003;

    /**
     * Called on every start; creating a channel whose id already exists does not reset the
     * importance or sound the user has chosen.
     */
    private void createNotificationChannel(){
        var channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        var notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
    /**
     * The first action button broadcasts the widget toggle to Deep, so it flips the global state
     * rather than stopping this service; its label names the state it will switch to, for example
     * "off" while the state is on.
     */
    private Notification getNotification(){
        var stopI = new Intent(App.This, Deep.class).
                setAction(Deep.ACTION_WIDGET_RECEIVER);
        var openI = new Intent(App.This, Main.class);
        var prevI = new Intent(App.This, Back.class).
                setAction(CHECK_ACTION);

        var flags = PendingIntent.FLAG_UPDATE_CURRENT |  PendingIntent.FLAG_IMMUTABLE ;
        // FLAG_CANCEL_CURRENT drops any earlier toggle PendingIntent, so only the newest
        // notification's button stays valid.
        var stopPI = PendingIntent.getBroadcast(
                App.This, REQUEST_CODE_STOP, stopI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        var openPI = PendingIntent.getActivity(
                App.This, REQUEST_CODE_OPEN, openI, flags);
        var prevPI = PendingIntent.getService(
                App.This, REQUEST_CODE_CHECK, prevI, flags);


        return new NotificationCompat.Builder(App.This, getString(R.string.default_notification_channel_id)) // don't forget create a notification channel first
                .setContentTitle(getString(App.State() ? R.string.butt_on : R.string.butt_off))
                .setContentText(getString(App.State() ? R.string.butt_on : R.string.butt_off))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setSmallIcon(App.State() ? R.drawable.ic_on : R.drawable.ic_off)
                .setContentIntent(openPI) // open activity
                .addAction(R.drawable.ic_off, getString(App.State() ? R.string.butt_off : R.string.butt_on), stopPI)  // toggle state
                .addAction(R.drawable.ic_play, getString(R.string.butt_check), prevPI)  // play with alarm

                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.default_notification_channel_name)))
                .setSound(null)
                .setOngoing(true)
                .build();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        Log.i("---", "startMyOwnForeground");
        try {
            // From Q onward, the media playback foreground type is declared; failures from
            // startForeground are swallowed, so the service can keep running without being in the
            // foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                startForeground(1, getNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            else
                startForeground(1, getNotification());
        } catch (final Throwable ignored) { }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("---", "onCreate");
    };

    @Override
    public void onDestroy() {
        Log.i("---", "onDestroy");
        // Removes notification id 1, the same id passed to startForeground.
        NotificationManager notificationManager = (NotificationManager) App.This.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        super.onDestroy();
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Plays from a copy of the first alarm, made by a save/load round trip so the stored alarm is
     * not changed, or from a default Alarm when none exist; nothing plays while the global state
     * is off, and 21 is passed to Play.
     */
    private void playCheck() {
       var sample = Alarms.First();
       if (sample == null)
           sample = new Alarm();
       else
           sample = new Alarm().load(sample.save());

       if (!App.State()) {return;}
       new Play(sample, 21).start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("---", "onStartCommand");
        // A null intent, as on a sticky restart, skips action handling and goes straight to the
        // foreground path below.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(STOP_FOREGROUND_ACTION)) {
                Log.i("---", "Received Stop Foreground Intent");
                stopSelf();
                stopForeground(true);
                stopSelfResult(startId);
                return START_NOT_STICKY;
            } else if (action.equals(CHECK_ACTION)) {
                Log.i("---", "Received Check Intent");
                playCheck();
            }
        }

        if (!App.Notice()) {
            // A start by startForegroundService must reach startForeground, even to stop at once.
            createNotificationChannel();
            startMyOwnForeground();
            stopSelf();
            stopForeground(true);
            return START_NOT_STICKY;
        }

        createNotificationChannel();
        try {
            startMyOwnForeground();
        } catch (final Throwable ignored) { }
        // START_STICKY lets the system recreate the service after it is killed, delivering a null
        // intent that rebuilds the notification.
        return START_STICKY;
    }
}
