/*
 * Runs the app's main screen in two modes, chosen by whether the Alarm field is null. In list mode
 * the action bar offers an add action plus a preferences submenu and an info submenu. In editor
 * mode it offers add, save or remove, and a test play. onCreate starts the Back service, may ask
 * for notification permission, sets up a two-press back exit and calls mainCreate; pause, resume
 * and destroy call mainPause, mainResume and mainDestroy. Row clicks and menu actions run 100 ms
 * late, store settings through App, refresh scheduling through Deep, Back and Alarms, then rebuild
 * the menu with invalidateOptionsMenu.
 */
package calbero.beep.pro;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.yandex.mobile.ads.common.MobileAds;

import calbero.beep.pro.data.Alarm;
import calbero.beep.pro.data.Alarmd;
import calbero.beep.pro.data.Alarms;
import calbero.beep.pro.data.Loop;
import calbero.beep.pro.data.Play;
import calbero.beep.pro.helper.Analytics;
import java.util.Objects;

@SuppressWarnings("deprecation")
public class Main extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is still set
     * finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private ListAdapter mAdapter;
    private CheckBox cAlarm, cSpeed, cVoice, cVibra, cMelody, cRange, cNotify, cNotifyHide, cFocus;
    /**
     * The alarm being edited; null means list mode. Its id and changed flag decide which actions
     * onCreateOptionsMenu builds.
     */
    private Alarm Alarm;
    /**
     * Read by onCreateOptionsMenu to decide whether the help entry is shown, so it must be set
     * before the first menu is built.
     */
    private Resources mResources;

    @Override
    public void onClick(final View v) {
        // The work is posted on the clicked view and runs 100 ms after this handler returns, not
        // inside the click itself.
        v.postDelayed(() -> {
            switch (v.getId())
            {
                // Each labelled row id flips its matching checkbox. Since the value always
                // changes, setChecked notifies any OnCheckedChangeListener registered on that box.
                case R.id.check_alarm_l:
                    cAlarm.setChecked(!cAlarm.isChecked());
                    break;
                case R.id.check_speed_l:
                    cSpeed.setChecked(!cSpeed.isChecked());
                    break;
                case R.id.check_voice_l:
                    cVoice.setChecked(!cVoice.isChecked());
                    break;
                case R.id.check_vibra_l:
                    cVibra.setChecked(!cVibra.isChecked());
                    break;
                case R.id.check_melody_l:
                    cMelody.setChecked(!cMelody.isChecked());
                    break;
                case R.id.check_range_l:
                    cRange.setChecked(!cRange.isChecked());
                    break;
                case R.id.check_notify_l:
                    cNotify.setChecked(!cNotify.isChecked());
                    break;
                case R.id.check_notify_hide_l:
                    cNotifyHide.setChecked(!cNotifyHide.isChecked());
                    break;
                case R.id.check_focus_l:
                    cFocus.setChecked(!cFocus.isChecked());
                    break;
                // Any other id opens a Dialog keyed by that view id and marks the edited alarm as
                // changed. The menu is rebuilt only on the first change, which turns the remove
                // action into save.
                default:
                    new Dialog(v.getId()).load().show();
                    if (!Alarm.changed) {
                        Alarm.changed = true;
                        invalidateOptionsMenu();
                    }
                    break;
            }
        }, 100);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // App.This must be set first because every later call here passes or reads the application
        // context through it.
        App.This = getApplicationContext();
        Analytics.init(App.This);

        // The action is String.valueOf(true), the same action the permission result handler sends.
        // Back.Update runs before the service is asked to start.
        Intent serviceIntent = new Intent(App.This, Back.class);
        serviceIntent.setAction(String.valueOf(true));
        Back.Update();
        // On Android 13 and later, notification permission is requested only when it is not
        // granted and the system reports no rationale is due, which is also the case before the
        // first request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermission();
                }
            }
        }
        // Starts the ads SDK with an empty completion callback.
        MobileAds.initialize(this, () -> {
        });
        // From Android 8 the start goes through startForegroundService. Any throw from either
        // start call is swallowed, so setup continues to mainCreate.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                App.This.startForegroundService(serviceIntent);
            } else {
                App.This.startService(serviceIntent);
            }
        } catch (Throwable t) {
            //ignored
        }

        mainCreate();
        // At each launch the Tell component is disabled when its preference is off, matching the
        // toggle in onOptionsItemSelected. DONT_KILL_APP keeps the process running through the
        // change.
        if (!App.TellCheck()) {
            getPackageManager().setComponentEnabledSetting(new ComponentName(App.This, Tell.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (doubleBackToExitPressedOnce) {
                    finish();
                    return;
                }
                doubleBackToExitPressedOnce = true;
                Toast.makeText(getApplicationContext(), getString(R.string.press_twice), Toast.LENGTH_SHORT).show();
                // A main-looper handler clears the flag after 2000 ms, so two presses more than
                // two seconds apart each show the toast again.
                new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        MenuItem actionItem;

        // List mode: the add action, then the preferences and info submenus.
        if (Alarm == null) {
            // The drawable id doubles as the item id, so onOptionsItemSelected matches this item
            // as R.drawable.ic_add.
            actionItem = menu.add(0, R.drawable.ic_add, 0, R.string.butt_add);
            actionItem.setIcon(R.drawable.ic_add).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // Both submenu headers get item id 0, which onOptionsItemSelected passes to the
            // superclass because it handles only ids above 0.
            final SubMenu subMenu = menu.addSubMenu(0, 0,0, R.string.menu_prefs);
            subMenu.setIcon(R.drawable.ic_pref);
            subMenu.getItem().setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // Preference entries use their string resource id as item id, and most titles get
            // three trailing spaces. Sleep is checked when App.State() is false, and in that same
            // case its whole title is wrapped in a ForegroundColorSpan of the highlight color.
            subMenu.add(0, R.string.menu_sleep, 0, App.String(R.string.menu_sleep) + "   ").setCheckable(true).setChecked(!App.State());
            if (!App.State()) {
                MenuItem itemToHighlight = subMenu.findItem(R.string.menu_sleep);
                CharSequence title = itemToHighlight.getTitle();
                SpannableString spannable = new SpannableString(title);
                int color = Color.parseColor("#D32F2F");
                spannable.setSpan(new android.text.style.ForegroundColorSpan(color), 0, title.length(), 0);
                itemToHighlight.setTitle(spannable);
            }
            // The two version checks are complementary, so exactly one notice toggle appears:
            // menu_note below Android 8, menu_note_2 from Android 8 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                subMenu.add(0, R.string.menu_note, 1, App.String(R.string.menu_note) + "   ").setCheckable(true).setChecked(App.Notice());
                if (!App.Notice()) {
                    MenuItem itemToHighlight = subMenu.findItem(R.string.menu_note);
                    CharSequence title = itemToHighlight.getTitle();
                    SpannableString spannable = new SpannableString(title);
                    int color = Color.parseColor("#D32F2F");
                    spannable.setSpan(new android.text.style.ForegroundColorSpan(color), 0, title.length(), 0);
                    itemToHighlight.setTitle(spannable);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                subMenu.add(0, R.string.menu_note_2, 2, App.String(R.string.menu_note_2) + "   ").setCheckable(true).setChecked(App.Notice2());
            }
            subMenu.add(0, R.string.menu_dark, 3, App.String(R.string.menu_dark) + "   ").setCheckable(true).setChecked(App.Theme());
            // The doze entry is checked and highlighted while the app is not exempt from battery
            // optimization. If PowerManager is null or any call throws, the entry is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    PowerManager pm = (PowerManager) Objects.requireNonNull(getSystemService(POWER_SERVICE));
                    boolean isIgnoringBattOpt = pm.isIgnoringBatteryOptimizations(getPackageName());
                    subMenu.add(0, R.string.menu_doze, 4, App.String(R.string.menu_doze) + "   ").setCheckable(true).setChecked(!isIgnoringBattOpt);
                    if (!isIgnoringBattOpt) {
                        MenuItem itemToHighlight = subMenu.findItem(R.string.menu_doze);
                        CharSequence title = itemToHighlight.getTitle();
                        SpannableString spannable = new SpannableString(title);
                        int color = Color.parseColor("#D32F2F");
                        spannable.setSpan(new android.text.style.ForegroundColorSpan(color), 0, title.length(), 0);
                        itemToHighlight.setTitle(spannable);
                    }
                } catch (Throwable t) {
                    //ignored
                }
            }
            // These entries have no trailing spaces and are checked straight from their stored App
            // values.
            subMenu.add(0, R.string.app_tellme_icon, 5, App.String(R.string.app_tellme_icon)).setCheckable(true).setChecked(App.TellCheck());
            subMenu.add(0, R.string.app_timepicker, 6, App.String(R.string.app_timepicker)).setCheckable(true).setChecked(App.TimepickerCheck());
            subMenu.add(0, R.string.googleplaysupport, 7, App.String(R.string.googleplaysupport)).setCheckable(true).setChecked(App.GooglePlaySupport());
            // Unlike the other entries, this one is highlighted when its setting is on.
            if (App.GooglePlaySupport()) {
                MenuItem itemToHighlight = subMenu.findItem(R.string.googleplaysupport);
                CharSequence title = itemToHighlight.getTitle();
                SpannableString spannable = new SpannableString(title);
                int color = Color.parseColor("#D32F2F");
                spannable.setSpan(new android.text.style.ForegroundColorSpan(color), 0, title.length(), 0);
                itemToHighlight.setTitle(spannable);
            }
            AlarmManager alm = (AlarmManager) getSystemService(ALARM_SERVICE);
            // The exact-alarm entry exists only on Android 12 and later, where
            // canScheduleExactAlarms is available. It is highlighted when exact alarms are not
            // allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) {
                boolean canScheduleExact = alm.canScheduleExactAlarms();
                subMenu.add(0, R.string.menu_sys, 8, App.String(R.string.menu_sys) + "   ").setCheckable(true).setChecked(canScheduleExact);
                if (!canScheduleExact) {
                    MenuItem itemToHighlight = subMenu.findItem(R.string.menu_sys);
                    CharSequence title = itemToHighlight.getTitle();
                    SpannableString spannable = new SpannableString(title);
                    int color = Color.parseColor("#D32F2F");
                    spannable.setSpan(new android.text.style.ForegroundColorSpan(color), 0, title.length(), 0);
                    itemToHighlight.setTitle(spannable);
                }
            }
            // The overlay entry, Android 6 and later, is checked when drawing over other apps is
            // allowed and highlighted when it is not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isOverlayPermission = Settings.canDrawOverlays(App.This);
                subMenu.add(0, R.string.alarm_alarm, 9, App.String(R.string.alarm_alarm) + "   ").setCheckable(true).setChecked(isOverlayPermission);
                if (!isOverlayPermission) {
                    MenuItem itemToHighlight = subMenu.findItem(R.string.alarm_alarm);
                    CharSequence title = itemToHighlight.getTitle();
                    SpannableString spannable = new SpannableString(title);
                    int color = Color.parseColor("#D32F2F");
                    spannable.setSpan(new android.text.style.ForegroundColorSpan(color), 0, title.length(), 0);
                    itemToHighlight.setTitle(spannable);
                }
            }
            subMenu.add(0, R.string.app_alt, 10, App.String(R.string.app_alt)).setCheckable(true).setChecked(App.isAlt());

            // The info submenu also uses item id 0, so tapping its header is never handled by the
            // switch below.
            final SubMenu subMenu2 = menu.addSubMenu(0, 0,0, R.string.menu_2);
            subMenu2.setIcon(R.drawable.abc_ic_menu_overflow_material);
            subMenu2.getItem().setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // The help entry appears only when info_help has more than two characters, so a locale
            // with a very short info_help string shows no help entry.
            if (mResources.getString(R.string.info_help).length() > 2) {
                subMenu2.add(0, R.string.menu_help, 0, R.string.menu_help);
            }
            subMenu2.add(0, R.string.menu_about, 0, R.string.menu_about);
            subMenu2.add(0, R.string.menu_export, 0, R.string.menu_export);
            subMenu2.add(0, R.string.menu_news, 0, R.string.menu_news);
            subMenu2.add(0, R.string.menu_send, 0, R.string.menu_send);
            subMenu2.add(0, R.string.menu_tg, 0, R.string.menu_tg);
            subMenu2.add(0, R.string.menu_rate, 0, R.string.menu_rate);
            final String cLangTest = getCurrentLanguage();
            // The ads entry is added only when getCurrentLanguage returns "ru" and App.ProCheck()
            // is false.
            if (cLangTest.equals("ru") && !App.ProCheck()) {
                subMenu2.add(0, R.string.menu_ads, 0, R.string.menu_ads);
            }
            subMenu2.add(0, R.string.menu_about2, 0, R.string.menu_about2);

        } else {
            // In editor mode the first action depends on the alarm. For example, id -1 gives add;
            // an existing alarm with changed true gives save; an unchanged existing alarm gives
            // remove.
            int title = R.string.butt_add;
            if (Alarm.id != -1) {
                if (Alarm.changed) {
                    title = R.string.butt_save;
                } else {
                    title = R.string.butt_remove;
                }
            }
            actionItem = menu.add(0, title, 0, title);
            actionItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            // The test action's title is padded with two spaces on each side.
            actionItem = menu.add(0, R.string.butt_check, 0, "  " + App.String(R.string.butt_check) + "  ");
            actionItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // mainDestroy runs before the superclass teardown.
        mainDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only ids above 0 are handled, which leaves out both submenu headers. android.R.id.home
        // is positive, so the up button reaches editorFinish. Each action runs 100 ms later on the
        // current thread's looper, while true is returned at once.
        if (item.getItemId() > 0) {
            new Handler().postDelayed(() -> {
                switch (item.getItemId()) {
                    case R.drawable.ic_add:
                        openAlarm(-1);
                        break;
                    case R.string.butt_save:
                        // Save runs Alarms, then Alarmd, then Loop.Repeat. A throw at any step
                        // skips the remaining steps, but showList still returns to the list.
                        try {
                            Alarms.Update(Alarm);
                            Alarmd.Update(Alarm);
                            Loop.Repeat(Alarm);
                        } catch (Throwable ignored) {}
                        showList();
                        break;
                    case R.string.butt_add:
                        // Insert uses the same order as save but is not wrapped in a try, so an
                        // exception here means showList does not run.
                        Alarms.Insert(Alarm);
                        Alarmd.Insert(Alarm);
                        Loop.Repeat(Alarm);
                        showList();
                        break;
                    case R.string.butt_remove:
                        // Removal goes through a Dialog keyed by butt_remove rather than deleting
                        // here.
                        new Dialog(R.string.butt_remove).load().show();
                        break;
                    case R.string.butt_check:
                        // Plays the edited alarm as it currently stands, without storing it.
                        new Play(Alarm, 21).start();
                        break;
                    case android.R.id.home:
                        editorFinish();
                        break;
                    case R.string.menu_help:
                        try {
                            startActivity(new Intent(App.This, Help.class));
                        } catch (Throwable t) {
                            //ignored
                        }
                        break;
                    case R.string.menu_ads:
                        try {
                            startActivity(new Intent(App.This, License.class));
                        } catch (Throwable t) {
                            //ignored
                        }
                        break;
                    case R.string.menu_rate:
                        App.Pack_Rate("calbero.beep");
                        break;
                    case R.string.menu_about:
                        new Dialog(R.string.menu_about).load().show();
                        break;
                    case R.string.menu_news:
                        new Dialog(R.string.menu_news).load().show();
                        break;
                    case R.string.menu_export:
                        try {
                            // The export screen is opened and this activity finishes, so leaving
                            // that screen does not come back to this instance.
                            startActivity(new Intent(App.This, ExportImportDB.class));
                            finish();
                        } catch (Throwable t) {
                            //ignored
                        }
                        break;
                    case R.string.menu_send:
                        sendMail();
                        break;
                    case R.string.menu_about2:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                        } catch (Throwable t) {
                            //ignored
                        }
                        break;
                    case R.string.menu_sleep:
                        // Flips App.State, refreshes Deep and Back and reschedules through
                        // Alarms.Repeat. Notice2 is then set to the opposite of the new state; for
                        // example, State going from true to false turns Notice2 on. The adapter is
                        // refreshed so list rows redraw.
                        App.State(!App.State());
                        Deep.Update();
                        Back.Update();
                        Alarms.Repeat();

                        App.Notice2(!App.State());
                        invalidateOptionsMenu();
                        mAdapter.notifyDataSetChanged();
                        break;
                    case R.string.menu_dark:
                        // Recreates the screen under the new theme. The same intent is reused with
                        // FLAG_ACTIVITY_NO_ANIMATION, and transitions are zeroed both before and
                        // after finish, so the restart shows no animation.
                        App.Theme(!App.Theme());
                        Back.Update();
                        Intent i = getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        overridePendingTransition(0, 0);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(i);
                        break;
                    case R.string.menu_note:
                        // Flips the older notice setting and lets Back.Update apply it before the
                        // menu is rebuilt.
                        App.Notice(!App.Notice());
                        Back.Update();
                        invalidateOptionsMenu();
                        break;
                    case R.string.menu_note_2:
                        // The service is stopped only when both Notice2 and State are off. For
                        // example, Notice2 off with State on still calls Back.Update. A refused
                        // stop request is ignored.
                        App.Notice2(!App.Notice2());
                        Intent serviceIntent = new Intent(this, Back.class);
                        if (App.Notice2() || App.State()) {
                            Back.Update();
                        } else {
                            serviceIntent.setAction("dv.beep.STOP_FOREGROUND_ACTION");
                            try {
                                startService(serviceIntent);
                            } catch (Throwable t) {
                                //ignored
                            }
                        }
                        invalidateOptionsMenu();
                        break;
                    case R.string.menu_sys:
                        try {
                            // Opens the system page for the exact-alarm permission, scoped to this
                            // package by the package: uri; on versions below Android 12 nothing
                            // happens.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
                            }
                        } catch (Throwable t) {
                            //ignored
                        }
                        break;
                    case R.string.googleplaysupport:
                        // Only the stored flag and the menu change; no service or schedule refresh
                        // follows.
                        App.GooglePlaySupport(!App.GooglePlaySupport());
                        invalidateOptionsMenu();
                        break;
                    case R.string.alarm_alarm:
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Opens the overlay permission page for this package. The check
                                // mark follows on a later rebuild, since the state is read each
                                // time the menu is created.
                                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                            }
                        } catch (Throwable t) {
                            //ignored
                        }
                        break;
                    case R.string.app_timepicker:
                        App.TimepickerCheck(!App.TimepickerCheck());
                        invalidateOptionsMenu();
                        break;
                    case R.string.app_tellme_icon:
                        // The component state follows the new preference value and matches the
                        // check in onCreate.
                        App.TellCheck(!App.TellCheck());
                        if(App.TellCheck()) {
                            getPackageManager().setComponentEnabledSetting(new ComponentName(App.This, Tell.class),
                                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        } else {
                            getPackageManager().setComponentEnabledSetting(new ComponentName(App.This, Tell.class),
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }
                        invalidateOptionsMenu();
                        break;
                    case R.string.menu_tg:
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel")));
                        } catch (Exception ignored) {
                        }
                        break;
                    case R.string.menu_doze:
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Opens the system list of battery optimization settings instead
                                // of a page for this package.
                                startActivity((new Intent()).setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                            }
                        } catch (Throwable t) {
                            //ignored
                        }
                        break;
                    case R.string.app_alt:
                        // After the flag flips, the same refresh chain as the sleep toggle runs:
                        // Deep, Back, then Alarms.Repeat.
                        App.isAlt(!App.isAlt());
                        invalidateOptionsMenu();
                        Deep.Update();
                        Back.Update();
                        Alarms.Repeat();
                        break;
                    default:
                        break;
                }
            }, 100);
            return true;
        }
        // Id 0 items, the submenu headers, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // mainPause runs before the superclass pause.
        mainPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made with INITIAL_REQUEST is handled here.
        if (requestCode != INITIAL_REQUEST)
            return;
        // When the first permission is granted, the service is started again with the same action
        // as onCreate. This happens only on Android 8 and later; on older versions Back.Update
        // runs but no start is sent.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            final Intent serviceIntent = new Intent(App.This, Back.class);
            Back.Update();
            serviceIntent.setAction(String.valueOf(true));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                App.This.startForegroundService(serviceIntent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mainResume runs after the superclass resume.
        mainResume();
    }

}
