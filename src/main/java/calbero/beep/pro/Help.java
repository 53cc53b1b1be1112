/*
 * Shows the help screen: it applies the saved theme, renders the help HTML with clickable links,
 * and shows a banner ad. A button leading to License is revealed only when the device language is
 * Russian and App.ProCheck() is false, and the privacy label opens the policy page.
 */
package calbero.beep.pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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

import calbero.beep.pro.helper.Ads;

import java.util.Locale;

public class Help extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.This = getApplicationContext();
		
		setTheme(App.Theme() ? R.style.ThemeAppDark : R.style.ThemeAppLight);

		setContentView(R.layout.activity_help);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.dark_primary_dark));

		getSupportActionBar().setTitle(R.string.menu_help);
		TextView result = findViewById(R.id.result);

		// Without LinkMovementMethod the links produced by Html.fromHtml would not react to taps.
		result.setMovementMethod(LinkMovementMethod.getInstance());
		result.setText(Html.fromHtml(getString(R.string.info_help_more)));

		//Show ads
		Ads.showBanner(App.This, this, null, 0);

		Button button1 = findViewById(R.id.button1);

		// Compares against the ISO language code, so every Russian locale, whatever its region,
		// qualifies.
		if (getCurrentLanguage().equals("ru") && !App.ProCheck())
			button1.setVisibility(View.VISIBLE);

		TextView step_3 = this.findViewById(R.id.step_3);
		step_3.setOnClickListener((v) -> {
			Intent intent = new Intent(Intent.ACTION_VIEW); intent.setData(Uri.parse("https://site.example/apps/privacy_policy.htm"));
			startActivity(intent);
		});
	}

	private String getCurrentLanguage(){
		String language;
		// From API 24 the first entry of the user's locale list is used; older versions use the
		// single default locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			language = LocaleList.getDefault().get(0).getLanguage();
		} else{
			language = Locale.getDefault().getLanguage();
		}
		return language;
	}

	/**
	 * Opens License; any failure to start it is swallowed, so the tap then does nothing.
	 */
	public void btn1Clicked(View view) {
		try {
			Intent intent = new Intent(App.This, License.class);
			startActivity(intent);
		} catch (Throwable e) {

		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
