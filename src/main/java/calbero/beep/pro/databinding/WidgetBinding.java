/*
 * Binds the views of R.layout.widget to typed fields. Both inflate overloads build the view tree
 * and pass it to bind. bind looks up the icon button and the text view by ID and wraps them
 * together with the root RelativeLayout. If either child is missing, bind throws a
 * NullPointerException that names the missing resource.
 */
package calbero.beep.pro.databinding;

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

import calbero.beep.pro.R;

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
    // The layout is always inflated with attachToParent false and then added by hand. When
    // attachToParent is true, parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view it was
    // looking for, so the code after the block can put that resource name in the error message.
    missingId: {
      id = R.id.widg_icon;
      ImageButton widgIcon = ViewBindings.findChildViewById(rootView, id);
      if (widgIcon == null) {
        break missingId;
      }

      id = R.id.widg_text;
      TextView widgText = ViewBindings.findChildViewById(rootView, id);
      if (widgText == null) {
        break missingId;
      }

      // The cast requires the bound root to be a RelativeLayout. Any other root type throws
      // ClassCastException here.
      return new WidgetBinding((RelativeLayout) rootView, widgIcon, widgText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
