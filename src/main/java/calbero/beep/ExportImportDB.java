/*
 * Lets the user back up and restore the alarms database in two ways: as a raw copy of the SQLite
 * file through the system document picker, or as JSON rows sent to and fetched from a remote
 * service keyed by an account name. Each button handler launches an intent through an
 * ActivityResultLauncher. The matching callback then either copies the file on the UI thread or
 * starts a thread that calls makeRequest with an operation code. makeRequest posts through Volley,
 * and its listener branches on that same code. The shared progress dialog pd is shown before each
 * cloud request and dismissed in the listeners, and a successful import or export ends by starting
 * Main.
 */
package calbero.beep;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import calbero.beep.data.App;
import calbero.beep.helper.Ads;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportImportDB extends AppCompatActivity {

	/**
	 * Request code handed to requestPermissions in onCreate together with INITIAL_PERMS.
	 */
	private static final int INITIAL_REQUEST = 1337;
	/**
	 * Both storage permissions are requested in one dialog, so granting or denying happens as a
	 * pair.
	 */
	private static final String[] INITIAL_PERMS = new String[] { 
	    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
	};
	/**
	 * Shared by all cloud operations: it is assigned on the UI thread just before a request thread
	 * starts and dismissed from the Volley listeners, and each new operation replaces the
	 * reference.
	 */
	private ProgressDialog pd = null;
	/**
	 * Base endpoint to which the import, delete and check requests append their operation code and
	 * the u parameter carrying the account name.
	 */
	private String apiURL = "https://cloud.example/index.php?op=";
	/**
	 * Checks only the write permission; onCreate pairs it with canReadStorage to decide whether to
	 * ask for both.
	 */
	private boolean lacksStorageAccess() {
	    return !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	private boolean canReadStorage() {
	    return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
	}
	/**
	 * Runtime grant check through ContextCompat, which works the same below API 23.
	 */
	private boolean hasPermission(String perm) {
	    return(ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED);
	}

    /*
	 * Обработчик для получения результатов выбора аккаунта
	 */
	ActivityResultLauncher<Intent> mExportCloudDB = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
		// Only an OK result proceeds, so a cancelled chooser does nothing; the picked account
		// name, or null if no data came back, goes to sendTableData, which reads the table and
		// starts the upload.
		if(result.getResultCode() == RESULT_OK){
			Intent data = result.getData();
			final String accountName = data != null ?
					data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
			try {
				sendTableData(accountName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Opens the system account chooser limited to the four listed account types, with
	 * alwaysPromptForAccount set so it is shown even when only one account exists; the pick
	 * arrives in mExportCloudDB.
	 */
	private void exportCloud(){
		try {
			Intent intent = AccountManager.newChooseAccountIntent(null, null,
					new String[]{ "com.google", "com.google.android.legacyimap",
							"com.android.email", "com.android.imap"}, true, null, null, null, null);
			mExportCloudDB.launch(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buttons 3 to 6 map to cloud export, import, delete and status check, each of which first
	 * asks for an account.
	 */
	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	public void btn3Clicked(View view) {
		exportCloud();
	}

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	public void btn4Clicked(View view) {
		importCloud();
	}

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	public void btn5Clicked(View view) {
		deleteCloud();
	}

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	public void btn6Clicked(View view) {
		checkCloud();
	}

	/*
	 * Обработчик для получения результатов выбора аккаунта
	 */
	ActivityResultLauncher<Intent> mDeleteCloudDB = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
		if(result.getResultCode() == RESULT_OK){
			Intent data = result.getData();
			final String accountName = data != null ?
					data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
			// Indeterminate and not cancelable by the user, so it stays up until a listener
			// dismisses it.
			pd = ProgressDialog.show(this, getString(R.string.app_name),
					getString(R.string.please_wait), true, false);
			// makeRequest only queues the request; Volley delivers its listeners on the main
			// thread, where pd and the toasts are handled.
			new Thread() {
				public void run() {
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
						apiURL = "https://cloud.example/index.php?op=";

					// Operation 3 is sent with no body; the same 3 routes the reply to the branch
					// that toasts the deletion and opens Main.
					makeRequest(apiURL +"3&u="+accountName, null, 3);
					}
			}.start();
		}
	});

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	private void deleteCloud(){
		try {
			Intent intent = AccountManager.newChooseAccountIntent(null, null,
					new String[]{ "com.google", "com.google.android.legacyimap",
							"com.android.email", "com.android.imap"}, true, null, null, null, null);
			mDeleteCloudDB.launch(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Обработчик для получения результатов выбора аккаунта
	 */
	ActivityResultLauncher<Intent> mImportCloudDB = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
		if(result.getResultCode() == RESULT_OK){
			Intent data = result.getData();
			final String accountName = data != null ?
					data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;

			pd = ProgressDialog.show(this, getString(R.string.app_name),
					getString(R.string.please_wait), true, false);
			new Thread() {
				public void run() {
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
						apiURL = "https://cloud.example/index.php?op=";

					// Operation 1 asks for the stored rows; the type 1 branch of the listener
					// replaces the local alarms table with them.
					makeRequest(apiURL + "1&u="+accountName, null, 1);
				}
			}.start();

		}
	});

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	private void importCloud(){
		try {
			Intent intent = AccountManager.newChooseAccountIntent(null, null,
					new String[]{ "com.google", "com.google.android.legacyimap",
							"com.android.email", "com.android.imap"}, true, null, null, null, null);
			mImportCloudDB.launch(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Обработчик для получения результатов выбора аккаунта
	 */
	ActivityResultLauncher<Intent> mCheckCloudDB = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
		if(result.getResultCode() == RESULT_OK){
			Intent data = result.getData();
			final String accountName = data != null ?
					data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;

			pd = ProgressDialog.show(this, getString(R.string.app_name),
					getString(R.string.please_wait), true, false);
			new Thread() {
				public void run() {
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
						apiURL = "https://cloud.example/index.php?op=";


					// Operation 4 only queries status; the listener shows the returned status
					// text, or a failure toast when it equals error.
					makeRequest(apiURL +"4&u="+accountName, null, 4);
				}
			}.start();

		}
	});

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	private void checkCloud(){
		try {
			Intent intent = AccountManager.newChooseAccountIntent(null, null,
					new String[]{ "com.google", "com.google.android.legacyimap",
							"com.android.email", "com.android.imap"}, true, null, null, null, null);
			mCheckCloudDB.launch(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Обработчик для получения результатов от СЭФ
	 */
	ActivityResultLauncher<Intent> mExportDB = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
		Log.d("---", "pass_1 - "+result);
		if(result.getResultCode() == RESULT_OK){
			// The private app database file serves as the source of the backup copy.
			File data = getDatabasePath("alarms.sqlite3");
			Uri treeUri;
			Intent resultData = result.getData();
			if (resultData != null) {
				treeUri = resultData.getData();
			} else {
				treeUri = null;
			}
			if (treeUri != null) {
				try {
					// Mode w opens the document the picker just created for writing.
					ParcelFileDescriptor pfd = App.This.getContentResolver().openFileDescriptor(treeUri, "w");
					FileDescriptor fd = pfd.getFileDescriptor();
					FileOutputStream fileOutputStream = new FileOutputStream(fd);
					FileChannel dst = fileOutputStream.getChannel();
					FileChannel src = new FileInputStream(data).getChannel();
					// Copies src.size() bytes from the start of the database file into the chosen
					// document.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					pfd.close();
					Toast.makeText(App.This, R.string.export_success, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// при ошибке копирования остаёмся на этом экране
					return;
				}

				// This is reached only after a successful copy, because the catch above returns.
				try {
					Intent intent = new Intent(App.This, Main.class);
					startActivity(intent);
				} catch (Throwable e) {

				}
			} else {
				Log.d("SAF", "No Result");
			}
		}
	});

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	private void exportDB() {
		try {
			Intent intent = 
	                new Intent(Intent.ACTION_CREATE_DOCUMENT);
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        intent.setType("application/x-binary");
	        intent.putExtra(Intent.EXTRA_TITLE, "dvbeep.settings");
	        intent.putExtra("code", "1");
	        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
	        mExportDB.launch(intent);
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	public void btn1Clicked(View view) {
		exportDB();
	}

	/*
	 * Обработчик для получения результатов от СЭФ
	 */
	ActivityResultLauncher<Intent> mImportDB = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
		if(result.getResultCode() == RESULT_OK){
			// The import target is the live database file, which the loop below overwrites in
			// place.
			File data = getDatabasePath("alarms.sqlite3");
			Uri treeUri;
			Intent resultData = result.getData();
			if (resultData != null) {
				treeUri = resultData.getData();
			} else {
				treeUri = null;
			}
			if (treeUri != null) {
				try {
					InputStream is = getContentResolver().openInputStream(treeUri);

					OutputStream os = new FileOutputStream(data);
					// Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
					// loop.
					byte[] buffer = new byte[1024];
					int length;
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
					is.close();
					os.flush();
					os.close();
					Toast.makeText(App.This, R.string.import_success, Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					Toast.makeText(App.This, R.string.import_failure, Toast.LENGTH_SHORT).show();
					return;
				}

				try {
					Intent intent = new Intent(App.This, Main.class);
					startActivity(intent);
				} catch (Throwable e) {

				}
			} else {
				Log.d("SAF", "No Result");
			}
		}
	});

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	private void importDB() {
		try {
			Intent intent = 
	                new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		// The action set here replaces ACTION_OPEN_DOCUMENT, so a get-content picker accepting any
		// MIME type is launched.
		intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.putExtra("code", "2");
        mImportDB.launch(intent);
        } catch (Exception e) {
	        e.printStackTrace();
        }
	}

	@RequiresApi(api = Build.VERSION_CODES.FROYO)
	public void btn2Clicked(View view) {
		importDB();
	}

	/**
	 * Posts jobj, null for bodyless operations, as a JSON POST and branches on type: 1 rebuilds
	 * the alarms table, 4 reports status, and any other value dismisses pd, toasts for 2 or 3, and
	 * opens Main. Each call creates a new RequestQueue.
	 */
	public void makeRequest(String urlWithParams, JSONObject jobj, final int type) {
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				urlWithParams, jobj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("---", response + " - " + urlWithParams);
				if(type == 1 ) {
					if (response != null) {
						SQLiteDatabase database = null;
						try {
							JSONArray arr;
							// The data array is read before the database is opened, so a reply
							// without it fails before any row is deleted.
							arr = response.getJSONArray("data");
							database = openOrCreateDatabase("alarms.sqlite3",
									MODE_PRIVATE, null);
							// The delete and every insert share one transaction, so the old rows
							// are replaced only once setTransactionSuccessful and endTransaction
							// have both run.
							database.beginTransaction();
							database.delete("alarms", null, null);
							ContentValues cv = new ContentValues();
							// cv is reused, but both keys are overwritten before each insert. For
							// example, [{"id":"5","value":"x"}] yields one row with _id 5 and line
							// x.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jsonobject = arr.getJSONObject(i);
								// getString throws JSONException when a key is missing, which
								// aborts the whole import through the catch below.
								String line = jsonobject.getString("value");
								String  id = jsonobject.getString("id");
								cv.put("_id", id);
								cv.put("line", line);
								database.insert("alarms", null, cv);
							}
							database.setTransactionSuccessful();
							database.endTransaction();
							database.close();
							Toast.makeText(App.This, R.string.import_success, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// The alarms deleted above come back with the unfinished transaction.
							if (database != null) { database.endTransaction(); database.close(); }
							Toast.makeText(App.This, R.string.import_failure, Toast.LENGTH_SHORT).show();
							pd.dismiss();
							return;
						}
						pd.dismiss();
						try {
							Intent intent = new Intent(App.This, Main.class);
							startActivity(intent);
						} catch (Throwable e) {

						}
					}
				} else if(type == 4 ) {
					// pd is dismissed before parsing, so a malformed reply still closes the
					// dialog.
					pd.dismiss();
					try {
						String status = response.getString("status");
						Toast toast;
						if(status.equals("error")) {
							toast = Toast.makeText(App.This, R.string.import_failure, Toast.LENGTH_SHORT);
						} else {
							toast = Toast.makeText(App.This, status, Toast.LENGTH_LONG);
						}
						toast.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						pd.dismiss();
						if(type == 3)
							Toast.makeText(App.This, R.string.delete_cloud, Toast.LENGTH_SHORT).show();
						if(type == 2)
							Toast.makeText(App.This, R.string.export_success, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(App.This, Main.class);
						startActivity(intent);
					} catch (Throwable e) {

					}
				}
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or server errors only toast and close the dialog; no navigation happens.
				Toast.makeText(App.This, R.string.network_error, Toast.LENGTH_SHORT).show();
				pd.dismiss();
			}
		});
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		// With caching disabled, every operation reaches the server instead of being answered from
		// a cached reply.
		jsonObjReq.setShouldCache(false);
		requestQueue.add(jsonObjReq);
	}

	/**
	 * Packs every row of alarms into {"data":[...]}, taking column 1 as value and column 0 as id.
	 * For example, rows (1,"a") and (2,"b") become
	 * {"data":[{"value":"a","id":1},{"value":"b","id":2}]}. It then starts the op 2 upload on a
	 * thread.
	 */
	public void sendTableData(String accountName) throws UnsupportedEncodingException {
		SQLiteDatabase db = openOrCreateDatabase("alarms.sqlite3", MODE_PRIVATE, null);
		String selectQuery = "SELECT * FROM " + "alarms";
		// try-with-resources closes the cursor once the body has been built.
		try  (Cursor cursor = db.rawQuery(selectQuery, null)) {
			JSONArray jsonarray = new JSONArray();
			while (cursor.moveToNext()) {
				JSONObject jsonobject = new JSONObject();
				try {
					jsonobject.put("value", cursor.getString(1));
					// The id is sent as a number, while the import branch reads it back with
					// getString.
					jsonobject.put("id", cursor.getLong(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonarray.put(jsonobject);
			}

			final JSONObject finalJobj = new JSONObject();
			try {
				finalJobj.put("data", jsonarray);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		pd = ProgressDialog.show(this, getString(R.string.app_name),
				getString(R.string.please_wait), true, false);
		new Thread() {
			public void run() {
				// Operation 2 carries the JSON body; in the listener, type 2 toasts export success
				// and opens Main.
				makeRequest("https://cloud.example/index.php?op=2&u="+accountName, finalJobj, 2);
				}
		}.start();
	}
		// The request body is already in memory, so closing the database here does not affect the
		// upload thread.
		db.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// App.This is set before anything else, since the toasts and other methods of this class
		// use it as their context.
		App.This = getApplicationContext();

		// A VmPolicy built with no detections enabled replaces whatever VM policy was set before.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		// Runtime permissions exist only from API 23, so older devices skip both checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (lacksStorageAccess()) {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.permission_error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
			// Requests both permissions when either one is missing; a throw from the request shows
			// a centered error toast instead.
			if (lacksStorageAccess() || !canReadStorage()) {
			    try  {
		 	    	ActivityCompat.requestPermissions(this, INITIAL_PERMS, INITIAL_REQUEST);
			    } catch (Throwable e) {
					Toast toast = Toast.makeText(getApplicationContext(), R.string.permission_error, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}

		App.This = getApplicationContext();

		// The theme is applied before setContentView so the inflated layout uses it.
		setTheme(App.Theme() ? R.style.ThemeAppDark : R.style.ThemeAppLight);

		setContentView(R.layout.activity_export);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(R.color.dark_primary_dark));

		getSupportActionBar().setTitle("  "+getString(R.string.menu_export));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		Button button2 = findViewById(R.id.button2);
		button2.setEnabled(true);

		// Looks for a previous backup named dvbeep.settings in the public Downloads folder; its
		// path is shown only if the file exists.
		File dbFile = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+"/dvbeep.settings");

		TextView result = findViewById(R.id.result);
		TextView result2 = findViewById(R.id.result2);
		if (dbFile.exists()) {
			result.setText(Environment.getExternalStoragePublicDirectory(Environment
						.DIRECTORY_DOWNLOADS).toString() + "/dvbeep" +
						".settings");
		}
		result2.setText(getString(R.string.cloud_backup_explain));

		//Show ads
		Ads.showBanner(App.This, this, null, 0);

		TextView step_3 = this.findViewById(R.id.step_3);
		// Tapping the privacy label opens the policy page in whatever app handles ACTION_VIEW.
		step_3.setOnClickListener((v) -> {
			Intent intent = new Intent(Intent.ACTION_VIEW); intent.setData(Uri.parse("https://site.example/apps/privacy_policy.htm"));
			startActivity(intent);
		});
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
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
	    // A long press on Back behaves like a normal Back press; other keys fall through to the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	onBackPressed();
	    	return true;
	    }
	    return super.onKeyLongPress(keyCode, event);
	}
}
