/*
 * Drives Main's action-bar sheets, its start-up dialogs, Back handling and WeekActivity, on a tall
 * screen so every sheet row is laid out as a RecyclerView child. freshData resets the static store
 * helper and Alarms and allows exact alarms. start launches Main as the launcher does and lets the
 * looper run. row opens a sheet by its menu item and finds a row by its title text; checked reads
 * a preferences row's box and dismisses the sheet; tap clicks a row. Tests read the outcome from
 * started intents, toasts, dialogs, App state and the AlarmManager shadow.
 */
package calbero.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;
import calbero.beep.data.App;

/** The preferences and overflow sheets, the start-up dialogs, Back twice to leave, and WeekActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // room for every row of the sheets
public class MenuTest {

    private Application app;
    private AlarmManager alarms;

    @Before
    public void freshData() throws Exception {
        Alarms.Clear();
        // Helper is a private static field; setting it to null through reflection stops the
        // store's helper from the previous test being reused.
        Field helper = Alarmd.class.getDeclaredField("Helper");
        helper.setAccessible(true);
        helper.set(null, null);
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock, so posted and delayed work up to that time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Main start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("calbero.beep", "calbero.beep.Main");
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        // 300 ms lets Main's delayed start-up work run before the test looks at it.
        idle(300);
        return main;
    }

    // Opens a sheet from the action bar and gives the row with this title.
    private static View row(Main main, int sheet, int title) {
        shadowOf(main).clickMenuItem(sheet);
        idle(150);
        // The sheet is the latest dialog, and its rows are the RecyclerView's laid-out children.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.sheetList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are found by their visible title, so the lookup depends on the current string
            // resources.
            if (((TextView) row.findViewById(R.id.itemTitle)).getText().toString().equals(main.getString(title))) return row;
        }
        throw new AssertionError("no row " + main.getString(title));
    }

    private static boolean checked(Main main, int title) {
        View row = row(main, R.string.menu_prefs, title);
        // Dismissed so the next call opens a fresh sheet that shows the new state.
        ShadowDialog.getLatestDialog().dismiss();
        return ((CheckBox) row.findViewById(R.id.itemCheck)).isChecked();
    }

    private static void tap(Main main, int sheet, int title) {
        row(main, sheet, title).performClick();
        idle(150);
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void preferencesRowsShowTheirStateAndSwitchIt() {
        Main main = start();
        // A fresh start has one alarm scheduled.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // sleep: every schedule stops, and comes back when it is switched off
        assertFalse(checked(main, R.string.menu_sleep));
        // Sleep turns App.State off and removes every schedule; switching it off again restores
        // the single one.
        tap(main, R.string.menu_prefs, R.string.menu_sleep);
        assertFalse(App.State());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(checked(main, R.string.menu_sleep));
        tap(main, R.string.menu_prefs, R.string.menu_sleep);
        assertTrue(App.State());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // battery optimisation: on while the app is not exempt; opens its settings
        assertTrue(checked(main, R.string.menu_doze));
        tap(main, R.string.menu_prefs, R.string.menu_doze);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // tell-me icon: the Tell launcher entry follows it
        ComponentName tell = new ComponentName(app, Tell.class);
        assertFalse(checked(main, R.string.app_tellme_icon));
        // The Tell component starts disabled and is enabled by the row.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(tell));
        tap(main, R.string.menu_prefs, R.string.app_tellme_icon);
        assertTrue(checked(main, R.string.app_tellme_icon));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(tell));

        // time-picker style: the dialogs are built from dialog_tp
        assertFalse(checked(main, R.string.app_timepicker));
        tap(main, R.string.menu_prefs, R.string.app_timepicker);
        assertTrue(checked(main, R.string.app_timepicker));
        // After the switch, the dialog opened from the about row has a TimePicker in clock mode.
        tap(main, R.string.menu_2, R.string.menu_about);
        assertEquals(TimePicker.MODE_CLOCK, ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time)).getMode());

        // exact alarms: granted says so; refused asks, then opens its settings
        assertTrue(checked(main, R.string.menu_sys));
        tap(main, R.string.menu_prefs, R.string.menu_sys);
        assertEquals(main.getString(R.string.exact_alarm_permission_already_granted), ShadowToast.getTextOfLatestToast());
        // With exact alarms refused, the row shows unchecked and a tap asks first; OK opens the
        // request settings.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(checked(main, R.string.menu_sys));
        tap(main, R.string.menu_prefs, R.string.menu_sys);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exact_alarm_unavailable_title), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs work posted by the button click without advancing time.
        idle(0);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).getNextStartedActivity().getAction());
        // Restored so the later alternative-mode step can schedule.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        // show over other apps
        assertFalse(checked(main, R.string.alarm_alarm));
        // The row's box follows the overlay permission directly; tapping opens the overlay
        // settings.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(checked(main, R.string.alarm_alarm));
        tap(main, R.string.menu_prefs, R.string.alarm_alarm);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        // alternative mode: the schedules become alarm clocks
        assertFalse(checked(main, R.string.app_alt));
        tap(main, R.string.menu_prefs, R.string.app_alt);
        assertTrue(checked(main, R.string.app_alt));
        // In alternative mode the next schedule carries AlarmClockInfo, meaning it is set as an
        // alarm clock. peek leaves it in place.
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().getAlarmClockInfo() != null);

        // dark theme: Main comes back in it
        assertFalse(checked(main, R.string.menu_dark));
        tap(main, R.string.menu_prefs, R.string.menu_dark);
        // The theme switch finishes Main and starts it again; the new instance is built from that
        // intent.
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        Main dark = Robolectric.buildActivity(Main.class, again).setup().get();
        // The dark layout hides main_shadow.
        assertEquals(View.GONE, dark.findViewById(R.id.main_shadow).getVisibility());
    }

    @Test
    public void overflowRowsOpenTheirTargets() {
        Main main = start();

        tap(main, R.string.menu_2, R.string.menu_help);
        assertEquals(Help.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main, R.string.menu_2, R.string.menu_about);
        String about = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
        // The about text must contain both strings.
        assertTrue(about, about.contains("9.4") && about.contains("9000007"));

        tap(main, R.string.menu_2, R.string.menu_export);
        assertEquals(ExportImportDB.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main, R.string.menu_2, R.string.menu_news);
        assertEquals(main.getString(R.string.menu_news), dialogTitle());

        // Mail goes out as SENDTO with a mailto URI whose address is the app_mail resource.
        tap(main, R.string.menu_2, R.string.menu_send);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(main.getString(R.string.app_mail), mail.getData().getSchemeSpecificPart());

        tap(main, R.string.menu_2, R.string.menu_tg);
        assertEquals("https://t.me/example_channel", shadowOf(main).getNextStartedActivity().getDataString());

        tap(main, R.string.menu_2, R.string.menu_rate);
        assertEquals("market://details?id=calbero.beep", shadowOf(main).getNextStartedActivity().getDataString());

        // The ads row leads to License.
        tap(main, R.string.menu_2, R.string.menu_ads);
        assertEquals(License.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main, R.string.menu_2, R.string.menu_about2);
        assertEquals("https://app-site.example/programs/tools/app.html", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsAndRatePromptAppearOnceEach() throws Exception {
        // installed six days ago
        app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Six days back is 6×24×3600×1000 = 518 400 000 ms before now, read by Main as the
        // package's last update time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime =
                System.currentTimeMillis() - 6 * 24 * 3600 * 1000L;

        ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup();
        idle(300);
        // The first start shows the news dialog.
        Dialog news = ShadowDialog.getLatestDialog();
        assertEquals(first.get().getString(R.string.menu_news), dialogTitle());
        first.pause().stop().destroy();

        ActivityController<Main> second = Robolectric.buildActivity(Main.class).setup();
        idle(300);
        // The second start shows no new dialog, so the latest one is still the news.
        assertSame(news, ShadowDialog.getLatestDialog());
        second.pause().stop().destroy();

        ActivityController<Main> third = Robolectric.buildActivity(Main.class).setup();
        idle(300);
        assertNotSame(news, ShadowDialog.getLatestDialog());
        // The third start shows the rate prompt instead.
        assertEquals(third.get().getString(R.string.menu_rate), dialogTitle());
        Dialog rate = ShadowDialog.getLatestDialog();
        // above 3 stars it opens the store page
        ((RatingBar) rate.findViewById(R.id.dialog_rate)).setRating(4);
        idle(300);
        assertEquals("market://details?id=calbero.beep", shadowOf(app).getNextStartedActivity().getDataString());
        third.pause().stop().destroy();

        Robolectric.buildActivity(Main.class).setup();
        idle(300);
        // A fourth start shows nothing new: each prompt appears only once.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceLeaves() {
        Main main = start();
        main.getOnBackPressedDispatcher().onBackPressed();
        // The first Back only warns with a toast.
        assertEquals(main.getString(R.string.press_twice), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2.1 s the first press has expired, so this press warns again; the immediate next
        // one leaves.
        idle(2100);
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void weekActivitySavesTheDaysOnOk() {
        WeekActivity week = Robolectric.buildActivity(WeekActivity.class).setup().get();
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Seven day rows; Sunday, at index 6, starts checked, and clicking it unchecks it before
        // OK saves.
        assertEquals(7, dialog.getListView().getCount());
        assertTrue(dialog.getListView().isItemChecked(6));
        shadowOf(dialog).clickOnItem(6);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);

        SharedPreferences prefs = app.getSharedPreferences(WeekActivity.USER_PREFERENCE, Context.MODE_PRIVATE);
        // The defaults are the opposite of the expected values, so each assertion proves a value
        // was stored.
        assertFalse(prefs.getBoolean(WeekActivity.PREF_SUNDAY, true));
        assertTrue(prefs.getBoolean(WeekActivity.PREF_MONDAY, false));
        assertTrue(week.isFinishing());
    }
}
