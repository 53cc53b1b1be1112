/*
 * Turns home-screen widget events and app broadcasts into state and alarm changes. onReceive takes
 * a wake lock, then handles these steps in order: boot, the widget or notification toggle, a
 * redraw request, a saved alarm in the SAVE extra, and the "dvbeep."-prefixed alarm commands. It
 * then passes the lock back to App.WakeLock. Boot and toggle rewrite the action to
 * ACTION_WIDGET_UPDATE so the same pass redraws the widgets through onUpdate, which binds the icon
 * tap back to ACTION_WIDGET_RECEIVER.
 */
package calbero.beep.pro;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.widget.RemoteViews;

import calbero.beep.pro.data.Alarm;
import calbero.beep.pro.data.Alarmd;
import calbero.beep.pro.data.Alarms;
import calbero.beep.pro.data.Loop;
import calbero.beep.pro.data.Play;

import java.util.ArrayList;

public class Deep extends AppWidgetProvider {

    private static final String ACTION_BEEP = "dvbeep.";

    public static final String ACTION_ENABLE = "dvbeep.ACTION_ENABLE";
    public static final String ACTION_DISABLE = "dvbeep.ACTION_DISABLE";
    public static final String ACTION_REMOVE = "dvbeep.ACTION_REMOVE";
    public static final String ACTION_TELLME = "dvbeep.ACTION_TELLME";
    public static final String ACTION_PLAY = "dvbeep.ACTION_PLAY";
    private static final String ACTION_NAME = "name";
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_WIDGET_RECEIVER = "com.dv.beep.ACTION_WIDGET_RECEIVER";
    public static final String ACTION_WIDGET_UPDATE = "com.dv.beep.ACTION_WIDGET_UPDATE";

    /**
     * Sends the redraw request to this receiver; onReceive turns it into onUpdate for every placed
     * widget.
     */
    public static void Update() {
        App.This.sendBroadcast(new Intent(App.This, Deep.class).setAction(Deep.ACTION_WIDGET_UPDATE));
    }
    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        App.This = context;

        String action = intent.getAction();
        if (action == null) return;

        PowerManager.WakeLock wakeLock = App.WakeLock(intent.toString());

        if (action.compareTo(ACTION_BOOT_COMPLETED) == 0) {

            // After a boot with the state off, the process ends at once. With it on, the
            // foreground service, stored alarms and their repeats are restored.
            if (!App.State())
                Process.killProcess(Process.myPid());
            else {
                Back.Update();
                Alarmd.Load();
                Alarms.Repeat();
                action = ACTION_WIDGET_UPDATE;
            }
            } else if (action.compareTo(ACTION_WIDGET_RECEIVER) == 0) {

            // Flips the stored on/off state, reapplies it to the notification service and the
            // alarms, then announces the change with an implicit "calbero.beep." broadcast.
            App.State(!App.State());

            Back.Update();
            Alarmd.Load();
            Alarms.Repeat();

            App.This.sendBroadcast(new Intent("calbero.beep."));
            action = ACTION_WIDGET_UPDATE;
            }

            // Widget ids are looked up by component so each placed widget is redrawn. Any
            // throwable here is dropped so the later steps still run.
            if (action.compareTo(ACTION_WIDGET_UPDATE) == 0) {
                try {
                    final ComponentName name = new ComponentName(context.getPackageName(), Deep.class.getName());
                    final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    onUpdate(context, manager, manager.getAppWidgetIds(name));
                } catch (Throwable ignored) {
                }
            }

            // Checked for every action, boot and toggle included. A non-empty SAVE extra is loaded
            // as an Alarm and played only when it is enabled and the state is on, with 20 as
            // Play's second argument for alarm-type entries and 0 otherwise. It is always passed
            // to Loop.Repeat.
            String save = intent.getStringExtra("SAVE");
            if (save != null && !save.isEmpty()) {

                Alarm alarm = new Alarm().load(save);
                if (alarm.enabled && App.State()){
                    new Play(alarm, alarm.alarm ? 20 : 0).start();
                    // Waits half a second after starting playback, with the wake lock still held.
                    App.Sleep(500);
                }
                Loop.Repeat(alarm);
            }

            // Only actions beginning with "dvbeep." reach this branch; the widget actions begin
            // with "com.dv.beep." and boot with "android.", so they skip it.
            if (action.startsWith(ACTION_BEEP)) {

                Alarmd.Load();

                if (action.compareTo(ACTION_TELLME) == 0) {
                    Alarm first = Alarms.First();
                    // The test sound copies the first alarm through save and load, so setting the
                    // ignore flags leaves the stored alarm unchanged. With no alarms, a default
                    // Alarm plays without those flags.
                    Alarm sample = first == null ? new Alarm() : new Alarm().load(first.save());
                    if (first != null) {
                        sample.ignoreSilent = true;
                        sample.ignoreMedia = true;
                    }
                    if (App.TellCheck()) new Play(sample, 3).start();

                } else {
                    // A missing name extra counts as "", and Alarms.Index picks the matching
                    // alarms. Removing disables them first, then deletes them from both Alarms and
                    // Alarmd.
                    String name = intent.getStringExtra(ACTION_NAME);
                    if (name == null) name = "";
                    ArrayList<Alarm> temp = Alarms.Index(name);

                    if (action.compareTo(ACTION_ENABLE) == 0) {
                        Alarms.Enable(temp);
                        Alarmd.Update(temp);

                    } else if (action.compareTo(ACTION_DISABLE) == 0) {
                        Alarms.Disable(temp);
                        Alarmd.Update(temp);

                    } else if (action.compareTo(ACTION_REMOVE) == 0) {
                        Alarms.Disable(temp);
                        Alarms.Remove(temp);
                        Alarmd.Remove(temp);

                    } else if (action.compareTo(ACTION_PLAY) == 0) {
                        // Plays only the first match. An unknown "dvbeep." action matches no case
                        // and only sends the broadcast below.
                        if (!temp.isEmpty()) {
                            new Play(temp.get(0), 0).start();

                            App.Sleep(500);
                        }
                    }

                    App.This.sendBroadcast(new Intent("calbero.beep."));

                }
            }

            App.WakeLock(wakeLock);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        super.onUpdate(context, appWidgetManager, ids);
        App.This = context;
        // With no placed widgets it runs onDisabled and stops.
        if (ids.length == 0) {
            onDisabled(context);
            return;
        }

        RemoteViews widget = new RemoteViews(App.This.getPackageName(), R.layout.widget);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // Tapping the icon broadcasts ACTION_WIDGET_RECEIVER back to this class, which toggles
            // the state. FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same
            // request code.
            widget.setOnClickPendingIntent(R.id.widg_icon,
                    PendingIntent.getBroadcast(App.This, hashCode(),
                            new Intent(App.This, Deep.class).setAction(ACTION_WIDGET_RECEIVER), flags));

        } else {
            widget.setOnClickPendingIntent(R.id.widg_icon,
                    PendingIntent.getBroadcast(App.This, hashCode(),
                            new Intent(App.This, Deep.class).setAction(ACTION_WIDGET_RECEIVER),
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        // Text and both content descriptions show the current state, and the one RemoteViews is
        // applied to each widget id.
        widget.setTextViewText(R.id.widg_text, App.String(App.State() ? R.string.butt_on : R.string.butt_off));
        widget.setContentDescription(R.id.widg_text, App.String(App.State() ? R.string.butt_on : R.string.butt_off));
        widget.setContentDescription(R.id.widg_icon, App.String(App.State() ? R.string.butt_on : R.string.butt_off));

        for (int wid : ids) appWidgetManager.updateAppWidget(wid, widget);

    }
}
