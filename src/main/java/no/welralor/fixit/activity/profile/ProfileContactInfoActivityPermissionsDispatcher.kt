/*
 * Gates ProfileContactInfoActivity's camera and gallery actions behind runtime permissions. Each
 * *WithPermissionCheck runs the action at once when every listed permission is held, and otherwise
 * requests them under its own request code. The activity must forward its permission results to
 * onRequestPermissionsResult, which runs the matching action only when every result is granted.
 */
package no.welralor.fixit.activity.profile

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Request codes 8 and 9 tell the two flows apart when results come back.
 */
private val REQUEST_SHOWCAMERA = 8

/**
 * The camera flow needs both external storage write and camera access.
 */
private val PERMISSION_SHOWCAMERA = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

private val REQUEST_SHOWGALLERY = 9

/**
 * The gallery flow needs only external storage write.
 */
private val PERMISSION_SHOWGALLERY = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun ProfileContactInfoActivity.showCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWCAMERA)) {
        showCamera()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

fun ProfileContactInfoActivity.showGalleryWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWGALLERY)) {
        showGallery()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWGALLERY, REQUEST_SHOWGALLERY)
    }
}

/**
 * On denial, or for any other request code, nothing happens.
 */
fun ProfileContactInfoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCamera()
            }
        }
        REQUEST_SHOWGALLERY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showGallery()
            }
        }
    }
}
