/*
 * Lets the user pick weekdays through a dialog shown as soon as the activity is created. It stores
 * one boolean per day in the shared preference file. A day with no stored value reads as true, so
 * all seven start out chosen. The checked array is the working copy: ticks change it, Ok writes it
 * out, and cancel discards it.
 */
package calbero.beep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.DateFormatSymbols;

public class WeekActivity extends Activity {

  /**
   * Same file name as in ServiceUtils and Widget, so these day flags share a store with the
   * interval and play settings.
   */
  public final static String USER_PREFERENCE = "BEEP_PREFERENCES";

  public final static String PREF_MONDAY = "PREF_MONDAY";

  public final static String PREF_TUESDAY = "PREF_TUESDAY";

  public final static String PREF_WEDNESDAY = "PREF_WEDNESDAY";

  public final static String PREF_THURSDAY = "PREF_THURSDAY";

  public final static String PREF_FRIDAY = "PREF_FRIDAY";

  public final static String PREF_SATURDAY = "PREF_SATURDAY";

  public final static String PREF_SUNDAY = "PREF_SUNDAY";

  SharedPreferences prefs;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is shown behind the dialog.
    setContentView(R.layout.main);
    prefs = this.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
    Weeks();
  }

  /**
   * Shows a multi-choice dialog of weekdays; choices are saved only when Ok is pressed, then the
   * activity closes. Cancelling the dialog closes it unsaved.
   */
  private void Weeks() {
    DateFormatSymbols dfs = new DateFormatSymbols();
    // getWeekdays is indexed by the Calendar day constants: index 0 is unused, 1 is Sunday and 7
    // is Saturday, so weekDays[2] is Monday. Names come from the default locale.
    String weekDays[] = dfs.getWeekdays();
    // Monday first, Sunday last
    final String[] values = new String[] { weekDays[2], weekDays[3], weekDays[4], weekDays[5], weekDays[6], weekDays[7], weekDays[1] };
    // The order must match values and the indices written on Ok: checked[0] is Monday and
    // checked[6] is Sunday.
    final boolean[] checked = new boolean[] {
        prefs.getBoolean(PREF_MONDAY, true), prefs.getBoolean(PREF_TUESDAY, true), prefs.getBoolean(PREF_WEDNESDAY, true),
        prefs.getBoolean(PREF_THURSDAY, true), prefs.getBoolean(PREF_FRIDAY, true), prefs.getBoolean(PREF_SATURDAY, true),
        prefs.getBoolean(PREF_SUNDAY, true) };
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.weeks);
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_MONDAY, checked[0]);
        editor.putBoolean(PREF_TUESDAY, checked[1]);
        editor.putBoolean(PREF_WEDNESDAY, checked[2]);
        editor.putBoolean(PREF_THURSDAY, checked[3]);
        editor.putBoolean(PREF_FRIDAY, checked[4]);
        editor.putBoolean(PREF_SATURDAY, checked[5]);
        editor.putBoolean(PREF_SUNDAY, checked[6]);
        editor.commit();
        // Closes the activity once the seven flags are committed.
        finish();
      }
    });
    // The same array supplies the initial ticks and is updated by the listener, which indexes it
    // by position in values.
    builder.setMultiChoiceItems(values, checked, new DialogInterface.OnMultiChoiceClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        finish();
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();

  }
}
