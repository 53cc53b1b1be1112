/*
 * Binds the widget layout: a RelativeLayout root holding the ImageButton widg_icon and the
 * TextView widg_text. inflate builds the tree and calls bind, which checks the icon first and then
 * the text. bind builds the binding only if both are found, and otherwise throws naming the
 * missing id.
 */
package calbero.beep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calbero.beep.R;

public final class WidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton widgIcon;

  @NonNull
  public final TextView widgText;

  private WidgetBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton widgIcon,
      @NonNull TextView widgText) {
    this.rootView = rootView;
    this.widgIcon = widgIcon;
    this.widgText = widgText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params, since attachToRoot is always false. The root is
    // added by hand afterwards, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.widg_icon;
      ImageButton widgIcon = ViewBindings.findChildViewById(rootView, id);
      if (widgIcon == null) {
        break missingId;
      }

      // Reached only after widg_icon was found. If both views are missing, the icon's id is the
      // one reported.
      id = R.id.widg_text;
      TextView widgText = ViewBindings.findChildViewById(rootView, id);
      if (widgText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a RelativeLayout, even
      // when both children were found.
      return new WidgetBinding((RelativeLayout) rootView, widgIcon, widgText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
