/*
 * Keeps the application context in a static field that onCreate sets, and offers static helpers
 * around it: boolean settings stored in the default shared preferences under fixed keys, string
 * lookup, WorkManager start-up on first use, opening a store page, a time-of-day window check and
 * partial wake locks. The helpers that touch preferences, resources, activities or system services
 * all go through This, so they only work once it has been assigned.
 */
package calbero.beep.data;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import calbero.beep.BuildConfig;

/**
 * The application: keeps the application context in This and the settings flags, which live in
 * the default shared preferences (the same file License and Main use).
 */
public class App extends Application {

    /**
     * Assigned in onCreate and also by BootRescheduleWorker before it restores alarms; Loop reads
     * it as well, so while it is null the helpers that use it throw a NullPointerException.
     */
    public static Context This;

    private static final String STATE = "app_state";
    private static final String NOTICE = "app_notice";
    private static final String NOTICE2 = "app_notice2";
    private static final String THEME = "app_theme";
    private static final String TELL = "app_tell";
    private static final String TIMEPICKER = "app_timepicker";
    private static final String ALT = "app_alt";
    private static final String EXTERNAL = "app_external";
    private static final String EMAIL = "app_email";

    // Long enough for a full alarm play with its snooze rounds.
    private static final long WAKE_TIME = 10 * 60 * 1000L;

    @Override
    public void onCreate() {
        super.onCreate();
        This = this;
    }

    public static Context applicationContext() {
        return This.getApplicationContext();
    }

    // WorkManager is not started by androidx.startup here, so it is initialised on first use.
    public static boolean ensureWorkManagerInitialized(Context context) {
        // The check and the initialisation are not one atomic step: WorkManager.initialize throws
        // IllegalStateException when it is already initialised, and the catch turns that into a
        // second check, so the method returns true whenever some thread has set it up.
        try {
            if (!WorkManager.isInitialized())
                WorkManager.initialize(context, new Configuration.Builder().build());
            return true;
        } catch (IllegalStateException e) {
            // Another thread may have initialised it first.
            return WorkManager.isInitialized();
        }
    }

    public static String String(int id) {
        return This.getString(id);
    }

    public static String Version() {
        return BuildConfig.VERSION_NAME;
    }

    private static SharedPreferences Prefs() {
        return PreferenceManager.getDefaultSharedPreferences(This);
    }

    private static boolean Get(String key, boolean def) {
        return Prefs().getBoolean(key, def);
    }

    private static void Put(String key, boolean value) {
        // apply() changes the in-memory values at once and writes the file in the background, so a
        // Get right after a Put already sees the new value.
        Prefs().edit().putBoolean(key, value).apply();
    }

    // false = sleep: nothing is scheduled or played
    public static boolean State() {
        // Defaults to true, so a fresh install starts awake and Loop arms the enabled alarms.
        return Get(STATE, true);
    }

    public static void State(boolean value) {
        Put(STATE, value);
    }

    public static boolean Notice() {
        return Get(NOTICE, true);
    }

    public static void Notice(boolean value) {
        Put(NOTICE, value);
    }

    public static boolean Notice2() {
        return Get(NOTICE2, false);
    }

    public static void Notice2(boolean value) {
        Put(NOTICE2, value);
    }

    public static boolean Theme() {
        return Get(THEME, false);
    }

    public static void Theme(boolean value) {
        Put(THEME, value);
    }

    public static boolean TellCheck() {
        return Get(TELL, false);
    }

    public static void TellCheck(boolean value) {
        Put(TELL, value);
    }

    public static boolean TimepickerCheck() {
        return Get(TIMEPICKER, false);
    }

    public static void TimepickerCheck(boolean value) {
        Put(TIMEPICKER, value);
    }

    public static boolean isAlt() {
        return Get(ALT, false);
    }

    public static void isAlt(boolean value) {
        Put(ALT, value);
    }

    public static boolean External() {
        return Get(EXTERNAL, false);
    }

    public static void External(boolean value) {
        Put(EXTERNAL, value);
    }

    // written by License
    public static boolean ProCheck() {
        // Read under a literal key rather than one of the constants above, so it must match the
        // key its writer uses.
        return Get("is_pro", false);
    }

    public static String isEmailActivation() {
        return Prefs().getString(EMAIL, "");
    }

    public static void putEmailActivation(String email) {
        Prefs().edit().putString(EMAIL, email).apply();
    }

    // Opens the store page of pkg, or the web page when there is no store app.
    public static void Pack_Rate(String pkg) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because This is an application context, not an
            // activity; if nothing handles the store scheme the web address is tried, and if that
            // also fails nothing happens.
            This.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            try {
                This.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {}
        }
    }

    // Is h:m inside [start, stop)? A start after the stop runs over midnight; equal bounds are the whole day.
    public static boolean Range(int h, int m, int startHour, int startMin, int stopHour, int stopMin) {
        // The time and both bounds become minutes since midnight. For example, with start 22:00
        // (1320) and stop 06:00 (360), start > stop, so 23:30 (1410) and 05:59 (359) are inside
        // and 06:00 (360) is not; from 08:00 to 17:00, 17:00 itself is outside.
        int now = h * 60 + m;
        int start = startHour * 60 + startMin;
        int stop = stopHour * 60 + stopMin;
        if (start < stop) return now >= start && now < stop;
        if (start > stop) return now >= start || now < stop;
        return true;
    }

    public static void Sleep(long ms) {
        try {
            // An interrupt ends the sleep early and is swallowed, so the caller simply carries on.
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {}
    }

    public static PowerManager.WakeLock WakeLock(String tag) {
        PowerManager manager = (PowerManager) This.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // Because of the timeout, the system releases the lock by itself after WAKE_TIME even if
        // WakeLock(lock) is never called.
        lock.acquire(WAKE_TIME);
        return lock;
    }

    public static void WakeLock(PowerManager.WakeLock lock) {
        // isHeld keeps release() away from a lock whose timeout already ran out, which would
        // throw.
        if (lock != null && lock.isHeld()) lock.release();
    }

}
