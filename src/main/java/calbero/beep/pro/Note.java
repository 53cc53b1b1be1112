/*
 * Alarm pop-up for the alarm held in Play.Active. Whether it shows depends on the Snooze,
 * alarmDismiss and alarmSnooze flags; when it does, it appears over the lock screen and offers
 * dismiss and/or snooze. Snooze reschedules the alarm through Loop.Repeat under a new id and posts
 * a notification that survives; the other exit paths cancel all notifications. The screen closes
 * after 320 s, or once Play.Active.Passed turns true; closing a shown screen sets Passed.
 */
package calbero.beep.pro;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import calbero.beep.pro.data.Loop;
import calbero.beep.pro.data.Play;
import calbero.beep.pro.helper.Notify;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Note extends AppCompatActivity {

    /**
     * True only when the screen was actually set up; onDestroy and onResume depend on it.
     */
    private boolean mVisible;
    // Set by snooze: the snooze notification must outlive this screen.
    private boolean mSnoozed;
    /**
     * Holds the 320 s auto-close; onDestroy removes its callbacks.
     */
    private Handler mHandler;

    /**
     * Cancels every notification of the app, not only this alarm's.
     */
    public static void notifyCancel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.This = getApplicationContext();
        // Snooze time is today at the alarm's start hour and minute plus alarmRestart minutes,
        // with 8:00 as the default if the fields cannot be read. Start 7:30 with alarmRestart 10
        // gives 7:40; 23:55 plus 10 rolls to 0:05.
        final Calendar startCal = Calendar.getInstance();
        int hour = 8; try {hour = Play.Active.Alarm.startHour;} catch (Throwable ignore) {}
        int mins = 0; try {mins = Play.Active.Alarm.startMin;} catch (Throwable ignore) {}
        try {startCal.set(Calendar.HOUR_OF_DAY, hour);} catch (Throwable ignore) {}
        try {startCal.set(Calendar.MINUTE, mins);} catch (Throwable ignore) {}
        try {startCal.add(Calendar.MINUTE, Play.Active.Alarm.alarmRestart);} catch (Throwable ignore) {}

        String pattern;
        SimpleDateFormat defaultFormat = new SimpleDateFormat();
        // A lowercase "h" in the locale's default pattern selects the 12-hour form, otherwise the
        // 24-hour form.
        if (defaultFormat.toLocalizedPattern().contains("h")) {
            pattern = "h:mm a";
        } else {
            pattern = "HH:mm";
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat(pattern);

        NotificationManager NM = ((NotificationManager) App.This.getSystemService(NOTIFICATION_SERVICE));
        Back.Update();
        Log.i("---", "Alarm Note");
        Intent intent = getIntent();
        if (intent != null) {
            try {
                final String action = intent.getAction();
                // Action "none" closes before mVisible is set, so onDestroy does not mark the
                // alarm passed.
                if (action != null && action.equals("none")) {
                    finish();
                    return;
                }
            } catch (Throwable ignore) {}
        }
        // Shown for a non-snooze play, or for a snooze play whose alarm allows dismiss or snooze.
        // Snooze true with both flags false finishes at once.
        mVisible = (Play.Active != null) && (!Play.Active.Snooze || Play.Active.Alarm.alarmDismiss || Play.Active.Alarm.alarmSnooze);
        if (!mVisible) {
            finish();
            return;
        }
        setTheme(App.Theme() ? R.style.ThemeDialogDark : R.style.ThemeDialogLight);
        setContentView(R.layout.activity_note);
        try {getWindow().setBackgroundDrawableResource(App.Theme() ? R.drawable.dialog_dark : R.drawable.abc_popup_background_mtrl_mult);} catch (Exception ex) { /*NOP*/ }
        // These flags let the dialog appear over the keyguard and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Removes this alarm's own notification by its id.
        try {NM.cancel((int) Play.Active.Alarm.id);} catch (Throwable ignore) {}
        TextView title = findViewById(R.id.note_title);
        Button dismiss = findViewById(R.id.note_dismiss);
        Button snooze =  findViewById(R.id.note_snooze);
        title.setTextColor(getResources().getColor(App.Theme() ? R.color.dark_text_regular : R.color.light_text_regular));
        snooze.setTextColor(getResources().getColor(App.Theme() ? R.color.material_deep_teal_200 : R.color.material_deep_teal_500));
        try {title.setText((Play.Active.Alarm.name.length() != 0) ? Play.Active.Alarm.name : App.String(Play.Active.Snooze ? R.string.alarm_alarm : R.string.butt_check));} catch (Throwable ignore) {}
        // Dismiss is hidden only for a snooze play that forbids dismiss; snooze shows only for
        // snooze plays that allow it.
        dismiss.setVisibility((!Play.Active.Snooze || Play.Active.Alarm.alarmDismiss) ? View.VISIBLE : View.GONE);
        snooze.setVisibility((Play.Active.Snooze && Play.Active.Alarm.alarmSnooze) ? View.VISIBLE : View.GONE);
        dismiss.setOnClickListener(view -> {notifyCancel(App.This); finish();});
        snooze.setOnClickListener(view -> {
            // Snooze edits the shared alarm in place: it takes the new start time and a distinct
            // id (42 becomes 10042) before Loop.Repeat. mSnoozed is set before finish so the
            // lifecycle cancels leave the new notification alone.
            Play.Active.Alarm.startHour = startCal.get(Calendar.HOUR_OF_DAY);
            Play.Active.Alarm.startMin = startCal.get(Calendar.MINUTE);
            Play.Active.Alarm.id = Play.Active.Alarm.id + 10000;
            Loop.Repeat(Play.Active.Alarm);
            notifyCancel(App.This);
            Play.Active.Alarm.enabled = false;
            mSnoozed = true;
            Notify.notify(App.This, (int) Play.Active.Alarm.id, App.This.getString(R.string.alarm_notification_channel_id), App.This.getString(R.string.alarm_alarm), true);
            finish();
        });
        (mHandler = new Handler()).postDelayed(this::finish, 320000L);
        new Thread() {
            @Override
            public void run() {
                // wait until the alarm has passed, at most about 55 s
                for (int i = 0; (i < 2200) && !Play.Active.Passed; i++) {
                    App.Sleep(5 * 5); // 25 ms
                }
                // Called from the worker thread whether Passed turned true or the loop ran out.
                finish();
            }
        }.start();
        // On API 26 and above, playNotify posts the alarm notification; false here, versus true
        // for snooze, distinguishes the two posts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Play.Active.Alarm.playNotify) {
                Notify.notify(App.This, (int) Play.Active.Alarm.id, App.This.getString(R.string.alarm_notification_channel_id), App.This.getString(R.string.alarm_alarm), false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (!mSnoozed) notifyCancel(App.This);
        } catch (Throwable ignore) {}
        if (mVisible) {
            // Setting Passed also lets the polling thread stop early.
            Play.Active.Passed = true;
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (!mSnoozed) notifyCancel(App.This);
        } catch (Throwable ignore) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window flags are applied again whenever a shown screen comes back.
        if (mVisible) {
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (!mSnoozed) notifyCancel(App.This);
        } catch (Throwable ignore) {}
    }

    /**
     * Broadcast receiver that cancels all notifications and marks the active play passed, which
     * also closes an open Note through its polling thread.
     */
    public static class CancelNotification extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                notifyCancel(App.This);
            } catch (Throwable ignore) {}
            if (Play.Active != null) Play.Active.Passed = true;
        }
    }

}
