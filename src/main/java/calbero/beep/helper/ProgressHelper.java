/*
 * Shows one cancelable progress dialog at a time: an indeterminate spinner next to a message,
 * built in code and held in a static field. Because of that field, any caller can check or close
 * the dialog. While a dialog is showing, showDialog does nothing, so a second call neither stacks
 * dialogs nor changes the message. dismissDialog closes the dialog and forgets it, and
 * isDialogVisible reports whether it is on screen.
 */
package calbero.beep.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ProgressHelper {

    /**
     * Stays null until the first showDialog call. It is cleared again by dismissDialog or by the
     * dismiss listener.
     */
    private static AlertDialog dialog;

    public static void showDialog(Context context , String message) {

        // A dialog that still exists but is no longer showing is replaced by a new one.
        if (dialog == null || !dialog.isShowing()) {

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(30, 30, 30, 30);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(params);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            // The 30-pixel right padding separates the spinner from the text. Both views share the
            // same wrap-content, centered params.
            progressBar.setPadding(0, 0, 30, 0);
            progressBar.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.CENTER;

            TextView tvText = new TextView(context);
            tvText.setText(message);
            tvText.setTextColor(Color.parseColor("#000000"));
            // The text is fixed black at size 20 in setTextSize's default unit, sp.
            tvText.setTextSize(20);
            tvText.setLayoutParams(params2);

            linearLayout.addView(progressBar);
            linearLayout.addView(tvText);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setView(linearLayout);

            dialog = builder.create();
            // Clears the static reference on any dismissal, including a back press, since the
            // dialog is cancelable; a late dismissal of an older dialog leaves a newer one alone.
            dialog.setOnDismissListener(dialogInterface -> { if (dialog == dialogInterface) dialog = null; });
            dialog.show();

            // The size is set after show(), once the window exists. Copying its current attributes
            // first keeps every other window setting unchanged.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                dialog.getWindow().setAttributes(layoutParams);
            }
        }
    }

    public static void dismissDialog() {
        if (dialog != null) {
            try
            {
                // A failing dismiss is swallowed, and finally clears the field in every case,
                // including the early return.
                dialog.dismiss();
            }
            catch (Exception e )
            {
                return; // do nothing
            }
            finally
            {
                dialog = null;
            }
        }
    }

    /**
     * Returns false both before any dialog was created and after it has been cleared.
     */
    public static boolean isDialogVisible() {
        if (dialog != null){
            return dialog.isShowing();
        }
        else {
            return false;
        }
    }
}
