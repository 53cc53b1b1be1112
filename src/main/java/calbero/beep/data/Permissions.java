/*
 * Tells whether exact alarms may be scheduled: true below API 31 (S), otherwise what
 * AlarmManager.canScheduleExactAlarms reports; when it is false, Loop uses an inexact alarm.
 */
package calbero.beep.data;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

public class Permissions {

    // Exact alarms need no special access before Android 12.
    public static boolean hasExactAlarmPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return manager.canScheduleExactAlarms();
    }

}
