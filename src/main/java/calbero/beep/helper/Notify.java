/*
 * Posts a high-priority alarm notification after clearing this app's other notifications. It picks
 * a 12-hour or 24-hour time format from the locale's default pattern and registers a silent,
 * non-vibrating channel. The notification carries a dismiss action that broadcasts the
 * notification id to Play.CancelNotification. Tapping it opens Main, unless isNotificationRepeat
 * is set, in which case the tap fires a broadcast PendingIntent for an intent aimed at Deep that
 * carries Play.Active.Alarm.save(). A partial wake lock, capped at 30 seconds, covers the whole
 * build. Id 2003 gets a shorter action label and the "say now" text.
 */
package calbero.beep.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import calbero.beep.Deep;
import calbero.beep.Main;
import calbero.beep.R;
import calbero.beep.data.App;
import calbero.beep.data.Play;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Notify {
    public static void notify(
            final Context context, final int id, String channelid, String channelname, boolean isNotificationRepeat)
    {

        String lastPattern;
        Calendar c = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat();
        String pattern = dateFormat.toLocalizedPattern();
        // The default pattern contains 'h' only for a 12-hour clock. For example, "M/d/yy h:mm a"
        // leads to times like "7:05 PM", while "dd.MM.yy HH:mm" leads to "19:05".
        if (pattern.contains("h")) {
            lastPattern = "h:mm a"; // 12h clock with AM/PM
        } else {
            lastPattern = "HH:mm"; // Fallback to default 24h
        }
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(lastPattern);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder nbc;
        // This removes every notification this app has posted, so only the one built below stays
        // visible.
        nm.cancelAll();

        // Получаем ссылку на PowerManager
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // WakeLock для дополнительной проверки "не спит ли процессор"
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                context.getString(R.string.alarm_notification_channel_id));
        // The timeout frees the lock after 30 seconds even if the method throws before the
        // explicit release at the end.
        wakeLock.acquire(30 * 1000L /*30 секунд*/);

        String NOTIFICATION_CHANNEL_ID = channelid;
        String channelName= channelname;
        // Calling this again with an existing id keeps the user's settings for that channel, so
        // the silent, no-vibration, no-badge setup applies when the channel is first created.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);
        nm.createNotificationChannel(notificationChannel);

        Intent intent = new Intent(context, Play.CancelNotification.class);
        Bundle bundle = new Bundle();
        bundle.putInt("notification_id", id);
        intent.putExtras(bundle);

        // Using the notification id as the request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent alarm_intent = new Intent(context, Main.class);
        Intent notify_intent = new Intent(App.This, Deep.class).setPackage(context.getString(R.string.default_notification_channel_id)).
                setAction("ID_" + App.This.hashCode()).
                putExtra("SAVE", Play.Active.Alarm.save());
        PendingIntent main_pi = PendingIntent.getActivity(context, 0,
                alarm_intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


       String msg =  context.getString(R.string.alarm_dismiss) + ' ' + context.getString(R.string.alarm_alarm);
        String shortMsg = context.getString(R.string.alarm_dismiss);
       // For id 2003 the action shows only the dismiss word, and further down the content text
       // becomes the "say now" line instead of the alarm time.
       if (id == 2003)
           msg = shortMsg;

        String notify = context.getString(R.string.alarm_alarm) + " " + dateFormat2.format(c.getTime());
        String notify_saynow = context.getString(R.string.alarm_saynow) + " " + dateFormat2.format(c.getTime());
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_close, msg, pi).build();

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(Play.Active.Alarm.name)
                .setContentText(notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.ic_alarm)
                .setOnlyAlertOnce(true)
                .addAction(action)
                .setTicker(App.String(R.string.alarm_chnotice))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(main_pi)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true);
                if (id == 2003) {
                  builder.setContentText(notify_saynow);
                }
        nbc = builder.setChannelId(NOTIFICATION_CHANNEL_ID);

        // Both the request code and the intent's action come from App.This.hashCode(), so repeated
        // calls reuse and update the same PendingIntent rather than adding new ones.
        if (isNotificationRepeat) {
            int REQUEST_CODE = App.This.hashCode();
            PendingIntent intent_p = PendingIntent.getBroadcast(App.This, REQUEST_CODE, notify_intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            nbc.setContentIntent(intent_p);
        }

        // Posting under an id that is already shown replaces that notification. The wake lock is
        // released right after posting.
        nm.notify(id, nbc.build());
        wakeLock.release();
    }
}
