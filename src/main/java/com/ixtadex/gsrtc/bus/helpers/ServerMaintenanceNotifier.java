/*
 * Shows and hides one shared, non-cancelable alert telling the user the server is down, with a
 * single Exit button that closes the activity. showDialog builds a new ServerMaintenanceDialog
 * from two string resources and shows it through the activity's support fragment manager.
 * hideDialog dismisses whichever instance the static field holds. Both methods use that field, so
 * calling showDialog while the dialog is already on screen adds nothing.
 */
package com.ixtadex.gsrtc.bus.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixtadex.gsrtc.bus.MainActivity;
import com.ixtadex.gsrtc.bus.R;

public class ServerMaintenanceNotifier {

    /**
     * The last dialog built by showDialog. It is static, so every caller sees the same instance
     * and hideDialog can find the one that is showing.
     */
    private static ServerMaintenanceDialog mDialog;

    public static void showDialog(Activity activity) {
        FragmentManager manager = null;
        // Only a MainActivity supplies a fragment manager here; for any other Activity, manager
        // stays null and the call does nothing.
        if (activity instanceof MainActivity) {
            manager = ((MainActivity) activity).getSupportFragmentManager();
        }
        if (manager != null) {
            // A new dialog is built only when none exists, its Dialog has not been created, or it
            // is not on screen, so repeated calls never stack two dialogs.
            if (mDialog == null || mDialog.getDialog() == null || !mDialog.getDialog().isShowing()) {
                String title = activity.getString(R.string.dialog_server_down_title);
                String message = activity.getString(R.string.dialog_server_down_message);
                mDialog = ServerMaintenanceDialog.newInstance(title, message);
                // Non-cancelable at the fragment level too, so back press and outside touches
                // cannot close it; the user has to tap Exit.
                mDialog.setCancelable(false);
                mDialog.show(manager, ServerMaintenanceDialog.class.getSimpleName());
            }
        }
    }

    public static void hideDialog() {
        if (mDialog != null) {
            if (mDialog.getDialog() != null) {
                if (mDialog.getDialog().isShowing()) {
                    // dismissAllowingStateLoss lets this run even after the host has saved its
                    // state, where a plain dismiss would throw IllegalStateException.
                    mDialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static class ServerMaintenanceDialog extends DialogFragment {

        /**
         * Title and message travel in the arguments Bundle so they survive the fragment being
         * recreated, for example on rotation; onCreateDialog reads them back under the same
         * "title" and "message" keys.
         */
        public static ServerMaintenanceDialog newInstance(String title, String message) {
            ServerMaintenanceDialog serverMaintenanceDialog = new ServerMaintenanceDialog();

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            serverMaintenanceDialog.setArguments(bundle);

            return serverMaintenanceDialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = "";
            String msg = "";
            // Arguments are null only if the fragment was not created through newInstance; the
            // title and message then stay empty.
            if (getArguments() != null) {
                title = getArguments().getString("title");
                msg = getArguments().getString("message");
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setIcon(R.drawable.ic_alert)
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("Exit", (dialog1, id) -> {
                        // Exit dismisses the dialog and then finishes the host. getActivity() is
                        // checked first because the fragment may already be detached.
                        dismissAllowingStateLoss();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    });
            return dialog.create();
        }

    }

}
