package calbero.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static calbero.beep.Launcher.idle;
import static calbero.beep.Launcher.scheduled;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import calbero.beep.data.Alarm;
import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;

/** The alarm editor, opened from the list of Main as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private Main main;
    private ListView list;

    @Before
    public void startMain() throws Exception {
        // Every test starts from the launcher's state of two stored, scheduled alarms. A new alarm
        // therefore lands at index 2, and removing one leaves 1.
        main = Launcher.start();
        list = main.findViewById(R.id.main_items);
    }

    private boolean editorShown() {
        // The options panel and the list swap places, so the editor counts as open only when both
        // are in its state.
        return main.findViewById(R.id.main_options).getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE;
    }

    /**
     * The editor tells its own setting of the boxes (100 ms of looper time after it opens) from the
     * user's by a window of 300 ms of real time (Main.Visibility.Pause, closed by a thread). The
     * looper time passes at once here, but a cold JVM spends seconds of real time on the first
     * opening, so the window is held open until the looper has caught up, as a device's timing does.
     */
    private void openRow(int pos) throws Exception {
        Field pause = Class.forName("calbero.beep.Main$Visibility").getDeclaredField("Pause");
        pause.setAccessible(true);
        // The sleep must come after the click and before Pause is set, or the window's thread
        // could clear Pause while the looper still runs the editor's own setup.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Thread.sleep(400); // the window's own thread is done
        pause.set(null, true);
        // With Pause held true, the editor's delayed box setting runs as its own, not as a user
        // change. Pause is reset afterwards so that later clicks count as the user's.
        idle();
        pause.set(null, false);
    }

    // The action bar item, as its button is tapped.
    private void tapItem(int id) {
        // Action items here use the string or drawable resource as their view id, which is why
        // callers pass R.string and R.drawable ids.
        main.findViewById(id).performClick();
        idle();
    }

    private Dialog openDialog(int row) {
        main.findViewById(row).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.dialog_butt_ok).performClick();
        idle();
    }

    @Test
    public void plusOpensANewAlarmAndItsButtonAddsItListedStoredAndScheduled() {
        tapItem(R.drawable.ic_add);
        assertTrue(editorShown());
        // An id of -1 marks an alarm that has not been stored yet.
        assertEquals(-1, main.getCurrentAlarm().id);

        tapItem(R.string.butt_add);

        assertFalse(editorShown());
        assertEquals(3, list.getAdapter().getCount());
        long id = Alarms.Get(2).id;
        assertTrue(scheduled(id));
        // This reloads from storage, so the checks below see what was persisted rather than the
        // in-memory list.
        Alarmd.Load();
        assertEquals(3, Alarms.Size());
        assertEquals(id, Alarms.Get(2).id);
    }

    @Test
    public void aSettingChangedInItsDialogIsSavedAndKeptAfterAReload() throws Exception {
        openRow(0);
        TextView days = main.findViewById(R.id.text_days);
        assertEquals("Mon, Tue, Wed, Thu, Fri, Sat, Sun", days.getText().toString());

        Dialog dialog = openDialog(R.id.text_days_l);
        ListView dayList = dialog.findViewById(R.id.dialog_list);
        // Row 0 of the day list is Monday, and clicking its name toggles it.
        dayList.getChildAt(0).findViewById(R.id.list_item_name).performClick(); // Monday off
        ok(dialog);
        assertEquals("Tue, Wed, Thu, Fri, Sat, Sun", days.getText().toString());

        tapItem(R.string.butt_save);

        assertFalse(editorShown());
        Alarmd.Load();
        assertFalse(Alarms.Get(0).dayMon);
        assertTrue(Alarms.Get(0).dayTue);
    }

    @Test
    public void removeAsksThenRemovesTheAlarmAndItsSchedule() throws Exception {
        long id = Alarms.Get(0).id;
        assertTrue(scheduled(id));
        openRow(0);

        tapItem(R.string.butt_remove);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_remove), text(dialog));
        assertEquals(2, Alarms.Size());
        ok(dialog);

        assertFalse(editorShown());
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(scheduled(id));
        Alarmd.Load();
        assertEquals(1, Alarms.Size());
        assertTrue(Alarms.Get(0).id != id);
    }

    @Test
    public void leavingAsksOnlyWhenThereAreUnsavedChanges() throws Exception {
        openRow(0);
        Dialog before = ShadowDialog.getLatestDialog();
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertFalse(editorShown());
        // Nothing was changed, so no new dialog may appear.
        assertSame(before, ShadowDialog.getLatestDialog());

        openRow(0);
        ((EditText) main.findViewById(R.id.item_name)).setText("Evening");
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertEquals(main.getString(R.string.dialog_cancel), text(dialog));
        assertTrue(editorShown());
        ok(dialog);

        assertFalse(editorShown());
        // OK in the cancel dialog discards the edit, so the stored name stays empty.
        assertEquals("", Alarms.Get(0).name);
    }

    @Test
    public void eachCheckRowTurnsItsPartOnAndShowsTheRowsThatDependOnIt() throws Exception {
        openRow(0);
        Alarm alarm = main.getCurrentAlarm();
        assertEquals(View.GONE, main.findViewById(R.id.option_vibra).getVisibility());
        int[] rows = {R.id.check_vibra_l, R.id.check_speed_l, R.id.check_notify_l, R.id.check_notify_hide_l};
        // A tap on each row's layout toggles its box. The vibration options stay hidden until
        // vibration is on.
        for (int row : rows) main.findViewById(row).performClick();
        idle();

        assertTrue(alarm.vibra && alarm.playSpeed && alarm.playNotify && alarm.notifyHide);
        assertTrue(((CheckBox) main.findViewById(R.id.check_speed)).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.option_vibra).getVisibility());
    }

    @Test
    public void volumeRangePickersShowTheLocaleClockAndStartStopTheAlarmsOwn() throws Exception {
        openRow(0);
        // Robolectric's locale is en-US, a 12-hour locale; the alarm says the time in 24 hours.
        Dialog dialog = openDialog(R.id.text_volume_start_l);
        assertFalse(((TimePicker) dialog.findViewById(R.id.dialog_time)).is24HourView());
        dialog.findViewById(R.id.dialog_butt_no).performClick();
        idle();
        dialog = openDialog(R.id.text_start_l);
        assertTrue(((TimePicker) dialog.findViewById(R.id.dialog_time)).is24HourView());
        dialog.findViewById(R.id.dialog_butt_no).performClick();
        idle();

        // the volume dialog left with OK as it opened keeps the level
        Alarm alarm = main.getCurrentAlarm();
        // The level is set directly, so the dialog opens at 3. OK without moving the bar must
        // leave it at 3.
        alarm.volumeLevel = 3;
        ok(openDialog(R.id.text_volume_l));
        assertEquals(3, alarm.volumeLevel);
    }

    @Test
    public void intervalPreviewListsTheTimesHourByHour() throws Exception {
        openRow(0);
        Alarm alarm = main.getCurrentAlarm();
        alarm.startHour = 10;
        alarm.startMin = 40;
        alarm.stopHour = 12;
        alarm.stopMin = 0;
        // Worked example for the preview: from 10:40, the next step at 11:05 falls into the next
        // hour, so that hour starts over at 11:00, 11:25, 11:50, and 12:00 is the stop.
        Dialog dialog = openDialog(R.id.text_interval_l);
        ((SeekBar) dialog.findViewById(R.id.dialog_seek_bar)).setProgress(24); // 25 minutes
        // "begin on the hour" (on by default) restarts each hour at :00
        assertEquals("10:40\r\n11:00, 11:25, 11:50\r\n12:00", text(dialog));
        // Unchecked, the count runs on from 10:40: 11:05, 11:30, 11:55. The next step, 12:20, is
        // past the 12:00 stop, so no 12 line is shown.
        dialog.findViewById(R.id.dialog_check_text).performClick();
        assertEquals("10:40\r\n11:05, 11:30, 11:55", text(dialog));
        ok(dialog);
        assertEquals(25, alarm.interval);
        assertFalse(alarm.begin);

        // Over midnight; from six hour lines on only the first two and last two are shown.
        alarm.startHour = 20;
        alarm.startMin = 0;
        alarm.stopHour = 2;
        alarm.interval = 60;
        dialog = openDialog(R.id.text_interval_l);
        // Hourly from 20:00 to 02:00 gives seven lines (20, 21, 22, 23, 00, 01, 02), so only 20,
        // 21, 01 and 02 are shown.
        assertEquals("20:00\r\n21:00\r\n...\r\n01:00\r\n02:00", text(dialog));
    }
}
