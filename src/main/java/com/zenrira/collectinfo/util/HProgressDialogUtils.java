/*
 * Keeps one static horizontal progress dialog: showHorizontalProgressDialog replaces any earlier
 * one, setProgress moves its bar, and cancel dismisses and forgets it.
 */
package com.zenrira.collectinfo.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One horizontal progress dialog (0-100) at a time, e.g. for a download.
 */
public class HProgressDialogUtils {

    private static ProgressDialog progressDialog;

    public static void showHorizontalProgressDialog(Context context, String title, boolean cancelable) {
        // Closing any previous dialog first keeps a single one alive, since the static field is
        // overwritten next.
        cancel();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(title);
        progressDialog.setMax(100);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void setProgress(int progress) {
        // Calls before showing or after cancel do nothing, so late updates are dropped.
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
