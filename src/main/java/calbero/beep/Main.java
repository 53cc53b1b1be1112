/*
 * Drives the main screen: a list of stored alarm entries read straight from Alarms, and an editor
 * panel that takes the list's place when one entry is opened. Opening an entry puts a working copy
 * in the Alarm field. The panel's rows open Dialog popups whose OK handlers write into that copy
 * and then re-render the panel through saveChecks and saveTexts, while panel checkboxes write
 * through onCheckedChanged. A static pause window in Visibility separates programmatic refreshes
 * from user edits, so only user edits set Alarm.changed and refresh the menu. Long presses start a
 * contextual mode over mSelect for moving, cloning and removing entries, and loadItem must run
 * before loadList because showList uses the panel.
 */
package calbero.beep;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.yandex.mobile.ads.common.MobileAds;

import calbero.beep.data.Alarm;
import calbero.beep.data.Alarmd;
import calbero.beep.data.Alarms;
import calbero.beep.data.App;
import calbero.beep.data.Loop;
import calbero.beep.data.Permissions;
import calbero.beep.data.Play;
import calbero.beep.helper.Ads;
import calbero.beep.helper.MelodyHelper;
import calbero.beep.helper.MenuHelper;
import calbero.beep.helper.VoiceHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * Activity and listener for the editor panel: onClick handles taps on panel rows and
 * onCheckedChanged handles panel checkboxes, each deferring its work by 100 ms on the tapped view.
 */
public class Main extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Main-looper handler for delayed dialogs, the deferred list load and the back-press reset;
     * mainDestroy removes every callback and message still queued on it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Entries chosen in contextual mode, taken from Alarms.Get. While it is non-empty, a plain tap
     * toggles selection instead of opening the editor.
     */
    private final ArrayList<Alarm> mSelect = new ArrayList<>();
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private AppCompatActivity mActivity;
    private AlertDialog mOpenDialog;
    /**
     * Working copy shown in the editor, or null while the list is shown; showList resets it and
     * editorFinish returns at once when it is null. The field shares its name with the type, so
     * Alarm.x inside instance code reads this object.
     */
    private Alarm Alarm;
    private ActionBar mActionBar;
    private ActionMode mActionMode;
    private ListAdapter mAdapter;
    /**
     * Set by the first back press and cleared by a callback 2000 ms later; a second press while it
     * is set finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Theme colours resolved once in mainCreate from the light or dark palette; dialogs and list
     * rows read these fields instead of resolving again.
     */
    private int mCaption;
    private int mRegular;
    private int mAccent;
    private int mDivider;
    private int mBackground;
    /**
     * Background colour behind the start and stop time labels of each list row.
     */
    private int mColors;
    private ListView mList;
    private ScrollView mScroll;
    private BroadcastReceiver mReceiver;
    /**
     * Scratch calendar shared by saveTexts, Dialog.interval, the hourly melody list and list-row
     * binding; each user sets the fields it reads before formatting, and all of them run on the
     * main thread.
     */
    private Calendar mCalendar;
    /**
     * Time format shared by the panel, dialogs and list rows. loadItem sets HH:mm; saveTexts
     * replaces it with h:mm a or HH:mm from the edited entry's voiceAmPm, and that pattern stays
     * in effect for later list rows and dialogs.
     */
    private SimpleDateFormat mFormat;
    private TextView tStart, tStop, tInterval, tDays;
    /**
     * Reused builder for joined summaries; every user calls setLength(0) first, and mString holds
     * the latest result.
     */
    private StringBuilder mBuilder;
    private String mString;
    /**
     * Short weekday names indexed by Calendar.SUNDAY through Calendar.SATURDAY, that is 1 to 7;
     * index 0 is not used.
     */
    private String[] mDays;
    /**
     * True when the default locale's date-time pattern contains H, checked once in loadItem.
     */
    private boolean mIs24Hour;
    private TextView tAlarmButtons, tAlarmRestart, tAlarmRepeat, tAlarmPause;
    private TextView tVibraBefore, tFocusBefore, tVibraDuration, tVibraNumber, tVibraPause;
    private TextView tMelodyBefore, tMelodyName, tMelodyEvery, tMelodyNumber, tMelodyPause;
    private TextView tVoiceName, tVoiceFormat, tVoiceSays, tVoicePause, tIgnore, tChannel;
    private TextView tVolume, tVolumeStart, tVolumeStop;
    /**
     * Engine created when the engine row is tapped in the voice dialog; shutdownVoicePreview stops
     * it and sets it back to null.
     */
    private TextToSpeech mSpeech;
    /**
     * Bumped by every shutdownVoicePreview call. Each init callback captures the value when its
     * engine is created and returns early when the value no longer matches, so a callback from an
     * engine that was replaced or shut down does nothing.
     */
    private int mSpeechGeneration;
    /**
     * Installed locales of the last engine that initialised, one per language tag and sorted by
     * display name; the VOICE dialog lists them. Null until the first callback runs.
     */
    private ArrayList<Locale> mLocales;
    /**
     * Row list of an outer dialog (hourly melodies or voice names) kept while a nested dialog is
     * open. When the outer dialog is rebuilt it reuses this list, keeping checks and edits, and
     * then sets the field back to null.
     */
    private ArrayList<DialogListItem> mCache;
    private EditText eName;
    private CheckBox cAlarm, cVibra, cMelody, cVoice, cRange, cFocus, cSpeed, cNotify, cNotifyHide;
    /**
     * Fade wrappers around the option sections of the panel; loadOptions recreates them every time
     * the panel is inflated.
     */
    private Visibility oStop, oAlarm, oAlarmRestart, oAlarmPause, oVibra, oVibraBefore;
    private Visibility oFocus, oVibraPause, oMelody, oMelodyBefore, oMelodyPause, oVoice, oVolume, oRange, oRangeCheck;
    /**
     * mHour is -1 when the melody dialog edits the main melody, or 0 to 23 when it edits that
     * hour's row in mCache. mFirst keeps the first visible row of the outer dialog so it reopens
     * at the same scroll position.
     */
    private int mHour = -1, mFirst;
    /**
     * Exact-alarm warning kept so onResume can dismiss it once permission exists and does not
     * stack a second one while it is on screen.
     */
    private Snackbar mExactAlarmSnackbar;

    /**
     * Returns the rating-prompt counter, or 9 once a rating above 3 has been stored, which keeps
     * loadRate false and stops saveRate from counting further.
     */
    private int appLoad() {
        if (mShared.getFloat(S_MAIN_APP, 0) > 3) return 9;
        return mShared.getInt(S_RATE_APP, 0);
    }

    //// Loading and saving add

    private void saveRating(float rating) {
        // commit writes synchronously, so appLoad sees the rating at once.
        mEditor.putFloat(S_MAIN_APP, rating).commit();
    }

    /**
     * Stores the counter read by loadRate and saveRate; 9 marks the prompt as already shown.
     */
    private void appSave(int num) {
        mEditor.putInt(S_RATE_APP, num).commit();
    }

    /**
     * Builds a name no stored entry has. A null or blank source uses the alarm_name string.
     * Example with suffix text S: Morning gives Morning (S) if free, then Morning (S 2), Morning
     * (S 3), counting from 2 until nameExists finds no exact, case-sensitive match.
     */
    private String buildCloneName(String sourceName) {
        String baseName = sourceName == null ? "" : sourceName.trim();
        if (baseName.isEmpty()) {
            baseName = App.String(R.string.alarm_name);
        }
        String cloneLabel = App.String(R.string.dialog_clone_suffix);
        String candidate = baseName + " (" + cloneLabel + ")";
        int counter = 2;
        while (nameExists(candidate)) {
            candidate = baseName + " (" + cloneLabel + " " + counter + ")";
            counter++;
        }
        return candidate;
    }

    /**
     * True when the audio-read permission for this API level is missing: READ_MEDIA_AUDIO from API
     * 33 on, READ_EXTERNAL_STORAGE below.
     */
    private boolean lacksStorageAccess() {
        return !hasPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Exact complement of lacksStorageAccess, checking the same permission.
     */
    private boolean canReadStorage() {
        return hasPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Copies every selected entry: each copy is filled from the source's save() output, given id
     * -1 and a fresh name, and listed in Alarms right away. A source whose copy throws is skipped
     * and the others continue.
     */
    private void cloneSelected() {
        ArrayList<Alarm> clones = new ArrayList<>();
        // Iterates a copy of the selection, since contextFinish below ends the mode and
        // onDestroyActionMode clears mSelect.
        for (Alarm source : new ArrayList<>(mSelect)) {
            try {
                Alarm clone = new Alarm();
                clone.load(source.save());
                // Reset so the copy does not keep the source's id.
                clone.id = -1;
                clone.name = buildCloneName(source.name);
                clones.add(clone);
                // Listed once named, so the next clone's name check sees it.
                Alarms.Insert(clone);
            } catch (Throwable e) {
            }
        }
        // Clones are stored and scheduled only after all copies are made.
        for (Alarm clone : clones) {
            Alarmd.Insert(clone);
            Loop.Repeat(clone);
        }
        // Ending the mode clears the selection through onDestroyActionMode; the refresh then drops
        // the highlight from the rows.
        contextFinish();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the entry at pos in the selection, then ends contextual mode when nothing is left
     * selected, or starts it when it is not running yet.
     */
    private void contextCheck(int pos) {
        Alarm obj = Alarms.Get(pos);
        if (mSelect.isEmpty() || !mSelect.contains(obj)) mSelect.add(obj);
        else mSelect.remove(obj);
        mAdapter.notifyDataSetChanged();
        if (mSelect.isEmpty()) contextFinish();
        else contextCreate();
    }

    //// Contextual editing

    private void contextCreate() {
        // Starts the mode only once; later selections reuse the running mode until contextFinish
        // or the user closes it.
        if (mActionMode == null) mActionMode = startSupportActionMode(mContextCallback);
    }

    /**
     * Finishing triggers onDestroyActionMode, which clears mSelect and resets mActionMode.
     */
    private void contextFinish() {
        if (mActionMode != null) mActionMode.finish();
    }

    //// Loading options panel

    private View createItem() {
        // Inflates a fresh editor panel. Order matters: loadOptions creates the Visibility
        // wrappers, loadChecks sets each checkbox to the inverse of the entry's flag before
        // attaching listeners, and loadTexts binds the text rows; saveChecks later sets the real
        // values, so every checkbox listener fires once.
        View view = getLayoutInflater().inflate(R.layout.settings, null);
        loadOptions(view);
        loadChecks(view);
        loadTexts(view);
        return view;
    }

    /**
     * Returns the engine's default package, or null when there is no engine or the call throws;
     * callers pass the result to openTtsVoiceData.
     */
    private String getActiveTtsEngine(TextToSpeech textToSpeech) {
        if (textToSpeech == null) {
            return null;
        }
        try {
            return textToSpeech.getDefaultEngine();
        } catch (RuntimeException e) {
            Log.w("TTS", "Unable to determine the active TTS engine", e);
            return null;
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True for the XA and XB region codes of Android's pseudo-locales, which the voice dialog
     * leaves out.
     */
    private static boolean isPseudoLocale(Locale locale) {
        String country = locale.getCountry();
        return "XA".equalsIgnoreCase(country) || "XB".equalsIgnoreCase(country);
    }

    /**
     * Binds the nine option checkboxes and their row layouts to this activity's listeners.
     */
    private void loadChecks(View view) {
        cAlarm = view.findViewById(R.id.check_alarm);
        cVibra = view.findViewById(R.id.check_vibra);
        cMelody = view.findViewById(R.id.check_melody);
        cVoice = view.findViewById(R.id.check_voice);
        cRange = view.findViewById(R.id.check_range);
        cFocus = view.findViewById(R.id.check_focus);
        cSpeed = view.findViewById(R.id.check_speed);
        cNotify = view.findViewById(R.id.check_notify);
        cNotifyHide = view.findViewById(R.id.check_notify_hide);
        // Each box starts at the inverse value: when saveChecks later sets the real value the
        // state changes and onCheckedChanged runs, which shows or hides the dependent sections.
        cAlarm.setChecked(!Alarm.alarm);
        cVibra.setChecked(!Alarm.vibra);
        cMelody.setChecked(!Alarm.melody);
        cVoice.setChecked(!Alarm.voice);
        cRange.setChecked(!Alarm.volumeRange);
        cFocus.setChecked(!Alarm.playFocus);
        cSpeed.setChecked(!Alarm.playSpeed);
        cNotify.setChecked(!Alarm.playNotify);
        cNotifyHide.setChecked(!Alarm.notifyHide);
        // Listeners are attached only after the inverse values are set, so those setChecked calls
        // fire nothing.
        cAlarm.setOnCheckedChangeListener(this);
        cVibra.setOnCheckedChangeListener(this);
        cMelody.setOnCheckedChangeListener(this);
        cVoice.setOnCheckedChangeListener(this);
        cRange.setOnCheckedChangeListener(this);
        cFocus.setOnCheckedChangeListener(this);
        cSpeed.setOnCheckedChangeListener(this);
        cNotify.setOnCheckedChangeListener(this);
        cNotifyHide.setOnCheckedChangeListener(this);
        ((TextView) view.findViewById(R.id.check_alarm_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.check_vibra_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.check_focus_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.check_melody_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.check_voice_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.check_range_c)).setTextColor(mRegular);
        LinearLayout cAlarmLayout = view.findViewById(R.id.check_alarm_l);
        LinearLayout cVibraLayout = view.findViewById(R.id.check_vibra_l);
        LinearLayout cFocusLayout = view.findViewById(R.id.check_focus_l);
        LinearLayout cMelodyLayout = view.findViewById(R.id.check_melody_l);
        LinearLayout cVoiceLayout = view.findViewById(R.id.check_voice_l);
        LinearLayout cRangeLayout = view.findViewById(R.id.check_range_l);
        // A tap on the whole row reaches onClick, which toggles the matching checkbox.
        cAlarmLayout.setOnClickListener(this);
        cVibraLayout.setOnClickListener(this);
        cFocusLayout.setOnClickListener(this);
        cMelodyLayout.setOnClickListener(this);
        cVoiceLayout.setOnClickListener(this);
        cRangeLayout.setOnClickListener(this);
        view.findViewById(R.id.check_speed_l).setOnClickListener(this);
        view.findViewById(R.id.check_notify_l).setOnClickListener(this);
        view.findViewById(R.id.check_notify_hide_l).setOnClickListener(this);
    }

    /**
     * Prepares the panel container and the shared formatting state. Example for mIs24Hour: a
     * default pattern like dd.MM.yy HH:mm contains H and gives true, while M/d/yy h:mm a gives
     * false.
     */
    private void loadItem() {
        mScroll = findViewById(R.id.main_options);
        mScroll.setBackgroundColor(mBackground);
        mDays = DateFormatSymbols.getInstance().getShortWeekdays();
        mIs24Hour = new SimpleDateFormat().toLocalizedPattern().contains("H");
        mFormat = new SimpleDateFormat("HH:mm");
        mCalendar = Calendar.getInstance();
        mBuilder = new StringBuilder(0);
        mString = "";
    }

    /**
     * Sets up the entry list and a receiver that refreshes it; mainResume registers the receiver
     * and mainPause removes it. The showList call here needs mScroll, so loadItem must have run
     * first.
     */
    private void loadList() {
        mList = findViewById(R.id.main_items);
        mAdapter = new ListAdapter();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAdapter.notifyDataSetChanged();
            }
        };
        mList.setAdapter(mAdapter);
        mList.setBackgroundColor(mBackground);
        mList.setDivider(new ColorDrawable(mDivider));
        mList.setDividerHeight(2);
        // A plain tap opens the editor for that position unless a selection is active, in which
        // case it toggles selection like a long press.
        mList.setOnItemClickListener((parent, view, position, id) -> {
            if (mSelect.isEmpty()) openAlarm(position);
            else contextCheck(position);
        });
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            contextCheck(position);
            return true;
        });
        showList();
        // Deferred 100 ms: reloads stored entries with Alarmd.Load and recalculates them with
        // Alarms.Repeat, ignoring any failure there, then refreshes the list.
        mMainHandler.postDelayed(() -> {
            Deep.Update();
            Back.Update();
            Alarmd.Load();
            try {
                Alarms.Repeat(); /// recalc
            } catch (Throwable e) {
            }
            mAdapter.notifyDataSetChanged();
        }, 100);
    }

    /**
     * Shows the news dialog when the stored VERSION_CODE differs from the constant here. The new
     * value is written at once, so the dialog appears only on the first launch after a fresh
     * install or after that constant changes.
     */
    private void loadNews() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.This);
        int prevVersion = sp.getInt("VERSION_CODE", 0);
        boolean isOld = prevVersion != 9000007; // изменить номер!!!
        sp.edit().putInt("VERSION_CODE", 9000007).apply(); // изменить номер!!!
        loadShow(isOld, R.string.menu_news);
    }

    /**
     * Wraps each option section in a Visibility so it can fade in and out; the fields are replaced
     * on every panel inflation.
     */
    private void loadOptions(View view) {
        oStop = new Visibility(view.findViewById(R.id.option_stop));
        oAlarm = new Visibility(view.findViewById(R.id.option_alarm));
        oAlarmRestart = new Visibility(view.findViewById(R.id.option_alarm_restart));
        oAlarmPause = new Visibility(view.findViewById(R.id.option_alarm_pause));
        oVibra = new Visibility(view.findViewById(R.id.option_vibra));
        oVibraBefore = new Visibility(view.findViewById(R.id.option_vibra_before));
        oFocus = new Visibility(view.findViewById(R.id.option_focus));
        oVibraPause = new Visibility(view.findViewById(R.id.option_vibra_pause));
        oMelody = new Visibility(view.findViewById(R.id.option_melody));
        oMelodyBefore = new Visibility(view.findViewById(R.id.option_melody_before));
        oMelodyPause = new Visibility(view.findViewById(R.id.option_melody_pause));
        oVoice = new Visibility(view.findViewById(R.id.option_voice));
        oRangeCheck = new Visibility(view.findViewById(R.id.option_volume_check));
        oRange = new Visibility(view.findViewById(R.id.option_volume_range));
        oVolume = new Visibility(view.findViewById(R.id.setting_volume));
    }

    /**
     * True, with the rating dialog queued, only when the counter is exactly 8; mainCreate then
     * skips the news dialog for this launch.
     */
    private boolean loadRate() {
        return loadShow(appLoad() == 8, R.string.menu_rate);
    }

    /**
     * Queues the dialog for id 200 ms later when isNew is true, and returns isNew so the caller
     * can show only one prompt per launch.
     */
    private boolean loadShow(boolean isNew, final int id) {
        if (isNew) mMainHandler.postDelayed(() -> new Dialog(id).load().show(), 200);
        return isNew;
    }

    //// Loading interface item

    private void loadTexts(View view) {
        // Binds the name field and every text row of the panel, colours captions and values, and
        // routes row taps to onClick.
        eName = view.findViewById(R.id.item_name);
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
                // saveTexts sets the same text programmatically; returning on an equal name keeps
                // that from marking the entry as changed.
                if (s.toString().compareTo(Alarm.name) == 0) return;
                Alarm.name = s.toString();
                // The menu is refreshed only on the first change; later keystrokes just update the
                // name.
                if (Alarm.changed) return;
                Alarm.changed = true;
                invalidateOptionsMenu();
            }
        });
        tStart = view.findViewById(R.id.text_start);
        tStop = view.findViewById(R.id.text_stop);
        tInterval = view.findViewById(R.id.text_interval);
        tDays = view.findViewById(R.id.text_days);
        tAlarmButtons = view.findViewById(R.id.text_alarm_buttons);
        tAlarmRestart = view.findViewById(R.id.text_alarm_restart);
        tAlarmRepeat = view.findViewById(R.id.text_alarm_repeat);
        tAlarmPause = view.findViewById(R.id.text_alarm_pause);
        tVibraBefore = view.findViewById(R.id.text_vibra_before);
        tFocusBefore = view.findViewById(R.id.text_focus_before);
        tVibraDuration = view.findViewById(R.id.text_vibra_duration);
        tVibraNumber = view.findViewById(R.id.text_vibra_number);
        tVibraPause = view.findViewById(R.id.text_vibra_pause);
        tMelodyBefore = view.findViewById(R.id.text_melody_before);
        tMelodyName = view.findViewById(R.id.text_melody_name);
        tMelodyEvery = view.findViewById(R.id.text_melody_every);
        tMelodyNumber = view.findViewById(R.id.text_melody_number);
        tMelodyPause = view.findViewById(R.id.text_melody_pause);
        tVoiceName = view.findViewById(R.id.text_voice_name);
        tVoiceSays = view.findViewById(R.id.text_voice_says);
        tVoiceFormat = view.findViewById(R.id.text_voice_format);
        tVoicePause = view.findViewById(R.id.text_voice_pause);
        tIgnore = view.findViewById(R.id.text_ignore);
        tChannel = view.findViewById(R.id.text_channel);
        tVolume = view.findViewById(R.id.text_volume);
        tVolumeStart = view.findViewById(R.id.text_volume_start);
        tVolumeStop = view.findViewById(R.id.text_volume_stop);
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
        ((TextView) view.findViewById(R.id.text_start_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_stop_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_interval_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_days_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_alarm_buttons_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_alarm_restart_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_alarm_repeat_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_alarm_pause_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_vibra_before_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_focus_before_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_vibra_duration_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_vibra_number_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_vibra_pause_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_melody_before_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_melody_name_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_melody_every_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_melody_number_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_melody_pause_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_voice_name_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_voice_says_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_voice_format_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_voice_pause_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_ignore_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_channel_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_volume_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_volume_start_c)).setTextColor(mRegular);
        ((TextView) view.findViewById(R.id.text_volume_stop_c)).setTextColor(mRegular);
        LinearLayout tStartLayout = view.findViewById(R.id.text_start_l);
        LinearLayout tStopLayout = view.findViewById(R.id.text_stop_l);
        LinearLayout tIntervalLayout = view.findViewById(R.id.text_interval_l);
        LinearLayout tDaysLayout = view.findViewById(R.id.text_days_l);
        LinearLayout tAlarmButtonsLayout = view.findViewById(R.id.text_alarm_buttons_l);
        LinearLayout tAlarmRestartLayout = view.findViewById(R.id.text_alarm_restart_l);
        LinearLayout tAlarmRepeatLayout = view.findViewById(R.id.text_alarm_repeat_l);
        LinearLayout tAlarmPauseLayout = view.findViewById(R.id.text_alarm_pause_l);
        LinearLayout tVibraBeforeLayout = view.findViewById(R.id.text_vibra_before_l);
        LinearLayout tFocusBeforeLayout = view.findViewById(R.id.text_focus_before_l);
        LinearLayout tVibraDurationLayout = view.findViewById(R.id.text_vibra_duration_l);
        LinearLayout tVibraNumberLayout = view.findViewById(R.id.text_vibra_number_l);
        LinearLayout tVibraPauseLayout = view.findViewById(R.id.text_vibra_pause_l);
        LinearLayout tMelodyBeforeLayout = view.findViewById(R.id.text_melody_before_l);
        LinearLayout tMelodyNameLayout = view.findViewById(R.id.text_melody_name_l);
        LinearLayout tMelodyEveryLayout = view.findViewById(R.id.text_melody_every_l);
        LinearLayout tMelodyNumberLayout = view.findViewById(R.id.text_melody_number_l);
        LinearLayout tMelodyPauseLayout = view.findViewById(R.id.text_melody_pause_l);
        LinearLayout tVoiceNameLayout = view.findViewById(R.id.text_voice_name_l);
        LinearLayout tVoiceFormatLayout = view.findViewById(R.id.text_voice_format_l);
        LinearLayout tVoiceSaysLayout = view.findViewById(R.id.text_voice_says_l);
        LinearLayout tVoicePauseLayout = view.findViewById(R.id.text_voice_pause_l);
        LinearLayout tIgnoreLayout = view.findViewById(R.id.text_ignore_l);
        LinearLayout tChannelLayout = view.findViewById(R.id.text_channel_l);
        LinearLayout tVolumeLayout = view.findViewById(R.id.text_volume_l);
        LinearLayout tVolumeStartLayout = view.findViewById(R.id.text_volume_start_l);
        LinearLayout tVolumeStopLayout = view.findViewById(R.id.text_volume_stop_l);
        tStartLayout.setOnClickListener(this);
        tStopLayout.setOnClickListener(this);
        tIntervalLayout.setOnClickListener(this);
        tDaysLayout.setOnClickListener(this);
        tAlarmButtonsLayout.setOnClickListener(this);
        tAlarmRestartLayout.setOnClickListener(this);
        tAlarmRepeatLayout.setOnClickListener(this);
        tAlarmPauseLayout.setOnClickListener(this);
        tVibraBeforeLayout.setOnClickListener(this);
        tFocusBeforeLayout.setOnClickListener(this);
        tVibraDurationLayout.setOnClickListener(this);
        tVibraNumberLayout.setOnClickListener(this);
        tVibraPauseLayout.setOnClickListener(this);
        tMelodyBeforeLayout.setOnClickListener(this);
        tMelodyNameLayout.setOnClickListener(this);
        tMelodyEveryLayout.setOnClickListener(this);
        tMelodyNumberLayout.setOnClickListener(this);
        tMelodyPauseLayout.setOnClickListener(this);
        tVoiceNameLayout.setOnClickListener(this);
        tVoiceFormatLayout.setOnClickListener(this);
        tVoiceSaysLayout.setOnClickListener(this);
        tVoicePauseLayout.setOnClickListener(this);
        tIgnoreLayout.setOnClickListener(this);
        tChannelLayout.setOnClickListener(this);
        tVolumeLayout.setOnClickListener(this);
        tVolumeStartLayout.setOnClickListener(this);
        tVolumeStopLayout.setOnClickListener(this);
    }

    /**
     * Menu building and item handling live in MenuHelper, which receives this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return MenuHelper.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onOptionsItemSelected(this, item);
    }

    /**
     * The theme is applied before setContentView inflates the layout. After caching colours and
     * the action bar it seeds first-run entries, shows at most one of the rate or news dialogs,
     * builds the panel state and the list, publishes launcher shortcuts and warns when battery
     * optimisation is active.
     */
    @SuppressLint("BatteryLife")
    private void mainCreate() {
        App.This = getApplicationContext();
        boolean isDark = App.Theme();
        setTheme(isDark ? R.style.ThemeAppDark : R.style.ThemeAppLight);
        setContentView(R.layout.activity_main);
        // The shadow view is hidden in the dark theme.
        findViewById(R.id.main_shadow).setVisibility(isDark ? View.GONE : View.VISIBLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.dark_primary_dark));
        mShared = PreferenceManager.getDefaultSharedPreferences(App.This);
        mEditor = mShared.edit();
        mActivity = this;
        mRegular = ContextCompat.getColor(this, isDark ? R.color.dark_text_regular : R.color.light_text_regular);
        mCaption = ContextCompat.getColor(this, isDark ? R.color.dark_text_caption : R.color.light_text_caption);
        mAccent = ContextCompat.getColor(this, R.color.light_primary);
        mDivider = ContextCompat.getColor(this, isDark ? R.color.dark_list_divider : R.color.light_list_divider);
        mBackground = ContextCompat.getColor(this, isDark ? R.color.dark_background : R.color.light_background);
        mColors = ContextCompat.getColor(this, isDark ? R.color.dark_list_color : R.color.light_list_color);
        mActionBar = getSupportActionBar();
        mActionBar.setElevation(0);
        // Adds the ad banner to the main screen; Dialog passes its own root and 1 for its banner.
        Ads.showBanner(App.This,this, null, 0); // BANNER create
        // Seeding runs before loadList, so the list's first pass already counts the seeded
        // entries.
        sendFirst();
        if (!loadRate()) loadNews();
        loadItem();
        loadList();
        // create all app shortcuts
        ShortcutManager sm = getSystemService(ShortcutManager.class);
        ShortcutInfo shortcut_buy = new ShortcutInfo.Builder(this, "shortcut_buy").setShortLabel(getString(R.string.menu_rate)).setIcon(Icon.createWithResource(this, R.drawable.star)).setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=calbero.beep"))).build();
        ShortcutInfo shortcut_help = new ShortcutInfo.Builder(this, "shortcut_help").setShortLabel(getString(R.string.menu_help)).setIcon(Icon.createWithResource(this, R.drawable.help)).setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://alarm-site.example"))).build();
        ShortcutInfo shortcut_tell = new ShortcutInfo.Builder(this, "shortcut_tell").setShortLabel(getString(R.string.app_tellme)).setIcon(Icon.createWithResource(this, R.drawable.icon)).setIntents(new Intent[]{new Intent(Intent.ACTION_MAIN, Uri.EMPTY, this, Tell.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)}).build();
        // setDynamicShortcuts runs on a background thread. The Tell shortcut is published only
        // when App.TellCheck is true, matching onCreate, which disables the Tell component
        // otherwise.
        if (App.TellCheck()) new Thread(() -> sm.setDynamicShortcuts(Arrays.asList(shortcut_buy, shortcut_help, shortcut_tell))).start();
        else new Thread(() -> sm.setDynamicShortcuts(Arrays.asList(shortcut_buy, shortcut_help))).start();
        // The snackbar is built every time but shown only when the app is not exempt from battery
        // optimisation; its action opens the system exemption list and ignores a failure to start
        // it.
        PowerManager manage = (PowerManager) Objects.requireNonNull(getSystemService(Context.POWER_SERVICE));
        boolean isOn = manage.isIgnoringBatteryOptimizations(App.This.getPackageName());
        Snackbar snack = Snackbar.make(findViewById(android.R.id.content), App.This.getString(R.string.menu_doze) + "! ", Snackbar.LENGTH_LONG);
        try {
            snack.setAction(getString(R.string.butt_check), v -> {
                try {
                    startActivity(new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                } catch (Throwable e) {
                }
            });
        } catch (Throwable e) {
        }
        if (!isOn) snack.show();
    }

    /**
     * Drops every pending delayed task first, so no queued dialog or list load runs on a destroyed
     * activity, then advances the rating counter.
     */
    private void mainDestroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        saveRate();
    }

    /**
     * Unregistering is wrapped because registration in mainResume may have failed. Any open popup
     * is dismissed here and its reference cleared.
     */
    private void mainPause() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Throwable e) {
        }
        if (mOpenDialog != null) {
            mOpenDialog.dismiss();
            mOpenDialog = null;
        }
    }

    /**
     * Refreshes the menu and the list on every return to the screen, since entries may have
     * changed while away.
     */
    private void mainResume() {
        invalidateOptionsMenu();
        mAdapter.notifyDataSetChanged();
        try {
            // The receiver matches only this exact action. RECEIVER_NOT_EXPORTED means only this
            // app can reach it.
            registerReceiver(mReceiver, new IntentFilter("calbero.beep."), Context.RECEIVER_NOT_EXPORTED);
        } catch (Throwable e) {
        }
    }

    /**
     * Exact, case-sensitive comparison against the name of every stored entry.
     */
    private boolean nameExists(String name) {
        for (Alarm alarm : Alarms.Copy()) {
            if (name.compareTo(alarm.name) == 0) return true;
        }
        return false;
    }

    /**
     * Posted to the main thread because the callers include TTS callbacks. Tries in order: the
     * active engine's voice-data installer, the system TTS settings screen, then the in-app
     * download dialog.
     */
    private void openTtsVoiceData(String enginePackage) {
        mMainHandler.post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (enginePackage != null && !enginePackage.isEmpty()) {
                try {
                    Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    intent.setPackage(enginePackage);
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException | SecurityException e) {
                    Log.w("TTS", "The active engine has no voice-data installer", e);
                }
            }
            // fall back to the system TTS settings, then to the download dialog
            try {
                startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
            } catch (ActivityNotFoundException | SecurityException e) {
                showVoicePackDownloadDialog("com.google.android.tts", "TTS");
            }
        });
    }

    @Override
    public void onPause() {
        mainPause();
        super.onPause();
    }

    /**
     * Applies a panel checkbox to the working copy after 100 ms and re-evaluates which option
     * sections are shown. Example: with alarm on, the pause section shows only when alarmRepeat is
     * above 1, and the restart section only when snooze is enabled.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        buttonView.postDelayed(() -> {
            switch (buttonView.getId()) {
                case R.id.check_alarm: // обычно
                    try {
                        Alarm.alarm = isChecked;
                        oStop.setVisibility(!Alarm.alarm);
                        oAlarm.setVisibility(Alarm.alarm);
                        oAlarmRestart.setVisibility(Alarm.alarm && Alarm.alarmSnooze); // если один дисмис - убрать
                        oAlarmPause.setVisibility(Alarm.alarm && Alarm.alarmRepeat > 1);
                    } catch (Throwable e) {
                    }
                    break;
                case R.id.check_vibra: // обычно
                    Alarm.vibra = isChecked;
                    oVibra.setVisibility(Alarm.vibra);
                    break;
                case R.id.check_melody:
                    Alarm.melody = isChecked;
                    oMelody.setVisibility(Alarm.melody);
                    // This and the following lines depend on both voice and melody, so the melody
                    // and voice cases each recompute them.
                    oVibraBefore.setVisibility(Alarm.voice || Alarm.melody);
                    oVibraPause.setVisibility(Alarm.voice || Alarm.melody || Alarm.vibraHours || Alarm.vibraNumber > 1);
                    oMelodyPause.setVisibility(Alarm.voice || Alarm.melodyHours || Alarm.melodyNumber > 1);
                    oVolume.setVisibility(Alarm.voice || Alarm.melody);
                    break;
                case R.id.check_voice: // обычно
                    Alarm.voice = isChecked;
                    oVoice.setVisibility(Alarm.voice);
                    oMelodyBefore.setVisibility(Alarm.voice);
                    oVibraBefore.setVisibility(Alarm.voice || Alarm.melody);
                    oVibraPause.setVisibility(Alarm.voice || Alarm.melody || Alarm.vibraHours || Alarm.vibraNumber > 1);
                    oMelodyPause.setVisibility(Alarm.voice || Alarm.melodyHours || Alarm.melodyNumber > 1);
                    oVolume.setVisibility(Alarm.voice || Alarm.melody);
                    break;
                case R.id.check_range:
                    Alarm.volumeRange = isChecked;
                    oRange.setVisibility(Alarm.volumeRange);
                    // Scrolls down only for a user change that turns the range on; during the
                    // pause window the call came from saveChecks.
                    if (Visibility.isPauseOver() && isChecked) { // изменить надо именно здесь!!!
                        new Handler().postDelayed(() -> mScroll.fullScroll(View.FOCUS_DOWN), 20);
                    }
                    break;
                case R.id.check_focus: // обычно
                    Alarm.playFocus = isChecked;
                    oFocus.setVisibility(Alarm.playFocus);
                    break;
                case R.id.check_speed: // обычно
                    Alarm.playSpeed = isChecked;
                    break;
                case R.id.check_notify: // обычно
                    Alarm.playNotify = isChecked;
                    break;
                case R.id.check_notify_hide: // обычно
                    Alarm.notifyHide = isChecked;
                    break;
            }
            // Inside the pause window the change came from saveChecks or a dialog refresh, so the
            // entry is not marked as changed.
            if (Visibility.isPauseOver() && !Alarm.changed) {
                Alarm.changed = true;
                invalidateOptionsMenu();
            }
        }, 100);
    }

    /**
     * Rows backed by a checkbox toggle it, which then runs onCheckedChanged. Any other id opens
     * the Dialog built for that row and marks the entry as changed at once, even if the dialog is
     * later cancelled.
     */
    @Override
    public void onClick(View v) {
        v.postDelayed(() -> {
            switch (v.getId()) {
                case R.id.check_alarm_l:
                    cAlarm.setChecked(!cAlarm.isChecked());
                    break;
                case R.id.check_vibra_l:
                    cVibra.setChecked(!cVibra.isChecked());
                    break;
                case R.id.check_focus_l:
                    cFocus.setChecked(!cFocus.isChecked());
                    break;
                case R.id.check_melody_l:
                    cMelody.setChecked(!cMelody.isChecked());
                    break;
                case R.id.check_voice_l:
                    cVoice.setChecked(!cVoice.isChecked());
                    break;
                case R.id.check_range_l:
                    cRange.setChecked(!cRange.isChecked());
                    break;
                case R.id.check_speed_l:
                    cSpeed.setChecked(!cSpeed.isChecked());
                    break;
                case R.id.check_notify_l:
                    cNotify.setChecked(!cNotify.isChecked());
                    break;
                case R.id.check_notify_hide_l:
                    cNotifyHide.setChecked(!cNotifyHide.isChecked());
                    break;
                default:
                    new Dialog(v.getId()).load().show();
                    if (Alarm.changed) return;
                    Alarm.changed = true;
                    invalidateOptionsMenu();
                    break;
            }
        }, 100);
    }

    /**
     * Requests the notification permission on API 33 and later only while it is not granted and no
     * rationale is due. Ads are initialised before mainCreate adds the banner, the Tell component
     * is disabled when App.TellCheck is false, and back presses go to the double-press exit
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.This = getApplicationContext();
        Back.Update();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermission();
                }
            }
        }
        MobileAds.initialize(this, () -> {
        }); // ADS-Yandex-init
        mainCreate();
        if (!App.TellCheck())
            getPackageManager().setComponentEnabledSetting(new ComponentName(App.This, Tell.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (doubleBackToExitPressedOnce) {
                    finish(); // Выход из приложения
                } else {
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(getApplicationContext(), getString(R.string.press_twice), Toast.LENGTH_SHORT).show();
                    mMainHandler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000); // Через 2 секунды флаг будет сброшен
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

    }

    /**
     * Asks for POST_NOTIFICATIONS with INITIAL_REQUEST; below API 33 it does nothing.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, INITIAL_REQUEST);
        }
    }

    /**
     * The TTS engine is shut down before pending callbacks are removed and the rating counter
     * saved.
     */
    @Override
    public void onDestroy() {
        shutdownVoicePreview();
        mainDestroy();
        super.onDestroy();
    }

    /**
     * INITIAL_REQUEST is shared by the notification and audio-storage requests, so a grant from
     * either one calls Back.Update.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == INITIAL_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Back.Update();
            }
        }
    }

    /**
     * Each return to the screen re-checks the exact-alarm permission, so the warning appears or
     * goes away.
     */
    @Override
    public void onResume() {
        super.onResume();
        MenuHelper.onMainResume(this);
        showExactAlarmWarningIfNeeded();
        // The flag argument is required on API 33+ and accepted from API 26. mainPause tolerates
        // a receiver that was never registered.
        mainResume();
    }

    /**
     * pos -1 opens a new entry with default values. Otherwise the working copy is a new object
     * filled from the stored entry's save() output, so panel edits change this object and not the
     * one Alarms holds.
     */
    public void openAlarm(final int pos) {
        Alarm = new Alarm();
        Log.i("---", "pos: " + pos);
        if (pos != -1) Alarm.load(Alarms.Get(pos).save());
        showItem();
    }

    /**
     * Opens a mail composer addressed from app_mail, with the app name and version in the subject;
     * a missing mail app is ignored.
     */
    public void sendMail() {
        Intent send = new Intent(Intent.ACTION_SENDTO);
        send.setData(Uri.fromParts("mailto", App.String(R.string.app_mail), null));
        send.putExtra(Intent.EXTRA_SUBJECT, App.String(R.string.app_name) + " " + App.Version() + " Feedback");
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(send);
        } catch (Throwable e) {
        }
    }

    /**
     * Hides the keyboard, empties the panel so the next showItem inflates a fresh one, and shows
     * the list with the app or pro title. When an entry was open, the working copy is dropped and
     * the menu refreshed.
     */
    public void showList() {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(App.This.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(mScroll.getWindowToken(), 0);
        mScroll.setVisibility(View.GONE);
        mScroll.removeAllViews();
        mList.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeAsUpIndicator(null);
        Log.e("---", String.valueOf(mBackground));
        mActionBar.setTitle(R.string.app_name);
        boolean isProTitle = App.ProCheck();
        if (isProTitle) mActionBar.setTitle(R.string.app_pro);
        else mActionBar.setTitle(R.string.app_name);
        if (Alarm == null) return;
        Alarm = null;
        invalidateOptionsMenu();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Lets MenuHelper fall back to the activity's default handling for items it does not claim.
     */
    public boolean superOnOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Language code of the first default locale, for example en.
     */
    public String getCurrentLanguage() {
        return LocaleList.getDefault().get(0).getLanguage();
    }

    public void notifyMainAdapterChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Working copy being edited, or null while the list is shown.
     */
    public Alarm getCurrentAlarm() {
        return Alarm;
    }

    /**
     * Two characters long; every summary trims its trailing separator with length() - 2.
     */
    private final String DIV = ", ";

    /**
     * Pushes the working copy into the checkboxes and sets the sections that depend on more than
     * one flag. Because loadChecks left each box at the inverse, every setChecked here changes
     * state on a fresh panel; on later calls from dismiss the values usually match and fire
     * nothing.
     */
    private void saveChecks() {
        cAlarm.setChecked(Alarm.alarm);
        cVibra.setChecked(Alarm.vibra);
        cMelody.setChecked(Alarm.melody);
        cVoice.setChecked(Alarm.voice);
        cRange.setChecked(Alarm.volumeRange);
        cFocus.setChecked(Alarm.playFocus);
        cSpeed.setChecked(Alarm.playSpeed);
        cNotify.setChecked(Alarm.playNotify);
        cNotifyHide.setChecked(Alarm.notifyHide);
        oAlarmRestart.setVisibility(Alarm.alarm && Alarm.alarmSnooze); // если один дисмис
        oAlarmPause.setVisibility(Alarm.alarm && Alarm.alarmRepeat > 1);
        oVibraPause.setVisibility(Alarm.voice || Alarm.melody || Alarm.vibraHours || Alarm.vibraNumber > 1);
        oMelodyPause.setVisibility(Alarm.voice || Alarm.melodyHours || Alarm.melodyNumber > 1);
        // The range checkbox and the range section are hidden while the system volume is used.
        oRangeCheck.setVisibility(!Alarm.volumeSystem);
        oRange.setVisibility(Alarm.volumeRange && !Alarm.volumeSystem);
    }

    /**
     * Advances the rating counter on each destroy. A value of 1 to 6 jumps to 7 once more than 5
     * days have passed since the last app update, and the value is then incremented; 8 and 9 stay.
     * Example: counter 3 after 6 days becomes 7 and is saved as 8, so the next launch shows the
     * rating prompt. A stored 0 just becomes 1.
     */
    private void saveRate() {
        // если не оценил
        int loadRate = appLoad();
        if (loadRate > 0 && loadRate < 7) {
            try {
                long installTime = App.This.getPackageManager().getPackageInfo(App.This.getPackageName(), 0).lastUpdateTime;
                long time = System.currentTimeMillis();
                // 24 * 3600 * 1000 * 5 is 432000000, which fits in an int, so the product does not
                // overflow.
                if ((time - installTime) > ((24 * 3600 * 1000) * 5)) loadRate = 7;
            } catch (Throwable e) {
            }
        }
        if (loadRate < 8) appSave(++loadRate);
    }

    /**
     * Writes every panel value from the working copy. It also replaces mFormat with the entry's
     * 12- or 24-hour pattern, which the start, stop and volume times below, and later dialogs and
     * list rows, use.
     */
    private void saveTexts() {
        eName.setText(Alarm.name);
        eName.clearFocus();
        mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.startHour);
        mCalendar.set(Calendar.MINUTE, Alarm.startMin);
        mFormat = new SimpleDateFormat(Alarm.voiceAmPm ? "h:mm a" : "HH:mm");
        tStart.setText(mFormat.format(mCalendar.getTime()));
        mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.stopHour);
        mCalendar.set(Calendar.MINUTE, Alarm.stopMin);
        tStop.setText(mFormat.format(mCalendar.getTime()));
        tInterval.setText(Alarm.interval + " " + App.String(R.string.alarm_minutes));
        mBuilder.setLength(0);
        if (Alarm.dayMon) mBuilder.append(mDays[Calendar.MONDAY]).append(DIV);
        if (Alarm.dayTue) mBuilder.append(mDays[Calendar.TUESDAY]).append(DIV);
        if (Alarm.dayWed) mBuilder.append(mDays[Calendar.WEDNESDAY]).append(DIV);
        if (Alarm.dayThu) mBuilder.append(mDays[Calendar.THURSDAY]).append(DIV);
        if (Alarm.dayFri) mBuilder.append(mDays[Calendar.FRIDAY]).append(DIV);
        if (Alarm.daySat) mBuilder.append(mDays[Calendar.SATURDAY]).append(DIV);
        if (Alarm.daySun) mBuilder.append(mDays[Calendar.SUNDAY]).append(DIV);
        mString = mBuilder.toString();
        // Drops the final separator. Example: with Monday and Friday set the builder holds the two
        // names each followed by a separator, and the last one is cut off.
        tDays.setText(mString.isEmpty() ? "" : mString.substring(0, mString.length() - 2));
        mBuilder.setLength(0);
        boolean isDisabled = true;
        if (Alarm.alarmDismiss) {
            mBuilder.append(App.String(R.string.alarm_dismiss)).append(DIV);
            isDisabled = false;
        }
        if (Alarm.alarmSnooze) {
            mBuilder.append(App.String(R.string.alarm_snooze)).append(DIV);
            isDisabled = false;
        }
        mString = mBuilder.toString();
        // With neither dismiss nor snooze set the row reads alarm_disabled; otherwise the joined
        // names are shown.
        tAlarmButtons.setText(isDisabled ? App.String(R.string.alarm_disabled) : mString.substring(0, mString.length() - 2));
        tAlarmRestart.setText(Alarm.alarmRestart + " " + App.String(R.string.alarm_minutes));
        tAlarmRepeat.setText(Alarm.alarmRepeat + " " + App.String(R.string.alarm_repeat));
        tAlarmPause.setText(Alarm.alarmPause + " " + App.String(R.string.alarm_seconds));
        tVibraBefore.setText(App.String(Alarm.vibraBefore ? R.string.alarm_before : R.string.alarm_after));
        // Synchronous vibration overrides the before or after label.
        if (Alarm.syncVibra) tVibraBefore.setText(App.String(R.string.alarm_synchro));
        tFocusBefore.setText(App.String(Alarm.focusBefore ? R.string.focus_1 : R.string.focus_2));
        tVibraDuration.setText(Alarm.vibraDuration + " " + App.String(R.string.alarm_millesec));
        tVibraNumber.setText(Alarm.vibraHours ? App.String(R.string.alarm_hours).toLowerCase() : Alarm.vibraNumber + " " + App.String(R.string.alarm_repeat));
        tVibraPause.setText(Alarm.vibraPause + " " + App.String(R.string.alarm_millesec));
        tMelodyBefore.setText(App.String(Alarm.melodyBefore ? R.string.alarm_before : R.string.alarm_after));
        tMelodyName.setText(Alarm.melodyName);
        boolean hasHourMelody = false;
        // The row reads enabled as soon as any of the 24 hourly melodies is non-empty.
        for (String hour : new String[]{Alarm.hour0, Alarm.hour1, Alarm.hour2, Alarm.hour3, Alarm.hour4, Alarm.hour5, Alarm.hour6, Alarm.hour7, Alarm.hour8,
                Alarm.hour9, Alarm.hour10, Alarm.hour11, Alarm.hour12, Alarm.hour13, Alarm.hour14, Alarm.hour15, Alarm.hour16, Alarm.hour17, Alarm.hour18,
                Alarm.hour19, Alarm.hour20, Alarm.hour21, Alarm.hour22, Alarm.hour23}) {
            if (hour.isEmpty()) continue;
            hasHourMelody = true;
            break;
        }
        tMelodyEvery.setText(App.String(hasHourMelody ? R.string.alarm_enabled : R.string.alarm_disabled));
        tMelodyNumber.setText(Alarm.melodyHours ? App.String(R.string.alarm_hours).toLowerCase() : Alarm.melodyNumber + " " + App.String(R.string.alarm_repeat));
        tMelodyPause.setText(Alarm.melodyPause + " " + App.String(R.string.alarm_millesec));
        tVoiceName.setText(Alarm.voiceName.isEmpty() ? App.String(R.string.alarm_disabled) : Alarm.voiceName);
        tVoiceFormat.setText(App.String(Alarm.voiceAmPm ? R.string.alarm_12hours : R.string.alarm_24hours));
        mBuilder.setLength(0);
        if (Alarm.voiceNow) mBuilder.append(App.String(R.string.alarm_saynow)).append(DIV);
        if (Alarm.voiceExactly) mBuilder.append(App.String(R.string.alarm_exactly)).append(DIV);
        if (Alarm.voiceExBefore) mBuilder.append(App.String(R.string.alarm_exactlybefore)).append(DIV);
        if (Alarm.voiceHour) mBuilder.append(App.String(R.string.alarm_sayhour)).append(DIV);
        if (Alarm.voiceMin) mBuilder.append(App.String(R.string.alarm_saymin)).append(DIV);
        if (Alarm.voiceExAfter) mBuilder.append(App.String(R.string.alarm_exactlyafter)).append(DIV);
        if (Alarm.sayName) mBuilder.append(App.String(R.string.alarm_name)).append(DIV);
        mString = mBuilder.toString();
        tVoiceSays.setText(mString.isEmpty() ? "" : mString.substring(0, mString.length() - 2));
        tVoicePause.setText(Alarm.voicePause + " " + App.String(R.string.alarm_millesec));
        mBuilder.setLength(0);
        // Lines are joined with CR LF, which is also two characters, so the same length() - 2 trim
        // applies.
        if (Alarm.ignoreSilent) mBuilder.append(App.String(R.string.alarm_silent)).append("\r\n");
        if (Alarm.ignoreMedia) mBuilder.append(App.String(R.string.alarm_media)).append("\r\n");
        mString = mBuilder.toString();
        tIgnore.setText(mString.isEmpty() ? App.String(R.string.alarm_disabled) : mString.substring(0, mString.length() - 2));
        // Maps the stream constant to its label; any stream not listed, STREAM_ALARM included,
        // falls to alarm_chalarm.
        int channel =
                Alarm.volumeChannel == AudioManager.STREAM_VOICE_CALL ? R.string.alarm_chcall :
                        Alarm.volumeChannel == AudioManager.STREAM_SYSTEM ? R.string.alarm_system :
                                Alarm.volumeChannel == AudioManager.STREAM_MUSIC ? R.string.alarm_chmedia :
                                        Alarm.volumeChannel == AudioManager.STREAM_RING ? R.string.alarm_chringtone :
                                                Alarm.volumeChannel == AudioManager.STREAM_NOTIFICATION ? R.string.alarm_chnotice :
                                                        Alarm.volumeChannel == AudioManager.STREAM_DTMF ? R.string.alarm_dtmf : R.string.alarm_chalarm;
        tChannel.setText(App.String(channel));
        int volumeMax = ((AudioManager) Objects.requireNonNull(App.This.getSystemService(Context.AUDIO_SERVICE))).getStreamMaxVolume(Alarm.volumeChannel);
        // Percent is integer division of the level by the stream maximum. Example: level 5 of
        // maximum 7 gives 500 / 7 = 71%. A maximum of 0 shows the system label instead of
        // dividing.
        tVolume.setText(Alarm.volumeSystem || volumeMax == 0 ? App.String(R.string.alarm_system).toLowerCase() : (Alarm.volumeLevel * 100 / volumeMax) + "%");
        mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.volumeStartHour);
        mCalendar.set(Calendar.MINUTE, Alarm.volumeStartMin);
        tVolumeStart.setText(mFormat.format(mCalendar.getTime()));
        mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.volumeStopHour);
        mCalendar.set(Calendar.MINUTE, Alarm.volumeStopMin);
        tVolumeStop.setText(mFormat.format(mCalendar.getTime()));
    }

    // Установка первой записи
    private void sendFirst() {
        // Runs only while MAIN_EVERY is 0, then stamps it with the current time so it does not run
        // again. Seeding happens only if the store is still empty after Alarmd.Load: one default
        // entry whose stop hour is 21, and one alarm entry created disabled, with a melody and
        // without Saturday and Sunday.
        long firstStart = mShared.getLong("MAIN_EVERY", 0);
        if (firstStart == 0) {
            mEditor.putLong("MAIN_EVERY", System.currentTimeMillis()).commit();
            Alarmd.Load();
            if (Alarms.Size() == 0) {
                Alarm first = new Alarm();
                first.stopHour = 21;
                Alarms.Insert(first);
                Alarmd.Insert(first);
                Alarm last = new Alarm();
                last.alarm = true;
                last.enabled = false;
                last.melodyName = "Guitar";
                last.melodyData = "gutar";
                last.daySat = false;
                last.daySun = false;
                Alarms.Insert(last);
                Alarmd.Insert(last);
            }
        }
    }

    /**
     * Before API 31, or once exact alarms are allowed, any warning is dismissed. Otherwise an
     * indefinite snackbar offers the exact-alarm settings for this package, falling back to the
     * app details page if that screen cannot start. A warning already on screen is left alone.
     */
    private void showExactAlarmWarningIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || Permissions.hasExactAlarmPermission(this)) {
            if (mExactAlarmSnackbar != null) {
                mExactAlarmSnackbar.dismiss();
                mExactAlarmSnackbar = null;
            }
            return;
        }
        if (mExactAlarmSnackbar != null && mExactAlarmSnackbar.isShown()) {
            return;
        }
        mExactAlarmSnackbar = Snackbar.make(findViewById(android.R.id.content), R.string.exact_alarm_banner_message, Snackbar.LENGTH_INDEFINITE);
        mExactAlarmSnackbar.setAction(R.string.exact_alarm_open_settings, view -> {
            try {
                startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
            } catch (RuntimeException ignored) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
            }
        });
        mExactAlarmSnackbar.show();
    }

    /**
     * Builds the panel only when it is empty, which is the first open after showList. setPause
     * comes before saveChecks and saveTexts so their updates switch sections instantly and do not
     * mark the entry as changed.
     */
    private void showItem() {
        if (mScroll.getChildCount() == 0) {
            mScroll.addView(createItem());
            Visibility.setPause();
            saveChecks();
            saveTexts();
            new Handler().postDelayed(() -> mScroll.fullScroll(View.FOCUS_UP), 20); // без этого скролл не на самом верху
        }
        // Задержка нужна здесь, чтоб вьюха успела создаться
        new Handler().postDelayed(() -> {
            mList.setVisibility(View.GONE);
            mScroll.setVisibility(View.VISIBLE);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            mActionBar.setTitle("");
            invalidateOptionsMenu();
        }, 200);
    }

    /**
     * Posted to the main thread. Nothing is shown while the activity is closing, after its state
     * is saved (a fragment transaction then throws), or when a dialog with the same tag is already
     * present.
     */
    private void showVoicePackDownloadDialog(String packageName, String title) {
        mMainHandler.post(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (getSupportFragmentManager().isStateSaved() || getSupportFragmentManager().findFragmentByTag("voice_pack_download") != null) {
                return;
            }
            VoicePackDownloadDialog.newInstance(packageName, title).show(getSupportFragmentManager(), "voice_pack_download");
        });
    }

    /**
     * Bumps the generation even when no engine exists, so any init callback still pending sees a
     * mismatch. Failures from stop or shutdown are logged and the reference is cleared anyway.
     */
    private void shutdownVoicePreview() {
        mSpeechGeneration++;
        if (mSpeech == null) {
            return;
        }
        try {
            mSpeech.stop();
            mSpeech.shutdown();
        } catch (RuntimeException e) {
            Log.w("TTS", "Unable to shut down voice preview", e);
        }
        mSpeech = null;
    }

    /**
     * Called when leaving the editor: with unsaved changes it asks to confirm discarding,
     * otherwise it returns to the list. Does nothing while the list is shown.
     */
    public void editorFinish() {
        if (Alarm == null) return;
        if (Alarm.changed) new Dialog(R.string.dialog_cancel).load().show();
        else showList();
    }

    /**
     * One popup per instance. The constructor inflates a fresh layout, load fills the parts chosen
     * by id and wires OK, and show puts the root into an AlertDialog tracked in mOpenDialog.
     * Popups that edit the entry read and write the Alarm field, so they need an open editor.
     */
    public class Dialog {

        /**
         * Row kinds kept in DialogListItem.stat: LOAD is a voice pack not installed, NEXT opens a
         * nested dialog, MELODY and VOICE rows get a preview; 5 marks a locale row without the
         * remove button and 0 a plain row. VOICE is also the id of the locale dialog.
         */
        private final int LOAD = 1, NEXT = 2, MELODY = 3, VOICE = 4;
        private final View mRoot;
        private final TextView mTitle, mText;
        private final TextView mSeekLeft, mSeekValue, mSeekRight;
        private final ListView mList;
        private final TimePicker mTime;
        private final Button mOk, mNo;
        private final LinearLayout mSeek;
        private final RelativeLayout mCheck;
        private final CheckBox mCheckBox;
        private final TextView mCheckText;
        private final RatingBar mRate;
        private final SeekBar mSeekBar;
        private final ListAdapter mAdapter;
        private final int id;

        /**
         * Every popup gets its own layout and adapter, so rows carry over between popups only
         * through mCache.
         */
        public Dialog(final int id) {
            this.id = id;
            // App.TimepickerCheck chooses between the two dialog layouts.
            mRoot = App.TimepickerCheck() ? getLayoutInflater().inflate(R.layout.dialog_tp, null) : getLayoutInflater().inflate(R.layout.dialog, null);
            mTitle = mRoot.findViewById(R.id.dialog_title);
            mText = mRoot.findViewById(R.id.dialog_text);
            mList = mRoot.findViewById(R.id.dialog_list);
            mTime = mRoot.findViewById(R.id.dialog_time);
            mOk = mRoot.findViewById(R.id.dialog_butt_ok);
            mNo = mRoot.findViewById(R.id.dialog_butt_no);
            mSeek = mRoot.findViewById(R.id.dialog_seek);
            mSeekLeft = mRoot.findViewById(R.id.dialog_seek_left);
            mSeekValue = mRoot.findViewById(R.id.dialog_seek_value);
            mSeekRight = mRoot.findViewById(R.id.dialog_seek_right);
            mSeekBar = mRoot.findViewById(R.id.dialog_seek_bar);
            mCheck = mRoot.findViewById(R.id.dialog_check);
            mCheckBox = mRoot.findViewById(R.id.dialog_check_box);
            mCheckText = mRoot.findViewById(R.id.dialog_check_text);
            mRate = mRoot.findViewById(R.id.dialog_rate);
            mTitle.setTextColor(mRegular);
            mText.setTextColor(mCaption);
            mSeekLeft.setTextColor(mCaption);
            mSeekValue.setTextColor(mRegular);
            mSeekRight.setTextColor(mCaption);
            mCheckText.setTextColor(mRegular);
            mOk.setTextColor(mAccent);
            mNo.setTextColor(mAccent);
            mList.setDividerHeight(0);
            mAdapter = new ListAdapter();
            // Default Cancel only closes; some cases replace it to reopen an outer dialog.
            mNo.setOnClickListener(v -> dismiss());
            Ads.showBanner(App.This,Main.this, mRoot, 1); // BANNER Dialog
            mCheckText.setOnClickListener(v -> mCheckBox.setChecked(!mCheckBox.isChecked()));
        }

        /**
         * Closes the popup after 100 ms and sets the Passed flag of any preview started from this
         * dialog. When an entry is open, the panel is re-rendered under a fresh pause window, so
         * checkbox updates from the new values are not taken as user edits.
         */
        public void dismiss() {
            mRoot.postDelayed(() -> {
                if (mOpenDialog != null) {
                    mOpenDialog.dismiss();
                    mOpenDialog = null;
                }
                if (mAdapter.play != null) mAdapter.play.Passed = true;
            }, 100);
            if (Alarm == null) return;
            Visibility.setPause();
            saveChecks();
            saveTexts();
        }

        /**
         * Previews fire times between start and stop every progr + 1 minutes, one line per hour.
         * When start is not before stop, start moves back one day, so equal times span a full 24
         * hours. Example: 22:00 to 02:00 every 60 minutes starts at 22:00 on the previous day and
         * gives five lines ending with 02:00.
         */
        public void interval(final boolean begin, final int progr) {
            int step = progr + 1;
            // Month index 1 is February; the fixed date gives start and stop known days, so the
            // overnight case can step back one day within the same month.
            mCalendar.set(Calendar.YEAR, 2020); mCalendar.set(Calendar.MONTH, 1);
            mCalendar.set(Calendar.DAY_OF_MONTH, 2); // for 24 hours
            mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.stopHour);
            mCalendar.set(Calendar.MINUTE, Alarm.stopMin);
            long stop = mCalendar.getTimeInMillis();
            mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.startHour);
            mCalendar.set(Calendar.MINUTE, Alarm.startMin);
            int min = mCalendar.get(Calendar.MINUTE);
            if (Alarm.startHour * 60 + Alarm.startMin >= Alarm.stopHour * 60 + Alarm.stopMin) { // если ночь
                mCalendar.add(Calendar.DAY_OF_MONTH, -1); // отнять день
            }
            StringBuilder builder = new StringBuilder(0);
            ArrayList<String> list = new ArrayList<>();
            boolean isLong = false;
            while (mCalendar.getTimeInMillis() <= stop) {
                if (!isLong) {
                    builder.append(mFormat.format(mCalendar.getTime()));
                    // An hour line stops growing past 30 characters. Example with 1-minute steps
                    // in HH:mm: after five times the line is 33 characters, so it ends with ...
                    // and the rest of that hour is skipped.
                    if (builder.length() > 30) {
                        isLong = true;
                        builder.append(" ...");
                    }
                }
                mCalendar.add(Calendar.MINUTE, step);
                // min tracks the minute by hand, separately from the calendar, so the hour change
                // can be detected. It drifts from the calendar only when begin snaps the minute to
                // zero.
                min += step;
                // Once the minute passes 59, the line for that hour is closed. When begin (start
                // on the hour) is set, the next hour restarts at minute 0. Example: interval 25
                // from 10:40 gives a minute of 65, which becomes 5, or 11:00 when begin is set.
                if (min > 59) {
                    min -= 60;
                    if (begin) {
                        mCalendar.set(Calendar.MINUTE, 0);
                        min = 0;
                    }
                    builder.append("\r\n");
                    list.add(builder.toString());
                    builder.setLength(0);
                    isLong = false; // each hour starts a new line
                } else if (!isLong) builder.append(", ");
            }
            // A line cut with " ..." has no separator yet.
            if (isLong) builder.append("\r\n");
            if (builder.length() > 0) list.add(builder.toString());
            builder.setLength(0);
            int count = list.size();
            for (int i = 0; i < count; i++) {
                if (!(i < 2 || count < 6)) {
                    builder.append("...\r\n").append(list.get(count - 2)).append(list.get(count - 1));
                    break;
                }
                builder.append(list.get(i));
            }
            // The last two characters are a trailing separator or CR LF and are cut here; an empty
            // preview is replaced by a separator so the cut leaves empty text.
            String data = builder.length() == 0 ? ", " : builder.toString();
            mText.setText(data.substring(0, data.length() - 2));
        }

        /**
         * Fills the parts chosen by id and returns this so callers can chain show(). An id with no
         * matching case adds nothing.
         */
        public Dialog load() {
            switch (id) {
                // Lists mLocales and is skipped when it is empty. The selection is androidName, or
                // the default locale's tag when that is empty, matched case-insensitively against
                // each row's tag or display name. Both OK and Cancel reopen the voice name dialog
                // after 300 ms, which restores its rows from mCache.
                case VOICE: {
                    if (mLocales.isEmpty()) break;
                    mTitle.setText(R.string.alarm_voice);
                    mList.setVisibility(View.VISIBLE);
                    String selected = Alarm.androidName.isEmpty() ? Locale.getDefault().toLanguageTag() : Alarm.androidName;
                    int next = 0;
                    for (Locale locale : mLocales) {
                        DialogListItem item = new DialogListItem(locale.getDisplayName(), locale.toLanguageTag());
                        item.checked = item.data.equalsIgnoreCase(selected) || item.name.equalsIgnoreCase(selected);
                        item.stat = 5; // locale without remove button
                        mAdapter.list.add(item);
                        // A later match overwrites next, so the last matching row decides the
                        // scroll position.
                        if (item.checked) next = mAdapter.list.indexOf(item);
                    }
                    mAdapter.icon = true;
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    if (next > 3) {
                        mList.setSelection(next);
                    }
                    mOk.setOnClickListener(v -> {
                        // Only the first checked row is stored.
                        for (DialogListItem item : mAdapter.list) {
                            if (!item.checked) continue;
                            try {
                                Alarm.androidName = item.data;
                            } catch (Throwable e) {
                            }
                            break;
                        }
                        mOk.postDelayed(() -> new Dialog(R.id.text_voice_name_l).load().show(), 300);
                        dismiss();
                    });
                    mNo.setOnClickListener(v -> {
                        mNo.postDelayed(() -> new Dialog(R.id.text_voice_name_l).load().show(), 300);
                        dismiss();
                    });
                    break;
                }
                case R.id.text_start_l:
                    mTitle.setText(R.string.alarm_start);
                    mTime.setVisibility(View.VISIBLE);
                    // The main start and stop pickers use the 24-hour view unless the entry is set
                    // to 12-hour format.
                    mTime.setIs24HourView(!Alarm.voiceAmPm);
                    mTime.setHour(Alarm.startHour);
                    mTime.setMinute(Alarm.startMin);
                    mOk.setOnClickListener(v -> {
                        Alarm.startHour = mTime.getHour();
                        Alarm.startMin = mTime.getMinute();
                        dismiss();
                    });
                    break;
                case R.id.text_stop_l:
                    mTitle.setText(R.string.alarm_stop);
                    mTime.setVisibility(View.VISIBLE);
                    mTime.setIs24HourView(!Alarm.voiceAmPm);
                    mTime.setHour(Alarm.stopHour);
                    mTime.setMinute(Alarm.stopMin);
                    mOk.setOnClickListener(v -> {
                        Alarm.stopHour = mTime.getHour();
                        Alarm.stopMin = mTime.getMinute();
                        dismiss();
                    });
                    break;
                // Seek progress 0 to 59 maps to 1 to 60 minutes. The preview is rebuilt on every
                // move of the bar and whenever the start-on-the-hour box changes.
                case R.id.text_interval_l:
                    mTitle.setText(R.string.alarm_interval_desc);
                    mText.setVisibility(View.VISIBLE);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("1");
                    mSeekRight.setText("60");
                    mSeekValue.setText(Alarm.interval + "");
                    mSeekBar.setMax(59);
                    mSeekBar.setProgress(Alarm.interval - 1);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress + 1) + "");
                            interval(mCheckBox.isChecked(), progress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_begin);
                    // Set to the inverse first, then to the real value once the listener is
                    // attached, so the listener runs once and draws the first preview.
                    mCheckBox.setChecked(!Alarm.begin);
                    mCheckBox.setOnCheckedChangeListener((b, i) -> interval(i, mSeekBar.getProgress()));
                    mCheckBox.setChecked(Alarm.begin);
                    mOk.setOnClickListener(v -> {
                        Alarm.interval = mSeekBar.getProgress() + 1;
                        Alarm.begin = mCheckBox.isChecked();
                        dismiss();
                    });
                    break;
                // Multi-select list of weekdays; rows 0 to 6 are Monday to Sunday, matching the OK
                // mapping.
                case R.id.text_days_l:
                    mTitle.setText(R.string.alarm_days);
                    mList.setVisibility(View.VISIBLE);
                    String[] days = DateFormatSymbols.getInstance().getWeekdays();
                    mAdapter.list.add(new DialogListItem(days[Calendar.MONDAY], Alarm.dayMon));
                    mAdapter.list.add(new DialogListItem(days[Calendar.TUESDAY], Alarm.dayTue));
                    mAdapter.list.add(new DialogListItem(days[Calendar.WEDNESDAY], Alarm.dayWed));
                    mAdapter.list.add(new DialogListItem(days[Calendar.THURSDAY], Alarm.dayThu));
                    mAdapter.list.add(new DialogListItem(days[Calendar.FRIDAY], Alarm.dayFri));
                    mAdapter.list.add(new DialogListItem(days[Calendar.SATURDAY], Alarm.daySat));
                    mAdapter.list.add(new DialogListItem(days[Calendar.SUNDAY], Alarm.daySun));
                    mAdapter.single = false;
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    mOk.setOnClickListener(v -> {
                        Alarm.dayMon = mAdapter.list.get(0).checked;
                        Alarm.dayTue = mAdapter.list.get(1).checked;
                        Alarm.dayWed = mAdapter.list.get(2).checked;
                        Alarm.dayThu = mAdapter.list.get(3).checked;
                        Alarm.dayFri = mAdapter.list.get(4).checked;
                        Alarm.daySat = mAdapter.list.get(5).checked;
                        Alarm.daySun = mAdapter.list.get(6).checked;
                        dismiss();
                    });
                    break;
                // Two independent boxes, dismiss and snooze, in rows 0 and 1.
                case R.id.text_alarm_buttons_l:
                    mTitle.setText(R.string.alarm_buttons);
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_dismiss), Alarm.alarmDismiss));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_snooze), Alarm.alarmSnooze));
                    mAdapter.single = false;
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    mOk.setOnClickListener(v -> {
                        Alarm.alarmDismiss = mAdapter.list.get(0).checked;
                        Alarm.alarmSnooze = mAdapter.list.get(1).checked;
                        dismiss();
                    });
                    break;
                // Seek progress 0 to 29 maps to 1 to 30 minutes.
                case R.id.text_alarm_restart_l:
                    mTitle.setText(R.string.alarm_snooze_after);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("1");
                    mSeekRight.setText("30");
                    mSeekValue.setText(Alarm.alarmRestart + "");
                    mSeekBar.setMax(29);
                    mSeekBar.setProgress(Alarm.alarmRestart - 1);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress + 1) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mOk.setOnClickListener(v -> {
                        Alarm.alarmRestart = mSeekBar.getProgress() + 1;
                        dismiss();
                    });
                    break;
                // Seek progress 0 to 8 maps to 1 to 9 repeats.
                case R.id.text_alarm_repeat_l:
                    mTitle.setText(R.string.alarm_number);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("1");
                    mSeekRight.setText("9");
                    mSeekValue.setText(Alarm.alarmRepeat + "");
                    mSeekBar.setMax(8);
                    mSeekBar.setProgress(Alarm.alarmRepeat - 1);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress + 1) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mOk.setOnClickListener(v -> {
                        Alarm.alarmRepeat = mSeekBar.getProgress() + 1;
                        dismiss();
                    });
                    break;
                // Seek progress 0 to 29 maps to 1 to 30 seconds.
                case R.id.text_alarm_pause_l:
                    mTitle.setText(R.string.alarm_pause);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("1");
                    mSeekRight.setText("30");
                    mSeekValue.setText(Alarm.alarmPause + "");
                    mSeekBar.setMax(29);
                    mSeekBar.setProgress(Alarm.alarmPause - 1);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress + 1) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mOk.setOnClickListener(v -> {
                        Alarm.alarmPause = mSeekBar.getProgress() + 1;
                        dismiss();
                    });
                    break;
                // Single choice of before, after and synchronous. Choosing synchronous unchecks
                // the other two, so vibraBefore becomes false and syncVibra true; choosing before
                // or after clears syncVibra.
                case R.id.text_vibra_before_l:
                    mTitle.setText(R.string.alarm_ignore);
                    mList.setVisibility(View.VISIBLE);
                    boolean before = Alarm.vibraBefore, sync = Alarm.syncVibra;
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_before), before));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_after), !before));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_synchro), sync));
                    mList.setAdapter(mAdapter);
                    mOk.setOnClickListener(v -> {
                        Alarm.vibraBefore = mAdapter.list.get(0).checked;
                        Alarm.syncVibra = mAdapter.list.get(2).checked;
                        dismiss();
                    });
                    break;
                case R.id.text_focus_before_l:
                    mTitle.setText(R.string.mode_focus);
                    mList.setVisibility(View.VISIBLE);
                    boolean before2 = Alarm.focusBefore;
                    mAdapter.list.add(new DialogListItem(App.String(R.string.focus_1), before2));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.focus_2), !before2));
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    mOk.setOnClickListener(v -> {
                        Alarm.focusBefore = mAdapter.list.get(0).checked;
                        dismiss();
                    });
                    break;
                // Progress 0 to 198 maps to 10 to 1990 ms in steps of 10. Example: 500 ms is
                // progress 49. A stored value that is not a multiple of 10 rounds down, so 505
                // sits at progress 49 and is saved as 500 on OK.
                case R.id.text_vibra_duration_l:
                    mTitle.setText(R.string.alarm_duration);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("10");
                    mSeekRight.setText("1990");
                    mSeekValue.setText(Alarm.vibraDuration + "");
                    mSeekBar.setMax(198);
                    mSeekBar.setProgress((Alarm.vibraDuration - 10) / 10);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress * 10 + 10) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mOk.setOnClickListener(v -> {
                        Alarm.vibraDuration = mSeekBar.getProgress() * 10 + 10;
                        dismiss();
                    });
                    break;
                // The hours box disables the seek bar and greys its value; the count from the bar
                // is still stored next to vibraHours.
                case R.id.text_vibra_number_l:
                    mTitle.setText(R.string.alarm_number);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("1");
                    mSeekRight.setText("9");
                    mSeekValue.setText(Alarm.vibraNumber + "");
                    mSeekBar.setMax(8);
                    mSeekBar.setProgress(Alarm.vibraNumber - 1);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress + 1) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_hours);
                    // Inverse first, then the real value once the listener is attached, so the
                    // bar's enabled state and colour are set once.
                    mCheckBox.setChecked(!Alarm.vibraHours);
                    mCheckBox.setOnCheckedChangeListener((b, i) -> {
                        mSeekBar.setEnabled(!i);
                        mSeekValue.setTextColor(!i ? mRegular : mCaption);
                    });
                    mCheckBox.setChecked(Alarm.vibraHours);
                    mOk.setOnClickListener(v -> {
                        Alarm.vibraNumber = mSeekBar.getProgress() + 1;
                        Alarm.vibraHours = mCheckBox.isChecked();
                        dismiss();
                    });
                    break;
                case R.id.text_vibra_pause_l:
                    mTitle.setText(R.string.alarm_pause);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("10");
                    mSeekRight.setText("1990");
                    mSeekValue.setText(Alarm.vibraPause + "");
                    mSeekBar.setMax(198);
                    mSeekBar.setProgress((Alarm.vibraPause - 10) / 10);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress * 10 + 10) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mOk.setOnClickListener(v -> {
                        Alarm.vibraPause = mSeekBar.getProgress() * 10 + 10;
                        dismiss();
                    });
                    break;
                // Single choice of before or after for the melody; row 0 is before.
                case R.id.text_melody_before_l:
                    mTitle.setText(R.string.alarm_ignore);
                    mList.setVisibility(View.VISIBLE);
                    try {
                        mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_before), Alarm.melodyBefore));
                        mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_after), !Alarm.melodyBefore));
                        mList.setAdapter(mAdapter);
                        mList.setItemsCanFocus(true);
                        mOk.setOnClickListener(v -> {
                            Alarm.melodyBefore = mAdapter.list.get(0).checked;
                            dismiss();
                        });
                    } catch (Exception e) {
                    }
                    break;
                // Lists the 24 hours, each row checked when that hour has a melody and carrying it
                // as data. Tapping a row's arrow (NEXT) closes this popup and, 200 ms later, runs
                // the onClick below, which keeps the rows in mCache and opens the melody picker
                // for that hour. On return the rows come back from mCache with their edits.
                case R.id.text_melody_every_l:
                    mTitle.setText(R.string.alarm_every);
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.icon = true;
                    mAdapter.single = false;
                    if (mCache == null) {
                        // Minute 0 so each label shows the full hour in mFormat's pattern.
                        mCalendar.set(Calendar.MINUTE, 0);
                        String[] hours = {Alarm.hour0, Alarm.hour1, Alarm.hour2, Alarm.hour3, Alarm.hour4, Alarm.hour5,
                                Alarm.hour6, Alarm.hour7, Alarm.hour8, Alarm.hour9, Alarm.hour10, Alarm.hour11, Alarm.hour12,
                                Alarm.hour13, Alarm.hour14, Alarm.hour15, Alarm.hour16, Alarm.hour17, Alarm.hour18, Alarm.hour19,
                                Alarm.hour20, Alarm.hour21, Alarm.hour22, Alarm.hour23};
                        int next = -1;
                        for (int i = 0; i < 24; i += 1) {
                            mCalendar.set(Calendar.HOUR_OF_DAY, i);
                            DialogListItem item = new DialogListItem(mFormat.format(mCalendar.getTime()), hours[i]);
                            item.checked = !hours[i].isEmpty();
                            item.stat = NEXT;
                            mAdapter.list.add(item);
                            // The scroll target is the first hour that has a melody.
                            if (next == -1 && item.checked) next = mAdapter.list.indexOf(item); // id
                        }
                        mList.setItemsCanFocus(true);
                        mList.setAdapter(mAdapter);
                        if (next > 3) {
                            mList.setSelection(next);
                        }
                    } else {
                        // Rows return from mCache with the chosen hour's new melody, and the
                        // scroll position from mFirst.
                        mAdapter.list = mCache;
                        mList.setAdapter(mAdapter);
                        mList.setItemsCanFocus(true);
                        mList.setSelection(mFirst);
                        mCache = null;
                    }
                    mAdapter.onClick = v -> {
                        // The button's tag is the row index, which equals the hour.
                        mHour = (Integer) v.getTag();
                        mCache = mAdapter.list;
                        mFirst = mList.getFirstVisiblePosition();
                        new Dialog(R.id.text_melody_name_l).load().show();
                    };
                    mOk.setOnClickListener(new View.OnClickListener() {
                        // An unchecked hour stores an empty string, even if a melody was chosen
                        // for it earlier.
                        private String hourMelody(int id) {
                            return mAdapter.list.get(id).checked ? mAdapter.list.get(id).data : "";
                        }

                        @Override
                        public void onClick(View v) {
                            Alarm.hour0 = hourMelody(0);
                            Alarm.hour1 = hourMelody(1);
                            Alarm.hour2 = hourMelody(2);
                            Alarm.hour3 = hourMelody(3);
                            Alarm.hour4 = hourMelody(4);
                            Alarm.hour5 = hourMelody(5);
                            Alarm.hour6 = hourMelody(6);
                            Alarm.hour7 = hourMelody(7);
                            Alarm.hour8 = hourMelody(8);
                            Alarm.hour9 = hourMelody(9);
                            Alarm.hour10 = hourMelody(10);
                            Alarm.hour11 = hourMelody(11);
                            Alarm.hour12 = hourMelody(12);
                            Alarm.hour13 = hourMelody(13);
                            Alarm.hour14 = hourMelody(14);
                            Alarm.hour15 = hourMelody(15);
                            Alarm.hour16 = hourMelody(16);
                            Alarm.hour17 = hourMelody(17);
                            Alarm.hour18 = hourMelody(18);
                            Alarm.hour19 = hourMelody(19);
                            Alarm.hour20 = hourMelody(20);
                            Alarm.hour21 = hourMelody(21);
                            Alarm.hour22 = hourMelody(22);
                            Alarm.hour23 = hourMelody(23);
                            dismiss();
                        }
                    });
                    break;
                case R.id.text_melody_number_l:
                    mTitle.setText(R.string.alarm_number);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("1");
                    mSeekRight.setText("9");
                    mSeekValue.setText(Alarm.melodyNumber + "");
                    mSeekBar.setMax(8);
                    mSeekBar.setProgress(Alarm.melodyNumber - 1);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress + 1) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_hours);
                    // Same inverse-then-real step as the vibration count, so the bar state is set
                    // once.
                    mCheckBox.setChecked(!Alarm.melodyHours);
                    mCheckBox.setOnCheckedChangeListener((b, i) -> {
                        mSeekBar.setEnabled(!i);
                        mSeekValue.setTextColor(!i ? mRegular : mCaption);
                    });
                    mCheckBox.setChecked(Alarm.melodyHours);
                    mOk.setOnClickListener(v -> {
                        Alarm.melodyNumber = mSeekBar.getProgress() + 1;
                        Alarm.melodyHours = mCheckBox.isChecked();
                        dismiss();
                    });
                    break;
                case R.id.text_melody_pause_l:
                    mTitle.setText(R.string.alarm_pause);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("10");
                    mSeekRight.setText("1990");
                    mSeekValue.setText(Alarm.melodyPause + "");
                    mSeekBar.setMax(198);
                    mSeekBar.setProgress((Alarm.melodyPause - 10) / 10);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress * 10 + 10) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mOk.setOnClickListener(v -> {
                        Alarm.melodyPause = mSeekBar.getProgress() * 10 + 10;
                        dismiss();
                    });
                    break;
                // Rows come from VoiceHelper.init. The none row and installed packs named
                // calbero.beep. plus the row's data get a preview (VOICE); the engine package row
                // opens a locale list (NEXT); a pack that is not installed becomes LOAD and its
                // radio is disabled. Rows are reused from mCache when returning from the locale
                // dialog.
                case R.id.text_voice_name_l:
                    mTitle.setText(R.string.alarm_voice);
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.icon = true;
                    if (mCache == null) {
                        VoiceHelper.init(mAdapter);
                        int next = 0;
                        for (DialogListItem item : mAdapter.list) {
                            boolean isSelected = item.data.compareToIgnoreCase(Alarm.voiceData) == 0;
                            item.checked = isSelected;
                            if (isSelected) next = mAdapter.list.indexOf(item); // id
                            if (item.data.compareTo("none") == 0) item.stat = VOICE;
                            else {
                                try {
                                    if (item.data.compareTo("com.google.android.tts") == 0) item.stat = NEXT; // check google
                                    else {
                                        // getApplicationInfo throws NameNotFoundException when the
                                        // pack is not installed, which selects the LOAD branch.
                                        App.This.getPackageManager().getApplicationInfo("calbero.beep." + item.data, 0);
                                        item.stat = VOICE; // installed voice pack
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    item.stat = LOAD; // check after
                                    item.enabled = false;
                                }
                            }
                        }
                        mList.setAdapter(mAdapter);
                        mList.setItemsCanFocus(true);
                        if (next > 3) {
                            mList.setSelection(next);
                        }
                    } else {
                        mAdapter.list = mCache;
                        mList.setAdapter(mAdapter);
                        mList.setSelection(mFirst);
                        mList.setItemsCanFocus(true);
                        mCache = null;
                    }
                    // Tapping the engine row's arrow starts a new TTS engine, replacing any
                    // earlier one. Its callback collects installed, non-pseudo locales, one per
                    // language tag, sorted by display name; any failure or an empty result sends
                    // the user to install voice data instead. On success the rows go to mCache and
                    // the locale dialog opens.
                    mAdapter.onClick = v -> {
                        try {
                            shutdownVoicePreview();
                            final int generation = mSpeechGeneration;
                            mSpeech = new TextToSpeech(App.applicationContext(), status -> {
                                // Callbacks from a replaced or shut down engine, or arriving after
                                // the activity closed, stop here.
                                if (generation != mSpeechGeneration || isFinishing() || isDestroyed()) {
                                    return;
                                }
                                mLocales = new ArrayList<>();
                                if (status != TextToSpeech.SUCCESS) {
                                    String engineName = getActiveTtsEngine(mSpeech);
                                    shutdownVoicePreview();
                                    openTtsVoiceData(engineName);
                                    return;
                                }
                                TextToSpeech speech = mSpeech;
                                if (speech == null) {
                                    return;
                                }
                                Set<Voice> voices;
                                try {
                                    voices = speech.getVoices();
                                } catch (RuntimeException error) {
                                    Log.e("TTS", "Unable to retrieve installed voices", error);
                                    String engineName = getActiveTtsEngine(speech);
                                    shutdownVoicePreview();
                                    openTtsVoiceData(engineName);
                                    return;
                                }
                                Set<String> localeTags = new HashSet<>();
                                if (voices != null) {
                                    for (Voice voice : voices) {
                                        Locale voiceLocale = voice.getLocale();
                                        try {
                                            // Each locale is added once: localeTags.add returns
                                            // false for a tag already seen, and voices flagged as
                                            // not installed are skipped.
                                            if (!isPseudoLocale(voiceLocale)
                                                    && !voice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED)
                                                    && localeTags.add(voiceLocale.toLanguageTag())) {
                                                mLocales.add(voiceLocale);
                                            }
                                        } catch (RuntimeException error) {
                                            Log.w("TTS", "Unable to inspect locale " + voiceLocale, error);
                                        }
                                    }
                                }
                                Collections.sort(mLocales, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
                                if (mLocales.isEmpty()) {
                                    String engineName = getActiveTtsEngine(speech);
                                    shutdownVoicePreview();
                                    openTtsVoiceData(engineName);
                                    return;
                                }
                                if (generation != mSpeechGeneration || isFinishing() || isDestroyed()) {
                                    return;
                                }
                                mCache = mAdapter.list;
                                mFirst = mList.getFirstVisiblePosition();
                                new Dialog(VOICE).load().show();
                            });
                        } catch (RuntimeException error) {
                            Log.e("TTS", "Unable to create TextToSpeech", error);
                            shutdownVoicePreview();
                            openTtsVoiceData(null);
                        }
                    };
                    // Stores the name and data of the first checked row; with none checked the
                    // voice is left unchanged.
                    mOk.setOnClickListener(v -> {
                        for (DialogListItem melody : mAdapter.list) {
                            if (!melody.checked) continue;
                            try {
                                Alarm.voiceName = melody.name;
                            } catch (Throwable e) {
                            }
                            try {
                                Alarm.voiceData = melody.data;
                            } catch (Throwable e) {
                            }
                            break;
                        }
                        dismiss();
                    });
                    break;
                // Single choice of 12- or 24-hour format; row 0 is 12-hour.
                case R.id.text_voice_format_l:
                    mTitle.setText(R.string.alarm_format);
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_12hours), Alarm.voiceAmPm));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_24hours), !Alarm.voiceAmPm));
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    mOk.setOnClickListener(v -> {
                        Alarm.voiceAmPm = mAdapter.list.get(0).checked;
                        dismiss();
                    });
                    break;
                // Rows 0 to 7 are now, exactly, exactly-before, hour, minute, exactly-after,
                // synchronous and name. The onChange rules below link rows 1, 2 and 5.
                case R.id.text_voice_says_l:
                    mTitle.setText(R.string.alarm_says);
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_saynow), Alarm.voiceNow));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_exactly), Alarm.voiceExactly));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_exactlybefore), Alarm.voiceExBefore));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_sayhour), Alarm.voiceHour));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_saymin), Alarm.voiceMin));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_exactlyafter), Alarm.voiceExAfter));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_synchro), Alarm.syncVoice));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_name), Alarm.sayName));
                    // Replaces the default check handling, so each toggle is first recorded here.
                    // With row 1 checked exactly one of rows 2 and 5 stays on; without it at most
                    // one. Example: with rows 1 and 2 on, unchecking row 2 turns row 5 on.
                    // Toggling row 1 either way while rows 2 and 5 are both off turns row 5 on.
                    mAdapter.onChange = (b, i) -> {
                        int id = (Integer) b.getTag();
                        mAdapter.list.get(id).checked = i;
                        if (id == 1 && !(mAdapter.list.get(2).checked || mAdapter.list.get(5).checked)) {
                            mAdapter.list.get(5).checked = true;
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        if (id == 2) {
                            if (mAdapter.list.get(1).checked) { // если синхронно
                                if (mAdapter.list.get(5).checked == i) { // и если "этого же" значения
                                    mAdapter.list.get(5).checked = !i;
                                    mAdapter.notifyDataSetChanged();
                                    return;
                                }
                            } else {
                                if (i && mAdapter.list.get(5).checked) {
                                    mAdapter.list.get(5).checked = false;
                                    mAdapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                        if (id == 5) {
                            if (mAdapter.list.get(1).checked) { // если синхронно
                                if (mAdapter.list.get(2).checked == i) { // и если "этого же" значения
                                    mAdapter.list.get(2).checked = !i;
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (i && mAdapter.list.get(2).checked) {
                                    mAdapter.list.get(2).checked = false;
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    };
                    mAdapter.single = false;
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    mOk.setOnClickListener(v -> {
                        Alarm.voiceNow = mAdapter.list.get(0).checked;
                        Alarm.voiceExactly = mAdapter.list.get(1).checked;
                        Alarm.voiceExBefore = mAdapter.list.get(2).checked;
                        Alarm.voiceHour = mAdapter.list.get(3).checked;
                        Alarm.voiceMin = mAdapter.list.get(4).checked;
                        Alarm.voiceExAfter = mAdapter.list.get(5).checked;
                        Alarm.syncVoice = mAdapter.list.get(6).checked;
                        Alarm.sayName = mAdapter.list.get(7).checked;
                        dismiss();
                    });
                    break;
                case R.id.text_voice_pause_l:
                    mTitle.setText(R.string.alarm_pause);
                    mSeek.setVisibility(View.VISIBLE);
                    mSeekLeft.setText("10");
                    mSeekRight.setText("1990");
                    mSeekValue.setText(Alarm.voicePause + "");
                    mSeekBar.setMax(198);
                    mSeekBar.setProgress((Alarm.voicePause - 10) / 10);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress * 10 + 10) + "");
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    mOk.setOnClickListener(v -> {
                        Alarm.voicePause = mSeekBar.getProgress() * 10 + 10;
                        dismiss();
                    });
                    break;
                // After storing the three flags, asks for the phone-state permission when calls
                // are ignored and it is missing, and opens the notification-policy access settings
                // when silent mode is ignored and that access is not granted.
                case R.id.text_ignore_l:
                    mTitle.setText(R.string.alarm_ignore);
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_silent), Alarm.ignoreSilent));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_media), Alarm.ignoreMedia));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.menu_call), Alarm.ignorePhoneCall));
                    mAdapter.single = false;
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    mOk.setOnClickListener(v -> {
                        Alarm.ignoreSilent = mAdapter.list.get(0).checked;
                        Alarm.ignoreMedia = mAdapter.list.get(1).checked;
                        Alarm.ignorePhoneCall = mAdapter.list.get(2).checked;
                        if (mAdapter.list.get(2).checked && ContextCompat.checkSelfPermission(App.This, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(Main.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                        }
                        if (mAdapter.list.get(0).checked && !((NotificationManager) App.This.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            try {
                                startActivity(intent);
                            } catch (Throwable e) {
                            }
                        }
                        dismiss();
                    });
                    break;
                // Single choice of seven streams. OK starts from STREAM_ALARM, so with no row
                // checked the alarm stream is stored.
                case R.id.text_channel_l:
                    mTitle.setText(R.string.alarm_channel);
                    mList.setVisibility(View.VISIBLE);
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_chalarm), Alarm.volumeChannel == AudioManager.STREAM_ALARM));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_chmedia), Alarm.volumeChannel == AudioManager.STREAM_MUSIC));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_chnotice), Alarm.volumeChannel == AudioManager.STREAM_NOTIFICATION));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_chringtone), Alarm.volumeChannel == AudioManager.STREAM_RING));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_dtmf), Alarm.volumeChannel == AudioManager.STREAM_DTMF));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_chsystem), Alarm.volumeChannel == AudioManager.STREAM_SYSTEM));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_chcall), Alarm.volumeChannel == AudioManager.STREAM_VOICE_CALL));
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    mOk.setOnClickListener(v -> {
                        Alarm.volumeChannel = AudioManager.STREAM_ALARM;
                        if (mAdapter.list.get(0).checked)
                            Alarm.volumeChannel = AudioManager.STREAM_ALARM;
                        else if (mAdapter.list.get(1).checked)
                            Alarm.volumeChannel = AudioManager.STREAM_MUSIC;
                        else if (mAdapter.list.get(2).checked)
                            Alarm.volumeChannel = AudioManager.STREAM_NOTIFICATION;
                        else if (mAdapter.list.get(3).checked)
                            Alarm.volumeChannel = AudioManager.STREAM_RING;
                        else if (mAdapter.list.get(4).checked)
                            Alarm.volumeChannel = AudioManager.STREAM_DTMF;
                        else if (mAdapter.list.get(5).checked)
                            Alarm.volumeChannel = AudioManager.STREAM_SYSTEM;
                        else if (mAdapter.list.get(6).checked)
                            Alarm.volumeChannel = AudioManager.STREAM_VOICE_CALL;
                        dismiss();
                    });
                    break;
                // The seek bar covers levels 1 to the stream maximum, and percentages use integer
                // division. Example: maximum 15 gives a left label of 6% and level 15 shows 100%.
                // When the maximum is 0 the bar stays hidden and the system box is disabled.
                case R.id.text_volume_l:
                    mTitle.setText(R.string.alarm_volume);
                    int max = ((AudioManager) Objects.requireNonNull(App.This.getSystemService(Context.AUDIO_SERVICE))).getStreamMaxVolume(Alarm.volumeChannel);
                    if (max != 0) {
                        mSeek.setVisibility(View.VISIBLE);
                        mSeekLeft.setText((100 / max) + "%");
                        mSeekRight.setText("100%");
                        mSeekValue.setText(Alarm.volumeLevel * 100 / max + "%");
                        mSeekBar.setMax(max - 1);
                        mSeekBar.setProgress(Alarm.volumeLevel - 1);
                        mSeekBar.setKeyProgressIncrement(1);
                        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                mSeekValue.setText((progress + 1) * 100 / max + "%");
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });
                        // Inverse first, then the real value once the listener is attached, so the
                        // bar's enabled state is set once.
                        mCheckBox.setChecked(!Alarm.volumeSystem);
                        mCheckBox.setOnCheckedChangeListener((b, i) -> {
                            mSeekBar.setEnabled(!i);
                            mSeekValue.setTextColor(!i ? mRegular : mCaption);
                        });
                    } else mCheckBox.setEnabled(false);
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_system);
                    mCheckBox.setChecked(Alarm.volumeSystem);
                    mOk.setOnClickListener(v -> {
                        Alarm.volumeLevel = mSeekBar.getProgress() + 1;
                        Alarm.volumeSystem = mCheckBox.isChecked();
                        dismiss();
                        // Scrolls to the bottom once the panel is re-rendered, where the range
                        // options appear while the system volume is off.
                        if (!Alarm.volumeSystem) mRoot.postDelayed(() -> mScroll.fullScroll(View.FOCUS_DOWN), 200);
                    });
                    break;
                case R.id.text_volume_start_l:
                    mTitle.setText(R.string.alarm_start);
                    mTime.setVisibility(View.VISIBLE);
                    // The volume time pickers follow the locale pattern check in loadItem (mIs24Hour
                    // is true for a 24-hour locale). The main start and stop pickers follow the
                    // alarm's own 12/24-hour setting.
                    mTime.setIs24HourView(mIs24Hour);
                    mTime.setHour(Alarm.volumeStartHour);
                    mTime.setMinute(Alarm.volumeStartMin);
                    mOk.setOnClickListener(v -> {
                        Alarm.volumeStartHour = mTime.getHour();
                        Alarm.volumeStartMin = mTime.getMinute();
                        dismiss();
                    });
                    break;
                case R.id.text_volume_stop_l:
                    mTitle.setText(R.string.alarm_stop);
                    mTime.setVisibility(View.VISIBLE);
                    mTime.setIs24HourView(mIs24Hour);
                    mTime.setHour(Alarm.volumeStopHour);
                    mTime.setMinute(Alarm.volumeStopMin);
                    mOk.setOnClickListener(v -> {
                        Alarm.volumeStopHour = mTime.getHour();
                        Alarm.volumeStopMin = mTime.getMinute();
                        dismiss();
                    });
                    break;
                // Removes the entry being edited: it is disabled and passed to Loop.Repeat before
                // removal from Alarms and Alarmd, any failure is ignored, and the list is shown
                // again.
                case R.string.butt_remove:
                    mTitle.setVisibility(View.GONE);
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(R.string.dialog_remove);
                    mText.setTextColor(mRegular);
                    mOk.setOnClickListener(v -> {
                        dismiss();
                        try {
                            Alarm.enabled = false;
                            Loop.Repeat(Alarm);
                            Alarms.Remove(Alarm);
                            Alarmd.Remove(Alarm);
                        } catch (Throwable e) {
                        }
                        showList();
                    });
                    break;
                // Removes every selected entry: disabled first, then removed from both stores,
                // then contextual mode ends, which clears the selection.
                case R.drawable.ic_remove:
                    mTitle.setVisibility(View.GONE);
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(R.string.dialog_remove);
                    mText.setTextColor(mRegular);
                    mOk.setOnClickListener(v -> {
                        dismiss();
                        Alarms.Disable(mSelect);
                        Alarms.Remove(mSelect);
                        Alarmd.Remove(mSelect);
                        contextFinish();
                    });
                    break;
                // Builds two sources. lcache starts with the entries from MelodyHelper.init,
                // followed by internal media sounds; ecache holds external notification sounds.
                // Media names are deduplicated across both queries in first-seen order, so an
                // external sound named like an internal one is left out. A failing query keeps
                // whatever rows it had added.
                case R.id.text_melody_name_l:
                    mTitle.setText(R.string.alarm_melody);
                    mList.setVisibility(View.VISIBLE);
                    ArrayList<DialogListItem> lcache = new ArrayList<>(); // мои
                    ArrayList<DialogListItem> ecache = new ArrayList<>(); // external
                    MelodyHelper.init(lcache);
                    ArrayList<String> list = new ArrayList<>();
                    String internalPrefix = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/";
                    Cursor cursor = null;
                    try {
                        cursor = App.This.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                            if (!list.contains(name)) {
                                list.add(name);
                                // Data is the internal audio URI plus the row id, the same form
                                // withAppendedPath builds for the external rows.
                                lcache.add(new DialogListItem(name, internalPrefix + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))));
                            }
                            cursor.moveToNext();
                        }
                    } catch (Throwable e) {
                    }
                    if (cursor != null) cursor.close();
                    try {
                        cursor = App.This.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_NOTIFICATION + " !=0", null, null);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                            if (!list.contains(name)) {
                                list.add(name);
                                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                ecache.add(new DialogListItem(name, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id)).toString()));
                            }
                            cursor.moveToNext();
                        }
                    } catch (Throwable e) {
                    }
                    if (cursor != null) cursor.close();
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_external);
                    // Set to the opposite first, then back to App.External() below, so the
                    // listener builds the list from the stored source.
                    mCheckBox.setChecked(!App.External());
                    mCheckBox.setOnCheckedChangeListener((b, i) -> {
                        // Warns and requests the audio permission whenever it is missing, and
                        // still switches the list to the chosen source.
                        if (lacksStorageAccess()) {
                            Toast dtoast = Toast.makeText(App.This, getString(R.string.audio_permission_error), Toast.LENGTH_SHORT);
                            dtoast.setGravity(Gravity.BOTTOM, 0, 0);
                            dtoast.show();
                        }
                        if (lacksStorageAccess() || !canReadStorage()) {
                            try {
                                String[] what = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? INITIAL_PERMS_33 : INITIAL_PERMS;
                                requestPermissions(what, INITIAL_REQUEST);
                            } catch (Throwable e) {
                                Toast errtoast = Toast.makeText(App.This, getString(R.string.audio_permission_error), Toast.LENGTH_SHORT);
                                errtoast.setGravity(Gravity.CENTER, 0, 0);
                                errtoast.show();
                            }
                        }
                        // Stores the chosen source, then rebuilds the rows from it. The checked
                        // row matches the main melody, or the hour row's data when the picker was
                        // opened for one hour.
                        App.External(i);
                        mAdapter.list.clear();
                        mAdapter.list.addAll(i ? ecache : lcache);
                        int next = 0;
                        for (DialogListItem item : mAdapter.list) {
                            item.stat = MELODY;
                            boolean isSelected = item.data.compareToIgnoreCase(mHour == -1 || mCache == null ? Alarm.melodyData : mCache.get(mHour).data) == 0;
                            item.checked = isSelected;
                            if (isSelected) next = mAdapter.list.indexOf(item); // id
                        }
                        mAdapter.icon = true;
                        mList.setAdapter(mAdapter);
                        mList.setItemsCanFocus(true);
                        if (next > 3) {
                            mList.setSelection(next);
                        }
                    });
                    mCheckBox.setChecked(App.External());
                    // The first checked row goes into the main melody, or into the hour row in
                    // mCache when mHour is set; in that case the hourly dialog reopens after 200
                    // ms with the updated rows and mHour returns to -1.
                    mOk.setOnClickListener(v -> {
                        for (DialogListItem melody : mAdapter.list) {
                            if (!melody.checked) continue;
                            if (mHour == -1) {
                                try {
                                    Alarm.melodyName = melody.name;
                                } catch (Throwable e) {
                                }
                                try {
                                    Alarm.melodyData = melody.data;
                                } catch (Throwable e) {
                                }
                            } else {
                                try {
                                    mCache.get(mHour).data = melody.data;
                                } catch (Throwable e) {
                                }
                                try {
                                    mCache.get(mHour).checked = true;
                                } catch (Throwable e) {
                                }
                            }
                            break;
                        }
                        if (mHour != -1) {
                            mHour = -1;
                            mOk.postDelayed(() -> new Dialog(R.id.text_melody_every_l).load().show(), 200);
                        }
                        dismiss();
                    });
                    // Cancel in hour mode also returns to the hourly dialog without changing it.
                    if (mHour != -1) {
                        mNo.setOnClickListener(v -> {
                            mHour = -1;
                            mNo.postDelayed(() -> new Dialog(R.id.text_melody_every_l).load().show(), 200);
                            dismiss();
                        });
                    }
                    break;
                // Version, build number, author and thanks; OK opens the app site and the popup
                // stays open.
                case R.string.menu_about:
                    mTitle.setText(R.string.menu_about);
                    mText.setVisibility(View.VISIBLE);
                    mOk.setVisibility(View.VISIBLE);
                    mOk.setText(R.string.dialog_app_site);
                    mOk.setOnClickListener(v -> {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://alarm-site.example")));
                        } catch (Throwable e) {
                        }
                    });
                    mNo.setText(R.string.butt_close);
                    String about = App.String(R.string.dialog_version) + "\n   ";
                    about += App.Version();
                    about += "\n\n";
                    about += App.String(R.string.dialog_build_number);
                    about += "\n   ";
                    about += "9000007";
                    about += "\n\n";
                    about += App.String(R.string.dialog_author);
                    about += "\n   ";
                    about += App.String(R.string.dialog_authorname);
                    about += "\n\n";
                    about += App.String(R.string.dialog_thank);
                    about += "\n   ";
                    about += App.String(R.string.dialog_thankname);
                    mText.setText(about);
                    break;
                // The counter is set to 9 as soon as this popup is built, so it is not offered
                // again even if closed without a rating. A chosen rating is stored 200 ms later;
                // above 3 it also calls App.Pack_Rate, and appLoad returns 9 from then on.
                case R.string.menu_rate:
                    mTitle.setText(R.string.menu_rate);
                    mRate.setVisibility(View.VISIBLE);
                    mOk.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) mNo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mNo.setText(R.string.butt_close);
                    mRate.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                        mRoot.postDelayed(() -> {
                            dismiss();
                            saveRating(rating);
                            if (rating > 3) App.Pack_Rate(App.This.getPackageName());
                        }, 200);
                    });
                    appSave(9);
                    break;
                // Only a Close button; links in the text are clickable through LinkMovementMethod.
                case R.string.menu_news:
                    mTitle.setText(R.string.menu_news);
                    mText.setVisibility(View.VISIBLE);
                    mText.setMovementMethod(LinkMovementMethod.getInstance());
                    mOk.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) mNo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mNo.setText(R.string.butt_close);
                    mText.setText(R.string.info_news);
                    break;
                // Confirms discarding unsaved edits; OK returns to the list, which drops the
                // working copy.
                case R.string.dialog_cancel:
                    mTitle.setVisibility(View.GONE);
                    mText.setVisibility(View.VISIBLE);
                    mText.setText(R.string.dialog_cancel);
                    mText.setTextColor(mRegular);
                    mOk.setOnClickListener(v -> {
                        dismiss();
                        showList();
                    });
                    break;
            }
            return this;
        }

        public void show() {
            try {
                // The content view is set after show(), which AlertDialog needs before its window
                // accepts a custom view. On failure mOpenDialog stays null.
                mOpenDialog = new AlertDialog.Builder(mActivity).create();
                // Not cancelable, so only the popup's buttons or code close it.
                mOpenDialog.setCancelable(false);
                mOpenDialog.show();
                mOpenDialog.setContentView(mRoot);
                // The background drawable follows the current theme.
                Objects.requireNonNull(mOpenDialog.getWindow()).setBackgroundDrawableResource(App.Theme() ? R.drawable.dialog_dark : R.drawable.abc_popup_background_mtrl_mult);
            } catch (Throwable e) {
                mOpenDialog = null;
            }
        }

        /**
         * Adapter for one popup's rows. single picks radio buttons or checkboxes and icon adds the
         * action buttons; both are read when a row view is first created, so they must be set
         * before setAdapter. DialogListItem serves both as a data row in list and as the view
         * holder kept in each row view's tag.
         */
        public class ListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

            /**
             * onClick handles NEXT rows; onChange, when set, replaces the default check handling;
             * play is the latest preview started here.
             */
            public View.OnClickListener onClick;
            public CompoundButton.OnCheckedChangeListener onChange;
            public boolean single = true, icon = false, mChanged;
            public ArrayList<DialogListItem> list = new ArrayList<>();
            public Play play;

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * mChanged is false while binding, so setChecked on a recycled view does not write
             * back into list; it turns true at the end.
             */
            public void bindView(DialogListItem holder, int id) {
                mChanged = false;
                DialogListItem item = list.get(id);
                if (single) {
                    holder.radio.setTag(id);
                    holder.radio.setChecked(item.checked);
                    holder.radio.setContentDescription(item.name);
                    holder.radio.setEnabled(item.enabled);
                } else {
                    holder.check.setTag(id);
                    holder.check.setChecked(item.checked);
                    holder.check.setContentDescription(item.name);
                }
                // Rows with a kind show the main button: LOAD adds a play button, NEXT shows an
                // arrow, and the rest get a play icon plus a remove-style button that kind 5
                // hides.
                if (item.stat != 0) {
                    holder.butt.setTag(id);
                    holder.butt.setVisibility(View.VISIBLE);
                    if (item.stat == LOAD) {
                        holder.draw.setBackgroundResource(R.drawable.ic_load);
                        holder.draw2.setBackgroundResource(R.drawable.ic_play);
                        holder.butt2.setVisibility(View.VISIBLE);
                        holder.butt.setContentDescription(getString(R.string.butt_add) + item.name);
                        holder.butt2.setContentDescription(item.name + getString(R.string.butt_check));
                        holder.butt3.setVisibility(View.GONE);
                        holder.butt2.setTag(id);
                    } else if (item.stat == NEXT) {
                        holder.draw.setBackgroundResource(R.drawable.ic_next);
                        holder.draw.setContentDescription(getString(R.string.butt_check));
                        holder.butt2.setVisibility(View.GONE);
                        holder.butt3.setVisibility(View.GONE);
                    } else {
                        holder.draw.setBackgroundResource(R.drawable.ic_play);
                        holder.butt2.setVisibility(View.GONE);
                        holder.butt3.setVisibility(View.VISIBLE);
                        holder.draw3.setBackgroundResource(R.drawable.ic_remove);
                        holder.draw3.getBackground().setColorFilter(mAccent, PorterDuff.Mode.SRC_ATOP);
                        holder.butt3.setTag(id);
                        holder.butt.setContentDescription(getString(R.string.app_tellme) + item.name);
                        holder.butt3.setContentDescription(getString(R.string.butt_remove) + item.name);
                        if (item.stat == 5) {
                            holder.butt3.setVisibility(View.GONE);
                            holder.draw3.setVisibility(View.GONE);
                        }
                    }

                    holder.draw.getBackground().setColorFilter(mAccent, PorterDuff.Mode.SRC_ATOP);
                }
                holder.text.setText(item.name);
                // The label carries its row's button, so tapping the text toggles it through
                // onClick.
                holder.text.setTag(R.id.list_item_name, single ? holder.radio : holder.check);
                holder.text.setContentDescription(item.name);
                mChanged = true;
            }

            /**
             * A row view is inflated once and its holder kept in the tag; later calls only rebind.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DialogListItem holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.listitem_dialog, null);
                    convertView.setTag(holder = newView(convertView));
                } else holder = (DialogListItem) convertView.getTag();
                bindView(holder, position);
                return convertView;
            }

            public DialogListItem newView(View view) {
                DialogListItem holder = new DialogListItem();
                if (single) {
                    holder.radio = view.findViewById(R.id.list_item_radio);
                    holder.radio.setVisibility(View.VISIBLE);
                    holder.radio.setOnCheckedChangeListener(this);
                } else {
                    holder.check = view.findViewById(R.id.list_item_check);
                    holder.check.setVisibility(View.VISIBLE);
                    holder.check.setOnCheckedChangeListener(this);
                }
                if (icon) {
                    holder.draw = view.findViewById(R.id.list_item_draw);
                    holder.draw2 = view.findViewById(R.id.list_item_draw2);
                    holder.draw3 = view.findViewById(R.id.list_item_draw3);
                    holder.butt = view.findViewById(R.id.list_item_butt);
                    holder.butt2 = view.findViewById(R.id.list_item_butt_play);
                    holder.butt3 = view.findViewById(R.id.list_item_butt_info);
                    holder.butt.setOnClickListener(this);
                    holder.butt2.setOnClickListener(this);
                    holder.butt3.setOnClickListener(this);
                }
                holder.text = view.findViewById(R.id.list_item_name);
                holder.text.setTextColor(mRegular);
                holder.text.setOnClickListener(this);
                return holder;
            }

            /**
             * Ignored during binding. In single mode every other row is unchecked and the tapped
             * row checked, so the tapped row stays selected even when the tap tried to uncheck it,
             * and the list rebinds. In multi mode the row just takes the new state.
             */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { // если на радии - то на лист
                if (!mChanged) return;
                int id = (Integer) buttonView.getTag();
                if (onChange == null) {
                    if (single) {
                        for (DialogListItem item : list)
                            if (item.radio != buttonView) item.checked = false;
                        list.get(id).checked = true;
                        notifyDataSetChanged();
                    } else list.get(id).checked = isChecked;
                } else onChange.onCheckedChanged(buttonView, isChecked);
            }

            /**
             * Label taps toggle their enabled button. Otherwise the tag is the row index and the
             * view's own id picks the action: View.findViewById returns the view itself when its
             * id matches, so these comparisons test which button was tapped.
             */
            @Override
            public void onClick(final View v) {
                CompoundButton sub = (CompoundButton) v.getTag(R.id.list_item_name);
                if (sub != null) { // обычно листенер
                    if (sub.isEnabled()) sub.setChecked(!sub.isChecked());
                } else {
                    int id = (Integer) v.getTag();
                    DialogListItem item = list.get(id); // продумать кнопки
                    // The play button of a LOAD row previews that voice pack saying hour and
                    // minute, using the entry's format and pause.
                    if (v == v.findViewById(R.id.list_item_butt_play)) {
                        Alarm test = new Alarm();
                        test.voiceData = item.data;
                        test.voiceHour = true;
                        test.voiceMin = true;
                        test.voiceAmPm = Alarm.voiceAmPm;
                        test.voicePause = Alarm.voicePause;
                        play = new Play(test, 30);
                        play.start();
                    } else if (v == v.findViewById(R.id.list_item_butt_info)) {
                        String data = "calbero.beep." + item.data;
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + data));
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }
                    } else {
                        // Rows of kind MELODY or above start a preview that copies the entry's
                        // volume settings. Melody rows play the row's sound with the entry's voice
                        // and melody pause; voice rows play that pack; locale rows set the engine
                        // package with the locale tag as androidName.
                        if (item.stat >= MELODY) {
                            Alarm test = new Alarm();
                            try {
                                test.volumeSystem = Alarm.volumeSystem;
                                test.volumeChannel = Alarm.volumeChannel;
                                test.volumeLevel = Alarm.volumeLevel;
                            } catch (Throwable e) {
                            }
                            test.melodyData = item.data;
                            if (item.stat == MELODY) { // выбор мелодии
                                test.voiceData = outerMain().Alarm.voiceData;
                                test.melodyPause = Alarm.melodyPause;
                                play = new Play(test, 2);
                            } else {
                                test.voiceAmPm = outerMain().Alarm.voiceAmPm;
                                test.voicePause = Alarm.voicePause;
                                if (item.stat == VOICE) {
                                    test.voiceData = item.data;
                                } else {
                                    test.voiceData = "com.google.android.tts";
                                    test.androidName = item.data;
                                    play = new Play(test, item.stat);
                                }
                                play = new Play(test, 3);
                            }
                            play.start();
                        } else {
                            v.postDelayed(() -> {
                                if (item.stat == LOAD) {
                                    // The engine package is passed unchanged; every other pack
                                    // name gets the calbero.beep. prefix.
                                    String data = item.data.compareTo("com.google.android.tts") == 0 ? item.data : "calbero.beep." + item.data;
                                    showVoicePackDownloadDialog(data, item.name);
                                } else onClick.onClick(v);
                            }, 200);
                            dismiss();
                        }
                    }
                }
            }

        }

        /**
         * Reaches the activity from inside the adapter.
         */
        final Main outerMain() {
            return Main.this;
        }
    }

    /**
     * One row of a popup list and also its view holder: name, data, checked, enabled and stat
     * describe the row, and the view fields are filled only on holder instances made by newView.
     */
    public static class DialogListItem {
        public RadioButton radio;
        public CheckBox check;
        public RelativeLayout butt, butt2, butt3;
        /**
         * 0 for a plain row, otherwise one of Dialog's row kinds or 5.
         */
        public int stat = 0;
        public boolean checked, enabled = true;
        public TextView text;
        public ImageView draw, draw2, draw3;
        public String name, data;

        public DialogListItem() {
        }

        /**
         * Row with a value, unchecked until the caller sets it.
         */
        public DialogListItem(String name1, String data1) {
            name = name1;
            data = data1;
        }

        /**
         * Row that carries only a checked state; data stays null.
         */
        public DialogListItem(String name1, boolean checked1) {
            name = name1;
            checked = checked1;
        }

    }

    /**
     * Request code shared by the notification and audio-permission requests.
     */
    private static final int INITIAL_REQUEST = 1337;
    public static final String STOP_FOREGROUND_ACTION = "dv.beep.STOP_FOREGROUND_ACTION";
    /**
     * Preference keys: S_MAIN_APP stores the chosen rating as a float, S_RATE_APP the prompt
     * counter.
     */
    private static final String S_MAIN_APP = "MAIN_APP2";
    private static final String S_RATE_APP = "RATE_APP2";
    /**
     * Audio permission requested below API 33; INITIAL_PERMS_33 holds the one used from API 33 on.
     */
    private static final String[] INITIAL_PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static String[] INITIAL_PERMS_33 = {Manifest.permission.READ_MEDIA_AUDIO};
    /**
     * Contextual bar for selected entries. Menu item ids reuse the icon drawable ids, which
     * onActionItemClicked switches on.
     */
    private final ActionMode.Callback mContextCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.drawable.ic_up:
                    // Reorders the selected entries; the selection and the mode stay active.
                    Alarms.MoveUp(mSelect);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.drawable.ic_down:
                    Alarms.MoveDown(mSelect);
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.drawable.ic_clone:
                    cloneSelected();
                    break;
                case R.drawable.ic_remove:
                    new Dialog(R.drawable.ic_remove).load().show();
                    break;
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, R.drawable.ic_remove, 0, null).setIcon(R.drawable.ic_remove).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.drawable.ic_clone, 0, null).setIcon(R.drawable.ic_clone).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.drawable.ic_down, 0, null).setIcon(R.drawable.ic_down).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, R.drawable.ic_up, 0, null).setIcon(R.drawable.ic_up).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        // Runs both for contextFinish and when the user closes the bar, so the selection is
        // cleared whenever the mode ends.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mSelect.clear();
            mAdapter.notifyDataSetChanged();
            mActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // false because the menu does not change after creation.
            return false;
        }

    };

    /**
     * Shows or hides one panel section. The static pause window, shared by every instance, makes
     * sections switch instantly during programmatic refreshes and lets user-driven changes fade.
     */
    private static class Visibility {

        private final View mLayout;
        /**
         * volatile because timer threads clear these while the main thread reads them.
         */
        private static volatile boolean Pause;
        private static volatile int Pauses;

        public Visibility(View view) {
            mLayout = view;
        }

        /**
         * True once the latest setPause window has ended; onCheckedChanged uses it to tell user
         * edits from refreshes.
         */
        public static boolean isPauseOver() {
            return !Pause;
        }

        /**
         * Opens a 300 ms window in which section changes are instant and checkbox changes do not
         * mark the entry as changed.
         */
        public static void setPause() {
            Pause = true;
            // Each call starts its own timer thread; only the latest call's timer ends the window,
            // 300 ms after that call.
            final int call = ++Pauses;
            new Thread(() -> {
                App.Sleep(300);
                // Earlier timers see a newer count and leave the flag set.
                if (call == Pauses) Pause = false;
            }).start();
        }

        /**
         * Inside the pause window the view is shown or hidden at once. Outside it, the alpha fade
         * runs only when the state actually changes, so repeated calls with the same value do
         * nothing; a show during a fade-out (still visible below full alpha) fades it back in.
         */
        public void setVisibility(final boolean show) {
            if (Pause) {
                mLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                mLayout.setAlpha(show ? 1f : 0f);
            } else {
                if (show) {
                    if (mLayout.getVisibility() == View.GONE || mLayout.getAlpha() < 1f) mLayout.animate().alpha(1f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                mLayout.setVisibility(View.VISIBLE);
                                mLayout.setAlpha(0f);
                            }
                        });
                } else {
                    if (mLayout.getVisibility() == View.VISIBLE) mLayout.animate().alpha(0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mLayout.setVisibility(View.GONE);
                            }
                        });
                }
            }
        }

    }

    /**
     * View holder for one entry row in the main list.
     */
    private static class ListItem {

        public TextView start, stop, name, days, note;
        public CheckBox check;
        public RelativeLayout back;

    }

    /**
     * Binds the main list straight to Alarms, with the position as index. The checkbox enables or
     * disables an entry at once, and the area behind it toggles the same way.
     */
    private final class ListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private boolean mChanged;

        @Override
        public int getCount() {
            return Alarms.Size();
        }

        @Override
        public Object getItem(int position) {
            return Alarms.Get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * mChanged guards against the box's listener firing while a recycled row is bound. The box
         * is disabled while App.State() is false, and the text is greyed in that case or when the
         * entry is off.
         */
        public void bindView(Main.ListItem holder, int id) {
            mChanged = false;
            Alarm item = Alarms.Get(id);
            holder.check.setTag(id);
            holder.check.setChecked(item.enabled);
            if (item.enabled == true) {
                holder.back.setContentDescription(getString(R.string.butt_on));
            } else {
                holder.back.setContentDescription(getString(R.string.butt_off));
            }
            holder.check.setEnabled(App.State());
            // The background area holds the checkbox so onClick can toggle it.
            holder.back.setTag(holder.check);
            mChanged = true;
            int textColor = App.State() && item.enabled ? mRegular : mCaption;
            holder.name.setTextColor(textColor);
            holder.start.setTextColor(textColor);
            holder.stop.setTextColor(textColor);
            // Unnamed entries get a generic label by type, with the position appended after the
            // first row. Example: an unnamed alarm in the third row reads as the alarm label
            // followed by #2.
            if (item.name.isEmpty()) {
                if (item.alarm) {
                    String label = getResources().getString(R.string.alarm_alarm);
                    String shownName = id > 0 ? getResources().getString(R.string.alarm_alarm) + " #" + id : label;
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(shownName);
                } else {
                    String label = getResources().getString(R.string.alarm_says);
                    String shownName = id > 0 ? getResources().getString(R.string.alarm_says) + " #" + id : label;
                    holder.name.setVisibility(View.VISIBLE);
                    holder.name.setText(shownName);
                }
            } else {
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(item.name);
            }
            // Only hour and minute matter; the date parts are set to zero.
            mCalendar.set(0,0,0, item.startHour , item.startMin, 0);
            mString = mFormat.format(mCalendar.getTime());
            if (mString.isEmpty()) holder.start.setVisibility(View.GONE);
            else {
                holder.start.setVisibility(View.VISIBLE);
                holder.start.setText(mString);
            }
            mCalendar.set(0,0,0, item.stopHour , item.stopMin, 0);
            mString = mFormat.format(mCalendar.getTime());
            // Alarm entries show only a start time.
            if (mString.isEmpty() || item.alarm) holder.stop.setVisibility(View.GONE);
            else {
                holder.stop.setVisibility(View.VISIBLE);
                holder.stop.setText(mString);
            }
            mBuilder.setLength(0);
            if (item.dayMon) mBuilder.append(mDays[Calendar.MONDAY]).append(DIV);
            if (item.dayTue) mBuilder.append(mDays[Calendar.TUESDAY]).append(DIV);
            if (item.dayWed) mBuilder.append(mDays[Calendar.WEDNESDAY]).append(DIV);
            if (item.dayThu) mBuilder.append(mDays[Calendar.THURSDAY]).append(DIV);
            if (item.dayFri) mBuilder.append(mDays[Calendar.FRIDAY]).append(DIV);
            if (item.daySat) mBuilder.append(mDays[Calendar.SATURDAY]).append(DIV);
            if (item.daySun) mBuilder.append(mDays[Calendar.SUNDAY]).append(DIV);
            mString = mBuilder.toString();
            if (mString.isEmpty()) holder.days.setVisibility(View.GONE);
            else {
                holder.days.setVisibility(View.VISIBLE);
                holder.days.setText(mString.substring(0, mString.length() - 2));
            }
            // Note lines: voice first, then melody and vibration, each put at the top when set to
            // come before, else appended. Example: voice, melody before and vibration after give
            // melody, voice, vibration. Interval follows for non-alarm entries, then the next-run
            // text stored under next_ plus the id, or --- when absent.
            ArrayList<String> list = new ArrayList<>();
            if (item.voice) list.add(App.String(R.string.alarm_voice).toLowerCase() + " - " + item.voiceName.toLowerCase());
            if (item.melody) list.add(item.melodyBefore ? 0 : list.size(), App.String(R.string.alarm_melody).toLowerCase() + " " + item.melodyData);
            if (item.vibra) list.add(item.vibraBefore ? 0 : list.size(), App.String(R.string.alarm_vibra).toLowerCase());
            if (item.interval > 0 && !item.alarm) list.add(App.String(R.string.alarm_interval).toLowerCase() + " - " + item.interval + App.String(R.string.alarm_minutes).toLowerCase()); // после мелодии
            list.add(App.String(R.string.butt_on).toLowerCase() + " " + PreferenceManager.getDefaultSharedPreferences(App.This).getString("next_" + item.id, "---"));
            // Missing overlay permission for an alarm entry, or battery optimisation still active
            // for the app, replaces every note with a single warning line.
            if (!Settings.canDrawOverlays(App.This) && item.alarm)  { list.clear(); list.add(App.String(R.string.menu_doze).toLowerCase()); }
            PowerManager manager = (PowerManager) Objects.requireNonNull(getSystemService(POWER_SERVICE));
            if (!manager.isIgnoringBatteryOptimizations(getPackageName())) { list.clear(); list.add(App.String(R.string.menu_doze).toLowerCase()); }
            mBuilder.setLength(0);
            for (String next : list) {
                mBuilder.append(next).append("\n");
            }
            mString = mBuilder.toString();
            if (mString.isEmpty()) holder.note.setVisibility(View.GONE);
            else {
                holder.note.setVisibility(View.VISIBLE);
                // Drops the final newline.
                holder.note.setText(mString.substring(0, mString.length() - 1));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_alarm, null);
                convertView.setTag(holder = newView(convertView));
            } else {
                holder = (ListItem) convertView.getTag(); // Get the ViewHolder back to get fast UI access instead of inflate
            }
            // Selected entries are shown as activated.
            convertView.setActivated(mSelect.contains(Alarms.Get(position)));
            bindView(holder, position);
            return convertView;
        }

        public ListItem newView(View view) {
            ListItem holder = new ListItem();
            holder.start = view.findViewById(R.id.item_start);
            holder.stop = view.findViewById(R.id.item_stop);
            holder.name = view.findViewById(R.id.item_title);
            holder.days = view.findViewById(R.id.item_days);
            holder.note = view.findViewById(R.id.item_notes);
            holder.check = view.findViewById(R.id.item_check);
            holder.check.setOnCheckedChangeListener(this);
            holder.start.setBackgroundColor(mColors);
            holder.stop.setBackgroundColor(mColors);
            holder.days.setTextColor(mAccent);
            holder.note.setTextColor(mCaption);
            holder.back = view.findViewById(R.id.item_check_back);
            holder.back.setOnClickListener(this);
            return holder;
        }

        /**
         * Ignored during binding. Stores the new enabled state on the stored entry, passes it to
         * Loop.Repeat and Alarmd.Update, and rebinds. Toggling an alarm entry without overlay
         * permission also shows a notice and opens the overlay permission screen.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!mChanged) return;
            int position = (Integer) buttonView.getTag();
            Alarm item = Alarms.Get(position);
            item.enabled = isChecked;
            Loop.Repeat(item);
            Alarmd.Update(item);
            notifyDataSetChanged();
            if (item.alarm && !Settings.canDrawOverlays(App.This)) {
                Toast dtoast = Toast.makeText(App.This, getString(R.string.dialog_alarm) + " " + getString(R.string.alarm_chalarm), Toast.LENGTH_SHORT);
                dtoast.setGravity(Gravity.BOTTOM, 0, 0);
                dtoast.show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }

        /**
         * Calls the checkbox handler with the opposite state instead of toggling the box; the
         * rebind in that handler then redraws the box from the stored entry.
         */
        @Override
        public void onClick(final View v) {
            if (v.getId() == R.id.item_check_back) {
                CheckBox check = (CheckBox) v.getTag();
                onCheckedChanged(check, !check.isChecked());
            }
        }

    }

}
