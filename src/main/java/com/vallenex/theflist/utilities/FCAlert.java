/*
 * Shows Android AlertDialogs with translated button labels: either a message with a single OK
 * button, or a confirmation that passes its answer to a callback.
 */
package com.vallenex.theflist.utilities;

import android.app.AlertDialog;
import android.content.Context;

import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;

/**
 * Dialogs need an Activity as context.
 */
public class FCAlert {

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(FCTranslate.t("translate_ok"), null)
                .show();
    }

    /**
     * Calls back true for OK and false for cancel. Not cancelable otherwise, so it always answers.
     */
    public static void showConfirmAlert(Context context, String title, String message, FCCallbackListener<Boolean> callback) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(FCTranslate.t("translate_ok"), (dialog, which) -> callback.callback(true))
                .setNegativeButton(FCTranslate.t("translate_cancel"), (dialog, which) -> callback.callback(false))
                .show();
    }
}
