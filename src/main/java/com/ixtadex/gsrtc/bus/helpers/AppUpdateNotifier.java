/*
 * Decides from remote update settings whether to prompt the user to update, and shows that prompt.
 * setJson loads the thresholds and the bad version codes. showDialog then compares them with the
 * installed version code: a version below the minimum or on the bad list gives a required,
 * non-cancelable dialog, and a version below the newest gives an optional one with a Later button.
 * The update button opens the store listing, falls back to the web listing, and finally shows a
 * toast. A static flag stops all later dialogs in the process once an optional one has been shown.
 */
package com.ixtadex.gsrtc.bus.helpers;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateNotifier {

    private  int updateMinVersion;
    private  int updateNewVersion;
    private  int[] appVersions;
    private  String updateChangeLog;
    private  boolean updateHasChangeLog;
    /**
     * Static, so it outlives each instance; once it is true, showDialog returns without doing
     * anything, whether the update is required or not.
     */
    private static boolean canSkip = false;

    /**
     * Fields are read in order, and a missing key stops reading at that point, leaving the later
     * fields at their earlier values (0, false or null on a new instance); the error goes to
     * Crashlytics. A missing "versions" array only leaves appVersions as it was. Returns this so
     * showDialog can be chained.
     */
    public AppUpdateNotifier setJson(JSONObject json) {
        if (json != null) {
            try {
                updateMinVersion = json.getInt("update_min_version");
                updateNewVersion = json.getInt("update_new_version");
                updateHasChangeLog = json.getBoolean("update_has_change_log");
                updateChangeLog = json.getString("update_change_log");
                JSONObject object = json.getJSONObject("update_bad_versions");
                try {
                    JSONArray jsonArray = object.getJSONArray("versions");
                    appVersions = new int[jsonArray.length()];
                    for (int j = 0; j < jsonArray.length(); j++) {
                        appVersions[j] = jsonArray.getInt(j);
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return this;
    }

    public void showDialog(final Context context) {
        if (canSkip == false) {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                int currentAppVersion = packageInfo.versionCode;
                boolean isAlertCancelable;
                // True here means the update is required: the dialog is then non-cancelable and
                // gets no Later button. For example, installed 10 with minimum 12 is required.
                if (currentAppVersion < updateMinVersion) {
                    isAlertCancelable = true;
                } else {
                    isAlertCancelable = false;
                }
                // An installed version on the bad list forces a required dialog even when it is at
                // or above the minimum.
                if (appVersions != null) {
                    for (int i : appVersions) {
                        if (currentAppVersion == i) {
                            isAlertCancelable = true;
                            break;
                        }
                    }
                }
                if (currentAppVersion < updateNewVersion || isAlertCancelable == true) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(!isAlertCancelable);
                    String title;
                    String message;
                    if (isAlertCancelable) {
                        title = context.getString(R.string.msi_utils_update_dialog_required_header);
                        message = context.getString(R.string.msi_utils_update_dialog_required_message);
                    } else {
                        title = context.getString(R.string.msi_utils_update_dialog_available_header);
                        message = context.getString(R.string.msi_utils_update_dialog_available_message);
                        builder.setNegativeButton(R.string.msi_utils_later, null);
                        // The change log is appended only when the user is exactly one version
                        // behind, for example installed 10 and newest 11.
                        if (updateNewVersion - currentAppVersion == 1 && updateHasChangeLog) {
                            message = message + "\n\n" + updateChangeLog;
                        }
                    }
                    builder.setPositiveButton(R.string.msi_utils_update, (dialog, which) -> {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixtadex.gsrtc.bus")));
                        } catch (ActivityNotFoundException ex) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixtadex.gsrtc.bus"));
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(intent);
                            } else {
                                ToastHelper.showToast(context, "Manually update this app from Google Play Store.", true);
                            }
                        }
                    });

                    builder.setTitle(title);
                    // The placeholder [app_name] in either message is replaced with the app's name
                    // resource.
                    builder.setMessage(message.replace("[app_name]", context.getString(R.string.app_name)));
                    if (isAlertCancelable == false) {
                        canSkip = true;
                    }
                    builder.show();
                }
            } catch (PackageManager.NameNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
