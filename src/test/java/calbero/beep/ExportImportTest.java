/*
 * Drives the export screen under Robolectric. Each test stores two alarms, Morning and Evening,
 * starts a local cloud server and opens the screen from Main's overflow sheet. It then clicks a
 * button and answers the picker that button starts with a file address or an account name. Results
 * are checked through toast text, the exported SQLite file, the server's JSON or the names a fresh
 * Main lists. Import and fetch first replace the local alarms with one named Noon, so getting
 * Morning and Evening back shows the data came from outside.
 */
package calbero.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calbero.beep.data.Alarm;
import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;
import calbero.beep.data.App;
import cloud.CloudServer;

/**
 * The export screen as the overflow menu opens it: the file export and import through the system
 * picker, and the cloud backup (send, fetch, delete, check) for a chosen account against the
 * replacement server (stubs/server/cloud).
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    private static final String ACCOUNT = "beep.tester@example.org";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CloudServer cloud = new CloudServer();

    @Before
    public void twoAlarmsAndTheCloud() throws Exception {
        // Alarmd keeps its open helper, bound to an earlier test's application, in a static field.
        Field helper = Alarmd.class.getDeclaredField("Helper");
        helper.setAccessible(true);
        helper.set(null, null);
        App.This = RuntimeEnvironment.getApplication();
        // Alarms.Clear empties only the in-memory list; store then writes both alarms through
        // Alarmd in this order, which the order checks later rely on.
        Alarms.Clear();
        store("Morning", "Evening");
        cloud.start();
    }

    @After
    public void stopTheCloud() {
        cloud.stop();
    }

    @Test
    public void exportWritesTheAlarmsToTheChosenFile() throws Exception {
        ExportImportDB screen = openScreen();
        File file = folder.newFile("dvbeep.settings");

        // button1 is the export: the screen asks for a document to create, and receiveResult plays
        // the picker's answer, which points at the temporary file.
        IntentForResult picker = click(screen, R.id.button1);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertEquals(screen.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        List<String> names = new ArrayList<>();
        // The export is an SQLite database whose alarms table holds one alarm text per row in
        // column line; each row is parsed back with Alarm.load, and the names come out in storage
        // order.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT line FROM alarms", null)) {
            while (cursor.moveToNext()) names.add(new Alarm().load(cursor.getString(0)).name);
        }
        assertEquals(Arrays.asList("Morning", "Evening"), names);
    }

    @Test
    public void importReplacesTheAlarmsAndMainListsThem() throws Exception {
        File file = folder.newFile("dvbeep.settings");
        // The app's database is copied while it still holds Morning and Evening; only afterwards
        // are the local alarms swapped for Noon.
        Files.copy(App.This.getDatabasePath("alarms.sqlite3").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ExportImportDB screen = openScreen();
        replaceLocalAlarmsWith("Noon");

        // button2 is the import, which opens a content picker rather than a create-document one.
        IntentForResult picker = click(screen, R.id.button2);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertEquals(screen.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
        // Success is judged by the Main that the screen starts afterwards.
        assertEquals(Arrays.asList("Morning", "Evening"), listedByNextMain(screen));
    }

    @Test
    public void cloudSendStoresTheAlarmsForTheAccount() throws Exception {
        ExportImportDB screen = openScreen();

        assertEquals(screen.getString(R.string.export_success), pickAccountAndWait(screen, R.id.button3));

        JSONArray sent = cloud.alarms(ACCOUNT);
        List<String> names = new ArrayList<>();
        // The server keeps a JSON array per account; the value string of each element is an alarm
        // in the text form that Alarm.load reads.
        for (int i = 0; i < sent.length(); i++) names.add(new Alarm().load(sent.getJSONObject(i).getString("value")).name);
        assertEquals(Arrays.asList("Morning", "Evening"), names);
    }

    @Test
    public void cloudFetchReplacesTheAlarmsAndMainListsThem() throws Exception {
        ExportImportDB screen = openScreen();
        // A send comes first so that the server has something to fetch.
        pickAccountAndWait(screen, R.id.button3);
        shadowOf(screen).getNextStartedActivity();
        replaceLocalAlarmsWith("Noon");

        assertEquals(screen.getString(R.string.import_success), pickAccountAndWait(screen, R.id.button4));
        assertEquals(Arrays.asList("Morning", "Evening"), listedByNextMain(screen));
    }

    @Test
    public void cloudDeleteRemovesTheAccountsAlarms() throws Exception {
        ExportImportDB screen = openScreen();
        pickAccountAndWait(screen, R.id.button3);

        assertEquals(screen.getString(R.string.delete_cloud), pickAccountAndWait(screen, R.id.button5));
        // After button5 deletes, the server holds no array for the account at all.
        assertNull(cloud.alarms(ACCOUNT));
    }

    @Test
    public void cloudCheckShowsWhatIsStoredOrTheErrorWhenNothingIs() throws Exception {
        ExportImportDB screen = openScreen();

        // A check before any send must fail; after the send, the check toast counts the two stored
        // alarms.
        assertEquals(screen.getString(R.string.import_failure), pickAccountAndWait(screen, R.id.button6));
        pickAccountAndWait(screen, R.id.button3);
        assertEquals("2 alarms stored", pickAccountAndWait(screen, R.id.button6));
    }

    @Test
    public void networkErrorShowsItsMessage() throws Exception {
        ExportImportDB screen = openScreen();
        // Stopping the server while the screen is open makes the send's request fail, which the
        // screen reports as a network error.
        cloud.stop();

        assertEquals(screen.getString(R.string.network_error), pickAccountAndWait(screen, R.id.button3));
    }

    private static void store(String... names) {
        for (String name : names) {
            Alarm alarm = new Alarm();
            alarm.name = name;
            Alarmd.Insert(alarm);
        }
    }

    private static void replaceLocalAlarmsWith(String name) {
        // Load first, so Alarms.Copy holds every stored alarm for Remove to delete; the last Load
        // makes the in-memory list match storage, which now holds only the new alarm.
        Alarmd.Load();
        Alarmd.Remove(Alarms.Copy());
        store(name);
        Alarmd.Load();
    }

    private static void idle() {
        // idleFor moves the main looper's clock forward 200 ms and runs the tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    // Main as the launcher starts it, then the overflow sheet's export row.
    private static ExportImportDB openScreen() {
        // setup() takes Main through create, start and resume; menu_2 opens the overflow sheet as
        // a dialog, and the row titled menu_export in it is clicked.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.string.menu_2);
        idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.sheetList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.itemTitle)).getText().toString().equals(main.getString(R.string.menu_export)))
                row.performClick();
        }
        idle();
        Intent started;
        // Main may start other activities before the export screen, so started intents are taken
        // off the queue in order until the export screen's intent turns up.
        do started = shadowOf(main).getNextStartedActivity();
        while (!ExportImportDB.class.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildActivity(ExportImportDB.class, started).setup().get();
    }

    private static IntentForResult click(ExportImportDB screen, int button) {
        screen.findViewById(button).performClick();
        // Returns the request the click passed to startActivityForResult; the tests answer its
        // intent through receiveResult.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    // The account picker answers with ACCOUNT; the server's answer comes on the main looper.
    private static String pickAccountAndWait(ExportImportDB screen, int button) throws InterruptedException {
        // The reply comes in real time, so the loop sleeps 25 ms and runs the main looper, for up
        // to 400 rounds (ten seconds), until a new toast is counted.
        IntentForResult picker = click(screen, button);
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        int shown = ShadowToast.shownToastCount();
        for (int i = 0; i < 400 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> listedByNextMain(ExportImportDB screen) {
        // After an import or fetch the screen starts Main, which is built from that intent; each
        // row comes from getView with a null recycled view, so every adapter item is read even if
        // it is not laid out.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, started).setup().get();
        idle();
        ListView list = main.findViewById(R.id.main_items);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.item_title)).getText().toString());
        }
        return names;
    }
}
