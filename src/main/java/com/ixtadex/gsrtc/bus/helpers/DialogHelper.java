/*
 * Builds two dialogs for an activity: a rate-the-app prompt and a language picker. Both return at
 * once when the activity is finishing, so nothing is shown for an activity that is closing. The
 * rate prompt reports which button was pressed to GlobalTracker before acting. The picker stores
 * the chosen locale and language name in preferences before handing the choice to the caller's
 * listener.
 */
package com.ixtadex.gsrtc.bus.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.adapters.LanguageAdapter;
import com.ixtadex.gsrtc.bus.models.Language;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

import java.util.List;

public class DialogHelper {

    /**
     * Convenience overload that fills in the default English title and message.
     */
    public static void rateUsDialog(final Activity context) {
        rateUsDialog(context, "Loving our App?", "Hope we helped you out with getting accurate bus information, provided great look and feel of the app?");
    }

    public static void rateUsDialog(final Activity context, String title, String message) {

        if (context.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        // Outside taps do not dismiss the prompt, so it ends only through a button or the back
        // key.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", (dialog, which) -> {
            GlobalTracker.from(context).sendSelectButtonEvent(GlobalTracker.BUTTON_RATE_APP_NO);

            if (dialog != null) {
                dialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "RATE US 5 STAR", (dialog, which) -> {
            GlobalTracker.from(context).sendSelectButtonEvent(GlobalTracker.BUTTON_RATE_APP_YES);

            if (dialog != null) {
                dialog.dismiss();
            }
            // The store app is tried first. If no activity handles that intent, the web listing is
            // opened; if nothing handles that either, the tap ends with only the toast shown.
            try {
                ToastHelper.showToast(context, context.getString(R.string.rating_redirect_toast_message), true);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixtadex.gsrtc.bus")));
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixtadex.gsrtc.bus"));
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        });

        alertDialog.show();
    }

    public static void languageSelectorDialog(final Activity context, List<Language> languages, LanguageAdapter.OnItemClickListener listener) {

        if (context.isFinishing()) {
            return;
        }

        CustomContextWrapper.getInstance(context);
        final Dialog dialog = new Dialog(context, R.style.CustomDialogTheme);

        dialog.setContentView(R.layout.layout_dialog_lang_selector);

        View ivClose = dialog.findViewById(R.id.ivClose);
        // The close icon only dismisses the dialog; no preference changes.
        ivClose.setOnClickListener((view) -> {
            dialog.dismiss();
        });

        ListView listView = dialog.findViewById(R.id.lvList);
        // On a selection the steps run in order: dismiss, save the locale and name, then call the
        // listener, so the listener already sees the new preferences.
        listView.setAdapter(new LanguageAdapter(context, languages, (position, data) -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            Language language = data.get(position);
            PreferencesHelper.setSelectedLocale(language.getLocale());
            PreferencesHelper.setSelectedLanguageName(language.getLanguageName());

            listener.onItemClick(position, data);
        }));

        // Back press closes the picker, but outside taps do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }
}
