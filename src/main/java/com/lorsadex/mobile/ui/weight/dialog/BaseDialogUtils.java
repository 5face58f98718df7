/*
 * Builds a progress dialog with the given message that back press cannot cancel. It is not shown
 * here, so the caller must show it and later dismiss it.
 */
package com.lorsadex.mobile.ui.weight.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class BaseDialogUtils {
    public static Dialog LoadingDialog(Activity activity, String text) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        return dialog;
    }
}
