/*
 * Stores alarms in a one-table SQLite database, where each row holds an autoincrement _id and one
 * text line from Alarm.save. Every public operation is synchronized on the class: it opens the
 * shared Database through Open, does its work, closes it, and swallows every failure, so a failed
 * open or statement leaves the data as it was. Load rebuilds the in-memory Alarms list from the
 * rows, sorts it by number and writes back any melody paths it converted to MediaStore URIs.
 * Insert, Update, Save and Remove push changes back by row id.
 */
package calbero.beep.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class Alarmd {

    private static final String SQLITE = "alarms.sqlite3";
    private static final  String TABLE = "alarms";

    private static final  String ID = "_id";
    private static final String LINE = "line";
    private static final String IDD = ID + "=?";

    /**
     * Helper is created once and reused. Database is reassigned by every Open and shared by all
     * methods, which is why they are synchronized on the class.
     */
    private static OpenHelper Helper;
    private static SQLiteDatabase Database;

    // SQLite database opening
    private static boolean Open() {
        try {
            if (Helper == null) Helper = new OpenHelper(App.This);
            Database = Helper.getWritableDatabase();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // SQLite close
    private static void Close() {
        try {
            Database.close();
        } catch (Throwable ignored) {}
    }

    // Load alarms from SQLite
    synchronized static public void Load() {

        if (Open()) {

            ArrayList<Alarm> list = new ArrayList<>();
            ArrayList<Alarm> updates = new ArrayList<>();

            try {

                Cursor cursor = Database.query(TABLE, new String[] {ID, LINE}, null, null, null, null, IDD);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        Alarm alm = new Alarm();
                        alm.load(cursor.getString(1));
                        // The row's _id replaces the id parsed from the line, because Insert
                        // writes the line before the row id is known.
                        alm.id = cursor.getLong(0);
                        // Migrate path-based melodies to MediaStore URIs.
                        String migrated = migrateLegacyMelody(alm.melodyData);
                        if (!Objects.equals(migrated, alm.melodyData)) {
                            alm.melodyData = migrated;
                            updates.add(alm);
                        }
                        list.add(alm);
                    } catch (Throwable ignored) {}
                    cursor.moveToNext();
                }
                cursor.close();

            } catch (Throwable ignored) {}

            Close();

            // Sorting by Alarm.number puts the list in saved order. Even when the query fails
            // midway, the rows read so far still replace the whole Alarms content.
            Collections.sort(list);
            Alarms.Clear();
            Alarms.Insert(list);

            // Persist migrated `melodyData` values.
            if (!updates.isEmpty()) {
                Update(updates);
            }

        }

    }

    /**
     * Convert a legacy EXTERNAL:// + file path value to a MediaStore content URI.
     * Below API 29 the value is returned unchanged.
     */
    private static String migrateLegacyMelody(String melodyData) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return melodyData;
        if (melodyData == null || !melodyData.startsWith("EXTERNAL://")) return melodyData;

        String path = melodyData.substring("EXTERNAL://".length());
        ContentResolver cr = App.This.getContentResolver();
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Look up the media id by its `_data` path.
        try (Cursor c = cr.query(
                collection, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (c != null && c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                return Uri.withAppendedPath(collection, String.valueOf(id)).toString();
            }
        } catch (RuntimeException ignored) {
        }

        // When there is no match or the query fails, the input is returned unchanged, so the row
        // is not rewritten and the lookup repeats on the next Load.
        return melodyData;
    }

    // Add alarm to SQLite
    synchronized static public void Insert(Alarm alm) {

        if (Open()) {

            ContentValues values = new ContentValues();

            try {
                // save runs before the row exists, so the stored line carries the previous id (-1
                // for a new Alarm). insert returns the new row id, or -1 on failure, and that
                // becomes alm.id.
                values.put(LINE, alm.save());
                alm.id = Database.insert(TABLE, null, values);
            } catch (Throwable ignored) {}

            Close();

        }

    }

    // Update alarms in SQLite
    synchronized static public void Save() {

        if (Open()) {

            ContentValues values = new ContentValues();

            try {

                Database.beginTransaction();

                // Rewrites every alarm in Alarms.Copy() by id inside one transaction. values is
                // cleared on each pass so no column carries over, and an id that matches no row
                // updates nothing.
                for (Alarm a : Alarms.Copy()) {
                    values.put(LINE, a.save());
                    Database.update(TABLE, values, IDD, new String[]{String.valueOf(a.id)});
                    values.clear();
                }

                // Reached only when the loop finishes; otherwise endTransaction rolls back every
                // update made so far.
                Database.setTransactionSuccessful();

            } catch (Throwable ignored) {}

            // endTransaction sits in its own try so that it still runs after a failure, before
            // Close.
            try {
                Database.endTransaction();
            } catch (Throwable ignored) {}

            Close();

        }

    }

    // Update alarm in SQLite
    synchronized static public void Update(Alarm alm) {

        if (Open()) {

            ContentValues values = new ContentValues();

            try {

                values.put(LINE, alm.save());
                Database.update(TABLE, values, IDD, new String[] {String.valueOf(alm.id)});

            } catch (Throwable ignored) {}

            Close();

        }

    }

    // Update alarms in SQLite
    synchronized static public void Update(ArrayList<Alarm> alarms) {

        if (Open()) {

            ContentValues values = new ContentValues();

            try {

                Database.beginTransaction();

                for (Alarm a : alarms) {
                    values.put(LINE, a.save());
                    Database.update(TABLE, values, IDD, new String[]{String.valueOf(a.id)});
                    values.clear();
                }

                Database.setTransactionSuccessful();

            } catch (Throwable ignored) {}

            try {
                Database.endTransaction();
            } catch (Throwable ignored) {}

            Close();

        }

    }

    // Delete alarm from SQLite
    synchronized static public void Remove(Alarm alm) {

        if (Open()) {

            try {
                Database.delete(TABLE, IDD, new String[]{String.valueOf(alm.id)});
            } catch (Throwable ignored) {}

            Close();

        }

    }

    // Delete alarms from SQLite
    synchronized static public void Remove(ArrayList<Alarm> alarms) {

        if (Open()) {

            try {

                Database.beginTransaction();

                // Deletes by row id in one transaction: either every listed row goes or, on
                // failure, none does.
                for (Alarm a : alarms) {
                    Database.delete(TABLE, IDD, new String[]{String.valueOf(a.id)});
                }

                Database.setTransactionSuccessful();

            } catch (Throwable ignored) {}

            try {
                Database.endTransaction();
            } catch (Throwable ignored) {}

            Close();

        }

    }

    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, SQLITE, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids from being reused after deletes, and the whole alarm is
            // stored in the single line column.
            db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + LINE + " TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

    }

}
