/*
 * Runs one pass of a clock-chime, test or alarm routine each time execute is handed an intent,
 * driven by settings read from a private SharedPreferences file. execute first loads those
 * settings into instance fields, clamps the counts and hour bounds, and resolves which sound
 * sources to use: a file path, built-in raw resources, or descriptors from an ExtResource language
 * pack. isTime, isTimeV, isWeek and isWeekA read the prefs and bounds that execute has just
 * loaded, so they are only meaningful after that loading step. The two play overloads and Vibra
 * then run the chosen sequence one step at a time, each waiting for its sound to end. Start and
 * done broadcasts bracket every pass, and the "boot" flag is cleared at the end.
 */
package calbero.beep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;

public class WorkerService extends WakeLockService {
	/**
	 * Used only by the path-based play overload, which creates it, releases it in its finally
	 * block and sets it back to null.
	 */
	private MediaPlayer mPlayer = null;

	/**
	 * Name of the preferences file that execute opens in MODE_PRIVATE; every setting below is read
	 * from it.
	 */
	public final static String USER_PREFERENCE = "BEEP_PREFERENCES";

	public static final String PREF_SYSTEM = "PREF_SYSTEM";
	public static final String PREF_PATH = "PREF_PATH";
	private static final String PREF_PATH_START = "PREF_PATH_START";
	public static final String PREF_BEZZV = "PREF_BEZZV";
	public static final String PREF_YOU_SOUND = "PREF_YOU_SOUND";
	public static final String PREF_VOLUME = "PREF_VOLUME";
	public static final String PREF_PLAY = "PREF_PLAY";
	public static final String PREF_PLAYH = "PREF_PLAYH";
	public static final String PREF_VIBRA = "PREF_VIBRA";
	public static final String PREF_OT = "PREF_OT";
	public static final String PREF_DO = "PREF_DOO";
	public static final String PREF_INTERVAL = "PREF_INTERVAL";
	public static final String PREF_FRIDAY = "PREF_FRIDAY";
	public static final String PREF_SATURDAY = "PREF_SATURDAY";
	public static final String PREF_SUNDAY = "PREF_SUNDAY";
	public static final String PREF_MONDAY = "PREF_MONDAY";
	public static final String PREF_TUESDAY = "PREF_TUESDAY";
	public static final String PREF_WEDNESDAY = "PREF_WEDNESDAY";
	public static final String PREF_THURSDAY = "PREF_THURSDAY";
	public static final String PREF_CALL = "PREF_CALL";
	public static final String PREF_RAZ = "PREF_RAZ";
	public static final String PREF_VTIME = "PREF_VTIME";

	/**
	 * Action strings of the broadcasts sent at the start and end of every execute pass; receivers
	 * match on these values only.
	 */
	public static final String INTENT_SERVICE_START = "dv.artem.beep.SERVICE_START";
	public static final String INTENT_SERVICE_DONE = "dv.artem.beep.SERVICE_DONE";

	/**
	 * Hour on a 12-hour clock, 1 to 12, because execute maps the Calendar.HOUR value 0 to 12.
	 */
	int twelveHour;
	String zvuk, zvukstart, zvukstartA, zvukH;
	boolean systemvol, speakrov, bezzvuk, isplay, playh, speak, vibmod,
			vibmodA, issound, speakstart, speakstarts, speakstartsA, speake,
			speaknA, speakeA, speakn;
	boolean speakrov2, speakrov2A, speakA, speakrovA, vibrahour;

	/**
	 * iX gates all playback: play does nothing while it is nonzero. It starts each pass from the
	 * stored call state and is set to 1 when music is playing and dontplay is on, which also
	 * silences every later step of that pass.
	 */
	int delay, volumes, iX, vraz, vrazA, iRaz, delayho;
	boolean dontplay, playeveryhbeep, ampm, otdo, otdoday;
	boolean playhv;
	/**
	 * ot/doo bound the hours of the periodic signal and otv/doov the hours of the quieter volume;
	 * execute caps each at 24 before isTime or isTimeV reads them.
	 */
	int lang, raz, ot, doo, vtime, interval, otv, doov;
	float volume;
	/**
	 * Music-stream volume saved just before each play call and written back in its finally block.
	 */
	private int mCurrentVolume;
	private AudioManager mAudioManager;
	/**
	 * Kept as a field, so a pack loaded in an earlier pass stays set if a later construction
	 * throws NameNotFoundException.
	 */
	private ExtResource mExtRes;

	SharedPreferences prefs;

	public WorkerService() {
		super("WorkerService");

	}

	@Override
	protected void execute(Intent intent) {

		// Sent before any checks, so listeners see a start/done pair for every pass, including
		// passes that play nothing.
		sendBroadcast(INTENT_SERVICE_START, "");

		Calendar c = Calendar.getInstance();
		int sec = c.get(Calendar.SECOND);

		// An intent without a "key" extra is treated as a periodic "repeat" trigger.
		String action = intent.getStringExtra("key");
		if (action == null) {
			action = "repeat";
		}

		prefs = getBaseContext().getSharedPreferences(USER_PREFERENCE,
				Context.MODE_PRIVATE);
		int boot = prefs.getInt("boot", 0);

		// "boot" matches none of the actions below, so a boot pass only sends both broadcasts and
		// clears the flag.
		if (boot == 1)
			action = "boot";

		// Play a notification tone

		if (action.equals("testalarm")
				|| action.equals("test")
				|| ((sec == 0 || sec == 1 || sec == 2)
						&& action.equals("repeat")
						|| (sec == 0 || sec == 1 || sec == 2)
						&& action.equals("alarm"))) {
			// This block runs for "test" and "testalarm" at any second, but for "repeat" and
			// "alarm" only when the current second is 0, 1 or 2, so a trigger delivered later in
			// the minute plays nothing.
			SharedPreferences.Editor ed;

			// Ringing and off-hook both store "1", idle stores "0". The value is committed
			// synchronously and read back into iX below, so every play call is skipped during a
			// call.
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			int call_state = telManager.getCallState();
			switch (call_state) {
			case TelephonyManager.CALL_STATE_RINGING:
				ed = prefs.edit();
				ed.putString(PREF_CALL, "1");
				ed.commit();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				ed = prefs.edit();
				ed.putString(PREF_CALL, "1");
				ed.commit();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				ed = prefs.edit();
				ed.putString(PREF_CALL, "0");
				ed.commit();
				break;
			}

			// Empty-string defaults mean no custom file; later checks use length() > 0 to choose
			// between a file path and a built-in resource.
			zvuk = prefs.getString(PREF_PATH, "");
			zvukstart = prefs.getString(PREF_PATH_START, "");
			zvukstartA = prefs.getString("PREF_PATH_START_A", "");
			systemvol = prefs.getBoolean(PREF_SYSTEM, true);
			issound = prefs.getBoolean(PREF_YOU_SOUND, false);
			bezzvuk = prefs.getBoolean(PREF_BEZZV, false);
			vibmod = prefs.getBoolean(PREF_VIBRA, false);
			vibmodA = prefs.getBoolean("PREF_VIBRA_A", false);
			isplay = prefs.getBoolean(PREF_PLAY, true);
			playh = prefs.getBoolean(PREF_PLAYH, false);
			speak = prefs.getBoolean("PREF_SPEAK", true);
			speakA = prefs.getBoolean("PREF_SPEAK_A", true);
			vibrahour = prefs.getBoolean("PREF_VIBRAINTERVAL", false);
			speakn = prefs.getBoolean("PREF_SPEAKN", false);
			speaknA = prefs.getBoolean("PREF_SPEAKN_A", false);
			speake = prefs.getBoolean("PREF_SPEAKE", false);
			speakeA = prefs.getBoolean("PREF_SPEAKE_A", false);
			speakrov = prefs.getBoolean("PREF_SPEAKROV", false);
			speakrovA = prefs.getBoolean("PREF_SPEAKROV_A", false);
			speakrov2 = prefs.getBoolean("PREF_SPEAKROV2", false);
			speakrov2A = prefs.getBoolean("PREF_SPEAKROV2_A", false);
			speakstart = prefs.getBoolean("PREF_SPEAKSTART", true);
			speakstarts = prefs.getBoolean("PREF_SPEAKSTARTS", false);
			speakstartsA = prefs.getBoolean("PREF_SPEAKSTARTS_A", false);
			dontplay = prefs.getBoolean("PREF_DONTPLAY", false);
			playeveryhbeep = prefs.getBoolean("PREF_HOURBEEP", false);
			ampm = prefs.getBoolean("PREF_AMPM", true);
			boolean vplaysn = prefs.getBoolean("PREF_VPLAYSN", false);
			volumes = Integer.parseInt(prefs.getString(PREF_VOLUME, "100"));

			delay = Integer.parseInt(prefs.getString("PREF_DELAY", "50"));
			delayho = Integer.parseInt(prefs.getString("PREF_DELAYHO", "50"));
			lang = Integer.parseInt(prefs.getString("PREF_LANG", "0"));
			vtime = Integer.parseInt(prefs.getString(PREF_VTIME, "200"));

			// "1" here (set by the call-state switch above) blocks all sound in this pass.
			iX = Integer.parseInt(prefs.getString(PREF_CALL, "0"));
			// Repeat count is kept within 1..12 from above: "15" becomes 12 and "0" becomes 1. A
			// negative value passes through, and play's loop then runs zero times.
			raz = Integer.parseInt(prefs.getString(PREF_RAZ, "1"));
			iRaz = 0;
			if (raz > 12)
				raz = 12;
			if (raz == 0)
				raz = 1;
			// Vibration counts are only capped at 12; a value of 0 makes Vibra do nothing.
			vraz = Integer.parseInt(prefs.getString("PREF_VRAZ", "1"));
			vrazA = Integer.parseInt(prefs.getString("PREF_VRAZ_A", "1"));
			if (vraz > 12)
				vraz = 12;
			if (vrazA > 12)
				vrazA = 12;
			playhv = prefs.getBoolean("PREF_VPLAYH", false);

			try {
				ot = Integer.parseInt(prefs.getString(PREF_OT, "9"));
			} catch (NumberFormatException e) {
				ot = 9;
			}
			try {
				doo = Integer.parseInt(prefs.getString(PREF_DO, "23"));
			} catch (NumberFormatException e) {
				doo = 23;
			}

			otdo = prefs.getBoolean("PREF_OTDO", false);

			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The per-day keys
			// follow that number: on a Monday PREF_OTDO_2, PREF_OT_2 and PREF_DOO_2 apply.
			int day_of_week = Calendar.getInstance().get(
					Calendar.DAY_OF_WEEK);
			otdoday = prefs.getBoolean("PREF_OTDO_" + day_of_week, false);

			if (otdo && otdoday) {
				// A missing per-day key falls back to the general ot read above, but an unparsable
				// one resets to 9, not to the general value.
				try {
					ot = Integer.parseInt(prefs.getString("PREF_OT_"
							+ String.valueOf(day_of_week), String.valueOf(ot)));
				} catch (NumberFormatException e) {
					ot = 9;
				}
				try {
					doo = Integer.parseInt(prefs.getString("PREF_DOO_"
							+ String.valueOf(day_of_week), String.valueOf(doo)));
				} catch (NumberFormatException e) {
					doo = 23;
				}
			}

			// Only the upper bound is clamped. A value of 24 lets isTime include hour 23.
			if (doo > 24)
				doo = 24;
			if (ot > 24)
				ot = 24;

			// The defaults 23 and 9 form a window that crosses midnight, covering hours 23 and 0
			// through 8.
			try {
				otv = Integer.parseInt(prefs.getString("PREF_OTV", "23"));
			} catch (NumberFormatException e) {
				otv = 23;
			}
			try {
				doov = Integer.parseInt(prefs.getString("PREF_DOOV", "9"));
			} catch (NumberFormatException e) {
				doov = 9;
			}

			if (doov > 24)
				doov = 24;
			if (otv > 24)
				otv = 24;

			// A parse failure gives 0, which turns off the periodic branch through its interval >
			// 0 test. Values above 60 are capped, and interval is not used beyond that test.
			int interval;
			try {
				interval = Integer.parseInt(prefs
						.getString(PREF_INTERVAL, "60"));
			} catch (Exception e) {
				interval = 0;
			}
			if (interval >= 60)
				interval = 60;

			// Целочасовий сигнал (обробка 12/24 годин)
			c = Calendar.getInstance();
			// Calendar.HOUR is 0..11, so 15:00 gives 3 and both noon and midnight give 12.
			twelveHour = c.get(Calendar.HOUR);// 12
			if (twelveHour == 0)
				twelveHour = 12;

			// With the hourly-count options on, a 15:00 chime repeats 3 times and vibrates 3
			// times. A speaking pass later resets raz to 1.
			if (playh)
				raz = twelveHour;
			if (playhv)
				vraz = twelveHour;

			int beeparray = R.raw.beep;

			// Обробка звука
			c = Calendar.getInstance();
			int hour_of_day = c.get(Calendar.HOUR_OF_DAY);
			c = Calendar.getInstance();
			int min = c.get(Calendar.MINUTE);

			// Per-hour custom file: at 07:xx the key PREF_PATH_7 replaces the general path if it
			// is non-empty.
			if (issound == false && playeveryhbeep == true) {
				zvukH = prefs.getString("PREF_PATH_" + hour_of_day, "");
				if (zvukH.length() > 0)
					zvuk = zvukH;
			}
			// Inside the otv..doov window the stream volume comes from PREF_VOLUMEHOURV (default
			// 15) instead of PREF_VOLUME, unless system volume is chosen. The next check also
			// turns off vibration in that window.
			if (isTimeV() == true && systemvol == false) {
				volumes = Integer.parseInt(prefs.getString(
						"PREF_VOLUMEHOURV", "15"));
			}
			if (isTimeV() == true && vibrahour == true)
				vibmod = false;

			volume = volumes;

			int beep = R.raw.start;
			int zvukNow = R.raw.now;
			int zvukrov = R.raw.rov;

			// Resolves names such as "m_5" or "h_14" to raw resource ids through reflection. A
			// missing name gives 0.
			int zvukminuts = getResId("m_" + min, R.raw.class);
			int zvukhour = getResId("h_" + hour_of_day, R.raw.class);



			// Языковой пакет для озвучивания времени
			String langpak = prefs.getString("PREF_PAK", "");

			if (speak) {
				beeparray = zvukhour;

			}
			// For alarm and testalarm with alarm speech on, speak is forced true for the rest of
			// the pass. That also sets raz to 1 and clears zvuk below, so the alarm's hour
			// announcement plays once.
			if ((speakA && action.equals("testalarm"))
					|| (speakA && action.equals("alarm"))) {
				speak = true;
				beeparray = zvukhour;

			}

			AssetFileDescriptor abbigbeep = getResources()
					.openRawResourceFd(beeparray);
			AssetFileDescriptor absmin;
			// No minute descriptor is opened at minute 0. The minute announcement is only played
			// when min > 0, which matches this.
			if (min == 0)
				absmin = null;
			else
				absmin = getResources().openRawResourceFd(zvukminuts);

			AssetFileDescriptor abnow = getResources().openRawResourceFd(
					zvukNow);
			AssetFileDescriptor abrov = getResources().openRawResourceFd(
					zvukrov);

			AssetFileDescriptor abstart = getResources().openRawResourceFd(
					beep);

			// The raw resource ids above were already chosen from the 24-hour value. The 12-hour
			// hour only reaches the language-pack name "h_" + hour below.
			if (!ampm)
				hour_of_day = twelveHour;


			// Speaking forces a single hour announcement and drops any custom file. If the pack
			// named by PREF_PAK is not installed, the exception is ignored and the built-in raw
			// descriptors stay in use.
			if (speak == true) {

				raz = 1;
				zvuk = "";

				try {
					mExtRes = new ExtResource(this, langpak);
				} catch (PackageManager.NameNotFoundException e) {

				}

				// All five descriptors are replaced by the pack's files. If a lookup yields null,
				// the descriptor play overload skips that step.
				if (mExtRes != null) {
					abbigbeep = mExtRes.getAssetFileDescriptor("h_"
							+ hour_of_day);

					absmin = mExtRes.getAssetFileDescriptor("m_" + min);

					abnow = mExtRes.getAssetFileDescriptor("now");
					abrov = mExtRes.getAssetFileDescriptor("rov");

					abstart = mExtRes.getAssetFileDescriptor("start");
				}
			}

			// Уведомление
			if (isTime() == true && isWeek() == true && interval > 0
					&& (action.equals("repeat"))) {

				// The periodic signal needs the hour window, an enabled weekday, interval > 0 and
				// a "repeat" action. In order it plays: optional vibration first, start sound,
				// "now", an optional "rov" before the hour, the hour sound raz times, the minutes,
				// an optional "rov" after, and vibration last if not done first.
				if (vibmod == true && vplaysn == true)
					Vibra(this, vraz);

				// Because && binds tighter than ||, this reads as speak && (speakstart ||
				// speakstarts). The custom start file is used only when speakstarts is set and its
				// path is non-empty.
				if (speakstart == true && speak == true || speakstarts == true
						&& speak == true) {
					if (speakstarts == true && zvukstart.length() > 0)
						play(zvukstart, volume, 1, bezzvuk, systemvol, delayho);
					else

						play(volume, 1, abstart, bezzvuk, systemvol, delayho);
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (speak == true && speakn == true) {
					play(volume, 1, abnow, bezzvuk, systemvol, delayho);
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// With speakrov2 the "rov" clip comes before the hour. With speakrov also set, it
				// plays only at minute 0.
				if (speak == true && speakrov2 == true) {
					if (speakrov == false)
						play(volume, 1, abrov, bezzvuk, systemvol, delayho);
					else {
						if (min == 0)
							play(volume, 1, abrov, bezzvuk, systemvol, delayho);
					}
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}


				// The custom file is used only when custom sounds are not switched off, a path is
				// set and speech is off. Otherwise the hour or beep resource plays raz times.
				if (issound == false && zvuk.length() > 0 && speak == false)
					play(zvuk, volume, raz, bezzvuk, systemvol, delayho);
				else
					play(volume, raz, abbigbeep, bezzvuk, systemvol, delayho);

				if (speak == true && min > 0) {

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					play(volume, 1, absmin, bezzvuk, systemvol, delayho);

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				// This is the trailing counterpart of the earlier "rov" step and runs only when it
				// was not placed before the hour.
				if (speak == true && speakrov2 == false && speake == true ) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (speakrov == false)
						play(volume, 1, abrov, bezzvuk, systemvol, delayho);
					else {
						if (min == 0)
							play(volume, 1, abrov, bezzvuk, systemvol, delayho);
					}

				}

				if (vibmod == true && vplaysn == false)
					Vibra(this, vraz);
			}

			// Тест
			if (action.equals("test")) {
				// Same sequence as the periodic branch but with no hour, weekday or interval
				// check. Passing true for bezzvuk2 makes it sound even when the ringer is not in
				// normal mode, provided PREF_PLAY is on.
				if (vibmod == true && vplaysn == true)
					Vibra(this, vraz);
				if (speakstart == true && speak == true || speakstarts == true
						&& speak == true) {
					if (speakstarts == true && zvukstart.length() > 0)
						play(zvukstart, volume, 1, true, systemvol, delayho);
					else
						play(volume, 1, abstart, true, systemvol, delayho);
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (speak == true && speakn == true) {
					play(volume, 1, abnow, true, systemvol, delayho);
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (speak == true && speakrov2 == true) {
					if (speakrov == false)
						play(volume, 1, abrov, true, systemvol, delayho);
					else {
						if (min == 0)
							play(volume, 1, abrov, true, systemvol, delayho);
					}
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				if (issound == false && zvuk.length() > 0 && speak == false)
					play(zvuk, volume, raz, true, systemvol, delayho);
				else
					play(volume, raz, abbigbeep, true, systemvol, delayho);
				if (speak == true && min > 0) {

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					play(volume, 1, absmin, true, systemvol, delayho);

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				if (speak == true && speakrov2 == false && speake == true) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (speakrov == false)
						play(volume, 1, abrov, true, systemvol, delayho);
					else {
						if (min == 0)
							play(volume, 1, abrov, true, systemvol, delayho);
					}

				}
				if (vibmod == true && vplaysn == false)
					Vibra(this, vraz);

			}


			// Будильник
			boolean PlayA = false;
			// Any exception while reading, such as the key holding another type, leaves the alarm
			// disabled.
			try {
				PlayA = prefs.getBoolean("PREF_PLAY_ALARM", false);
			} catch (Exception e) {
			}

			int razA = 0;

			try {
				razA = prefs.getInt("PREF_RAZ_ALARM", 0);
			} catch (Exception e) {
			}

			// The stored count is zero-based: a stored 0 plays the start sound once, and a stored
			// 2 plays it three times.
			razA = razA + 1;

			// The alarm has its own volume (default 8), which replaces the periodic volume for the
			// rest of the pass.
			volumes = Integer.parseInt(prefs.getString("PREF_VOL_A", "8"));
			volume = volumes;

			// Будильник
			if (isWeekA() == true && action.equals("alarm") && PlayA == true
					|| isWeek() == true && action.equals("testalarm")
					&& PlayA == true) {

				// A real alarm checks the alarm weekday flags, while testalarm checks the periodic
				// ones; both need PREF_PLAY_ALARM. Every call passes system = false, so the alarm
				// volume is applied unless music is playing.
				if (vibmodA == true && vplaysn == true)
					Vibra(this, vrazA);
				if (zvukstartA.length() > 0 && speakstartsA == true)
					play(zvukstartA, volume, razA, true, false, delayho);
				else
					play(volume, razA, abstart, true, false, delayho);
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// When a custom start file was played, this adds a second pause of delay before
				// the announcements.
				if (zvukstartA.length() > 0 && speakstartsA == true) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				if (speakA == true && speaknA == true) {
					play(volume, 1, abnow, true, false, delayho);
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (speakA == true && speakrov2A == true) {
					if (speakrovA == false)
						play(volume, 1, abrov, true, false, delayho);
					else {
						if (min == 0)
							play(volume, 1, abrov, true, false, delayho);
					}
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}


				// In this branch speakA forced raz to 1 earlier, so the hour announcement plays
				// once.
				if (speakA == true)
					play(volume, raz, abbigbeep, true, false, delayho);

				if (speakA == true && min > 0) {

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					play(volume, 1, absmin, true, false, delayho);

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				if (speakA == true && speakrov2A == false && speakeA == true) {
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (speakrovA == false)
						play(volume, 1, abrov, true, false, delayho);
					else {
						if (min == 0)
							play(volume, 1, abrov, true, false, delayho);
					}

				}
				if (vibmodA == true && vplaysn == false)
					Vibra(this, vrazA);

			}

		}

		// Runs on every pass, including boot passes and passes where nothing was played. prefs is
		// always set by this point.
		sendBroadcast(INTENT_SERVICE_DONE, "");
		SharedPreferences.Editor ed;
		ed = prefs.edit();
		ed.putInt("boot", 0);
		ed.commit();

	}

	/**
	 * Gives iRepeat pulses of vtime ms. Each pulse after the first starts vtime + 150 ms after the
	 * previous one, leaving about a 150 ms gap: with vtime 200 and 3 pulses they start at 0, 350
	 * and 700 ms. An exception stops the remaining pulses.
	 */
	private void Vibra(Context service, int iRepeat) {
		Vibrator vibrator = (Vibrator) service
				.getSystemService(Context.VIBRATOR_SERVICE);
		try {
			for (int i = 0; i < iRepeat; i++) {
				if (i > 0) {
					Thread.sleep(vtime + 150);
				}
				vibrator.vibrate(vtime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Plays a file path iRepeat times. A volume of exactly 100 means the music stream's maximum,
	 * and any other value is used directly as a stream index (8 means index 8). The volume is
	 * changed only when system is false and no music is playing, and the saved volume is restored
	 * in finally either way. Between repeats it waits delay ms and restarts the clip if it is
	 * still playing. Each repeat waits up to 100 polls of 100 ms, about 10 s.
	 */
	private void play(String sound, float volume, int iRepeat,
			boolean bezzvuk2, boolean system, int delay) {

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (mAudioManager.isMusicActive() && dontplay == true)
			iX = 1;
		if (iX == 0) {
			mPlayer = new MediaPlayer();
			mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int ringermode = mAudioManager.getRingerMode();
			mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
			try {
				mPlayer.setDataSource(sound);
				mPlayer.prepare();

				if (system == false && mAudioManager.isMusicActive() == false) {
					if (volume == 100)
						volume = mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				}

				if (system == false && mAudioManager.isMusicActive() == false)
					mAudioManager.setStreamVolume(
							AudioManager.STREAM_MUSIC, (int) volume, 0);

				for (int i = 0; i < iRepeat; i++) {
					if (i > 0) {
						Thread.sleep(delay);
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
							mPlayer.prepare();
						}
					}
					// Start requires PREF_PLAY and either a normal ringer mode or bezzvuk2 set;
					// otherwise the poll loop sees nothing playing and ends at once.
					if (isplay == true
							&& ringermode == AudioManager.RINGER_MODE_NORMAL
							|| isplay == true && bezzvuk2 == true) {
						mPlayer.start();
					}

					// Wait for media player to finish playing.
					for (int poll = 0; poll < 100; poll++) {
						if (!mPlayer.isPlaying()) {
							break;
						}
						Thread.sleep(100);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;

				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						mCurrentVolume, 0);
			}
		}

	}

	/**
	 * Same steps as the path overload but reads from a resource descriptor and skips a null one.
	 * Each repeat polls up to 190 times at 250 ms, about 47.5 s. Preparation errors are ignored
	 * here, and an exception later in playback ends it through the outer catch.
	 */
	private void play(float volume, int iRepeat, AssetFileDescriptor sound,
			boolean bezzvuk2, boolean system, int delay) {
		if (sound != null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			if (mAudioManager.isMusicActive() && dontplay == true)
				iX = 1;
			if (iX == 0) {
				MediaPlayer player = new MediaPlayer();

				player.reset();
				try {
					player.setDataSource(sound.getFileDescriptor(),
							sound.getStartOffset(), sound.getDeclaredLength());
					player.prepare();
				} catch (IllegalArgumentException e2) {

				} catch (IllegalStateException e2) {

				} catch (IOException e2) {

				}
				mCurrentVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				int ringermode = mAudioManager.getRingerMode();
				player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

				try {
					if (system == false
							&& mAudioManager.isMusicActive() == false) {
						if (volume == 100)
							volume = mAudioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					}
					if (system == false
							&& mAudioManager.isMusicActive() == false)
						mAudioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, (int) volume, 0);

					for (int i = 0; i < iRepeat; i++) {
						if (i > 0) {
							Thread.sleep(delay);
							if (player.isPlaying()) {
								player.stop();
								player.prepare();
							}
						}
						if (isplay == true
								&& ringermode == AudioManager.RINGER_MODE_NORMAL
								|| isplay == true && bezzvuk2 == true) {
							player.start();
						}

						// Wait for media player to finish playing.
						for (int poll = 0; poll < 190; poll++) {
							if (!player.isPlaying()) {
								break;
							}
							Thread.sleep(250);
						}

						sound.close();

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					player.reset();
					player.release();

					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mCurrentVolume, 0);
				}
			}
		}

	}

	/**
	 * Each weekday flag defaults to true, so with no saved settings every day qualifies. Day
	 * numbers follow Calendar: 1 is Sunday and 7 is Saturday.
	 */
	public boolean isWeek() {
		boolean dayOfTheWeek = false;
		Calendar c = Calendar.getInstance();
		int day_of_week = c.get(Calendar.DAY_OF_WEEK);

		if (day_of_week == 1
				&& prefs.getBoolean(PREF_SUNDAY, true) == true
				|| day_of_week == 2
				&& prefs.getBoolean(PREF_MONDAY, true) == true
				|| day_of_week == 3
				&& prefs.getBoolean(PREF_TUESDAY, true) == true
				|| day_of_week == 4
				&& prefs.getBoolean(PREF_WEDNESDAY, true) == true
				|| day_of_week == 5
				&& prefs.getBoolean(PREF_THURSDAY, true) == true
				|| day_of_week == 6 && prefs.getBoolean(PREF_FRIDAY, true)
				== true || day_of_week == 7
				&& prefs.getBoolean(PREF_SATURDAY, true) == true) {
			dayOfTheWeek = true;
		}

		return dayOfTheWeek;
	}

	/**
	 * Same weekday test as isWeek but using the alarm's own PREF_*_ALARM keys, which also default
	 * to true.
	 */
	public boolean isWeekA() {
		boolean dayOfTheWeekA = false;
		Calendar c = Calendar.getInstance();
		int day_of_week = c.get(Calendar.DAY_OF_WEEK);

		if (day_of_week == 1
				&& prefs.getBoolean("PREF_SUNDAY_ALARM", true) == true
				|| day_of_week == 2
				&& prefs.getBoolean("PREF_MONDAY_ALARM", true) == true
				|| day_of_week == 3
				&& prefs.getBoolean("PREF_TUESDAY_ALARM", true) == true
				|| day_of_week == 4
				&& prefs.getBoolean("PREF_WEDNESDAY_ALARM", true) == true
				|| day_of_week == 5
				&& prefs.getBoolean("PREF_THURSDAY_ALARM", true) == true
				|| day_of_week == 6
				&& prefs.getBoolean("PREF_FRIDAY_ALARM", true) == true
				|| day_of_week == 7
				&& prefs.getBoolean("PREF_SATURDAY_ALARM", true) == true) {
			dayOfTheWeekA = true;

		}

		return dayOfTheWeekA;
	}

	/**
	 * True when the current hour is in [ot, doo). With 9 and 23, hours 9 to 22 qualify. When ot >
	 * doo the window wraps midnight: 22 and 6 give hours 22, 23 and 0 to 5. Equal bounds mean all
	 * day.
	 */
	public boolean isTime() {
		boolean HourOfTime = false;

		Calendar c = Calendar.getInstance();
		int day_of_hour = c.get(Calendar.HOUR_OF_DAY);
		if (ot != doo) {
			if (ot < doo) {
				if (day_of_hour >= ot && day_of_hour < doo) {
					HourOfTime = true;
				}
			} else {
				if (ot > doo) {
					if (day_of_hour >= 0 && day_of_hour < doo || day_of_hour >= ot) {
						HourOfTime = true;
					}
				}
			}
		} else {
			// Одинаковые границы — сигнал весь день
			HourOfTime = true;
		}

		return HourOfTime;
	}

	/**
	 * Same half-open rule on otv and doov, except equal bounds give false, unlike isTime. The
	 * defaults 23 and 9 give hours 23 and 0 to 8.
	 */
	public boolean isTimeV() {
		boolean HourOfTimeV = false;

		Calendar c = Calendar.getInstance();
		int day_of_hour = c.get(Calendar.HOUR_OF_DAY);

		if (otv != doov) {
			if (otv < doov) {
				if (day_of_hour >= otv && day_of_hour < doov) {
					HourOfTimeV = true;
				}
			} else {
				if (otv > doov) {
					if (day_of_hour >= 0 && day_of_hour < doov) {
						HourOfTimeV = true;
					} else if (day_of_hour >= otv)
						HourOfTimeV = true;
				}
			}
		}

		return HourOfTimeV;
	}

	/**
	 * Looks up a public static int field by name on the given class. A missing or unreadable field
	 * prints a stack trace and returns 0.
	 */
	public static int getResId(String variableName, Class<?> c) {

		Field field;
		int resId = 0;
		try {
			field = c.getField(variableName);

			try {
				resId = field.getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resId;
	}

	/**
	 * Sends an intent carrying only the action; the extra argument is not attached.
	 */
	private void sendBroadcast(String intentAction, String extra) {
		Intent broadcast = new Intent(intentAction);
		this.sendBroadcast(broadcast);
	}

}
