/*
 * Tests the alarm list in Main, started through Launcher.start, which clears the static store
 * helper and Alarms and marks the news as seen. A fresh start holds two alarms, as the counts in
 * the clone and delete tests assume. Rows are reached as ListView children, so a position is also
 * an index into Alarms. Each tap and long press is followed by Launcher.idle. Changes are checked
 * on the row, in the AlarmManager shadow through scheduled, and after Alarmd.Load, which rebuilds
 * Alarms from the store so only persisted state survives.
 */
package calbero.beep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static calbero.beep.Launcher.idle;
import static calbero.beep.Launcher.scheduled;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import calbero.beep.data.Alarm;
import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;

/** The alarm list of Main as the launcher starts it: its boxes, the selection and its actions. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    private Main main;
    private ListView list;

    @Before
    public void startMain() throws Exception {
        main = Launcher.start();
        list = main.findViewById(R.id.main_items);
    }

    private static long[] ids() {
        // Ids in the current in-memory order of Alarms, for comparing orders before and after a
        // move.
        ArrayList<Alarm> alarms = Alarms.Copy();
        long[] ids = new long[alarms.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = alarms.get(i).id;
        return ids;
    }

    private void tap(int pos) {
        // Position is passed as the id too; it clicks the child view itself, as a real tap would.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        idle();
    }

    private void press(int pos) {
        list.getChildAt(pos).performLongClick();
        idle();
    }

    // The action-mode item, as its button is tapped.
    private void tapItem(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private boolean selected(int pos) {
        // The list marks selected rows as activated.
        return list.getChildAt(pos).isActivated();
    }

    @Test
    public void theBoxDisablesAndEnablesTheAlarmAndItsSchedule() {
        long id = Alarms.Get(0).id;
        assertTrue(scheduled(id));

        // The row's checkbox switches the alarm, not the row click, so it is clicked directly.
        list.getChildAt(0).findViewById(R.id.item_check).performClick();
        idle();
        assertFalse(Alarms.Get(0).enabled);
        assertFalse(scheduled(id));

        list.getChildAt(0).findViewById(R.id.item_check).performClick();
        idle();
        assertTrue(scheduled(id));
        // Reloading from the store shows that the re-enabled flag was saved, not only set in
        // memory.
        Alarmd.Load();
        assertTrue(Alarms.Get(0).enabled);
    }

    @Test
    public void aLongPressSelectsAndWhileSelectedATapTogglesInsteadOfOpening() {
        // A long press starts the selection; from then on a tap toggles a row instead of opening
        // it.
        press(0);
        assertTrue(selected(0));
        tap(1);
        assertTrue(selected(0) && selected(1));
        tap(0);
        assertFalse(selected(0));
        assertTrue(selected(1));
        // The clone button exists only while the selection's action mode is up.
        assertTrue(main.findViewById(R.drawable.ic_clone).isShown());
        tap(1); // the last one: the selection ends
        assertFalse(selected(1));
        assertFalse(main.findViewById(R.drawable.ic_clone).isShown());
        assertEquals(View.VISIBLE, list.getVisibility());

        // With no selection a tap opens the editor: the list is hidden and the tapped alarm
        // becomes current.
        tap(0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(Alarms.Get(0).id, main.getCurrentAlarm().id);
    }

    @Test
    public void cloneAddsAStoredScheduledCopyOfTheSelection() {
        press(0);
        tapItem(R.drawable.ic_clone);

        // Two alarms plus the clone.
        assertEquals(3, list.getAdapter().getCount());
        Alarm clone = Alarms.Get(2);
        // The clone's name is the base alarm name with the clone suffix in parentheses, for
        // example "Alarm (copy)".
        String name = main.getString(R.string.alarm_name) + " (" + main.getString(R.string.dialog_clone_suffix) + ")";
        assertEquals(name, clone.name);
        assertEquals(name, ((TextView) list.getChildAt(2).findViewById(R.id.item_title)).getText().toString());
        assertTrue(scheduled(clone.id));
        assertFalse(selected(0));
        Alarmd.Load();
        assertEquals(3, Alarms.Size());
        assertEquals(name, Alarms.Get(2).name);
        // The clone keeps the source's settings, checked here by stopHour, and the Load shows it
        // was stored.
        assertEquals(Alarms.Get(0).stopHour, Alarms.Get(2).stopHour);
    }

    @Test
    public void deleteAsksThenRemovesTheSelectionAndItsSchedule() {
        long id = Alarms.Get(0).id;
        press(0);
        tapItem(R.drawable.ic_remove);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_remove), ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        // The dialog only asks; nothing is removed until OK.
        assertEquals(2, Alarms.Size());

        dialog.findViewById(R.id.dialog_butt_ok).performClick();
        idle();

        assertEquals(1, list.getAdapter().getCount());
        assertFalse(scheduled(id));
        Alarmd.Load();
        assertEquals(1, Alarms.Size());
        assertTrue(Alarms.Get(0).id != id);
    }

    @Test
    public void downMovesTheSelectionAndTheOrderIsKeptAfterALoad() {
        long[] before = ids();
        press(0);
        tapItem(R.drawable.ic_down);

        // With two alarms, moving the first down swaps them, and the moved row stays selected at
        // its new position.
        assertArrayEquals(new long[]{before[1], before[0]}, ids());
        assertTrue(selected(1));
        Alarmd.Load();
        assertArrayEquals(new long[]{before[1], before[0]}, ids());
    }

    @Test
    public void upMovesSeveralInTheirOrderStopsAtTheTopAndTheOrderIsKeptAfterALoad() {
        for (int i = 0; i < 2; i++) {
            Alarm alarm = new Alarm();
            Alarms.Insert(alarm);
            // Stored as well as inserted, so the later Load still finds all four alarms.
            Alarmd.Insert(alarm);
        }
        long[] a = ids(); // four alarms
        ArrayList<Alarm> selection = new ArrayList<>(Arrays.asList(Alarms.Get(1), Alarms.Get(3)));

        // Worked order with a0..a3 and a1, a3 selected: the first move lifts each one place to
        // [a1,a0,a3,a2]. In the second, a1 is at the top and stays while a3 passes a0, giving
        // [a1,a3,a0,a2]. In the third, a1 cannot rise and a3 would pass a selected row, so nothing
        // changes.
        Alarms.MoveUp(selection);
        assertArrayEquals(new long[]{a[1], a[0], a[3], a[2]}, ids());
        Alarms.MoveUp(selection);
        assertArrayEquals(new long[]{a[1], a[3], a[0], a[2]}, ids());
        Alarms.MoveUp(selection);
        assertArrayEquals(new long[]{a[1], a[3], a[0], a[2]}, ids());

        Alarmd.Load();
        assertArrayEquals(new long[]{a[1], a[3], a[0], a[2]}, ids());
    }
}
