/*
 * Shows modal alert dialogs with a single positive button whose label comes from
 * R.string.generic_error_cancel_button. The showError and showWarning overloads pick a title
 * string and delegate to showDialog. showDialog returns without showing anything when the activity
 * is null or finishing, and the listener overloads also return when the message is null.
 * buildDialog then creates the dialog.
 */
package no.welralor.fixit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import no.welralor.fixit.R;

public class DialogUtil {

    /**
     * The default button action cancels the dialog, which also dismisses it.
     */
    public static DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so the one
     * button is the only way out.
     */
    public static AlertDialog buildDialog(Activity activity, String message, String title, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(activity.getApplicationContext().getString(R.string.generic_error_cancel_button), clickListener);
        return builder.create();
    }

    public static void showError(Activity activity, String message) {
        showError(activity, message, cancelListener);
    }

    /**
     * A null throwable shows nothing. A throwable with a null message is dropped later by the
     * null-message check.
     */
    public static void showError(Activity activity, Throwable throwable) {
        if (throwable != null) {
            showError(activity, throwable.getMessage());
        }
    }

    public static void showError(Activity activity, Throwable throwable, DialogInterface.OnClickListener listener) {
        if (throwable != null) {
            showError(activity, throwable.getMessage(), listener);
        }
    }


    public static void showError(Activity activity, String message, DialogInterface.OnClickListener listener) {
        if (message == null || activity == null || activity.isFinishing()) {
            return;
        }
        showDialog(activity, message, activity.getString(R.string.generic_error_title), listener);
    }

    public static void showWarning(Activity activity, String message) {
        // activity must not be null here, because getString is called on it before showDialog
        // checks for null.
        showDialog(activity, message, activity.getString(R.string.generic_warning_title));
    }

    public static void showDialog(Activity activity, String message, String title) {
        // Unlike the listener overload, this one passes a null message on to the builder.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog alertDialog = buildDialog(activity, message, title, cancelListener);
        alertDialog.show();
    }

    public static void showDialog(Activity activity, String message, String title, DialogInterface.OnClickListener listener) {
        if (message == null || activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog alertDialog = buildDialog(activity, message, title, listener);
        alertDialog.show();
    }

    public static void showWarning(Activity activity, String message, DialogInterface.OnClickListener listener) {
        if (message == null || activity == null || activity.isFinishing()) {
            return;
        }
        showDialog(activity, message, activity.getString(R.string.generic_warning_title), listener);
    }
}
