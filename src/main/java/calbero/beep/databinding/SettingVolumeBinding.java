/*
 * Holds direct references to the views of the setting_volume layout, with a LinearLayout root and
 * twenty child views found by id. The inflate overloads build the tree from that layout and pass
 * it to bind. bind checks each required id in a fixed order and passes the found views to the
 * private constructor, or throws naming the first missing one. The settingVolume field is the root
 * itself rather than a looked-up child, so it and getRoot refer to the same view.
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

public final class SettingVolumeBinding implements ViewBinding {
  /**
   * The view bind received, cast to LinearLayout. getRoot returns it, and the same object is also
   * stored in settingVolume.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkRange;

  @NonNull
  public final TextView checkRangeC;

  @NonNull
  public final LinearLayout checkRangeL;

  /**
   * The only RelativeLayout child. Its lookup result is assigned to a RelativeLayout variable, so
   * a view of another type at option_volume_check fails with ClassCastException rather than the
   * missing-view exception.
   */
  @NonNull
  public final RelativeLayout optionVolumeCheck;

  @NonNull
  public final LinearLayout optionVolumeRange;

  /**
   * Same object as rootView. bind assigns the root to it without a lookup, so it can never be
   * reported missing, and getRoot() and settingVolume are interchangeable.
   */
  @NonNull
  public final LinearLayout settingVolume;

  @NonNull
  public final TextView textChannel;

  @NonNull
  public final TextView textChannelC;

  @NonNull
  public final LinearLayout textChannelL;

  @NonNull
  public final TextView textIgnore;

  @NonNull
  public final TextView textIgnoreC;

  @NonNull
  public final LinearLayout textIgnoreL;

  @NonNull
  public final TextView textVolume;

  @NonNull
  public final TextView textVolumeC;

  @NonNull
  public final LinearLayout textVolumeL;

  @NonNull
  public final TextView textVolumeStart;

  @NonNull
  public final TextView textVolumeStartC;

  @NonNull
  public final LinearLayout textVolumeStartL;

  @NonNull
  public final TextView textVolumeStop;

  @NonNull
  public final TextView textVolumeStopC;

  @NonNull
  public final LinearLayout textVolumeStopL;

  private SettingVolumeBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkRange,
      @NonNull TextView checkRangeC, @NonNull LinearLayout checkRangeL,
      @NonNull RelativeLayout optionVolumeCheck, @NonNull LinearLayout optionVolumeRange,
      @NonNull LinearLayout settingVolume, @NonNull TextView textChannel,
      @NonNull TextView textChannelC, @NonNull LinearLayout textChannelL,
      @NonNull TextView textIgnore, @NonNull TextView textIgnoreC,
      @NonNull LinearLayout textIgnoreL, @NonNull TextView textVolume,
      @NonNull TextView textVolumeC, @NonNull LinearLayout textVolumeL,
      @NonNull TextView textVolumeStart, @NonNull TextView textVolumeStartC,
      @NonNull LinearLayout textVolumeStartL, @NonNull TextView textVolumeStop,
      @NonNull TextView textVolumeStopC, @NonNull LinearLayout textVolumeStopL) {
    this.rootView = rootView;
    this.checkRange = checkRange;
    this.checkRangeC = checkRangeC;
    this.checkRangeL = checkRangeL;
    this.optionVolumeCheck = optionVolumeCheck;
    this.optionVolumeRange = optionVolumeRange;
    this.settingVolume = settingVolume;
    this.textChannel = textChannel;
    this.textChannelC = textChannelC;
    this.textChannelL = textChannelL;
    this.textIgnore = textIgnore;
    this.textIgnoreC = textIgnoreC;
    this.textIgnoreL = textIgnoreL;
    this.textVolume = textVolume;
    this.textVolumeC = textVolumeC;
    this.textVolumeL = textVolumeL;
    this.textVolumeStart = textVolumeStart;
    this.textVolumeStartC = textVolumeStartC;
    this.textVolumeStartL = textVolumeStartL;
    this.textVolumeStop = textVolumeStop;
    this.textVolumeStopC = textVolumeStopC;
    this.textVolumeStopL = textVolumeStopL;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent, so the root is inflated detached and gets no layout params generated
   * from a container. The caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static SettingVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false so the parent only supplies layout params, then adds
   * the root by hand when attachToParent is true. In that case parent must be non-null or addView
   * throws NullPointerException. The result always comes from bind, so a missing required id fails
   * here.
   */
  @NonNull
  public static SettingVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_volume, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores the id it is about to try before looking it up, so a break out of the
   * labelled block leaves id pointing at the first view not found. Example: with check_range,
   * check_range_c and check_range_l present but option_volume_check absent, id is
   * R.id.option_volume_check when the block exits. The exception names that resource, and the
   * remaining ids are never checked.
   */
  @NonNull
  public static SettingVolumeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.check_range;
      CheckBox checkRange = ViewBindings.findChildViewById(rootView, id);
      if (checkRange == null) {
        break missingId;
      }

      id = R.id.check_range_c;
      TextView checkRangeC = ViewBindings.findChildViewById(rootView, id);
      if (checkRangeC == null) {
        break missingId;
      }

      id = R.id.check_range_l;
      LinearLayout checkRangeL = ViewBindings.findChildViewById(rootView, id);
      if (checkRangeL == null) {
        break missingId;
      }

      id = R.id.option_volume_check;
      RelativeLayout optionVolumeCheck = ViewBindings.findChildViewById(rootView, id);
      if (optionVolumeCheck == null) {
        break missingId;
      }

      id = R.id.option_volume_range;
      LinearLayout optionVolumeRange = ViewBindings.findChildViewById(rootView, id);
      if (optionVolumeRange == null) {
        break missingId;
      }

      // The cast happens here, between the lookups. A root that is not a LinearLayout therefore
      // throws ClassCastException only after the first five ids are found, and before text_channel
      // is checked.
      LinearLayout settingVolume = (LinearLayout) rootView;

      id = R.id.text_channel;
      TextView textChannel = ViewBindings.findChildViewById(rootView, id);
      if (textChannel == null) {
        break missingId;
      }

      id = R.id.text_channel_c;
      TextView textChannelC = ViewBindings.findChildViewById(rootView, id);
      if (textChannelC == null) {
        break missingId;
      }

      id = R.id.text_channel_l;
      LinearLayout textChannelL = ViewBindings.findChildViewById(rootView, id);
      if (textChannelL == null) {
        break missingId;
      }

      id = R.id.text_ignore;
      TextView textIgnore = ViewBindings.findChildViewById(rootView, id);
      if (textIgnore == null) {
        break missingId;
      }

      id = R.id.text_ignore_c;
      TextView textIgnoreC = ViewBindings.findChildViewById(rootView, id);
      if (textIgnoreC == null) {
        break missingId;
      }

      id = R.id.text_ignore_l;
      LinearLayout textIgnoreL = ViewBindings.findChildViewById(rootView, id);
      if (textIgnoreL == null) {
        break missingId;
      }

      id = R.id.text_volume;
      TextView textVolume = ViewBindings.findChildViewById(rootView, id);
      if (textVolume == null) {
        break missingId;
      }

      id = R.id.text_volume_c;
      TextView textVolumeC = ViewBindings.findChildViewById(rootView, id);
      if (textVolumeC == null) {
        break missingId;
      }

      id = R.id.text_volume_l;
      LinearLayout textVolumeL = ViewBindings.findChildViewById(rootView, id);
      if (textVolumeL == null) {
        break missingId;
      }

      id = R.id.text_volume_start;
      TextView textVolumeStart = ViewBindings.findChildViewById(rootView, id);
      if (textVolumeStart == null) {
        break missingId;
      }

      id = R.id.text_volume_start_c;
      TextView textVolumeStartC = ViewBindings.findChildViewById(rootView, id);
      if (textVolumeStartC == null) {
        break missingId;
      }

      id = R.id.text_volume_start_l;
      LinearLayout textVolumeStartL = ViewBindings.findChildViewById(rootView, id);
      if (textVolumeStartL == null) {
        break missingId;
      }

      id = R.id.text_volume_stop;
      TextView textVolumeStop = ViewBindings.findChildViewById(rootView, id);
      if (textVolumeStop == null) {
        break missingId;
      }

      id = R.id.text_volume_stop_c;
      TextView textVolumeStopC = ViewBindings.findChildViewById(rootView, id);
      if (textVolumeStopC == null) {
        break missingId;
      }

      id = R.id.text_volume_stop_l;
      LinearLayout textVolumeStopL = ViewBindings.findChildViewById(rootView, id);
      if (textVolumeStopL == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null views and the root cast succeeded.
      return new SettingVolumeBinding((LinearLayout) rootView, checkRange, checkRangeC, checkRangeL,
          optionVolumeCheck, optionVolumeRange, settingVolume, textChannel, textChannelC,
          textChannelL, textIgnore, textIgnoreC, textIgnoreL, textVolume, textVolumeC, textVolumeL,
          textVolumeStart, textVolumeStartC, textVolumeStartL, textVolumeStop, textVolumeStopC,
          textVolumeStopL);
    }
    // Converts the id left by the break into its resource name for the message. The failure is
    // thrown rather than returned, so no partly filled binding can reach callers.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
