/*
 * Checks and requests Android runtime permissions, and builds the dialogs and listeners used with
 * the Dexter permission library. hasPermissionShowDialog passes the requested names through
 * isNotGranted and asks only for the missing ones. The grant array that the Activity later
 * receives under the same request code goes to isAllGranted. The companion's rationale dialogs
 * resume or cancel the PermissionToken that Dexter passes in, and its snackbar builder wraps a
 * caller's listener.
 */
package com.belvoto.utils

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
     * Returns true when every permission is already granted. Otherwise it starts the system
     * request for just the missing ones and returns false, and the answer arrives later in
     * onRequestPermissionsResult. Example: with CAMERA granted and READ_CONTACTS not, only
     * READ_CONTACTS is asked for.
     */
    fun hasPermissionShowDialog(activity: Activity, requestCode: Int, vararg permissions: String): Boolean {
        val shouldAskFor = missingPermissions(activity, *permissions)

        if (shouldAskFor.isEmpty()) return true

        val permissionsArray = Array(shouldAskFor.size){""}

        ActivityCompat.requestPermissions(activity,
                shouldAskFor.toTypedArray(),
                requestCode)
        return false
    }

    // Returns the permissions that are not granted yet
    private fun missingPermissions(activity: Activity, vararg permissions: String): List<String> {
        val shouldAskFor = ArrayList<String>()
        permissions.forEach { permission ->
            if (isNotGranted(activity, permission)) {
                shouldAskFor.add(permission)
            }
        }
        return shouldAskFor
    }

    // True when the permission is NOT granted
    protected fun isNotGranted(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * An empty array returns false. Otherwise any entry other than PERMISSION_GRANTED fails the
     * whole set, so [PERMISSION_GRANTED, PERMISSION_DENIED] gives false.
     */
    fun isAllGranted(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) return false

        grantResults.forEach { if (it != PackageManager.PERMISSION_GRANTED) return false }

        return true
    }


    companion object{


        /**
         * The request codes differ so each result can be matched back to its request.
         */
        val MY_PERMISSIONS_READ_PHONE_STATE = 100
        val MY_PERMISSIONS_CAMERA_STORAGE = 101
        val MY_PERMISSIONS_CONTACT = 102


        /**
         * Both listeners receive every callback. On denial the snackbar appears in rootView with a
         * button that opens the app's settings.
         */
        fun buildSnackbarOnDeniedPermissionListener(listener: PermissionListener,
                                                    rootView: ViewGroup?): PermissionListener {
            return CompositePermissionListener(listener,
                    SnackbarOnDeniedPermissionListener.Builder
                            .with(rootView, R.string.activity_permission_cant_be_rejected)
                            .withOpenSettingsButton(R.string.activity_permission_settings)
                            .build())
        }

        fun onPermissionRationalReadPhoneState(activity: Activity, token: PermissionToken) = onPermissionRationaleShouldBeShown(activity, null, token,
                R.string.activity_enter_phone_read_state_rational_title,
                R.string.activity_enter_phone_read_state_rational_message)

        fun onPermissionRationalLineNumber(activity: Activity, token: PermissionToken) = onPermissionRationaleShouldBeShown(activity, null, token,
                R.string.activity_enter_read_linenumber_rational_title,
                R.string.activity_enter_read_linenumber_rational_message)

        /**
         * Returns the dialog already shown. OK resumes Dexter's request through the token and
         * Cancel aborts it. Closing the dialog without a button, such as by a back press, also
         * cancels.
         */
        fun onPermissionRationaleShouldBeShown(activity: Activity, permission: PermissionRequest?,
                                               token: PermissionToken, titleResId: Int, messageResId: Int): AlertDialog {
            val dialog = AlertDialog.Builder(activity)
                    .setTitle(titleResId)
                    .setMessage(messageResId)
                    .setNegativeButton(android.R.string.cancel) { di, which ->
                        di.dismiss()
                        token.cancelPermissionRequest()
                    }.setPositiveButton(android.R.string.ok) { di, which ->
                di.dismiss()
                token.continuePermissionRequest()
            }.setOnDismissListener { _ ->
                token.cancelPermissionRequest()
            }.show()
            return dialog
        }

        /**
         * Same flow as onPermissionRationaleShouldBeShown, with the phone and SMS strings fixed.
         */
        fun onPermissionRationalPhoneSms(activity: Activity, token: PermissionToken): AlertDialog {
            val dialog = AlertDialog.Builder(activity)
                    .setTitle(R.string.activity_enter_read_phone_sms_rational_title)
                    .setMessage(R.string.activity_enter_read_phone_sms_rational_message)
                    .setNegativeButton(android.R.string.cancel) { di, _ ->
                        di.dismiss()
                        token.cancelPermissionRequest()
                    }.setPositiveButton(android.R.string.ok) { di, _ ->
                di.dismiss()
                token.continuePermissionRequest()
            }.setOnDismissListener { _ ->
                token.cancelPermissionRequest()
            }.show()

            return dialog
        }

        fun onPermissionDenied(permission: PermissionDeniedResponse) {

        }



    }


}
