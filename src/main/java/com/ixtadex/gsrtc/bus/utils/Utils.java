/*
 * Static helpers for the app: string and placeholder checks, date parsing and formatting, session
 * checks against PreferencesHelper, and launchers for email, browser, custom tab and share
 * intents, plus a few view tweaks. The date helpers build on one another: formatDateByPattern
 * parses, formatDateByPatternAsString formats, and calculateArrivalTime, beautifyTime and
 * getTimestamp chain the two. The class holds no instance state. Its only static field is the
 * month label array. openBrowserTabWithCustomFallback also updates a counter on BaseApplication
 * and a flag on MainActivity.
 */
package com.ixtadex.gsrtc.bus.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.BaseApplication;
import com.ixtadex.gsrtc.bus.MainActivity;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.Review;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import saschpe.android.customtabs.CustomTabsHelper;

public class Utils {

	/**
	 * Month labels indexed by the zero-based Calendar.MONTH value, so index 0 is January.
	 */
	private static String monthStr[] = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * Case-insensitive placeholders such as "NA", "n/a", "Not Available" and "null" count as
	 * missing, and so does "0".
	 */
	public static boolean isNullOrEmptyOrNA(String str) {
		return str == null || str.isEmpty() || str.equalsIgnoreCase("na") || str.equalsIgnoreCase("n/a")
				|| str.equalsIgnoreCase("not available") || str.equalsIgnoreCase("null") || str.equalsIgnoreCase("0");
	}

	/**
	 * Returns false when the connectivity service is unavailable, when there is no active network,
	 * or when the query throws.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) return false;

		try {
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			return activeNetwork != null && activeNetwork.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Substitutes "N/A" for null or empty input, so the result can go straight into a view.
	 */
	public static String getValidatedString(String param) {
		return isNullOrEmpty(param) ? "N/A" : param;
	}

	/*
	 * Check customer is login or not and status
	 */
	public static boolean isCustomerLoggedIn(Customer customer) {
		// A null argument falls back to the Customer singleton, and a positive customer id is
		// still required on top of the stored auth flag and a non-empty session token.
		if (customer == null) customer = Customer.getInstance();
		return PreferencesHelper.isAuthSuccessful()
				&& !isNullOrEmpty(PreferencesHelper.getSessionToken())
				&& customer != null && customer.getCustomerId() > 0;
	}

	public static boolean isCustomerSame(Customer customer) {
		if (customer == null) return false;
		// Matches the customer only when the stored session is authenticated and its token equals
		// the customer's token exactly.
		return PreferencesHelper.isAuthSuccessful()
				&& !isNullOrEmpty(PreferencesHelper.getSessionToken())
				&& customer.getSessionToken().equals(PreferencesHelper.getSessionToken());
	}

	public static void contactUs(final Activity context) {
		// A mailto URI limits the chooser to email apps. The subject and body start empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", GlobalReferenceEngine.contactEmail, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, "");

		try {
			ComponentName emailApp = intent.resolveActivity(context.getPackageManager());
			// A resolution to the platform fallback component means no real email app handled the
			// intent, so that case is treated as "not found" and a toast is shown.
			ComponentName unsupportedAction = ComponentName.unflattenFromString("com.android.fallback/.Fallback");
			if (emailApp != null && !emailApp.equals(unsupportedAction)) {
				context.startActivity(Intent.createChooser(intent, "Send email..."));
			} else {
				Toast.makeText(context, "Email client not found on your device!", Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable t) {
			// Any failure while resolving or launching is logged and sent to Crashlytics instead
			// of being thrown.
			Log.d(context.getString(R.string.app_name), t.toString());
			FirebaseCrashlytics.getInstance().recordException(t);
		}
	}

	/*
	 * Format date of string format
	 */
	public static Date formatDateByPattern(String pattern, String otherDate) {
		// Null or empty input yields the current time, but an unparseable string yields null, so
		// callers get two different results for missing and for malformed input.
		Date date = null;
		if (otherDate != null && !otherDate.contentEquals("")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
				date = sdf.parse(otherDate);
			} catch (Exception e) {
				date = null;
			}
		} else {
			date = new Date();
		}
		return date;
	}

	public static long getTimestamp(String pattern, Date date) {

		// The date is first formatted with the caller's pattern and then parsed back as dd-MM-yyyy
		// after slashes become dashes. With pattern "dd/MM/yyyy" this gives the timestamp of
		// midnight at the start of that day. If the round trip fails to parse, the raw time of the
		// date is returned.
		String formattedDate = formatDateByPatternAsString(pattern, date);
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
			return sdf.parse(formattedDate.replace("/","-")).getTime();
		} catch (Exception e) {
			return date.getTime();
		}
	}

	public static String formatDateByPatternAsString(String pattern, Date date) {
		Date dateVal = date;
		// A null date formats as the current moment.
		if (date == null) {
			dateVal = new Date();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		return sdf.format(dateVal);
	}

	public static String calculateArrivalTime(String departureTime, String duration) {
		// "-" is a placeholder both accepted as input and returned when either value is missing or
		// the duration lacks a colon.
		if (isNullOrEmpty(departureTime) || departureTime.equals("-")) return "-";
		if (isNullOrEmpty(duration) || !duration.contains(":")) return "-";
		String[] values = duration.split(":");
		// The departure is parsed as a bare HH:mm time and only HH:mm is printed back, so the
		// result wraps past midnight: "22:30" plus "03:45" gives "02:15".
		Date departureDate = formatDateByPattern("HH:mm", departureTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(departureDate);
		cal.add(Calendar.HOUR, Integer.parseInt(values[0]));
		cal.add(Calendar.MINUTE, Integer.parseInt(values[1]));
		return formatDateByPatternAsString("HH:mm", cal.getTime());
	}

	public static String beautifyTime(String otherDate) {
		if (isNullOrEmpty(otherDate) || otherDate.equals("-")) return "-";
		// Input is expected as dd/MM/yyyy HH:mm:ss. Only its hour and minute are kept.
		Date dateVal = formatDateByPattern("dd/MM/yyyy HH:mm:ss", otherDate);
		return new SimpleDateFormat("HH:mm", Locale.US).format(dateVal);
	}

	public static String humanReadableTime(String otherDate) {
		if (isNullOrEmpty(otherDate)) return "";

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date;
		try {
			date = dateFormat.parse(otherDate);
			long now = System.currentTimeMillis();
			// Gives relative text such as "5 minutes ago" measured against now, with seconds as
			// the smallest unit. A string that does not match yyyy-MM-dd HH:mm:ss falls through to
			// an empty result.
			CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.SECOND_IN_MILLIS);
			return timeAgo.toString();
		} catch (ParseException e) {
		}
		return "";
	}

	public static String beautifyDateStrByPattern(String pattern, Date date) {
		// Returns "-" for a null date, the same placeholder the time helpers use.
		if (date == null) return "-";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		return sdf.format(date);
	}


	public static boolean isCurrentDate(Date otherDate) {
		if (otherDate == null) return false;
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(otherDate);
		// Dates are compared by day, month and year in the default time zone, so two times on the
		// same calendar day match. Both keys use the same zero-based month, so they stay
		// comparable.
		String key = cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.MONTH) + "/" + cal.get(Calendar.YEAR);

		Calendar calNow = GregorianCalendar.getInstance();
		String keyNow = calNow.get(Calendar.DAY_OF_MONTH) + "/" + calNow.get(Calendar.MONTH)
				+ "/" + calNow.get(Calendar.YEAR);

		return key.equals(keyNow);
	}

	public static Date getNextOrPreviousDate(int prevOnly, Date otherDate) {
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(otherDate);

		// Only 1 steps back one day. Any other value steps forward one day.
		if (prevOnly == 1)
			cal.add(Calendar.DATE, -1);
		else
			cal.add(Calendar.DATE, 1);

		return cal.getTime();
	}

	public static String beautifyDate(Date otherDate) {
		if (otherDate == null)
			otherDate = new Date();
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(otherDate);
		// The weekday name comes from the device locale, while the month label comes from
		// monthStr.
		String dayOfTheWeek = (String) DateFormat.format("EEEE", otherDate); // Thursday
		// The suffix carries sup tags, so the text needs HTML rendering. Day 22 in month index 6
		// gives "22<sup>nd</sup> July", then the year and the weekday.
		return cal.get(Calendar.DAY_OF_MONTH) + getDayOfMonthSuffix(cal.get(Calendar.DAY_OF_MONTH)) + " " + monthStr[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR) +
				", " + dayOfTheWeek;
	}

	private static String getDayOfMonthSuffix(final int n) {
		// 11, 12 and 13 take "th" before the last-digit rule applies, so 11 is "11th" while 21 is
		// "21st", 22 "22nd" and 23 "23rd".
		if (n >= 11 && n <= 13) {
			return "<sup>th</sup>";
		}
		switch (n % 10) {
			case 1:
				return "<sup>st</sup>";
			case 2:
				return "<sup>nd</sup>";
			case 3:
				return "<sup>rd</sup>";
			default:
				return "<sup>th</sup>";
		}
	}

	public static int getRatingBackgroundColor(Context context, Review review) {
		if (review.getOverallRating() == 1) {
			return ContextCompat.getColor(context, R.color.rating_1);
		} else if (review.getOverallRating() == 2) {
			return ContextCompat.getColor(context, R.color.rating_2);
		} else if (review.getOverallRating() == 3) {
			return ContextCompat.getColor(context, R.color.rating_3);
		} else if (review.getOverallRating() == 4) {
			return ContextCompat.getColor(context, R.color.rating_4);
		} else if (review.getOverallRating() == 5) {
			return ContextCompat.getColor(context, R.color.rating_5);
		}
		// Ratings outside 1 to 5 reuse the colour for rating 1.
		return ContextCompat.getColor(context, R.color.rating_1);
	}

	public static void getFollowUnFollowLayout(Context ctx, TextView followUnFollowTxt, String status) {
		// Only "FOLLOWING", in any case, selects the filled style. Every other status shows the
		// follow style.
		if (status.equalsIgnoreCase("FOLLOWING")) {
			followUnFollowTxt.setBackgroundResource(R.drawable.following_button_round_corner);
			followUnFollowTxt.setTextColor(ContextCompat.getColor(ctx, R.color.white));
			followUnFollowTxt.setText(ctx.getString(R.string.txt_FOLLOWING));
		} else {
			followUnFollowTxt.setBackgroundResource(R.drawable.follow_button_round_corner);
			followUnFollowTxt.setTextColor(ContextCompat.getColor(ctx, R.color.black_opaque_50));
			followUnFollowTxt.setText(ctx.getString(R.string.txt_FOLLOW));
		}
	}

	public static String getTextWordsInCaps(String text) {
		try {
			// The first character is upper-cased and the rest lower-cased. Each space then
			// upper-cases the character after it, so "NEW bus stand" becomes "New Bus Stand".
			String caps = String.valueOf(text.charAt(0)).toUpperCase() + text.subSequence(1, text.length()).toString().toLowerCase();
			for (int i = 0; i < caps.length(); i++) {
				String chars = String.valueOf(caps.charAt(i));
				if (chars.contains(" ")) {
					// A trailing space or empty input makes an index throw, and the catch then
					// returns the input unchanged.
					caps = caps.subSequence(0, i + 1) + String.valueOf(caps.charAt(i + 1)).toUpperCase() + caps.subSequence(i + 2, caps.length()).toString().toLowerCase();
				}
			}
			return caps;
		} catch (Exception e) {
		}
		return text;
	}

	public static void changeStatusBarColor(Activity activity, int color) {
		Window window = activity.getWindow();

		// let the window draw the system bar backgrounds
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Scaling the HSV value by 0.8 darkens the colour while keeping hue and saturation. A
		// value of 1.0 becomes 0.8.
		hsv[2] *= 0.8f; // value component
		int darkerColor = Color.HSVToColor(hsv);
		window.setStatusBarColor(darkerColor);
	}


	public static void applyBoldFont(Context context, ViewGroup viewGroup) {
		// Walks the view tree depth-first. Any TextView, including subclasses such as Button, gets
		// the bold face, and nested groups are searched recursively.
		for (int i = 0; i < viewGroup.getChildCount(); ++i) {

			View nextChild = viewGroup.getChildAt(i);
			if (nextChild instanceof TextView) {
				((TextView) nextChild).setTypeface(FontUtil.getTypeface(context, FontUtil.FontType.SOURCE_SANS_PRO_BOLD.toString()));
			} else if (nextChild instanceof ViewGroup) {
				Utils.applyBoldFont(context, (ViewGroup) nextChild);
			}
		}
	}

	public static boolean isActivityAlive(Context context) {
		// Contexts that are not an Activity are reported as not alive.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !(activity.isFinishing() || activity.isDestroyed());
		}
		return false;
	}

	public static boolean isNumeric(String str) {
		if (isNullOrEmpty(str))
			return true;
		// Accepts digits with an optional fractional part, such as "12" or "12.5", but no sign,
		// exponent or leading dot.
		return str.matches("\\d+(?:\\.\\d+)?");
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// Looks up this app's own package. Failure is recorded and yields an empty name.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch(PackageManager.NameNotFoundException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return versionName;
	}

	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Failure is recorded and yields 0.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch(PackageManager.NameNotFoundException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return versionCode;
	}

	/*
	 * Open web page
	 */
	public static void openWebPage(Context context, String uri) {
		Uri webpage = Uri.parse(uri);

		if (!uri.startsWith("http://") && !uri.startsWith("https://") && !uri.startsWith("market://")) {
			webpage = Uri.parse("http://" + uri);
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			// When no app resolves the intent, nothing happens and no message is shown. The toast
			// is only for exceptions.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			ToastHelper.showToast(context, context.getString(R.string.no_browser_error), false);
		}
	}

	public static void openBrowserTab(Context context, Activity activity, String url) {
		if (isNullOrEmpty(url))
			return;
		// Amazon links go to an external app when the global flag is set. Otherwise every URL
		// opens in a custom tab.
		if (url.contains("amazon.in") && GlobalReferenceEngine.amazonOpenOutside) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			} catch (Exception e) {
				ToastHelper.showToast(context, activity.getString(R.string.error_no_play_store_app), true);
			}
		} else {
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
			builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
			builder.setShowTitle(true);
			builder.enableUrlBarHiding();
			CustomTabsHelper.openCustomTab(
					activity, builder.build(),
					Uri.parse(url),
					(activity1, uri) -> Utils.openWebPage(activity, url));
		}
	}

	public static void openBrowserTabWithCustomFallback(Activity activity, String url, boolean showAd) {
		try {
			// The ad and flag logic runs only when an ad is requested and the caller is
			// MainActivity. Other activities just open the tab.
			if (showAd && activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) activity;

				BaseApplication.BROWSER_SCREEN_VIEW_COUNTER++;
				// The counter grows on each such call, and an interstitial loads on the first call
				// and on every third after that: 1, 3, 6, 9 and so on.
				if (BaseApplication.BROWSER_SCREEN_VIEW_COUNTER == 1 || BaseApplication.BROWSER_SCREEN_VIEW_COUNTER % 3 == 0) {
					mainActivity.loadInterstitialAd("ca-app-pub-0000000000000000/0000000000", false);
				}
				// Marks on MainActivity that a custom tab was opened.
				mainActivity.mCustomTabsOpened = true;

			}
			CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
			builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
			builder.setSecondaryToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
			builder.setShowTitle(true);
			builder.enableUrlBarHiding();
			CustomTabsHelper.openCustomTab(
					activity, builder.build(),
					Uri.parse(url),
					(activity1, uri) -> Utils.openWebPage(activity, url));
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public static void shareTo3rdPartyApps(Activity activity) {
		// The drawable is looked up by the name "invite" at runtime, so it must exist under that
		// name in the app's resources.
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier("invite", "drawable", activity.getPackageName()));

		// A timestamp file name gives each share a new file in cache/images.
		File file = getFile(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");

		try (OutputStream out = new FileOutputStream(file)) {
			icon.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// The authority is the package name plus ".provider" and must match the FileProvider
			// declared for the app, or getUriForFile throws and the catch logs it.
			Uri bmpUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".provider", file);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_app_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text));
			shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			shareIntent.setType("image/jpeg");
			// A chooser is shown even when a default share target exists.
			activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.send_to)));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(activity.getClass().getSimpleName(), "Error writing bitmap", e);
		}
	}

	@NonNull
	private static File getFile(File file, String name) {
		// Creates the images subfolder on first use. The log records whether mkdirs reported
		// success.
		File dir = new File(file, "images");
		if (!dir.exists()) {
			boolean isCreated = dir .mkdirs();
			Log.i("Utils", "Folder created: " + isCreated);
		}
		return new File(dir, name);
	}

	public static boolean isHoursDiff(long otherTimestamp, int diff) {
		// True only when the timestamp lies in the past and no more than diff hours ago.
		// Timestamps at or before zero and times in the future give false.
		if (otherTimestamp <= 0)
			return false;
		long currentTimestamp = System.currentTimeMillis();
		long td = currentTimestamp - otherTimestamp;
		if (td <= 0)
			return false;
		// The 60L literal forces long arithmetic, so large hour counts do not overflow int. For
		// example, 2 hours is 7,200,000 ms.
		long actualDiff = diff * 60L * 60 * 1000;

		return td <= actualDiff;
	}

	/**
	 * Read JSON file from raw resources and return in String format
	 * @param activity Activity
	 * @param fileId JSON file ID
	 * @return file contents
	 */
	public static String readJsonFileFromAsset(Activity activity, int fileId) {

		Resources resources = activity.getResources();
		InputStream rawResource = resources.openRawResource(fileId);

		int i;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			// Copies the raw resource byte by byte into memory. On an IOException the bytes read
			// so far are still returned.
			while ((i = rawResource.read()) != -1) {
				byteArrayOutputStream.write(i);
			}
			rawResource.close();
		} catch (IOException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		// Bytes are decoded with the platform default charset.
		return byteArrayOutputStream.toString();

	}
}
