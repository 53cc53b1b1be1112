/*
 * Wraps the setting_vibra layout in one object whose final fields hold its LinearLayout root and
 * 18 child views: one CheckBox, nine TextViews and eight LinearLayouts. The inflate overloads
 * build the view tree and pass its root to bind; bind can also be called directly on a view
 * inflated from this layout. bind looks up each child by id in declaration order and calls the
 * private constructor only after all 18 are found. The first id that comes back null ends the
 * search with a NullPointerException naming it.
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
 * Instances come only from bind, since the constructor is private; getRoot satisfies ViewBinding.
 */
public final class SettingVibraBinding implements ViewBinding {
  /**
   * Set from the view given to bind after a cast, so it is always the same object as that view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkVibra;

  @NonNull
  public final TextView checkVibraC;

  @NonNull
  public final LinearLayout checkVibraL;

  /**
   * Container fields such as this one are typed LinearLayout; bind assigns each lookup result to
   * the field's type, so the layout must keep those views as LinearLayouts or binding throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout optionVibra;

  @NonNull
  public final LinearLayout optionVibraBefore;

  @NonNull
  public final LinearLayout optionVibraPause;

  @NonNull
  public final TextView textVibraBefore;

  @NonNull
  public final TextView textVibraBeforeC;

  @NonNull
  public final LinearLayout textVibraBeforeL;

  /**
   * The Duration group stands where the melody layout has Every, and still uses the same plain, C
   * and L triple of TextView, TextView and LinearLayout.
   */
  @NonNull
  public final TextView textVibraDuration;

  @NonNull
  public final TextView textVibraDurationC;

  @NonNull
  public final LinearLayout textVibraDurationL;

  @NonNull
  public final TextView textVibraNumber;

  @NonNull
  public final TextView textVibraNumberC;

  @NonNull
  public final LinearLayout textVibraNumberL;

  @NonNull
  public final TextView textVibraPause;

  @NonNull
  public final TextView textVibraPauseC;

  @NonNull
  public final LinearLayout textVibraPauseL;

  /**
   * Only stores its arguments; bind has already checked every view, passing them in field
   * declaration order.
   */
  private SettingVibraBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkVibra,
      @NonNull TextView checkVibraC, @NonNull LinearLayout checkVibraL,
      @NonNull LinearLayout optionVibra, @NonNull LinearLayout optionVibraBefore,
      @NonNull LinearLayout optionVibraPause, @NonNull TextView textVibraBefore,
      @NonNull TextView textVibraBeforeC, @NonNull LinearLayout textVibraBeforeL,
      @NonNull TextView textVibraDuration, @NonNull TextView textVibraDurationC,
      @NonNull LinearLayout textVibraDurationL, @NonNull TextView textVibraNumber,
      @NonNull TextView textVibraNumberC, @NonNull LinearLayout textVibraNumberL,
      @NonNull TextView textVibraPause, @NonNull TextView textVibraPauseC,
      @NonNull LinearLayout textVibraPauseL) {
    this.rootView = rootView;
    this.checkVibra = checkVibra;
    this.checkVibraC = checkVibraC;
    this.checkVibraL = checkVibraL;
    this.optionVibra = optionVibra;
    this.optionVibraBefore = optionVibraBefore;
    this.optionVibraPause = optionVibraPause;
    this.textVibraBefore = textVibraBefore;
    this.textVibraBeforeC = textVibraBeforeC;
    this.textVibraBeforeL = textVibraBeforeL;
    this.textVibraDuration = textVibraDuration;
    this.textVibraDurationC = textVibraDurationC;
    this.textVibraDurationL = textVibraDurationL;
    this.textVibraNumber = textVibraNumber;
    this.textVibraNumberC = textVibraNumberC;
    this.textVibraNumberL = textVibraNumberL;
    this.textVibraPause = textVibraPause;
    this.textVibraPauseC = textVibraPauseC;
    this.textVibraPauseL = textVibraPauseL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root stays unattached and has no container layout params; the
   * caller adds getRoot() where it should appear.
   */
  @NonNull
  public static SettingVibraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates setting_vibra and binds it; attachToParent true requires a non-null parent, because
   * attaching calls parent.addView.
   */
  @NonNull
  public static SettingVibraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself, which is what bind
    // expects, while parent still shapes its layout params.
    View root = inflater.inflate(R.layout.setting_vibra, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Validates that every required child exists under rootView before building the binding; views
   * of a different layout fail on the first absent id.
   */
  @NonNull
  public static SettingVibraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup leaves this block with id set to the missing view, skipping the return
    // and reaching the exception below.
    missingId: {
      id = R.id.check_vibra;
      // findChildViewById returns null when no child of rootView has this id, which is the only
      // case that breaks out of the block.
      CheckBox checkVibra = ViewBindings.findChildViewById(rootView, id);
      if (checkVibra == null) {
        break missingId;
      }

      id = R.id.check_vibra_c;
      TextView checkVibraC = ViewBindings.findChildViewById(rootView, id);
      if (checkVibraC == null) {
        break missingId;
      }

      id = R.id.check_vibra_l;
      LinearLayout checkVibraL = ViewBindings.findChildViewById(rootView, id);
      if (checkVibraL == null) {
        break missingId;
      }

      id = R.id.option_vibra;
      LinearLayout optionVibra = ViewBindings.findChildViewById(rootView, id);
      if (optionVibra == null) {
        break missingId;
      }

      id = R.id.option_vibra_before;
      LinearLayout optionVibraBefore = ViewBindings.findChildViewById(rootView, id);
      if (optionVibraBefore == null) {
        break missingId;
      }

      id = R.id.option_vibra_pause;
      LinearLayout optionVibraPause = ViewBindings.findChildViewById(rootView, id);
      if (optionVibraPause == null) {
        break missingId;
      }

      id = R.id.text_vibra_before;
      TextView textVibraBefore = ViewBindings.findChildViewById(rootView, id);
      if (textVibraBefore == null) {
        break missingId;
      }

      id = R.id.text_vibra_before_c;
      TextView textVibraBeforeC = ViewBindings.findChildViewById(rootView, id);
      if (textVibraBeforeC == null) {
        break missingId;
      }

      id = R.id.text_vibra_before_l;
      LinearLayout textVibraBeforeL = ViewBindings.findChildViewById(rootView, id);
      if (textVibraBeforeL == null) {
        break missingId;
      }

      // Lookup order follows the field order, so if check_vibra and text_vibra_duration were both
      // missing the message would name check_vibra.
      id = R.id.text_vibra_duration;
      TextView textVibraDuration = ViewBindings.findChildViewById(rootView, id);
      if (textVibraDuration == null) {
        break missingId;
      }

      id = R.id.text_vibra_duration_c;
      TextView textVibraDurationC = ViewBindings.findChildViewById(rootView, id);
      if (textVibraDurationC == null) {
        break missingId;
      }

      id = R.id.text_vibra_duration_l;
      LinearLayout textVibraDurationL = ViewBindings.findChildViewById(rootView, id);
      if (textVibraDurationL == null) {
        break missingId;
      }

      id = R.id.text_vibra_number;
      TextView textVibraNumber = ViewBindings.findChildViewById(rootView, id);
      if (textVibraNumber == null) {
        break missingId;
      }

      id = R.id.text_vibra_number_c;
      TextView textVibraNumberC = ViewBindings.findChildViewById(rootView, id);
      if (textVibraNumberC == null) {
        break missingId;
      }

      id = R.id.text_vibra_number_l;
      LinearLayout textVibraNumberL = ViewBindings.findChildViewById(rootView, id);
      if (textVibraNumberL == null) {
        break missingId;
      }

      id = R.id.text_vibra_pause;
      TextView textVibraPause = ViewBindings.findChildViewById(rootView, id);
      if (textVibraPause == null) {
        break missingId;
      }

      id = R.id.text_vibra_pause_c;
      TextView textVibraPauseC = ViewBindings.findChildViewById(rootView, id);
      if (textVibraPauseC == null) {
        break missingId;
      }

      id = R.id.text_vibra_pause_l;
      LinearLayout textVibraPauseL = ViewBindings.findChildViewById(rootView, id);
      if (textVibraPauseL == null) {
        break missingId;
      }

      // All 18 children are present; the cast throws ClassCastException if the layout root is not
      // a LinearLayout.
      return new SettingVibraBinding((LinearLayout) rootView, checkVibra, checkVibraC, checkVibraL,
          optionVibra, optionVibraBefore, optionVibraPause, textVibraBefore, textVibraBeforeC,
          textVibraBeforeL, textVibraDuration, textVibraDurationC, textVibraDurationL,
          textVibraNumber, textVibraNumberC, textVibraNumberL, textVibraPause, textVibraPauseC,
          textVibraPauseL);
    }
    // id still holds the last value assigned, the id whose lookup returned null, and
    // getResourceName resolves it to its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing during bind means a layout missing any required view fails immediately rather than
    // when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
