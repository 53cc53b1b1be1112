/*
 * Builds the main screen's action-bar menu and two bottom-sheet menus, one for preferences and one
 * for overflow, and carries out whichever item is chosen. onCreateOptionsMenu adds list-mode items
 * when Main has no current alarm and editor-mode items when it has one. Both onOptionsItemSelected
 * and a tapped sheet row post the item id to handleMenuItemClick, which runs 100 ms later. Item
 * ids are mostly the string resource ids of their own titles, so one id both labels an item and
 * routes its action. The static flag waitingExactAlarmSettingsResult links openExactAlarmSettings
 * to a later onMainResume call.
 */
package calbero.beep.helper;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.IntentSanitizer;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import calbero.beep.Back;
import calbero.beep.Deep;
import calbero.beep.ExportImportDB;
import calbero.beep.Help;
import calbero.beep.License;
import calbero.beep.Main;
import calbero.beep.R;
import calbero.beep.Tell;
import calbero.beep.data.Alarm;
import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;
import calbero.beep.data.App;
import calbero.beep.data.Loop;
import calbero.beep.data.Play;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class MenuHelper {
    /**
     * Hex colour for the titles of preference rows that isPrefsItemHighlighted flags; it is parsed
     * again on every bind.
     */
    private static final String ALERT_COLOR = "#D32F2F";
    /**
     * Shared static state: set to true just before the exact-alarm request screen is started, and
     * cleared by onMainResume or by any failure to start that screen.
     */
    private static boolean waitingExactAlarmSettingsResult;

    /**
     * Immutable row model for a sheet; itemId is the value handed to handleMenuItemClick when the
     * row is tapped.
     */
    public static final class MenuUiItem {
        public final int itemId;
        public final String title;
        public final String subtitle;

        public MenuUiItem(int itemId, String title, String subtitle) {
            this.itemId = itemId;
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * Binds MenuUiItem rows into a bottom sheet; prefs switches the rows between checkbox mode and
     * plain mode. A tap dismisses the owning dialog and then dispatches the row's id.
     */
    private static final class MenuSheetAdapter extends RecyclerView.Adapter<MenuSheetAdapter.MenuSheetViewHolder> {
        private final Main main;
        private final BottomSheetDialog dialog;
        private final List<MenuUiItem> items;
        private final boolean prefs;

        MenuSheetAdapter(Main main, BottomSheetDialog dialog, List<MenuUiItem> items, boolean prefs) {
            this.main = main;
            this.dialog = dialog;
            this.items = items;
            this.prefs = prefs;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MenuSheetViewHolder holder, int position) {
            MenuUiItem item = items.get(position);
            holder.title.setText(item.title);
            // The normalized subtitle is reused below for the spoken description, so the screen
            // and the screen reader get the same single-line text.
            String subtitleText = normalizeSubtitle(item.subtitle);
            holder.subtitle.setText(subtitleText);
            holder.checkBox.setVisibility(prefs ? View.VISIBLE : View.GONE);

            // Stays false on the overflow sheet; with prefs false, the description then carries no
            // on/off word.
            boolean checked = false;
            if (prefs) {
                checked = isPrefsItemChecked(main, item.itemId);
                holder.checkBox.setChecked(checked);
                if (isPrefsItemHighlighted(main, item.itemId)) {
                    holder.title.setTextColor(Color.parseColor(ALERT_COLOR));
                } else {
                    // The default colour must be restored explicitly because RecyclerView reuses
                    // holders; without this, a recycled row that was once highlighted would keep
                    // the alert colour.
                    holder.title.setTextColor(holder.defaultTitleColor);
                }
            } else {
                // Same reset as above for rows in the overflow sheet.
                holder.title.setTextColor(holder.defaultTitleColor);
            }

            // The row is the only accessibility node, so all of its text goes into this one
            // description.
            holder.itemView.setContentDescription(buildMenuItemContentDescription(item.title, subtitleText, prefs, checked));
            // setStateDescription exists only from API 30 (R); passing null clears any state left
            // on a reused overflow row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                holder.itemView.setStateDescription(prefs ? App.String(checked ? R.string.butt_on : R.string.butt_off) : null);
            }
            holder.itemView.setOnClickListener(v -> {
                // Dismiss comes first, and the action is posted 100 ms later, so it runs outside
                // this click callback.
                dialog.dismiss();
                new Handler().postDelayed(() -> handleMenuItemClick(main, item.itemId), 100);
            });
        }

        @Override
        public MenuSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bottom_sheet_menu, parent, false);
            return new MenuSheetViewHolder(view);
        }

        /**
         * Caches the row's child views; defaultTitleColor is read from the freshly inflated title
         * before any highlight is applied, and binding uses it to undo the highlight.
         */
        static final class MenuSheetViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView subtitle;
            final CheckBox checkBox;
            final int defaultTitleColor;

            MenuSheetViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.itemTitle);
                subtitle = itemView.findViewById(R.id.itemSubtitle);
                checkBox = itemView.findViewById(R.id.itemCheck);
                defaultTitleColor = title.getCurrentTextColor();

                // The row itself takes focus and clicks, and its children are hidden from
                // accessibility, so a screen reader reads only the combined description once.
                itemView.setFocusable(true);
                itemView.setClickable(true);
                itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                subtitle.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
    }

    /**
     * Static helper only; no instances.
     */
    private MenuHelper() {}

    /**
     * Joins the title, subtitle and on/off word with ". ", adding a separator only when text is
     * already present. For example, a null title, subtitle "X" and prefs with checked true give
     * "X. " followed by the butt_on string. Only the title is trimmed; the subtitle arrives
     * already normalized.
     */
    private static String buildMenuItemContentDescription(String title, String subtitle, boolean prefs, boolean checked) {
        StringBuilder builder = new StringBuilder(title == null ? "" : title.trim());
        if (subtitle != null && !subtitle.isEmpty()) {
            if (builder.length() > 0) {
                builder.append(". ");
            }
            builder.append(subtitle);
        }
        if (prefs) {
            if (builder.length() > 0) {
                builder.append(". ");
            }
            builder.append(App.String(checked ? R.string.butt_on : R.string.butt_off));
        }
        return builder.toString();
    }

    /**
     * Returns true for a null main and below Android 12 (S), where this check is skipped. Any
     * exception yields false, which makes the row count as unavailable and highlighted.
     */
    private static boolean canUseExactAlarms(Main main) {
        if (main == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        try {
            AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
            return alarmManager != null && alarmManager.canScheduleExactAlarms();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The item id doubles as the title's string resource id.
     */
    private static MenuUiItem createMenuUiItem(int itemId, int subtitleRes) {
        return new MenuUiItem(itemId, App.String(itemId), App.String(subtitleRes));
    }

    /**
     * Adding order is display order. Help appears only when the info_help string is longer than
     * two characters, and the ads item appears only when App.ProCheck() is false. A null main
     * gives an immutable empty list.
     */
    public static List<MenuUiItem> createOverflowMenuUiItems(Main main) {
        if (main == null) {
            return Collections.emptyList();
        }

        List<MenuUiItem> items = new ArrayList<>();
        if (main.getResources().getString(R.string.info_help).length() > 2) {
            items.add(createMenuUiItem(R.string.menu_help, R.string.menu_help_summary));
        }
        items.add(createMenuUiItem(R.string.menu_about, R.string.menu_about_summary));
        items.add(createMenuUiItem(R.string.menu_export, R.string.menu_export_summary));
        items.add(createMenuUiItem(R.string.menu_news, R.string.menu_news_summary));
        items.add(createMenuUiItem(R.string.menu_send, R.string.menu_send_summary));
        items.add(createMenuUiItem(R.string.menu_tg, R.string.menu_tg_summary));
        items.add(createMenuUiItem(R.string.menu_rate, R.string.menu_rate_summary));
        if (!App.ProCheck()) {
            items.add(createMenuUiItem(R.string.menu_ads, R.string.menu_ads_summary));
        }
        items.add(createMenuUiItem(R.string.menu_about2, R.string.menu_about2_summary));
        return items;
    }

    /**
     * The exact-alarm row is added only on Android 12+, and its subtitle is chosen from the
     * permission state at build time; the list is not rebuilt while the sheet stays open.
     */
    public static List<MenuUiItem> createPrefsMenuUiItems(Main main) {
        if (main == null) {
            return Collections.emptyList();
        }

        List<MenuUiItem> items = new ArrayList<>();
        items.add(createMenuUiItem(R.string.menu_sleep, R.string.menu_sleep_desc));
        items.add(createMenuUiItem(R.string.menu_dark, R.string.menu_dark_desc));
        items.add(createMenuUiItem(R.string.menu_doze, R.string.menu_doze_desc));
        items.add(createMenuUiItem(R.string.app_tellme_icon, R.string.app_tellme_icon_desc));
        items.add(createMenuUiItem(R.string.app_timepicker, R.string.app_timepicker_desc));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean available = canUseExactAlarms(main);
            items.add(createMenuUiItem(R.string.menu_sys,
                    available ? R.string.menu_sys_desc : R.string.menu_sys_desc_unavailable));
        }
        items.add(createMenuUiItem(R.string.alarm_alarm, R.string.alarm_alarm_desc));
        items.add(createMenuUiItem(R.string.app_alt, R.string.app_alt_desc));
        return items;
    }

    /**
     * Routes an id through one if/else chain, so an id that matches no branch does nothing. The
     * current alarm is read once up front but is used only by the add, save and check branches.
     */
    private static void handleMenuItemClick(Main main, int id) {
        Alarm alarm = main.getCurrentAlarm();
        // android.R.id.home is the action bar's Up button.
        if (id == android.R.id.home) {
            main.editorFinish();

        } else if (id == R.drawable.ic_add) {
            // -1 matches the id that onCreateOptionsMenu treats as a not-yet-saved alarm.
            main.openAlarm(-1);

        } else if (id == R.string.menu_prefs) {
            // Menu ids that open the two sheets lead back here through the adapter's click
            // handler.
            showMenuBottomSheet(main, true);

        } else if (id == R.string.menu_2) {
            showMenuBottomSheet(main, false);

        } else if (id == R.string.menu_about) {
            main.new Dialog(R.string.menu_about).load().show();

        } else if (id == R.string.menu_rate) {
            App.Pack_Rate("calbero.beep");

        } else if (id == R.string.menu_send) {
            main.sendMail();

        } else if (id == R.string.menu_sleep) {
            // Flips the state flag, then refreshes Deep, Back and Alarms, sets Notice2 to the
            // opposite of the new state, and redraws the menu and the alarm list.
            App.State(!App.State());
            Deep.Update();
            Back.Update();
            Alarms.Repeat();
            App.Notice2(!App.State());
            main.invalidateOptionsMenu();
            main.notifyMainAdapterChanged();

        } else if (id == R.string.menu_note) {
            App.Notice(!App.Notice());
            Back.Update();
            main.invalidateOptionsMenu();

        } else if (id == R.string.menu_note_2) {
            App.Notice2(!App.Notice2());
            Intent stopIntent = new Intent(main, Back.class);
            // The stop action goes to Back only when both Notice2 and the state flag are now
            // false; otherwise Back is just updated. A failed startService is ignored.
            if (!App.Notice2() && !App.State()) {
                stopIntent.setAction("dv.beep.STOP_FOREGROUND_ACTION");
                try {
                    main.startService(stopIntent);
                } catch (Throwable ignored) {
                }
            } else {
                Back.Update();
            }
            main.invalidateOptionsMenu();

        } else if (id == R.string.menu_dark) {
            // A theme change recreates the activity by finishing it and relaunching its own
            // intent. Zero transitions on both sides of finish() suppress the animations.
            App.Theme(!App.Theme());
            Back.Update();
            Intent intent = main.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The sanitizer keeps only this activity's component, the NO_ANIMATION flag and the
            // MAIN action; requireNonNull throws if the launch intent has no explicit component.
            IntentSanitizer sanitizer = new IntentSanitizer.Builder()
                    .allowComponent(Objects.requireNonNull(intent.getComponent()))
                    .allowFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .allowAction(Intent.ACTION_MAIN)
                    .build();
            Intent sanitizedIntent = sanitizer.sanitize(intent, msg -> Log.e("IntentSanitizer", "Sanitization failed: "));
            main.overridePendingTransition(0, 0);
            main.finish();
            main.overridePendingTransition(0, 0);
            main.startActivity(sanitizedIntent);

        } else if (id == R.string.menu_doze) {
            // Opens the system battery optimization list; if no activity handles it, nothing
            // happens.
            try {
                main.startActivity(
                        new Intent()
                                .setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                );
            } catch (Throwable ignored) {
            }

        } else if (id == R.string.menu_sys) {
            // On Android 12+, a toast confirms an existing grant; otherwise an explanation dialog
            // offers the settings screen. Any exception clears the waiting flag and falls back to
            // this app's details screen.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (canUseExactAlarms(main)) {
                        Toast.makeText(main, R.string.exact_alarm_permission_already_granted, Toast.LENGTH_SHORT).show();
                    } else {
                        showExactAlarmPermissionDialog(main);
                    }
                }
            } catch (Throwable ignored) {
                waitingExactAlarmSettingsResult = false;
                try {
                    main.startActivity(
                            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + main.getPackageName()))
                    );
                } catch (Throwable ignored2) {
                }
            }

        } else if (id == R.string.alarm_alarm) {
            try {
                // Opens the overlay permission screen for this package; isPrefsItemChecked reads
                // the result with Settings.canDrawOverlays.
                Intent alert = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + main.getPackageName()));
                main.startActivity(alert);
            } catch (Throwable ignored) {
            }

        } else if (id == R.string.app_tellme_icon) {
            // Flips the setting, then enables or disables the Tell component to match;
            // DONT_KILL_APP asks the system to keep the running process alive.
            App.TellCheck(!App.TellCheck());
            main.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(App.This, Tell.class),
                    App.TellCheck() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
            main.invalidateOptionsMenu();

        } else if (id == R.string.app_timepicker) {
            App.TimepickerCheck(!App.TimepickerCheck());
            main.invalidateOptionsMenu();

        } else if (id == R.string.app_alt) {
            // Uses the same Deep, Back and Alarms refresh as the sleep toggle, after redrawing the
            // menu.
            App.isAlt(!App.isAlt());
            main.invalidateOptionsMenu();
            Deep.Update();
            Back.Update();
            Alarms.Repeat();

        } else if (id == R.string.menu_ads) {
            try {
                main.startActivity(new Intent(App.This, License.class));
            } catch (Throwable ignored) {
            }

        } else if (id == R.string.menu_help) {
            try {
                main.startActivity(new Intent(App.This, Help.class));
            } catch (Throwable ignored) {
            }

        } else if (id == R.string.menu_news) {
            main.new Dialog(R.string.menu_news).load().show();

        } else if (id == R.string.menu_export) {
            try {
                main.startActivity(new Intent(App.This, ExportImportDB.class));
            } catch (Throwable ignored) {
            }

        } else if (id == R.string.menu_about2) {
            try {
                main.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://app-site.example/programs/tools/app.html")));
            } catch (Throwable ignored) {
            }

        } else if (id == R.string.menu_tg) {
            try {
                main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel")));
            } catch (Exception ignored) {
            }

        } else if (id == R.string.butt_add) {
            // A new alarm is written to both Alarms and Alarmd and passed to Loop.Repeat, then the
            // list view returns. With no current alarm, nothing happens.
            if (alarm != null) {
                Alarms.Insert(alarm);
                Alarmd.Insert(alarm);
                Loop.Repeat(alarm);
                main.showList();
            }

        } else if (id == R.string.butt_save) {
            if (alarm != null) {
                // Any failure during update is swallowed, and the list is shown either way.
                try {
                    Alarms.Update(alarm);
                    Alarmd.Update(alarm);
                    Loop.Repeat(alarm);
                } catch (Throwable ignored) {
                }
                main.showList();
            }

        } else if (id == R.string.butt_remove) {
            // Removal runs through Main's own dialog for this id.
            main.new Dialog(R.string.butt_remove).load().show();

        } else if (id == R.string.butt_check) {
            if (alarm != null) {
                new Play(alarm, 21).start();
            }
        }
    }

    /**
     * Gives each preference row's checkbox state. Sleep is checked when App.State() is false, and
     * doze is checked when the app is not exempt from battery optimizations. A lookup failure or
     * an unknown id gives false.
     */
    private static boolean isPrefsItemChecked(Main main, int itemId) {
        if (itemId == R.string.menu_sleep) {
            return !App.State();
        }
        if (itemId == R.string.menu_dark) {
            return App.Theme();
        }
        if (itemId == R.string.menu_doze) {
            try {
                return !((PowerManager) Objects.requireNonNull(main.getSystemService(Context.POWER_SERVICE)))
                        .isIgnoringBatteryOptimizations(main.getPackageName());
            } catch (Throwable ignored) {
                return false;
            }
        }
        if (itemId == R.string.app_tellme_icon) {
            return App.TellCheck();
        }
        if (itemId == R.string.app_timepicker) {
            return App.TimepickerCheck();
        }
        if (itemId == R.string.menu_sys) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && canUseExactAlarms(main);
        }
        if (itemId == R.string.alarm_alarm) {
            return Settings.canDrawOverlays(App.This);
        }
        if (itemId == R.string.app_alt) {
            return App.isAlt();
        }
        return false;
    }

    // Items whose setting needs the user's attention are drawn in the alert colour.
    private static boolean isPrefsItemHighlighted(Main main, int itemId) {
        if (itemId == R.string.menu_sleep) {
            return !App.State();
        }
        // Doze is highlighted in exactly the cases where it is checked.
        if (itemId == R.string.menu_doze) {
            try {
                return !((PowerManager) Objects.requireNonNull(main.getSystemService(Context.POWER_SERVICE)))
                        .isIgnoringBatteryOptimizations(main.getPackageName());
            } catch (Throwable ignored) {
                return false;
            }
        }
        // Below Android 12 canUseExactAlarms returns true, so this row is highlighted only on 12+
        // without the grant; ids not tested here are never highlighted.
        if (itemId == R.string.menu_sys) {
            return !canUseExactAlarms(main);
        }
        if (itemId == R.string.alarm_alarm) {
            return !Settings.canDrawOverlays(App.This);
        }
        return false;
    }

    /**
     * Null becomes an empty string; for example "a\nb " becomes "ab".
     */
    private static String normalizeSubtitle(String subtitle) {
        if (subtitle == null) {
            return "";
        }
        return subtitle.replace("\n", "").trim();
    }

    /**
     * With no current alarm, the list screen gets add, preferences and overflow icons; with one,
     * the editor gets a single add/save/remove action plus check.
     */
    public static boolean onCreateOptionsMenu(Main main, Menu menu) {
        Alarm alarm = main.getCurrentAlarm();
        if (alarm == null) {

            menu.add(Menu.NONE, R.drawable.ic_add, Menu.NONE, R.string.butt_add)
                    .setIcon(R.drawable.ic_add)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add(Menu.NONE, R.string.menu_prefs, Menu.NONE, R.string.menu_prefs)
                    .setIcon(R.drawable.ic_pref)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add(Menu.NONE, R.string.menu_2, Menu.NONE, R.string.menu_2)
                    .setIcon(androidx.appcompat.R.drawable.abc_ic_menu_overflow_material)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        } else {
            int itemIdSaveOrRemove;
            // A saved alarm with edits gets save, and an unchanged saved alarm gets remove; id -1
            // means unsaved, so it gets add. The chosen id also serves as the title resource.
            if (alarm.id != -1) {
                if (alarm.changed) {
                    itemIdSaveOrRemove = R.string.butt_save;
                } else {
                    itemIdSaveOrRemove = R.string.butt_remove;
                }
            } else {
                itemIdSaveOrRemove = R.string.butt_add;
            }

            menu.add(Menu.NONE, itemIdSaveOrRemove, Menu.NONE, itemIdSaveOrRemove)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add(Menu.NONE, R.string.butt_check, Menu.NONE, App.String(R.string.butt_check))
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // Returning true makes the menu show.
        return true;
    }

    /**
     * Acts only after openExactAlarmSettings has set the flag. The flag is cleared before
     * checking, so the policy dialog appears at most once per trip to settings, unless its button
     * starts another trip.
     */
    public static void onMainResume(Main main) {
        if (waitingExactAlarmSettingsResult && main != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            waitingExactAlarmSettingsResult = false;
            if (!canUseExactAlarms(main)) {
                showExactAlarmPolicyLimitedDialog(main);
            }
        }
    }

    public static boolean onOptionsItemSelected(Main main, MenuItem item) {
        int id = item.getItemId();

        // Ids of zero or less, such as Menu.NONE, go to the activity's default handling; every
        // positive id, including Up, is consumed here and dispatched 100 ms later.
        if (id <= 0) {
            return main.superOnOptionsItemSelected(item);
        }

        new Handler().postDelayed(() -> handleMenuItemClick(main, id), 100);
        return true;
    }

    /**
     * Does nothing for a null main or below Android 12.
     */
    private static void openExactAlarmSettings(Main main) {
        if (main == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        try {
            Intent intent = new Intent(
                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:" + main.getPackageName())
            );
            // The flag is set before startActivity so the next onMainResume checks the grant; if
            // the start throws, the catch clears the flag and opens the app details screen.
            waitingExactAlarmSettingsResult = true;
            main.startActivity(intent);
        } catch (Throwable ignored) {
            waitingExactAlarmSettingsResult = false;
            try {
                main.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + main.getPackageName()))
                );
            } catch (Throwable ignored2) {
            }
        }
    }

    /**
     * Explains the missing exact-alarm grant; the positive button leads to the request screen, and
     * cancel only closes the dialog.
     */
    private static void showExactAlarmPermissionDialog(Main main) {
        if (main == null) {
            return;
        }
        new AlertDialog.Builder(main)
                .setTitle(R.string.exact_alarm_unavailable_title)
                .setMessage(R.string.exact_alarm_unavailable_message)
                .setPositiveButton(R.string.exact_alarm_open_settings,
                        (d, w) -> openExactAlarmSettings(main))
                .setNegativeButton(R.string.butt_canc, null)
                .show();
    }

    /**
     * Shown from onMainResume when the grant is still missing after returning from settings; OK
     * only closes it.
     */
    private static void showExactAlarmPolicyLimitedDialog(Main main) {
        if (main == null) {
            return;
        }
        new AlertDialog.Builder(main)
                .setTitle(R.string.exact_alarm_unavailable_title)
                .setMessage(R.string.exact_alarm_permission_policy_limited)
                .setPositiveButton(R.string.exact_alarm_open_settings,
                        (d, w) -> openExactAlarmSettings(main))
                .setNegativeButton(R.string.butt_ok, null)
                .show();
    }

    /**
     * Builds and shows one sheet; prefs chooses the title, the item list and checkbox mode.
     */
    private static void showMenuBottomSheet(Main main, boolean prefs) {
        BottomSheetDialog dialog = new BottomSheetDialog(main);
        View sheetView = LayoutInflater.from(main).inflate(R.layout.bottom_sheet_menu, null, false);
        // The theme flag picks the background colour; it is applied to the content view now and to
        // the dialog's sheet container once the dialog shows.
        int sheetColor = ContextCompat.getColor(main, App.Theme() ? R.color.dark_background : R.color.light_background);
        sheetView.setBackgroundColor(sheetColor);
        dialog.setContentView(sheetView);
        dialog.setOnShowListener(d -> {
            // The container is looked up only in the show listener, and a missing container is
            // skipped.
            FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(sheetColor);
            }
        });

        TextView title = sheetView.findViewById(R.id.sheetTitle);
        RecyclerView list = sheetView.findViewById(R.id.sheetList);
        title.setText(prefs ? R.string.menu_prefs : R.string.menu_2);
        // Marking the title as a heading lets screen readers jump to it.
        ViewCompat.setAccessibilityHeading(title, true);

        // Items are rebuilt on each open, so state-dependent subtitles reflect the moment the
        // sheet opens.
        List<MenuUiItem> items = prefs ? createPrefsMenuUiItems(main) : createOverflowMenuUiItems(main);

        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new MenuSheetAdapter(main, dialog, items, prefs));
        dialog.show();
    }
}
