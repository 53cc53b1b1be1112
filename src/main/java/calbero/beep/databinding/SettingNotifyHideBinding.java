/*
 * Wraps the setting_notify_hide layout: a LinearLayout root plus one CheckBox, one TextView, one
 * LinearLayout and one RelativeLayout, all kept in final fields. inflate creates the views and
 * passes the root to bind. bind looks up the four children by id, stops at the first one it cannot
 * find and throws a NullPointerException with that id's resource name. Only when all four exist
 * does it call the private constructor, so a returned binding never holds a null view.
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

public final class SettingNotifyHideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkNotifyHide;

  @NonNull
  public final TextView checkNotifyHideC;

  @NonNull
  public final LinearLayout checkNotifyHideL;

  /**
   * Typed as RelativeLayout, matching the class bind expects under option_notify_hide; a different
   * view class there throws ClassCastException during bind.
   */
  @NonNull
  public final RelativeLayout optionNotifyHide;

  private SettingNotifyHideBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkNotifyHide, @NonNull TextView checkNotifyHideC,
      @NonNull LinearLayout checkNotifyHideL, @NonNull RelativeLayout optionNotifyHide) {
    this.rootView = rootView;
    this.checkNotifyHide = checkNotifyHide;
    this.checkNotifyHideC = checkNotifyHideC;
    this.checkNotifyHideL = checkNotifyHideL;
    this.optionNotifyHide = optionNotifyHide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingNotifyHideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingNotifyHideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, lets the inflater pick fitting layout params while attachToRoot
    // false keeps the returned view equal to the layout root.
    View root = inflater.inflate(R.layout.setting_notify_hide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingNotifyHideBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup below sets id first, so breaking out of this block leaves id pointing at the
    // missing view.
    missingId: {
      id = R.id.check_notify_hide;
      CheckBox checkNotifyHide = ViewBindings.findChildViewById(rootView, id);
      if (checkNotifyHide == null) {
        break missingId;
      }

      id = R.id.check_notify_hide_c;
      TextView checkNotifyHideC = ViewBindings.findChildViewById(rootView, id);
      if (checkNotifyHideC == null) {
        break missingId;
      }

      id = R.id.check_notify_hide_l;
      LinearLayout checkNotifyHideL = ViewBindings.findChildViewById(rootView, id);
      if (checkNotifyHideL == null) {
        break missingId;
      }

      id = R.id.option_notify_hide;
      RelativeLayout optionNotifyHide = ViewBindings.findChildViewById(rootView, id);
      if (optionNotifyHide == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views; the root must itself be a
      // LinearLayout or the cast throws.
      return new SettingNotifyHideBinding((LinearLayout) rootView, checkNotifyHide,
          checkNotifyHideC, checkNotifyHideL, optionNotifyHide);
    }
    // getResourceName converts the failing numeric id into its readable package:type/entry name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
