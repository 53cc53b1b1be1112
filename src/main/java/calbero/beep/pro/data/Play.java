/*
 * Plays one time announcement on its own thread. At run it reads the clock, checks call state,
 * ringer mode and music playback, and may raise the stream volume. It then plays melody clips,
 * vibration pulses and the spoken time in an order set by Alarm flags, repeating for snooze runs.
 * Spoken parts use a shared TextToSpeech engine when the voice setting selects it, and otherwise
 * recorded clips from app resources, an installed voice pack or a streamed address. Each wait
 * polls and ends early once Passed is set, which a newer Play or the cancel receiver does. The
 * saved volume and vibrate ringer mode are restored afterwards.
 */
package calbero.beep.pro.data;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import calbero.beep.pro.App;
import calbero.beep.pro.Note;
import calbero.beep.pro.R;
import calbero.beep.pro.helper.Notify;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each instance serves one announcement, and start() runs run() on the new thread. The mode picks
 * what plays: 1 is vibration, 2 is melody and 3 is voice. Mode 0 follows the Alarm flags, 20 and
 * 21 act as 0 after setting Snooze, and 30 speaks the time with streamed hour and minute clips.
 */
public class Play extends Thread {

	/**
	 * The instance that last entered run(). A newer run sets Passed on it so its loops end, and
	 * CancelNotification stops it the same way.
	 */
	public static Play Active;

	/**
	 * Stop flag. Once it is true, sleep() skips waiting, sound() and tell() end their polls, and
	 * vibrate() returns at once. run() sets it when it finishes.
	 */
	public boolean Passed;
	/**
	 * Applied in sound() only with Alarm.playSpeed on Marshmallow or later. voice() sets 1.5
	 * before each fallback clip and nothing resets it, so later clips in the same run keep 1.5.
	 */
	public float speed = 1.0f;
	public Alarm Alarm;
	public boolean Snooze;

	/**
	 * Shared by all instances and kept between runs. It is dropped on failure, so a later call to
	 * speech() builds a new one.
	 */
	private static TextToSpeech Speech;
	private final Bundle mParams = new Bundle();
	/**
	 * Written by TTS callbacks and polled here, where 10 means still waiting. speech() reads it as
	 * the init status, and tell() treats any other value as finished.
	 */
	private int mStatus;
	/**
	 * Language of the chosen TTS locale, set by speech(). These flags pick word forms in getHour,
	 * getMin and getWord.
	 */
	private boolean mRus;
	private boolean mEng;
	private boolean mUkraine;
	private boolean mHungary;
	private boolean mSpain;
	private boolean mPortug;
	private boolean mGerman;
	private AudioManager mAudio;
	/**
	 * Hour on a 12-hour clock, from 1 to 12. It is used for voiceAmPm and for the melodyHours and
	 * vibraHours counts.
	 */
	private int mHours;
	private int mHour;
	private int mMin;
	private Vibrator mVibrator;
	private int mMode;
	/**
	 * 761 marks a mode 20 run. melody() then posts notification 2004, and run() skips notification
	 * 2003.
	 */
	private int mModeNotify;
	/**
	 * Base for streamed preview clips. In mode 1, sound() appends voiceData, "/raw/", the clip
	 * name and ".mp3".
	 */
	private String LISTEN_URL = "https://sounds.example/voicescheck/";

	public Play(Alarm alarm, int mode) {
		Alarm = alarm;
		mMode = mode;
	}

	/**
	 * Hour text for TTS. The Russian and Ukrainian tables have 24 entries, so hour must be 0 to
	 * 23. English uses the singular for 1, so 1 gives "1 hour" and 7 gives "7 hours". Other
	 * languages append a fixed unit, and with no flag set only the number is returned.
	 */
	private String getHour(int hour) {
		if (mRus)
			return ru_hours[hour];
		else if (mEng) {
			if (hour == 0)
				return "zero hours";
			else if (hour == 1)
				return "1 hour";
			else
				return hour + " hours";
		} else if (mHungary)
			return hour + " \u00f3ra";
		else if (mGerman)
			return hour + " stunden ";
		else if (mSpain || mPortug)
			return hour + " horas";
		else if (mUkraine)
			return uk_hours[hour];
		else
			return hour + "";
	}

	/**
	 * Same scheme for minutes. The Russian and Ukrainian tables hold 60 forms, spelling out 1, 2,
	 * 21, 22 and similar values where the grammatical form changes.
	 */
	private String getMin(int min) {
		if (mRus)
			return ru_mins[min];
		else if (mEng) {
			if (min == 0)
				return "zero minutes";
			else if (min == 1)
				return "1 minute";
			else
				return min + " minutes";
		} else if (mUkraine)
			return uk_mins[min];
		else if (mHungary)
			return min + " perc";
		else if (mGerman)
			return min + " minuten";
		else if (mSpain || mPortug)
			return min + " minutos";
		else
			return min + "";
	}

	/**
	 * Index 0 is the word for now and index 1 the word for exactly. Languages without a table get
	 * an empty string.
	 */
	private String getWord(int index) {
		if (mRus)
			return ru_words[index];
		else if (mEng)
			return en_words[index];
		else if (mUkraine)
			return uk_words[index];
		else
			return "";
	}

	private void melody() {
		Log.i("---","Alarm Play: " + mModeNotify);
		// Only mode 20 runs set mModeNotify to 761.
		if (mModeNotify == 761)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				Notify.notify(App.This, 2004, App.This.getString(R.string.play_notification_channel_id), App.This.getString(R.string.app_tellme), false);
		String hourMelody = "";
		// Per-hour melodies indexed by hour of day. An entry is used only on the full hour.
		String[] h = new String[24];
		h[0] = Alarm.hour0;
		h[1] = Alarm.hour1;
		h[2] = Alarm.hour2;
		h[3] = Alarm.hour3;
		h[4] = Alarm.hour4;
		h[5] = Alarm.hour5;
		h[6] = Alarm.hour6;
		h[7] = Alarm.hour7;
		h[8] = Alarm.hour8;
		h[9] = Alarm.hour9;
		h[10] = Alarm.hour10;
		h[12] = Alarm.hour12;
		h[13] = Alarm.hour13;
		h[14] = Alarm.hour14;
		h[15] = Alarm.hour15;
		h[16] = Alarm.hour16;
		h[17] = Alarm.hour17;
		h[18] = Alarm.hour18;
		h[19] = Alarm.hour19;
		h[20] = Alarm.hour20;
		h[21] = Alarm.hour21;
		h[22] = Alarm.hour22;
		h[23] = Alarm.hour23;
		h[11] = Alarm.hour11;
		// At 14:00 h[14] is chosen. At 14:05 hourMelody stays empty, so melodyData plays instead.
		if (mMin == 0) {
			for (int i = 0; i < 24; i++) {
				if (mHour == i) {
					hourMelody = h[i];
					break;
				}
			}
		}
		if (hourMelody.isEmpty())
			hourMelody = Alarm.melodyData;
		// Melody-only mode plays once. With melodyHours the count is the 12-hour value, so 15:00
		// plays three times and 00:00 twelve times. Otherwise melodyNumber is used.
		int c = 1;
		if (mMode == 2) {
			c = 1;
		} else if (Alarm.melodyHours) {
			c = mHours;
		} else {
			c = Alarm.melodyNumber;
		}
		for (int i = 0; i < c; i++) {
			sound(hourMelody, 0);
			sleep(Alarm.melodyPause);
		}
	}

	/**
	 * Once Passed is set, every remaining pause is skipped, so the loops finish at once.
	 */
	private void sleep(int ms) {
		if (!Passed)
			App.Sleep(ms);
	}

	/**
	 * Plays one clip and blocks until it ends, Passed is set, or about 55 s pass. Mode 0 loads
	 * from a URI, a file, app resources or a voice pack, and mode 1 streams from LISTEN_URL. Each
	 * Throwable is swallowed, so a clip that cannot load is silent.
	 */
	private void sound(String path, int mode) {
		final MediaPlayer mp = new MediaPlayer();
		// When the run is already stopped, the player is released without playing.
		if (Passed) {
			mp.stop();
			mp.reset();
			mp.release();
			return;
		}
		mp.setWakeMode(App.This, PowerManager.PARTIAL_WAKE_LOCK);
		Resources res = null;
		AssetFileDescriptor afd = null;
		// Clips bundled in this app's raw resources. A name in this list always loads from the app
		// itself, whatever the voice setting.
		List<String> internalsounds = new ArrayList<>();
		internalsounds.add("beep");
		internalsounds.add("beep2");
		internalsounds.add("start");
		internalsounds.add("kuku");
		internalsounds.add("cuckoo");
		internalsounds.add("kuku3");
		internalsounds.add("icq");
		internalsounds.add("siren");
		internalsounds.add("oldclock");
		internalsounds.add("robot");
		internalsounds.add("chix");
		internalsounds.add("cool");
		internalsounds.add("sklyanki");
		internalsounds.add("gutar");
		internalsounds.add("guitar2");
		internalsounds.add("bell");
		internalsounds.add("bell1");
		internalsounds.add("bell2");
		internalsounds.add("bell3");
		internalsounds.add("bell4");
		internalsounds.add("bell5");
		internalsounds.add("bell6");
		internalsounds.add("bell7");
		internalsounds.add("bell8");
		internalsounds.add("bell9");
		internalsounds.add("bell10");
		internalsounds.add("bell11");
		internalsounds.add("bell12");
		internalsounds.add("bell13");
		internalsounds.add("bell14");
		internalsounds.add("bell15");
		internalsounds.add("dindong");
		internalsounds.add("mayak");
		internalsounds.add("mayak2");
		internalsounds.add("ussr2");
		internalsounds.add("news1");
		internalsounds.add("news2");
		internalsounds.add("ussr3");
		internalsounds.add("ussr4");
		internalsounds.add("ussr5");
		internalsounds.add("ussr7");
		internalsounds.add("ussr8");
		internalsounds.add("dvalarm");
		internalsounds.add("dvbell");
		internalsounds.add("dvteatr");
		internalsounds.add("dvdoorbell");
		internalsounds.add("dvwindows");
		internalsounds.add("windows2");
		internalsounds.add("windows3");
		internalsounds.add("ding3");
		internalsounds.add("alert35");
		internalsounds.add("iphone");
		internalsounds.add("robots");
		internalsounds.add("beeps");
		internalsounds.add("coco2");
		internalsounds.add("moscow");
		internalsounds.add("moscow2");
		internalsounds.add("alisa");
		try {
			// Here the name is either a stored sound path or a voice clip name such as h_7 or m_30
			// built by voice().
			if ((mode == 0) && (!internalsounds.contains(path))) {
				if (path.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())
						|| path.startsWith("EXTERNAL://")) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						if (path.startsWith("EXTERNAL://")) {
							mp.setDataSource(App.This,
									Uri.fromFile(new File(path.replace("EXTERNAL://", ""))));
						} else
							mp.setDataSource(App.This, Uri.parse(path));
					} else
						mp.setDataSource(path.replace("EXTERNAL://", ""));
				} else {
					// With no voice pack selected, the clip is an R.raw field found by reflection.
					// An unknown name throws, and nothing plays.
					if ((Alarm.voiceData.compareTo("none") == 0)
							|| (Alarm.voiceData.compareTo("com.google.android.tts") == 0)
							|| (Alarm.voiceData.compareTo("en_pro") == 0)) {
						String lang = Alarm.voiceData;
						if (lang.compareTo("en_pro") == 0)
							lang = "en";
						res = App.This.getResources();
						afd = res.openRawResourceFd(R.raw.class.getField(path).getInt(null));
					} else {
						// A voice pack is a separate installed package named "calbero.beep."
						// plus voiceData. Its raw clips are found by name with getIdentifier.
						String selvoice = "calbero.beep." + Alarm.voiceData;
						// This throws if the voice pack package is not installed, and the outer
						// catch swallows it.
						res = App.This.getPackageManager().getResourcesForApplication(selvoice);
						afd = res.openRawResourceFd(
								res.getIdentifier(path, "raw", "calbero.beep." + Alarm.voiceData));
					}
					// The offset and declared length select only this clip's bytes within the
					// resource file.
					mp.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(),
							afd.getDeclaredLength());
				}
			}
			if (internalsounds.contains(path)) {
				Log.i("---", Alarm.voiceData + "===== !!!! " + path + " ||| " + R.raw.class.getField(path));
				afd = App.This.getResources().openRawResourceFd(R.raw.class.getField(path).getInt(null));
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			}
			// Preview streaming, with the address built from voiceData and the clip name.
			if (mode == 1) {
				try {
					// On Oreo and older the field switches to plain HTTP and keeps that value for
					// later calls on this instance.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
						LISTEN_URL = "http://sounds.example/voicescheck/";
					}
					mp.setDataSource(LISTEN_URL + "" + Alarm.voiceData + "/raw/" + path + ".mp3");
					Log.e("---", "listen - " + LISTEN_URL);
					mp.setVolume((float) 1, 1);
				} catch (Throwable e) {
				}
				;
			}

			// Routes output to volumeChannel, the stream whose volume run() may set. The legacy
			// stream call is the fallback if the builder throws.
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AudioAttributes attr = new AudioAttributes.Builder()
							.setLegacyStreamType(Alarm.volumeChannel)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.build();
					mp.setAudioAttributes(attr);
				} else {
					mp.setAudioStreamType(Alarm.volumeChannel);
				}
			} catch (Throwable e) {
				mp.setAudioStreamType(Alarm.volumeChannel);
			}

			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					&& Alarm.playSpeed)
				mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
			mp.prepare();
			mp.start();
			// Polls every 25 ms, up to 2200 times, so one clip blocks for at most about 55 s.
			int i = 0;
			while (true) {
				if (i >= 2200)
					break;
				if (!mp.isPlaying() || Passed)
					break;
				sleep(25);
				i++;
			}
			mp.stop();
			mp.reset();
			mp.release();
			// afd is set only for resource clips; URI, file and stream sources leave it null.
			if (afd != null)
				afd.close();
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns true when TTS is ready with a language. On first use it builds the engine and waits
	 * up to 25 s for init (1000 polls of 25 ms). It then takes the locale whose display name
	 * matches Alarm.androidName, ignoring case, if its country variant is available, and falls
	 * back to English. False makes voice() use recorded clips.
	 */
	private boolean speech() {
		// Any voiceData other than the Google engine returns false without starting TTS.
		boolean load = (Alarm.voiceData.compareTo("com.google.android.tts") == 0);
		if (load && (Speech == null)) {
			try {
				// 10 marks a result that has not arrived yet
				mStatus = 10;
				Speech = new TextToSpeech(App.This, status -> mStatus = status);
				int i = 0;
				while (true) {
					if (i >= 1000)
						break;
					if ((mStatus != 10) || Passed)
						break;
					sleep(25);
					i++;
				}
				load = (mStatus == TextToSpeech.SUCCESS);
				// An engine that failed to start is dropped, so the next run starts a new one.
				if (!load) {
					Speech.shutdown();
					Speech = null;
				}
			} catch (Throwable e) {
				Speech = null;
			}
		}
		if (load && (Speech != null)) {
			mParams.clear();
			// The flags are cleared first so no flag from an earlier call stays set.
			mGerman = mPortug = mSpain = mHungary = mUkraine = mEng = mRus = false;
			load = false;
			Locale[] locs = Locale.getAvailableLocales();
			for (Locale loc : locs) {
				try {
					if ((Alarm.androidName.compareToIgnoreCase(loc.getDisplayName()) == 0)
							&& (Speech.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
						mParams.putString("streamType", String.valueOf(Alarm.volumeChannel));
						mParams.putString("utteranceId", "ID");
						Speech.setLanguage(loc);
						final String lang = loc.getLanguage().toLowerCase();
						Log.e("---", "volume: " + (float) Alarm.volumeLevel);
						mRus = lang.startsWith("ru");
						mEng = lang.startsWith("en");
						mUkraine = lang.startsWith("uk");
						mHungary = lang.startsWith("hu");
						mSpain = lang.startsWith("es");
						mPortug = lang.startsWith("pt");
						mGerman = lang.startsWith("de");
						load = true;
						break;
					}
				} catch (Throwable e) {
				}
			}
			// When no locale matches, English is forced, so getHour and getMin produce English
			// text.
			if (!load) {
				try {
					mParams.putString("streamType", String.valueOf(Alarm.volumeChannel));
					mParams.putString("utteranceId", "ID");
					mParams.putFloat("volume", (float) Alarm.volumeLevel);
					Speech.setLanguage(Locale.forLanguageTag("en"));
					mRus = false;
					mEng = true;
					load = true;
				} catch (Throwable e) {
				}
			}
		}
		return load;
	}

	/**
	 * Speaks one text and waits up to about 25 s for done or error. It then stops the engine so
	 * nothing queued carries into the next part.
	 */
	private void tell(String text) {
		if (Passed)
			return;
		if (Speech != null) {
			try {
				mStatus = 10;
				mParams.putString("streamType", String.valueOf(Alarm.volumeChannel));
				// The listener is set first, so an utterance that ends at once is still seen.
				Speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

					public void onStart(String utteranceId) {
					}

					public void onError(String utteranceId) {
						mStatus = TextToSpeech.SUCCESS;
					}

					public void onDone(String utteranceId) {
						mStatus = TextToSpeech.SUCCESS;
					}
				});
				// The bundle's streamType sends speech to volumeChannel.
				Speech.speak(text, TextToSpeech.QUEUE_ADD, mParams, "thisNeedsToBeSet");
				int i = 0;
				while (true) {
					if (i >= 1000)
						break;
					if ((mStatus != 10) || Passed)
						break;
					sleep(25);
					i++;
				}
				Speech.stop();
			} catch (Throwable e) {
				// A failing engine is dropped, and speech() builds a new one on its next call.
				Speech = null;
			}
		}
	}

	/**
	 * Each pulse lasts vibraDuration ms and is followed by vibraPause. The count is the 12-hour
	 * value with vibraHours (9 at 21:00), else vibraNumber.
	 */
	private void vibra() {
		int c = 1;
		if (Alarm.vibraHours) {
			c = mHours;
		} else {
			c = Alarm.vibraNumber;
		}
		for (int i = 0; i < c; i++) {
			vibrate(Alarm.vibraDuration);
			sleep(Alarm.vibraPause);
		}
	}

	/**
	 * Vibrator.vibrate returns at once, so the sleep makes this call block for the pulse length.
	 * The sleep still runs if vibrate throws.
	 */
	private void vibrate(int ms) {
		if (Passed)
			return;
		try {
			mVibrator.vibrate(ms);
		} catch (Throwable e) {
		}
		App.Sleep(ms);
	}

	/**
	 * Speaks the name, the now word, "exactly" before, the hour, the minute and "exactly" after,
	 * each only when its flag is set and each followed by voicePause. Without TTS each part is a
	 * clip. Only the hour and minute clips get mode, so in mode 1 they stream while now and rov
	 * load locally.
	 */
	private void voice(int mode) {
		boolean load = speech();
		// "Exactly" is allowed at any minute unless voiceExactly is set, which limits it to the
		// full hour.
		boolean exAllowed = !Alarm.voiceExactly || (Alarm.voiceExactly && (mMin == 0));
		// The name has no clip form, so it is spoken only through TTS.
		if (load && Alarm.sayName) {
			tell(Alarm.name);
			sleep(Alarm.voicePause);
		}
		if (Alarm.voiceNow) {
			if (load)
				tell(getWord(0));
			else {
				speed = 1.5F;
				sound("now", 0);
			}
			sleep(Alarm.voicePause);
		}
		if (Alarm.voiceExBefore && exAllowed) {
			if (load)
				tell(getWord(1));
			else {
				speed = 1.5F;
				sound("rov", 0);
			}
			sleep(Alarm.voicePause);
		}
		if (Alarm.voiceHour) {
			// With voiceAmPm, the 12-hour value is said; mHour keeps the hour of the day for
			// melody().
			int hour = Alarm.voiceAmPm ? mHours : mHour;
			if (load)
				tell(getHour(hour));
			else {
				speed = 1.5F;
				sound("h_" + hour, mode);
			}
			sleep(Alarm.voicePause);
		}
		if (Alarm.voiceMin) {
			if (load)
				tell(getMin(mMin));
			else {
				speed = 1.5F;
				sound("m_" + mMin, mode);
			}
			sleep(Alarm.voicePause);
		}
		if (Alarm.voiceExAfter && exAllowed) {
			if (load)
				tell(getWord(1));
			else {
				speed = 1.5F;
				sound("rov", 0);
			}
			sleep(Alarm.voicePause);
		}
	}

	private void requestAudioFocus() {
		int resFocus;
		int focusDuration = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
		if (Alarm.focusBefore)
			focusDuration = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
		resFocus = mAudio.requestAudioFocus(mOnAudioFocusChangeListener,
				AudioManager.STREAM_MUSIC,
				focusDuration);
		if (resFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Log.d("---", "Audio focus received");
		} else {
			Log.d("---", "Audio focus NOT received");
		}
	}

	void releaseAudioFocus() {
		mAudio.abandonAudioFocus(mOnAudioFocusChangeListener);
	}

	private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = focusChange -> {
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.i("---", "AUDIOFOCUS_GAIN");
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.e("---", "AUDIOFOCUS_LOSS");
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.e("---", "AUDIOFOCUS_LOSS_TRANSIENT");
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.e("---", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				break;
			default:
		}
	};

	@Override
	public void run() {
		// The lock from App.WakeLock is handed back to App.WakeLock at the end of run().
		AtomicReference<PowerManager.WakeLock> wl = new AtomicReference<>(App.WakeLock(toString()));
		if (mMode == 20) {
			mModeNotify = 761;
		}
		// Stops any earlier announcement before this one becomes Active.
		if (Active != null)
			Active.Passed = true;
		Active = this;
		Passed = false;
		// Mode 20 sets Snooze. Both modes open the Note screen unless notifyHide is set, then play
		// as mode 0.
		if ((mMode == 20) || (mMode == 21)) {
			Snooze = (mMode == 20);
			mMode = 0;
			if (!Alarm.notifyHide)
				App.This.getApplicationContext().startActivity(new Intent(App.This.getApplicationContext(), Note.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (Alarm.playNotify && mModeNotify != 761)
				Notify.notify(App.This, 2003, App.This.getString(R.string.play_notification_channel_id), App.This.getString(R.string.app_tellme), false);
		}
		Calendar calendar = Calendar.getInstance();
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMin = calendar.get(Calendar.MINUTE);
		// Converts to a 12-hour value: 15 gives 3, 12 stays 12, and the next line turns 0 into 12.
		mHours = (mHour > 12 ? mHour - 12 : mHour);
		mHours = mHours == 0 ? 12 : mHours;
		mAudio = (AudioManager) App.This.getSystemService(Context.AUDIO_SERVICE);
		mVibrator = (Vibrator) App.This.getSystemService(Context.VIBRATOR_SERVICE);
		TelephonyManager tm = (TelephonyManager) App.This.getSystemService(Context.TELEPHONY_SERVICE);
		// Saved so it can be restored after playback when setVolume is true.
		int volume = mAudio.getStreamVolume(Alarm.volumeChannel);
		// auto means the app sets its own volume. With volumeRange that holds only inside the
		// window App.Range tests.
		boolean auto = !Alarm.volumeSystem;
		if (!Alarm.volumeSystem && Alarm.volumeRange) {
			auto = App.Range(mHour, mMin,
					Alarm.volumeStartHour, Alarm.volumeStartMin,
					Alarm.volumeStopHour, Alarm.volumeStopMin);
		}
		boolean setVolume = false;
		// Modes 1, 2 and 3 each force one output, and mode 0 follows the Alarm flags. Mode 30
		// turns none of these on, so it never changes the volume.
		boolean vibration = mMode == 1 || (mMode == 0 && Alarm.vibra);
		boolean melody = mMode == 2 || (mMode == 0 && Alarm.melody);
		boolean voice = mMode == 3 || (mMode == 0 && Alarm.voice);
		boolean ringerNormal = true;
		boolean wasVibrate = false;
		try {
			wasVibrate = mAudio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
		} catch (Exception ignored) {
		}
		try {
			ringerNormal = mAudio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		} catch (Exception ignored) {
		}
		boolean isMusic = mAudio.isMusicActive();
		// Volume is set only when melody or voice plays. It also needs auto, or a silent or
		// vibrate ringer with ignoreSilent on.
		setVolume = (auto || (!ringerNormal && Alarm.ignoreSilent)) && (melody || voice);
		// Playback continues when calls are ignored, when call state cannot be read without
		// READ_PHONE_STATE, or when no call is active. The permission test runs first, so
		// getCallState is not reached without permission.
		if (Alarm.ignorePhoneCall
				|| (ContextCompat.checkSelfPermission(App.This, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				|| (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
			// A silent or vibrate ringer blocks playback unless ignoreSilent is set. Active music
			// blocks it unless ignoreMedia is set.
			if ((ringerNormal || Alarm.ignoreSilent) && (!isMusic || Alarm.ignoreMedia)) {

				if (setVolume) {
					try {
						mAudio.setStreamVolume(Alarm.volumeChannel, Alarm.volumeLevel, 0);
					} catch (Exception ignored) {
					}
				}
				// Snooze runs repeat alarmRepeat times, with alarmPause seconds between repeats
				// and none after the last.
				int repeats = Snooze ? Alarm.alarmRepeat : 1;
				if (Alarm.playFocus)
					requestAudioFocus();
				for (int i = 0; i < repeats; i++) {
					// With syncVoice the melody runs on its own thread alongside the voice, and
					// syncVibra does the same for vibration. Otherwise melodyBefore and
					// vibraBefore place each before or after the voice.
					if (melody && Alarm.syncVoice)
						new Thread(this::melody).start();
					if (vibration && Alarm.vibraBefore && !Alarm.syncVibra)
						vibra();
					if (vibration && Alarm.syncVibra)
						new Thread(this::vibra).start();
					Log.i("---", String.valueOf(Alarm.syncVibra));
					if (melody && Alarm.melodyBefore && !Alarm.syncVoice)
						melody();
					if (mMode == 30)
						voice(1);
					if (voice)
						voice(0);
					if (melody && !Alarm.melodyBefore && !Alarm.syncVoice)
						melody();
					if (vibration && !Alarm.vibraBefore && !Alarm.syncVibra)
						vibra();
					if (i < repeats - 1) {
						int j = 0;
						while (j < Alarm.alarmPause) {
							sleep(1000);
							++j;
						}
					}
				}
				if (Alarm.playFocus)
					releaseAudioFocus();
				// Restores the saved volume. If the ringer was on vibrate before, it is set back
				// to vibrate.
				if (setVolume) {
					try {
						mAudio.setStreamVolume(Alarm.volumeChannel, volume, 0);
					} catch (Exception ignored) {
					}
					if (wasVibrate) {
						try {
							mAudio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						} catch (Exception ignored) {
						}
					}
				}
			}
		}
		App.WakeLock(wl.get());
		// Marks this run as finished for the cancel receiver and for later runs.
		Passed = true;
	}

	/**
	 * Removes the notification given in notification_id, using 2003 if that extra is absent. It
	 * then calls Note.notifyCancel and stops the Active run. If no run has started, Active is null
	 * and the exception is swallowed.
	 */
	public static class CancelNotification extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			int id = intent.getIntExtra("notification_id", 2003);
			try {
				((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
				Note.notifyCancel(App.This);
				Play.Active.Passed = true;
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Word tables for TTS text. The hour tables have 24 entries and the minute tables 60, so clock
	 * values index them directly.
	 */
	private static final String[] en_words = { "Now", "Exactly" };
	private static final String[] uk_words = { "зараз", "рівно" };
	private static final String[] ru_words = { "Сейчас", "Ровно"};
	private static final String[] ru_hours = { "0 часов", "1 час", "2 часа", "3 часа", "4 часа", "5 часов",
			"6 часов", "7 часов", "8 часов", "9 часов", "10 часов", "11 часов", "12 часов", "13 часов",
			"14 часов", "15 часов", "16 часов", "17 часов", "18 часов", "19 часов", "20 часов",
			"21 час", "22 часа", "23 часа" };
	private static final String[] ru_mins = { "0 минут", "одна минута", "две минуты", "3 минуты",
			"4 минуты", "5 минут", "6 минут", "7 минут", "8 минут", "9 минут", "10 минут", "11 минут",
			"12 минут", "13 минут", "14 минут", "15 минут", "16 минут", "17 минут", "18 минут",
			"19 минут", "20 минут", "двадцать одна минута", "двадцать две минуты",
			"23 минуты", "24 минуты", "25 минут", "26 минут", "27 минут", "28 минут", "29 минут",
			"30 минут", "тридцать одна минута", "тридцать две минуты", "33 минуты", "34 минуты",
			"35 минут", "36 минут", "37 минут", "38 минут", "39 минут", "40 минут",
			"сорок одна минута", "сорок две минуты", "43 минуты", "44 минуты", "45 минут",
			"46 минут", "47 минут", "48 минут", "49 минут", "50 минут", "пятьдесят одна минута",
			"пятьдесят две минуты", "53 минуты", "54 минуты", "55 минут", "56 минут", "57 минут",
			"58 минут", "59 минут" };

	private static final String[] uk_hours = { "0 годин", "1 година", "2 години", "3 години", "4 години",
			"5 годин", "6 годин", "7 годин", "8 годин", "9 годин", "10 годин",
			"11 годин", "12 годин", "13 годин", "14 годин", "15 годин",
			"16 годин", "17 годин", "18 годин", "19 годин", "20 годин",
			"21 година", "22 години", "23 години"};
	private static final String[] uk_mins = {"0 хвилин", "одна хвилина", "дві хвилини", "3 хвилини", "4 хвилини",
			"5 хвилин", "6 хвилин", "7 хвилин", "8 хвилин", "9 хвилин",
			"10 хвилин", "11 хвилин", "12 хвилин", "13 хвилин", "14 хвилин",
			"15 хвилин", "16 хвилин", "17 хвилин", "18 хвилин", "19 хвилин",
			"20 хвилин", "двадцять одна хвилина", "двадцять дві хвилини",
			"23 хвилини", "24 хвилини", "25 хвилин", "26 хвилин", "27 хвилин", "28 хвилин", "29 хвилин",
			"30 хвилин", "тридцять одна хвилина", "тридцять дві хвилини", "33 хвилини", "34 хвилини",
			"35 хвилин", "36 хвилин", "37 хвилин", "38 хвилин", "39 хвилин", "40 хвилин",
			"сорок одна хвилина", "сорок дві хвилини", "43 хвилини", "44 хвилини",
			"45 хвилин", "46 хвилин", "47 хвилин", "48 хвилин", "49 хвилин", "50 хвилин",
			"п'ятдесят одна хвилина", "п'ятдесят дві хвилини",
			"53 хвилини", "54 хвилини", "55 хвилин", "56 хвилин", "57 хвилин",
			"58 хвилин", "59 хвилин"};

}
