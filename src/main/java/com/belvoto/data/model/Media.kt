/*
 * Bundles a media URI, its ResourceType and an optional thumbnail, given either as a URI or as a
 * string. The two constructors differ only in whether the thumbnail string is set; the companion
 * builds a file-scheme URI from a plain path.
 */
package com.belvoto.data.model

import android.net.Uri
import java.io.File
import java.io.Serializable

class Media : Serializable {
    var mediaUri: Uri?
    var resourceType: ResourceType?
    var thumbnailUri: Uri?
    var thumbnail: String? = null

    constructor(mediaUri: Uri?, resourceType: ResourceType?, thumbnailUri: Uri?) {
        this.mediaUri = mediaUri
        this.resourceType = resourceType
        this.thumbnailUri = thumbnailUri
    }

    constructor(mediaUri: Uri?, resourceType: ResourceType?, thumbnailUri: Uri?, thumbnail: String?) {
        this.mediaUri = mediaUri
        this.resourceType = resourceType
        this.thumbnailUri = thumbnailUri
        this.thumbnail = thumbnail
    }

    /**
     * Neither thumbnail field is included in this text.
     */
    override fun toString(): String = String.format("mediaUri: %s, resourceType: %s", mediaUri, resourceType)

    companion object {
        /**
         * Utility function for converting a file path to uri
         *
         * @param filePath
         * @return [Uri]
         */
        fun toUri(filePath: String): Uri {
            // The path is only wrapped in a File, so it is not checked for existence here.
            return Uri.fromFile(File(filePath))
        }
    }
}
