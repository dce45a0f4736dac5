/*
 * Checks a fixed set of runtime permissions for one activity, asks the system for any that are
 * still missing, and evaluates the answer. isPermissionGranted must run before requestPermission,
 * because it fills the shared list that requestPermission turns into the request.
 * checkPermissionGrantResult then takes the arrays the activity gets back from the system.
 */
package com.ixtadex.gsrtc.bus.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppPermissionManager {

    private Activity activity;
    private String[] permissions;
    /**
     * Filled by isPermissionGranted and read by requestPermission; it stays empty until the first
     * check on API 23 or later.
     */
    private List<String> list = new ArrayList<>();

    public AppPermissionManager(Activity mActivity, String... mPermissions) {
        activity = mActivity;
        permissions = mPermissions;
    }

    public boolean isPermissionGranted() {
        boolean granted = true;

        // Runtime permissions start at API 23, so on 22 and below every permission counts as
        // granted and list is not touched.
        if (Build.VERSION.SDK_INT <= 22) {
            granted = true;
        } else {
            // list holds only what is still missing, so requestPermission asks for that alone.
            list.clear();
            for (String per : permissions) {
                if (checkPermission(activity, per) != PackageManager.PERMISSION_GRANTED) {
                    list.add(per);
                }
            }
            if (!list.isEmpty()) {
                granted = false;
            }
        }
        return granted;
    }

    public void requestPermission(final int requestCode) {
        String[] dataArray = list.toArray(new String[list.size()]);
        ActivityCompat.requestPermissions(activity, dataArray, requestCode);
    }

    /**
     * A null permission yields -1, the same value as PERMISSION_DENIED, so callers treat it as
     * missing.
     */
    public static int checkPermission(Context context, String permission) {
        int granted = PackageManager.PERMISSION_GRANTED;
        if (permission != null) {
            granted = ContextCompat.checkSelfPermission(context, permission);
        } else {
            granted = -1;
        }
        return granted;
    }

    public boolean checkPermissionGrantResult(String permissions[], int[] grantResults) {
        if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
            return false;
        } else {
            // Keyed by permission in request order. A repeated permission keeps its first result
            // unless that result was denied, so [CAMERA, CAMERA] with [DENIED, GRANTED] ends as
            // GRANTED. Null or empty input counts as not granted.
            Map<String, Integer> map = new LinkedHashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                if (!map.containsKey(permissions[i])) {
                    map.put(permissions[i], grantResults[i]);
                } else if (map.containsKey(permissions[i]) && map.get(permissions[i]) == PackageManager.PERMISSION_DENIED) {
                    map.put(permissions[i], grantResults[i]);
                }
            }

            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry.getValue() != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
