/*
 * App-wide values: a mutable test flag, fixed numeric ids for loaders and activity requests, and a
 * string key.
 */
package com.belvoto.evol.diggecard

object DigConstants {

    /**
     * Mutable global, so any code can switch it at runtime.
     */
    var TEST_MODE = false

    val LOADER_ACTIVITY = 100
    val LOADER_CATEGORY_ACTIVITY = 102
    val LOADER_MERCHANT_ACTIVITY = 103
    val LOADER_GIFTCARD_ACTIVITY = 104
    val LOADER_CAROUSEL_FRAGMENT = 105
    val LOADER_CONFIRM_TRANSACTION_ACTIVITY = 106
    val LOADER_BASEPROFILE_ACTIVITY = 107

    val REQUEST_VIDEO_CAPTURE = 1001
    val REQUEST_CROP = 113
    val REQUEST_PHOTO_CAPTURE = 1011
    val CHOOSE_FROM_GALLERY = 1022

    val REGISTRATION_COMPLETE = "registrationComplete"
    val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
}
