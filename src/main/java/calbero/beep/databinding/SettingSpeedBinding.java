/*
 * Wraps the setting_speed layout: a LinearLayout root plus a CheckBox, a TextView, a LinearLayout
 * and a RelativeLayout held in final fields. Both inflate overloads end in bind, which also
 * accepts a view inflated elsewhere. bind checks the four children in declaration order and builds
 * the binding only if every one is found. A missing child throws a NullPointerException that names
 * its id.
 */
package calbero.beep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calbero.beep.R;

public final class SettingSpeedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkSpeed;

  @NonNull
  public final TextView checkSpeedC;

  @NonNull
  public final LinearLayout checkSpeedL;

  /**
   * A RelativeLayout rather than a LinearLayout; bind assigns the lookup result to this type, so
   * the layout must keep option_speed as that class.
   */
  @NonNull
  public final RelativeLayout optionSpeed;

  private SettingSpeedBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkSpeed,
      @NonNull TextView checkSpeedC, @NonNull LinearLayout checkSpeedL,
      @NonNull RelativeLayout optionSpeed) {
    this.rootView = rootView;
    this.checkSpeed = checkSpeed;
    this.checkSpeedC = checkSpeedC;
    this.checkSpeedL = checkSpeedL;
    this.optionSpeed = optionSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingSpeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingSpeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not parent, comes back; when attachToParent is
    // true parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.setting_speed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSpeedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this block skips the return and falls through to the error code with id set
    // to the view that was not found.
    missingId: {
      id = R.id.check_speed;
      CheckBox checkSpeed = ViewBindings.findChildViewById(rootView, id);
      if (checkSpeed == null) {
        break missingId;
      }

      id = R.id.check_speed_c;
      TextView checkSpeedC = ViewBindings.findChildViewById(rootView, id);
      if (checkSpeedC == null) {
        break missingId;
      }

      id = R.id.check_speed_l;
      LinearLayout checkSpeedL = ViewBindings.findChildViewById(rootView, id);
      if (checkSpeedL == null) {
        break missingId;
      }

      id = R.id.option_speed;
      RelativeLayout optionSpeed = ViewBindings.findChildViewById(rootView, id);
      if (optionSpeed == null) {
        break missingId;
      }

      // All four children exist here; a layout root that is not a LinearLayout throws
      // ClassCastException at this cast.
      return new SettingSpeedBinding((LinearLayout) rootView, checkSpeed, checkSpeedC, checkSpeedL,
          optionSpeed);
    }
    // Resolves the failing id to its resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
