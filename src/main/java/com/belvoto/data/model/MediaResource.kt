/*
 * Describes one media attachment by URL. Only the URL fields and the type carry @Expose. fileName
 * and the local mediaUri do not. The url getter returns urlVideo for VIDEO. Any other type gets
 * urlImage, or urlResource when urlImage is null.
 */
package com.belvoto.data.model

import android.net.Uri
import com.google.gson.annotations.Expose
import java.io.Serializable

class MediaResource : Serializable {
    @Expose
    private var urlImage: String? = null

    @Expose
    var urlResource: String? = null

    var fileName: String

    @Expose
    var resourceType: ResourceType?

    @Expose
    var urlVideo: String? = null
    /**
     * Kept as the string form of a Uri; mediaUri_2 parses it back.
     */
    var mediaUri: String? = null
    val url: String?
        get() = if (resourceType == ResourceType.VIDEO) urlVideo else urlImage1
    val urlImage1: String?
        get() = if (urlImage == null) urlResource else urlImage
    val mediaUri_2: Uri?
        get() = if (mediaUri == null) null else Uri.parse(mediaUri)

    constructor(fileName: String, resourceType: ResourceType?, mediaUri: Uri?) {
        this.fileName = fileName
        this.resourceType = resourceType
        // A null Uri leaves mediaUri null, so mediaUri_2 then also returns null.
        if (mediaUri != null) this.mediaUri = mediaUri.toString()
    }
}
