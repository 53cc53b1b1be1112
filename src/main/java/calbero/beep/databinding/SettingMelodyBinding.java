/*
 * Wraps the setting_melody layout in one object whose final fields hold typed references to its
 * LinearLayout root and 21 child views: one CheckBox, eleven TextViews and nine LinearLayouts.
 * Callers either inflate the layout through the two inflate overloads, which both end in bind, or
 * pass an already inflated view straight to bind. bind looks up every child by id in a fixed order
 * and calls the private constructor only once all 21 are found, so no field is ever null. At the
 * first missing view, the lookup stops and throws a NullPointerException naming that id.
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

/**
 * Implements ViewBinding so code written against that interface can reach the root through
 * getRoot; instances come only from bind, because the constructor is private.
 */
public final class SettingMelodyBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the view it receives to LinearLayout, so a root of any other
   * type fails with ClassCastException after the child lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is final and set once in the constructor, so a binding keeps pointing
   * at the views it was built from; the C and L suffixes mirror the ids check_melody_c,
   * check_melody_l and so on.
   */
  @NonNull
  public final CheckBox checkMelody;

  @NonNull
  public final TextView checkMelodyC;

  @NonNull
  public final LinearLayout checkMelodyL;

  @NonNull
  public final LinearLayout optionMelody;

  @NonNull
  public final LinearLayout optionMelodyBefore;

  @NonNull
  public final LinearLayout optionMelodyPause;

  @NonNull
  public final TextView textMelodyBefore;

  @NonNull
  public final TextView textMelodyBeforeC;

  @NonNull
  public final LinearLayout textMelodyBeforeL;

  @NonNull
  public final TextView textMelodyEvery;

  @NonNull
  public final TextView textMelodyEveryC;

  @NonNull
  public final LinearLayout textMelodyEveryL;

  @NonNull
  public final TextView textMelodyName;

  @NonNull
  public final TextView textMelodyNameC;

  @NonNull
  public final LinearLayout textMelodyNameL;

  @NonNull
  public final TextView textMelodyNumber;

  @NonNull
  public final TextView textMelodyNumberC;

  @NonNull
  public final LinearLayout textMelodyNumberL;

  @NonNull
  public final TextView textMelodyPause;

  @NonNull
  public final TextView textMelodyPauseC;

  @NonNull
  public final LinearLayout textMelodyPauseL;

  /**
   * Only stores its arguments; all checking happens in bind, which passes the views in the same
   * order as the fields are declared.
   */
  private SettingMelodyBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkMelody,
      @NonNull TextView checkMelodyC, @NonNull LinearLayout checkMelodyL,
      @NonNull LinearLayout optionMelody, @NonNull LinearLayout optionMelodyBefore,
      @NonNull LinearLayout optionMelodyPause, @NonNull TextView textMelodyBefore,
      @NonNull TextView textMelodyBeforeC, @NonNull LinearLayout textMelodyBeforeL,
      @NonNull TextView textMelodyEvery, @NonNull TextView textMelodyEveryC,
      @NonNull LinearLayout textMelodyEveryL, @NonNull TextView textMelodyName,
      @NonNull TextView textMelodyNameC, @NonNull LinearLayout textMelodyNameL,
      @NonNull TextView textMelodyNumber, @NonNull TextView textMelodyNumberC,
      @NonNull LinearLayout textMelodyNumberL, @NonNull TextView textMelodyPause,
      @NonNull TextView textMelodyPauseC, @NonNull LinearLayout textMelodyPauseL) {
    this.rootView = rootView;
    this.checkMelody = checkMelody;
    this.checkMelodyC = checkMelodyC;
    this.checkMelodyL = checkMelodyL;
    this.optionMelody = optionMelody;
    this.optionMelodyBefore = optionMelodyBefore;
    this.optionMelodyPause = optionMelodyPause;
    this.textMelodyBefore = textMelodyBefore;
    this.textMelodyBeforeC = textMelodyBeforeC;
    this.textMelodyBeforeL = textMelodyBeforeL;
    this.textMelodyEvery = textMelodyEvery;
    this.textMelodyEveryC = textMelodyEveryC;
    this.textMelodyEveryL = textMelodyEveryL;
    this.textMelodyName = textMelodyName;
    this.textMelodyNameC = textMelodyNameC;
    this.textMelodyNameL = textMelodyNameL;
    this.textMelodyNumber = textMelodyNumber;
    this.textMelodyNumberC = textMelodyNumberC;
    this.textMelodyNumberL = textMelodyNumberL;
    this.textMelodyPause = textMelodyPause;
    this.textMelodyPauseC = textMelodyPauseC;
    this.textMelodyPauseL = textMelodyPauseL;
  }

  /**
   * Returns the view that was given to bind; after inflate with attachToParent false, the caller
   * still has to add this view to a parent itself.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent: the inflated root gets no layout params from a container and stays
   * unattached, so it shows only once the caller adds getRoot() somewhere.
   */
  @NonNull
  public static SettingMelodyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates setting_melody and binds it; parent may be null only when attachToParent is false,
   * since attaching calls parent.addView.
   */
  @NonNull
  public static SettingMelodyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent without adding the view, so the returned view is the layout root rather than parent.
    View root = inflater.inflate(R.layout.setting_melody, parent, false);
    // Attaching separately, after inflation, keeps root as the value handed to bind in both cases.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks that rootView contains every required child and builds the binding from them; works on
   * any view already inflated from setting_melody, not only on one coming from inflate.
   */
  @NonNull
  public static SettingMelodyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets each failed lookup jump to the error code after it while id still
    // holds the id that was not found; reaching the return inside means every lookup succeeded.
    missingId: {
      id = R.id.check_melody;
      // findChildViewById searches the children of rootView and returns null when none has this
      // id; the result is assigned to CheckBox, so a child of another class under this id throws
      // ClassCastException.
      CheckBox checkMelody = ViewBindings.findChildViewById(rootView, id);
      if (checkMelody == null) {
        break missingId;
      }

      // Lookups run in declaration order, so when several views are missing the error names the
      // first one, here check_melody before check_melody_c.
      id = R.id.check_melody_c;
      TextView checkMelodyC = ViewBindings.findChildViewById(rootView, id);
      if (checkMelodyC == null) {
        break missingId;
      }

      id = R.id.check_melody_l;
      LinearLayout checkMelodyL = ViewBindings.findChildViewById(rootView, id);
      if (checkMelodyL == null) {
        break missingId;
      }

      id = R.id.option_melody;
      LinearLayout optionMelody = ViewBindings.findChildViewById(rootView, id);
      if (optionMelody == null) {
        break missingId;
      }

      id = R.id.option_melody_before;
      LinearLayout optionMelodyBefore = ViewBindings.findChildViewById(rootView, id);
      if (optionMelodyBefore == null) {
        break missingId;
      }

      id = R.id.option_melody_pause;
      LinearLayout optionMelodyPause = ViewBindings.findChildViewById(rootView, id);
      if (optionMelodyPause == null) {
        break missingId;
      }

      id = R.id.text_melody_before;
      TextView textMelodyBefore = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyBefore == null) {
        break missingId;
      }

      id = R.id.text_melody_before_c;
      TextView textMelodyBeforeC = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyBeforeC == null) {
        break missingId;
      }

      id = R.id.text_melody_before_l;
      LinearLayout textMelodyBeforeL = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyBeforeL == null) {
        break missingId;
      }

      id = R.id.text_melody_every;
      TextView textMelodyEvery = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyEvery == null) {
        break missingId;
      }

      id = R.id.text_melody_every_c;
      TextView textMelodyEveryC = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyEveryC == null) {
        break missingId;
      }

      id = R.id.text_melody_every_l;
      LinearLayout textMelodyEveryL = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyEveryL == null) {
        break missingId;
      }

      id = R.id.text_melody_name;
      TextView textMelodyName = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyName == null) {
        break missingId;
      }

      id = R.id.text_melody_name_c;
      TextView textMelodyNameC = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyNameC == null) {
        break missingId;
      }

      id = R.id.text_melody_name_l;
      LinearLayout textMelodyNameL = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyNameL == null) {
        break missingId;
      }

      // Each step overwrites id before its lookup, which is what lets the error path report
      // exactly the view that failed.
      id = R.id.text_melody_number;
      TextView textMelodyNumber = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyNumber == null) {
        break missingId;
      }

      id = R.id.text_melody_number_c;
      TextView textMelodyNumberC = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyNumberC == null) {
        break missingId;
      }

      id = R.id.text_melody_number_l;
      LinearLayout textMelodyNumberL = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyNumberL == null) {
        break missingId;
      }

      id = R.id.text_melody_pause;
      TextView textMelodyPause = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyPause == null) {
        break missingId;
      }

      id = R.id.text_melody_pause_c;
      TextView textMelodyPauseC = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyPauseC == null) {
        break missingId;
      }

      id = R.id.text_melody_pause_l;
      LinearLayout textMelodyPauseL = ViewBindings.findChildViewById(rootView, id);
      if (textMelodyPauseL == null) {
        break missingId;
      }

      // All 21 children exist at this point; the cast fails with ClassCastException if the layout
      // root is not a LinearLayout.
      return new SettingMelodyBinding((LinearLayout) rootView, checkMelody, checkMelodyC,
          checkMelodyL, optionMelody, optionMelodyBefore, optionMelodyPause, textMelodyBefore,
          textMelodyBeforeC, textMelodyBeforeL, textMelodyEvery, textMelodyEveryC, textMelodyEveryL,
          textMelodyName, textMelodyNameC, textMelodyNameL, textMelodyNumber, textMelodyNumberC,
          textMelodyNumberL, textMelodyPause, textMelodyPauseC, textMelodyPauseL);
    }
    // id holds the last id tried, the one that came back null; getResourceName turns it into a
    // package:type/entry name, for example one ending in id/text_melody_pause_l when only that
    // final view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here with a NullPointerException makes a broken layout fail at bind time, not later
    // when one of the fields is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
