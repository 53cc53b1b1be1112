/*
 * Binds the listitem_alarm layout, whose root is a RelativeLayout, to a CheckBox, the
 * RelativeLayout around it, and five TextViews. inflate builds the tree and passes it to bind.
 * bind looks up all seven children by id in a fixed order and returns an instance only when each
 * is found; otherwise it throws NullPointerException naming the first missing id.
 */
package calbero.beep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calbero.beep.R;

public final class ListitemAlarmBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All seven public fields are non-null for any instance, because bind throws before construction
   * if one lookup fails.
   */
  @NonNull
  public final CheckBox itemCheck;

  /**
   * A separate lookup from itemCheck, so the layout must give the container and the CheckBox
   * distinct ids.
   */
  @NonNull
  public final RelativeLayout itemCheckBack;

  @NonNull
  public final TextView itemDays;

  @NonNull
  public final TextView itemNotes;

  @NonNull
  public final TextView itemStart;

  @NonNull
  public final TextView itemStop;

  @NonNull
  public final TextView itemTitle;

  /**
   * Private, so instances come only from bind with views that were actually found.
   */
  private ListitemAlarmBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox itemCheck,
      @NonNull RelativeLayout itemCheckBack, @NonNull TextView itemDays,
      @NonNull TextView itemNotes, @NonNull TextView itemStart, @NonNull TextView itemStop,
      @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.itemCheck = itemCheck;
    this.itemCheckBack = itemCheckBack;
    this.itemDays = itemDays;
    this.itemNotes = itemNotes;
    this.itemStart = itemStart;
    this.itemStop = itemStop;
    this.itemTitle = itemTitle;
  }

  /**
   * Returns the RelativeLayout passed to bind, which is the tree holding all seven bound views.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent and attachToRoot false, the root takes its layout params from that
    // parent but is not added to it; addView below runs only when attachToParent is true and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.listitem_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAlarmBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // A null lookup breaks out of this block with id still set to the id just tried, so the error
    // path reports exactly that view.
    missingId: {
      // Order matters for error reporting: if item_check and item_title were both missing, only
      // item_check would be named.
      id = R.id.item_check;
      CheckBox itemCheck = ViewBindings.findChildViewById(rootView, id);
      if (itemCheck == null) {
        break missingId;
      }

      id = R.id.item_check_back;
      RelativeLayout itemCheckBack = ViewBindings.findChildViewById(rootView, id);
      if (itemCheckBack == null) {
        break missingId;
      }

      id = R.id.item_days;
      TextView itemDays = ViewBindings.findChildViewById(rootView, id);
      if (itemDays == null) {
        break missingId;
      }

      id = R.id.item_notes;
      TextView itemNotes = ViewBindings.findChildViewById(rootView, id);
      if (itemNotes == null) {
        break missingId;
      }

      id = R.id.item_start;
      TextView itemStart = ViewBindings.findChildViewById(rootView, id);
      if (itemStart == null) {
        break missingId;
      }

      id = R.id.item_stop;
      TextView itemStop = ViewBindings.findChildViewById(rootView, id);
      if (itemStop == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded; the cast throws ClassCastException if the
      // layout's root is not a RelativeLayout.
      return new ListitemAlarmBinding((RelativeLayout) rootView, itemCheck, itemCheckBack,
          itemDays, itemNotes, itemStart, itemStop, itemTitle);
    }
    // Converts the failed id into its package:type/name form; for example, a missing stop label
    // gives a message ending in id/item_stop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
