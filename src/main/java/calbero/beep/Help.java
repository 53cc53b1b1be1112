/*
 * Shows the help screen: HTML help text with tappable links, a banner, a license button and a
 * privacy policy link that opens in a browser. The license button is made visible only when the
 * device language is "ru" and App.ProCheck() is false. App.This is assigned before the theme and
 * other App calls run.
 */
package calbero.beep;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import calbero.beep.data.App;
import calbero.beep.helper.Ads;

public class Help extends AppCompatActivity {

    // Get App language
    private String getCurrentLanguage(){
        // Returns the language code of the first entry in the default locale list, for example
        // "ru".
        return LocaleList.getDefault().get(0).getLanguage();
    }

    public void btn1Clicked(android.view.View view)
    {
        // Opens the License screen; any exception thrown while starting it is swallowed.
        try {
            Intent myIntent = new Intent(App.This, calbero.beep.License.class);
            startActivity(myIntent);
        } catch (final Throwable ignored) { }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before App.Theme and the other App calls below.
        App.This = getApplicationContext();
        setTheme(App.Theme() ? R.style.ThemeAppDark : R.style.ThemeAppLight);
        setContentView(R.layout.activity_help);

        final Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.dark_primary_dark));

        this.getSupportActionBar().setTitle(R.string.menu_help);

        final TextView textView = findViewById(R.id.result);
        // Without LinkMovementMethod, links inside the HTML text would not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(getString(R.string.info_help_more), Html.FROM_HTML_MODE_LEGACY));

        Ads.showBanner(App.This, this, null, 0);

        // button
        Button button1 = findViewById(R.id.button1);
        // get language
        if (getCurrentLanguage().equals("ru") && !App.ProCheck())
            button1.setVisibility(View.VISIBLE);

        // implicit intent example on step3
        final TextView policy_button = findViewById(R.id.step_3);
        // Focusability and a content description make this text view reachable and announced by
        // accessibility services, since it acts as a button.
        policy_button.setFocusable(true);
        policy_button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        policy_button.setContentDescription(getString(R.string.policy_text_accessibility));
        policy_button.setOnClickListener(view -> {
            Intent intent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy_policy.htm"));
            startActivity(intent);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
