package calbero.beep;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;

import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;

/** What the editor and list tests share: Main as the launcher starts it, the looper, the schedules. */
final class Launcher {

    /**
     * Each call gives a fresh Main over emptied data. The list tests count on the two alarms it
     * shows after this.
     */
    static Main start() throws Exception {
        // The store's helper and the in-memory list are static and would keep the last test's data.
        Field helper = Alarmd.class.getDeclaredField("Helper");
        helper.setAccessible(true);
        helper.set(null, null);
        Alarms.Clear();
        // This build's news was seen, so no start-up dialog comes first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("VERSION_CODE", 9000007).commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("calbero.beep", "calbero.beep.Main");
        // visible() attaches the window, so the list rows get laid out and getChildAt finds them.
        Main main = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
        idle();
        return main;
    }

    static void idle() {
        // Moves the clock as well, so tasks posted with a delay of up to 500 ms also run, not only
        // the ones due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static boolean scheduled(long id) {
        AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // An alarm counts as scheduled when its PendingIntent's request code equals the alarm
            // id. The int code is widened to long for the comparison.
            if (shadowOf(alarm.operation).getRequestCode() == id) return true;
        }
        return false;
    }
}
