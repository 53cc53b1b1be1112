/*
 * Runs the screen where a user buys or restores a paid licence bound to an email address, talking
 * to a server over Volley with numbered operations: 70 creates an order, 71 starts a card payment,
 * 72 polls the order, and 60 restores. The email is picked from device accounts or typed in, then
 * RSA-encrypted with an embedded public key before being sent. The pending order, its email and
 * the confirmation-page state are mirrored into shared preferences, so a checkout interrupted by
 * the browser or by process death resumes in onResume. Polling runs on a main-thread Handler, is
 * cleared on pause, and stops after a fixed window. A server status is accepted only if it
 * decrypts to a code joined to the same email.
 */
package calbero.beep;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import calbero.beep.data.App;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class License extends AppCompatActivity {
    /**
     * Base64 X.509 RSA key. It is used both to encrypt the outgoing email and to decrypt the
     * licence status the server returns.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuUnsLGyhxuMcxLhBTJ3s7idIP/qzknb+znz2vV8VT1vZLOwnAaKui4Yp1hB38VsGphET2MfLA1SeM0mf1gna33EsANAZ5kKJRvvFvBecmoFyE/aJd1AV2vvDr79uJVKlLF5GVlNIhq67L9K/aXuIQpd++XYeBSx2dNw/w0bH34QIDAQAB";
    /**
     * Bundle key that carries accountPickerRestore across activity recreation.
     */
    private static final String STATE_ACCOUNT_PICKER_RESTORE = "account_picker_restore";
    /**
     * One poll every 10 s over a 15-minute window gives at most about 90 order checks per window.
     */
    private static final long POLLING_INTERVAL_MS = 10_000;
    private static final long POLLING_WINDOW_MS = 15 * 60 * 1000;
    /**
     * Caps payment-start requests per window: the counter goes 0→1→2→3, and the fourth call
     * returns early.
     */
    private static final int MAX_PAYMENT_START_ATTEMPTS = 3;
    /**
     * Bound to the main looper, so delayed polls run on the UI thread and can touch views; every
     * reset clears all of its callbacks at once.
     */
    private final Handler pollingHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences preferences;
    private RequestQueue queue;
    private TextView info;
    private String currentEmail;
    /**
     * These three mirror the license_pending_* and license_confirmation_url preferences.
     * pendingOrder also marks that a checkout is in progress.
     */
    private String pendingOrder;
    private String pendingEmail;
    private String pendingConfirmationUrl;
    /**
     * Becomes true once the payment page has been launched; from then on a resume polls the order
     * instead of starting a payment again.
     */
    private boolean confirmationOpened;
    /**
     * Set from elapsedRealtime, which is monotonic, so changing the wall clock cannot stretch or
     * cut the window.
     */
    private long pollingDeadline;
    private int paymentStartAttempts;
    /**
     * Blocks overlapping order checks while one request is still out.
     */
    private boolean orderCheckInFlight;
    /**
     * True only between onResume and onPause. Payment starts, page launches and new polls all need
     * it.
     */
    private boolean activityResumed;
    /**
     * Records whether the open account picker was started for a restore or for a buy, because the
     * result callback has no other way to know.
     */
    private boolean accountPickerRestore;

    private final ActivityResultLauncher<Intent> accountPicker =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The flag is read and cleared first so a stale value cannot leak into a later picker
            // launch.
            boolean restore = accountPickerRestore;
            accountPickerRestore = false;
            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                String account = result.getData().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // If the picker is cancelled, returns no account or returns an invalid address,
                // the flow falls back to the manual email dialog.
                if (account != null && useEmail(account, restore)) return;
            }
            askEmail(restore);
        });

    // Публичный ключ
    public static String encryptByPublic(String jstr) {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509ks = new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT));
            PublicKey pb = kf.generatePublic(x509ks);
            Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cip.init(Cipher.ENCRYPT_MODE, pb);
            // NO_WRAP keeps the Base64 on one line for the JSON body. Any failure, such as input
            // too long for the key, yields null.
            return Base64.encodeToString(cip.doFinal(jstr.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptByPublic(String encString) {
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509ks = new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT));
            PublicKey pb = kf.generatePublic(x509ks);
            Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cip.init(Cipher.DECRYPT_MODE, pb);
            // Returns null when the Base64 or the cipher step fails, and acceptLicense then treats
            // the status as an error.
            return new String(cip.doFinal(Base64.decode(encString, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.This = getApplicationContext();
        if (savedInstanceState != null) {
            // Restored before the launcher result is delivered to this new instance, so a buy or
            // restore choice survives rotation while the picker is open.
            accountPickerRestore = savedInstanceState.getBoolean(STATE_ACCOUNT_PICKER_RESTORE, false);
        }

        // The theme has to be set before setContentView so the layout inflates with it.
        if (App.Theme()) {
            setTheme(R.style.ThemeAppDark);
        } else {
            setTheme(R.style.ThemeAppLight);
        }

        setContentView(R.layout.activity_license);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.dark_primary_dark));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name_buy);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        queue = Volley.newRequestQueue(this);
        info = findViewById(R.id.info);
        pendingOrder = preferences.getString("license_pending_order", null);
        pendingEmail = preferences.getString("license_pending_email", null);
        pendingConfirmationUrl = preferences.getString("license_confirmation_url", null);
        confirmationOpened = preferences.getBoolean("license_confirmation_opened", false);
        // A page that was already opened is not reopened. The stored URL is ignored and resume
        // goes straight to polling.
        if (confirmationOpened) {
            pendingConfirmationUrl = null;
        }
        // With a pending order, its own email wins so polling keeps using the address the order
        // was created for.
        currentEmail = pendingOrder != null && pendingEmail != null ? pendingEmail : App.isEmailActivation();
        final Button buy = findViewById(R.id.button1);
        // Buying is disabled when App.ProCheck() returns true, but restore stays available.
        buy.setEnabled(!App.ProCheck());

        // Покупка - запрос счета
        buy.setOnClickListener(v -> chooseEmail(false));

        // Восстановление лицензии, если покупал
        findViewById(R.id.button2).setOnClickListener(v -> {
            // With a checkout in progress, restore resumes that order instead of asking for an
            // email.
            if (pendingOrder != null && pendingEmail != null) {
                restartOrderPolling();
            } else {
                chooseEmail(true);
            }
        });

        // Описание и условия
        ((TextView) findViewById(R.id.result)).setText(R.string.license_offer);

        // Политика конфиденциальности
        findViewById(R.id.step_3).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/privacy/privacy_policy.htm"))));

    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
        // Clearing first and then resetting the window and the attempt count gives each resume one
        // fresh polling loop and no duplicates.
        pollingHandler.removeCallbacksAndMessages(null);
        pollingDeadline = SystemClock.elapsedRealtime() + POLLING_WINDOW_MS;
        paymentStartAttempts = 0;
        // Opening a stored payment page takes priority. Only when nothing is opened does the
        // checkout resume.
        if (!openPendingConfirmation()) resumePendingCheckout();
    }

    @Override
    protected void onPause() {
        activityResumed = false;
        // Clearing here, together with activityResumed going false, stops both payment retries and
        // polls while the screen is hidden.
        pollingHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(STATE_ACCOUNT_PICKER_RESTORE, accountPickerRestore);
        super.onSaveInstanceState(outState);
    }

    private void chooseEmail(boolean isRestore) {
        try {
            String[] accountTypes = {
                    "com.google",
                    "com.google.android.legacyimap",
                    "com.android.email",
                    "com.android.imap"
            };
            accountPickerRestore = isRestore;
            // The chooser is limited to these account types. If launching throws, for example
            // because no chooser exists, manual entry is used.
            accountPicker.launch(AccountManager.newChooseAccountIntent(
                    null,
                    null,
                    accountTypes,
                    null,
                    null,
                    null,
                    null
            ));
        } catch (Exception e) {
            askEmail(isRestore);
        }
    }

    private void askEmail(boolean isRestore) {
        final EditText add_mail = new EditText(this);
        String savedEmail = currentEmail;
        // A missing email, or the literal text "null", starts the field empty.
        add_mail.setText(savedEmail == null || "null".equals(savedEmail) ? "" : savedEmail);
        new AlertDialog.Builder(this)
                .setTitle(R.string.enter_email)
                .setView(add_mail)
                .setNegativeButton(R.string.butt_canc, null)
                .setPositiveButton(R.string.butt_ok, (dialog, whichButton) ->
                        useEmail(add_mail.getText().toString(), isRestore))
                .show();
    }

    private boolean useEmail(String rawEmail, boolean isRestore) {
        String email = rawEmail.trim().toLowerCase(Locale.ROOT);
        if (email.getBytes(StandardCharsets.UTF_8).length <= 114 && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // A different email drops the old order so its id is not sent as recovery_order_id for
            // the new address.
            if (pendingOrder != null && pendingEmail != null && !pendingEmail.equals(email)) {
                clearPendingOrder();
            }
            currentEmail = email;
            App.putEmailActivation(email);
            if (isRestore) restore(email);
            else createOrder(email);
            return true;
        }
        Toast.makeText(this, R.string.email_not_valid, Toast.LENGTH_LONG).show();
        return false;
    }

    private void createOrder(String email) {
        pollingHandler.removeCallbacksAndMessages(null);
        paymentStartAttempts = 0;
        try {
            post(70, email, payload(email), jobj -> {
                // The server may report the licence as already bought, and then no order is
                // created.
                if ("already_owned".equals(jobj.optString("status"))) {
                    acceptLicense(jobj.optString("license"), email, jobj);
                    return;
                }
                pendingOrder = jobj.optString("order_id");
                pendingEmail = email;
                pendingConfirmationUrl = null;
                confirmationOpened = false;
                // The order is persisted before payment starts so that leaving for the browser or
                // losing the process does not lose it.
                preferences.edit()
                        .putString("license_pending_order", pendingOrder)
                        .putString("license_pending_email", email)
                        .putBoolean("license_confirmation_opened", false)
                        .remove("license_confirmation_url")
                        .apply();
                startPayment(email);
            });
        } catch (Exception e) {
            showError();
        }
    }

    private void startPayment(String email) {
        // Does nothing while paused or without an order; onResume calls it again later.
        if (!activityResumed || pendingOrder == null) return;
        if (paymentStartAttempts >= MAX_PAYMENT_START_ATTEMPTS) return;
        paymentStartAttempts++;
        try {
            JSONObject data = payload(email);
            data.put("order_id", pendingOrder);
            data.put("payment_method_type", "bank_card");
            post(71, email, data, jobj -> {
                if ("already_owned".equals(jobj.optString("status"))) {
                    acceptLicense(jobj.optString("license"), email, jobj);
                    return;
                }
                String confirmationUrl = jobj.optString("confirmation_url");
                // A non-empty URL means the user must confirm in a browser. Without one the
                // payment needs no page, so the order is polled straight away.
                if (!confirmationUrl.isEmpty()) {
                    pendingConfirmationUrl = confirmationUrl;
                    preferences.edit().putString("license_confirmation_url", confirmationUrl).apply();
                    openPendingConfirmation();
                } else {
                    checkOrder();
                }
                info.setText(R.string.payment_waiting);
            }, error -> {
                // A known server error, already shown, ends the retries, and so does a paused
                // screen. Unknown failures retry after 10 s until the attempt cap.
                if (showApiError(error) || !activityResumed) return;
                pollingHandler.postDelayed(() -> startPayment(email), POLLING_INTERVAL_MS);
            });
        } catch (Exception e) {
            showError();
        }
    }

    private void resumePendingCheckout() {
        if (pendingOrder == null || pendingEmail == null) return;
        currentEmail = pendingEmail;
        // Whether the page was opened decides between polling and requesting payment again.
        if (confirmationOpened) {
            checkOrder();
        } else {
            startPayment(pendingEmail);
        }
    }

    private void restartOrderPolling() {
        pollingHandler.removeCallbacksAndMessages(null);
        pollingDeadline = SystemClock.elapsedRealtime() + POLLING_WINDOW_MS;
        paymentStartAttempts = 0;
        String email = currentEmail = pendingEmail;
        // A request already out will schedule the next poll itself, so starting another would run
        // two loops.
        if (orderCheckInFlight) return;
        if (confirmationOpened) {
            checkOrder();
            return;
        }
        startPayment(email);
    }

    private boolean openPendingConfirmation() {
        // Returns true only when a browser was actually launched; if none exists the URL is kept
        // so it can be tried again.
        if (!activityResumed || pendingConfirmationUrl == null) return false;
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(pendingConfirmationUrl));
        try {
            startActivity(browser);
        } catch (ActivityNotFoundException e) {
            showError();
            return false;
        }
        // The URL is cleared and the opened flag persisted so a later resume polls the order
        // instead of reopening the page.
        pendingConfirmationUrl = null;
        confirmationOpened = true;
        preferences.edit()
                .putBoolean("license_confirmation_opened", true)
                .remove("license_confirmation_url")
                .apply();
        return true;
    }

    private void checkOrder() {
        // Needs an order and an email, and skips if a check is already running.
        if (orderCheckInFlight || pendingOrder == null || currentEmail == null || currentEmail.isEmpty()) return;
        if (SystemClock.elapsedRealtime() >= pollingDeadline) {
            info.setText(R.string.payment_polling_timeout);
            return;
        }
        orderCheckInFlight = true;
        try {
            JSONObject data = payload(currentEmail);
            data.put("order_id", pendingOrder);
            post(72, currentEmail, data, jobj -> {
                orderCheckInFlight = false;
                String status = jobj.optString("status");
                // succeeded or already_owned goes to licence validation; canceled or expired drops
                // the order; any other status, such as pending, keeps polling.
                if ("succeeded".equals(status) || "already_owned".equals(status)) {
                    acceptLicense(jobj.optString("license"), currentEmail, jobj);
                } else if ("canceled".equals(status) || "expired".equals(status)) {
                    clearPendingOrder();
                    info.setText(R.string.app_activation_not_found);
                } else {
                    info.setText(R.string.payment_waiting);
                    scheduleNextPoll();
                }
            }, error -> {
                orderCheckInFlight = false;
                handlePollingError(error);
            });
        } catch (Exception e) {
            // A request that could not be built releases the in-flight flag and still tries again
            // on the next tick.
            orderCheckInFlight = false;
            scheduleNextPoll();
        }
    }

    private void scheduleNextPoll() {
        // Polling stops once the window ends or the screen pauses, and both cases show the timeout
        // text; restart or resume opens a new window.
        if (!activityResumed || SystemClock.elapsedRealtime() >= pollingDeadline) {
            info.setText(R.string.payment_polling_timeout);
            return;
        }
        pollingHandler.postDelayed(this::checkOrder, POLLING_INTERVAL_MS);
    }

    private void handlePollingError(VolleyError error) {
        // Only unknown or network errors lead to another poll; known server errors end the loop.
        if (!showApiError(error)) scheduleNextPoll();
    }

    private void restore(String email) {
        try {
            post(60, email, payload(email), jobj -> {
                // The status is validated first. A revoked licence or reached device limit then
                // overwrites the text it set.
                acceptLicense(jobj.optString("status"), email, jobj);
                if (jobj.optBoolean("license_revoked")) {
                    showApiError("license_revoked");
                } else if (jobj.optBoolean("device_limit_reached")) {
                    showApiError("device_limit_reached");
                }
            });
        } catch (Exception e) {
            showError();
        }
    }

    private JSONObject payload(String email) throws Exception {
        JSONObject data = new JSONObject();
        // Only the encrypted email goes into the body, although post also puts the plain email in
        // the query string.
        data.put("acc", encryptByPublic(email));
        data.put("version", "9.4");
        data.put("install_id", installId());
        // Any pending order id is attached so the server can match a restore or a new order to an
        // unfinished checkout.
        if (pendingOrder != null) data.put("recovery_order_id", pendingOrder);
        JSONObject data1 = new JSONObject();
        // The server expects all fields nested under a single "data" object.
        data1.put("data", data);
        return data1;
    }

    private String installId() {
        String installId = preferences.getString("license_install_id", null);
        if (installId == null) {
            @SuppressLint("HardwareIds")
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // A name-based UUID built from package name plus ANDROID_ID. It is cached in
            // preferences, so the same value is sent on every request.
            installId = java.util.UUID.nameUUIDFromBytes(
                    (getPackageName() + ":" + androidId).getBytes(StandardCharsets.UTF_8)
            ).toString();
            preferences.edit().putString("license_install_id", installId).apply();
        }
        return installId;
    }

    private void post(int operation, String email, JSONObject data, Success success) {
        // The short form routes every failure to showApiError.
        post(operation, email, data, success, this::showApiError);
    }

    private void post(int operation, String email, JSONObject data, Success success, Failure failure) {
        // Each request first shows the please-wait text, and the callbacks later replace it.
        info.setText(R.string.please_wait);
        String endpoint = "https://app-host.example/index.php?op=" + operation + "&u=" + Uri.encode(email);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, endpoint, data, success::run, failure::run);
        // The tag lets onDestroy cancel every request this activity made.
        request.setTag(this);
        request.setShouldCache(false);
        // A 10 s timeout with zero retries means each failure reaches the callback once, and this
        // class's own timers handle retrying.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        queue.add(request);
    }

    private void acceptLicense(String answerStatus, String email, JSONObject response) {
        // Расшифровываем полученный статус
        String status = decryptByPublic(answerStatus);

        if (("1" + "||" + email.toLowerCase(java.util.Locale.ROOT)).equals(status)) {
            // Платная версия
            preferences.edit()
                    .putBoolean("is_pro", true)
                    .remove("license_pending_order")
                    .remove("license_pending_email")
                    .remove("license_payment_shop_id")
                    .remove("license_payment_client_key")
                    .remove("license_confirmation_opened")
                    .remove("license_confirmation_url")
                    .apply();
            pendingOrder = null;
            pendingEmail = null;
            pendingConfirmationUrl = null;
            pollingHandler.removeCallbacksAndMessages(null);
            // With no device_count, -1 picks the plain success text. With count 2 and limit 3, the
            // message includes the email, 2 and 3.
            int deviceCount = response.optInt("device_count", -1);
            int deviceLimit = response.optInt("device_limit", 3);
            String message;
            if (deviceCount >= 0) {
                message = getString(R.string.app_activation_success_devices,
                        email.toLowerCase(java.util.Locale.ROOT), deviceCount, deviceLimit);
            } else {
                message = getString(R.string.app_activation_success);
            }
            info.setText(message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else if (("2" + "||" + email.toLowerCase(java.util.Locale.ROOT)).equals(status)) {
            // Бесплатная версия
            preferences.edit().putBoolean("is_pro", false).apply();
            info.setText(R.string.app_activation_not_found);
        } else {
            // Ошибка
            info.setText(R.string.lic_error);
        }
    }

    /**
     * Reads the "error" field from the JSON body of the failed response. A missing body, non-JSON
     * text or an unknown code shows the network error and returns false.
     */
    private boolean showApiError(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject response = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                return showApiError(response.optString("error"));
            } catch (Exception ignored) {
            }
        }
        showError();
        return false;
    }

    /**
     * Returns true only for codes it recognises, which callers take to mean retrying is pointless.
     */
    private boolean showApiError(String error) {
        int messageId;
        switch (error) {
            case "device_limit_reached":
                messageId = R.string.license_device_limit_reached;
                break;
            case "license_revoked":
                messageId = R.string.license_revoked;
                break;
            case "order_expired":
                messageId = R.string.payment_order_expired;
                // Orders the server can no longer charge are dropped, so the next buy creates a
                // new one. Active-checkout errors keep the pending order.
                clearPendingOrder();
                break;
            case "order_not_found":
            case "order_not_chargeable":
                clearPendingOrder();
                messageId = R.string.payment_order_expired;
                break;
            case "active_checkout_on_another_install":
            case "active_checkout_exists":
                messageId = R.string.active_checkout_on_another_install;
                break;
            default:
                showError();
                return false;
        }
        info.setText(messageId);
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Clears both the fields and the stored keys, and cancels any queued poll or payment retry.
     */
    private void clearPendingOrder() {
        pendingOrder = null;
        pendingEmail = null;
        pendingConfirmationUrl = null;
        confirmationOpened = false;
        pollingHandler.removeCallbacksAndMessages(null);
        preferences.edit()
                .remove("license_pending_order")
                .remove("license_pending_email")
                .remove("license_payment_shop_id")
                .remove("license_payment_client_key")
                .remove("license_confirmation_opened")
                .remove("license_confirmation_url")
                .apply();
    }

    private void showError() {
        info.setText(R.string.network_error);
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        activityResumed = false;
        pollingHandler.removeCallbacksAndMessages(null);
        // Cancelled Volley requests do not deliver callbacks, so no handler touches this activity
        // after it is destroyed.
        if (queue != null) queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Adapters whose run methods match Volley's listeners, so lambdas can be passed through post
     * as method references.
     */
    private interface Success {
        void run(JSONObject response);
    }

    private interface Failure {
        void run(VolleyError error);
    }
}
