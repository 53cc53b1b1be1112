/*
 * Binds the dialog_tp layout to the same LinearLayout root and seventeen child views as
 * DialogBinding, with identical ids and lookup order, so both layouts must carry all of these ids
 * for their bindings to succeed. inflate inflates R.layout.dialog_tp and passes the result to
 * bind. bind returns an instance only after every lookup finds a view; otherwise it throws
 * NullPointerException naming the first id not found.
 */
package calbero.beep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.yandex.mobile.ads.banner.BannerAdView;

import calbero.beep.R;

public final class DialogTpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null for any instance that exists, since the private constructor is reached only after
   * bind found this view and all the others.
   */
  @NonNull
  public final BannerAdView bannerAdViewDialog;

  @NonNull
  public final Button dialogButtNo;

  @NonNull
  public final Button dialogButtOk;

  @NonNull
  public final RelativeLayout dialogButts;

  @NonNull
  public final RelativeLayout dialogCheck;

  @NonNull
  public final CheckBox dialogCheckBox;

  @NonNull
  public final TextView dialogCheckText;

  @NonNull
  public final ListView dialogList;

  @NonNull
  public final RatingBar dialogRate;

  @NonNull
  public final LinearLayout dialogSeek;

  @NonNull
  public final SeekBar dialogSeekBar;

  @NonNull
  public final TextView dialogSeekLeft;

  @NonNull
  public final TextView dialogSeekRight;

  @NonNull
  public final TextView dialogSeekValue;

  @NonNull
  public final TextView dialogText;

  /**
   * The TimePicker, like the RatingBar, ListView and SeekBar above it, is required rather than
   * optional: if the dialog_tp layout lacks any one of them, bind fails.
   */
  @NonNull
  public final TimePicker dialogTime;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Private, so instances come only from bind and every argument is a view that was actually found
   * under rootView.
   */
  private DialogTpBinding(@NonNull LinearLayout rootView,
      @NonNull BannerAdView bannerAdViewDialog, @NonNull Button dialogButtNo,
      @NonNull Button dialogButtOk, @NonNull RelativeLayout dialogButts,
      @NonNull RelativeLayout dialogCheck, @NonNull CheckBox dialogCheckBox,
      @NonNull TextView dialogCheckText, @NonNull ListView dialogList, @NonNull RatingBar dialogRate,
      @NonNull LinearLayout dialogSeek, @NonNull SeekBar dialogSeekBar,
      @NonNull TextView dialogSeekLeft, @NonNull TextView dialogSeekRight,
      @NonNull TextView dialogSeekValue, @NonNull TextView dialogText,
      @NonNull TimePicker dialogTime, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.bannerAdViewDialog = bannerAdViewDialog;
    this.dialogButtNo = dialogButtNo;
    this.dialogButtOk = dialogButtOk;
    this.dialogButts = dialogButts;
    this.dialogCheck = dialogCheck;
    this.dialogCheckBox = dialogCheckBox;
    this.dialogCheckText = dialogCheckText;
    this.dialogList = dialogList;
    this.dialogRate = dialogRate;
    this.dialogSeek = dialogSeek;
    this.dialogSeekBar = dialogSeekBar;
    this.dialogSeekLeft = dialogSeekLeft;
    this.dialogSeekRight = dialogSeekRight;
    this.dialogSeekValue = dialogSeekValue;
    this.dialogText = dialogText;
    this.dialogTime = dialogTime;
    this.dialogTitle = dialogTitle;
  }

  /**
   * The returned LinearLayout is the tree that holds every bound field, so adding it to a window
   * or parent shows all these views.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the root gets no layout params from a parent.
   */
  @NonNull
  public static DialogTpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes LayoutInflater return the layout's own root rather
    // than the parent, which bind needs for its cast and lookups.
    View root = inflater.inflate(R.layout.dialog_tp, parent, false);
    // Attaching is done by hand; a true flag with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTpBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    // Each null lookup breaks out of this block, skipping the return; id keeps the value assigned
    // just before that lookup, so the error names the right view.
    missingId: {
      // The order of these lookups decides which id is reported when several are missing, starting
      // with banner_ad_view_dialog.
      id = R.id.banner_ad_view_dialog;
      BannerAdView bannerAdViewDialog = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdViewDialog == null) {
        break missingId;
      }

      id = R.id.dialog_butt_no;
      Button dialogButtNo = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtNo == null) {
        break missingId;
      }

      id = R.id.dialog_butt_ok;
      Button dialogButtOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtOk == null) {
        break missingId;
      }

      id = R.id.dialog_butts;
      RelativeLayout dialogButts = ViewBindings.findChildViewById(rootView, id);
      if (dialogButts == null) {
        break missingId;
      }

      id = R.id.dialog_check;
      RelativeLayout dialogCheck = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheck == null) {
        break missingId;
      }

      id = R.id.dialog_check_box;
      CheckBox dialogCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckBox == null) {
        break missingId;
      }

      id = R.id.dialog_check_text;
      TextView dialogCheckText = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckText == null) {
        break missingId;
      }

      id = R.id.dialog_list;
      ListView dialogList = ViewBindings.findChildViewById(rootView, id);
      if (dialogList == null) {
        break missingId;
      }

      id = R.id.dialog_rate;
      RatingBar dialogRate = ViewBindings.findChildViewById(rootView, id);
      if (dialogRate == null) {
        break missingId;
      }

      id = R.id.dialog_seek;
      LinearLayout dialogSeek = ViewBindings.findChildViewById(rootView, id);
      if (dialogSeek == null) {
        break missingId;
      }

      id = R.id.dialog_seek_bar;
      SeekBar dialogSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (dialogSeekBar == null) {
        break missingId;
      }

      id = R.id.dialog_seek_left;
      TextView dialogSeekLeft = ViewBindings.findChildViewById(rootView, id);
      if (dialogSeekLeft == null) {
        break missingId;
      }

      id = R.id.dialog_seek_right;
      TextView dialogSeekRight = ViewBindings.findChildViewById(rootView, id);
      if (dialogSeekRight == null) {
        break missingId;
      }

      id = R.id.dialog_seek_value;
      TextView dialogSeekValue = ViewBindings.findChildViewById(rootView, id);
      if (dialogSeekValue == null) {
        break missingId;
      }

      id = R.id.dialog_text;
      TextView dialogText = ViewBindings.findChildViewById(rootView, id);
      if (dialogText == null) {
        break missingId;
      }

      id = R.id.dialog_time;
      TimePicker dialogTime = ViewBindings.findChildViewById(rootView, id);
      if (dialogTime == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned views; the cast throws ClassCastException
      // if dialog_tp's root is not a LinearLayout.
      return new DialogTpBinding((LinearLayout) rootView, bannerAdViewDialog, dialogButtNo,
          dialogButtOk, dialogButts, dialogCheck, dialogCheckBox, dialogCheckText, dialogList,
          dialogRate, dialogSeek, dialogSeekBar, dialogSeekLeft, dialogSeekRight, dialogSeekValue,
          dialogText, dialogTime, dialogTitle);
    }
    // Converts the failed numeric id into its package:type/name form; for example, a missing
    // dialog_seek_value yields a message ending in id/dialog_seek_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
