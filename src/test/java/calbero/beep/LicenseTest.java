/*
 * Exercises Help, License and VoicePackDownloadDialog under Robolectric, with a LicenceServer
 * started before each test and stopped after it, so License's network request gets a refusal. Help
 * is checked for its link span, its privacy link and its buy button. License is checked for
 * rejecting a typed address when the account picker returns nothing, and for showing the server's
 * refusal. The dialog is checked for its store and site intents, and for the toast it shows when
 * no app handles them. App.ProCheck() must stay false after each licence test.
 */
package calbero.beep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import calbero.beep.data.App;
import licence.LicenceServer;

/** Help, License (against the refusing licence stand-in) and the voice-pack download dialog. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    /**
     * A new server per test instance; startServer and stopServer bracket every test so no port or
     * state is shared.
     */
    private final LicenceServer server = new LicenceServer();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "ru")
    public void helpShowsItsTextLinksAndTheButtonToLicense() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        TextView text = help.findViewById(R.id.result);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://alarm-site.example", links[0].getURL());
        // LinkMovementMethod is what makes the spans react to taps.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        // step_3 opens the privacy policy as a VIEW intent rather than a screen of the app.
        help.findViewById(R.id.step_3).performClick();
        assertEquals("https://app.example/privacy_policy.htm", shadowOf(help).getNextStartedActivity().getDataString());

        View buy = help.findViewById(R.id.button1);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        assertEquals(License.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyRefusesAWrongAddress() {
        License license = Robolectric.buildActivity(License.class).setup().get();
        license.findViewById(R.id.button1).performClick();
        // the account picker comes back empty: the app asks for the address itself
        Intent picker = shadowOf(license).getNextStartedActivityForResult().intent;
        shadowOf(license).receiveResult(picker, Activity.RESULT_CANCELED, null);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(license.getString(R.string.enter_email), shadowOf(ask).getTitle().toString());
        ((EditText) shadowOf(ask).getView()).setText("no-address");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the toast posted by the click reach the toast shadow.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(license.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(App.ProCheck());
    }

    @Test
    public void restoreShowsTheRefusalOfTheLicenceServer() throws Exception {
        License license = Robolectric.buildActivity(License.class).setup().get();
        license.findViewById(R.id.button2).performClick();
        Intent picker = shadowOf(license).getNextStartedActivityForResult().intent;
        // A picked account name skips the address dialog, so the request goes straight to the
        // server.
        shadowOf(license).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));

        TextView info = license.findViewById(R.id.info);
        // The waiting text is shown at once, before any answer arrives.
        assertEquals(license.getString(R.string.please_wait), info.getText().toString());
        // Volley answers on the main looper
        for (int i = 0; i < 100 && info.getText().toString().equals(license.getString(R.string.please_wait)); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(license.getString(R.string.lic_error), info.getText().toString());
        assertFalse(App.ProCheck());
        // After the refusal the buy button is enabled again.
        assertTrue(license.findViewById(R.id.button1).isEnabled());
    }

    @Test
    public void voicePackDialogOpensTheStoreAndTheSiteOrSaysThereIsNoHandler() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();

        VoicePackDownloadDialog.newInstance("calbero.beep.anna", "Anna").show(main.getSupportFragmentManager(), VoicePackDownloadDialog.TAG);
        // Idle commits the fragment transaction so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(VoicePackDownloadDialog.TAG);
        // The store button opens a market link built from the package name passed to newInstance.
        dialog.getDialog().findViewById(R.id.voice_download_google_play).performClick();
        assertEquals("market://details?id=calbero.beep.anna", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        // A handled link dismisses the dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(VoicePackDownloadDialog.TAG));

        VoicePackDownloadDialog.newInstance("calbero.beep.anna", "Anna").show(main.getSupportFragmentManager(), VoicePackDownloadDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(VoicePackDownloadDialog.TAG);
        dialog.getDialog().findViewById(R.id.voice_download_website).performClick();
        // The site link is built from the same package name and the voice name.
        assertEquals("https://voices.example/voices/anna/release/calbero.beep-anna-release.apk",
                shadowOf(main).getNextStartedActivity().getDataString());

        // no app for the links: it says so and stays open
        VoicePackDownloadDialog.newInstance("calbero.beep.anna", "Anna").show(main.getSupportFragmentManager(), VoicePackDownloadDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        // With activity checking on, startActivity fails when no activity resolves the intent,
        // which is the case the dialog must handle.
        shadowOf(app).checkActivities(true);
        dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(VoicePackDownloadDialog.TAG);
        dialog.getDialog().findViewById(R.id.voice_download_website).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.voice_download_no_handler), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the failure so the other link can still be tried.
        assertTrue(dialog.getDialog().isShowing());
    }
}
