/*
 * Binds the dialog_voice_pack_download layout, whose root is a ScrollView, to its title and
 * message TextViews and three buttons. inflate builds the tree and passes it to bind. bind finds
 * the five children by id in alphabetical order of their names and builds the instance only when
 * all five are present; otherwise it throws NullPointerException naming the first missing id.
 */
package calbero.beep.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import calbero.beep.R;

public final class DialogVoicePackDownloadBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each of the five public fields is non-null for any instance, since bind throws before calling
   * the constructor if a lookup fails.
   */
  @NonNull
  public final Button voiceDownloadCancel;

  @NonNull
  public final Button voiceDownloadGooglePlay;

  @NonNull
  public final TextView voiceDownloadMessage;

  @NonNull
  public final TextView voiceDownloadTitle;

  @NonNull
  public final Button voiceDownloadWebsite;

  private DialogVoicePackDownloadBinding(@NonNull ScrollView rootView,
      @NonNull Button voiceDownloadCancel, @NonNull Button voiceDownloadGooglePlay,
      @NonNull TextView voiceDownloadMessage, @NonNull TextView voiceDownloadTitle,
      @NonNull Button voiceDownloadWebsite) {
    this.rootView = rootView;
    this.voiceDownloadCancel = voiceDownloadCancel;
    this.voiceDownloadGooglePlay = voiceDownloadGooglePlay;
    this.voiceDownloadMessage = voiceDownloadMessage;
    this.voiceDownloadTitle = voiceDownloadTitle;
    this.voiceDownloadWebsite = voiceDownloadWebsite;
  }

  /**
   * The return type is ScrollView, matching the cast in bind, so changing the layout's root type
   * means changing both.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVoicePackDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's XML layout params are not applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVoicePackDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own ScrollView is returned for bind; attaching, when
    // requested, is done by the next lines and requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_voice_pack_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVoicePackDownloadBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // The five lookups run in this order; if both voice_download_cancel and
      // voice_download_website were missing, only voice_download_cancel would be reported.
      id = R.id.voice_download_cancel;
      Button voiceDownloadCancel = ViewBindings.findChildViewById(rootView, id);
      if (voiceDownloadCancel == null) {
        break missingId;
      }

      id = R.id.voice_download_google_play;
      Button voiceDownloadGooglePlay = ViewBindings.findChildViewById(rootView, id);
      if (voiceDownloadGooglePlay == null) {
        break missingId;
      }

      id = R.id.voice_download_message;
      TextView voiceDownloadMessage = ViewBindings.findChildViewById(rootView, id);
      if (voiceDownloadMessage == null) {
        break missingId;
      }

      id = R.id.voice_download_title;
      TextView voiceDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (voiceDownloadTitle == null) {
        break missingId;
      }

      id = R.id.voice_download_website;
      Button voiceDownloadWebsite = ViewBindings.findChildViewById(rootView, id);
      if (voiceDownloadWebsite == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast throws ClassCastException if the
      // root is not a ScrollView.
      return new DialogVoicePackDownloadBinding((ScrollView) rootView, voiceDownloadCancel,
          voiceDownloadGooglePlay, voiceDownloadMessage, voiceDownloadTitle, voiceDownloadWebsite);
    }
    // getResourceName gives a package:type/name string, such as one ending in
    // id/voice_download_title when the title view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
