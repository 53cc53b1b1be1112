/*
 * Home-screen widget that shows ON or OFF from PREF_PLAY and toggles it on tap. A tap sends
 * ACTION_WIDGET_RECEIVER back to this provider, and onReceive flips the flag. Turning off cancels
 * the RepeatingAlarmService schedule; turning on reschedules it through ServiceUtils.setAlarm with
 * the stored interval. Every widget instance is then redrawn through onUpdate. A missing PREF_PLAY
 * counts as on.
 */
package calbero.beep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {

  public final static String USER_PREFERENCE = "BEEP_PREFERENCES";

  public final static String PREF_PLAY = "PREF_PLAY";

  public final static String PREF_INTERVALP = "PREF_INTERVALP";

  public final static String PREF_INTERVAL = "PREF_INTERVAL";

  public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";

  boolean playChecked;

  SharedPreferences prefs;

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
    // Buttons click
    Intent active = new Intent(context, Widget.class);
    active.setAction(ACTION_WIDGET_RECEIVER);
    active.putExtra("msg", "Hello Beep");
    // The same intent and request code 0 are used on every update, so each redraw yields a
    // matching PendingIntent.
    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
    prefs = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
    playChecked = prefs.getBoolean(PREF_PLAY, true);

    if(playChecked) {
      remoteViews.setTextViewText(R.id.text, "ON");
    }
    else {
      remoteViews.setTextViewText(R.id.text, "OFF");
    }

    // Tapping the image fires the toggle broadcast to onReceive.
    remoteViews.setOnClickPendingIntent(R.id.ImageB, actionPendingIntent);

    // Tell the AppWidgetManager to perform an update on the current app widget
    appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

  }

  @Override
  public void onReceive(Context context, Intent intent) {
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
    String action = intent.getAction();
    // Other broadcasts, including system widget updates, skip the toggle but still reach the
    // redraw and super.onReceive.
    if(ACTION_WIDGET_RECEIVER.equals(action)) {
      try {
        intent.getStringExtra("msg");
      } catch(NullPointerException e) {

      }
      prefs = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
      playChecked = prefs.getBoolean(PREF_PLAY, true);
      if(playChecked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_PLAY, false);
        editor.commit();
        AlarmManager as = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent stint = new Intent(context, RepeatingAlarmService.class);
        // Built with the same class and request code 0 as in ServiceUtils.setAlarm, so this cancel
        // matches the schedule set there.
        PendingIntent stpi = PendingIntent.getBroadcast(context, 0, stint, 0);
        as.cancel(stpi);
        remoteViews.setTextViewText(R.id.text, "OFF");
      }
      else {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_PLAY, true);
        editor.commit();

        int timer = 0;
        try {
          // The interval is stored as a string. A missing key gives 60. A value that fails to
          // parse leaves timer at 0, which makes setAlarm cancel instead of schedule.
          timer = Integer.parseInt(prefs.getString(PREF_INTERVAL, "60"));
        } catch(Exception e) {
        }
        ServiceUtils.setAlarm(context, timer);

      }
    }
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), Widget.class.getName());
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
    // onUpdate rebuilds the views from the freshly committed PREF_PLAY, so the shown label follows
    // the saved flag in both branches.
    onUpdate(context, appWidgetManager, appWidgetIds);
    // The base class dispatches the standard widget actions, such as update, to their callbacks.
    super.onReceive(context, intent);
  }

}
