/*
 * A dialog that offers ways to get a voice for a given package. The package and display names
 * travel as fragment arguments. Package names under the calbero.beep. prefix count as voice packs
 * and get an extra website download button. Any other name hides that button and shows a
 * text-to-speech message instead. Every download button goes through openUri, which closes the
 * dialog only after some app accepted the link.
 */
package calbero.beep;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class VoicePackDownloadDialog extends DialogFragment {

    public static final String TAG = "voice_pack_download";

    private static final String ARG_PACKAGE = "package";
    private static final String ARG_VOICE_NAME = "voice_name";

    /**
     * Storing the values in the argument Bundle rather than in fields lets them survive the
     * fragment being recreated.
     */
    public static VoicePackDownloadDialog newInstance(String packageName, String voiceName) {
        VoicePackDownloadDialog dialog = new VoicePackDownloadDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PACKAGE, packageName);
        arguments.putString(ARG_VOICE_NAME, voiceName);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Tries the first link, then the fallback if there is one. When no app can open either, it
     * shows a toast and the dialog stays open; it dismisses only after a successful launch.
     */
    private void openUri(Uri uri, Uri fallbackUri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException exception) {
            if (fallbackUri == null) {
                Toast.makeText(
                        requireContext(),
                        R.string.voice_download_no_handler,
                        Toast.LENGTH_LONG
                ).show();
                return;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, fallbackUri));
            } catch (ActivityNotFoundException secondException) {
                Toast.makeText(
                        requireContext(),
                        R.string.voice_download_no_handler,
                        Toast.LENGTH_LONG
                ).show();
                return;
            }
        }
        // dismissAllowingStateLoss does not throw if the activity has already saved its state
        // while the other app opens.
        dismissAllowingStateLoss();
    }

    /**
     * Strips the package prefix to get the voice name, e.g. "calbero.beep.anna" gives "anna" in
     * both path parts.
     */
    private String websiteUrl(String packageName) {
        String voiceName = packageName.replace("calbero.beep.", "");
        return "https://voices.example/voices/"
                + voiceName
                + "/release/calbero.beep-"
                + voiceName
                + "-release.apk";
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        // A missing argument becomes an empty string, which later fails the voice-pack check
        // rather than causing a null error.
        String packageName = arguments.getString(ARG_PACKAGE, "");
        String voiceName = arguments.getString(ARG_VOICE_NAME, "");
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // No parent is passed because the AlertDialog supplies the container for this view.
        View content = inflater.inflate(R.layout.dialog_voice_pack_download, null, false);

        TextView title = content.findViewById(R.id.voice_download_title);
        title.setText(getString(R.string.voice_download_title, voiceName));

        TextView message = content.findViewById(R.id.voice_download_message);
        Button googlePlayButton = content.findViewById(R.id.voice_download_google_play);
        Button websiteButton = content.findViewById(R.id.voice_download_website);
        Button cancelButton = content.findViewById(R.id.voice_download_cancel);

        // The name needs the prefix plus at least one more character: "calbero.beep.anna" passes,
        // while "calbero.beep." alone or any other package fails.
        boolean voicePack = packageName.startsWith("calbero.beep.")
                && packageName.length() > "calbero.beep.".length();
        if (!voicePack) {
            websiteButton.setVisibility(View.GONE);
            message.setText(R.string.voice_download_tts_message);
        }

        // The market: link opens a store app; if none is installed, the same listing opens as a
        // web page.
        googlePlayButton.setOnClickListener(view -> openUri(
                Uri.parse("market://details?id=" + packageName),
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
        ));
        // The website listener is set only for voice packs, since the button is hidden otherwise.
        if (voicePack) {
            websiteButton.setOnClickListener(view -> openUri(
                    Uri.parse(websiteUrl(packageName)),
                    null
            ));
        }
        cancelButton.setOnClickListener(view -> dismiss());

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(content)
                .create();
        // A tap outside the dialog closes it, the same as Cancel.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
