/*
 * Shows a toast with the given text, using Toast.LENGTH_SHORT when shortLength is true and
 * LENGTH_LONG otherwise.
 */
package com.ixtadex.gsrtc.bus.helpers;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String message, boolean shortLength) {
        Toast.makeText(context, message, shortLength ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
