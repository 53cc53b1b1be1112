/*
 * Drives alarm playback end to end on Robolectric. setUp maps the media player's descriptor
 * offsets back to raw resource names, and records every clip opened together with the alarm-stream
 * volume at that moment. fire arms an alarm with Loop.Repeat, sends its scheduled PendingIntent
 * and waits for Play.Active to appear. finish then pumps the main looper until the play thread
 * ends, because player and speech callbacks arrive only there. Each test shapes an Alarm from
 * alarm(), runs it through fire, play or ring, and checks the recorded clips, the shadows and what
 * is armed next.
 */
package calbero.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.view.View;

import calbero.beep.data.Alarm;
import calbero.beep.data.Alarms;
import calbero.beep.data.Loop;
import calbero.beep.data.Play;

import dalvik.system.CloseGuard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * An armed alarm fires as AlarmManager fires it: its broadcast reaches Deep, which plays it (Play) and
 * arms the next time; alarm clocks open Note. Sounds, speech, vibration and volume are read from the
 * host's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class FireTest {

    // the raw clips given to the player, in order, and the alarm stream's volume as each was given
    private final List<String> played = Collections.synchronizedList(new ArrayList<>());
    /**
     * Parallel to played: entry i is the STREAM_ALARM volume read at the moment clip i was handed
     * to the player, so a volume set by the play is visible per clip.
     */
    private final List<Integer> volumes = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private AlarmManager manager;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(AlarmManager.class);
        audio = app.getSystemService(AudioManager.class);
        // Alarms is static and would otherwise carry the previous test's alarms into this one.
        Alarms.Clear();
        // fire waits for Play.Active to become non-null, so a play left over from an earlier test
        // would make it return at once with the wrong play.
        Play.Active = null;
        // Exact alarms must be allowed or Loop.Repeat has nothing to schedule and fire finds no
        // alarm to send.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The host's media: each raw clip lasts 10 ms. The app opens clips as descriptors into the
        // package, which are told apart by their offset. (The test leaves its own ones open.)
        CloseGuard.setEnabled(false);
        // Keyed by start offset, because the transform below receives only the descriptor and its
        // offset, and the offset is what tells the clips apart.
        Map<Long, String> clips = new HashMap<>();
        for (Field f : R.raw.class.getFields()) {
            // Each R.raw field is a static int resource id; getInt(null) reads it without an
            // instance.
            AssetFileDescriptor afd = app.getResources().openRawResourceFd(f.getInt(null));
            clips.put(afd.getStartOffset(), f.getName());
            // Registers a 10 ms duration under the clip's name, the same data source the transform
            // returns, so the shadow player can prepare and complete the clip.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getName()), new ShadowMediaPlayer.MediaInfo(10, 0));
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            played.add(clips.get(offset));
            // Read while the player is being given the clip, so it shows the volume Play set
            // before starting it, not the one it restores afterwards.
            volumes.add(audio.getStreamVolume(AudioManager.STREAM_ALARM));
            return clips.get(offset);
        });
    }

    // Short pauses, so that a play takes about a second.
    private static Alarm alarm(long id) {
        Alarm alarm = new Alarm();
        alarm.id = id;
        // Zero pauses and a single round (alarmRepeat 1) keep each play short enough for the 20 s
        // limit in finish.
        alarm.melodyPause = 0;
        alarm.voicePause = 0;
        alarm.vibraPause = 0;
        alarm.alarmRepeat = 1;
        return alarm;
    }

    // Waits up to 10 s for something the play thread does.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 polls of 10 ms, about 10 s. The condition is checked once more so a timeout
        // fails here instead of later.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    // Arms the alarm, then sends its broadcast as AlarmManager does when it is due; Deep runs on the
    // main looper and starts the play.
    private Play fire(Alarm alarm) throws Exception {
        // Schedules the alarm; the test then takes the earliest scheduled alarm, which is this one
        // because nothing else is armed after setUp.
        Loop.Repeat(alarm);
        shadowOf(manager).getNextScheduledAlarm().operation.send();
        // Delivers the broadcast to Deep on the main looper; the play starts on its own thread,
        // hence the wait that follows.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> Play.Active != null);
        return Play.Active;
    }

    // Runs the main looper, where the player's and the speech engine's callbacks arrive, until the
    // play ends (at most 20 s).
    private static void finish(Play play) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (play.isAlive() && System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock by 50 ms so 10 ms clips complete and their
            // callbacks run. join(10) gives the play thread real time to react between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            play.join(10);
        }
        // Fails if the play is still running at the 20 s deadline.
        assertFalse(play.isAlive());
    }

    private List<String> play(Alarm alarm) throws InterruptedException {
        // Starts a Play directly, without scheduling, so the recorders are cleared first and a
        // copy is returned that later clears cannot change.
        played.clear();
        volumes.clear();
        Play play = new Play(alarm, 0);
        play.start();
        finish(play);
        return new ArrayList<>(played);
    }

    private ShadowAlarmManager.ScheduledAlarm armed(long id) {
        // Matches on the PendingIntent's request code; for normal arming this equals the alarm id
        // (7 here). Returns null when nothing with that code is scheduled.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(manager).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == id) return a;
        return null;
    }

    @Test
    public void firedAlarmPlaysAndArmsTheNextTime() throws Exception {
        Alarm alarm = alarm(7);
        alarm.vibra = true;
        alarm.vibraNumber = 1;
        alarm.vibraDuration = 50;
        Alarms.Insert(alarm);

        // The vibration is 1 pulse of 50 ms, so the vibrator shadow must report exactly 50 ms.
        finish(fire(alarm));

        // vibration, then the melody, then the time in recorded clips
        assertEquals(50, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        // The minute digits depend on the clock, so only the shape is checked: the melody clip,
        // then one hour clip and one minute clip, for example [start, h_9, m_41].
        assertTrue(played.toString(), played.toString().matches("\\[start, h_\\d+, m_\\d+]"));
        ShadowAlarmManager.ScheduledAlarm next = armed(7);
        assertNotNull(next);
        // Firing must have armed the same id again, strictly in the future.
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void textToSpeechSaysTheTimeInTheChosenLanguage() throws Exception {
        Alarm alarm = alarm(7);
        alarm.melody = false;
        // voiceData names the speech engine package and androidName the locale; the shadow must
        // list ru-RU as available or the language would be refused.
        alarm.voiceData = "com.google.android.tts";
        alarm.androidName = "ru-RU";
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ru", "RU"));

        Play play = new Play(alarm, 0);
        play.start();
        // Play creates the TextToSpeech on its own thread, so the test waits for the instance to
        // exist.
        await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never initialises by itself; reporting SUCCESS here is what lets the play
        // start speaking.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        finish(play);

        List<String> said = shadowOf(speech).getSpokenTextList();
        assertEquals(said.toString(), 2, said.size());
        // Russian hour forms: 1 час, 2 часа, 5 часов. The minute phrase may be in words, so only
        // the ending is checked.
        assertTrue(said.get(0), said.get(0).matches("\\d+ час(а|ов)?"));
        assertTrue(said.get(1), said.get(1).matches(".+ минут(а|ы)?"));
        // With the melody off and the time spoken by the engine, no raw clip is opened at all.
        assertTrue(played.isEmpty());
        assertTrue(shadowOf(speech).isShutdown());
    }

    @Test
    public void silentModeMediaAndCallsKeepItQuietUnlessIgnored() throws Exception {
        Alarm alarm = alarm(7);
        // With voice off, a heard play is just the melody, so each condition is checked twice:
        // silent without its ignore flag, and [start] with it.
        alarm.voice = false;
        List<String> melody = Collections.singletonList("start");

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(play(alarm).isEmpty());
        alarm.ignoreSilent = true;
        assertEquals(melody, play(alarm));
        // The ringer is reset so the media case below is tested alone.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        shadowOf(audio).setIsMusicActive(true);
        alarm.ignoreMedia = false;
        assertTrue(play(alarm).isEmpty());
        alarm.ignoreMedia = true;
        assertEquals(melody, play(alarm));
        shadowOf(audio).setIsMusicActive(false);

        // The permission is granted so the in-call state can be queried; without it the call check
        // could not see the call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelecomManager.class)).setIsInCall(true);
        assertTrue(play(alarm).isEmpty());
        alarm.ignorePhoneCall = true;
        assertEquals(melody, play(alarm));
    }

    @Test
    public void ownVolumeInsideItsRangeIsSetAndPutBackWithAudioFocus() throws Exception {
        Alarm alarm = alarm(7);
        alarm.voice = false;
        alarm.volumeSystem = false;
        alarm.volumeLevel = 3;
        alarm.volumeRange = true;
        alarm.playFocus = true;
        // One hour either side of now puts the current hour inside the range: at 14 it is 13 to
        // 15. The +23 wraps at midnight: at 0 the start is 23.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        alarm.volumeStartHour = (hour + 23) % 24;
        alarm.volumeStopHour = (hour + 1) % 24;
        // The stream starts at 5 so the play's own level 3 and the restore to 5 can be told apart.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);

        play(alarm);
        assertEquals(Collections.singletonList(3), volumes);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // The play requested transient exclusive focus, and abandoned that same request when it
        // ended.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());

        // outside its range the stream keeps its volume
        alarm.volumeStartHour = (hour + 1) % 24;
        alarm.volumeStopHour = (hour + 2) % 24;
        play(alarm);
        assertEquals(Collections.singletonList(5), volumes);
    }

    @Test
    public void notificationsDismissActionStopsThePlay() throws Exception {
        Alarm alarm = alarm(7);
        alarm.playNotify = true;
        NotificationManager notes = app.getSystemService(NotificationManager.class);

        Play play = new Play(alarm, 0);
        play.start();
        // the melody has started (it ends only when the main looper runs)
        await(() -> played.size() == 1);
        Notification note = shadowOf(notes).getNotification(2003);
        // The first action is the dismiss action; its broadcast is delivered by the idle that
        // follows.
        note.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        finish(play);

        // Passed is set when the play was stopped this way, and only the melody was heard before
        // the stop.
        assertTrue(play.Passed);
        assertEquals(Collections.singletonList("start"), played);
        assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
    }

    // Fires an alarm clock set for now and opens the Note it starts, once its melody is under way.
    private ActivityController<Note> ring(Alarm alarm) throws Exception {
        // Setting the start to the current hour and minute makes the alarm clock due now, so
        // firing it opens Note. Voice is off so one clip marks the melody.
        Calendar now = Calendar.getInstance();
        alarm.alarm = true;
        alarm.voice = false;
        alarm.startHour = now.get(Calendar.HOUR_OF_DAY);
        alarm.startMin = now.get(Calendar.MINUTE);
        Alarms.Insert(alarm);
        fire(alarm);
        // Note is built from the intent the app actually started, so its extras are the ones the
        // play passed.
        await(() -> played.size() == 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Note.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(Note.class, started).setup();
    }

    @Test
    public void alarmClockOpensNoteAndDismissStopsIt() throws Exception {
        Alarm alarm = alarm(7);
        // Three rounds 5 apart would play start three times; the dismiss must cut that to one.
        alarm.alarmRepeat = 3;
        alarm.alarmPause = 5;
        ActivityController<Note> note = ring(alarm);
        Play play = Play.Active;
        assertEquals(View.VISIBLE, note.get().findViewById(R.id.note_snooze).getVisibility());

        note.get().findViewById(R.id.note_dismiss).performClick();
        assertTrue(note.get().isFinishing());
        note.pause().stop().destroy();
        finish(play);
        // the first of three rounds only
        assertEquals(Collections.singletonList("start"), played);

        // with no play active (as after a restart) the cancel broadcast finds nothing to stop
        Play.Active = null;
        app.sendBroadcast(new Intent(app, Note.CancelNotification.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Play.Active);
    }

    @Test
    public void snoozeRingsOnceAlarmRestartMinutesLater() throws Exception {
        Alarm alarm = alarm(7);
        alarm.alarmRestart = 5;
        ActivityController<Note> note = ring(alarm);
        Play play = Play.Active;
        // The snooze is expected at startHour:startMin+5 with zero seconds. Calendar is lenient,
        // so 7:58 gives minute 63, which rolls over to 8:03.
        Calendar snooze = Calendar.getInstance();
        snooze.set(Calendar.HOUR_OF_DAY, alarm.startHour);
        snooze.set(Calendar.MINUTE, alarm.startMin + 5);
        snooze.set(Calendar.SECOND, 0);
        snooze.set(Calendar.MILLISECOND, 0);

        note.get().findViewById(R.id.note_snooze).performClick();
        assertTrue(note.get().isFinishing());
        // The snooze is armed under request code 10007, apart from the alarm's own code 7, so the
        // two can be scheduled at once.
        ShadowAlarmManager.ScheduledAlarm armed = armed(10007);
        assertEquals(snooze.getTimeInMillis(), armed.triggerAtTime);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10007));
        note.pause().stop().destroy();
        // the snooze notification outlives the screen
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10007));
        finish(play);
        // the alarm itself is armed for tomorrow
        assertNotNull(armed(7));

        // the snooze rings, and is not armed again
        played.clear();
        // Cleared so the wait below sees the snooze's own play, not the finished one.
        Play.Active = null;
        armed.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> Play.Active != null);
        finish(Play.Active);
        assertEquals(Collections.singletonList("start"), played);
        // After ringing, the snooze code is gone while code 7 stays armed.
        assertNull(armed(10007));
        assertNotNull(armed(7));
    }
}
