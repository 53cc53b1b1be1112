/*
 * Plays one time announcement on its own thread. run() reads the clock and picks melody, vibration
 * and voice from the mode and the Alarm settings, then checks ringer mode, calls and playing
 * media, and plays them in the configured order, optionally repeated with pauses. Voice comes from
 * the TextToSpeech engine (speech(), tell()) or from recorded clips played by sound(). The static
 * Active and the volatile Passed flag let a newer run or CancelNotification stop an older one,
 * because every sleep, clip, utterance and vibration checks Passed. Volume, ringer mode and audio
 * focus are changed only for the playback and restored afterwards.
 */
package calbero.beep.data;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import calbero.beep.Note;
import calbero.beep.R;
import calbero.beep.helper.Notify;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the whole announcement in run() once the thread is started; the constructor only stores the
 * alarm and the mode.
 */
public class Play extends Thread {

    /**
     * getWord indexes these arrays: index 0 is the "now" word and index 1 the "exactly" word of
     * each language.
     */
    private static final String[] en_words = {"Now", "Exactly"};
    private static final String[] uk_words = {"зараз", "рівно"};
    private static final String[] ru_words = {"Сейчас", "Ровно"};
    /**
     * Indexed directly by the hour to be spoken (0..23, or 1..12 with voiceAmPm), each entry
     * already in its grammatical form, so no plural rules are computed.
     */
    private static final String[] ru_hours = {"0 часов", "1 час", "2 часа", "3 часа", "4 часа", "5 часов", "6 часов",
            "7 часов", "8 часов", "9 часов", "10 часов", "11 часов", "12 часов", "13 часов", "14 часов", "15 часов",
            "16 часов", "17 часов", "18 часов", "19 часов", "20 часов", "21 час", "22 часа", "23 часа"};
    /**
     * Sixty entries indexed directly by the minute 0..59, so getMin needs no number grammar for
     * this language.
     */
    private static final String[] ru_mins = {"0 минут", "одна минута", "две минуты", "3 минуты", "4 минуты", "5 минут", "6 минут",
            "7 минут", "8 минут", "9 минут", "10 минут", "11 минут", "12 минут", "13 минут", "14 минут", "15 минут",
            "16 минут", "17 минут", "18 минут", "19 минут", "20 минут", "двадцать одна минута", "двадцать две минуты",
            "23 минуты", "24 минуты", "25 минут", "26 минут", "27 минут", "28 минут", "29 минут", "30 минут",
            "тридцать одна минута", "тридцать две минуты", "33 минуты", "34 минуты", "35 минут", "36 минут",
            "37 минут", "38 минут", "39 минут", "40 минут", "сорок одна минута", "сорок две минуты",
            "43 минуты", "44 минуты", "45 минут", "46 минут", "47 минут", "48 минут", "49 минут", "50 минут",
            "пятьдесят одна минута", "пятьдесят две минуты", "53 минуты", "54 минуты", "55 минут",
            "56 минут", "57 минут", "58 минут", "59 минут"};
    /**
     * Same layout as ru_hours, one grammatical form per hour 0..23.
     */
    private static final String[] uk_hours = {"0 годин", "1 година", "2 години", "3 години", "4 години", "5 годин", "6 годин",
            "7 годин", "8 годин", "9 годин", "10 годин", "11 годин", "12 годин", "13 годин", "14 годин", "15 годин",
            "16 годин", "17 годин", "18 годин", "19 годин", "20 годин", "21 година", "22 години", "23 години"};
    /**
     * Same layout as ru_mins, one entry per minute 0..59.
     */
    private static final String[] uk_mins = {"0 хвилин", "одна хвилина", "дві хвилини", "3 хвилини", "4 хвилини", "5 хвилин", "6 хвилин",
            "7 хвилин", "8 хвилин", "9 хвилин", "10 хвилин", "11 хвилин", "12 хвилин", "13 хвилин", "14 хвилин", "15 хвилин",
            "16 хвилин", "17 хвилин", "18 хвилин", "19 хвилин", "20 хвилин", "двадцять одна хвилина", "двадцять дві хвилини",
            "23 хвилини", "24 хвилини", "25 хвилин", "26 хвилин", "27 хвилин", "28 хвилин", "29 хвилин", "30 хвилин",
            "тридцять одна хвилина", "тридцять дві хвилини", "33 хвилини", "34 хвилини", "35 хвилин",
            "36 хвилин", "37 хвилин", "38 хвилин", "39 хвилин", "40 хвилин", "сорок одна хвилина", "сорок дві хвилини",
            "43 хвилини", "44 хвилини", "45 хвилин", "46 хвилин", "47 хвилин", "48 хвилин", "49 хвилин", "50 хвилин",
            "п'ятдесят одна хвилина", "п'ятдесят дві хвилини", "53 хвилини", "54 хвилини", "55 хвилин",
            "56 хвилин", "57 хвилин", "58 хвилин", "59 хвилин"};

    /**
     * Settings read throughout playback; findSelectedLocale may rewrite its androidName to a
     * language tag.
     */
    public Alarm Alarm;
    /**
     * Volatile because a newer Play's run() and CancelNotification set it from other threads while
     * this thread polls it; once true, sleep, sound, tell and vibrate return early.
     */
    public volatile boolean Passed;
    /**
     * True only for mode 20, which makes run() repeat the whole sequence alarmRepeat times.
     */
    public boolean Snooze;
    /**
     * The most recently started Play; run() marks the previous one Passed before replacing it, so
     * older sequences stop.
     */
    public static Play Active;
    /**
     * Playback rate sound() applies when Alarm.playSpeed is set; voice() raises it to 1.5 for
     * recorded clips.
     */
    public float speed = 1.0f;

    /**
     * Set to 761 only for runs started in mode 20; then melody() posts notification 2004 and run()
     * skips notification 2003.
     */
    private int mModeNotify;
    /**
     * 0 follows the Alarm's own melody, vibra and voice switches, 1 is vibration only, 2 is one
     * melody, 3 is voice only, and 20 or 21 are turned into 0 by run(). 30 plays only voice(1).
     */
    private int mMode;

    public Play(Alarm alarm, int mode) {
        Alarm = alarm;
        mMode = mode;
    }

    private AudioManager mAudio;
    private Vibrator mVibrator;
    /**
     * Written by the TextToSpeech init callback on another thread and read after the init latch,
     * hence volatile.
     */
    private volatile int mStatus;
    private TextToSpeech Speech;
    /**
     * One reused bundle; tell() clears it before each speak, so no extra parameters are passed.
     */
    private final Bundle mParams = new Bundle();
    /**
     * Id and latch of the one utterance tell() is waiting for; callbacks arrive on engine threads
     * and compare ids, so a late callback from a stopped utterance can't release a newer wait.
     */
    private volatile String mUtteranceId;
    private volatile CountDownLatch mUtteranceCompleted;
    /**
     * Language flags set by setLanguageFlags; getHour, getMin and getWord test them in a fixed
     * order.
     */
    private boolean mRus;
    private boolean mEng;
    private int mHour;
    private int mMin;
    /**
     * Hour on a 12-hour dial, 1..12, used as the repeat count for melodyHours and vibraHours and
     * as the spoken hour with voiceAmPm.
     */
    private int mHours;
    /**
     * Kept so releaseAudioFocus abandons the same request; null while no focus is held.
     */
    private AudioFocusRequest mAudioFocusRequest;
    private boolean mUkraine;
    private boolean mHungary, mGerman, mSpain, mPortug;
    /**
     * Focus changes are only logged; playback is neither paused nor lowered when focus is lost.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Log.e("---", "AUDIOFOCUS_LOSS");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Log.e("---", "AUDIOFOCUS_LOSS_TRANSIENT");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            Log.e("---", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Log.i("---", "AUDIOFOCUS_GAIN");
                            break;
                    }
                }
            };

    /**
     * Dismisses the notification id carried in the intent (2003 if absent), tells Note, and sets
     * Passed on the active Play so its loops stop at their next check; any exception is swallowed.
     */
    public static class CancelNotification extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int tempId = intent.getIntExtra("notification_id", 2003);
            try {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tempId);
                Note.notifyCancel(App.This);
                Active.Passed = true;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Waits in 250 ms slices for at most 25 s, so a Passed set elsewhere is noticed within about a
     * quarter second. If the latch is still open (timeout or Passed), the engine is stopped so
     * queued speech doesn't go on after tell() returns.
     */
    private void awaitUtterance(CountDownLatch latch) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(25);
        while (!Passed && latch.getCount() != 0 && System.nanoTime() < deadline)
            latch.await(250, TimeUnit.MILLISECONDS);
        if (latch.getCount() != 0) {
            // An open latch with Passed set is a normal cancellation, so only real timeouts are
            // logged.
            if (!Passed) Log.e("TTS", "Synthesis timed out");
            stopSpeech();
        }
    }

    /**
     * Must run after a successful engine init and before the first speak: it routes speech to the
     * alarm's stream and installs the listener that releases tell()'s latch. Failures are only
     * logged; without the listener each tell() waits out the 25 s limit.
     */
    private void configureSpeech() {
        if (Speech.setAudioAttributes(new AudioAttributes.Builder()
                .setLegacyStreamType(Alarm.volumeChannel)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()) == TextToSpeech.ERROR)
            Log.w("TTS", "Unable to set speech audio attributes");
        // onDone and both onError overloads end the wait, so a failed utterance doesn't block
        // until the timeout.
        if (Speech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }
            @Override
            public void onDone(String utteranceId) {
                finishUtterance(utteranceId);
            }
            @Override
            public void onError(String utteranceId) {
                finishUtterance(utteranceId);
            }
            @Override
            public void onError(String utteranceId, int errorCode) {
                Log.e("TTS", "Synthesis failed, code=" + errorCode);
                finishUtterance(utteranceId);
            }
        }) == TextToSpeech.ERROR)
            Log.w("TTS", "Unable to set utterance progress listener");
        Log.i("TTS", "Initialized engine=" + Speech.getDefaultEngine());
    }

    /**
     * Resolves Alarm.androidName in three steps: display name in the current locale, then a valid
     * language tag, then display names in every available language. The first and third steps
     * rewrite androidName to the tag, so the next run matches at step two. An empty or unmatched
     * name yields the device default.
     */
    private Locale findSelectedLocale() {
        if (Alarm.androidName != null && !Alarm.androidName.isEmpty()) {
            for (Locale pool : Locale.getAvailableLocales()) {
                if (Alarm.androidName.equalsIgnoreCase(pool.getDisplayName())) {
                    Alarm.androidName = pool.toLanguageTag();
                    return pool;
                }
            }
            Locale selected = Locale.forLanguageTag(Alarm.androidName);
            // forLanguageTag accepts almost any text, so the round-trip comparison is required:
            // "ru-RU" passes, while a display name such as "English (United States)" doesn't come
            // back unchanged and goes on to the next step.
            if (!selected.getLanguage().isEmpty() && Alarm.androidName.equalsIgnoreCase(selected.toLanguageTag()))
                return selected;
            // One locale per distinct language, used as display languages so a name stored under
            // another interface language still matches.
            ArrayList<Locale> displayLocales = new ArrayList<>();
            HashSet<String> seen = new HashSet<>();
            for (Locale item : Locale.getAvailableLocales()) {
                if (!item.getLanguage().isEmpty() && seen.add(item.getLanguage()))
                    displayLocales.add(item);
            }
            // Compares every available locale with every display language; this is reached only
            // when the cheaper steps failed.
            for (Locale pool : Locale.getAvailableLocales()) {
                for (Locale item : displayLocales) {
                    if (Alarm.androidName.equalsIgnoreCase(pool.getDisplayName(item))) {
                        Alarm.androidName = pool.toLanguageTag();
                        return pool;
                    }
                }
            }
            Log.w("TTS", "Unable to migrate legacy locale: " + Alarm.androidName);
        }
        return Locale.getDefault();
    }

    /**
     * Copies the latch to a local so tell()'s finally block can't null the field between the check
     * and countDown; the id check ignores callbacks of earlier utterances.
     */
    private void finishUtterance(String utteranceId) {
        CountDownLatch latch = mUtteranceCompleted;
        if (latch != null && utteranceId.equals(mUtteranceId))
            latch.countDown();
    }

    /**
     * Returns the spoken hour phrase for the active language, falling back to the bare number; ru
     * and uk index arrays, so hour must be 0..23. Example: Russian, 21 gives "21 час"; no flag set
     * gives "21".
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
            return hour + " óra";
        else if (mGerman)
            return hour + " stunden ";
        else if (mSpain || mPortug)
            return hour + " horas";
        else if (mUkraine)
            return uk_hours[hour];
        return hour + "";
    }

    /**
     * Same scheme for minutes 0..59. Example: English, 1 gives "1 minute" and 7 gives "7 minutes";
     * Hungarian 7 gives "7 perc".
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

        return min + "";
    }

    /**
     * Only ru, en and uk have words; other languages get "", which tell() skips, though voice()
     * still waits voicePause afterwards.
     */
    private String getWord(int n) {
        if (mRus)
            return ru_words[n];
        else if (mEng)
            return en_words[n];
        else if (mUkraine)
            return uk_words[n];
        return "";
    }

    /**
     * Plays the chosen melody repeat times, waiting melodyPause after each play, including the
     * last. On a full hour a non-empty slot for that hour replaces melodyData. Repeat is 1 in mode
     * 2, the 12-hour dial hour with melodyHours (15:00 gives 3), otherwise melodyNumber.
     */
    private void melody() {

        Log.i("---", "Alarm Play: " + mModeNotify);

        // For runs started in mode 20 the play notification is posted here rather than in run().
        if (mModeNotify == 761) {
            Notify.notify(App.This, 2004, App.This.getString(R.string.play_notification_channel_id), App.This.getString(R.string.app_tellme), false);
        }

        int repeat;
        String hour_melody = "";
        boolean hour_minute = (mMin == 0);
        String[] hour_melodies = {Alarm.hour0, Alarm.hour1, Alarm.hour2, Alarm.hour3,
                Alarm.hour4, Alarm.hour5, Alarm.hour6, Alarm.hour7,
                Alarm.hour8, Alarm.hour9, Alarm.hour10, Alarm.hour11,
                Alarm.hour12, Alarm.hour13, Alarm.hour14, Alarm.hour15,
                Alarm.hour16, Alarm.hour17, Alarm.hour18, Alarm.hour19,
                Alarm.hour20, Alarm.hour21, Alarm.hour22, Alarm.hour23,};
        // Takes slot mHour only at minute 0, so hourly melodies never replace the normal one
        // mid-hour.
        if (hour_minute)
            for (int hour = 0; hour < 24; hour++) {
                if (mHour == hour) {
                    hour_melody = hour_melodies[hour];
                    break;
                }
            }
        // An empty slot means no hourly melody for that hour.
        if (hour_melody.isEmpty()) hour_melody = Alarm.melodyData;

        // Mode 2 is a single melody play regardless of melodyHours or melodyNumber.
        if (mMode == 2) repeat = 1;
        else if (Alarm.melodyHours) repeat = mHours;
        else repeat = Alarm.melodyNumber;

        for (int i = 0; i < repeat; i++) {
            // SayBeep 0, so names outside the bundled list are looked up as URIs, files or
            // voice-pack clips.
            sound(hour_melody, 0);
            sleep(Alarm.melodyPause);
        }

    }

    /**
     * Requests transient focus, exclusive when focusBefore is set, with the same stream as the
     * speech. The result is only logged; playback goes on either way.
     */
    private void requestAudioFocus() {

        int focusGain = Alarm.focusBefore ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;

        mAudioFocusRequest = new AudioFocusRequest.Builder(focusGain)
                .setOnAudioFocusChangeListener(mOnAudioFocusChangeListener)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(Alarm.volumeChannel)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()).build();
        if (mAudio.requestAudioFocus(mAudioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            Log.d("---", "Audio focus received");
        else Log.d("---", "Audio focus NOT received");
    }

    /**
     * Safe to call repeatedly, because the request is cleared after abandoning it.
     */
    void releaseAudioFocus() {
        if (mAudioFocusRequest != null) {
            mAudio.abandonAudioFocusRequest(mAudioFocusRequest);
            mAudioFocusRequest = null;
        }
    }

    /**
     * Takes a wake lock, stops the previous player, reads the time, decides what to play and
     * whether to play at all, plays the sequence Count times, restores volume and ringer, then
     * hands the lock back to App.WakeLock, sets Passed and shuts down TTS.
     */
    @Override
    public void run() {
        AtomicReference<PowerManager.WakeLock> wakeLock = new AtomicReference<>(App.WakeLock(toString()));

        // Mode 20 is recorded for the notifications before mMode is reset to 0 below, because
        // the play notification and melody() read mModeNotify later.
        if (mMode == 20) mModeNotify = 761;

        // Stops any earlier sequence so only one plays at a time.
        if (Active != null) Active.Passed = true;
        Active = this;
        Passed = false;
        // Modes 20 and 21 then behave as mode 0; the Note activity is opened unless notifyHide.
        if ((mMode == 20) || (mMode == 21)) {
            Snooze = (mMode == 20);
            mMode = 0;
            if (!Alarm.notifyHide)App.This.getApplicationContext().startActivity(
                    new Intent(App.This.getApplicationContext(), Note.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        }

        // Notification 2003 is skipped for mode-20 runs, whose melody() posts 2004 instead.
        if (Alarm.playNotify && mModeNotify != 761)
            Notify.notify(App.This, 2003, App.This.getString(R.string.play_notification_channel_id), App.This.getString(R.string.app_tellme), false);

        Calendar calendar = Calendar.getInstance();
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMin = calendar.get(Calendar.MINUTE);
        // 12-hour dial: 0 becomes 12, 13 becomes 1, and 12 stays 12.
        mHours = mHour > 12 ? mHour - 12 : mHour;
        mHours = mHours != 0 ? mHours : 12;

        mAudio = (AudioManager) App.This.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) App.This.getSystemService(Context.VIBRATOR_SERVICE);
        // Saved so the stream volume can be restored after playing.
        int AlarmVolume = mAudio.getStreamVolume(Alarm.volumeChannel);
        // AlarmRange true means the app sets its own volume; with volumeRange that holds only
        // inside the start-to-stop window that App.Range checks.
        boolean AlarmRange = !Alarm.volumeSystem;

        if (!Alarm.volumeSystem && Alarm.volumeRange)
            AlarmRange = App.Range(mHour, mMin, Alarm.volumeStartHour, Alarm.volumeStartMin, Alarm.volumeStopHour, Alarm.volumeStopMin);

        // Mode 0 follows the Alarm switches; modes 1, 2 and 3 force a single kind; mode 30 sets
        // none of the three.
        boolean vibra = (mMode == 1) || (mMode == 0 && Alarm.vibra);
        boolean melody = (mMode == 2) || (mMode == 0 && Alarm.melody);
        boolean voice = (mMode == 3) || (mMode == 0 && Alarm.voice);
        boolean vibrate;
        try {
            // The ringer mode is read twice; on errors vibrate becomes false and sound_mode true,
            // so an unreadable ringer acts like normal mode.
            vibrate = (mAudio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
        } catch (Exception ignored) {
            vibrate = false;
        }
        boolean sound_mode;
        try {
            sound_mode = (mAudio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
        } catch (Exception ignored) {
            sound_mode = true;
        }
        boolean media = mAudio.isMusicActive();

        // The volume is forced when inside the volume range, or when a non-normal ringer is
        // ignored, and only if something audible plays. Example: volumeSystem off and volumeRange
        // off give AlarmRange true, so melody or voice plays at volumeLevel.
        boolean SystemSet = AlarmRange || !sound_mode && Alarm.ignoreSilent;
        boolean SetVolume = SystemSet && (melody || voice);
        boolean PhoneCall = false;
        // Call detection needs READ_PHONE_STATE; without it, or on any exception, PhoneCall stays
        // false and playback goes ahead.
        if (!Alarm.ignorePhoneCall && ContextCompat.checkSelfPermission(App.This, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            try {
                TelecomManager telecomManager = (TelecomManager) App.This.getSystemService(Context.TELECOM_SERVICE);
                PhoneCall = telecomManager != null && telecomManager.isInCall();
            } catch (Throwable ignored) {
            }

        // Stay silent during a call, in silent mode or while media is playing, unless told to ignore them
        if (!PhoneCall && (sound_mode || Alarm.ignoreSilent) && (!media || Alarm.ignoreMedia)) {

            if (SetVolume)
                try {
                    mAudio.setStreamVolume(Alarm.volumeChannel, Alarm.volumeLevel, AudioManager.ADJUST_SAME);
                } catch (Exception ignored) {
                }

            // Snooze runs repeat alarmRepeat times; others play once.
            int Count = Snooze ? Alarm.alarmRepeat : 1;

            if (Alarm.playFocus)
                requestAudioFocus();

            // Passed is checked before each repetition, so a cancel ends the loop after the
            // current step.
            for (int i = 0; i < Count && !Passed; i++) {

                // With syncVoice or syncVibra the melody or vibration runs on its own unjoined
                // thread alongside the voice; the Passed set at the end of run() stops it at its
                // next check.
                if (melody && Alarm.syncVoice) new Thread(this::melody).start();
                if (vibra && (Alarm.vibraBefore) && !Alarm.syncVibra) vibra();
                if (vibra && (Alarm.syncVibra)) new Thread(this::vibra).start();

                Log.i("---", String.valueOf(Alarm.syncVibra));

                // Sequential order: vibration before, melody before, voice, melody after,
                // vibration after, each chosen by its Before flag.
                if (melody && (Alarm.melodyBefore) && !Alarm.syncVoice) melody();
                // SayBeep 1 changes only how the hour and minute clips are loaded.
                if (mMode == 30) {
                    voice(1);
                }
                if (voice) {
                    voice(0);
                }
                if (melody && (!Alarm.melodyBefore) && !Alarm.syncVoice) melody();
                if (vibra && (!Alarm.vibraBefore) && !Alarm.syncVibra) vibra();

                // Pauses alarmPause seconds between repetitions, one second at a time so Passed
                // ends it early, and not after the last.
                if (i < Count - 1) {
                    for (int pause = 0; pause < Alarm.alarmPause && !Passed; pause++)
                        sleep(1000);
                }
            }

            if (Alarm.playFocus)
                releaseAudioFocus();

            // Puts back the volume read before playing; changing a stream volume can move the
            // ringer out of vibrate, so vibrate mode is set again if it was on.
            if (SetVolume) {
                try {
                    mAudio.setStreamVolume(Alarm.volumeChannel, AlarmVolume, AudioManager.ADJUST_SAME);
                } catch (Exception ignored) {
                }
                if (vibrate) try {
                    mAudio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } catch (Exception ignored) {
                }
            }

        }

        // Setting Passed here also ends any detached melody or vibration thread still running.
        App.WakeLock(wakeLock.get());
        Passed = true;
        shutdownSpeech();
    }

    /**
     * Skips the wait once Passed is set; a wait already in App.Sleep is not cut short.
     */
    private void sleep(int time) {
        if (!Passed) App.Sleep(time);
    }

    /**
     * Says the name (TTS only), "now", "exactly" before, hour, minute and "exactly" after, as the
     * Alarm flags choose, with voicePause after each. speech() decides on every call between TTS
     * and recorded clips named "now", "rov", "h_<hour>" and "m_<minute>".
     */
    private void voice(int SayBeep) {
        boolean speech = speech();

        // True when voiceExactly is off, otherwise only on the full hour. Example: with
        // voiceExactly on, 14:00 gets the word and 14:05 does not.
        boolean Exactly = (!Alarm.voiceExactly || mMin == 0);

        if (speech) {
            // No recorded clip exists for the name, so it is said only through TTS.
            if (Alarm.sayName) {
                tell(Alarm.name);
                sleep(Alarm.voicePause);
            }
        }
        // A failed TTS setup falls back to the clip at 1.5 speed instead of staying silent.
        if (Alarm.voiceNow) {
            if (speech) tell(getWord(0));
            else {
                speed = 1.5f;
                sound("now", 0);
            }
            sleep(Alarm.voicePause);
        }
        if (Alarm.voiceExBefore && Exactly) {
            if (speech) tell(getWord(1));
            else {
                speed = 1.5f;
                sound("rov", 0);
            }
            sleep(Alarm.voicePause);
        }
        if (Alarm.voiceHour) {
            // The twelve-hour value is only said; mHour keeps the hour of the day for melody().
            int hour = Alarm.voiceAmPm ? mHours : mHour;
            if (speech) tell(getHour(hour));
            else {
                speed = 1.5f;
                // Example: 21:00 gives clip "h_9" with voiceAmPm and "h_21" without it.
                sound("h_" + hour, SayBeep);
            }

            sleep(Alarm.voicePause);
        }
        if (Alarm.voiceMin) {
            if (speech) tell(getMin(mMin));
            else {
                speed = 1.5f;
                sound("m_" + mMin, SayBeep);
            }
            sleep(Alarm.voicePause);
        }
        if (Alarm.voiceExAfter && Exactly) {
            if (speech) tell(getWord(1));
            else {
                speed = 1.5f;
                sound("rov", 0);
            }
            sleep(Alarm.voicePause);
        }
        // The recorded voice's speed is not the melody's.
        speed = 1.0f;
    }

    private void sound(String soundname, int SayBeep) {
        MediaPlayer mp = new MediaPlayer();
        AssetFileDescriptor afd = null;

        // Checked after creating the player, so a cancelled run releases it without loading
        // anything.
        if (Passed) {
            mp.release();
            return;
        }
        // Keeps the CPU awake while the clip plays even if the caller's wake lock ends.
        mp.setWakeMode(App.This, PowerManager.PARTIAL_WAKE_LOCK);

        // Membership in this list decides the loading route below.
        ArrayList<String> default_vadia = new ArrayList<>();
        default_vadia.add("beep");default_vadia.add("beep2");default_vadia.add("start");default_vadia.add("kuku");default_vadia.add("cuckoo");default_vadia.add("kuku3");default_vadia.add("icq");default_vadia.add("siren");default_vadia.add("oldclock");
        default_vadia.add("robot");default_vadia.add("chix");default_vadia.add("cool");default_vadia.add("sklyanki");default_vadia.add("gutar");default_vadia.add("guitar2");default_vadia.add("bell");default_vadia.add("bell1");default_vadia.add("bell2");default_vadia.add("bell3");
        default_vadia.add("bell4");default_vadia.add("bell5");default_vadia.add("bell6");default_vadia.add("bell7");default_vadia.add("bell8");default_vadia.add("bell9");default_vadia.add("bell10");default_vadia.add("bell11");default_vadia.add("bell12");default_vadia.add("bell13");default_vadia.add("bell14");default_vadia.add("bell15");default_vadia.add("dindong");
        default_vadia.add("mayak");default_vadia.add("mayak2");default_vadia.add("ussr2");default_vadia.add("news1");default_vadia.add("news2");default_vadia.add("ussr3");default_vadia.add("ussr4");default_vadia.add("ussr5");
        default_vadia.add("ussr7");default_vadia.add("ussr8");default_vadia.add("dvalarm");default_vadia.add("dvbell");default_vadia.add("dvteatr");default_vadia.add("dvdoorbell");default_vadia.add("dvwindows");default_vadia.add("windows2");default_vadia.add("windows3");
        default_vadia.add("ding3");default_vadia.add("alert35");default_vadia.add("iphone");default_vadia.add("robots");default_vadia.add("beeps");default_vadia.add("coco2");default_vadia.add("moscow");default_vadia.add("moscow2");default_vadia.add("alisa");default_vadia.add("dvold");default_vadia.add("vokzal");

        // Bundled melodies are always taken from the app's own raw resources
        boolean defaul = true;
        // Only with SayBeep 0 does a name outside the list take the URI, file or voice-pack route;
        // SayBeep 1 keeps defaul true for clip names like "h_9".
        if (SayBeep == 0 && !(default_vadia.contains(soundname))) defaul = false;

        try {
            if (!defaul) {
                if (soundname.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())
                        || soundname.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())
                        || soundname.startsWith("EXTERNAL://")) {
                    if (soundname.startsWith("EXTERNAL://"))
                        mp.setDataSource(App.This, Uri.fromFile(new File(soundname.replace("EXTERNAL://", ""))));
                    else
                        mp.setDataSource(App.This, Uri.parse(soundname));
                } else {
                    // These voiceData values use the app's own raw resources; a name with no R.raw
                    // field throws NoSuchFieldException, which the outer catch logs, and nothing
                    // plays.
                    if ((Alarm.voiceData.compareTo("none") == 0) || (Alarm.voiceData.compareTo("com.google.android.tts") == 0) || (Alarm.voiceData.compareTo("en_pro") == 0)) {
                        if (Alarm.voiceData.compareTo("en_pro") == 0)
                            afd = (App.This.getResources()).openRawResourceFd(R.raw.class.getField(soundname).getInt(null));

                        else afd = (App.This.getResources()).openRawResourceFd(R.raw.class.getField(soundname).getInt(null));
                    } else {
                        // Any other voiceData names an installed package
                        // "calbero.beep.<voiceData>" whose raw resources hold the clips; a missing
                        // package or clip throws and is logged below.
                        PackageManager pm = App.This.getPackageManager();
                        Resources res = pm.getResourcesForApplication("calbero.beep." + Alarm.voiceData);
                        afd = res.openRawResourceFd(res.getIdentifier(soundname, "raw", "calbero.beep." + Alarm.voiceData));
                    }
                    // Offset and length are needed because a raw resource is a slice of a larger
                    // file, not a file of its own.
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                }
            } else {
                if ((default_vadia.contains(soundname))) {
                    Log.i("---", Alarm.voiceData + "===== !!!! " + soundname + " ||| " + R.raw.class.getField(soundname));
                    afd = (App.This.getResources()).openRawResourceFd(R.raw.class.getField(soundname).getInt(null));
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                }
            }

            // With SayBeep 1 the source is also set to a network address built from voiceData and
            // the name; any failure in this step is ignored.
            if (SayBeep == 1) {
                try {
                    mp.setDataSource("https://voicehost.example/voicescheck/" + Alarm.voiceData + "/raw/" + soundname + ".mp3");
                    Log.e("---", "listen - https://voicehost.example/voicescheck/");
                    mp.setVolume(1.0F, 1.0F);
                } catch (Throwable ignored) {
                }
            }
            // Attributes are set before prepare() so the clip plays on the alarm's chosen stream.
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(Alarm.volumeChannel)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());

            if (Alarm.playSpeed)
                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));

            // prepare() is synchronous, so a network source blocks this thread until it loads.
            mp.prepare();
            mp.start();

            // Polls every 25 ms; 2200 polls cap a clip at about 55 s, and Passed ends it at once.
            for (int i = 0; i < 2200; i++) {
                if (!mp.isPlaying()) break;
                if (!Passed) sleep(25);
                else break;
            }

        } catch (Throwable e) {
            Log.e("---", "sound " + soundname, e);
        } finally {
            // Each cleanup step is guarded on its own, so one failure doesn't skip the release or
            // leave the descriptor open.
            try {
                if (mp.isPlaying()) mp.stop();
            } catch (Throwable ignored) {
            }
            try {
                mp.reset();
            } catch (Throwable ignored) {
            }
            try {
                mp.release();
            } catch (Throwable ignored) {
            }
            try {
                if (afd != null) afd.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Queues one utterance with a fresh id and blocks until its done or error callback, 25 s, or
     * Passed. It returns at once when Passed is set, there is no engine or the text is empty, and
     * also when speak() reports ERROR. Interrupts restore the thread's flag and stop the engine.
     */
    private void tell(String message) {
        if (Passed || Speech == null || message == null || message.isEmpty()) return;

        CountDownLatch completed = new CountDownLatch(1);
        String utteranceId = UUID.randomUUID().toString();
        // The latch is published before speak(), so a callback that arrives quickly still finds
        // it.
        mUtteranceCompleted = completed;
        mUtteranceId = utteranceId;
        try {
            mParams.clear();
            // QUEUE_ADD keeps speech already queued; awaitUtterance stops the engine if this
            // utterance doesn't finish.
            if (Speech.speak(message,
                    TextToSpeech.QUEUE_ADD,
                    mParams, utteranceId) == TextToSpeech.ERROR) {
                Log.e("TTS", "TextToSpeech.speak returned ERROR");
                return;
            }
            awaitUtterance(completed);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stopSpeech();
        } catch (RuntimeException e) {
            Log.e("TTS", "Unable to synthesize speech", e);
            stopSpeech();
        } finally {
            // Clears the fields only if they still belong to this call.
            if (utteranceId.equals(mUtteranceId)) {
                mUtteranceId = null;
                mUtteranceCompleted = null;
            }
        }
    }

    /**
     * Returns whether TTS can be used now, and only when voiceData selects the TTS engine. The
     * engine is created once and awaited for up to 10 s in 250 ms slices; on failure it is shut
     * down and Speech left null, so a later call tries again. Each call then resolves the locale,
     * checks it is available, picks a voice and sets the language flags; an unavailable language
     * returns false so voice() uses clips.
     */
    private boolean speech() {
        boolean speech = "com.google.android.tts".equals(Alarm.voiceData);

        if (speech && (Speech == null)) {
            boolean initialized = false;
            CountDownLatch init = new CountDownLatch(1);
            try {
                // Preset to ERROR so a timeout with no callback counts as failure.
                mStatus = TextToSpeech.ERROR;
                Speech = new TextToSpeech(App.applicationContext(), status -> {
                    mStatus = status;
                    init.countDown();
                });
                long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
                while (!Passed && init.getCount() != 0 && System.nanoTime() < deadline)
                    init.await(250, TimeUnit.MILLISECONDS);
                // Passed, a timeout or a non-SUCCESS status all disable speech for this call.
                if (Passed || init.getCount() != 0 || mStatus != TextToSpeech.SUCCESS) {
                    speech = false;
                } else
                    initialized = true;
                if (initialized)
                    configureSpeech();
                else
                    shutdownSpeech();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                shutdownSpeech();
                speech = false;
            } catch (RuntimeException e) {
                Log.e("TTS", "Unable to initialize TTS", e);
                shutdownSpeech();
                speech = false;
            }
        }
        if (speech && Speech != null) {
            Locale selectedLocale = findSelectedLocale();
            // Negative results mean missing or unsupported, so setLanguage is attempted only when
            // some form of the language is available.
            int result = Speech.isLanguageAvailable(selectedLocale) >= 0
                    ? Speech.setLanguage(selectedLocale) : TextToSpeech.LANG_NOT_SUPPORTED;
            if (result >= 0) {
                selectOfflineVoice(selectedLocale);
                setLanguageFlags(selectedLocale);
            } else {
                speech = false;
                Log.e("TTS", "Language is unavailable: " + selectedLocale.toLanguageTag());
            }
        }
        return speech;
    }

    /**
     * Stops current and queued speech but keeps the engine for later utterances.
     */
    private void stopSpeech() {
        TextToSpeech tts = Speech;
        if (tts != null) {
            try {
                tts.stop();
            } catch (RuntimeException e) {
                Log.w("TTS", "Unable to stop TTS", e);
            }
        }
    }

    /**
     * The field is cleared first so tell() and speech() see no engine; speech() will create a new
     * one on its next call.
     */
    private void shutdownSpeech() {
        TextToSpeech tts = Speech;
        Speech = null;
        if (tts != null) {
            try {
                tts.stop();
                tts.shutdown();
            } catch (RuntimeException e) {
                Log.w("TTS", "Unable to shut down TTS", e);
            }
        }
    }

    /**
     * Keeps the current voice only if it is installed and has exactly this locale, otherwise the
     * first installed voice of the locale; the first installed voice that needs no network
     * replaces either and ends the search. Example: network voice A then offline voice B gives B.
     * With no match the engine keeps its own voice.
     */
    private void selectOfflineVoice(Locale selectedLocale) {
        Voice selectedVoice = Speech.getVoice();
        // A voice marked not installed can't be used, so it is dropped even if the engine chose
        // it.
        if (selectedVoice != null && (!selectedLocale.equals(selectedVoice.getLocale())
                || selectedVoice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)))
            selectedVoice = null;
        Set<Voice> available = Speech.getVoices();
        if (available != null) {
            for (Voice voice : available) {
                if (!selectedLocale.equals(voice.getLocale())
                        || voice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED))
                    continue;
                if (selectedVoice == null)
                    selectedVoice = voice;
                // Offline voices win over network ones.
                if (!voice.isNetworkConnectionRequired()) {
                    selectedVoice = voice;
                    break;
                }
            }
        }
        if (selectedVoice != null
                && Speech.setVoice(selectedVoice) == TextToSpeech.SUCCESS
                && selectedVoice.isNetworkConnectionRequired())
            Log.i("TTS", "Selected voice requires a network connection");
    }

    /**
     * Derives the flags from the lowercased ISO language code, so every region of a language
     * counts; other languages leave all flags false and get bare numbers.
     */
    private void setLanguageFlags(Locale selectedLocale) {
        String language = selectedLocale.getLanguage().toLowerCase(Locale.ROOT);
        mRus = language.startsWith("ru");
        mEng = language.startsWith("en");
        mUkraine = language.startsWith("uk");
        mHungary = language.startsWith("hu");
        mSpain = language.startsWith("es");
        mPortug = language.startsWith("pt");
        mGerman = language.startsWith("de");
    }

    /**
     * Pulses count times with vibraPause after each. Example: vibraHours at 15:10 gives 3 pulses.
     */
    private void vibra() {
        int count = (Alarm.vibraHours) ? mHours : Alarm.vibraNumber;
        for (int i = 0; i < count; i++) {
            vibrate(Alarm.vibraDuration);
            sleep(Alarm.vibraPause);
        }
    }

    /**
     * Vibration is asynchronous, so the thread itself waits duration ms to space the pulses; a
     * vibrator error is ignored and the wait still happens.
     */
    private void vibrate(int duration) {
        if (!Passed) {
            try {
                mVibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
            } catch (Throwable ignored) {
            }
            // Uses App.Sleep directly, because Passed was already checked above.
            App.Sleep(duration);
        }
    }

}
