/*
 * Handles requesting and checking the pro licence. The user picks an account in the system
 * chooser, or types an email in a fallback dialog. That name is RSA-encrypted with the embedded
 * public key, wrapped as {"data":{"acc":...,"version":...}} and POSTed by makeRequest from a
 * background thread with operation code 5 (request) or 6 (check). For a check, the reply's status
 * is decrypted with the same key; a plaintext starting "1||" stores is_pro true in default shared
 * preferences, and any other result stores false. onCreate runs a check by itself when an
 * activation email is already stored.
 */
package calbero.beep.pro;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import calbero.beep.pro.helper.Ads;
import calbero.beep.pro.helper.ProgressHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class License extends AppCompatActivity {

    /**
     * Key algorithm name handed to KeyFactory in getPublicKeyFromX509.
     */
    private static final String ALGORITHM = "RSA";
    /**
     * Base64 text of an X.509 public key, shared by encryptByPublic and decryptByPublic through
     * getPublicKeyFromX509.
     */
    private static final String RSA_PUBLICE = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuUnsLGyhxuMcxLhBTJ3s7idIP\r"
            + "/qzknb+znz2vV8VT1vZLOwnAaKui4Yp1hB38VsGphET2MfLA1SeM0mf1gna33EsA\r"
            + "NAZ5kKJRvvFvBecmoFyE/aJd1AV2vvDr79uJVKlLF5GVlNIhq67L9K/aXuIQpd++\r"
            + "XYeBSx2dNw/w0bH34QIDAQAB";

    /**
     * Default shared preferences, assigned in onCreate before any request starts; the operation-6
     * response handler writes is_pro here.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private final ProgressDialog pd = null;
    /**
     * Base URL; requests append "<op>&u=<name>". On API 26 and lower, every request thread first
     * swaps in the http form, and the field keeps that value for later requests.
     */
    private String apiURL = "https://service.example/index.php?op=";
    /**
     * Email from the manual dialog, read later by its worker thread when building the URL.
     */
    private String emailText;

    /**
     * Result of the account chooser for a licence request (operation 5). On RESULT_OK the chosen
     * name is encrypted into the body, the progress dialog is shown, and makeRequest runs on a new
     * thread. A cancelled chooser opens the manual email dialog for operation 5 instead.
     */
    ActivityResultLauncher<Intent> mRequestLic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    String accountName = null;

                    if (data != null) {
                        accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    }
                    JSONObject myData = new JSONObject();
                    // A null from encryptByPublic leaves "acc" out, because JSONObject.put with a
                    // null value removes the key; a JSONException leaves myData partly filled, and
                    // the request is still sent.
                    try {
                        JSONObject my = new JSONObject();
                        my.put("acc", encryptByPublic(accountName));
                        my.put("version", "8.24");
                        myData.put("data", my);
                    } catch (Exception ex) {
                        /*NOP*/
                    }
                    Log.d("---", myData + " - ");
                    if (!ProgressHelper.isDialogVisible()) {
                        ProgressHelper.showDialog(License.this, getString(R.string.please_wait));
                    }
                    // Effectively final copy so the anonymous Thread can capture it.
                    final String finalAccountName = accountName;
                    new Thread() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                                apiURL = "http://service.example/index.php?op=";
                            }
                            makeRequest(apiURL + "5&u=" + finalAccountName, myData, 5);
                        }
                    }.start();
                } else {
                    AlertD(5);
                }
            });

    /**
     * Same flow as mRequestLic, but for a licence check (operation 6) with its own version tag. A
     * cancelled chooser opens the manual dialog for operation 6.
     */
    ActivityResultLauncher<Intent> mCheckLic = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    String accountName = null;
                    if (data != null) {
                        accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    }
                    final JSONObject myData = new JSONObject();
                    try {
                        JSONObject my = new JSONObject();
                        my.put("acc", encryptByPublic(accountName));
                        my.put("version", "8.24 - 8000041");
                        myData.put("data", my);
                    } catch (Exception ex) {
                        /*NOP*/
                    }
                    if (!ProgressHelper.isDialogVisible()) {
                        ProgressHelper.showDialog(License.this, getString(R.string.please_wait));
                    }
                    final String finalAccountName = accountName;
                    new Thread() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                                apiURL = "http://service.example/index.php?op=";
                            }
                            makeRequest(apiURL + "6&u=" + finalAccountName, myData, 6);
                        }
                    }.start();
                } else {
                    AlertD(6);
                }
            });

    /**
     * Manual activation dialog, used when the chooser fails or is cancelled. type is the operation
     * code (5 or 6), placed straight into the URL and passed to makeRequest. A stored email
     * pre-fills the field and locks it. OK sends the same kind of encrypted body as the chooser
     * path; Cancel ends the whole process with System.exit(0).
     */
    private void AlertD(final int type) {
        final LayoutInflater myLayout = LayoutInflater.from(License.this);
        final View viewDialog = myLayout.inflate(R.layout.activation, null);

        AlertDialog.Builder adb = new AlertDialog.Builder(License.this);

        final EditText email = viewDialog.findViewById(R.id.email);
        email.setTextColor(ContextCompat.getColor(License.this, R.color.dark_background));
        email.setFocusable(true);
        emailText = App.isEmailActivation();
        // An empty string and the literal text "null" both count as no stored email.
        if (!emailText.isEmpty() && !emailText.equals("null")) {
            email.setFocusable(false);
            email.setText(emailText);
        }

        TextView myMsg = new TextView(License.this);
        myMsg.setText(R.string.manual_activation);
        myMsg.setTextColor(getResources().getColor(R.color.dark_background));
        myMsg.setPadding(20, 30, 20, 30);
        myMsg.setTextSize(20);
        adb.setCustomTitle(myMsg).setCancelable(false).setView(viewDialog)
                .setPositiveButton(R.string.butt_ok, (dialogInterface, i) -> {
                    emailText = email.getText().toString().trim();
                    // The email is saved before it is validated, so an invalid entry still
                    // replaces the stored value.
                    App.putEmailActivation(emailText);
                    // An invalid address only gets a toast: the dialog closes on the positive
                    // button and no request is sent.
                    if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                        Toast.makeText(License.this, getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject myData = new JSONObject();
                        try {
                            JSONObject my = new JSONObject();
                            my.put("acc", encryptByPublic(emailText));
                            my.put("version", "8.24_m");
                            myData.put("data", my);
                        } catch (Exception ex) {
                            /*NOP*/
                        }
                        if (!ProgressHelper.isDialogVisible()) {
                            ProgressHelper.showDialog(License.this, getString(R.string.please_wait));
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                                    apiURL = "http://service.example/index.php?op=";
                                }
                                makeRequest(apiURL + type + "&u=" + emailText, myData, type);
                            }
                        }.start();
                    }
                })
                .setNegativeButton(R.string.butt_canc, (dialogInterface, i) -> System.exit(0));
        AlertDialog b = adb.create();

        // Button colours are set here because getButton returns the buttons only once the dialog
        // is being shown.
        b.setOnShowListener(dialogInterface -> {
            Button button = b.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setTextColor(getResources().getColor(R.color.dark_background));
            Button negative = b.getButton(AlertDialog.BUTTON_NEGATIVE);
            negative.setTextColor(getResources().getColor(R.color.dark_background));
        });

        b.show();
        // Runs after show(), when the dialog window exists; requireNonNull throws if it is
        // missing.
        Objects.requireNonNull(b.getWindow()).setBackgroundDrawableResource(android.R.color.white);
    }

    /**
     * Opens the system account chooser limited to the listed account types, always prompting (the
     * true argument), and sends the result to mCheckLic. If building or launching the intent
     * throws, the manual dialog opens for operation 6.
     */
    private void checkLic() {
        try {
            Intent intent = AccountManager.newChooseAccountIntent(null,
                    null,
                    new String[]{"com.google",
                            "com.google.android.legacyimap",
                            "com.android.email",
                            "com.android.imap"},
                    true,
                    null,
                    null,
                    null,
                    null);
            mCheckLic.launch(intent);
        } catch (Exception e) {
            AlertD(6);
        }
    }

    /**
     * Reverses data encrypted with the matching private key. The input is Base64-decoded and read
     * in 128-byte chunks; each chunk is decrypted by its own doFinal with PKCS#1 padding, and the
     * outputs are joined and read as UTF-8. For example, 256 decoded bytes take two doFinal calls.
     * Any failure, including null input, returns null.
     */
    public static String decryptByPublic(String data) {
        try {
            PublicKey publicKey = getPublicKeyFromX509();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            InputStream ins = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            byte[] buf = new byte[128];
            int bufl;
            while ((bufl = ins.read(buf)) != -1) {
                byte[] block;
                // A full read reuses buf, since doFinal consumes it before the next read; a short
                // last chunk is copied to an exact-length array so doFinal sees only real bytes.
                if (buf.length == bufl)
                    block = buf;
                else {
                    block = new byte[bufl];
                    System.arraycopy(buf, 0, block, 0, bufl);
                }
                writer.write(cipher.doFinal(block));
            }
            return writer.toString("utf-8");
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Encrypts the whole UTF-8 string as a single RSA block, so input longer than the key size
     * minus the 11 bytes of PKCS#1 padding throws. That exception, or null input, yields null.
     * Base64.DEFAULT output contains line breaks.
     */
    public static String encryptByPublic(String data) {
        try {
            PublicKey publicKey = getPublicKeyFromX509();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            final byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            byte[] doFinal = cipher.doFinal(bytes);
            return new String(Base64.encode(doFinal, Base64.DEFAULT));
        } catch (Exception ex) {
            /*NOP*/
        }
        return null;
    }

    /**
     * Rebuilds the PublicKey from RSA_PUBLICE on every call, with no caching.
     */
    private static PublicKey getPublicKeyFromX509() throws Exception {
        final byte[] keyBytes = Base64.decode(RSA_PUBLICE, Base64.DEFAULT);
        final X509EncodedKeySpec x509 = new X509EncodedKeySpec(keyBytes);
        final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        return keyFactory.generatePublic(x509);
    }

    /**
     * Same as checkLic, but for a licence request: the result goes to mRequestLic, and a failure
     * opens the manual dialog for operation 5.
     */
    private void requestLic() {
        try {
            Intent intent = AccountManager.newChooseAccountIntent(null,
                    null,
                    new String[]{"com.google",
                            "com.google.android.legacyimap",
                            "com.android.email",
                            "com.android.imap"},
                    true,
                    null,
                    null,
                    null,
                    null);
            mRequestLic.launch(intent);
        } catch (Exception e) {
            AlertD(5);
        }
    }

    /**
     * Takes a View so it can act as a click handler; starts the request flow.
     */
    public void btn1Clicked(View view) {
        requestLic();
    }

    /**
     * Click handler for the licence check flow.
     */
    public void btn2Clicked(View view) {
        checkLic();
    }

    /**
     * Sends myData as a JSON POST body on a new Volley queue; Volley runs the listeners on the
     * main thread. Operation 5: status "ok" shows success and puts the account in the info view;
     * any other status only dismisses the progress dialog. Operation 6: the status field is
     * decrypted and sets is_pro and the message. A missing "status" or "account" key raises
     * JSONException and shows lic_error.
     */
    public void makeRequest(String url, JSONObject myData, final int type) {
        Log.d("---", "start - " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, myData,
                response -> {
                    if (type == 5 && response != null) {
                        if (ProgressHelper.isDialogVisible()) {
                            ProgressHelper.dismissDialog();
                        }
                        try {
                            final String status = response.getString("status");
                            String account = response.getString("account");
                            String res;
                            res = getString(R.string.request_lic_success) + " " + account;
                            if (status.equals("ok")) {
                                Toast.makeText(App.This, R.string.request_lic_success, Toast.LENGTH_SHORT).show();
                                final String finalRes = res;
                                runOnUiThread(() -> {
                                    final TextView info = findViewById(R.id.info);
                                    info.setText(finalRes);
                                });
                            }
                        } catch (JSONException e) {
                            Toast.makeText(App.This, R.string.lic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (type == 6 && response != null) {
                        if (ProgressHelper.isDialogVisible()) {
                            ProgressHelper.dismissDialog();
                        }
                        try {
                            final String status = response.getString("status");
                            String decrData = null;
                            String account = response.getString("account");
                            String res;
                            boolean pro = false;
                            // The not-success message stays when decryption returns null or the
                            // plaintext starts with neither prefix.
                            res = getString(R.string.app_activation_not_success) + " " + account;
                            decrData = decryptByPublic(status);
                            if (decrData != null && decrData.startsWith("1||")) {
                                pro = true;
                            }
                            // False is written too, so a failed check clears an earlier pro flag.
                            mShared.edit().putBoolean("is_pro", pro).apply();
                            if (pro) {
                                res = getString(R.string.app_activation_success) + "\n" + getString(R.string.alarm_name) + ": " + account;
                            }
                            // "2||" replaces the message with the not-found text, which omits the
                            // account.
                            if (decrData != null && decrData.startsWith("2||")) {
                                res = getString(R.string.app_activation_not_found);
                            }
                            Log.d("---", "res: " + res + " - " + url);
                            final String finalRes = res;
                            runOnUiThread(() -> {
                                final TextView info = findViewById(R.id.info);
                                info.setText(finalRes);
                            });
                            Toast.makeText(App.This, res, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(App.This, R.string.lic_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                error -> {
                    // Runs for network failures and for timeouts after retries; the progress
                    // dialog is dismissed here as well.
                    Toast.makeText(App.This, R.string.network_error, Toast.LENGTH_SHORT).show();
                    runOnUiThread(() -> {
                        final TextView info = findViewById(R.id.info);
                        info.setText(R.string.network_error);
                    });
                    ProgressHelper.dismissDialog();
                });
        // A new RequestQueue is created for each call.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        jsObjRequest.setShouldCache(false);
        // 3000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(jsObjRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared application context, used by the toasts in the response handlers and by the App
        // helpers.
        App.This = getApplicationContext();
        mShared = PreferenceManager.getDefaultSharedPreferences(App.This);
        // The theme must be set before setContentView so the layout inflates with it.
        setTheme(App.Theme() ? R.style.ThemeAppDark : R.style.ThemeAppLight);
        setContentView(R.layout.activity_license);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.dark_primary_dark));
        getSupportActionBar().setTitle(R.string.app_name_buy);
        Button btn1 = (Button) findViewById(R.id.button1);
        // Requesting a licence is disabled once App.ProCheck reports pro.
        if (App.ProCheck()) {
            btn1.setEnabled(false);
        }

        Ads.showBanner(App.This, License.this, null, 0);

        TextView step3 = findViewById(R.id.step_3);
        step3.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/privacy_policy.htm"))));

        // Automatic check on open. The body is built from the stored email with its own version
        // tag. The worker sends operation 6 when a usable email exists (not empty and not "null");
        // otherwise the info view shows lic_error. emailText here is a local that hides the field.
        JSONObject myData = new JSONObject();

        final String emailText = App.isEmailActivation();
        try {
            JSONObject my = new JSONObject();
            my.put("acc", encryptByPublic(emailText));
            my.put("version", "8.24_manual");
            myData.put("data", my);
        } catch (Exception ex) {
            /*NOP*/
        }
        final JSONObject finalMyData = myData;
        new Thread() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    apiURL = "http://service.example/index.php?op=";
                }
                if (!emailText.isEmpty() && !emailText.equals("null")) {
                    makeRequest(apiURL + "6&u=" + emailText, finalMyData, 6);
                } else {
                    runOnUiThread(() -> {
                        final TextView info = findViewById(R.id.info);
                        info.setText(R.string.lic_error);
                    });
                }
            }
        }.start();

        // Back dismisses any progress dialog before finishing, so the dialog does not outlive the
        // activity.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (ProgressHelper.isDialogVisible()) {
                    ProgressHelper.dismissDialog();
                }
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public void onDestroy() {
        // Errors while dismissing the progress dialog are ignored so that super.onDestroy still
        // runs.
        try {
            if (ProgressHelper.isDialogVisible()) {
                ProgressHelper.dismissDialog();
            }
        } catch (Exception ex) {
            /*NOP*/
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is also closed when the screen loses focus.
        try {
            if (ProgressHelper.isDialogVisible()) {
                ProgressHelper.dismissDialog();
            }
        } catch (Exception ex) {
            /*NOP*/
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
