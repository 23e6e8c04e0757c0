package com.belvoto.utils

import android.net.Uri
import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.MediaResource
import com.belvoto.data.model.ResourceType

class MediaUtils {


    /**
     * Returns an empty video media resource; the arguments are not used.
     */
    fun insertMediaResource(giftCard: GiftCardEntity?, uri: Uri?): MediaResource {

        // The type is VIDEO whatever giftCard or uri hold, including null.
        return MediaResource("", ResourceType.VIDEO, null)
    }
}
