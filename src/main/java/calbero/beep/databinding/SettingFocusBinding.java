/*
 * Gives typed access to eight child views of the setting_focus layout under a LinearLayout root.
 * They are a CheckBox trio, two option LinearLayouts and one TextView, TextView and LinearLayout
 * trio. inflate builds the layout and passes its root to bind, which resolves each id in field
 * order. The binding is built only when all eight exist; otherwise bind throws with the first
 * missing id's name.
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

public final class SettingFocusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * checkFocus, checkFocusC and checkFocusL bind a CheckBox, a TextView and a LinearLayout from
   * ids check_focus, check_focus_c and check_focus_l.
   */
  @NonNull
  public final CheckBox checkFocus;

  @NonNull
  public final TextView checkFocusC;

  @NonNull
  public final LinearLayout checkFocusL;

  /**
   * optionFocus and optionFocusBefore are plain LinearLayouts, each with no paired C or L view.
   */
  @NonNull
  public final LinearLayout optionFocus;

  @NonNull
  public final LinearLayout optionFocusBefore;

  @NonNull
  public final TextView textFocusBefore;

  @NonNull
  public final TextView textFocusBeforeC;

  @NonNull
  public final LinearLayout textFocusBeforeL;

  /**
   * Parameters follow field order and must match bind's argument order. Several TextViews and
   * LinearLayouts sit side by side, so a swap would compile but wire the wrong views.
   */
  private SettingFocusBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkFocus,
      @NonNull TextView checkFocusC, @NonNull LinearLayout checkFocusL,
      @NonNull LinearLayout optionFocus, @NonNull LinearLayout optionFocusBefore,
      @NonNull TextView textFocusBefore, @NonNull TextView textFocusBeforeC,
      @NonNull LinearLayout textFocusBeforeL) {
    this.rootView = rootView;
    this.checkFocus = checkFocus;
    this.checkFocusC = checkFocusC;
    this.checkFocusL = checkFocusL;
    this.optionFocus = optionFocus;
    this.optionFocusBefore = optionFocusBefore;
    this.textFocusBefore = textFocusBefore;
    this.textFocusBeforeC = textFocusBeforeC;
    this.textFocusBeforeL = textFocusBeforeL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingFocusBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent-derived layout params; the root stays detached until a caller adds
    // it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingFocusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False stops the inflater from attaching while a non-null parent still shapes layout params,
    // so one root path leads into bind.
    View root = inflater.inflate(R.layout.setting_focus, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingFocusBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // If check_focus and text_focus_before are both missing, only check_focus is reported, since
      // the first break skips every later lookup.
      id = R.id.check_focus;
      CheckBox checkFocus = ViewBindings.findChildViewById(rootView, id);
      if (checkFocus == null) {
        break missingId;
      }

      id = R.id.check_focus_c;
      TextView checkFocusC = ViewBindings.findChildViewById(rootView, id);
      if (checkFocusC == null) {
        break missingId;
      }

      id = R.id.check_focus_l;
      LinearLayout checkFocusL = ViewBindings.findChildViewById(rootView, id);
      if (checkFocusL == null) {
        break missingId;
      }

      id = R.id.option_focus;
      LinearLayout optionFocus = ViewBindings.findChildViewById(rootView, id);
      if (optionFocus == null) {
        break missingId;
      }

      id = R.id.option_focus_before;
      LinearLayout optionFocusBefore = ViewBindings.findChildViewById(rootView, id);
      if (optionFocusBefore == null) {
        break missingId;
      }

      id = R.id.text_focus_before;
      TextView textFocusBefore = ViewBindings.findChildViewById(rootView, id);
      if (textFocusBefore == null) {
        break missingId;
      }

      id = R.id.text_focus_before_c;
      TextView textFocusBeforeC = ViewBindings.findChildViewById(rootView, id);
      if (textFocusBeforeC == null) {
        break missingId;
      }

      id = R.id.text_focus_before_l;
      LinearLayout textFocusBeforeL = ViewBindings.findChildViewById(rootView, id);
      if (textFocusBeforeL == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout, even after all
      // eight children resolved.
      return new SettingFocusBinding((LinearLayout) rootView, checkFocus, checkFocusC, checkFocusL,
          optionFocus, optionFocusBefore, textFocusBefore, textFocusBeforeC, textFocusBeforeL);
    }
    // getResourceName converts the failing id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
