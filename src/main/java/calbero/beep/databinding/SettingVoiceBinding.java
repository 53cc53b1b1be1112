/*
 * Holds direct references to the views of the setting_voice layout so callers read them as fields
 * instead of looking each one up. Either inflate overload builds the view tree from that layout
 * and hands it to bind, which finds each required child by id and passes them all to the private
 * constructor. bind can also be called directly on a tree inflated elsewhere. Every field is final
 * and set once, and no instance exists unless every required view was found.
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

public final class SettingVoiceBinding implements ViewBinding {
  /**
   * The view bind received, narrowed to LinearLayout and returned by getRoot. The cast in bind
   * throws ClassCastException if the layout's top view is of another type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is a child found under the root by its id in bind. The constructor stores
   * them as given, so none is null once an instance exists.
   */
  @NonNull
  public final CheckBox checkVoice;

  @NonNull
  public final TextView checkVoiceC;

  @NonNull
  public final LinearLayout checkVoiceL;

  @NonNull
  public final LinearLayout optionVoice;

  @NonNull
  public final TextView textVoiceFormat;

  @NonNull
  public final TextView textVoiceFormatC;

  @NonNull
  public final LinearLayout textVoiceFormatL;

  @NonNull
  public final TextView textVoiceName;

  @NonNull
  public final TextView textVoiceNameC;

  @NonNull
  public final LinearLayout textVoiceNameL;

  @NonNull
  public final TextView textVoicePause;

  @NonNull
  public final TextView textVoicePauseC;

  @NonNull
  public final LinearLayout textVoicePauseL;

  @NonNull
  public final TextView textVoiceSays;

  @NonNull
  public final TextView textVoiceSaysC;

  @NonNull
  public final LinearLayout textVoiceSaysL;

  private SettingVoiceBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkVoice,
      @NonNull TextView checkVoiceC, @NonNull LinearLayout checkVoiceL,
      @NonNull LinearLayout optionVoice, @NonNull TextView textVoiceFormat,
      @NonNull TextView textVoiceFormatC, @NonNull LinearLayout textVoiceFormatL,
      @NonNull TextView textVoiceName, @NonNull TextView textVoiceNameC,
      @NonNull LinearLayout textVoiceNameL, @NonNull TextView textVoicePause,
      @NonNull TextView textVoicePauseC, @NonNull LinearLayout textVoicePauseL,
      @NonNull TextView textVoiceSays, @NonNull TextView textVoiceSaysC,
      @NonNull LinearLayout textVoiceSaysL) {
    this.rootView = rootView;
    this.checkVoice = checkVoice;
    this.checkVoiceC = checkVoiceC;
    this.checkVoiceL = checkVoiceL;
    this.optionVoice = optionVoice;
    this.textVoiceFormat = textVoiceFormat;
    this.textVoiceFormatC = textVoiceFormatC;
    this.textVoiceFormatL = textVoiceFormatL;
    this.textVoiceName = textVoiceName;
    this.textVoiceNameC = textVoiceNameC;
    this.textVoiceNameL = textVoiceNameL;
    this.textVoicePause = textVoicePause;
    this.textVoicePauseC = textVoicePauseC;
    this.textVoicePauseL = textVoicePauseL;
    this.textVoiceSays = textVoiceSays;
    this.textVoiceSaysC = textVoiceSaysC;
    this.textVoiceSaysL = textVoiceSaysL;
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
  public static SettingVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so the parent only supplies layout params, then adds
   * the root by hand when attachToParent is true. In that case parent must be non-null or addView
   * throws NullPointerException. Either way the result comes from bind, so a layout missing a
   * required id fails here.
   */
  @NonNull
  public static SettingVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_voice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the required ids in a fixed order and keeps the id being tried in id, so a failed
   * lookup exits the labelled block with exactly that id. Example: if check_voice is found but
   * check_voice_c is not, the break leaves id equal to R.id.check_voice_c and the exception names
   * that resource. Later ids are never tried.
   */
  @NonNull
  public static SettingVoiceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.check_voice;
      CheckBox checkVoice = ViewBindings.findChildViewById(rootView, id);
      if (checkVoice == null) {
        break missingId;
      }

      id = R.id.check_voice_c;
      TextView checkVoiceC = ViewBindings.findChildViewById(rootView, id);
      if (checkVoiceC == null) {
        break missingId;
      }

      id = R.id.check_voice_l;
      LinearLayout checkVoiceL = ViewBindings.findChildViewById(rootView, id);
      if (checkVoiceL == null) {
        break missingId;
      }

      id = R.id.option_voice;
      LinearLayout optionVoice = ViewBindings.findChildViewById(rootView, id);
      if (optionVoice == null) {
        break missingId;
      }

      id = R.id.text_voice_format;
      TextView textVoiceFormat = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceFormat == null) {
        break missingId;
      }

      id = R.id.text_voice_format_c;
      TextView textVoiceFormatC = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceFormatC == null) {
        break missingId;
      }

      id = R.id.text_voice_format_l;
      LinearLayout textVoiceFormatL = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceFormatL == null) {
        break missingId;
      }

      id = R.id.text_voice_name;
      TextView textVoiceName = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceName == null) {
        break missingId;
      }

      id = R.id.text_voice_name_c;
      TextView textVoiceNameC = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceNameC == null) {
        break missingId;
      }

      id = R.id.text_voice_name_l;
      LinearLayout textVoiceNameL = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceNameL == null) {
        break missingId;
      }

      id = R.id.text_voice_pause;
      TextView textVoicePause = ViewBindings.findChildViewById(rootView, id);
      if (textVoicePause == null) {
        break missingId;
      }

      id = R.id.text_voice_pause_c;
      TextView textVoicePauseC = ViewBindings.findChildViewById(rootView, id);
      if (textVoicePauseC == null) {
        break missingId;
      }

      id = R.id.text_voice_pause_l;
      LinearLayout textVoicePauseL = ViewBindings.findChildViewById(rootView, id);
      if (textVoicePauseL == null) {
        break missingId;
      }

      id = R.id.text_voice_says;
      TextView textVoiceSays = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceSays == null) {
        break missingId;
      }

      id = R.id.text_voice_says_c;
      TextView textVoiceSaysC = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceSaysC == null) {
        break missingId;
      }

      id = R.id.text_voice_says_l;
      LinearLayout textVoiceSaysL = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceSaysL == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null views. The root itself is not
      // looked up but cast.
      return new SettingVoiceBinding((LinearLayout) rootView, checkVoice, checkVoiceC, checkVoiceL,
          optionVoice, textVoiceFormat, textVoiceFormatC, textVoiceFormatL, textVoiceName,
          textVoiceNameC, textVoiceNameL, textVoicePause, textVoicePauseC, textVoicePauseL,
          textVoiceSays, textVoiceSaysC, textVoiceSaysL);
    }
    // Turns the numeric id into its resource name for the message. The failure is thrown as
    // NullPointerException rather than returning null, so callers never get a partly built
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
