/*
 * Invisible activity that sends the "dvbeep.ACTION_TELLME" broadcast to package calbero.beep only,
 * then finishes at once without showing content.
 */
package calbero.beep.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class Tell extends Activity {

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = new Intent("dvbeep.ACTION_TELLME");
        intent.setPackage("calbero.beep");
        sendBroadcast(intent);
        finish();
    }

}
