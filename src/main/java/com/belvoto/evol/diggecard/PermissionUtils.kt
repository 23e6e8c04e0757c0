/*
 * Checks and requests Android runtime permissions, and builds the dialogs and snackbar listeners
 * used with the Dexter permission library. For the platform flow, hasPermissionShowDialog requests
 * whatever is missing, and isAllGranted checks the grant array that arrives later. The companion
 * helpers serve the Dexter flow, where a PermissionToken must be continued or cancelled once the
 * rationale dialog is answered.
 */
package com.belvoto.evol.diggecard

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belvoto.R
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener

class PermissionUtils {

    /**
     * Returns true at once when nothing is missing. Otherwise it asks the system only for the
     * missing permissions under requestCode and returns false, so the caller must wait for the
     * permission result callback before going on.
     */
    fun hasPermissionShowDialog(activity: Activity, requestCode: Int, vararg permissions: String): Boolean {
        val list = missingPermissions(activity, *permissions)

        if (list.isEmpty())
            return true

        val os = list.toTypedArray()
        ActivityCompat.requestPermissions(activity, os, requestCode)
        return false
    }

    /**
     * Returns the permissions that are not yet granted. An empty list means all are granted.
     */
    private fun missingPermissions(activity: Activity, vararg permissions: String): List<String> {
        val list = ArrayList<String>()
        for (s in permissions) {
            if (isNotGranted(activity, s)) {
                list.add(s)
            }
        }
        return list

    }

    // Returns true when the permission is NOT granted
    protected fun isNotGranted(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Needs every entry to be granted; an empty array, as delivered when a request is interrupted,
     * counts as not granted.
     */
    fun isAllGranted(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) {
            return false
        }
        for (r in grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    companion object {

        /**
         * Request codes for ActivityCompat.requestPermissions. They share numbers with the loader
         * ids in DigConstants, which belong to a separate id space.
         */
        val MY_PERMISSIONS_READ_PHONE_STATE = 100
        val MY_PERMISSIONS_CAMERA_STORAGE = 101
        val MY_PERMISSIONS_CONTACT = 102

        /**
         * Wraps the caller's listener with a Dexter snackbar listener so both receive each event.
         * On denial, a snackbar with a settings button appears in rootView.
         */
        fun buildSnackbarOnDeniedPermissionListener(listener: PermissionListener, rootView: ViewGroup?): PermissionListener {
            return CompositePermissionListener(listener,
                    SnackbarOnDeniedPermissionListener.Builder.with(rootView, R.string.activity_permission_cant_be_rejected)
                            .withOpenSettingsButton(R.string.activity_permission_settings).build()
            )
        }

        /**
         * Shows the read-phone-state rationale through onPermissionRationaleShouldBeShown and
         * returns the dialog, already shown.
         */
        fun onPermissionRationalReadPhoneState(activity: Activity, token: PermissionToken): AlertDialog {
            return onPermissionRationaleShouldBeShown(activity, null, token, R.string.activity_enter_phone_read_state_rational_title, R.string.activity_enter_phone_read_state_rational_message)
        }

        fun onPermissionRationalLineNumber(activity: Activity, token: PermissionToken): AlertDialog {
            return onPermissionRationaleShouldBeShown(activity, null, token, R.string.activity_enter_read_linenumber_rational_title, R.string.activity_enter_read_linenumber_rational_message)
        }

        fun onPermissionRationaleShouldBeShown(
                activity: Activity,
                permission: PermissionRequest?,
                token: PermissionToken,
                titleResId: Int,
                messageResId: Int
        ): AlertDialog {
            // Cancel aborts the pending request and OK resumes it. The dismiss listener also
            // cancels, so closing the dialog by back press or by touching outside does not leave
            // the token unanswered.
            val dialog = AlertDialog.Builder(activity)
                    .setTitle(titleResId)
                    .setMessage(messageResId)
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        dialog.dismiss()
                        token.cancelPermissionRequest()
                    }
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        dialog.dismiss()
                        token.continuePermissionRequest()
                    }
                    .setOnDismissListener { token.cancelPermissionRequest() }
                    .show()

            return dialog
        }

        fun onPermissionRationalPhoneSms(activity: Activity, token: PermissionToken): AlertDialog {
            // Builds the same cancel/continue dialog as onPermissionRationaleShouldBeShown, here
            // with the phone and SMS title and message.
            val dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.activity_enter_read_phone_sms_rational_title)
                    .setMessage(R.string.activity_enter_read_phone_sms_rational_message)
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        dialog.dismiss()
                        token.cancelPermissionRequest()
                    }
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        dialog.dismiss()
                        token.continuePermissionRequest()
                    }
                    .setOnDismissListener { token.cancelPermissionRequest() }
                    .show()

            return dialog
        }

        fun onPermissionDenied(permission: PermissionDeniedResponse) {
        }
    }

}
