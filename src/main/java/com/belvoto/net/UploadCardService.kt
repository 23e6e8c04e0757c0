package com.belvoto.net

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import com.belvoto.create
import com.belvoto.data.api.MediaApi
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.MediaResource
import com.belvoto.exceptions.MediaFileException
import io.reactivex.Flowable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit

class UploadCardService(
    var context: Context,
    var retrofit: Retrofit
) {
    /**
     * Built on first access from the injected Retrofit instance, then reused.
     */
    val uploadApi: MediaApi by lazy {
        retrofit.create(MediaApi::class)
    }

    fun uploadMediaRx(giftCard: GiftCardEntity, mediaUri: Uri): Flowable<MediaResource> {
        // Map the Uri to a File using its resolved path
        val file = File(getRealPathFromURI(mediaUri))
        // Mutates the caller's gift card before any request is made; resourceType must be non-null
        // here.
        val mediaResource = MediaResource(file.name, giftCard.resourceType!!, mediaUri)
        giftCard.mediaResource = mediaResource

        // Create request body and multipart body part objects from the
        // mime and file objects
        val mediaType = getMimeType(mediaUri).toMediaTypeOrNull()
        val requestBody = RequestBody.create(mediaType, file)
        val body = MultipartBody.Part.createFormData("attachment", file.name, requestBody)
        return uploadApi.uploadMediaRx(giftCard.id,mediaResource, body)
    }

    /**
     * Retrieves the full path of a file from a uri
     */
    @Throws(MediaFileException::class, FileNotFoundException::class)
    fun getRealPathFromURI(contentUri: Uri): String {

        if(contentUri.toString().startsWith("file://")) {

            val file = File(URI.create(contentUri.toString()))
            if(file.exists()) {
                return file.absolutePath
            } else {
                throw MediaFileException("Path does not exist = ${file.absolutePath}")
            }
        } else {
            // First try copying the content into a cache file
            var path = getRealPathFromURICamera(contentUri) ?: run {
                // Next check if it is in the gallery
                getRealPathFromURIGallery(contentUri)
            }
            // Reached only when the cache copy returned null and the MediaStore lookup found
            // nothing.
            if (path == null) {
                throw MediaFileException("Could not find path")
            }
            val file = File(path)
            if(file.exists()) {
                return path!!
            } else {
                throw MediaFileException("Path does not exist = ${file.absolutePath}")
            }
        }
    }

    public fun getRealPathFromURIGallery(contentUri: Uri): String? {
        println("getRealPathFromURIGallery.contentUri = $contentUri")
        // For a last segment like "image:42" the split gives ["image","42"] and 42 becomes the id;
        // "image:" loses its trailing empty part, leaves one element and returns null.
        val parts: Array<String> = contentUri.lastPathSegment?.split(":".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()!!

        // the media id follows the colon
        if (parts.size < 2) {
            return null
        }

        val id: String = parts[1]
        val projection = arrayOf(MediaStore.Images.Media.DATA)

        // Reads the DATA column of the row whose _id matches, in the images table chosen by
        // getUri.
        val cursor = context.contentResolver.query(getUri(), projection, "_id=?", arrayOf(id), null)

        // use closes the cursor on every return; a null cursor or an empty result gives null.
        cursor.use {
            cursor?.apply {
                return if (moveToFirst()) getString(getColumnIndex(MediaStore.Images.Media.DATA)) else null
            } ?: return null
        }
        return null
    }

    public fun getFileName(uriPath: Uri?): String? {
        if (uriPath == null) {
            return null
        }
        var path = uriPath!!.path ?: return null
        // Takes the text after the last slash, e.g. /document/image:42 gives image:42; a trailing
        // slash gives an empty name, which the caller treats like null.
        val cut = path.lastIndexOf('/')
        return when {
            cut != -1 -> path.substring(cut + 1)
            else -> null
        }
    }

    @Throws(FileNotFoundException::class)
    fun getRealPathFromURICamera(contentUri: Uri): String? {
        // Any non-empty name sends the content through a copy, so the returned path is a new temp
        // file, not the source's own location.
        val file: String? = getFileName(contentUri)

        //check if null or != to empty string
        if (TextUtils.isEmpty(file).not()) {
            var fileToSave: File? = null
            //create temporary file
            val outputDir = context.getCacheDir()

            try {
                // Each call creates a new uniquely named file with prefix tmp and suffix immg in
                // the cache directory.
                fileToSave = File.createTempFile("tmp", "immg", outputDir)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            copy(context,contentUri,fileToSave)
            return fileToSave!!.absolutePath

        } else {
            return null
        }

    }

    @Throws(FileNotFoundException::class)
     fun copy(context: Context, srcUri: Uri, dstFile: File?) {
        // Overwrites dstFile with the full source content; use closes both streams, and
        // openInputStream throws FileNotFoundException if the provider cannot open the Uri.
        context.contentResolver.openInputStream(srcUri).use { inputStream ->
            FileOutputStream(dstFile).use { outputStream ->
                inputStream?.copyTo(outputStream)
            }
        }
    }

    fun getUri(): Uri {
        var uri: Uri

        // The state comparison ignores case; when external storage is not mounted, lookups use the
        // internal images table.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED, true))
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
        else
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        return uri
    }

    fun getMimeType(uri: Uri): String {
        val mimeType = context.contentResolver.getType(uri)
        // Falls back to image/png when the resolver reports no type.
        return mimeType ?: "image/png"
    }
}
