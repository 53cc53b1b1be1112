/*
 * Schedules or cancels the repeating wake-up broadcast to RepeatingAlarmService through
 * AlarmManager, and stores the computed first-run time under "nextrun" in the shared preference
 * file. The alignment flag is read from that same file. Widget calls setAlarm when playback is
 * switched on. The cancel at the start and the final schedule both use the same PendingIntent key
 * (same target class, request code 0), so each call replaces the previous schedule.
 */
package calbero.beep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ServiceUtils {
  private final static String USER_PREFERENCE = "BEEP_PREFERENCES";

  static SharedPreferences prefs;

  private final static String PREF_INTERVALP = "PREF_INTERVALP";

  public static void setAlarm(Context context, int timer) {
    AlarmManager as = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent stint = new Intent(context, RepeatingAlarmService.class);
    PendingIntent stpi = PendingIntent.getBroadcast(context, 0, stint, 0);
    // Drops any schedule registered for the same target and request code before the new one is
    // set.
    as.cancel(stpi);
    // Intervals above 60 minutes are capped at 60, so the period is at most one hour. Zero or
    // negative values skip scheduling and go to the cancel branch.
    if(timer >= 60) {
      timer = 60;
    }
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent i = new Intent(context, RepeatingAlarmService.class);

    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
    prefs = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
    boolean alignToHour = prefs.getBoolean(PREF_INTERVALP, true);
      if(timer > 0) {
        // startalarm
        int fs = Calendar.getInstance().get(Calendar.SECOND);
        int rs = 60 - fs;
        int fm = Calendar.getInstance().get(Calendar.MINUTE);
        int rm = 60 - fm;

        if(!alignToHour) {
          rm = timer;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Unaligned example at 10:17:45 with timer 15: fs=45, rs=15, rm=15, so offset = 15 + 14*60
        // = 855 s, and the first run is 10:32:00, on a whole minute.
        int offsetSeconds = rs + (rm - 1) * 60;
        // Aligned to the start of the current hour
        if(alignToHour) {
          // Aligned example at 10:17:45: offset = -(17*60 + 45) = -1065 s, which moves the start
          // back to 10:00:00 of the current hour. Later runs then fall on multiples of timer
          // minutes after the hour.
          offsetSeconds = -((fm * 60) + (fs));
        }
        calendar.add(Calendar.SECOND, offsetSeconds);

        // Only the time of day is stored, with no date.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        String startt = df.format(calendar.getTime());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nextrun", startt);
        editor.commit();

        // Period in milliseconds: timer 15 gives 15*60*1000 = 900000.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (timer * 60 * 1000), pi);
      }
      else {
        am.cancel(pi);
      }
  }


}
