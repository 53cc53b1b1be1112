/*
 * Shows the list of alarms and the dialogs used to edit them. ListAdapter reads each entry from
 * Alarms by position and fills a recycled row (ListItem) with its name, start and stop times,
 * weekdays and a note, while the row's check box writes the enabled flag back through Loop.Repeat
 * and Alarmd.Update. Visibility fades a view in or out, but applies changes at once during a short
 * static pause that Dialog.dismiss starts. Dialog inflates one of two layouts, colours its views
 * from the activity's colour fields, and interval fills its text with the times an alarm would
 * fire between its start and stop. mCalendar, mFormat and mBuilder are shared scratch objects used
 * by both the adapter and the dialog, so they must be set before either runs.
 */
package calbero.beep.pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import calbero.beep.pro.data.Alarm;
import calbero.beep.pro.data.Alarmd;
import calbero.beep.pro.data.Alarms;
import calbero.beep.pro.data.Loop;
import calbero.beep.pro.helper.Ads;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class Main extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Alarms currently selected; getView marks a row activated when its alarm is contained in this
     * list.
     */
    private final ArrayList<Alarm> mSelect = new ArrayList<>();

    /**
     * Reused text buffer, cleared with setLength(0) before each use in bindView.
     */
    private StringBuilder mBuilder;
    private ListAdapter mAdapter;
    private AlertDialog mOpenDialog;
    /**
     * The alarm the open dialog works on; interval reads its start and stop times, and dismiss
     * saves only when it is non-null.
     */
    private Alarm Alarm;

    /**
     * Indexed like the Calendar day constants, Sunday at 1 and Monday at 2; bindView reads indices
     * 2 to 7 for Monday to Saturday and then 1, so the list runs Monday first.
     */
    private String[] mDays;
    private ListView mList;

    /**
     * Scratch calendar shared by bindView and interval; each use sets the fields it needs before
     * formatting.
     */
    private Calendar mCalendar;
    private String mString;

    private SimpleDateFormat mFormat;

    /**
     * mColors is the background of the time labels, mAccent colours the weekdays and dialog
     * buttons, mRegular the main text and mCaption the secondary or disabled text.
     */
    private int mColors, mAccent, mRegular, mCaption;


    private static class Visibility {

        /**
         * Static, so one pause affects every Visibility instance; while true, changes skip the
         * animation.
         */
        private static boolean Pause;

        private final View mLayout;

        public Visibility(View layout) {
            mLayout = layout;
        }

        public static boolean isPauseOver() {
            return !Pause;
        }

        /**
         * Sets the flag and clears it from a background thread after App.Sleep(300), so visibility
         * changes made in that window are applied without fading.
         */
        public static void setPause() {
            Pause = true;
            new Thread() {
                @Override
                public void run() {
                    App.Sleep(300);
                    Pause = false;
                }
            }.start();
        }

        /**
         * During a pause the change is applied at once; otherwise it fades, and only a real change
         * between GONE and VISIBLE starts an animation. A show during a fade-out (the view still
         * visible below full alpha) fades it back in.
         */
        public void setVisibility(boolean visibility) {
            if (Pause) {
                mLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
                mLayout.setAlpha(visibility ? 1.0f : 0.0f);
            } else {
                if (visibility) {
                    if (mLayout.getVisibility() == View.GONE || mLayout.getAlpha() < 1.0f) {
                        mLayout.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // Makes the view visible but transparent as the fade starts, so it
                                // appears from alpha 0 instead of popping in.
                                mLayout.setVisibility(View.VISIBLE);
                                mLayout.setAlpha(0.0f);
                            }
                        });
                    }
                } else {
                    // Only a visible view is faded; the end listener sets GONE so it stops taking
                    // layout space once transparent.
                    if (mLayout.getVisibility() == View.VISIBLE) {
                        mLayout.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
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

    }


    /**
     * Count and items come straight from Alarms, and the item id is the position, so the rows
     * follow the order of Alarms.
     */
    private class ListAdapter extends BaseAdapter implements
            View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        /**
         * False while bindView calls setChecked, so restoring a recycled row's state does not
         * count as a user toggle and rewrite the alarm.
         */
        private boolean mChanged;

        @Override
        public void onClick(View v) {
            // The tap area carries its CheckBox as tag; the click passes the inverted state
            // straight to onCheckedChanged, and the box itself is updated when
            // notifyDataSetChanged rebinds the row.
            if (v.getId() == R.id.item_check_back) {
                CheckBox checkBox = (CheckBox) v.getTag();
                onCheckedChanged(checkBox, !checkBox.isChecked());
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mChanged) {
                // The check box tag is the row position, so this looks up the alarm shown at that
                // position, stores the new flag, reschedules it and refreshes every row.
                Alarm alarm = Alarms.Get((int) buttonView.getTag());
                alarm.enabled = isChecked;
                Loop.Repeat(alarm);
                Alarmd.Update(alarm);
                notifyDataSetChanged();
                // On API 23 and later, an alarm-type entry without the overlay permission shows a
                // toast and opens the system overlay settings for this package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && alarm.alarm) {
                    if (!Settings.canDrawOverlays(App.This)) {
                        Toast toast = Toast.makeText(App.This, getString(R.string.dialog_alarm) + " " + getString(R.string.alarm_chalarm), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + Main.this.getPackageName()));
                        startActivity(intent);
                    }
                }
            }
        }

        public void bindView(ListItem view, int position) {
            Alarm alarm = Alarms.Get(position);
            // Turned off around setChecked so the listener ignores this programmatic change; it is
            // turned back on once the check box state is restored.
            mChanged = false;
            view.check.setTag(position);
            view.check.setChecked(alarm.enabled);
            if (alarm.enabled) {
                view.back.setContentDescription(getString(R.string.butt_on));
            } else {
                view.back.setContentDescription(getString(R.string.butt_off));
            }
            // The check box is disabled when App.State() is false, and the texts use the caption
            // colour unless the app state is on and the alarm is enabled.
            view.check.setEnabled(App.State());
            view.back.setTag(view.check);
            mChanged = true;
            int color = (App.State() && alarm.enabled) ? mRegular : mCaption;
            view.name.setTextColor(color);
            view.start.setTextColor(color);
            view.stop.setTextColor(color);
            // An unnamed entry gets the default label for its type, with " #position" added for
            // positions above 0: position 3 shows the label followed by " #3", position 0 the bare
            // label.
            if (alarm.name.isEmpty()) {
                if (alarm.alarm) {
                    String name = getResources().getString(R.string.alarm_alarm);
                    if (position > 0) {
                        name = getResources().getString(R.string.alarm_alarm) + " #" + position;
                    }
                    view.name.setVisibility(View.VISIBLE);
                    view.name.setText(name);
                } else {
                    String name = getResources().getString(R.string.alarm_says);
                    if (position > 0) {
                        name = getResources().getString(R.string.alarm_says) + " #" + position;
                    }
                    view.name.setVisibility(View.VISIBLE);
                    view.name.setText(name);
                }
            } else {
                view.name.setVisibility(View.VISIBLE);
                view.name.setText(alarm.name);
            }
            // Only the hour and minute matter for mFormat here; an empty formatted result hides
            // the start label.
            mCalendar.set(0, 0, 0,
                    alarm.startHour,
                    alarm.startMin, 0);
            mString = mFormat.format(mCalendar.getTime());
            if (mString.isEmpty()) {
                view.start.setVisibility(View.GONE);
            } else {
                view.start.setVisibility(View.VISIBLE);
                view.start.setText(mString);
            }
            mCalendar.set(0, 0, 0,
                    alarm.stopHour,
                    alarm.stopMin, 0);
            mString = mFormat.format(mCalendar.getTime());
            // Alarm-type entries never show a stop time; only the other type has a time range.
            if (mString.isEmpty() || alarm.alarm) {
                view.stop.setVisibility(View.GONE);
            } else {
                view.stop.setVisibility(View.VISIBLE);
                view.stop.setText(mString);
            }
            // Each checked day is followed by ", " and the last two characters are cut, so Monday
            // and Sunday give "Mon, Sun" in the day names of mDays.
            mBuilder.setLength(0);
            if (alarm.dayMon) {
                mBuilder.append(mDays[2]);
                mBuilder.append(", ");
            }
            if (alarm.dayTue) {
                mBuilder.append(mDays[3]);
                mBuilder.append(", ");
            }
            if (alarm.dayWed) {
                mBuilder.append(mDays[4]);
                mBuilder.append(", ");
            }
            if (alarm.dayThu) {
                mBuilder.append(mDays[5]);
                mBuilder.append(", ");
            }
            if (alarm.dayFri) {
                mBuilder.append(mDays[6]);
                mBuilder.append(", ");
            }
            if (alarm.daySat) {
                mBuilder.append(mDays[7]);
                mBuilder.append(", ");
            }
            if (alarm.daySun) {
                mBuilder.append(mDays[1]);
                mBuilder.append(", ");
            }
            mString = mBuilder.toString();
            if (mString.isEmpty()) {
                view.days.setVisibility(View.GONE);
            } else {
                view.days.setVisibility(View.VISIBLE);
                view.days.setText(mString.substring(0, mString.length() - 2));
            }
            // Voice is added first; melody and vibration go to the front when their Before flag is
            // set, otherwise to the end. E.g. voice, melody with melodyBefore, vibration without
            // it gives melody, voice, vibration.
            ArrayList<String> list = new ArrayList<>();
            if (alarm.voice) {
                list.add(App.String(R.string.alarm_voice).toLowerCase() + " - " + alarm.voiceName.toLowerCase());
            }
            if (alarm.melody) {
                list.add(alarm.melodyBefore ? 0 : list.size(),
                        App.String(R.string.alarm_melody).toLowerCase() + " " + alarm.melodyData);
            }
            if (alarm.vibra) {
                list.add(alarm.vibraBefore ? 0 : list.size(),
                        App.String(R.string.alarm_vibra).toLowerCase());
            }
            // The repeat interval is listed only for non-alarm entries with an interval above
            // zero.
            if (alarm.interval > 0) {
                if (!alarm.alarm) {
                    list.add(App.String(R.string.alarm_interval).toLowerCase()
                            + " - " + alarm.interval + App.String(R.string.alarm_minutes).toLowerCase());
                }
            }
            // The next trigger text is read from default SharedPreferences under "next_" plus the
            // alarm id, with "---" when absent.
            String next = PreferenceManager.getDefaultSharedPreferences(App.This)
                    .getString("next_" + alarm.id, "---");
            list.add(App.String(R.string.butt_on).toLowerCase() + " " + next);
            // On API 23 and later, the whole note is replaced by the doze menu text when an
            // alarm-type entry lacks the overlay permission, or for any entry when the app is not
            // exempt from battery optimisation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(App.This) && alarm.alarm) {
                    list.clear();
                    list.add(App.String(R.string.menu_doze).toLowerCase());
                }
                PowerManager pm = (PowerManager) Objects.requireNonNull(getSystemService(POWER_SERVICE));
                if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    list.clear();
                    list.add(App.String(R.string.menu_doze).toLowerCase());
                }
            }
            // The lines are joined with "\n" and the last break is cut; the list always holds at
            // least the trigger line or the doze text here, so the note is always shown.
            mBuilder.setLength(0);
            for (String string : list) {
                mBuilder.append(string);
                mBuilder.append("\n");
            }
            mString = mBuilder.toString();
            if (mString.isEmpty()) {
                view.note.setVisibility(View.GONE);
            } else {
                view.note.setVisibility(View.VISIBLE);
                view.note.setText(mString.substring(0, mString.length() - 1));
            }
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ListItem item;
            // A new row is inflated and its ListItem is cached in the view tag; a recycled row
            // reuses the cached holder, so findViewById runs once per row view.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_alarm, null);
                item = newView(view);
                view.setTag(item);
            } else {
                view = convertView;
                item = (ListItem) view.getTag();
            }
            view.setActivated(mSelect.contains(Alarms.Get(position)));
            bindView(item, position);
            return view;
        }

        /**
         * Looks up the row's views once, attaches the listeners and fixed colours; everything that
         * depends on the position is set later in bindView.
         */
        public ListItem newView(View view) {
            ListItem item = new ListItem();
            item.start = view.findViewById(R.id.item_start);
            item.stop = view.findViewById(R.id.item_stop);
            item.name = view.findViewById(R.id.item_title);
            item.days = view.findViewById(R.id.item_days);
            item.note = view.findViewById(R.id.item_notes);
            item.check = view.findViewById(R.id.item_check);
            item.check.setOnCheckedChangeListener(this);
            item.start.setBackgroundColor(mColors);
            item.stop.setBackgroundColor(mColors);
            item.days.setTextColor(mAccent);
            item.note.setTextColor(mCaption);
            item.back = view.findViewById(R.id.item_check_back);
            item.back.setOnClickListener(this);
            return item;
        }
    }


    /**
     * View holder stored in each row's tag.
     */
    private static class ListItem {
        public TextView start, stop, name, days, note;
        public RelativeLayout back;
        public CheckBox check;
    }


    public class Dialog {

        private final TextView mTitle, mText, mSeekLeft, mSeekValue, mSeekRight, mCheckText;
        private final SeekBar mSeekBar;
        private final RatingBar mRate;
        private final TimePicker mTime;
        private final ListAdapter mAdapter;
        private final LinearLayout mSeek;
        private final ListView mList;
        private final CheckBox mCheckBox;
        private final Button mOk, mNo;
        private final View mRoot;
        private final RelativeLayout mCheck;
        private final int LOAD = 1;
        private final int NEXT = 2;
        private final int MELODY = 3;
        private final int VOICE = 4;
        private final int id;

        public Dialog(int id) {

            this.id = id;

            // App.TimepickerCheck chooses between the dialog_tp and dialog layouts; both must
            // contain every id looked up below.
            if (App.TimepickerCheck()) {
                mRoot = getLayoutInflater().inflate(R.layout.dialog_tp, null);
            } else {
                mRoot = getLayoutInflater().inflate(R.layout.dialog, null);
            }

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

            // Colours come from the activity fields, so those must be set before a Dialog is
            // built.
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

            // The No button only closes the dialog, which still saves the edited alarm in dismiss.
            mNo.setOnClickListener((v) -> dismiss());

            Ads.showBanner(App.This, Main.this, mRoot, 1);

            // Tapping the label toggles the check box, widening its touch target.
            mCheckText.setOnClickListener((v) -> mCheckBox.setChecked(!mCheckBox.isChecked()));

        }

        /**
         * @param begin - true: с началом каждого часа отсчёт идёт с нулевой минуты
         * @param step - шаг в минутах без единицы
         */
        public void interval(boolean begin, int step) {
            // The parameter is one less than the real spacing, so step 14 lists times 15 minutes
            // apart.
            step = step + 1;
            // A fixed date keeps start and stop on the same day, so only their order in minutes
            // matters.
            mCalendar.set(2020, 1, 2, Alarm.stopHour, Alarm.stopMin, 0);
            long stop = mCalendar.getTimeInMillis();
            mCalendar.set(2020, 1, 2, Alarm.startHour, Alarm.startMin, 0);
            int min = (Alarm.startMin);
            int startMinutes = (Alarm.startHour * 60 + Alarm.startMin);
            int stopMinutes = (Alarm.stopHour * 60 + Alarm.stopMin);
            // When start is not before stop, the start moves back one day so the range crosses
            // midnight: 22:00 to 06:00 runs from 22:00 the day before. Equal times give a full 24
            // hours.
            if (startMinutes >= stopMinutes) {
                mCalendar.add(Calendar.DAY_OF_YEAR, -1);
            }
            StringBuilder stringBuilder = new StringBuilder(0);
            ArrayList<String> arrayList = new ArrayList<>();
            boolean writing = true;
            // Each pass writes the current time to the current hour's line, advances by step
            // minutes and ends the line when the hour changes; the loop stops once the time passes
            // stop.
            while (true) {
                if (mCalendar.getTimeInMillis() > stop) {
                    if (stringBuilder.length() > 0) {
                        // A line cut with " ..." has no ", " after it, so it gets the line break
                        // that the final two-character cut removes.
                        if (!writing) stringBuilder.append("\r\n");
                        arrayList.add(stringBuilder.toString());
                    }
                    stringBuilder.setLength(0);
                    break;
                }
                if (writing)
                    stringBuilder.append(mFormat.format(mCalendar.getTime()));
                // A line longer than 30 characters gets " ..." and stops taking times until the
                // next hour. With five-character times, n times take 7n-2 characters, so the fifth
                // time (33 characters) triggers it.
                if (writing && stringBuilder.length() > 30) {
                    stringBuilder.append(" ...");
                    writing = false;
                }
                mCalendar.add(Calendar.MINUTE, step);
                min = min + step;
                // min tracks the minute within the hour separately from the calendar, so the hour
                // boundary is detected even when the step jumps past minute 59.
                if (min > 59) {
                    min = min - 60;
                    // With begin set, every hour restarts at minute 0 instead of carrying the
                    // remainder, e.g. start 10:50 with step 15 gives 10:50, then 11:00, 11:15, and
                    // so on.
                    if (begin) {
                        mCalendar.set(Calendar.MINUTE, 0);
                        min = 0;
                    }
                    // The line break closes this hour's line before it is stored, and writing
                    // restarts for the new hour.
                    stringBuilder.append("\r\n");
                    arrayList.add(stringBuilder.toString());
                    stringBuilder.setLength(0);
                    // каждый час начинается с новой строки
                    writing = true;
                } else {
                    if (writing)
                        stringBuilder.append(", ");
                }
            }
            stringBuilder.setLength(0);
            int count = arrayList.size();
            for (int i = 0; i < count; i++) {
                if (i >= 2 && count >= 6) {
                    stringBuilder.append("...\r\n");
                    stringBuilder.append(arrayList.get(count - 2));
                    stringBuilder.append(arrayList.get(count - 1));
                    break;
                }
                stringBuilder.append(arrayList.get(i));
            }
            // Cuts the trailing ", " or line break; an empty result is replaced by ", " so the cut
            // yields an empty text instead of a negative index.
            mText.setText((stringBuilder.length() == 0 ? ", " : stringBuilder.toString()).substring(0, (stringBuilder.length() == 0 ? 2 : stringBuilder.length()) - 2));
        }

        public void dismiss() {
            // The close runs 100 ms later on the root view's queue; clearing mOpenDialog means
            // later code sees no dialog open.
            mRoot.postDelayed(() -> {
                if (mOpenDialog != null) {
                    mOpenDialog.dismiss();
                    mOpenDialog = null;
                }
                if (mAdapter.play != null) {
                    mAdapter.play.Passed = true;
                }
            }, 100);
            // When an alarm is being edited, Visibility animations pause for 300 ms and saveChecks
            // and saveTexts run at once, before the delayed close.
            if (Alarm != null) {
                Visibility.setPause();
                saveChecks();
                saveTexts();
            }
        }

    }

}
