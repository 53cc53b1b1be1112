/*
 * Robolectric tests that drive the app from outside its main list and check the effects on shared
 * static state: the App state flag, the Alarms list, the Alarmd store and the shadow
 * AlarmManager's scheduled alarms. Most tests seed the store through store(), then fire a service
 * command, a widget click, a preferences row, a broadcast or a boot event. Text-to-speech plays
 * are observed through spoken(), which is called after a play is started because it picks up the
 * newest TextToSpeech instance. setUp resets the store's static helper and the list before each
 * test, since both outlive a single test.
 */
package calbero.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import calbero.beep.data.Alarm;
import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;
import calbero.beep.data.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The ways the app is driven from outside its list: the foreground service's notification, the
 * home-screen widget, the tell-me launcher entry, the dvbeep broadcasts and the restore after boot.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideTest {

    /**
     * The Robolectric application, used both as the context for system services and as the app's
     * static App.This.
     */
    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points App.This at this test's application before any store or list call is made.
        App.This = app;
        // The store keeps its helper, and the list its alarms, from the previous test.
        Field helper = Alarmd.class.getDeclaredField("Helper");
        // setAccessible lets set() write the static field whatever its access modifier; passing
        // null as the target works because the field is static.
        helper.setAccessible(true);
        helper.set(null, null);
        Alarms.Clear();
        alarms = app.getSystemService(AlarmManager.class);
        // Exact alarms are allowed here, so the scheduled-alarm counts below are not affected by
        // the permission; LoopTest covers the case where it is refused.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Marks the default locale as available, so the shadow engine accepts the language it is
        // asked to speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    }

    // An alarm in the store that speaks its name and the time through the TTS engine.
    private static void store(String name) {
        Alarm alarm = new Alarm();
        alarm.name = name;
        // With the melody off and sayName on, a play speaks instead of ringing, which spoken() can
        // record.
        alarm.melody = false;
        alarm.sayName = true;
        // The voice data names the TTS engine package that the alarm is spoken with.
        alarm.voiceData = "com.google.android.tts";
        Alarmd.Insert(alarm);
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, so broadcasts, posted handlers and view
        // updates finish before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Plays the host's TTS engine for the test's one play: reports it ready and runs its callbacks
    // until the play shuts it down (20 s at most); gives what was said.
    private static List<String> spoken() throws InterruptedException {
        TextToSpeech tts = null;
        // Wall-clock deadline of 20 s; the loop polls every 20 ms rather than blocking, because
        // the play finishes on its own schedule.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            // The shadow engine never reports that it is ready, so the first instance that appears
            // is kept and its init listener is called once with SUCCESS.
            if (tts == null && ShadowTextToSpeech.getLastTextToSpeechInstance() != null) {
                tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            // A shut-down engine means the play has finished, so nothing more will be said.
            if (tts != null && shadowOf(tts).isShutdown()) break;
            Thread.sleep(20);
        }
        idle();
        // If no engine appeared before the deadline, the result is empty, and a caller's get(0)
        // fails the test.
        return tts == null ? List.of() : shadowOf(tts).getSpokenTextList();
    }

    @Test
    public void backShowsTheStateTogglesItAndPlaysACheck() throws Exception {
        store("Tea");
        Alarmd.Load();
        // Update is expected to start the Back service; the intent it started is captured and used
        // to build the service as the system would.
        Back.Update();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Back.class.getName(), start.getComponent().getClassName());
        // create() and then startCommand with start id 1 bring the service into the foreground
        // with its notification.
        ServiceController<Back> service = Robolectric.buildService(Back.class, start).create().startCommand(0, 1);
        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.butt_on), note.extras.getString(Notification.EXTRA_TITLE));
        // In the on state the title reads butt_on and action 0 is labelled butt_off, the state it
        // would switch to.
        assertEquals(app.getString(R.string.butt_off), note.actions[0].title.toString());

        // check: plays the first alarm, as an alarm clock opens its screen
        service.withIntent(shadowOf(note.actions[1].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertEquals("Tea", spoken().get(0));
        assertEquals(Note.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // toggle (on the notification as the check left it): Deep switches to sleep and refreshes the service
        note = shadowOf(service.get()).getLastForegroundNotification();
        // Sending action 0's PendingIntent delivers the toggle, and idle() lets it run before the
        // state is read.
        note.actions[0].actionIntent.send();
        idle();
        assertFalse(App.State());
        // The toggle starts the service again, so that started intent is fed back to the service
        // to redraw the notification.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        note = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.butt_off), note.extras.getString(Notification.EXTRA_TITLE));

        // notice off: the service stops
        App.Notice(false);
        // With notices off, the original start intent now makes the service leave the foreground
        // and stop itself.
        service.withIntent(start).startCommand(0, 4);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // a fresh start still goes foreground before it stops, as startForegroundService requires
        service = Robolectric.buildService(Back.class, start).create().startCommand(0, 5);
        // Id 1 shows that startForeground was called on this fresh instance before stopSelf.
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void widgetShowsTheStateAndItsIconTogglesIt() {
        store("Tea");
        store("Coffee");
        Alarmd.Load();
        // With the state on, Repeat arms one alarm for each of the two stored alarms.
        Alarms.Repeat();
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget inflates the widget layout through the Deep provider, so its text shows the
        // current state.
        int id = shadowOf(manager).createWidget(Deep.class, R.layout.widget);
        TextView text = shadowOf(manager).getViewFor(id).findViewById(R.id.widg_text);
        assertEquals(app.getString(R.string.butt_on), text.getText().toString());

        // Each click toggles the state: turning it off cancels every scheduled alarm. The view is
        // fetched again afterwards because the widget is redrawn.
        shadowOf(manager).getViewFor(id).findViewById(R.id.widg_icon).performClick();
        idle();
        assertFalse(App.State());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        text = shadowOf(manager).getViewFor(id).findViewById(R.id.widg_text);
        assertEquals(app.getString(R.string.butt_off), text.getText().toString());

        // A second click turns the state back on and arms both alarms again.
        shadowOf(manager).getViewFor(id).findViewById(R.id.widg_icon).performClick();
        idle();
        assertTrue(App.State());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        text = shadowOf(manager).getViewFor(id).findViewById(R.id.widg_text);
        assertEquals(app.getString(R.string.butt_on), text.getText().toString());
    }

    @Test
    public void tellMeEntryFollowsItsPreferenceAndSpeaksTheTime() throws Exception {
        store("Tea");
        // setup() takes the activity through create, start and resume.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Before the preference is set, only one launcher activity is found.
        assertEquals(1, app.getPackageManager().queryIntentActivities(launcher, 0).size());

        // preferences sheet, "tell-me icon" row
        shadowOf(main).clickMenuItem(R.string.menu_prefs);
        // 200 ms of looper time lets the preferences sheet open and bind its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.sheetList);
        // Rows are matched by their title text; a RecyclerView has children only for the rows it
        // has laid out.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (app.getString(R.string.app_tellme_icon).equals(((TextView) row.findViewById(R.id.itemTitle)).getText().toString()))
                row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Turning the row on enables the Tell entry, so the launcher query now finds two
        // activities.
        assertEquals(2, entries.size());
        assertTrue(entries.stream().anyMatch(entry -> Tell.class.getName().equals(entry.activityInfo.name)));

        // Opening Tell the way the launcher does starts a play, which spoken() then collects.
        Robolectric.buildActivity(Tell.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        List<String> said = spoken();
        // Three utterances; the second and third must read as hours and minutes, for example "7
        // hours" or "1 hour" and "zero minutes".
        assertEquals(3, said.size());
        assertTrue(said.get(1), said.get(1).matches("\\d+ hours?|zero hours"));
        assertTrue(said.get(2), said.get(2).matches("\\d+ minutes?|zero minutes"));
    }

    @Test
    public void dvbeepActionsActOnTheAlarmsOfThatName() throws Exception {
        store("Tea");
        store("Coffee");
        Alarmd.Load();
        Alarms.Repeat();
        // Main is built so that its list adapter can be watched for redraws after each broadcast.
        ListView list = Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.main_items);
        idle();
        // A one-element array lets the anonymous observer increase a count that the test then
        // reads, since captured locals must be effectively final.
        int[] redraws = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });

        // Disabling by name affects only Tea; Coffee stays enabled and its alarm stays scheduled.
        app.sendBroadcast(new Intent(Deep.ACTION_DISABLE).putExtra("name", "Tea"));
        idle();
        // Reloads from the store, so the asserts read what was saved.
        Alarmd.Load();
        assertFalse(Alarms.Index("Tea").get(0).enabled);
        assertTrue(Alarms.Index("Coffee").get(0).enabled);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(redraws[0] > 0);

        app.sendBroadcast(new Intent(Deep.ACTION_ENABLE).putExtra("name", "Tea"));
        idle();
        assertTrue(Alarms.Index("Tea").get(0).enabled);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // No idle() is needed before spoken(), because spoken() idles the looper itself.
        app.sendBroadcast(new Intent(Deep.ACTION_PLAY).putExtra("name", "Coffee"));
        assertEquals("Coffee", spoken().get(0));

        // Removing Tea leaves Coffee as the only alarm, with one schedule.
        app.sendBroadcast(new Intent(Deep.ACTION_REMOVE).putExtra("name", "Tea"));
        idle();
        Alarmd.Load();
        assertEquals(1, Alarms.Size());
        assertEquals("Coffee", Alarms.First().name);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void bootRestoresTheSchedulesAndEnqueuesTheWorker() throws Exception {
        store("Tea");
        // The boot broadcast restores schedules without the test waiting for it, so the test polls
        // for up to 10 s until an alarm is scheduled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(alarms).getScheduledAlarms().isEmpty() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(1, Alarms.Size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // the worker runs the same restore through WorkManager
        List<WorkInfo> work = null;
        // Polls the unique work up to 200 times, 50 ms apart, until there is one finished run;
        // each query may wait up to 10 s.
        for (int i = 0; i < 200; i++) {
            work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("boot_reschedule").get(10, TimeUnit.SECONDS);
            if (work.size() == 1 && work.get(0).getState().isFinished()) break;
            idle();
            Thread.sleep(50);
        }
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());

        // the other events reach the same receiver
        for (String action : new String[]{Intent.ACTION_LOCKED_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
                Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED}) {
            // Only manifest resolution is checked for these actions: each must resolve to exactly
            // one receiver in this package, and no broadcast is delivered.
            List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
            assertEquals(action, 1, found.size());
            assertEquals(ScheduleChangedReceiver.class.getName(), found.get(0).activityInfo.name);
        }
    }
}
