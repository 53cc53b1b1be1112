/*
 * Edits one alarm through popups built inside the activity. Each case of Dialog.load copies the
 * current values of the edited alarm into a widget: a list, a seek bar, a time picker or a
 * checkbox. The OK handler of that case writes the chosen values back and dismisses the popup. Two
 * pickers open a child popup: the voice list opens a TTS locale list, and the per-hour list opens
 * a melody list. They pass state through the activity fields mCache, mFirst, mHour and mLocales,
 * and the child reopens the parent after a short postDelayed. DialogListItem is the row model that
 * every list case fills and reads back by index.
 */
package calbero.beep.pro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import calbero.beep.pro.data.Alarm;
import calbero.beep.pro.data.Alarmd;
import calbero.beep.pro.data.Alarms;
import calbero.beep.pro.data.Loop;
import calbero.beep.pro.helper.MelodyHelper;
import calbero.beep.pro.helper.VoiceHelper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Dialog is one reusable popup whose content is picked by id in load(). The id is a string,
 * drawable or view resource id, or VOICE (4) for the TTS locale picker. Each case shows only
 * the widgets it needs and binds its own OK/Cancel actions.
 */
public class Main extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Permission array used in place of INITIAL_PERMS from Android 13 (TIRAMISU) on, when the
     * external-melody checkbox asks for media access.
     */
    @SuppressLint("InlinedApi")
    public static String[] INITIAL_PERMS_33 = { Manifest.permission.READ_MEDIA_AUDIO };

    /**
     * Created fresh for each popup and used as new Dialog(id).load().show(), so the bindings set
     * in load() belong to that one instance. Child popups are new instances too, which is why any
     * state a parent needs after a child closes lives in activity fields, not here.
     */
    public class Dialog {

        private final View mRoot;
        private final TextView mTitle;
        private final TextView mText;
        private final ListView mList;
        private final ListAdapter mAdapter;
        private final TimePicker mTime;
        private final Button mOk;
        private final Button mNo;
        private final LinearLayout mSeek;
        private final TextView mSeekLeft;
        private final TextView mSeekValue;
        private final TextView mSeekRight;
        private final SeekBar mSeekBar;
        private final RelativeLayout mCheck;
        private final CheckBox mCheckBox;
        private final TextView mCheckText;
        private final RatingBar mRate;

        /**
         * Final value that load() switches on. It is fixed at construction, so one instance can
         * only ever show one kind of content.
         */
        private final int id;

        /**
         * Returns this so it can be chained with show(). An id that matches no case leaves the
         * views as they were laid out and still returns this. Cases that show a list add rows to
         * mAdapter.list and read them back by fixed index in their OK handler, so the order of the
         * add calls is the contract between the two.
         */
        public Dialog load() {
        switch (id) {
            case R.string.menu_news:
                mTitle.setText(R.string.menu_news);
                mText.setVisibility(View.VISIBLE);
                mText.setMovementMethod(LinkMovementMethod.getInstance());
                // Information popups have only one button. OK is hidden, and the No button is
                // pinned to the right edge and relabelled as close.
                mOk.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) mNo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mNo.setText(R.string.butt_close);
                mText.setText(R.string.info_news);
                return this;

            case R.string.menu_rate:
                mTitle.setText(R.string.menu_rate);
                mRate.setVisibility(View.VISIBLE);
                mOk.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) mNo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mNo.setText(R.string.butt_close);
                // The rating is acted on only after a 200 ms delay, which leaves the tapped stars
                // drawn briefly before the popup closes. Ratings above 3.0 go on to App.Pack_Rate
                // with this app's package name, so 4 and 5 stars do, and 3 or fewer only reach
                // saveRating.
                mRate.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> mRoot.postDelayed(() -> {
                    dismiss();
                    saveRating(rating);
                    if (rating > 3.0f)
                        App.Pack_Rate(App.This.getPackageName());
                }, 200));
                appSave(9);
                return this;

            case R.string.menu_about:
                mTitle.setText(R.string.menu_about);
                mText.setVisibility(View.VISIBLE);
                mOk.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) mNo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mNo.setText(R.string.butt_close);
                // Builds three label/value blocks. Each label is followed by a newline and three
                // spaces of indent before its value, and a blank line separates the blocks.
                mText.setText(App.String(R.string.dialog_version));mText.append("\n   ");mText.append(App.Version());mText.append("\n\n");
                       mText.append(App.String(R.string.dialog_author));mText.append("\n   ");mText.append(App.String(R.string.dialog_authorname));mText.append("\n\n");
                       mText.append(App.String(R.string.dialog_thank));mText.append("\n   ");mText.append(App.String(R.string.dialog_thankname));
                return this;

            case R.string.dialog_cancel:
                mTitle.setVisibility(View.GONE);
                mText.setVisibility(View.VISIBLE);
                mText.setText(R.string.dialog_cancel);
                mText.setTextColor(mRegular);
                // Confirms leaving the editor. OK only dismisses and returns to the list through
                // showList. The cancel button keeps whatever the constructor bound to it.
                mOk.setOnClickListener(v -> {
                    dismiss();
                    showList();
                });
                return this;

            case R.string.butt_remove:
                mTitle.setVisibility(View.GONE);
                mText.setVisibility(View.VISIBLE);
                mText.setText(R.string.dialog_remove);
                mText.setTextColor(mRegular);
                mOk.setOnClickListener(v -> {
                    dismiss();
                    try {
                        // The alarm is turned off before the Loop and store removals run. Any
                        // exception from these four calls is swallowed, so showList runs even if a
                        // removal fails part way.
                        Alarm.enabled = false;
                        Loop.Repeat(Alarm);
                        Alarms.Remove(Alarm);
                        Alarmd.Remove(Alarm);
                    } catch (Throwable ignored) {}
                    showList();
                });
                return this;

            case R.drawable.ic_remove:
                mTitle.setVisibility(View.GONE);
                mText.setVisibility(View.VISIBLE);
                mText.setText(R.string.dialog_remove);
                mText.setTextColor(mRegular);
                mOk.setOnClickListener(v -> {
                    dismiss();
                    // Bulk removal applies to every alarm collected in mSelect, first disabling
                    // them and then removing them from both stores, before the activity finishes
                    // through contextFinish.
                    Alarms.Disable(mSelect);
                    Alarms.Remove(mSelect);
                    Alarmd.Remove(mSelect);
                    contextFinish();
                });
                return this;

            case R.id.text_voice_name_l:
                mTitle.setText(R.string.alarm_voice);
                // When App.GooglePlaySupport() is true, the title gets an extra suffix after a
                // space.
                if (App.GooglePlaySupport()) {mTitle.append(" ");
                    mTitle.append(getString(R.string.googleplaysupport));
                }
                mList.setVisibility(View.VISIBLE);
                // This list reuses mCache when returning from the locale picker. In that case the
                // rows, their checks and the scroll position mFirst come back as they were, and
                // mCache is cleared so that the next opening rebuilds from VoiceHelper.
                mAdapter.icon = true;
                if (mCache != null) {
                    mAdapter.list = mCache;
                    mList.setAdapter(mAdapter);
                    mList.setSelection(mFirst);
                    mList.setItemsCanFocus(true);
                    mCache = null;
                } else {
                    // Fresh build: VoiceHelper.init fills the rows, then each row is checked when
                    // its data equals Alarm.voiceData, ignoring case. Each row also gets a stat.
                    // Rows whose engine is not usable get LOAD and are disabled.
                    int selectedRow = 0;
                    VoiceHelper.init(mAdapter);
                    for (DialogListItem item : mAdapter.list) {
                        item.checked = item.data.compareToIgnoreCase(Alarm.voiceData) == 0;
                        if (item.checked)selectedRow=mAdapter.list.indexOf(item);
                        // The "none" entry needs no installed package and is always marked VOICE.
                        if (item.data.compareTo("none") == 0)
                            item.stat = VOICE;
                            else try {
                            if (item.data.compareTo("com.google.android.tts") == 0) {
                                // The Google engine row counts as usable only when the installed
                                // package's versionCode is at least 210303120. A lower version is
                                // routed into the same catch as a missing package, so it ends up
                                // as LOAD and disabled.
                                if (App.This.getPackageManager().getPackageInfo(item.data, 0).versionCode >= 210303120)
                                    item.stat = NEXT;
                                    else throw new PackageManager.NameNotFoundException();
                            } else {
                                // Every other voice is a separate app named "calbero.beep."
                                // plus the item's data. It is usable only if that package is
                                // installed.
                                App.This.getPackageManager().getApplicationInfo("calbero.beep." + item.data, 0);
                                item.stat = VOICE;
                            }
                        } catch (PackageManager.NameNotFoundException ee) {
                            item.stat = LOAD;
                            item.enabled = false;
                            if (item.data.compareTo("en") == 0)continue;
                        }
                    }
                    // The list only scrolls when the checked row is past the first four rows. For
                    // example, a checked row at index 6 is scrolled to, while one at index 2 is
                    // already visible.
                    mList.setAdapter(mAdapter);
                    mList.setItemsCanFocus(true);
                    if (selectedRow > 3)mList.setSelection(selectedRow);
                }
                // Tapping a row's button starts a system TextToSpeech engine. The locale popup is
                // opened only from the engine's init callback, after the available locales have
                // been collected, so it never sees a half-filled mLocales.
                mAdapter.onClick = (v) -> {
                    try {
                        // The engine of an earlier tap is shut down before a new one is bound.
                        if (mSpeech != null) mSpeech.shutdown();
                        mSpeech = new TextToSpeech(App.This, status -> {
                            mLocales = new ArrayList<>();
                            // Only locales that report LANG_COUNTRY_AVAILABLE, meaning both
                            // language and country are supported, are offered. If init fails,
                            // mLocales stays empty and the VOICE case returns without filling
                            // anything.
                            if (status == TextToSpeech.SUCCESS)
                            for (Locale l : Locale.getAvailableLocales())
                                try {
                                if (mSpeech.isLanguageAvailable(l) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                                    mLocales.add(l);
                                } catch (Throwable ignored) {}
                            // Saves the current rows and scroll position before the child opens.
                            // The voice list rebuilt after the locale picker closes restores them
                            // from mCache and mFirst.
                            mCache = mAdapter.list;
                            mFirst = mList.getFirstVisiblePosition();
                            new Dialog(VOICE).load().show();
                        });
                    } catch (Throwable e) {
                        Toast toast = Toast.makeText(App.This, getString(R.string.tts_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                };
                // Takes the first checked row only. If no row is checked, the alarm's voice name
                // and data stay unchanged, but the popup still closes.
                mOk.setOnClickListener(v -> {
                    for (DialogListItem item : mAdapter.list)
                        if (item.checked) {
                            try {
                                Alarm.voiceName = item.name;
                            } catch (Throwable ignored) {
                            }
                            try {
                                Alarm.voiceData = item.data;
                            } catch (Throwable ignored) {
                            }
                            break;
                        }
                    dismiss();
                });
                return this;

            case VOICE: {
                    // Locale picker for the system TTS engine, opened from the voice list
                    if (mLocales.isEmpty()) return this;
                    // Each locale becomes a row with empty data, and rows are matched by display
                    // name. A saved Alarm.androidName selects its row; with none saved, the
                    // device's default locale is preselected. Every row gets stat 5.
                    mTitle.setText(R.string.alarm_voice);
                    mList.setVisibility(View.VISIBLE);
                    int selectedRow=0;
                    if (!Alarm.androidName.isEmpty()) {
                        for (Locale l : mLocales) {
                            DialogListItem item = new DialogListItem(l.getDisplayName(), "");
                            if (item.name.compareToIgnoreCase(Alarm.androidName)==0) item.checked = true;
                            item.stat = 5;
                            mAdapter.list.add(item);
                            if (item.checked) selectedRow=mAdapter.list.indexOf(item);
                        }
                     } else for (Locale l : mLocales) {
                        DialogListItem item = new DialogListItem(l.getDisplayName(), "");
                        if (Locale.getDefault().getDisplayName().compareToIgnoreCase(l.getDisplayName())==0) item.checked = true;
                        item.stat = 5;
                        mAdapter.list.add(item);
                        if (item.checked) selectedRow=mAdapter.list.indexOf(item);
                    }
                    mAdapter.icon = true;
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    if (selectedRow>3)mList.setSelection(selectedRow);

                // Stores the chosen locale's display name, then reopens the voice list 300 ms
                // later. The voice list finds mCache set and shows the same rows and scroll
                // position as before the locale tap.
                mOk.setOnClickListener(v -> {
                    for (DialogListItem item : mAdapter.list)
                        if (item.checked) {
                            try {
                                Alarm.androidName = item.name;
                            } catch (Throwable ignored) {
                            }
                            break;
                        }
                    mOk.postDelayed(() -> new Dialog(R.id.text_voice_name_l).load().show(), 300);
                    dismiss();
                });

                // Cancelling also returns to the voice list through the cache, so mCache is
                // consumed on both paths.
                mNo.setOnClickListener(v -> {
                    mNo.postDelayed(() -> new Dialog(R.id.text_voice_name_l).load().show(), 300);
                    dismiss();
                });

                return this;
            }

            case R.id.text_voice_format_l:
                mTitle.setText(R.string.alarm_format);
                mList.setVisibility(View.VISIBLE);
                // Two rows for one boolean. Row 0 (12-hour) starts checked when voiceAmPm is true
                // and row 1 otherwise, and OK keeps only row 0's state.
                mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_12hours), Alarm.voiceAmPm));
                mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_24hours), !Alarm.voiceAmPm));
                mList.setItemsCanFocus(true);
                mList.setAdapter(mAdapter);
                mOk.setOnClickListener(v -> {
                    Alarm.voiceAmPm = mAdapter.list.get(0).checked;
                    dismiss();
                });
                return this;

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
                // Keeps the three "exactly" rows consistent: row 1 is exactly, row 2
                // exactly-before and row 5 exactly-after. The tag of the changed view is read as
                // its row index.
                mAdapter.onChange = (v, c) -> {
                    int pos = (Integer)v.getTag();
                    mAdapter.list.get(pos).checked = c;
                    // Turning row 1 on or off with neither 2 nor 5 checked checks row 5, so
                    // exactly-after is the fallback whenever both are off.
                    if (pos == 1) {
                        if (!(mAdapter.list.get(2).checked || mAdapter.list.get(5).checked)) {
                            mAdapter.list.get(5).checked = true;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // While row 1 is checked, row 5 is forced to the opposite of row 2, so exactly
                    // one of them is on. Checking 2 clears 5, and clearing 2 checks 5. While row 1
                    // is off, checking 2 only clears 5, so at most one of them is on.
                    if (pos == 2) {
                        if (mAdapter.list.get(1).checked) {
                            if (mAdapter.list.get(5).checked == c) {
                                mAdapter.list.get(5).checked = !c;
                                mAdapter.notifyDataSetChanged();
                            }
                        } else
                        if (c) {
                            if (mAdapter.list.get(5).checked) {
                                mAdapter.list.get(5).checked = false;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Mirror of the row-2 rule with rows 2 and 5 swapped.
                    if (pos == 5) {
                        if (mAdapter.list.get(1).checked) {
                            if (mAdapter.list.get(2).checked == c) {
                                mAdapter.list.get(2).checked = !c;
                                mAdapter.notifyDataSetChanged();
                            }
                        } else
                        if (c) {
                            if (mAdapter.list.get(2).checked) {
                                mAdapter.list.get(2).checked = false;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                };
                // Multi-select list: each row toggles on its own instead of acting as a radio
                // group.
                mAdapter.single = false;
                mList.setItemsCanFocus(true);
                mList.setAdapter(mAdapter);
                // Writes all eight flags back by position, in the order the rows were added above.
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
                return this;

            case R.id.text_voice_pause_l:
                mTitle.setText(R.string.alarm_pause);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("10");
                mSeekRight.setText("1990");
                mSeekValue.setText(Integer.toString(Alarm.voicePause));
                // Pause is in 10 ms steps: max 198 gives progress 0..198, which maps to 10..1990
                // through progress*10+10. A saved 500 loads as progress 49, and a value that is
                // not a multiple of 10, such as 505, loads as 49 and is saved back as 500.
                mSeekBar.setMax(198);
                mSeekBar.setProgress((Alarm.voicePause-10)/10);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress*10+10));
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                mOk.setOnClickListener(v -> {
                    Alarm.voicePause = (mSeekBar.getProgress() * 10 + 10);
                    dismiss();
                });
                return this;

            case R.id.text_channel_l:
                mTitle.setText(R.string.alarm_channel);
                mList.setVisibility(View.VISIBLE);
                // One row per audio stream, checked when it equals Alarm.volumeChannel. A channel
                // value that matches none of these seven leaves every row unchecked.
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
                    // STREAM_ALARM is written first as the default, so if no row is checked the
                    // alarm stream is stored. Otherwise the first checked row in list order wins.
                    Alarm.volumeChannel = AudioManager.STREAM_ALARM;
                    if (mAdapter.list.get(0).checked) {
                        Alarm.volumeChannel = AudioManager.STREAM_ALARM;
                    } else if (mAdapter.list.get(1).checked) {
                        Alarm.volumeChannel = AudioManager.STREAM_MUSIC;
                    } else if (mAdapter.list.get(2).checked) {
                        Alarm.volumeChannel = AudioManager.STREAM_NOTIFICATION;
                    } else if (mAdapter.list.get(3).checked) {
                        Alarm.volumeChannel = AudioManager.STREAM_RING;
                    } else if (mAdapter.list.get(4).checked) {
                        Alarm.volumeChannel = AudioManager.STREAM_DTMF;
                    } else if (mAdapter.list.get(5).checked) {
                        Alarm.volumeChannel = AudioManager.STREAM_SYSTEM;
                    } else if (mAdapter.list.get(6).checked) {
                        Alarm.volumeChannel = AudioManager.STREAM_VOICE_CALL;
                    }
                    dismiss();
                });
                return this;

            // These pickers use the pre-API-23 accessors, and the 24-hour view follows mIs24Hour
            // (true for a 24-hour locale) rather than the alarm's own format setting.
            case R.id.text_volume_start_l:
                mTitle.setText(R.string.alarm_start);
                mTime.setVisibility(View.VISIBLE);
                mTime.setIs24HourView(mIs24Hour);
                mTime.setCurrentHour(Alarm.volumeStartHour);
                mTime.setCurrentMinute(Alarm.volumeStartMin);
                mOk.setOnClickListener(v -> {
                    Alarm.volumeStartHour = mTime.getCurrentHour();
                    Alarm.volumeStartMin = mTime.getCurrentMinute();
                    dismiss();
                });
                return this;

            case R.id.text_volume_stop_l:
                mTitle.setText(R.string.alarm_stop);
                mTime.setVisibility(View.VISIBLE);
                mTime.setIs24HourView(mIs24Hour);
                mTime.setCurrentHour(Alarm.volumeStopHour);
                mTime.setCurrentMinute(Alarm.volumeStopMin);
                mOk.setOnClickListener(v -> {
                    Alarm.volumeStopHour = mTime.getCurrentHour();
                    Alarm.volumeStopMin = mTime.getCurrentMinute();
                    dismiss();
                });
                return this;

            case R.id.text_volume_l:
                mTitle.setText(R.string.alarm_volume);
                // The seek range comes from the current channel's maximum volume, so its steps
                // change when volumeChannel changes. A maximum of 0 skips the seek bar entirely
                // and disables the checkbox.
                int count = ((AudioManager) Objects.requireNonNull(App.This.getSystemService(Context.AUDIO_SERVICE))).getStreamMaxVolume(Alarm.volumeChannel);
                if (count != 0) {
                    mSeek.setVisibility(View.VISIBLE);
                    // Labels are integer percentages of the maximum. With count 7, the left label
                    // is 100/7 = 14%, and a saved level of 3 shows 300/7 = 42%.
                    mSeekLeft.setText(100 / count + "%");
                    mSeekRight.setText("100%");
                    mSeekValue.setText(Alarm.volumeLevel * 100 / count + "%");
                    mSeekBar.setMax(count - 1);
                    // Levels are 1-based and progress is 0-based. Progress 0..count-1 stores level
                    // 1..count, so level 0 cannot be chosen here.
                    mSeekBar.setProgress(Alarm.volumeLevel - 1);
                    mSeekBar.setKeyProgressIncrement(1);
                    mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            mSeekValue.setText((progress+1) * 100 / count + "%");
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                    // Setting the opposite state first, then the listener, then the saved state
                    // makes the listener fire once. A checked box (system volume) then disables
                    // the seek bar and greys its value with mCaption.
                    mCheckBox.setChecked(!Alarm.volumeSystem);
                    mCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
                        mSeekBar.setEnabled(!b);
                        mSeekValue.setTextColor(b ? mCaption : mRegular);
                    });
                } else mCheckBox.setEnabled(false);
                {
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_system);
                    mCheckBox.setChecked(Alarm.volumeSystem);
                }
                // When the alarm's own volume is kept, the editor's scroll view is moved to the
                // bottom 200 ms after dismiss.
                mOk.setOnClickListener(v -> {
                    Alarm.volumeLevel = mSeekBar.getProgress() + 1;
                    Alarm.volumeSystem = mCheckBox.isChecked();
                    dismiss();
                    if (!Alarm.volumeSystem)
                        mRoot.postDelayed(() -> mScroll.fullScroll(ScrollView.FOCUS_DOWN), 200);
                });
                return this;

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
                    // Ignoring calls needs READ_PHONE_STATE. It is requested with request code 1
                    // only when it is not yet granted, and the flag is saved whatever the user
                    // then answers.
                    if (mAdapter.list.get(2).checked) {
                        if (ContextCompat.checkSelfPermission(App.This,
                                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(Main.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    }
                    // Ignoring silent mode opens the system Do Not Disturb access screen on
                    // Android 6.0 (M) and later, and only if access is not yet granted. If that
                    // screen cannot be started, the error is swallowed.
                    if (mAdapter.list.get(0).checked) {
                        NotificationManager mNotificationManager = (NotificationManager) App.This.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                try {
                                    startActivity(intent);
                                } catch (Throwable ignored) {
                                }
                            }
                        }}
                    dismiss();
                });
                return this;

            case R.id.text_melody_before_l:
                mTitle.setText(R.string.alarm_ignore);
                mList.setVisibility(View.VISIBLE);
                try {
                    // Row 0 is "before" and row 1 is its complement, and only row 0 is read back
                    // into melodyBefore.
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_before), Alarm.melodyBefore));
                    mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_after), !Alarm.melodyBefore));
                    mList.setAdapter(mAdapter);
                    mList.setItemsCanFocus(true);
                    mOk.setOnClickListener(v -> {
                        Alarm.melodyBefore = mAdapter.list.get(0).checked;
                        dismiss();
                    });
                } catch (Exception ignored) {
                }
                return this;

            case R.id.text_melody_pause_l:
                mTitle.setText(R.string.alarm_pause);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("10");
                mSeekRight.setText("1990");
                mSeekValue.setText(Integer.toString(Alarm.melodyPause));
                mSeekBar.setMax(198);
                mSeekBar.setProgress((Alarm.melodyPause-10)/10);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress*10+10));
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                mOk.setOnClickListener(v -> {
                    Alarm.melodyPause = (mSeekBar.getProgress() * 10 + 10);
                    dismiss();
                });
                return this;

            case R.id.text_days_l:
                mTitle.setText(R.string.alarm_days);
                mList.setVisibility(View.VISIBLE);
                // getWeekdays() is indexed by Calendar day constants, with Sunday at 1 and
                // Saturday at 7 (index 0 is unused). Taking indices 2..7 and then 1 lists Monday
                // first and Sunday last, matching the fixed positions read in OK.
                String[] array = DateFormatSymbols.getInstance().getWeekdays();
                mAdapter.list.add(new DialogListItem(array[2], Alarm.dayMon));
                mAdapter.list.add(new DialogListItem(array[3], Alarm.dayTue));
                mAdapter.list.add(new DialogListItem(array[4], Alarm.dayWed));
                mAdapter.list.add(new DialogListItem(array[5], Alarm.dayThu));
                mAdapter.list.add(new DialogListItem(array[6], Alarm.dayFri));
                mAdapter.list.add(new DialogListItem(array[7], Alarm.daySat));
                mAdapter.list.add(new DialogListItem(array[1], Alarm.daySun));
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
                return this;

            case R.id.text_alarm_pause_l:
                mTitle.setText(R.string.alarm_pause);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("1");
                mSeekRight.setText("30");
                mSeekValue.setText(Integer.toString(Alarm.alarmPause));
                mSeekBar.setMax(29);
                // Minutes from 1 to 30: progress 0..29 plus 1. For example, a saved 5 loads as
                // progress 4.
                mSeekBar.setProgress(Alarm.alarmPause-1);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress+1));
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                mOk.setOnClickListener(v -> {
                    Alarm.alarmPause = (mSeekBar.getProgress() + 1);
                    dismiss();
                });
                return this;

            case R.id.text_alarm_restart_l:
                mTitle.setText(R.string.alarm_snooze_after);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("1");
                mSeekRight.setText("30");
                mSeekValue.setText(Integer.toString(Alarm.alarmRestart));
                mSeekBar.setMax(29);
                mSeekBar.setProgress(Alarm.alarmRestart-1);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress+1));
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                mOk.setOnClickListener(v -> {
                    Alarm.alarmRestart = (mSeekBar.getProgress() + 1);
                    dismiss();
                });
                return this;

            case R.id.text_melody_number_l:
                mTitle.setText(R.string.alarm_number);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("1");
                mSeekRight.setText("9");
                mSeekValue.setText(Integer.toString(Alarm.melodyNumber));
                // Count from 1 to 9 as progress 0..8. The checkbox below uses the same fire-once
                // setup as the volume case. When it is checked, the seek bar is disabled, yet OK
                // still stores both the count and the flag.
                mSeekBar.setMax(8);
                mSeekBar.setProgress(Alarm.melodyNumber-1);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress+1));
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                {
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_hours);
                    mCheckBox.setChecked(!Alarm.melodyHours);
                    mCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
                        mSeekBar.setEnabled(!b);
                        mSeekValue.setTextColor(b ? mCaption : mRegular);
                    });
                    mCheckBox.setChecked(Alarm.melodyHours);
                }
                mOk.setOnClickListener(v -> {
                    Alarm.melodyNumber = (mSeekBar.getProgress() + 1);
                    Alarm.melodyHours = mCheckBox.isChecked();
                    dismiss();
                });
                return this;

            case R.id.text_vibra_pause_l:
                mTitle.setText(R.string.alarm_pause);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("10");
                mSeekRight.setText("1990");
                mSeekValue.setText(Integer.toString(Alarm.vibraPause));
                mSeekBar.setMax(198);
                mSeekBar.setProgress((Alarm.vibraPause-10)/10);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress*10+10));
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                mOk.setOnClickListener(v -> {
                    Alarm.vibraPause = (mSeekBar.getProgress() * 10 + 10);
                    dismiss();
                });
                return this;

            case R.id.text_vibra_duration_l:
                mTitle.setText(R.string.alarm_duration);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("10");
                mSeekRight.setText("1990");
                mSeekValue.setText(Integer.toString(Alarm.vibraDuration));
                mSeekBar.setMax(198);
                mSeekBar.setProgress((Alarm.vibraDuration-10)/10);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress*10+10));
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                mOk.setOnClickListener(v -> {
                    Alarm.vibraDuration = (mSeekBar.getProgress() * 10 + 10);
                    dismiss();
                });
                return this;

            case R.id.text_vibra_before_l:
                mTitle.setText(R.string.alarm_ignore);
                mList.setVisibility(View.VISIBLE);
                boolean before = Alarm.vibraBefore;
                boolean synchro = Alarm.syncVibra;
                mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_before), before));
                mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_after), !before));
                mAdapter.list.add(new DialogListItem(App.String(R.string.alarm_synchro), synchro));
                mList.setAdapter(mAdapter);
                mOk.setOnClickListener(v -> {
                    Alarm.vibraBefore = mAdapter.list.get(0).checked;
                    Alarm.syncVibra = mAdapter.list.get(2).checked;
                    dismiss();
                });
                return this;


            case R.id.text_vibra_number_l:
                mTitle.setText(R.string.alarm_number);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("1");
                mSeekRight.setText("9");
                mSeekValue.setText(Integer.toString(Alarm.vibraNumber));
                mSeekBar.setMax(8);
                mSeekBar.setProgress(Alarm.vibraNumber-1);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress+1));
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                {
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_hours);
                    mCheckBox.setChecked(!Alarm.vibraHours);
                    mCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
                        mSeekBar.setEnabled(!b);
                        mSeekValue.setTextColor(b ? mCaption : mRegular);
                    });
                    mCheckBox.setChecked(Alarm.vibraHours);
                }
                mOk.setOnClickListener(v -> {
                    Alarm.vibraNumber = (mSeekBar.getProgress() + 1);
                    Alarm.vibraHours = mCheckBox.isChecked();
                    dismiss();
                });
                return this;

            case R.id.text_interval_l:
                mTitle.setText(R.string.alarm_interval_desc);
                mText.setVisibility(View.VISIBLE);
                mSeek.setVisibility(View.VISIBLE);
                mSeekLeft.setText("1");
                mSeekRight.setText("60");
                mSeekValue.setText(Integer.toString(Alarm.interval));
                mSeekBar.setMax(59);
                // Interval from 1 to 60 as progress 0..59.
                mSeekBar.setProgress(Alarm.interval-1);
                mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mSeekValue.setText(Integer.toString(progress+1));
                        // interval is given the raw 0-based progress, not the displayed value,
                        // along with the checkbox state. It is called on every seek change and on
                        // every checkbox change.
                        interval(mCheckBox.isChecked(),progress);
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });
                {
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_begin);
                    // The opposite-then-saved order makes the checkbox listener run once at
                    // opening with Alarm.begin and the current progress.
                    mCheckBox.setChecked(!Alarm.begin);
                    mCheckBox.setOnCheckedChangeListener((compoundButton, b) -> interval(b,mSeekBar.getProgress()));
                    mCheckBox.setChecked(Alarm.begin);
                }
                mOk.setOnClickListener(v -> {
                    Alarm.interval = (mSeekBar.getProgress() + 1);
                    Alarm.begin = mCheckBox.isChecked();
                    dismiss();
                });
                return this;

            case R.id.text_start_l:
                mTitle.setText(R.string.alarm_start);
                mTime.setVisibility(View.VISIBLE);
                // The 24-hour view here follows the alarm's own format setting (the inverse of
                // voiceAmPm). The setHour/getHour accessors are used from Android 6.0 (M) and
                // setCurrentHour/getCurrentHour before it.
                mTime.setIs24HourView(!Alarm.voiceAmPm);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mTime.setHour(Alarm.startHour);
                    mTime.setMinute(Alarm.startMin);
                } else {
                    mTime.setCurrentHour(Alarm.startHour);
                    mTime.setCurrentMinute(Alarm.startMin);
                }
                mOk.setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Alarm.startHour = mTime.getHour();
                        Alarm.startMin = mTime.getMinute();
                        } else {
                        Alarm.startHour = mTime.getCurrentHour();
                        Alarm.startMin = mTime.getCurrentMinute();
                    }
                    dismiss();
                });
                return this;

            case R.id.text_stop_l:
                mTitle.setText(R.string.alarm_stop);
                mTime.setVisibility(View.VISIBLE);
                mTime.setIs24HourView(!Alarm.voiceAmPm);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mTime.setHour(Alarm.stopHour);
                    mTime.setMinute(Alarm.stopMin);
                    } else {
                    mTime.setCurrentHour(Alarm.stopHour);
                    mTime.setCurrentMinute(Alarm.stopMin);
                }
                mOk.setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Alarm.stopHour = mTime.getHour();
                        Alarm.stopMin = mTime.getMinute();
                        } else {
                        Alarm.stopHour = mTime.getCurrentHour();
                        Alarm.stopMin = mTime.getCurrentMinute();
                    }
                    dismiss();
                });
                return this;

            case R.id.text_melody_every_l:
                mTitle.setText(R.string.alarm_every);
                mList.setVisibility(View.VISIBLE);
                mAdapter.icon = true;
                mAdapter.single = false;
                if (mCache != null) {
                    mAdapter.list = mCache;
                    mList.setAdapter(mAdapter);
                    mList.setItemsCanFocus(true);
                    mList.setSelection(mFirst);
                    mCache = null;
                } else {
                    // Fresh build: one row per hour 0..23, labelled by formatting the activity's
                    // calendar set to that hour at minute 0. Each row's data is the alarm's melody
                    // for that hour, and a non-empty value means the row is checked.
                    mCalendar.set(Calendar.MINUTE, 0);
                    // -1 marks "nothing checked yet", so only the first checked hour is remembered
                    // for the initial scroll.
                    int selectedRow = -1;
                    String[] init = {
                            Alarm.hour0, Alarm.hour1,Alarm.hour2,Alarm.hour3,Alarm.hour4,Alarm.hour5, Alarm.hour6,Alarm.hour7,Alarm.hour8,Alarm.hour9,Alarm.hour10,Alarm.hour11,
                            Alarm.hour12, Alarm.hour13,Alarm.hour14,Alarm.hour15,Alarm.hour16,Alarm.hour17, Alarm.hour18,Alarm.hour19,Alarm.hour20,Alarm.hour21,Alarm.hour22,Alarm.hour23};
                    for (int i = 0; i < 24; i++) {
                        mCalendar.set(Calendar.HOUR_OF_DAY, i);
                        DialogListItem item = new DialogListItem(mFormat.format(mCalendar.getTime()), init[i]);
                        item.checked = !init[i].isEmpty();
                        item.stat = NEXT;
                        mAdapter.list.add(item);
                        if (selectedRow == -1) {
                            if (item.checked)selectedRow = mAdapter.list.indexOf(item);
                        }
                    }
                    mList.setItemsCanFocus(true);
                    mList.setAdapter(mAdapter);
                    if (selectedRow > 3)mList.setSelection(selectedRow);
                }
                // Tapping an hour's button records that hour in mHour (0..23 from the view tag)
                // and caches the rows and scroll position. It then opens the melody picker, which
                // writes its choice into the cached row instead of the alarm's own melody.
                mAdapter.onClick = (v) -> {
                    mHour = (Integer)v.getTag();
                    mCache = mAdapter.list;
                    mFirst = mList.getFirstVisiblePosition();
                    new Dialog(R.id.text_melody_name_l).load().show();
                };
                mOk.setOnClickListener(new View.OnClickListener() {
                    // A checked row keeps its melody data, and an unchecked row stores an empty
                    // string, which the next build reads as "no melody this hour".
                    private String getData(int num) {
                        if (mAdapter.list.get(num).checked) return mAdapter.list.get(num).data; else return "";
                    }
                    public void onClick(View v) {
                        Alarm.hour0 = getData(0);Alarm.hour1 = getData(1);Alarm.hour2 = getData(2);Alarm.hour3 = getData(3);Alarm.hour4 = getData(4);Alarm.hour5 = getData(5);
                        Alarm.hour6 = getData(6);Alarm.hour7 = getData(7);Alarm.hour8 = getData(8);Alarm.hour9 = getData(9);Alarm.hour10 = getData(10);Alarm.hour11 = getData(11);
                        Alarm.hour12 = getData(12);Alarm.hour13 = getData(13);Alarm.hour14 = getData(14);Alarm.hour15 = getData(15);Alarm.hour16 = getData(16);Alarm.hour17 = getData(17);
                        Alarm.hour18 = getData(18);Alarm.hour19 = getData(19);Alarm.hour20 = getData(20);Alarm.hour21 = getData(21);Alarm.hour22 = getData(22);Alarm.hour23 = getData(23);
                        dismiss();
                    }});
                return this;

            case R.id.text_melody_name_l:
                mTitle.setText(R.string.alarm_melody);
                mList.setVisibility(View.VISIBLE);
                // Two candidate lists are built up front so that the checkbox can swap between
                // them without querying again. seenNames is shared by both media-store queries, so
                // an external sound whose display name matches an earlier media-store entry is
                // left out.
                ArrayList<DialogListItem> internal = new ArrayList<>();
                ArrayList<DialogListItem> external = new ArrayList<>();
                MelodyHelper.init(internal);
                ArrayList<String> seenNames = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Internal entries store a content URI for that media row: the internal audio
                    // URI, a slash and the row's _ID.
                    String internalPrefix = MediaStore.Audio.Media.INTERNAL_CONTENT_URI +
                            "/";
                    cursor = App.This.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        if (!seenNames.contains(name)) {
                            seenNames.add(name);
                            internal.add(new DialogListItem(name, internalPrefix + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))));
                        }
                        cursor.moveToNext();
                    }
                } catch (Throwable ignored) {}
                // Closed outside the try so that the cursor is released even when reading a row
                // throws part way through.
                if (cursor != null) cursor.close();
                try {
                    String path = android.os.Environment.getExternalStorageDirectory().getPath();
                    Log.i("---", "path: " + path);
                    String selection = MediaStore.Audio.Media.IS_NOTIFICATION + " !=0" + " AND " + MediaStore.Audio.Media.DATA + " LIKE '"
                            + path + "/%'";
                    String[] projection = {MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE,};
                    cursor = App.This.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        if (!seenNames.contains(name)) {
                            seenNames.add(name);
                            external.add(new DialogListItem(name, "EXTERNAL://" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))));
                        }
                        cursor.moveToNext();
                    }
                } catch (Throwable ignored) {}
                if (cursor != null) cursor.close();
                {
                    mCheck.setVisibility(View.VISIBLE);
                    mCheckText.setText(R.string.alarm_external);
                    // The list itself is filled by this checkbox's listener. The
                    // opposite-then-saved setup makes it fire once at opening, choosing internal
                    // or external from the saved App.External() value.
                    mCheckBox.setChecked(!App.External());
                    mCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (lacksStorageAccess()) {
                                Toast toast = Toast.makeText(App.This, getString(R.string.permission_error), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.BOTTOM, 0, 0);
                                toast.show();
                            }
                            // On Android 6.0 (M) and later, a missing storage permission triggers
                            // a toast, and a request is made whenever access is lacking or storage
                            // cannot be read. If the request throws, a toast is shown instead. The
                            // list is swapped either way, so it may show no external entries until
                            // access is granted.
                            if (lacksStorageAccess() || !canReadStorage())
                                try {
                                    String[] perms = INITIAL_PERMS;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        perms = INITIAL_PERMS_33;
                                    }
                                    requestPermissions(perms, INITIAL_REQUEST);
                                } catch (Throwable ignored) {
                                    Toast toast = Toast.makeText(App.This, getString(R.string.permission_error), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                        }
                        // Stores the choice, then replaces the rows with the matching prebuilt
                        // list. All rows get stat MELODY.
                        App.External(b);
                        mAdapter.list.clear();
                        mAdapter.list.addAll(b ? external : internal);
                        int selectedRow = 0;
                        for (DialogListItem item : mAdapter.list) {
                            item.stat = MELODY;
                            // The row to check is compared, ignoring case, with the cached hour
                            // row's data when the picker was opened from the per-hour list (mHour
                            // set and a cache present), and with Alarm.melodyData otherwise.
                            item.checked = item.data.compareToIgnoreCase(mHour != -1 && mCache != null ? mCache.get(mHour).data : Alarm.melodyData) == 0;
                            if (item.checked)selectedRow=mAdapter.list.indexOf(item);
                        }
                        mAdapter.icon = true;
                        mList.setAdapter(mAdapter);
                        mList.setItemsCanFocus(true);
                        if (selectedRow>3)mList.setSelection(selectedRow);
                    });
                    mCheckBox.setChecked(App.External());
                }
                mOk.setOnClickListener(v -> {
                    for (DialogListItem item : mAdapter.list)
                        if (item.checked) {
                            // mHour of -1 means the picker edits the alarm's own melody name and
                            // data. Any other value writes only the data into that hour's cached
                            // row and marks the row checked, so it keeps the melody when the hour
                            // list is saved.
                            if (mHour == -1) {
                                try {
                                    Alarm.melodyName = item.name;
                                } catch (Throwable ignored) {}
                                try {
                                    Alarm.melodyData = item.data;
                                } catch (Throwable ignored) {}
                            } else {
                                try {
                                    mCache.get(mHour).data = item.data;
                                } catch (Throwable ignored) {
                                }
                                try {
                                    mCache.get(mHour).checked = true;
                                } catch (Throwable ignored) {
                                }
                            }
                            break;
                        }
                    // Returning to the hour list resets mHour first, so a later direct melody pick
                    // does not write into the cache. It then reopens the hour list 200 ms later,
                    // and that list restores from mCache.
                    if (mHour != -1) {
                        mHour = -1;
                        mOk.postDelayed(() -> new Dialog(R.id.text_melody_every_l).load().show(), 200);
                    }
                    dismiss();
                });
                // The cancel button is rebound only in per-hour mode, to reset mHour and return to
                // the hour list. Otherwise it keeps the constructor's binding.
                if (mHour != -1)mNo.setOnClickListener(v -> {
                    mHour = -1;
                    mNo.postDelayed(() -> new Dialog(R.id.text_melody_every_l).load().show(), 200);
                    dismiss();
                });
                return this;
        }
        return this;
    }}

    /**
     * Inside Dialog, the list field of the same name shadows this one, so load() never refers to
     * this activity-level list.
     */
    private ListView mList;
    private static final String[] INITIAL_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private ScrollView mScroll;
    /**
     * Alarms chosen for bulk removal; the ic_remove case disables and removes every entry.
     */
    private final ArrayList<Alarm> mSelect = new ArrayList<>();

    /**
     * Text colours: mCaption greys a seek value whose seek bar is disabled, and mRegular is its
     * normal colour and the colour of confirmation text.
     */
    private int mCaption;
    private int mRegular;

    /**
     * First visible row of a parent list, saved before a child popup opens and restored when the
     * parent is rebuilt from mCache.
     */
    private int mFirst;
    /**
     * Index of the hour row (0..23) whose melody is being picked, or -1 when the melody picker
     * edits the alarm's own melody.
     */
    private int mHour;
    /**
     * Locales the TTS engine supports down to country level. It is filled in the engine's init
     * callback and read by the VOICE case.
     */
    private ArrayList<Locale> mLocales;
    private TextToSpeech mSpeech;
    private SimpleDateFormat mFormat;
    private Calendar mCalendar;

    /**
     * Field with the same name as its type. By Java's obscuring rule, every Alarm.x in this file
     * resolves to this field, so all reads and writes go to the one alarm being edited.
     */
    private Alarm Alarm;

    /**
     * Dialog declares its own mAdapter, which shadows this field inside load().
     */
    private ListAdapter mAdapter;
    /**
     * Selects the 24-hour view for the volume start and stop pickers only. The alarm start and
     * stop pickers use voiceAmPm instead.
     */
    private boolean mIs24Hour;

    /**
     * Rows of a parent list kept while a child popup is open. The parent's next load() uses them
     * and then clears the field, so a non-null value means "restore, don't rebuild".
     */
    private ArrayList<DialogListItem> mCache;

    /**
     * Row model shared by every list case. name is the label, data is the stored value (a voice
     * code, melody URI or path, or empty), checked is the selection, and stat and enabled are the
     * row kind and availability set by the voice and melody pickers.
     */
    public static class DialogListItem {
        public RelativeLayout butt, butt2, butt3;
        public ImageView draw, draw2, draw3;
        public RadioButton radio;
        public TextView text;
        public CheckBox check;
        /**
         * Row kind code. It is set to VOICE, NEXT, LOAD, MELODY or 5 by the cases above and left
         * at 0 for plain option rows.
         */
        public int stat = 0;
        /**
         * Cleared only for voice rows whose engine package is missing or too old.
         */
        public boolean enabled = true;

        public String name;
        public String data;
        public boolean checked;

        public DialogListItem() {}

        /**
         * Used for rows whose value is a string (voices, melodies, hours). Such rows start
         * unchecked until a case compares their data.
         */
        public DialogListItem(String name, String data) {
            this.name = name;
            this.data = data;
        }

        /**
         * Used for option rows whose state is a boolean. data stays null, so these rows must not
         * go through the string comparisons used by the voice and melody cases.
         */
        public DialogListItem(String name, boolean checked) {
            this.name = name;
            this.checked = checked;
        }
    }
}
