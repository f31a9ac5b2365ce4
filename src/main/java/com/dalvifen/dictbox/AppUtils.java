/*
 * Static helpers shared across the app: HTTP calls through OkHttp with an optional 10 MiB disk
 * cache, network checks, settings reads and writes, unit and locale conversions, and small UI
 * helpers. Settings live in two places. One is SharedPreferences under the name DICTBOX, written
 * synchronously with commit. The other is the app-wide settings JSONObject from
 * DictBoxApp.getSettingsJson, whose getters fall back to fixed defaults. Each HTTP helper builds a
 * fresh client per call and returns null on failure rather than throwing, and buildUrl appends
 * device and app details to server URLs.
 */
package com.dalvifen.dictbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalvifen.dictboxar.R;
import com.dalvifen.dictbox.model.Language;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {

	/**
	 * Maps the stored rate (default 5) to a scale: above 5 it is rate × 20, otherwise rate × 10 +
	 * 50, then divided by 100. So 5 gives 1.0, 3 gives 0.8, 6 gives 1.2 and 7 gives 1.4; the two
	 * branches meet at 1.0 and climb faster above it.
	 */
	public static float getTextScale() {
		int sr = DictBoxApp.getSettingsJson().optInt(AppConstants.PREF_SOUND_SPEED_RATE, 5);

		if (sr > 5) {
			sr = sr * 20;
		} else {
			sr = sr * 10 + 50;
		}
		return sr / 100f;
	}

	/**
	 * Fetches a URL and returns the body as String when status is 200, otherwise null
	 */
	public static String fetchQuietly(String urlString) {
		try {
			// Uses no cache and no status override, so only a 200 body comes back; this catch also
			// absorbs anything httpGet lets escape.
			String output = httpGet(urlString, false, false);
			return output;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads a bundled asset as one string. Line breaks are dropped because lines are joined with
	 * nothing between them, and any failure, such as a missing file, returns null.
	 */
	public static String readAsset(String filename) {
		try {
			InputStream inputStream = DictBoxApp.getInstance().getAssets().open(filename);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

			String line;
			String strOut = "";
			while ((line = reader.readLine()) != null) {
				strOut += line;
			}
			reader.close();
			return strOut;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Fetches an HTTP GET and returns the body. When cache is true, sets up
	 * a disk-based cache so repeated calls can be served offline.
	 *
	 * @param urlString URL to fetch
	 * @param useCache If true, enables disk caching for this call
	 * @param ignoreStatus If true, returns the body whatever the status code; otherwise only on 200
	 * @return The response body, or null on failure
	 */
	public static String httpGet(String urlString, boolean useCache, boolean ignoreStatus) {
		// A new client per call means the cache setting below applies to this request only.
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(urlString).build();
		File cacheDirectory = new File(DictBoxApp.getInstance().getCacheDir(), "responses");

		if (useCache) {
			// The cache lives in cacheDir/responses with a 10 × 1024 × 1024 = 10,485,760-byte
			// limit, the same folder the other HTTP helpers use.
			client.setCache(new com.squareup.okhttp.Cache(cacheDirectory, 10 * 1024 * 1024));
			client.networkInterceptors().add(CACHE_INTERCEPTOR);
		}

		try {
			Response response = client.newCall(request).execute();
			// With ignoreStatus the body of an error response is returned too; otherwise only 200
			// counts, and any other code, even another 2xx, gives null.
			if (ignoreStatus) {
				return response.body().string();
			}
			if (response.code() == 200) {
				return response.body().string();
			}
			// Closing the unread body releases the connection before null is returned.
			response.body().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

	/**
	 * Added as a network interceptor, it rewrites the Cache-Control header of each response
	 * arriving from the network, whatever the server sent, so the cache keeps it with a max-age of
	 * 60 × 60 × 24 × 7 = 604,800 seconds (seven days).
	 */
	private static final Interceptor CACHE_INTERCEPTOR = new Interceptor() {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Response originalResponse = chain.proceed(chain.request());
			return originalResponse.newBuilder()
					.header("Cache-Control", String.format("max-age=%d, only-if-cached, max-stale=%d", 60 * 60 * 24 * 7, 0))
					.build();
		}
	};

	/**
	 * Performs an HTTP GET and returns the response body as String when status is 200
	 *
	 * @param url URL to fetch
	 * @param useCache If true, enables disk caching for this call
	 */
	public static String httpGetJson(String url, boolean useCache) {

		OkHttpClient client = new OkHttpClient();

		// Browser-like User-Agent and Accept headers go with each request; the status rule below
		// is the same 200-only rule as httpGet.
		Request request = new Request.Builder()
				.url(url)
				.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36")
				.addHeader("Accept", "application/json, text/plain, */*")
				.build();

		if (useCache) {
			File cacheDirectory = new File(DictBoxApp.getInstance().getCacheDir(), "responses");
			client.setCache(new com.squareup.okhttp.Cache(cacheDirectory, 10 * 1024 * 1024));
			client.networkInterceptors().add(CACHE_INTERCEPTOR);
		}

		try {
			Response response = client.newCall(request).execute();
			if (response.code() == 200) {
				return response.body().string();
			}
			response.body().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Performs an HTTP POST with a JSON body and returns the response body as String
	 *
	 * @param url URL to fetch
	 * @param json JSON text sent as the request body
	 * @param useCache If true, enables disk caching for this call
	 */
	public static String httpPost(String url, String json, boolean useCache) {

		OkHttpClient client = new OkHttpClient();

		// The json argument is sent as the body, typed as JSON; null sends an empty body.
		RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json != null ? json : "");
		Request request = new Request.Builder()
				.url(url)
				.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36")
				.post(body)
				.build();

		File cacheDirectory = new File(DictBoxApp.getInstance().getCacheDir(), "responses");
		if (useCache) {
			client.setCache(new com.squareup.okhttp.Cache(cacheDirectory, 10 * 1024 * 1024));
			client.networkInterceptors().add(CACHE_INTERCEPTOR);
		}

		try {
			Response response = client.newCall(request).execute();
			// isSuccessful accepts any 2xx code, unlike the 200-only GET helpers.
			if (response.isSuccessful()) {
				return response.body().string();
			}
			response.body().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public static boolean hasRandomPreference() {

		// True once setRandomEnabled has written the key, whatever value it wrote; isRandomEnabled
		// reads the value itself.
		SharedPreferences prefs = DictBoxApp.getInstance().getApplicationContext().getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);

		return prefs.contains("RANDOM");
	}

	public static int screenType = 1;// 1 is 7 in, 2 is 10 in, 0 is phone

	/**
	 * An unrecognized resource string leaves screenType at its current value, which starts at 1.
	 */
	public static void detectScreenType() {
		String type = DictBoxApp.getInstance().getResources().getString(R.string.screen_type);
		if (type.equals("phone")) {
			screenType = 0;
		} else if (type.equals("7-inch-tablet")) {
			screenType = 1;
		} else if (type.equals("10-inch-tablet")) {
			screenType = 2;
		}
	}

	/**
	 * Saves the theme preference
	 *
	 * @param context App context
	 * @param mode Theme mode to persist
	 */
	public static void saveThemeMode(Context context, int mode) {
		// commit writes synchronously, so the value is stored when this returns; getThemeMode
		// reads the same key with default 1.
		SharedPreferences prefs = context.getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(AppConstants.PREF_THEME, mode);
		editor.commit();
	}

	static public boolean isAutomaticSync() {
		JSONObject settings = DictBoxApp.getSettingsJson();
		// The settings screen stores true under this key for Automatic and false for Offline
		// First; an absent key counts as Automatic.
		return settings.optBoolean(AppConstants.PREF_OFFLINE_SOUND_FIRST, true);
	}

	/**
	 * optString yields an empty string when the key is absent. So before any save, every non-empty
	 * text counts as new and an empty text does not, and a null text always counts as new.
	 */
	static public boolean isNewClipboardText(String text) {
		String lastClipboard = "";
		try {
			lastClipboard = DictBoxApp.getSettingsJson().optString("LAST_CLIPBOARD");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return !lastClipboard.equals(text);
	}

	public static void saveClipboardText(String text) {
		try {
			// Updates the settings object returned by DictBoxApp.getSettingsJson, which
			// isNewClipboardText and isClipboardChanged compare against.
			DictBoxApp.getSettingsJson().put("LAST_CLIPBOARD", text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveFlashcardProgress(int index) {
		SharedPreferences prefs = DictBoxApp.getInstance().getApplicationContext().getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("FLASHCARDPROGRESS", index);
		editor.commit();
	}

	/** Makes the language's folder of fetched sounds (files/sounds/lang). */
	public static void prepareLanguage(String lang) {
		new File(DictBoxApp.getFilesDirPath() + "/sounds/" + lang).mkdirs();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) DictBoxApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// All three checks must pass; no active network gives false.
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
	}

	public static boolean isConnectedToGoodNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// Only a connected active network is judged, and its type and mobile subtype decide
			// the speed.
			return isFastNetworkType(networkInfo.getType(), networkInfo.getSubtype(), context);
		}
		return false;
	}

	private static boolean isFastNetworkType(int type, int subtype, Context context) {
		// Wi-Fi is always fast and mobile depends on the subtype; every other type, such as
		// Ethernet or Bluetooth, counts as slow.
		if (type == ConnectivityManager.TYPE_WIFI)
			return true;
		if (type == ConnectivityManager.TYPE_MOBILE) {
			// EVDO 0/A/B, HSDPA, HSPA, HSUPA, HSPA+, UMTS, eHRPD and LTE count as fast; 1xRTT,
			// CDMA, EDGE, GPRS, iDEN, unknown and any subtype not listed here count as slow.
			switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					return false;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					return false;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return false;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					return true;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return false;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return true;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return true;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return true;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return true;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return true;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return false;
				case TelephonyManager.NETWORK_TYPE_LTE:
					return true;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					return false;
				default:
					return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Checks for a connected Wi-Fi network using getAllNetworks()
	 */
	public static boolean isWifiConnected(Context context) {
		// Unlike isConnectedToGoodNetwork, this looks at every network, not only the active one,
		// so Wi-Fi counts even when another network is the default; any exception gives false.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// True means a connected Wi-Fi network exists.
			for (Network network : cm.getAllNetworks()) {
				NetworkInfo info = cm.getNetworkInfo(network);
				if (info != null
						&& info.getType() == ConnectivityManager.TYPE_WIFI
						&& info.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String buildUrl(String api) {
		String params = buildQueryParams();
		// Base URL, api and the query parameters are joined with a single &, so api is expected to
		// end inside a query string: an api of path?word=x yields the base followed by
		// path?word=x&appid=….
		String url = String.format("%s%s&%s", AppConstants.SERVER_BASE_URL, api, params);
		// Logs the full URL, device details included, at verbose level with an empty tag.
		Log.v("", "url: " + url);
		return url;
	}

	public static boolean isRandomEnabled() {
		SharedPreferences prefs = DictBoxApp.getInstance().getApplicationContext().getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);

		return prefs.getBoolean("RANDOM", false);
	}

	/**
	 * Accepts two input shapes. An object with a sentences array yields every non-empty trans
	 * value joined with nothing between, so {"sentences":[{"trans":"Hello "},{"trans":"world"}]}
	 * gives Hello world. Null input, empty input, or an object with no usable trans gives null
	 * without trying the fallback.
	 */
	public static String parseTranslationResult(String json) {
		try {
			if (json != null && !json.equals("")) {
				JSONArray sentences = new JSONObject(json).optJSONArray("sentences");
				if (sentences != null && sentences.length() > 0) {
					String result = "";
					for (int i = 0; i < sentences.length(); i++) {
						JSONObject sentence = sentences.optJSONObject(i);
						if (sentence != null) {
							String trans = sentence.optString("trans");
							if (trans != null && trans.length() > 0) {
								result = result + trans;
							}
						}
					}
					if (result != null && result.length() > 0) {
						return result;
					}
				}
			}
		} catch (Exception e) {
			// not an object: fall back to a plain array whose first item is the text
			if (!json.equals("")) {
				try {
					JSONArray array = new JSONArray(json);
					if (array.length() > 0) {
						String first = array.getString(0);
						if (first != null && first.length() > 0) {
							return first;
						}
					}
				} catch (Exception e1) {
				}
			}
		}
		return null;
	}

	private static String buildQueryParams() {
		Context ctx = DictBoxApp.getInstance().getApplicationContext();
		String packageName = ctx.getPackageName();
		String appLang = DictBoxApp.getInstance().getLanguageCode();
		String devLang = Locale.getDefault().getLanguage();
		String osVer = "" + Build.VERSION.RELEASE;
		String appOpenCount = "" + DictBoxApp.getInstance().getAppOpenCount();

		String ver = null;
		try {
			// Reads the versionName of this package; if the lookup fails, the server is told 1.0.
			ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ver = "1.0";
			e.printStackTrace();
		}

		// os and device both carry the fixed word android, so the output looks like
		// appid=<package>&os=android&device=android&applang=en&devlang=fr&version=2.3&osversion=14&appopencount=12.
		String params = String.format("appid=%s&os=%s&device=%s&applang=%s&devlang=%s&version=%s&osversion=%s&appopencount=%s", packageName, "android", "android", appLang, devLang, ver, osVer, appOpenCount);
		return params;
	}

	public static String getLanguageCode() {
		JSONObject settings = DictBoxApp.getSettingsJson();

		// Falls back to the US tag when no accent is stored, so getLanguageName then answers
		// American English.
		return settings.optString(AppConstants.PREF_ACCENT, AppConstants.LOCALE_US_TAG);
	}

	public static String getLanguageName() {
		if (getLanguageCode().equals(AppConstants.LOCALE_US_TAG))
			return "American English";
		if (getLanguageCode().equals(AppConstants.LOCALE_GB_TAG))
			return "British English";
		// Any code other than the US and GB tags gives an empty name.
		return "";
	}

	public static int getThemeMode(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);
		// The default is 1, so an unset preference reads as Light in getThemeName.
		return prefs.getInt(AppConstants.PREF_THEME, 1);
	}

	// 0 is system, 1 is light, 2 is dark
	public static String getThemeName(Context context) {
		// Each branch reads the preference again, and any value outside 0 to 2 is reported as
		// System.
		if (getThemeMode(context) == 0) {
			return "System";
		} else if (getThemeMode(context) == 1) {
			return "Light";
		} else if (getThemeMode(context) == 2) {
			return "Dark";
		}
		return "System";
	}

	public static String getSyncModeName() {
		if (isAutomaticSync())
			return "Automatic";
		return "Offline First";
	}


	public static void setRandomEnabled(boolean isEnabled) {
		SharedPreferences prefs = DictBoxApp.getInstance().getApplicationContext().getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("RANDOM", isEnabled);
		editor.commit();
	}

	// scale is the ratio of current dp to the pixels (e.g. 1.5 on 240-density device)
	public static float pxToDp(float px) {
		Context context = DictBoxApp.getInstance();
		Resources r = context.getResources();
		// densityDpi divided by DENSITY_DEFAULT (160) gives the scale, so at 480 dpi the scale is
		// 3 and 90 px becomes 30 dp. The float cast keeps fractional scales such as 420 / 160 =
		// 2.625.
		float dp = px / (((float) r.getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
		return dp;
	}

	public static float dpToPx(float dp) {
		Context context = DictBoxApp.getInstance().getApplicationContext();
		Resources r = context.getResources();
		// The inverse of pxToDp, worked out by the platform: at 480 dpi, 30 dp gives 90 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return px;
	}

	public static void executeTaskParallel(AsyncTask t, Object... params) {
		try {
			// Runs on the shared thread pool so tasks can overlap; an exception here, such as a
			// task that was already started, is printed and swallowed.
			t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** At a screen's destroy: stops a load the screen started and closes the load's dialog. */
	public static void cancelTask(AsyncTask t, Dialog dialog) {
		// true lets the worker thread be interrupted; t must not be null, while dialog may be.
		t.cancel(true);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public static void executeTaskSerial(AsyncTask t, Object... params) {
		// Tasks on the serial executor run one after another across the whole app; unlike
		// executeTaskParallel, exceptions here reach the caller.
		t.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
	}

	public static int getFlashcardProgress() {
		SharedPreferences prefs = DictBoxApp.getInstance().getApplicationContext().getSharedPreferences("DICTBOX", Context.MODE_PRIVATE);

		// -1 means no progress has been saved by saveFlashcardProgress.
		return prefs.getInt("FLASHCARDPROGRESS", -1);
	}

	static public void showAlertDialog(Context context, String title, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(true);
		// The empty listener only adds an Ok button; tapping it closes the dialog, as AlertDialog
		// buttons do.
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.create().show();
	}

	public static void setReminderEndHour(int value) {
		JSONObject settings = DictBoxApp.getSettingsJson();
		try {
			// Changes the shared settings object; a JSONException is only printed.
			settings.put(AppConstants.PREF_REMINDER_END_H_TIME, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static int getReminderEndHour() {
		JSONObject settings = DictBoxApp.getSettingsJson();
		try {
			// getInt throws JSONException when the key is missing or not numeric, so an unset
			// value falls back to 22 here. With all four reminder values unset, the window is
			// 06:00 to 22:00.
			return settings.getInt(AppConstants.PREF_REMINDER_END_H_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 22;
	}

	public static void setReminderEndMinute(int value) {
		JSONObject settings = DictBoxApp.getSettingsJson();
		try {
			settings.put(AppConstants.PREF_REMINDER_END_M_TIME, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static int getReminderEndMinute() {
		JSONObject settings = DictBoxApp.getSettingsJson();
		try {
			return settings.getInt(AppConstants.PREF_REMINDER_END_M_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void setReminderStartHour(int value) {
		JSONObject settings = DictBoxApp.getSettingsJson();
		try {
			settings.put(AppConstants.PREF_REMINDER_START_H_TIME, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static int getReminderStartHour() {
		JSONObject settings = DictBoxApp.getSettingsJson();
		try {
			return settings.getInt(AppConstants.PREF_REMINDER_START_H_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 6;
	}

	public static void setReminderStartMinute(int value) {
		JSONObject settings = DictBoxApp.getSettingsJson();
		try {
			settings.put(AppConstants.PREF_REMINDER_START_M_TIME, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static int getReminderStartMinute() {
		JSONObject settings = DictBoxApp.getSettingsJson();
		try {
			return settings.getInt(AppConstants.PREF_REMINDER_START_M_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Narrows a Long, Double or Integer to int. A Double is truncated toward zero, so 3.9 gives 3,
	 * and a long beyond the int range wraps. A null argument reaches the final cast and throws
	 * NullPointerException, and any other type throws ClassCastException.
	 */
	public static int toInt(Object obj) {
		if (obj instanceof Long) {
			return ((Long) obj).intValue();
		}
		if (obj instanceof Double) {
			return ((Double) obj).intValue();
		}
		if (obj instanceof Integer) {
			return ((Integer) obj).intValue();
		}
		return ((Integer) obj).intValue();
	}

	/**
	 * Widens an Integer, truncates a Double (-2.7 gives -2) and passes a Long through; null or any
	 * other type fails at the final cast, as in toInt.
	 */
	public static long toLong(Object obj) {
		if (obj instanceof Integer) {
			return ((Integer) obj).longValue();
		}
		if (obj instanceof Double) {
			return ((Double) obj).longValue();
		}
		if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}
		return ((Long) obj).longValue();

	}

	/**
	 * Makes the same comparison as isNewClipboardText against the saved LAST_CLIPBOARD text.
	 */
	public static boolean isClipboardChanged(String text) {
		String lastClipboard = "";
		try {
			lastClipboard = DictBoxApp.getSettingsJson().optString("LAST_CLIPBOARD");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return !lastClipboard.equals(text);
	}

	public static void refreshListItem(ListView l, Object entry) {
		// Only rows on screen are scanned; child views are indexed from the first visible row, so
		// position i maps to child i - first.
		int first = l.getFirstVisiblePosition();
		int last = l.getLastVisiblePosition();

		for (int i = first; i <= last; i++) {
			// Compares by identity, so entry must be the same object the adapter holds, not an
			// equal copy; if it is off screen nothing happens.
			if (entry == l.getItemAtPosition(i)) {
				View v = l.getChildAt(i - first);
				// Passes the existing child as convertView, so an adapter that reuses convertView
				// redraws that row in place; the returned view is not used.
				l.getAdapter().getView(i, v, l);
				break;
			}
		}
	}


	public static void setButtonEnabledWithIcon(Context context, boolean enabled, ImageButton imageButton, int drawableId) {
		imageButton.setEnabled(enabled);
		Resources res = context.getResources();
		// The drawable is loaded afresh on each call, and a disabled button gets a gray-tinted
		// version from tintGray.
		Drawable d = res.getDrawable(drawableId);
		if (!enabled) {
			imageButton.setImageDrawable(tintGray(d));
		} else {
			imageButton.setImageDrawable(d);
		}
	}

	public static Drawable tintGray(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// mutate keeps the tint from spreading to other drawables loaded from the same resource,
		// which share state until mutated.
		Drawable wrapped = drawable.mutate();
		// SRC_IN with an opaque light gray keeps the icon's shape and alpha and replaces its
		// colors.
		wrapped.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.SRC_IN);
		return wrapped;
	}

	static public String getUiLanguageName() {
		// Reads the language code from the voice-detection setting, default en, and returns the
		// displayName of a Language built from it.
		String langCode = DictBoxApp.getSettingsJson().optString(AppConstants.PREF_VOICE_LANG_DETECTION, "en");
		Language l = new Language(langCode);
		return l.displayName;
	}

	/**
	 * Gives the name in English whatever the device language, so fr gives French; returns null on
	 * failure.
	 */
	public static String getLocaleDisplayName(String localeCode) {
		try {
			// Leaves the JVM-wide default locale untouched.
			String langName = new Locale(localeCode).getDisplayName(Locale.US);
			return langName;
		} catch (Exception e) {
		}
		return null;
	}

	public static String getLocaleName(String localeCode) {
		try {

			Locale currentLocale = Locale.getDefault();

			Locale desiredLocale = new Locale(localeCode);

			// new Locale treats the whole string as a language code, so zh_CN and zh_TW are
			// swapped for the Chinese constants that carry the region. The name then comes out in
			// the device's language, for example Chinese (Taiwan) on an English device.
			if (localeCode.equals("zh_CN")) {
				desiredLocale = Locale.SIMPLIFIED_CHINESE;
			} else if (localeCode.equals("zh_TW")) {
				desiredLocale = Locale.TRADITIONAL_CHINESE;
			}

			String langName = desiredLocale.getDisplayName(currentLocale);

			return langName;
		} catch (Exception e) {
		}
		// Any failure, such as a null code, gives an empty string.
		return "";
	}

	/**
	 * Each element is converted with toString, so numbers and nested values become their text; on
	 * an error, such as a null array, the elements gathered so far are returned.
	 */
	public static List toStringList(JSONArray phonics) {
		List phicksList = new ArrayList();

		try {
			for (int i = 0, count = phonics.length(); i < count; i++) {
				phicksList.add(phonics.get(i).toString());
			}

		} catch (Exception e) {
		}

		return phicksList;
	}

	public static boolean isSafeText(String text) {
		// Each character of ILLEGAL_FILENAME_CHARS is searched for, and the first hit returns
		// false.
		for (char c : AppConstants.ILLEGAL_FILENAME_CHARS) {
			int index = text.indexOf(c);
			// Any match, including one at index 0, makes the text unsafe.
			if (index >= 0) {
				return false;
			}
		}
		return true;
	}

}
