/*
 * Gives typed access to nine child views of the listitem_dialog layout: three RelativeLayouts, a
 * check box, three image views, a text view and a radio button. They sit under a RelativeLayout
 * root. inflate builds the layout and passes its root to bind, which looks up each child by id in
 * a fixed order. The binding is built only once all nine are found. All fields are final and set
 * once in the private constructor, so one binding always refers to one inflated tree.
 */
package calbero.beep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calbero.beep.R;

public final class ListitemDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout listItemButt;

  @NonNull
  public final RelativeLayout listItemButtInfo;

  @NonNull
  public final RelativeLayout listItemButtPlay;

  @NonNull
  public final CheckBox listItemCheck;

  @NonNull
  public final ImageView listItemDraw;

  @NonNull
  public final ImageView listItemDraw2;

  @NonNull
  public final ImageView listItemDraw3;

  @NonNull
  public final TextView listItemName;

  @NonNull
  public final RadioButton listItemRadio;

  /**
   * Parameter order must match the argument order in bind. The three ImageViews and the three
   * RelativeLayouts share types, so swapping two of them would compile but wire the wrong views.
   */
  private ListitemDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout listItemButt, @NonNull RelativeLayout listItemButtInfo,
      @NonNull RelativeLayout listItemButtPlay, @NonNull CheckBox listItemCheck,
      @NonNull ImageView listItemDraw, @NonNull ImageView listItemDraw2,
      @NonNull ImageView listItemDraw3, @NonNull TextView listItemName,
      @NonNull RadioButton listItemRadio) {
    this.rootView = rootView;
    this.listItemButt = listItemButt;
    this.listItemButtInfo = listItemButtInfo;
    this.listItemButtPlay = listItemButtPlay;
    this.listItemCheck = listItemCheck;
    this.listItemDraw = listItemDraw;
    this.listItemDraw2 = listItemDraw2;
    this.listItemDraw3 = listItemDraw3;
    this.listItemName = listItemName;
    this.listItemRadio = listItemRadio;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a parent, so a container receives it with
    // default params when it is added later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, while a non-null parent still shapes the layout
    // params; attachment, if asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.listitem_dialog, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, and then parent must be non-null or the call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups follow field order, and the first break ends the search. If list_item_butt and
      // list_item_draw are both absent, only list_item_butt is named in the exception.
      id = R.id.list_item_butt;
      RelativeLayout listItemButt = ViewBindings.findChildViewById(rootView, id);
      if (listItemButt == null) {
        break missingId;
      }

      id = R.id.list_item_butt_info;
      RelativeLayout listItemButtInfo = ViewBindings.findChildViewById(rootView, id);
      if (listItemButtInfo == null) {
        break missingId;
      }

      id = R.id.list_item_butt_play;
      RelativeLayout listItemButtPlay = ViewBindings.findChildViewById(rootView, id);
      if (listItemButtPlay == null) {
        break missingId;
      }

      id = R.id.list_item_check;
      CheckBox listItemCheck = ViewBindings.findChildViewById(rootView, id);
      if (listItemCheck == null) {
        break missingId;
      }

      id = R.id.list_item_draw;
      ImageView listItemDraw = ViewBindings.findChildViewById(rootView, id);
      if (listItemDraw == null) {
        break missingId;
      }

      id = R.id.list_item_draw2;
      ImageView listItemDraw2 = ViewBindings.findChildViewById(rootView, id);
      if (listItemDraw2 == null) {
        break missingId;
      }

      id = R.id.list_item_draw3;
      ImageView listItemDraw3 = ViewBindings.findChildViewById(rootView, id);
      if (listItemDraw3 == null) {
        break missingId;
      }

      id = R.id.list_item_name;
      TextView listItemName = ViewBindings.findChildViewById(rootView, id);
      if (listItemName == null) {
        break missingId;
      }

      id = R.id.list_item_radio;
      RadioButton listItemRadio = ViewBindings.findChildViewById(rootView, id);
      if (listItemRadio == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the passed view is not a RelativeLayout,
      // even after every child lookup succeeded.
      return new ListitemDialogBinding((RelativeLayout) rootView, listItemButt, listItemButtInfo,
          listItemButtPlay, listItemCheck, listItemDraw, listItemDraw2, listItemDraw3, listItemName,
          listItemRadio);
    }
    // getResourceName gives the id's package:type/entry name for the message. The String may share
    // the label's name because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
