package calbero.beep;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

/**
 * The nested classes keep the KitKat-only setExact call out of code reached on older devices.
 */
public class SdkSpecificScheduler {
	/**
	 * sets an alarm (with wall clock time). On SDK 19 or more a single exact alarm is set and the interval is not used,
	 * below SDK 19 a repeating alarm is set.
	 * 
	 * @param am
	 *            the AlarmManager
	 * @param elapsed
	 *            the time the alarm will be triggered
	 * @param interval
	 *            the interval between each alarm repetitions
	 * @param pi
	 *            the pending intent to be triggered.
	 */
	public static void ScheduleRepeat(AlarmManager am, long elapsed, long interval, PendingIntent pi) {
		// On SDK 19 and later the interval is dropped and the alarm fires once, so the caller must
		// schedule the next alarm each time it fires, or no further alarms follow.
		if (isSDK19())
			Scheduler_SDK19.ScheduleRepeating(am, elapsed, pi);
		else
			Scheduler_SDK7.ScheduleRepeating(am, elapsed, interval, pi);
	}

	/** find out if the current device is using android SDK 19 or more. */
	public static boolean isSDK19() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/** SDK API >= 19 : set a single exact alarm. */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static class Scheduler_SDK19 {
		/**
		 * setExact is used because from SDK 19 repeating alarms are inexact and may be batched;
		 * the time is wall clock, so a change of the device clock shifts when it fires.
		 */
		static void ScheduleRepeating(AlarmManager alarmManager, long triggerAtTime,
									  PendingIntent operation) {
			/** RTC_WAKEUP wakes up the device to fire the pending intent. 	 */
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, operation);
		}
	}
	/** SDK API < 19 : Use the original Schedule Repeat */
	public static class Scheduler_SDK7 {
		static void ScheduleRepeating(AlarmManager alarmManager, long triggerAtTime, long interval,
									  PendingIntent operation) {
			/** RTC_WAKEUP wakes up the device to fire the pending intent. 	 */
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, operation);
		}
	}
}
