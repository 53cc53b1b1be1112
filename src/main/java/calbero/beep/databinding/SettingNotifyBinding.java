/*
 * Wraps the setting_notify layout: a LinearLayout root plus one CheckBox, one TextView, one
 * LinearLayout and one RelativeLayout, each held in a final field. Both inflate overloads create
 * the views and hand the root to bind, which finds the four children by id in declaration order.
 * bind builds the binding only when all four are present; otherwise it throws a
 * NullPointerException naming the first missing id.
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

public final class SettingNotifyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkNotify;

  @NonNull
  public final TextView checkNotifyC;

  @NonNull
  public final LinearLayout checkNotifyL;

  /**
   * Unlike the other children this is a RelativeLayout, and bind assigns its lookup result to that
   * type, so changing the view's class in the layout means changing this field and the lookup too.
   */
  @NonNull
  public final RelativeLayout optionNotify;

  private SettingNotifyBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkNotify,
      @NonNull TextView checkNotifyC, @NonNull LinearLayout checkNotifyL,
      @NonNull RelativeLayout optionNotify) {
    this.rootView = rootView;
    this.checkNotify = checkNotify;
    this.checkNotifyC = checkNotifyC;
    this.checkNotifyL = checkNotifyL;
    this.optionNotify = optionNotify;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingNotifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout root, not parent, reaches bind; a non-null parent
    // only supplies layout params until addView below, and attaching requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.setting_notify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingNotifyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.check_notify;
      CheckBox checkNotify = ViewBindings.findChildViewById(rootView, id);
      if (checkNotify == null) {
        break missingId;
      }

      id = R.id.check_notify_c;
      TextView checkNotifyC = ViewBindings.findChildViewById(rootView, id);
      if (checkNotifyC == null) {
        break missingId;
      }

      id = R.id.check_notify_l;
      LinearLayout checkNotifyL = ViewBindings.findChildViewById(rootView, id);
      if (checkNotifyL == null) {
        break missingId;
      }

      id = R.id.option_notify;
      RelativeLayout optionNotify = ViewBindings.findChildViewById(rootView, id);
      if (optionNotify == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all four lookups succeeded.
      return new SettingNotifyBinding((LinearLayout) rootView, checkNotify, checkNotifyC,
          checkNotifyL, optionNotify);
    }
    // id names the view whose lookup returned null, because each failure breaks out right after
    // setting it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
