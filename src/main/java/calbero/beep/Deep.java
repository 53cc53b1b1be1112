/*
 * Acts as both the home-screen widget provider and a broadcast receiver for the app's commands. A
 * widget tap toggles App.State, refreshes the foreground notification, reloads and reschedules
 * alarms, broadcasts "calbero.beep." and then redraws every widget in the same call. Separately,
 * an intent carrying a serialized alarm in the "SAVE" extra plays and reschedules it. Actions with
 * the "dvbeep." prefix enable, disable, remove or play the alarms chosen by the "name" extra, or
 * play a spoken check. A wake lock is held from the null-action check to the end of onReceive.
 */
package calbero.beep;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import calbero.beep.data.Alarm;
import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;
import calbero.beep.data.App;
import calbero.beep.data.Loop;
import calbero.beep.data.Play;

import java.util.ArrayList;

public class Deep extends AppWidgetProvider {

    public static final String ACTION_WIDGET_RECEIVER = "com.dv.beep.ACTION_WIDGET_RECEIVER";
    public static final String ACTION_WIDGET_UPDATE = "com.dv.beep.ACTION_WIDGET_UPDATE";

    /**
     * Redraws all widgets through a broadcast that onReceive handles as ACTION_WIDGET_UPDATE.
     */
    public static void Update() {
        App.This.sendBroadcast(new Intent(App.This, Deep.class)
                .setAction(ACTION_WIDGET_UPDATE));
    }

    // --------------------------------------------------------------

    private static final String ACTION_BEEP = "dvbeep.";
    /**
     * Every command shares the ACTION_BEEP prefix, so a single startsWith check routes all of
     * them.
     */
    public static final String ACTION_PLAY = ACTION_BEEP + "ACTION_PLAY";
    public static final String ACTION_ENABLE = ACTION_BEEP + "ACTION_ENABLE";
    public static final String ACTION_DISABLE = ACTION_BEEP + "ACTION_DISABLE";
    public static final String ACTION_REMOVE = ACTION_BEEP + "ACTION_REMOVE";
    public static final String ACTION_TELLME = ACTION_BEEP + "ACTION_TELLME";
    private static final String ACTION_NAME = "name";

    // --------------------------------------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        var action = intent.getAction();
        // Returns before the wake lock is taken, so no lock is left held.
        if (action == null) {return;}

        // wakelock
        PowerManager.WakeLock wl = App.WakeLock(intent.toString());

        if (action.compareTo(ACTION_WIDGET_RECEIVER) == 0) {
            App.State(!App.State());
            Back.Update();
            Alarmd.Load();
            Alarms.Repeat();
            App.This.sendBroadcast(new Intent("calbero.beep."));
            // Rewrites the action so the next block redraws the widgets with the new state during
            // this same broadcast.
            action = ACTION_WIDGET_UPDATE;
        }

        if (action.compareTo(ACTION_WIDGET_UPDATE) == 0) {
            try {
                var name = new ComponentName(context.getPackageName(), Deep.class.getName());
                var manager = AppWidgetManager.getInstance(context);
                // When no widgets are placed, the id array is empty and onUpdate calls onDisabled.
                onUpdate(context, manager, manager.getAppWidgetIds(name));
            } catch (final Throwable ignored) { }
        }

        // Any action may carry SAVE; the alarm plays only when both it and the global state are
        // enabled, with 20 passed to Play for alarm entries and 0 otherwise, and it goes to
        // Loop.Repeat either way; the 500 ms pause runs while the wake lock is still held.
        var save = intent.getStringExtra("SAVE");
        if (save != null && !(save.isEmpty())) {
            var alarm = new Alarm().load(save);
            if (alarm.enabled && App.State()) {
                new Play(alarm, (alarm.alarm ? 20 : 0)).start();
                App.Sleep(500);
            }
            // a snooze (Note adds 10000 to the id) rings once
            if (alarm.id >= 10000) alarm.enabled = false;
            Loop.Repeat(alarm);
        }

        if (action.startsWith(ACTION_BEEP)) {
            // Alarmd is reloaded before every command so that Index and the updates work on
            // current data.
            Alarmd.Load();
            if (action.compareTo(ACTION_TELLME) == 0) {
                // TELLME copies the first alarm and sets it to ignore silent and media modes; the
                // default Alarm used when there are none does not get these flags.
                var sample = Alarms.First();
                if (sample == null)
                    sample = new Alarm();
                else {
                    sample = new Alarm().load(sample.save());
                    sample.ignoreSilent = true;
                    sample.ignoreMedia = true;
                }

                if (App.TellCheck()) {
                    new Play(sample, 3).start();
                }
            } else {
                final var name = intent.getStringExtra(ACTION_NAME);
                // A missing name is passed to Index as an empty string.
                final ArrayList<Alarm> tmp = Alarms.Index(name == null ? "" : name);
                if (action.compareTo(ACTION_ENABLE) == 0) {
                    Alarms.Enable(tmp);
                    Alarmd.Update(tmp);
                } else if (action.compareTo(ACTION_DISABLE) == 0) {
                    Alarms.Disable(tmp);
                    Alarmd.Update(tmp);
                } else if (action.compareTo(ACTION_REMOVE) == 0) {
                    // Removal disables the alarms first, then deletes them from both Alarms and
                    // Alarmd.
                    Alarms.Disable(tmp);
                    Alarms.Remove(tmp);
                    Alarmd.Remove(tmp);
                } else if (action.compareTo(ACTION_PLAY) == 0) {
                    if (!tmp.isEmpty()) {
                        new Play(tmp.get(0), 0).start();
                        App.Sleep(500);
                    }
                }
                // Listeners are notified after every command except TELLME.
                App.This.sendBroadcast(new Intent("calbero.beep."));
            }
        }
        // Releases the lock taken at the start of onReceive.
        App.WakeLock(wl);
    }

    // --------------------------------------------------------------

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (appWidgetIds.length == 0) {
            onDisabled(context);
            return;
        }

        var views = new RemoteViews(App.This.getPackageName(), R.layout.widget);

        var widgetIntent = new Intent(App.This, Deep.class).setAction(ACTION_WIDGET_RECEIVER);

        // Uses this provider instance's hashCode as the request code; FLAG_CANCEL_CURRENT replaces
        // any earlier tap intent.
        views.setOnClickPendingIntent(R.id.widg_icon, PendingIntent.getBroadcast(App.This, hashCode(), widgetIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        views.setTextViewText(R.id.widg_text, App.String(App.State() ? R.string.butt_on : R.string.butt_off));
        views.setContentDescription(R.id.widg_text, App.String(App.State() ? R.string.butt_on : R.string.butt_off));
        views.setContentDescription(R.id.widg_icon, App.String(App.State() ? R.string.butt_on : R.string.butt_off));

        // All widget instances get the same RemoteViews.
        for (final var widget : appWidgetIds)
            appWidgetManager.updateAppWidget(widget, views);
    }
}
