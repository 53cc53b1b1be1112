/*
 * Tests Loop.Next, which returns an alarm's next due time after a given instant, and Loop.Repeat,
 * which arms or cancels that alarm's broadcast in AlarmManager and writes its next time to
 * preferences. Times are built by at() within one February 2020 week, so the weekdays are fixed.
 * Next is checked for interval ranges, ranges that cross midnight and alarm clocks. Repeat is
 * checked for the exact, alarm-clock and inexact calls, and for cancelling.
 */
package calbero.beep.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import calbero.beep.Deep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** When each alarm is due next, and how Loop arms and cancels it with AlarmManager. */
@RunWith(RobolectricTestRunner.class)
public class LoopTest {

    private AlarmManager manager;

    @Before
    public void setUp() {
        // The list is static and outlives a test, so it is emptied first.
        Alarms.Clear();
        manager = App.This.getSystemService(AlarmManager.class);
    }

    // February 2020, local time: the 5th is a Wednesday.
    private static long at(int day, int hour, int min) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so at() values compare exactly with what
        // Next returns.
        c.clear();
        c.set(2020, Calendar.FEBRUARY, day, hour, min);
        return c.getTimeInMillis();
    }

    @Test
    public void intervalTimesAreThoseThePreviewLists() {
        Alarm a = new Alarm();
        a.startHour = 10;
        a.startMin = 40;
        a.stopHour = 12;
        a.stopMin = 0;
        a.interval = 25;
        // begin on the hour: 10:40, 11:00, 11:25, 11:50, 12:00 (the stop is included)
        assertEquals(at(5, 10, 40), Loop.Next(a, at(5, 9, 0)));
        // An instant equal to a due time counts as passed, so Next returns the one after it.
        assertEquals(at(5, 11, 0), Loop.Next(a, at(5, 10, 40)));
        assertEquals(at(5, 12, 0), Loop.Next(a, at(5, 11, 50)));
        // nothing left today: tomorrow's start
        assertEquals(at(6, 10, 40), Loop.Next(a, at(5, 12, 0)));
        // without begin: 10:40, 11:05, 11:30, 11:55
        a.begin = false;
        // Without begin, steps of 25 minutes run from the start, so after 10:40 comes 11:05.
        assertEquals(at(5, 11, 5), Loop.Next(a, at(5, 10, 40)));
        assertEquals(at(6, 10, 40), Loop.Next(a, at(5, 11, 55)));
    }

    @Test
    public void aRangeOverMidnightBelongsToTheDayItStarts() {
        Alarm a = new Alarm();
        a.startHour = 22;
        a.stopHour = 2;
        // Only Wednesday is left enabled.
        a.dayMon = a.dayTue = a.dayThu = a.dayFri = a.daySat = a.daySun = false;
        assertEquals(at(5, 22, 0), Loop.Next(a, at(5, 12, 0)));
        // Thursday night hours still run in Wednesday's range
        assertEquals(at(6, 1, 0), Loop.Next(a, at(6, 0, 30)));
        assertEquals(at(6, 2, 0), Loop.Next(a, at(6, 1, 0)));
        // then Thursday to Tuesday are skipped
        assertEquals(at(12, 22, 0), Loop.Next(a, at(6, 2, 0)));
    }

    @Test
    public void anAlarmClockRingsAtItsStartOnItsDays() {
        Alarm a = new Alarm();
        // As an alarm clock it rings only at its start; the range adds no further times.
        a.alarm = true;
        a.startHour = 7;
        a.startMin = 30;
        a.stopHour = 7;
        a.daySat = a.daySun = false;
        assertEquals(at(5, 7, 30), Loop.Next(a, at(5, 6, 0)));
        // Exactly 07:30 counts as passed, so the next time is tomorrow's.
        assertEquals(at(6, 7, 30), Loop.Next(a, at(5, 7, 30)));
        // Friday after the alarm: Monday
        assertEquals(at(10, 7, 30), Loop.Next(a, at(7, 8, 0)));
    }

    @Test
    public void repeatArmsABroadcastToDeepExactWhenAllowed() throws Exception {
        Alarm a = new Alarm();
        a.id = 3;
        a.alarm = true;
        a.startHour = 6;
        Alarms.Insert(a);
        Calendar due = Calendar.getInstance();
        due.set(Calendar.HOUR_OF_DAY, 6);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        // If 06:00 today has already passed, the expected time moves to tomorrow, because Repeat
        // computes from the real current time.
        if (due.getTimeInMillis() <= System.currentTimeMillis()) due.add(Calendar.DAY_OF_MONTH, 1);

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Loop.Repeat(a);
        ShadowAlarmManager.ScheduledAlarm armed = shadowOf(manager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, armed.type);
        assertEquals(due.getTimeInMillis(), armed.triggerAtTime);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, armed.getWindowLengthMs());
        // The request code is the alarm id, so each alarm has its own PendingIntent.
        assertEquals(3, shadowOf(armed.operation).getRequestCode());
        Intent intent = shadowOf(armed.operation).getSavedIntent();
        assertEquals(Deep.class.getName(), intent.getComponent().getClassName());
        // The broadcast carries the whole alarm, saved as a string under SAVE.
        assertEquals(a.save(), intent.getStringExtra("SAVE"));
        // the list row's "next" line
        assertEquals(new SimpleDateFormat("EEE HH:mm").format(due.getTime()),
                PreferenceManager.getDefaultSharedPreferences(App.This).getString("next_3", "---"));

        // alternative mode: an alarm clock
        App.isAlt(true);
        Loop.Repeat(a);
        assertNotNull(shadowOf(manager).getNextScheduledAlarm().getAlarmClockInfo());

        // without the exact-alarm permission: the inexact call
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Loop.Repeat(a);
        armed = shadowOf(manager).getNextScheduledAlarm();
        // Without the permission the window is heuristic, but the trigger time stays the same.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, armed.getWindowLengthMs());
        assertEquals(due.getTimeInMillis(), armed.triggerAtTime);
    }

    @Test
    public void disablingOrSleepCancels() {
        Alarm a = new Alarm();
        a.id = 4;
        Alarms.Insert(a);
        Alarms.Repeat();
        assertEquals(1, shadowOf(manager).getScheduledAlarms().size());
        a.enabled = false;
        // Repeat on a disabled alarm cancels its schedule, and its "next" preference falls back to
        // the "---" default.
        Loop.Repeat(a);
        assertTrue(shadowOf(manager).getScheduledAlarms().isEmpty());
        assertEquals("---", PreferenceManager.getDefaultSharedPreferences(App.This).getString("next_4", "---"));

        a.enabled = true;
        Alarms.Repeat();
        // With the global state off, Repeat arms nothing, even for an enabled alarm.
        App.State(false);
        Alarms.Repeat();
        assertTrue(shadowOf(manager).getScheduledAlarms().isEmpty());
    }
}
