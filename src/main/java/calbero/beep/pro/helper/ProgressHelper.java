/*
 * Keeps at most one indeterminate progress dialog through a static AlertDialog field. showDialog
 * builds a horizontal layout with a spinner and text and shows it only when no dialog is held.
 * dismissDialog dismisses the dialog and clears the field. isDialogVisible reports whether the
 * held dialog is currently showing.
 */
package calbero.beep.pro.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class ProgressHelper {
    /**
     * The field is shared by every caller and keeps a reference to the dialog, and with it the
     * Context that built it, until dismissDialog clears it. The dialog is cancelable, so a user
     * can close it while the field stays set. isDialogVisible then returns false, but showDialog
     * will not show a new dialog until dismissDialog runs.
     */
    private static AlertDialog dialog;

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static boolean isDialogVisible() {
        return dialog != null && dialog.isShowing();
    }

    public static void showDialog(Context context, String message) {

        // While a dialog is held, later calls do nothing at all. The new message is not shown and
        // the existing text is not updated.
        if (dialog == null) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setPadding(30, 30, 30, 30);
            linearLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            linearLayout.setLayoutParams(layoutParams);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setPadding(0, 0, 30, 0);
            progressBar.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams tvParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.gravity = Gravity.CENTER;

            TextView tvText = new TextView(context);
            tvText.setText(message);
            // The text color is fixed to black and does not follow the dialog theme.
            tvText.setTextColor(Color.parseColor("#000000"));
            tvText.setTextSize(20);
            tvText.setLayoutParams(tvParams);

            linearLayout.addView(progressBar);
            linearLayout.addView(tvText);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setView(linearLayout);

            dialog = builder.create();
            dialog.show();

            // The size is set after show(), when the window exists, so the dialog wraps the
            // spinner and text instead of taking the default dialog width.
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParamsAlert = new WindowManager.LayoutParams();
                layoutParamsAlert.copyFrom(dialog.getWindow().getAttributes());
                layoutParamsAlert.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParamsAlert.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParamsAlert);
            }
        }

    }
}
