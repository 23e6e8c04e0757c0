/*
 * Holds merchant profile data in Gson-exposed fields and can travel through an Android Parcel. The
 * Parcel constructor and writeToParcel must handle the same fields in the same order, because a
 * Parcel is read back strictly in sequence. createdTime, modifiedTime and terms are never written,
 * so an instance rebuilt from a Parcel has them null. The CREATOR companion rebuilds instances
 * from the Parcel and creates empty arrays of them.
 */
package com.belvoto.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import java.util.Date

class MerchantInfoEntity() : Parcelable {
    @Expose
    var createdTime: Date? = null

    @Expose
    var modifiedTime: Date? = null

    @Expose
    var terms: String? = null

    @Expose
    var logoUrl: String? = null

    @Expose
    var merchantName: String? = null

    @Expose
    var merchantId: Long? = null

    @Expose
    var infoText: String? = null

    @Expose
    var webUrl: String? = null

    @Expose
    var facebookId: String? = null

    @Expose
    var twitterId: String? = null

    @Expose
    var instagramId: String? = null

    @Expose
    var id: Long? = null

    // Dates and terms are not part of the parcel
    constructor(parcel: Parcel) : this() {
        logoUrl = parcel.readString()
        merchantName = parcel.readString()
        // The Long ids use readValue rather than a primitive read, so a null written by writeValue
        // comes back as null.
        merchantId = parcel.readValue(Long::class.java.classLoader) as? Long
        infoText = parcel.readString()
        webUrl = parcel.readString()
        facebookId = parcel.readString()
        twitterId = parcel.readString()
        instagramId = parcel.readString()
        id = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logoUrl)
        parcel.writeString(merchantName)
        parcel.writeValue(merchantId)
        parcel.writeString(infoText)
        parcel.writeString(webUrl)
        parcel.writeString(facebookId)
        parcel.writeString(twitterId)
        parcel.writeString(instagramId)
        parcel.writeValue(id)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MerchantInfoEntity> {
        override fun createFromParcel(parcel: Parcel): MerchantInfoEntity {
            return MerchantInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<MerchantInfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
