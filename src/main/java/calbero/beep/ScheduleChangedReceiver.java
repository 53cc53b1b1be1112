/*
 * Restores alarm schedules after boot, an app update, a clock or time-zone change, or (on Android
 * 12 and later) a change in exact-alarm permission. Work starts only once the user has unlocked
 * the device and WorkManager is ready. It then enqueues a durable BootRescheduleWorker job and, on
 * a single background thread, reloads and reschedules alarms at once. The broadcast is kept alive
 * with goAsync until both the immediate restore and the enqueue have settled.
 */
package calbero.beep;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;

import androidx.work.Operation;

import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;
import calbero.beep.data.App;
import calbero.beep.data.BootRescheduleWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScheduleChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "ScheduleChanged";

    /**
     * A single thread runs restorations from successive broadcasts one after another rather than
     * at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The exact-alarm permission action exists only from Android 12 (S), so it is matched only on
     * those versions.
     */
    private static boolean isSupportedAction(String action) {
        return Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equals(action));
    }

    @Override
    public void onReceive(Context context, Intent eventIntent) {
        if (eventIntent == null
                || eventIntent.getAction() == null
                || !isSupportedAction(eventIntent.getAction())) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        UserManager userManager = appContext.getSystemService(UserManager.class);

        // Nothing is restored until the user has unlocked the device.
        if (userManager != null && !userManager.isUserUnlocked()) {
            return;
        }

        // App.This is set before any App helper runs.
        App.This = appContext;
        if (!App.ensureWorkManagerInitialized(appContext)) {
            return;
        }

        final String action = eventIntent.getAction();
        // Back.Update runs only after boot or an app update, below Android 15, and when
        // App.State() is true.
        if ((Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action))
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM
                && App.State()) {
            Back.Update();
        }

        // goAsync keeps the receiver alive past onReceive; the finally block must reach
        // pendingResult.finish on every path.
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        Operation enqueued;
        try {
            enqueued = BootRescheduleWorker.enqueue(appContext, action);
        } catch (RuntimeException exception) {
            Log.e(TAG, "Unable to enqueue durable schedule restoration after " + action, exception);
            enqueued = null;
        }
        final Operation workEnqueue = enqueued;
        EXECUTOR.execute(() -> {
            try {
                // Saved alarms are loaded first, because Repeat and Update act on what Load
                // brought in.
                Alarmd.Load();
                Alarms.Repeat();
                Deep.Update();
            } catch (RuntimeException exception) {
                Log.e(TAG, "Unable to restore schedules immediately after " + action, exception);
            } finally {
                if (workEnqueue != null) {
                    try {
                        // This blocks only the executor thread until WorkManager confirms the job
                        // was stored, so the broadcast is not finished before that.
                        workEnqueue.getResult().get();
                    } catch (Exception exception) {
                        Log.e(TAG, "Unable to persist durable restoration after " + action, exception);
                    }
                }
                pendingResult.finish();
            }
        });
    }
}
