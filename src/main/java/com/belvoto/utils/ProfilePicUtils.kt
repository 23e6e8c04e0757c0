/*
 * Stores and loads the profile and receiver pictures. Each bitmap passes through ImageUtils
 * rounding before it is written, and again after it is decoded from the file that DigFileUtils
 * provides.
 */
package com.belvoto.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException

class ProfilePicUtils(internal var mImageUtils: ImageUtils, internal var mDigFileUtils: DigFileUtils) {
    @Throws(IOException::class)
    fun saveProfileImage(bitmap: Bitmap?): Bitmap {
        // The rounded copy is the one saved and returned, so the file holds the already rounded
        // image.
        val roundedBitmap = mImageUtils.getRoundedCornerBitmapWithBorder(bitmap, -1, 400)
        mDigFileUtils.saveProfileImage(roundedBitmap)
        // The non-null assertion runs after the save call, so a null from rounding throws only
        // once saving was attempted.
        return roundedBitmap!!
    }
    @Throws(IOException::class)
    fun saveReceiverImage(bitmap: Bitmap) : Bitmap {
        val roundedBitmap = mImageUtils.getRoundedCornerBitmapWithBorder(bitmap, -1, 400)
        mDigFileUtils.saveReceiverImage(roundedBitmap)
        return roundedBitmap!!
    }

    fun getProfilePic(): Bitmap? {
        var profileImage : Bitmap? = null
        val profileImageFile = mDigFileUtils.profileImageFile
        // Returns null when there is no file or the file does not exist yet.
        if(profileImageFile != null && profileImageFile.exists()) {
            profileImage = BitmapFactory.decodeFile(profileImageFile.absolutePath)
            // Rounding is applied again on load, with different arguments from the save path.
            profileImage = mImageUtils.getRoundedCornerBitmapWithBorder(profileImage, -1, -1)
        }
        return profileImage
    }

    fun getReceiverPic(): Bitmap? {
        var receiverImage : Bitmap? = null
        val receiverImageFile = mDigFileUtils.receiverImageFile
        if(receiverImageFile != null && receiverImageFile.exists()) {
            receiverImage = BitmapFactory.decodeFile(receiverImageFile.absolutePath)
            receiverImage = mImageUtils.getRoundedCornerBitmapWithBorder(receiverImage, -1, -1)
        }
        return receiverImage
    }
}
