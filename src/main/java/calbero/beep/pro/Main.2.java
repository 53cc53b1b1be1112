/*
 * Runs the main alarm screen. mainCreate applies the light or dark theme, resolves the theme
 * colours into fields, loads the screen and list, publishes launcher shortcuts and offers a
 * battery-optimisation prompt. loadTexts wires the alarm editor's name field and rows, colouring
 * them from those fields and routing row taps to this activity as click listener. openAlarm puts a
 * new or loaded Alarm into the Alarm field, which the name watcher then edits. mainResume and
 * mainPause are a matched pair that register and unregister mReceiver and refresh or tear down
 * on-screen state, while mainDestroy calls saveRate.
 */
package calbero.beep.pro;
import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import calbero.beep.pro.data.Alarm;
import calbero.beep.pro.data.Alarms;
import calbero.beep.pro.helper.Ads;
import java.util.Arrays;
import java.util.Objects;

public class Main extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Caption views kept as fields so other code can reach them after loadTexts; each is
     * recoloured with mCaption there.
     */
    private TextView tAlarmButtons, tAlarmRestart, tAlarmRepeat, tAlarmPause, tVibraBefore, tFocusBefore, tVibraDuration,
            tVibraNumber, tVibraPause, tIgnore, tChannel, tVolume, tVolumeStart, tVolumeStop,
            tMelodyBefore, tMelodyName, tMelodyEvery, tMelodyNumber, tMelodyPause, tStart, tStop,
            tInterval, tDays, tVoiceName, tVoiceSays, tVoiceFormat, tVoicePause;
    private ActionBar mActionBar;
    private AppCompatActivity mActivity;
    private ListAdapter mAdapter;
    /**
     * Held so mainPause can dismiss whatever dialog is open and clear the reference.
     */
    private AlertDialog mOpenDialog;
    /**
     * The alarm being edited; openAlarm replaces it and the name watcher in loadTexts writes
     * straight into it.
     */
    private Alarm Alarm;
    private EditText eName;
    private BroadcastReceiver mReceiver;
    private Resources mResources;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    /**
     * True selects the dark theme and every dark colour resource below; false selects the light
     * ones.
     */
    private boolean THEME;
    /**
     * Theme colours resolved once in mainCreate; until then each is 0, which as an Android colour
     * is fully transparent.
     */
    private int mRegular, mCaption, mAccent, mDivider, mBackground, mColors;

    /**
     * Needs mRegular and mCaption already resolved, otherwise every view here gets colour 0 and
     * its text becomes invisible.
     */
    private void loadTexts(View v) {
        //edit name
        eName = v.findViewById(R.id.item_name);
        eName.setTextColor(mRegular);
        eName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The equality check keeps programmatic setText calls that repeat the current name
                // from marking the alarm changed.
                if (s.toString().compareTo(Alarm.name) != 0){
                    Alarm.name = s.toString();
                    // Only the first edit flips changed and rebuilds the options menu. Renaming
                    // "Work" to "Work1" sets changed and invalidates the menu, and later
                    // keystrokes only update the name.
                    if (!Alarm.changed) {
                        Alarm.changed = true;
                        invalidateOptionsMenu();
                    }
                }
            }
        });
        // captions
        tStart = v.findViewById(R.id.text_start);
        tStop = v.findViewById(R.id.text_stop);
        tInterval = v.findViewById(R.id.text_interval);
        tDays = v.findViewById(R.id.text_days);
        tAlarmButtons = v.findViewById(R.id.text_alarm_buttons);
        tAlarmRestart = v.findViewById(R.id.text_alarm_restart);
        tAlarmRepeat = v.findViewById(R.id.text_alarm_repeat);
        tAlarmPause = v.findViewById(R.id.text_alarm_pause);
        tVibraBefore = v.findViewById(R.id.text_vibra_before);
        tFocusBefore = v.findViewById(R.id.text_focus_before);
        tVibraDuration = v.findViewById(R.id.text_vibra_duration);
        tVibraNumber = v.findViewById(R.id.text_vibra_number);
        tVibraPause = v.findViewById(R.id.text_vibra_pause);
        tMelodyBefore = v.findViewById(R.id.text_melody_before);
        tMelodyName = v.findViewById(R.id.text_melody_name);
        tMelodyEvery = v.findViewById(R.id.text_melody_every);
        tMelodyNumber = v.findViewById(R.id.text_melody_number);
        tMelodyPause = v.findViewById(R.id.text_melody_pause);
        tVoiceName = v.findViewById(R.id.text_voice_name);
        tVoiceSays = v.findViewById(R.id.text_voice_says);
        tVoiceFormat = v.findViewById(R.id.text_voice_format);
        tVoicePause = v.findViewById(R.id.text_voice_pause);
        tIgnore = v.findViewById(R.id.text_ignore);
        tChannel = v.findViewById(R.id.text_channel);
        tVolume = v.findViewById(R.id.text_volume);
        tVolumeStart = v.findViewById(R.id.text_volume_start);
        tVolumeStop = v.findViewById(R.id.text_volume_stop);

        tStart.setTextColor(mCaption);
        tStop.setTextColor(mCaption);
        tInterval.setTextColor(mCaption);
        tDays.setTextColor(mCaption);
        tAlarmButtons.setTextColor(mCaption);
        tAlarmRestart.setTextColor(mCaption);
        tAlarmRepeat.setTextColor(mCaption);
        tAlarmPause.setTextColor(mCaption);
        tVibraBefore.setTextColor(mCaption);
        tFocusBefore.setTextColor(mCaption);
        tVibraDuration.setTextColor(mCaption);
        tVibraNumber.setTextColor(mCaption);
        tVibraPause.setTextColor(mCaption);
        tMelodyBefore.setTextColor(mCaption);
        tMelodyName.setTextColor(mCaption);
        tMelodyEvery.setTextColor(mCaption);
        tMelodyNumber.setTextColor(mCaption);
        tMelodyPause.setTextColor(mCaption);
        tVoiceName.setTextColor(mCaption);
        tVoiceSays.setTextColor(mCaption);
        tVoiceFormat.setTextColor(mCaption);
        tVoicePause.setTextColor(mCaption);
        tIgnore.setTextColor(mCaption);
        tChannel.setTextColor(mCaption);
        tVolume.setTextColor(mCaption);
        tVolumeStart.setTextColor(mCaption);
        tVolumeStop.setTextColor(mCaption);

        //info
        ((TextView)v.findViewById(R.id.text_start_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_stop_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_interval_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_days_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_alarm_buttons_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_alarm_restart_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_alarm_repeat_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_alarm_pause_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_vibra_before_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_focus_before_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_vibra_duration_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_vibra_number_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_vibra_pause_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_melody_before_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_melody_name_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_melody_every_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_melody_number_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_melody_pause_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_voice_name_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_voice_says_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_voice_format_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_voice_pause_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_ignore_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_channel_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_volume_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_volume_start_c)).setTextColor(mRegular);
        ((TextView)v.findViewById(R.id.text_volume_stop_c)).setTextColor(mRegular);

        // Each row layout, not just its caption, is made clickable so a tap anywhere on the row
        // reaches this activity's onClick with that layout as the view.
        LinearLayout layStart = v.findViewById(R.id.text_start_l);
        LinearLayout layStop = v.findViewById(R.id.text_stop_l);
        LinearLayout layInterval = v.findViewById(R.id.text_interval_l);
        LinearLayout layDays = v.findViewById(R.id.text_days_l);
        LinearLayout layAlarmButtons = v.findViewById(R.id.text_alarm_buttons_l);
        LinearLayout layAlarmRestart = v.findViewById(R.id.text_alarm_restart_l);
        LinearLayout layAlarmRepeat = v.findViewById(R.id.text_alarm_repeat_l);
        LinearLayout layAlarmPause = v.findViewById(R.id.text_alarm_pause_l);
        LinearLayout layVibraBefore = v.findViewById(R.id.text_vibra_before_l);
        LinearLayout layFocusBefore = v.findViewById(R.id.text_focus_before_l);
        LinearLayout layVibraDuration = v.findViewById(R.id.text_vibra_duration_l);
        LinearLayout layVibraNumber = v.findViewById(R.id.text_vibra_number_l);
        LinearLayout layVibraPause = v.findViewById(R.id.text_vibra_pause_l);
        LinearLayout layMelodyBefore = v.findViewById(R.id.text_melody_before_l);
        LinearLayout layMelodyName = v.findViewById(R.id.text_melody_name_l);
        LinearLayout layMelodyEvery = v.findViewById(R.id.text_melody_every_l);
        LinearLayout layMelodyNumber = v.findViewById(R.id.text_melody_number_l);
        LinearLayout layMelodyPause = v.findViewById(R.id.text_melody_pause_l);
        LinearLayout layVoiceName = v.findViewById(R.id.text_voice_name_l);
        LinearLayout layVoiceSays = v.findViewById(R.id.text_voice_says_l);
        LinearLayout layVoiceFormat = v.findViewById(R.id.text_voice_format_l);
        LinearLayout layVoicePause = v.findViewById(R.id.text_voice_pause_l);
        LinearLayout layIgnore = v.findViewById(R.id.text_ignore_l);
        LinearLayout layChannel = v.findViewById(R.id.text_channel_l);
        LinearLayout layVolume = v.findViewById(R.id.text_volume_l);
        LinearLayout layVolumeStart = v.findViewById(R.id.text_volume_start_l);
        LinearLayout layVolumeStop = v.findViewById(R.id.text_volume_stop_l);

        layStart.setOnClickListener(this);
        layStop.setOnClickListener(this);
        layInterval.setOnClickListener(this);
        layDays.setOnClickListener(this);
        layAlarmButtons.setOnClickListener(this);
        layAlarmRestart.setOnClickListener(this);
        layAlarmRepeat.setOnClickListener(this);
        layAlarmPause.setOnClickListener(this);
        layVibraBefore.setOnClickListener(this);
        layFocusBefore.setOnClickListener(this);
        layVibraDuration.setOnClickListener(this);
        layVibraNumber.setOnClickListener(this);
        layVibraPause.setOnClickListener(this);
        layMelodyBefore.setOnClickListener(this);
        layMelodyName.setOnClickListener(this);
        layMelodyEvery.setOnClickListener(this);
        layMelodyNumber.setOnClickListener(this);
        layMelodyPause.setOnClickListener(this);
        layVoiceName.setOnClickListener(this);
        layVoiceFormat.setOnClickListener(this);
        layVoiceSays.setOnClickListener(this);
        layVoicePause.setOnClickListener(this);
        layIgnore.setOnClickListener(this);
        layChannel.setOnClickListener(this);
        layVolume.setOnClickListener(this);
        layVolumeStart.setOnClickListener(this);
        layVolumeStop.setOnClickListener(this);
    }

    private void mainCreate() {
        // Assigned first because the preference lookup and the banner below both pass App.This.
        App.This = getApplicationContext();
        THEME = App.Theme();
        // The theme has to be set before setContentView so the inflated views pick up its
        // attributes.
        setTheme(THEME ? R.style.ThemeAppDark : R.style.ThemeAppLight);
        setContentView(R.layout.activity_main);

        // The shadow view is shown only in the light theme.
        findViewById(R.id.main_shadow)
                .setVisibility(THEME ? View.GONE : View.VISIBLE);

        Window w = getWindow();
        // setStatusBarColor takes effect only while the window draws its own system bar
        // backgrounds, so this flag comes first.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(R.color.dark_primary_dark));

        mShared = PreferenceManager.getDefaultSharedPreferences(App.This);
        mEditor = mShared.edit();
        mActivity = this;
        mResources = getResources();
        mRegular = mResources.getColor(THEME
                ? R.color.dark_text_regular : R.color.light_text_regular);
        mCaption = mResources.getColor(THEME
                ? R.color.dark_text_caption : R.color.light_text_caption);
        // Unlike the other colours, the accent is the same in both themes.
        mAccent = mResources.getColor(R.color.light_primary);
        mDivider = mResources.getColor(THEME
                ? R.color.dark_list_divider : R.color.light_list_divider);
        mBackground = mResources.getColor(THEME
                ? R.color.dark_background : R.color.light_background);
        mColors = mResources.getColor(THEME
                ? R.color.dark_list_color : R.color.light_list_color);

        mActionBar = getSupportActionBar();
        mActionBar.setElevation(0f);
        Ads.showBanner(App.This, this, null, 0);
        sendFirst();

        // loadNews runs only when loadRate returns false.
        if (!loadRate()) loadNews();
        loadItem();
        loadList();

        // ShortcutManager exists from API 25, so older devices get no launcher shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            ShortcutInfo buyShortcut = new ShortcutInfo.Builder(this, "shortcut_buy")
                    .setShortLabel(getString(R.string.menu_rate))
                    .setIcon(Icon.createWithResource(this,R.drawable.star))
                    .setIntent(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=calbero.beep")))
                    .build();

            ShortcutInfo helpShortcut = new ShortcutInfo.Builder(this, "shortcut_help")
                    .setShortLabel(getString(R.string.menu_help))
                    .setIcon(Icon.createWithResource(this,R.drawable.help))
                    .setIntent(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://dvbeep.ru")))
                    .build();

            ShortcutInfo tellShortcut = new ShortcutInfo.Builder(this, "shortcut_tell")
                    .setShortLabel(getString(R.string.app_tellme))
                    .setIcon(Icon.createWithResource(this,R.drawable.icon))
                    .setIntents(new Intent[]{new Intent(Intent.ACTION_MAIN,
                            Uri.EMPTY, this, Tell.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)})
                    .build();

            // setDynamicShortcuts replaces the whole dynamic set, so when TellCheck is false any
            // earlier tell shortcut disappears; the call runs on a new thread to keep it off the
            // UI thread.
            if (App.TellCheck()) new Thread(() -> shortcutManager.setDynamicShortcuts(
                    Arrays.asList(buyShortcut, helpShortcut, tellShortcut))).start();
            else new Thread(() -> shortcutManager.setDynamicShortcuts(
                    Arrays.asList(buyShortcut, helpShortcut))).start();
        }

        // Battery-optimisation exemption exists from API 23, so the prompt is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) Objects.requireNonNull(getSystemService(POWER_SERVICE));
            boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(getPackageName());

            // The snackbar is always built, but it is shown only when the app is not exempt from
            // battery optimisation.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                    App.This.getString(R.string.menu_doze) + "! ",
                    Snackbar.LENGTH_LONG);

            try {
                snackbar.setAction(getString(R.string.butt_check), v -> {
                    // Starting the settings screen can fail when no activity handles it; the error
                    // is swallowed so the tap does nothing instead of crashing.
                    try {startActivity(new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));}
                    catch (Throwable ignored) {
                    }
                });
            }
            catch (Throwable ignored) {}

            if (!isIgnoringBatteryOptimizations) {
                snackbar.show();
            }

        }
    }

    private void mainDestroy() {
        // Delegates to saveRate; nothing else is released here.
        saveRate();
    }

    private void mainPause() {
        // unregisterReceiver throws if the receiver is not registered, for example when
        // registration in mainResume failed, so the error is ignored.
        try {unregisterReceiver(mReceiver);}
        catch (Throwable ignored) {}
        // Dismissing here keeps a dialog from outliving the paused window, and clearing the field
        // keeps later code from reusing the stale dialog.
        if (mOpenDialog != null) {
            mOpenDialog.dismiss();
            mOpenDialog = null;
        }
    }

    private void mainResume() {
        // Rebuilds the options menu and redraws the list from current data on every return to the
        // foreground.
        invalidateOptionsMenu();
        mAdapter.notifyDataSetChanged();
        try{
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the flags form
            // exists from API 26. The action must match the sender's string exactly, and a failed
            // registration is silently ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                registerReceiver(mReceiver, new IntentFilter("calbero.beep."), Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(mReceiver, new IntentFilter("calbero.beep."));
        }
        catch (Throwable ignored) {}
    }

    /**
     * An index of -1 leaves a default Alarm for a new entry; any other index round-trips that
     * stored alarm through save() and load() into the fresh object before showItem displays it.
     */
    private void openAlarm(int number) {
        Alarm = new Alarm();
        Log.i("---", "pos: " + number);

        if (number != -1) Alarm.load(Alarms.Get(number).save());
        showItem();
    }

    private void requestPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions request
        // nothing. The result returns to onRequestPermissionsResult tagged with INITIAL_REQUEST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.POST_NOTIFICATIONS},
                    INITIAL_REQUEST);}
    }
}
