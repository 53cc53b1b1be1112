package calbero.beep.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import calbero.beep.Deep;
import calbero.beep.Main;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Schedules each alarm's next time with AlarmManager, as a broadcast to Deep carrying the alarm
 * in "SAVE". Deep plays it and calls Repeat again for the time after.
 */
public class Loop {

    private static final String ACTION = "calbero.beep.LOOP";
    private static final String NEXT = "next_";

    // Arms the next time of the alarm, or cancels it when disabled or in sleep.
    public static void Repeat(Alarm alarm) {
        Context context = App.This;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Deep.class).setAction(ACTION);
        // A value of -1 means no alarm should be armed: the alarm is disabled, the app is in
        // sleep, or no time falls within the week.
        long next = alarm.enabled && App.State() ? Next(alarm, System.currentTimeMillis()) : -1;
        if (next == -1) {
            // The request code is the alarm id cast to int, so each id keeps one pending
            // broadcast. FLAG_NO_CREATE returns null instead of creating one, so cancelling never
            // arms anything.
            PendingIntent pi = PendingIntent.getBroadcast(context, (int) alarm.id, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pi != null) {
                manager.cancel(pi);
                pi.cancel();
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(NEXT + alarm.id).apply();
        } else {
            // The alarm travels serialised in the intent; Deep reads it back from "SAVE".
            intent.putExtra("SAVE", alarm.save());
            PendingIntent pi = PendingIntent.getBroadcast(context, (int) alarm.id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (!Permissions.hasExactAlarmPermission(context)) {
                // Without the exact alarm permission, an inexact while-idle alarm is used, and it
                // may fire late.
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pi);
            } else if (App.isAlt()) {
                // Alternative mode: an alarm clock, which the system never defers (status bar icon).
                PendingIntent show = PendingIntent.getActivity(context, 0, new Intent(context, Main.class),
                        PendingIntent.FLAG_IMMUTABLE);
                manager.setAlarmClock(new AlarmManager.AlarmClockInfo(next, show), pi);
            } else {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pi);
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(NEXT + alarm.id, new SimpleDateFormat("EEE HH:mm").format(next)).apply();
        }
        // the open list redraws its "next" line
        context.sendBroadcast(new Intent("calbero.beep."));
    }

    /**
     * The first time after now (seconds zero) the alarm is due, or -1 when none in the next week.
     * Alarm clock: the start time on the chosen days. Interval: the times the editor's interval
     * preview lists, from start to stop (inclusive), in windows that start on the chosen days; a
     * start at or after the stop runs over midnight, "begin" restarts each hour at :00.
     */
    static long Next(Alarm a, long now) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        // A night window may have started yesterday.
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Covers yesterday plus eight more days, so a weekly alarm is found whatever day it is.
        // The day advances even after a continue.
        for (int d = -1; d <= 7; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (!Day(a, day.get(Calendar.DAY_OF_WEEK))) continue;
            Calendar t = (Calendar) day.clone();
            t.set(Calendar.HOUR_OF_DAY, a.startHour);
            t.set(Calendar.MINUTE, a.startMin);
            t.set(Calendar.SECOND, 0);
            t.set(Calendar.MILLISECOND, 0);
            if (a.alarm) {
                if (t.getTimeInMillis() > now) return t.getTimeInMillis();
                continue;
            }
            Calendar s = (Calendar) t.clone();
            s.set(Calendar.HOUR_OF_DAY, a.stopHour);
            s.set(Calendar.MINUTE, a.stopMin);
            // Example: start 22:00 with stop 02:00 stops at 02:00 the next day. Equal times give a
            // 24-hour window.
            if (a.startHour * 60 + a.startMin >= a.stopHour * 60 + a.stopMin) s.add(Calendar.DAY_OF_MONTH, 1);
            long stop = s.getTimeInMillis();
            int min = a.startMin;
            // The stop time itself is still a valid time.
            while (t.getTimeInMillis() <= stop) {
                if (t.getTimeInMillis() > now) return t.getTimeInMillis();
                t.add(Calendar.MINUTE, a.interval);
                min += a.interval;
                // min tracks the minute within the hour. Example: start 10:50 with interval 20
                // gives 10:50, 11:00, 11:20, 11:40, 12:00 with begin set, and 10:50, 11:10, 11:30
                // without it.
                if (min > 59) {
                    min -= 60;
                    if (a.begin) {
                        t.set(Calendar.MINUTE, 0);
                        min = 0;
                    }
                }
            }
        }
        return -1;
    }

    private static boolean Day(Alarm a, int day) {
        switch (day) {
            case Calendar.MONDAY: return a.dayMon;
            case Calendar.TUESDAY: return a.dayTue;
            case Calendar.WEDNESDAY: return a.dayWed;
            case Calendar.THURSDAY: return a.dayThu;
            case Calendar.FRIDAY: return a.dayFri;
            case Calendar.SATURDAY: return a.daySat;
            // Sunday falls through to this default.
            default: return a.daySun;
        }
    }

}
