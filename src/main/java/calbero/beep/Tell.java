/*
 * A screen with no title bar that sends the dvbeep.ACTION_TELLME broadcast, limited to this app's
 * package, and then closes at once.
 */
package calbero.beep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class Tell extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent resIntent = new Intent("dvbeep.ACTION_TELLME");
		resIntent.setPackage("calbero.beep");
		sendBroadcast(resIntent);
		finish();
	}
}
