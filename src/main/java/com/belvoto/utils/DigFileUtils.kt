/*
 * Saves bitmaps as PNG files in a per-package folder on external storage and resolves the paths
 * for two fixed image names. A save resolves the target file, deletes any existing copy, creates
 * missing parent folders and an empty file, then compresses the bitmap into it. Failures inside a
 * save are printed and reported as a null result rather than thrown.
 */
package com.belvoto.utils

import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class DigFileUtils(internal var mPackageName: String) {

    val profileImageFile: File?
        get() = getImageFile("profile.png")

    val receiverImageFile: File?
        get() = getImageFile("receiver.png")

    /**
     * The File returned by saveBitmap is ignored here and in saveReceiverImage, so a failed save
     * shows only as a printed stack trace.
     */
    @Throws(IOException::class)
    fun saveProfileImage(photo: Bitmap?) {
        saveBitmap(photo, profileImageFile)
    }

    @Throws(IOException::class)
    fun saveReceiverImage(photo: Bitmap?) {
        saveBitmap(photo, receiverImageFile)
    }

    /**
     * Returns the written file, or null when the file is null, cannot be replaced or its folder
     * cannot be made; an IOException from closing the stream still propagates.
     */
    @Throws(IOException::class)
    fun saveBitmap(photo: Bitmap?, file: File?): File? {
        var out: FileOutputStream? = null
        try {
            if (file == null) {
                throw IOException("File parameter is null")
            }

            // Remove file if it already exists
            if (file.exists() && !file.delete()) {
                throw IOException("File can not be deleted")
            }

            // This also creates the empty file, which FileOutputStream then overwrites.
            if (createDirIfNeeded(file)) {
                // Create file
                out = persistBitmap(file, photo, 80)
            } else {
                throw Exception("File can not be saved")
            }
            return file
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        } finally {
            // persistBitmap hands back its stream still open, so it is closed here.
            if (out != null) {
                out.close()
            }
        }
    }

    @Throws(Exception::class)
    private fun persistBitmap(file: File, bitmap: Bitmap?, quality: Int): FileOutputStream {
        val out: FileOutputStream
        try {
            out = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            throw Exception(e)
        }

        // A null bitmap leaves an empty file; PNG is lossless, so the quality value has no effect.
        bitmap?.compress(Bitmap.CompressFormat.PNG, quality, out)
        return out
    }

    @Throws(Exception::class)
    fun createDirIfNeeded(file: File): Boolean {
        if (file.exists()) return true

        // Fails here when a missing parent folder cannot be created.
        if (!file.parentFile.exists() && !file.parentFile.mkdirs()) {
            return false
        }

        try {
            return file.createNewFile()
        } catch (e: IOException) {
            throw Exception(e)
        }
    }

    /**
     * Returns null unless external storage is mounted; for package p and profile.png the path is
     * <storage root>/Android/data/p/files/profile.png.
     */
    fun getImageFile(fileName: String): File? {
        val sdcard = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        if (sdcard) {
            val s =
                Environment.getExternalStorageDirectory().absolutePath + File.separatorChar + "Android/data/" + mPackageName + "/files/" + fileName
            return File(s)
        } else {
            return null
        }
    }
}
