/*
 * Gives typed access to 31 child views of the setting_alarm layout under a LinearLayout root. Most
 * are grouped by name: a CheckBox trio, four option LinearLayouts, and eight TextView, TextView
 * and LinearLayout trios. inflate builds the layout and passes the root to bind. bind searches the
 * ids in field order and builds the binding only once every one resolves. A single missing id
 * makes bind throw instead of returning a partly filled binding, so every public field is non-null
 * on any binding that exists.
 */
package calbero.beep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calbero.beep.R;

public final class SettingAlarmBinding implements ViewBinding {
  /**
   * The same object passed to bind, cast to LinearLayout; getRoot hands it out, and it is the view
   * to add to a container or set as content.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * checkAlarm, checkAlarmC and checkAlarmL bind a CheckBox, a TextView and a LinearLayout from
   * ids check_alarm, check_alarm_c and check_alarm_l. This is the only trio whose first member is
   * a CheckBox.
   */
  @NonNull
  public final CheckBox checkAlarm;

  @NonNull
  public final TextView checkAlarmC;

  @NonNull
  public final LinearLayout checkAlarmL;

  /**
   * optionAlarm, optionAlarmPause, optionAlarmRestart and optionStop are LinearLayouts without
   * paired C or L views, unlike the groups around them.
   */
  @NonNull
  public final LinearLayout optionAlarm;

  @NonNull
  public final LinearLayout optionAlarmPause;

  @NonNull
  public final LinearLayout optionAlarmRestart;

  @NonNull
  public final LinearLayout optionStop;

  /**
   * From here on, eight name groups (buttons, pause, repeat, restart, days, interval, start, stop)
   * each bind a TextView, a TextView with suffix C and a LinearLayout with suffix L. Their ids end
   * in nothing, _c and _l.
   */
  @NonNull
  public final TextView textAlarmButtons;

  @NonNull
  public final TextView textAlarmButtonsC;

  @NonNull
  public final LinearLayout textAlarmButtonsL;

  @NonNull
  public final TextView textAlarmPause;

  @NonNull
  public final TextView textAlarmPauseC;

  @NonNull
  public final LinearLayout textAlarmPauseL;

  @NonNull
  public final TextView textAlarmRepeat;

  @NonNull
  public final TextView textAlarmRepeatC;

  @NonNull
  public final LinearLayout textAlarmRepeatL;

  @NonNull
  public final TextView textAlarmRestart;

  @NonNull
  public final TextView textAlarmRestartC;

  @NonNull
  public final LinearLayout textAlarmRestartL;

  @NonNull
  public final TextView textDays;

  @NonNull
  public final TextView textDaysC;

  @NonNull
  public final LinearLayout textDaysL;

  @NonNull
  public final TextView textInterval;

  @NonNull
  public final TextView textIntervalC;

  @NonNull
  public final LinearLayout textIntervalL;

  @NonNull
  public final TextView textStart;

  @NonNull
  public final TextView textStartC;

  @NonNull
  public final LinearLayout textStartL;

  @NonNull
  public final TextView textStop;

  @NonNull
  public final TextView textStopC;

  @NonNull
  public final LinearLayout textStopL;

  /**
   * The constructor takes the root plus 31 views in field order, and bind passes them in that
   * order. Neighbouring parameters often share a type, so a misplaced TextView would compile yet
   * wire the wrong view.
   */
  private SettingAlarmBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkAlarm,
      @NonNull TextView checkAlarmC, @NonNull LinearLayout checkAlarmL,
      @NonNull LinearLayout optionAlarm, @NonNull LinearLayout optionAlarmPause,
      @NonNull LinearLayout optionAlarmRestart, @NonNull LinearLayout optionStop,
      @NonNull TextView textAlarmButtons, @NonNull TextView textAlarmButtonsC,
      @NonNull LinearLayout textAlarmButtonsL, @NonNull TextView textAlarmPause,
      @NonNull TextView textAlarmPauseC, @NonNull LinearLayout textAlarmPauseL,
      @NonNull TextView textAlarmRepeat, @NonNull TextView textAlarmRepeatC,
      @NonNull LinearLayout textAlarmRepeatL, @NonNull TextView textAlarmRestart,
      @NonNull TextView textAlarmRestartC, @NonNull LinearLayout textAlarmRestartL,
      @NonNull TextView textDays, @NonNull TextView textDaysC, @NonNull LinearLayout textDaysL,
      @NonNull TextView textInterval, @NonNull TextView textIntervalC,
      @NonNull LinearLayout textIntervalL, @NonNull TextView textStart,
      @NonNull TextView textStartC, @NonNull LinearLayout textStartL,
      @NonNull TextView textStop, @NonNull TextView textStopC, @NonNull LinearLayout textStopL) {
    this.rootView = rootView;
    this.checkAlarm = checkAlarm;
    this.checkAlarmC = checkAlarmC;
    this.checkAlarmL = checkAlarmL;
    this.optionAlarm = optionAlarm;
    this.optionAlarmPause = optionAlarmPause;
    this.optionAlarmRestart = optionAlarmRestart;
    this.optionStop = optionStop;
    this.textAlarmButtons = textAlarmButtons;
    this.textAlarmButtonsC = textAlarmButtonsC;
    this.textAlarmButtonsL = textAlarmButtonsL;
    this.textAlarmPause = textAlarmPause;
    this.textAlarmPauseC = textAlarmPauseC;
    this.textAlarmPauseL = textAlarmPauseL;
    this.textAlarmRepeat = textAlarmRepeat;
    this.textAlarmRepeatC = textAlarmRepeatC;
    this.textAlarmRepeatL = textAlarmRepeatL;
    this.textAlarmRestart = textAlarmRestart;
    this.textAlarmRestartC = textAlarmRestartC;
    this.textAlarmRestartL = textAlarmRestartL;
    this.textDays = textDays;
    this.textDaysC = textDaysC;
    this.textDaysL = textDaysL;
    this.textInterval = textInterval;
    this.textIntervalC = textIntervalC;
    this.textIntervalL = textIntervalL;
    this.textStart = textStart;
    this.textStartC = textStartC;
    this.textStartL = textStartL;
    this.textStop = textStop;
    this.textStopC = textStopC;
    this.textStopL = textStopL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root carries no parent-derived layout
    // params until it is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; a non-null parent still yields layout
    // params that fit it. Attachment is done by hand so the same root always goes to bind.
    View root = inflater.inflate(R.layout.setting_alarm, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then a null parent throws
      // NullPointerException here before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingAlarmBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each of the 31 steps stores its id in id before searching, so when a break fires, id holds
    // exactly the id that failed and nothing later is searched.
    missingId: {
      id = R.id.check_alarm;
      CheckBox checkAlarm = ViewBindings.findChildViewById(rootView, id);
      if (checkAlarm == null) {
        break missingId;
      }

      // For example, if check_alarm exists but check_alarm_c does not, the break leaves id as
      // R.id.check_alarm_c. The exception then names that view, and check_alarm_l and the rest are
      // never looked up.
      id = R.id.check_alarm_c;
      TextView checkAlarmC = ViewBindings.findChildViewById(rootView, id);
      if (checkAlarmC == null) {
        break missingId;
      }

      id = R.id.check_alarm_l;
      LinearLayout checkAlarmL = ViewBindings.findChildViewById(rootView, id);
      if (checkAlarmL == null) {
        break missingId;
      }

      // The option lookups come after the checkAlarm trio and before the text trios, matching
      // field and constructor order; adding a view means updating all three places consistently.
      id = R.id.option_alarm;
      LinearLayout optionAlarm = ViewBindings.findChildViewById(rootView, id);
      if (optionAlarm == null) {
        break missingId;
      }

      id = R.id.option_alarm_pause;
      LinearLayout optionAlarmPause = ViewBindings.findChildViewById(rootView, id);
      if (optionAlarmPause == null) {
        break missingId;
      }

      id = R.id.option_alarm_restart;
      LinearLayout optionAlarmRestart = ViewBindings.findChildViewById(rootView, id);
      if (optionAlarmRestart == null) {
        break missingId;
      }

      id = R.id.option_stop;
      LinearLayout optionStop = ViewBindings.findChildViewById(rootView, id);
      if (optionStop == null) {
        break missingId;
      }

      // The eight text trios are searched in declaration order, buttons first and stop last. A
      // layout missing several of them reports only the earliest in this order.
      id = R.id.text_alarm_buttons;
      TextView textAlarmButtons = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmButtons == null) {
        break missingId;
      }

      id = R.id.text_alarm_buttons_c;
      TextView textAlarmButtonsC = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmButtonsC == null) {
        break missingId;
      }

      id = R.id.text_alarm_buttons_l;
      LinearLayout textAlarmButtonsL = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmButtonsL == null) {
        break missingId;
      }

      id = R.id.text_alarm_pause;
      TextView textAlarmPause = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmPause == null) {
        break missingId;
      }

      id = R.id.text_alarm_pause_c;
      TextView textAlarmPauseC = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmPauseC == null) {
        break missingId;
      }

      id = R.id.text_alarm_pause_l;
      LinearLayout textAlarmPauseL = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmPauseL == null) {
        break missingId;
      }

      id = R.id.text_alarm_repeat;
      TextView textAlarmRepeat = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmRepeat == null) {
        break missingId;
      }

      id = R.id.text_alarm_repeat_c;
      TextView textAlarmRepeatC = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmRepeatC == null) {
        break missingId;
      }

      id = R.id.text_alarm_repeat_l;
      LinearLayout textAlarmRepeatL = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmRepeatL == null) {
        break missingId;
      }

      id = R.id.text_alarm_restart;
      TextView textAlarmRestart = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmRestart == null) {
        break missingId;
      }

      id = R.id.text_alarm_restart_c;
      TextView textAlarmRestartC = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmRestartC == null) {
        break missingId;
      }

      id = R.id.text_alarm_restart_l;
      LinearLayout textAlarmRestartL = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmRestartL == null) {
        break missingId;
      }

      id = R.id.text_days;
      TextView textDays = ViewBindings.findChildViewById(rootView, id);
      if (textDays == null) {
        break missingId;
      }

      id = R.id.text_days_c;
      TextView textDaysC = ViewBindings.findChildViewById(rootView, id);
      if (textDaysC == null) {
        break missingId;
      }

      id = R.id.text_days_l;
      LinearLayout textDaysL = ViewBindings.findChildViewById(rootView, id);
      if (textDaysL == null) {
        break missingId;
      }

      id = R.id.text_interval;
      TextView textInterval = ViewBindings.findChildViewById(rootView, id);
      if (textInterval == null) {
        break missingId;
      }

      id = R.id.text_interval_c;
      TextView textIntervalC = ViewBindings.findChildViewById(rootView, id);
      if (textIntervalC == null) {
        break missingId;
      }

      id = R.id.text_interval_l;
      LinearLayout textIntervalL = ViewBindings.findChildViewById(rootView, id);
      if (textIntervalL == null) {
        break missingId;
      }

      id = R.id.text_start;
      TextView textStart = ViewBindings.findChildViewById(rootView, id);
      if (textStart == null) {
        break missingId;
      }

      id = R.id.text_start_c;
      TextView textStartC = ViewBindings.findChildViewById(rootView, id);
      if (textStartC == null) {
        break missingId;
      }

      id = R.id.text_start_l;
      LinearLayout textStartL = ViewBindings.findChildViewById(rootView, id);
      if (textStartL == null) {
        break missingId;
      }

      id = R.id.text_stop;
      TextView textStop = ViewBindings.findChildViewById(rootView, id);
      if (textStop == null) {
        break missingId;
      }

      id = R.id.text_stop_c;
      TextView textStopC = ViewBindings.findChildViewById(rootView, id);
      if (textStopC == null) {
        break missingId;
      }

      id = R.id.text_stop_l;
      LinearLayout textStopL = ViewBindings.findChildViewById(rootView, id);
      if (textStopL == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout. This check comes
      // after all 31 lookups, so a wrong root type surfaces only when every child was found.
      return new SettingAlarmBinding((LinearLayout) rootView, checkAlarm, checkAlarmC, checkAlarmL,
          optionAlarm, optionAlarmPause, optionAlarmRestart, optionStop, textAlarmButtons,
          textAlarmButtonsC, textAlarmButtonsL, textAlarmPause, textAlarmPauseC, textAlarmPauseL,
          textAlarmRepeat, textAlarmRepeatC, textAlarmRepeatL, textAlarmRestart, textAlarmRestartC,
          textAlarmRestartL, textDays, textDaysC, textDaysL, textInterval, textIntervalC,
          textIntervalL, textStart, textStartC, textStartL, textStop, textStopC, textStopL);
    }
    // getResourceName turns the failing int id into its package:type/entry name. The String reuses
    // the label's name, which Java allows since labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
