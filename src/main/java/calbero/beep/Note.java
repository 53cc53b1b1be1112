/*
 * Shows an alarm screen that wakes the device and appears over the lock screen for the currently
 * active alarm, with dismiss and snooze buttons. onCreate works out a snooze time from the alarm's
 * start hour and minute plus alarmRestart, decides whether the screen should show at all, and
 * wires the buttons. It also arms two automatic exits: a 320-second delayed finish and a
 * background thread that polls Play.Active.Passed. The lifecycle callbacks and CancelNotification
 * clear every notification of the app unless the screen was snoozed. onDestroy sets Passed, which
 * ends the polling loop.
 */
package calbero.beep;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import calbero.beep.data.Alarm;
import calbero.beep.data.App;
import calbero.beep.data.Loop;
import calbero.beep.data.Play;
import calbero.beep.helper.Notify;

import java.util.Calendar;

public class Note extends AppCompatActivity {

    private boolean mVisible;
    // Set by snooze: the snooze notification must outlive this screen.
    private boolean mSnoozed;
    private Handler mHandler;

    /**
     * Cancels every notification the app has posted, not only the active alarm's.
     */
    public static void notifyCancel(Context context) {
        NotificationManager mNotifyMgr;
        mNotifyMgr = (NotificationManager) context
                .getSystemService(context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancelAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These 8:00 defaults stand when Play.Active or its Alarm is missing, because each guarded
        // read below catches the resulting exception.
        int startHour = 8, startMin = 0;
        super.onCreate(savedInstanceState);

        App.This = getApplicationContext();
        // The calendar starts at the current moment, then gets the alarm's hour and minute, then
        // adds alarmRestart minutes on the same day; for example, a start of 7:30 with
        // alarmRestart 10 gives 7:40.
        Calendar cal = Calendar.getInstance();
        try {
            startHour =  Play.Active.Alarm.startHour;
             }
        catch (Throwable ex) {
                    startHour = 8;
        }

        try {
            startMin =  Play.Active.Alarm.startMin;
        }
        catch (Throwable ex) {
            startMin = 0;
        }
        try {
            cal.set(Calendar.HOUR_OF_DAY, startHour);
        }
        catch (Throwable ex) {}
        try {
            cal.set(Calendar.MINUTE, startMin);
        }
        catch (Throwable ex) {}
        try {
            cal.add(Calendar.MINUTE, Play.Active.Alarm.alarmRestart);
        }
        catch (Throwable ex) {
        }
        // The snooze listener reads this final copy to get the new start time.
        final Calendar fCal = cal;
        NotificationManager mNotifyMgr =
                (NotificationManager) App.This.getSystemService(App.This.NOTIFICATION_SERVICE);

        Back.Update();
        Log.i("---", "Alarm Note");
       // An intent whose action is "none" closes the screen before any layout is set; mVisible is
       // still false, so onDestroy leaves Passed alone.
       try{
        Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("none")) {
                finish();
                return ;
            }
        }
    }
	catch (Throwable ex){}

        // The screen shows only when an alarm is active and it either is not a snooze-type alarm
        // or offers a dismiss or snooze button. This check is also what makes the unguarded
        // Play.Active reads further down non-null at this point.
        mVisible = Play.Active != null && (
                (Play.Active.Snooze == false) ||
                        Play.Active.Alarm.alarmDismiss ||
                        Play.Active.Alarm.alarmSnooze);

        if (mVisible == false) {
            finish();
            return;
        }

        // The theme has to be chosen before setContentView inflates the layout, or it would not
        // apply.
        if (App.Theme())
            setTheme(R.style.ThemeDialogDark);
        else
            setTheme(R.style.ThemeDialogLight);

        setContentView(R.layout.activity_note);

        try {
            getWindow().setBackgroundDrawableResource(App.Theme() ? R.drawable.dialog_dark : R.drawable.abc_popup_background_mtrl_mult);
        }
        catch (Exception ex) {}

        // Turning the screen on, showing over the lock screen and keeping the screen on let the
        // alarm appear on a sleeping, locked device.
        Window wind=getWindow();
        setTurnScreenOn(true);
        setShowWhenLocked(true);
        wind.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        wind.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
        try {
            // The alarm's own notification is removed by its id, narrowed from long to int.
            mNotifyMgr.cancel((int) Play.Active.Alarm.id);
        }
        catch (Throwable ex) {}

        final TextView        title = findViewById(R.id.note_title);
        final Button    dismissButton = findViewById(R.id.note_dismiss);
        final Button      snoozeButt = findViewById(R.id.note_snooze);

        title.setTextColor(ContextCompat.getColor(this, App.Theme() ? R.color.dark_text_regular : R.color.light_text_regular));
        snoozeButt.setTextColor(ContextCompat.getColor(this, App.Theme() ? R.color.material_deep_teal_200 : R.color.material_deep_teal_500));
        try {
            // The alarm's name is used when it is non-empty; otherwise the fallback text depends
            // on Snooze.
            title.setText(
                    !Play.Active.Alarm.name.isEmpty()
                    ? Play.Active.Alarm.name
                    : App.String(
                        Play.Active.Snooze
                        ? R.string.alarm_alarm
                        : R.string.butt_check
                        )
                );
                }
        catch (Throwable ex) {}

        // Dismiss is hidden only for a snooze alarm without alarmDismiss. Snooze is shown only for
        // a snooze alarm with alarmSnooze; for example, Snooze=true, alarmDismiss=false and
        // alarmSnooze=true shows only the snooze button.
        dismissButton.setVisibility( Play.Active.Snooze && !Play.Active.Alarm.alarmDismiss ? View.GONE : View.VISIBLE);
        snoozeButt.setVisibility( Play.Active.Snooze && Play.Active.Alarm.alarmSnooze ? View.VISIBLE : View.GONE);

        // Finishing here reaches onDestroy, which marks the alarm Passed.
        dismissButton.setOnClickListener(v -> {
            notifyCancel(App.This);
            finish();
        });


                // Snooze Button
        snoozeButt.setOnClickListener(v -> {
            // The start time and the new id are changed and read under one lock on the alarm, so
            // the notification below uses the id that was just stored.
            long id=0;
            Alarm forRepeat = Play.Active.Alarm;
            synchronized (forRepeat) {
                forRepeat.startHour = fCal.get(Calendar.HOUR_OF_DAY);
                forRepeat.startMin = fCal.get(Calendar.MINUTE);
                //слегка поменяем идентификатор между нотификациями
                forRepeat.id+=10000;
                id = forRepeat.id;
            }
            Loop.Repeat(forRepeat);
            // All notifications are cleared before the new snooze notification is posted, so the
            // new one is not removed by this cancel. mSnoozed is set before finish so that
            // onPause, onStop and onDestroy leave it in place.
            notifyCancel(App.This);
            forRepeat.enabled = false;
            mSnoozed = true;
            Notify.notify(App.This, (int) id, App.This.getString(R.string.alarm_notification_channel_id), App.This.getString(R.string.alarm_alarm),true);
            finish();
        });

         // Automatically dismiss the alarm note after 320 seconds
        mHandler = new Handler();
        // 320000 ms is 320 seconds; onDestroy removes this callback so it cannot fire after the
        // screen is gone.
        mHandler.postDelayed(()->finish(), 320000L);

         // Периодическая проверка изменения состояния - таймаут автовыхода
        Thread t = new Thread(() -> {

            //около 55 секунд
            for (int delay = 0; delay < 22*100 && !Play.Active.Passed; delay++)
            {
                 // 2200 rounds of 25 ms make about 55,000 ms; the loop ends early once Passed
                 // turns true, and either way the screen is finished.
                 App.Sleep(25);
                 }
            finish();
        });
        t.start();

        // When playNotify is set, a notification is posted under the alarm's own id.
        if (Play.Active.Alarm.playNotify)
        Notify.notify(App.This, (int) Play.Active.Alarm.id, App.This.getString(R.string.alarm_notification_channel_id), App.This.getString(R.string.alarm_alarm), false);

    }



    @Override
    protected void onDestroy() {
        try {
            // Unless snoozed, closing the screen clears all notifications, including the one
            // posted in onCreate.
            if (!mSnoozed) notifyCancel(App.This);
        } catch (Throwable ignored) {
        }
        // Only a screen that actually showed marks the alarm Passed, which also ends the polling
        // thread's loop.
        if (mVisible) {

            Play.Active.Passed = true;

            // Stop auto dismiss from firing
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try
        {
            // Whenever the screen leaves the foreground without a snooze, all notifications are
            // cleared.
            if (!mSnoozed) notifyCancel(App.This);
        }
        catch (Throwable ex) {}
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to a visible screen reapplies the lock-screen flags and, if the keyguard is
        // still locked, asks the system to dismiss it.
        if (mVisible) {
        Window      wind = getWindow();
                setShowWhenLocked(true);
                setTurnScreenOn(true);

                wind.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                    keyguardManager.requestDismissKeyguard(this, null);
                }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        try
        {
            // This repeats onPause's clearing for the stopped state, again skipped after a snooze.
            if (!mSnoozed) notifyCancel(App.This);
        }
        catch (Throwable ex) {}
    }

    /**
     * Handles a broadcast that clears notifications and marks the active alarm Passed, so an open
     * alarm screen's polling thread finishes it.
     */
    public static class CancelNotification extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {notifyCancel(App.This);
            }
            catch (Throwable ex) {}

            if (Play.Active != null) Play.Active.Passed=true;
        }
    }
}
