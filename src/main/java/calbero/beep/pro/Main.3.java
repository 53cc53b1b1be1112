/*
 * Drives a two-screen alarm editor: a ListView of alarms and a ScrollView holding the settings of
 * one selected Alarm, swapped by showItem and showList. showItem fills an empty ScrollView through
 * createItem, then sets the switches with saveChecks and the summary texts with saveTexts, and
 * after a delay hides the list and turns the action bar into a close button. onCheckedChanged
 * writes each switch back into the selected Alarm, updates the dependent sections and marks the
 * alarm as changed. showList clears the settings views and the selection. sendFirst seeds two
 * alarms on first launch, saveRate keeps a launch counter, and sendMail opens a feedback email.
 */
package calbero.beep.pro;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import calbero.beep.pro.data.Alarm;
import calbero.beep.pro.data.Alarmd;
import calbero.beep.pro.data.Alarms;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Acts as both the click listener and the checked-change listener, so one onCheckedChanged handles
 * every switch and tells them apart by view id.
 */
public class Main
        extends AppCompatActivity
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // Переменные приложения
    private int mBackground;

    // Ссылки на объекты класса

    private Calendar mCalendar;
    /**
     * Built in saveTexts from the 12/24-hour choice and reused there for the start, stop and
     * volume-ramp times, so all four follow the same format.
     */
    private SimpleDateFormat mFormat;
    private ListAdapter mAdapter;
    /**
     * Alarm being edited, or null while the list is shown; because the field shares its class's
     * simple name, Alarm.x in this class reads the field, while new Alarm() still names the type.
     */
    private Alarm Alarm;

    private ActionBar mActionBar;
    private ListView mList;
    private ScrollView mScroll;


    // Ссылки на объекты разметки

    private EditText eName;
    private TextView tStart;
    private TextView tStop;
    private TextView tDays;
    private TextView tInterval;

    private TextView tAlarmButtons;
    private TextView tAlarmRestart;
    private TextView tAlarmRepeat;
    private TextView tAlarmPause;

    private TextView tVibraBefore;
    private TextView tFocusBefore;
    private TextView tVibraDuration;
    private TextView tVibraNumber;
    private TextView tVibraPause;

    private TextView tMelodyName;
    private TextView tMelodyEvery;
    private TextView tMelodyBefore;
    private TextView tMelodyNumber;
    private TextView tMelodyPause;

    private TextView tVoiceName;
    private TextView tVoiceFormat;
    private TextView tVoiceSays;
    private TextView tVoicePause;

    private TextView tIgnore;
    private TextView tChannel;
    private TextView tVolume;
    private TextView tVolumeStart;
    private TextView tVolumeStop;

    /**
     * Visibility wrappers are toggled with a boolean through setVisibility; the o-prefixed fields
     * group related settings rows that appear or hide together.
     */
    private Visibility oAlarm;
    private Visibility oAlarmRestart;
    private Visibility oAlarmPause;

    private Visibility oVibra;
    private Visibility oVibraBefore;
    private Visibility oVibraPause;

    private Visibility oMelody;
    private Visibility oMelodyBefore;
    private Visibility oMelodyPause;
    private Visibility oVoice;
    private Visibility oVolume;

    private Visibility oRange;
    private Visibility oStop;

    private Visibility oFocus;
    private Visibility oRangeCheck;

    private CheckBox cAlarm;
    private CheckBox cVibra;
    private CheckBox cMelody;
    private CheckBox cVoice;
    private CheckBox cRange;

    private CheckBox cFocus;
    private CheckBox cSpeed;
    private CheckBox cNotify;
    private CheckBox cNotifyHide;

    // Сохранение настроек приложения

    private SharedPreferences mShared;
    /**
     * Used only to stamp the MAIN_EVERY first-run time in sendFirst.
     */
    private SharedPreferences.Editor mEditor;

    // Динамические переменные

    private String[] mDays;
    /**
     * Shared scratch buffer for the comma-joined summaries in saveTexts; each section resets it
     * with setLength(0) before appending.
     */
    private StringBuilder mBuilder;
    private String mString;

    // Подсчёт запусков приложения
    private void saveRate() {

        // Launch counter kept outside this class; values from 1 to 6 may jump ahead to 7 below,
        // and once it reaches 8 it is no longer changed.
        int appLoad = appLoad();
        if (appLoad > 0 && appLoad < 7) {

            // If the package lookup fails the exception is ignored and the counter just grows by
            // one as usual.
            try {

                // Прошло больше пяти суток после установки обновления
                if (System.currentTimeMillis() - App.This.getPackageManager()
                        .getPackageInfo(App.This.getPackageName(), 0).lastUpdateTime > 432000000L) {

                    // 432000000 ms is 5 × 86400 × 1000, five days; for example a count of 3 with
                    // the update six days old becomes 7 here and is saved as 8 below.
                    appLoad = 7;
                }
            } catch (Throwable e) {
            }
        }
        if (appLoad < 8) {

            // For example 0 becomes 1 on a first launch, while a stored 8 is left as it is.
            appLoad++;
            appSave(appLoad);
        }
    }

    // Заполнение текстов в настройках оповещения
    @SuppressLint("SimpleDateFormat")
    private void saveTexts() {

        // Имя оповещения
        eName.setText(Alarm.name);
        // Stops the name field from taking focus, and so from raising the keyboard, as soon as the
        // settings screen is built.
        eName.clearFocus();              // Снятие первичного фокуса

        // Вывод на экран времени старта оповещения

        mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.startHour);
        // Only hour and minute are set on the shared calendar; the date part is left as it is,
        // because only the time is formatted.
        mCalendar.set(Calendar.MINUTE, Alarm.startMin);
        // For example 7:05 PM shows as "7:05 PM" when voiceAmPm is set and "19:05" otherwise.
        String format = Alarm.voiceAmPm ? "h:mm a" : "HH:mm";
        mFormat = new SimpleDateFormat(format);
        tStart.setText(mFormat.format(mCalendar.getTime()));

        // Вывод на экран времени окончания оповещения
        mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.stopHour);
        mCalendar.set(Calendar.MINUTE, Alarm.stopMin);
        tStop.setText(mFormat.format(mCalendar.getTime()));

        // Вывод на экран интервала оповещений
        tInterval.setText((Alarm.interval + " " + App.String(R.string.alarm_minutes)));

        // Вывод на экран выбранных дней недели
        mBuilder.setLength(0);
        if (Alarm.dayMon) {

            // Indices follow Calendar's day-of-week numbering, where Sunday is 1 and Monday is 2,
            // but Sunday is appended last so the week reads Monday first.
            mBuilder.append(mDays[ 2]).append(", ");
        }
        if (Alarm.dayTue) {

            mBuilder.append(mDays[ 3]).append(", ");
        }
        if (Alarm.dayWed) {

            mBuilder.append(mDays[ 4]).append(", ");
        }
        if (Alarm.dayThu) {

            mBuilder.append(mDays[ 5]).append(", ");
        }
        if (Alarm.dayFri) {

            mBuilder.append(mDays[ 6]).append(", ");
        }
        if (Alarm.daySat) {

            mBuilder.append(mDays[ 7]).append(", ");
        }
        if (Alarm.daySun) {

            mBuilder.append(mDays[ 1]).append(", ");
        }
        mString = mBuilder.toString();
        // Removes the trailing ", "; for example Monday and Friday give "Mon, Fri, " and show as
        // "Mon, Fri", and no days gives an empty label.
        tDays.setText(mString.isEmpty() ? "" : mString.substring(0, mString.length() - 2));

        // Вывод на экран кнопок будильника
        mBuilder.setLength(0);
        // The label reads disabled only when neither dismiss nor snooze is on; in every other case
        // the buffer is non-empty, so cutting off the last two characters is in range.
        boolean disabled = !Alarm.alarmDismiss;
        if (Alarm.alarmDismiss) {

            mBuilder.append(App.String(R.string.alarm_dismiss)).append(", ");
        }
        if (Alarm.alarmSnooze) {

            mBuilder.append(App.String(R.string.alarm_snooze)).append(", ");
            disabled = false;
        }
        mString = mBuilder.toString();
        tAlarmButtons.setText(disabled ? App.String(R.string.alarm_disabled) :
                mString.substring(0, mString.length() - 2));

        // Вывод на экран повторных включений оповещения
        tAlarmRestart.setText(Alarm.alarmRestart + " " + App.String(R.string.alarm_minutes));
        tAlarmRepeat.setText(Alarm.alarmRepeat + " " + App.String(R.string.alarm_repeat));
        tAlarmPause.setText(Alarm.alarmPause + " " + App.String(R.string.alarm_seconds));

        // Вывод на экран текста до или после
        tVibraBefore.setText(App.String(Alarm.vibraBefore ? R.string.alarm_before
            : R.string.alarm_after));
        // Sync mode overrides the before/after text set just above, so this check must come after
        // it.
        if (Alarm.syncVibra) {

            tVibraBefore.setText(App.String(R.string.alarm_synchro));
        }
        tFocusBefore.setText(App.String(Alarm.focusBefore ?
                R.string.focus_1 : R.string.focus_2));

        // Вывод на экран времени вибрации оповещения
        tVibraDuration.setText(Alarm.vibraDuration + " " + App.String(R.string.alarm_millesec));
        // When vibration runs by the hour the label shows the hours word instead of a repeat
        // count.
        String hours = Alarm.vibraHours ? App.String(R.string.alarm_hours).toLowerCase() :
                Alarm.vibraNumber + " " + App.String(R.string.alarm_repeat);
        tVibraNumber.setText(hours);
        tVibraPause.setText(Alarm.vibraPause + " " + App.String(R.string.alarm_millesec));

        // Вывод на экран текста до или после
        tMelodyBefore.setText(App.String(!Alarm.melodyBefore ? R.string.alarm_after
                : R.string.alarm_before));
        tMelodyName.setText(Alarm.melodyName);

        // Collects the 24 per-hour melody fields, from hour 0 to hour 23, so that one loop can
        // test them.
        String[] hourList = {

                Alarm.hour0, Alarm.hour1, Alarm.hour2, Alarm.hour3,
                Alarm.hour4, Alarm.hour5, Alarm.hour6, Alarm.hour7,
                Alarm.hour8, Alarm.hour9, Alarm.hour10, Alarm.hour11,
                Alarm.hour12, Alarm.hour13, Alarm.hour14, Alarm.hour15,
                Alarm.hour16, Alarm.hour17, Alarm.hour18, Alarm.hour19,
                Alarm.hour20, Alarm.hour21, Alarm.hour22, Alarm.hour23
        };

        // Проверка, задана ли мелодия хотя бы для одного часа
        boolean hourStatus = false;
        // Shows enabled as soon as any hour has a non-empty melody value; the loop stops at the
        // first one it finds.
        for (String hourOn : hourList) {

            if (!hourOn.isEmpty()) {

                hourStatus = true;
                break;
            }
        }

        tMelodyEvery.setText(App.String(hourStatus ?
                R.string.alarm_enabled : R.string.alarm_disabled));

        // Reuses the hours variable for the melody repeat label, built the same way as the
        // vibration label.
        hours = Alarm.melodyHours ? App.String(R.string.alarm_hours).toLowerCase() :
                Alarm.melodyNumber + " " + App.String(R.string.alarm_repeat);
        tMelodyNumber.setText(hours);
        tMelodyPause.setText(Alarm.melodyPause + " " + App.String(R.string.alarm_millesec));

        // Вывод на экран имени голоса
        tVoiceName.setText(!Alarm.voiceName.isEmpty() ?
                Alarm.voiceName : App.String(R.string.alarm_disabled));

        // Форматирование в настройках голосовых отчетов
        tVoiceFormat.setText(App.String(Alarm.voiceAmPm ?
                R.string.alarm_12hours : R.string.alarm_24hours));

        // Вывод на экран выбранных настроек голоса
        mBuilder.setLength(0);
        if (Alarm.voiceNow) {

            mBuilder.append(App.String(R.string.alarm_saynow)).append(", ");
        }
        if (Alarm.voiceExactly) {

            mBuilder.append(App.String(R.string.alarm_exactly)).append(", ");
        }
        if (Alarm.voiceExBefore) {

            mBuilder.append(App.String(R.string.alarm_exactlybefore)).append(", ");
        }
        if (Alarm.voiceHour) {

            mBuilder.append(App.String(R.string.alarm_sayhour)).append(", ");
        }
        if (Alarm.voiceMin) {

            mBuilder.append(App.String(R.string.alarm_saymin)).append(", ");
        }
        if (Alarm.voiceExAfter) {

            mBuilder.append(App.String(R.string.alarm_exactlyafter)).append(", ");
        }
        if (Alarm.sayName) {

            mBuilder.append(App.String(R.string.alarm_name)).append(", ");
        }
        mString = mBuilder.toString();
        tVoiceSays.setText(mString.isEmpty() ? "" : mString.substring(0, mString.length() - 2));

        // Вывод на экран паузы голосового отчета
        tVoicePause.setText(Alarm.voicePause + " " + App.String(R.string.alarm_millesec));

        // Вывод на экран игнорируемых режимов
        mBuilder.setLength(0);
        if (Alarm.ignoreSilent) {

            mBuilder.append(App.String(R.string.alarm_silent)).append("\r\n");
        }
        if (Alarm.ignoreMedia) {

            mBuilder.append(App.String(R.string.alarm_media)).append("\r\n");
        }
        mString = mBuilder.toString();
        // Here "\r\n" also has two characters, so the same two-character trim drops the last line
        // break; if neither mode is ignored the label reads disabled.
        tIgnore.setText(mString.isEmpty() ? App.String(R.string.alarm_disabled)
                : mString.substring(0, mString.length() - 2));

        // Вывод на экран выбранного звукового канала
        String channel = App.String(R.string.alarm_chalarm);
        // The alarm-channel label is the default; a stream that matches none of these constants
        // keeps it.
        if (Alarm.volumeChannel == AudioManager.STREAM_RING) {

            channel = App.String(R.string.alarm_chringtone);
        }
        else
            if (Alarm.volumeChannel == AudioManager.STREAM_MUSIC) {

            channel = App.String(R.string.alarm_chmedia);
        }
        else
            if (Alarm.volumeChannel == AudioManager.STREAM_NOTIFICATION) {

            channel = App.String(R.string.alarm_chnotice);
        }
        else
            if (Alarm.volumeChannel == AudioManager.STREAM_DTMF) {

            channel = App.String(R.string.alarm_dtmf);
        }
        else
            if (Alarm.volumeChannel == AudioManager.STREAM_SYSTEM) {

            channel = App.String(R.string.alarm_system);
        }
        else
            if (Alarm.volumeChannel == AudioManager.STREAM_VOICE_CALL) {

            channel = App.String(R.string.alarm_chcall);
        }
        tChannel.setText(channel);

        // Вывод на экран громкости в процентах
        AudioManager mManager = (AudioManager) Objects.requireNonNull(App.This.getSystemService(Context.AUDIO_SERVICE));
        // The maximum volume of the chosen stream turns the stored level into a percentage.
        int streamMax = mManager.getStreamMaxVolume(Alarm.volumeChannel);
        // The streamMax == 0 check keeps the division from running on a zero maximum; for example
        // level 5 of maximum 7 gives 500 / 7 = 71% with integer division.
        tVolume.setText(Alarm.volumeSystem || streamMax == 0 ?
                App.String(R.string.alarm_system).toLowerCase() :
                Alarm.volumeLevel * 100 / streamMax + "%");

        // Вывод на экран времени старта усиления звука

        mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.volumeStartHour);
        // Reuses mFormat from the start time, so the ramp times follow the same 12/24-hour choice.
        mCalendar.set(Calendar.MINUTE, Alarm.volumeStartMin);
        tVolumeStart.setText(mFormat.format(mCalendar.getTime()));

        // Вывод на экран времени окончания усиления звука
        mCalendar.set(Calendar.HOUR_OF_DAY, Alarm.volumeStopHour);
        mCalendar.set(Calendar.MINUTE, Alarm.volumeStopMin);
        tVolumeStop.setText(mFormat.format(mCalendar.getTime()));
    }

    // Создание начальных оповещений при первом запуске
    private void sendFirst() {

        // A stored MAIN_EVERY of 0 marks a first run; writing the current time right away with
        // commit, which is synchronous, keeps this block from running again on later launches.
        if (mShared.getLong("MAIN_EVERY", 0L) == 0L) {

            mEditor.putLong("MAIN_EVERY", System.currentTimeMillis()).commit();
            // Loads Alarmd before checking Alarms.Size(); seeding happens only when the count is
            // zero, so any existing alarms are never duplicated.
            Alarmd.Load();
            if (Alarms.Size() == 0) {

                // First seed: a default Alarm whose stop hour is changed to 21; each seed is
                // inserted into both Alarms and Alarmd.
                Alarm alarm = new Alarm();
                alarm.stopHour = 21;
                Alarms.Insert(alarm);
                Alarmd.Insert(alarm);

                // Выключенный будильник по будням
                Alarm alarmGuitar = new Alarm();
                // Second seed: an alarm-clock entry that starts disabled, has a preset melody and
                // excludes Saturday and Sunday, which leaves the weekdays on.
                alarmGuitar.alarm = true;
                alarmGuitar.enabled = false;
                alarmGuitar.melodyName = "Guitar";
                alarmGuitar.melodyData = "gutar";
                alarmGuitar.daySat = false;
                alarmGuitar.daySun = false;
                Alarms.Insert(alarmGuitar);
                Alarmd.Insert(alarmGuitar);
            }
        }
    }

    // Отправка отзыва по почте
    private void sendMail() {

        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject carries
        // the app name and version.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", App.String(R.string.app_mail), null));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                App.String(R.string.app_name) + " " + App.Version() + " Feedback");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can handle the intent, the exception is swallowed and nothing happens.
        try {

            startActivity(intent);
        } catch (Throwable e) {
        }
    }

    // Отображение списка оповещений из настроек
    private void showList() {

        // Убираем клавиатуру
        final InputMethodManager mManager = (InputMethodManager)
                Objects.requireNonNull(App.This.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hides the soft keyboard that the name field may have opened, using the settings
        // ScrollView's window token.
        mManager.hideSoftInputFromWindow(mScroll.getWindowToken(), 0);

        // Скрываем экран настроек и показываем список
        mScroll.setVisibility(View.GONE);
        // Emptying the ScrollView makes the next showItem see zero children and rebuild the
        // settings for the newly chosen alarm.
        mScroll.removeAllViews();
        mList.setVisibility(View.VISIBLE);

        // Обновляем список оповещений
        mAdapter.notifyDataSetChanged();

        // Убираем кнопку закрытия
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setHomeAsUpIndicator(null);
        Log.e("---", String.valueOf(mBackground));

        // Устанавливаем заголовок этого экрана
        mActionBar.setTitle(R.string.app_name);
        // The title is set to the plain name first and then replaced by the pro or plain title,
        // depending on App.ProCheck().
        if (App.ProCheck()) {

            mActionBar.setTitle(R.string.app_pro);
        } else {

            mActionBar.setTitle(R.string.app_name);
        }

        // Сброс выбранного оповещения
        if (Alarm != null) {

            // Clearing the selection and invalidating the menu lets the options menu be rebuilt
            // for the list state; later code that dereferences Alarm must not run while it is
            // null.
            Alarm = null;
            invalidateOptionsMenu();

            // Обновляем при необходимости визуально список
            mAdapter.notifyDataSetChanged();
        }
    }

    // Показываем настройки оповещения
    private void showItem() {

        // Builds the settings only when the ScrollView is empty, so calling this again without
        // showList in between keeps the views already built and their edits. Requires Alarm to be
        // non-null, because saveChecks and saveTexts read it.
        if (mScroll.getChildCount() == 0) {

            // Добавление настроек в окно
            mScroll.addView(createItem());

            // Called before saveChecks, whose setChecked calls can reach onCheckedChanged if this
            // activity is registered as the listener; that listener marks changes and scrolls only
            // when Visibility.isPauseOver() is true.
            Visibility.setPause();

            // Установка переключателей
            saveChecks();

            // Заполняем поля с настройками оповещения
            saveTexts();

            // Прокрутка настроек в начало
            new Handler().postDelayed(() ->
                    mScroll.fullScroll(ScrollView.FOCUS_UP), 20);
        }

        // Переключение на экран настроек с задержкой
        new Handler().postDelayed(() -> {

            // Устанавливаем видимость экрана
            mList.setVisibility(View.GONE);
            // Runs 200 ms after the call, on the thread that created the Handler, so the list
            // stays visible while the settings are being filled in; the 20 ms scroll to the top
            // above runs first.
            mScroll.setVisibility(View.VISIBLE);

            // Показываем кнопку закрытия
            mActionBar.setDisplayHomeAsUpEnabled(true);
            // The home button becomes a close icon, and the empty title leaves the toolbar free
            // for the settings screen.
            mActionBar.setHomeAsUpIndicator(R.drawable.ic_close);

            // Устанавливаем заголовок этого экрана
            mActionBar.setTitle("");
            invalidateOptionsMenu();
        }, 200);
    }

    // Установка переключателей по настройкам оповещения
    private void saveChecks() {

        // Установка переключателей
        cAlarm.setChecked(Alarm.alarm);
        cVibra.setChecked(Alarm.vibra);
        cMelody.setChecked(Alarm.melody);
        cVoice.setChecked(Alarm.voice);
        cRange.setChecked(Alarm.volumeRange);

        cFocus.setChecked(Alarm.playFocus);
        cSpeed.setChecked(Alarm.playSpeed);
        cNotify.setChecked(Alarm.playNotify);
        cNotifyHide.setChecked(Alarm.notifyHide);

        // Скрытие лишних настроек будильника
        oAlarmRestart.setVisibility(Alarm.alarm && Alarm.alarmSnooze);
        // Restart settings appear only for an alarm with snooze enabled, and the pause row only
        // when there is more than one repeat; for example a repeat of 1 hides it.
        oAlarmPause.setVisibility(Alarm.alarm && Alarm.alarmRepeat > 1);

        // Скрытие лишних настроек пауз
        oVibraPause.setVisibility(Alarm.voice || Alarm.melody ||
                Alarm.vibraHours || Alarm.vibraNumber > 1);
        // The vibration and melody pause rows appear whenever another signal follows (voice, or
        // melody for vibration) or the signal repeats by the hour or more than once; for example
        // voice off, melody off, vibraHours off and vibraNumber 1 hide the vibration pause.
        oMelodyPause.setVisibility(Alarm.voice ||
                Alarm.melodyHours || Alarm.melodyNumber > 1);

        // Скрытие лишних настроек громкости
        oRangeCheck.setVisibility(!Alarm.volumeSystem);
        // Ramp settings are shown only when volume is not left to the system; with the system
        // volume both the range switch and its rows are hidden.
        oRange.setVisibility(Alarm.volumeRange && !Alarm.volumeSystem);
    }

    // Переключатели
    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean state) {

        // Переключатели в настройках
        button.postDelayed(() -> {

                    // Runs 100 ms after the toggle through button.postDelayed, with the new state
                    // captured as a final value; the switch matches the switch's view id.
                    switch (button.getId()) {

                        // Включение будильника
                        case R.id.check_alarm:

                            // Only this case swallows exceptions from its updates; the other cases
                            // dereference Alarm directly.
                            try {

                                Alarm.alarm = state;
                                // The oStop rows are the inverse of the alarm-clock rows: turning
                                // the alarm on hides them and shows oAlarm.
                                oStop.setVisibility(!Alarm.alarm);
                                oAlarm.setVisibility(Alarm.alarm);

                                // Скрытие лишних настроек будильника
                                oAlarmRestart.setVisibility(Alarm.alarm && Alarm.alarmSnooze);
                                oAlarmPause.setVisibility(Alarm.alarm && Alarm.alarmRepeat > 1);
                            } catch (Throwable ignored) {
                            }
                            break;

                        // Включение вибрации сигналов
                        case R.id.check_vibra:
                            Alarm.vibra = state;
                            oVibra.setVisibility(Alarm.vibra);
                            break;

                        // Включение мелодий оповещений
                        case R.id.check_melody:
                            Alarm.melody = state;
                            oMelody.setVisibility(Alarm.melody);
                            // The before/after timing for vibration matters only when voice or
                            // melody follows it, so its row depends on both switches.
                            oVibraBefore.setVisibility(Alarm.voice || Alarm.melody);

                            // Скрытие лишних настроек
                            oVibraPause.setVisibility(Alarm.voice || Alarm.melody ||
                                    Alarm.vibraHours || Alarm.vibraNumber > 1);
                            oMelodyPause.setVisibility(Alarm.voice ||
                                    Alarm.melodyHours || Alarm.melodyNumber > 1);
                            oVolume.setVisibility(Alarm.voice ||
                                    Alarm.melody);
                            break;

                        // Включение голоса в оповещениях
                        case R.id.check_voice:
                            Alarm.voice = state;
                            oVoice.setVisibility(Alarm.voice);
                            // The melody before/after row is tied to voice alone, because it
                            // orders the melody against the spoken report.
                            oMelodyBefore.setVisibility(Alarm.voice);
                            oVibraBefore.setVisibility(Alarm.voice || Alarm.melody);

                            // Скрытие лишних настроек
                            oVibraPause.setVisibility(Alarm.voice || Alarm.melody ||
                                    Alarm.vibraHours || Alarm.vibraNumber > 1);
                            oMelodyPause.setVisibility(Alarm.voice ||
                                    Alarm.melodyHours || Alarm.melodyNumber > 1);
                            oVolume.setVisibility(Alarm.voice ||
                                    Alarm.melody);
                            break;

                        // Включение постепенного усиления звука
                        case R.id.check_range:
                            Alarm.volumeRange = state;
                            oRange.setVisibility(Alarm.volumeRange);

                            // Прокрутка настроек в конец
                            if (Visibility.isPauseOver() && state) {

                                // Scrolls to the bottom only for a real user enable after the
                                // pause, so that setting the switches in saveChecks does not move
                                // the view.
                                new Handler().postDelayed(() ->
                                        mScroll.fullScroll(ScrollView.FOCUS_DOWN), 20);
                            }
                            break;

                        // Включение фокуса звука
                        case R.id.check_focus:
                            Alarm.playFocus = state;
                            oFocus.setVisibility(Alarm.playFocus);
                            break;

                        case R.id.check_speed:
                                Alarm.playSpeed = state;
                                break;

                        // Включение уведомления
                        case R.id.check_notify:
                            Alarm.playNotify = state;
                            break;

                        // Скрытие уведомления
                        case R.id.check_notify_hide:
                            Alarm.notifyHide = state;
                            break;
                    }

                    // Помечаем на сохранение настроек
                    if (Visibility.isPauseOver() && !Alarm.changed) {

                        // Sets the flag once and rebuilds the options menu only on the first
                        // change after the pause; later toggles leave it set, and setup-time calls
                        // before the pause ends do not mark the alarm.
                        Alarm.changed = true;
                        invalidateOptionsMenu();
                    }
                },
                100);
    }

}
