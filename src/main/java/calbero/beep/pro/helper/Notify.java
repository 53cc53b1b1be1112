/*
 * Posts one alarm notification. It first clears every notification this app has posted, then holds
 * a partial wake lock while it builds the new one. On Android O and later it creates a
 * high-importance channel with no sound or vibration. A dismiss action broadcasts the notification
 * id to Play.CancelNotification. The title comes from Play.Active.Alarm.name and the text shows
 * the current time in 12- or 24-hour style. When isNotificationRepeat is set, tapping the
 * notification broadcasts the saved alarm to Deep instead of opening Main.
 */
package calbero.beep.pro.helper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import calbero.beep.pro.App;
import calbero.beep.pro.Deep;
import calbero.beep.pro.Main;
import calbero.beep.pro.R;
import calbero.beep.pro.data.Play;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Notify {

    @SuppressLint("WakelockTimeout")
    public static void notify(Context context, int id, String channelId, String channelName, boolean isNotificationRepeat) {
        Calendar currentCal = Calendar.getInstance();
        String timeFormat;
        // The clock style is detected by checking whether the locale's default SimpleDateFormat
        // pattern contains a lowercase "h". For example, "M/d/yy h:mm a" selects "h:mm a", while
        // "dd.MM.yy HH:mm" has only uppercase H and selects "HH:mm".
        boolean is12HourFormat = new SimpleDateFormat().toLocalizedPattern().contains("h");
        if (is12HourFormat) {
            timeFormat = "h:mm a";
        } else {
            timeFormat = "HH:mm";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        NotificationManager notifManager;
        notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so only the one posted at the
        // end of this method stays visible.
        notifManager.cancelAll();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK;
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(flags, context.getString(R.string.alarm_notification_channel_id));
        // The 30-second timeout releases the lock on its own if anything throws before the release
        // call at the end.
        wakeLock.acquire(30000L);

        int importance = NotificationManager.IMPORTANCE_NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // On O and later the channel's settings win over the builder's, so this silent channel
            // overrides the setDefaults(DEFAULT_SOUND) call below.
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notifManager.createNotificationChannel(notificationChannel);
        }

        Intent destroyAlarm = new Intent(context, Play.CancelNotification.class);
        Bundle bundle = new Bundle();

        // The id is used both as the "notification_id" extra and as the request code. Each id
        // therefore gets its own broadcast PendingIntent, and FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing one with the same id.
        bundle.putInt("notification_id", id);
        destroyAlarm.putExtras(bundle);


        PendingIntent pending_BroadcastStop;
        // FLAG_IMMUTABLE is added only on M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pending_BroadcastStop = PendingIntent.getBroadcast(context, id, destroyAlarm,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pending_BroadcastStop = PendingIntent.getBroadcast(context, id, destroyAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Intent notificationIntent = new Intent(context, Main.class);
        int activityFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            activityFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        @SuppressLint("UnspecifiedImmutableFlag") PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, activityFlags);



        // The action string is built from App.This's hash code, and the current alarm travels
        // under the "SAVE" extra. The same hash code is used as the request code when this intent
        // is wrapped below.
        Intent deepIntent = new Intent(App.This, Deep.class)
                .setPackage(context.getString(R.string.default_notification_channel_id))
                .setAction("ID_" + App.This.hashCode())
                .putExtra("SAVE", Play.Active.Alarm.save());

        String stopPlaying = context.getString(R.string.alarm_dismiss) + " " + context.getString(R.string.alarm_alarm);

        // Id 2003 gets the plain dismiss label. A few lines down, the "say now" string replaces
        // the alarm string in the text.
        if (id == 2003)
            stopPlaying = context.getString(R.string.alarm_dismiss);
        // For example, at 07:05 in 24-hour style the text is the alarm_alarm string followed by "
        // 07:05".
        String alarmTime = context.getString(R.string.alarm_alarm) + " " + sdf.format(currentCal.getTime());
        if (id == 2003)
            alarmTime = context.getString(R.string.alarm_saynow) + " " + sdf.format(currentCal.getTime());

        NotificationCompat.Action dismiss = new NotificationCompat.Action.Builder(R.drawable.ic_close,
                stopPlaying, pending_BroadcastStop).build();

        // setOnlyAlertOnce makes a repost under the same id update quietly, and setAutoCancel
        // removes the notification when it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(Play.Active.Alarm.name)
                .setContentText(alarmTime)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.ic_alarm)
                .setOnlyAlertOnce(true)
                .addAction(dismiss)
                .setTicker(App.String(R.string.alarm_chnotice))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(channelId);
        }

        // Tapping the notification sends the saved alarm to Deep instead of opening Main
        if (isNotificationRepeat) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBuilder.setContentIntent(
                        PendingIntent.getBroadcast(App.This, App.This.hashCode(), deepIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            } else {
                mBuilder.setContentIntent(
                        PendingIntent.getBroadcast(App.This, App.This.hashCode(), deepIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        }

        Notification notification = mBuilder.build();
        // The id passed in is also the notification id, so a repost with the same id replaces the
        // earlier one.
        notifManager.notify(id, notification);
        // The lock is released right after posting. It is held only while the notification is
        // built and posted, not while it is shown.
        wakeLock.release();
    }
}
