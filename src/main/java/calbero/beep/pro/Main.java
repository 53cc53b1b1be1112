/*
 * Hosts the alarm list and the per-alarm settings screen. loadItem and loadList build the list,
 * hook item clicks and schedule a delayed reload of stored alarms. A tap opens an alarm, and a
 * long press starts a selection mode whose action bar removes or reorders the chosen alarms.
 * createItem inflates the settings view for the alarm held in the Alarm field and binds its
 * checkboxes, sections and texts. Shared preferences track the rating and news prompts, which are
 * shown as Dialog instances after a short delay.
 */
package calbero.beep.pro;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import calbero.beep.pro.data.Alarm;
import calbero.beep.pro.data.Alarmd;
import calbero.beep.pro.data.Alarms;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Main extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String STOP_FOREGROUND_ACTION = "dv.beep.STOP_FOREGROUND_ACTION";
    /**
     * Preference key for a float rating; once that value exceeds 3, appLoad reports state 9.
     */
    private static final String S_MAIN_APP = "MAIN_APP2";
    /**
     * Preference key for the int prompt state that appLoad returns while the rating key is at or
     * below 3.
     */
    private static final String S_RATE_APP = "RATE_APP2";
    private String[] mDays;
    private int mHour = -1;
    private Resources mResources;
    private Calendar mCalendar;
    private SimpleDateFormat mFormat;
    private AppCompatActivity mActivity;
    private ScrollView mScroll;
    private StringBuilder mBuilder;
    private String mString;
    private ActionBar mActionBar;
    private boolean mIs24Hour;
    private final String DIV = ", ";
    private CheckBox cAlarm;
    private CheckBox cVibra;
    private CheckBox cFocus;
    private CheckBox cMelody;
    private CheckBox cVoice;
    private CheckBox cRange;
    private CheckBox cNotify;
    private CheckBox cNotifyHide;
    private CheckBox cSpeed;
    private Visibility oStop;
    private Visibility oAlarm;
    private Visibility oAlarmRestart;
    private Visibility oAlarmPause;
    private Visibility oVibra;
    private Visibility oVoice;
    private Visibility oVibraBefore;
    private Visibility oVibraPause;
    private Visibility oFocus;
    private Visibility oMelody;
    private Visibility oMelodyBefore;
    private Visibility oMelodyPause;
    private Visibility oRange;
    private Visibility oRangeCheck;
    private Visibility oVolume;
    private TextView tChannel;
    private TextView tVolume;
    private TextView tStart;
    private TextView tStop;
    private TextView tIgnore;
    private TextView tDays;
    private TextView tVibraPause;
    private TextView tVibraBefore;
    private TextView tVibraDuration;
    private TextView tFocusBefore;
    private TextView tInterval;
    private TextView tVoicePause;
    private TextView tVoiceFormat;
    private TextView tVoiceName;
    private TextView tVoiceSays;
    private TextView tMelodyBefore;
    private TextView tMelodyName;
    private TextView tMelodyNumber;
    private TextView tMelodyEvery;
    private TextView tMelodyPause;
    private TextView tVibraNumber;
    private TextView tVolumeStart;
    private TextView tVolumeStop;
    private TextView tAlarmButtons;
    private TextView tAlarmPause;
    private TextView tAlarmRestart;
    private TextView tAlarmRepeat;
    private TextToSpeech mSpeech;
    /**
     * Holds the alarm being edited; because this field shares the class's name, expressions such
     * as Alarm.alarm in this class read this instance's fields, not static members.
     */
    private Alarm Alarm;
    private EditText eName;
    private ArrayList<DialogListItem> mCache;
    private int mBackground;
    private int mDivider;
    private int mCaption;
    private int mRegular;
    private int mAccent;
    private int mColors;
    private AlertDialog mOpenDialog;
    private boolean THEME;
    private ArrayList<Locale> mLocales;
    private ActionMode mActionMode;
    private BroadcastReceiver mReceiver;
    private ListView mList;

    private ListAdapter mAdapter;
    /**
     * Alarms chosen in selection mode; contextCheck keeps it non-empty exactly while an action
     * mode is running, and list clicks test it to decide between opening and toggling.
     */
    private final ArrayList<Alarm> mSelect = new ArrayList<>();
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mShared;
    private int mFirst;

    /**
     * Builds the selection-mode menu using drawable resource ids as item ids, so
     * onActionItemClicked can switch on the same constants for remove, move down and move up.
     */
    private final ActionMode.Callback mContextCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, R.drawable.ic_remove, 0, null).setIcon(R.drawable.ic_remove).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.drawable.ic_down, 0, null).setIcon(R.drawable.ic_down).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.drawable.ic_up, 0, null).setIcon(R.drawable.ic_up).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu needs no update after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.drawable.ic_remove:
                    // Removal is not done here; a confirmation Dialog keyed by the remove icon is
                    // shown instead.
                    new Dialog(R.drawable.ic_remove).load().show();
                    break;
                case R.drawable.ic_up:
                    // MoveUp reorders the selected alarms, and notifyDataSetChanged then redraws
                    // the list in its new order while the selection stays.
                    Alarms.MoveUp(mSelect);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.drawable.ic_down:
                    Alarms.MoveDown(mSelect);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection lets a plain tap open alarms again, and nulling mActionMode
            // lets contextCreate start a fresh mode later.
            mSelect.clear();
            mAdapter.notifyDataSetChanged();
            mActionMode = null;
        }
    };

    /**
     * Row model for dialog lists: name, data, checked, enabled and stat hold the row's state, and
     * the view fields hold the widgets bound to that row.
     */
    public static class DialogListItem {
        public String name;
        public String data;
        public boolean checked;
        public boolean enabled = true;
        public int stat = 0;
        public TextView text;
        public CheckBox check;
        public RadioButton radio;
        public ImageView draw;
        public ImageView draw2;
        public ImageView draw3;
        public RelativeLayout butt;
        public RelativeLayout butt2;
        public RelativeLayout butt3;

        public DialogListItem() {
        }

        public DialogListItem(String name, String data) {
            this.name = name;
            this.data = data;
        }

        public DialogListItem(String name, boolean checked) {
            this.name = name;
            this.checked = checked;
        }
    }

    /**
     * From API 24 the language comes from the first entry of the user's locale list; earlier
     * versions use the single default locale.
     */
    private String getCurrentLanguage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return LocaleList.getDefault().get(0).getLanguage();
        return Locale.getDefault().getLanguage();
    }

    /**
     * Below API 23 permissions are granted at install time, so this returns true without a runtime
     * check.
     */
    private boolean hasPermission(String perm) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks READ_MEDIA_AUDIO from API 33 and WRITE_EXTERNAL_STORAGE before that; below API 23 it
     * returns true.
     */
    private boolean lacksStorageAccess() {
        String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.WRITE_EXTERNAL_STORAGE";
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !hasPermission(perm);
    }

    /**
     * Same API split as lacksStorageAccess, but uses READ_EXTERNAL_STORAGE before API 33 and
     * returns true when the permission is held.
     */
    private boolean canReadStorage() {
        String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermission(perm);
    }

    /**
     * Toggles one alarm in the selection. Example: a long press on row 2 adds that alarm and
     * starts the action mode; pressing it again removes it, the set becomes empty and the mode
     * finishes.
     */
    private void contextCheck(int key) {
        Alarm item = Alarms.Get(key);
        if (mSelect.isEmpty() || !mSelect.contains(item)) {
            mSelect.add(item);
        } else {
            mSelect.remove(item);
        }
        mAdapter.notifyDataSetChanged();
        // Finishing the mode runs onDestroyActionMode, which clears mSelect and resets
        // mActionMode.
        if (mSelect.isEmpty()) {
            contextFinish();
        } else {
            contextCreate();
        }
    }

    private void contextCreate() {
        // The null check stops a second action mode from starting when more rows are added to the
        // selection.
        if (mActionMode == null) {
            mActionMode = startSupportActionMode(mContextCallback);
        }
    }

    private void contextFinish() {
        if(mActionMode != null){
            mActionMode.finish();
        }
    }

    /**
     * Inflates a new settings view and binds it in order: sections, then checkboxes, then texts.
     * loadChecks reads the Alarm field and mRegular, so both must be set before this is called.
     */
    private View createItem() {
        View mItem = getLayoutInflater().inflate(R.layout.settings, null);

        loadOptions(mItem);
        loadChecks(mItem);
        loadTexts(mItem);

        return mItem;
    }

    /**
     * Request code that identifies the result of the storage permission request.
     */
    private static final int INITIAL_REQUEST = 1337;
    private static final String[] INITIAL_PERMS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    /**
     * Permission set requested on API 33 and later, where media audio access replaces the storage
     * permissions.
     */
    public static String[] INITIAL_PERMS_33 = {
            "android.permission.READ_MEDIA_AUDIO"
    };

    private boolean doubleBackToExitPressedOnce = false;

    // Once the stored float passes 3 the rate state is reported as 9, otherwise the saved state
    private int appLoad() {
        if (mShared.getFloat(S_MAIN_APP, 0F) > 3F) {
            return 9;
        }
        return mShared.getInt(S_RATE_APP, 0);
    }

    /**
     * Storing a value above 3 makes appLoad return 9 from then on, whatever the int state holds.
     */
    private void saveRating(float rating) {
        // commit writes synchronously, so the rating is stored before the next appLoad reads it.
        mEditor.putFloat(S_MAIN_APP, rating).commit();
    }

    private void appSave(int value) {
        mEditor.putInt(S_RATE_APP, value).commit();
    }

    /**
     * Schedules the rate dialog only when appLoad returns 8. Example: a stored rating of 4 makes
     * appLoad return 9, so no dialog is shown and false is returned.
     */
    private boolean loadRate() {
        return loadShow(appLoad() == 8, R.string.menu_rate);
    }

    private boolean loadShow(boolean status, int resource) {
        // The no-argument Handler posts to the calling thread's looper, so the dialog is built 200
        // ms later on that thread. The returned flag tells the caller whether a dialog was
        // scheduled.
        if (status) new Handler().postDelayed(() -> new Dialog(resource).load().show(), 200);
        return status;
    }

    private void loadChecks(View mItem) {
        cAlarm = mItem.findViewById(R.id.check_alarm);
        cVibra = mItem.findViewById(R.id.check_vibra);
        cMelody = mItem.findViewById(R.id.check_melody);
        cVoice = mItem.findViewById(R.id.check_voice);
        cRange = mItem.findViewById(R.id.check_range);
        cFocus = mItem.findViewById(R.id.check_focus);
        cSpeed = mItem.findViewById(R.id.check_speed);
        cNotify = mItem.findViewById(R.id.check_notify);
        cNotifyHide = mItem.findViewById(R.id.check_notify_hide);

        // Each box is checked when its alarm flag is false, so a ticked box means the feature is
        // off.
        cAlarm.setChecked(!Alarm.alarm);
        cVibra.setChecked(!Alarm.vibra);
        cMelody.setChecked(!Alarm.melody);
        cVoice.setChecked(!Alarm.voice);
        cRange.setChecked(!Alarm.volumeRange);
        cFocus.setChecked(!Alarm.playFocus);
        cSpeed.setChecked(!Alarm.playSpeed);
        cNotify.setChecked(!Alarm.playNotify);
        cNotifyHide.setChecked(!Alarm.notifyHide);

        // Listeners are attached after the initial setChecked calls, so loading the boxes does not
        // trigger onCheckedChanged.
        cAlarm.setOnCheckedChangeListener(this);
        cVibra.setOnCheckedChangeListener(this);
        cMelody.setOnCheckedChangeListener(this);
        cVoice.setOnCheckedChangeListener(this);
        cRange.setOnCheckedChangeListener(this);
        cFocus.setOnCheckedChangeListener(this);
        cSpeed.setOnCheckedChangeListener(this);
        cNotify.setOnCheckedChangeListener(this);
        cNotifyHide.setOnCheckedChangeListener(this);

        ((TextView) mItem.findViewById(R.id.check_alarm_c)).setTextColor(mRegular);
        ((TextView) mItem.findViewById(R.id.check_vibra_c)).setTextColor(mRegular);
        ((TextView) mItem.findViewById(R.id.check_focus_c)).setTextColor(mRegular);
        ((TextView) mItem.findViewById(R.id.check_melody_c)).setTextColor(mRegular);
        ((TextView) mItem.findViewById(R.id.check_voice_c)).setTextColor(mRegular);
        ((TextView) mItem.findViewById(R.id.check_range_c)).setTextColor(mRegular);

        LinearLayout cAlarmLayout = mItem.findViewById(R.id.check_alarm_l);
        LinearLayout cVibraLayout = mItem.findViewById(R.id.check_vibra_l);
        LinearLayout cFocusLayout = mItem.findViewById(R.id.check_focus_l);
        LinearLayout cMelodyLayout = mItem.findViewById(R.id.check_melody_l);
        LinearLayout cVoiceLayout = mItem.findViewById(R.id.check_voice_l);
        LinearLayout cRangeLayout = mItem.findViewById(R.id.check_range_l);

        // Clicks on a whole option row go to onClick, so a tap anywhere on the row can be handled,
        // not only on the checkbox.
        cAlarmLayout.setOnClickListener(this);
        cVibraLayout.setOnClickListener(this);
        cFocusLayout.setOnClickListener(this);
        cMelodyLayout.setOnClickListener(this);
        cVoiceLayout.setOnClickListener(this);
        cRangeLayout.setOnClickListener(this);
    }

    private void loadItem() {
        mScroll = findViewById(R.id.main_options);
        mScroll.setBackgroundColor(mBackground);
        // The returned array is indexed by Calendar day constants (Sunday is 1 to Saturday is 7),
        // and index 0 is not a day.
        mDays = DateFormatSymbols.getInstance().getShortWeekdays();
        // When the locale's default pattern contains "H" (the 24-hour field), mIs24Hour is set to
        // true.
        mIs24Hour = new SimpleDateFormat().toLocalizedPattern().contains("H");
        // The formatter always uses a 24-hour pattern, regardless of mIs24Hour.
        mFormat = new SimpleDateFormat("HH:mm");
        mCalendar = Calendar.getInstance();
        mBuilder = new StringBuilder(0);
        mString = "";
    }

    private void loadList() {
        mList = findViewById(R.id.main_items);
        mAdapter = new ListAdapter();

        // Each broadcast this receiver gets redraws the list, so rows reflect alarm changes made
        // outside this activity.
        mReceiver = (new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAdapter.notifyDataSetChanged();
            }
        });

        mList.setAdapter(mAdapter);
        mList.setBackgroundColor(mBackground);
        mList.setDivider(new ColorDrawable(mDivider));
        mList.setDividerHeight(2);

        // With no selection a tap opens the alarm at that position; while selecting, a tap toggles
        // the row instead.
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mSelect.isEmpty()) {
                openAlarm(position);
                return;
            }
            contextCheck(position);
        });

        // Returning true consumes the long press, so no normal click follows it.
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            contextCheck(position);
            return true;
        });

        showList();

        // After 100 ms, calls Deep.Update, Back.Update, Alarmd.Load and Alarms.Repeat, then
        // redraws. Any Throwable from Repeat is swallowed, so the redraw still runs.
        new Handler().postDelayed(() -> {
            Deep.Update();
            Back.Update();
            Alarmd.Load();
            try {
                Alarms.Repeat();
            } catch (Throwable ignored) {
            }
            mAdapter.notifyDataSetChanged();
        }, 100);
    }

    // Shows the news dialog once whenever the stored version code differs
    private void loadNews() {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(App.This);
        // Compares the stored code with the constant; the current code is written straight after,
        // so the news dialog appears on only the first launch after the stored value changes.
        boolean status = mPref.getInt("VERSION_CODE", 0) != 8000041;
        mPref.edit().putInt("VERSION_CODE", 8000041).apply();
        loadShow(status, R.string.menu_news);
    }

    /**
     * Wraps each settings section in a Visibility so later code can show or hide it by the
     * matching option.
     */
    private void loadOptions(View mItem) {
        oStop = new Visibility(mItem.findViewById(R.id.option_stop));
        oAlarm = new Visibility(mItem.findViewById(R.id.option_alarm));
        oAlarmRestart = new Visibility(mItem.findViewById(R.id.option_alarm_restart));
        oAlarmPause = new Visibility(mItem.findViewById(R.id.option_alarm_pause));
        oVibra = new Visibility(mItem.findViewById(R.id.option_vibra));
        oVibraBefore = new Visibility(mItem.findViewById(R.id.option_vibra_before));
        oFocus = new Visibility(mItem.findViewById(R.id.option_focus));
        new Visibility(mItem.findViewById(R.id.option_focus_before));
        oVibraPause = new Visibility(mItem.findViewById(R.id.option_vibra_pause));
        oMelody = new Visibility(mItem.findViewById(R.id.option_melody));
        oMelodyBefore = new Visibility(mItem.findViewById(R.id.option_melody_before));
        oMelodyPause = new Visibility(mItem.findViewById(R.id.option_melody_pause));
        oVoice = new Visibility(mItem.findViewById(R.id.option_voice));
        oRangeCheck = new Visibility(mItem.findViewById(R.id.option_volume_check));
        oRange = new Visibility(mItem.findViewById(R.id.option_volume_range));
        oVolume = new Visibility(mItem.findViewById(R.id.setting_volume));
    }

    /**
     * With unsaved changes the cancel dialog asks before leaving the editor; with none the list is
     * shown at once; when no alarm is loaded nothing happens.
     */
    private void editorFinish() {
        if (Alarm != null) {
            if (Alarm.changed)
                new Dialog(R.string.dialog_cancel).load().show();
            else
                showList();
        }
    }
}
