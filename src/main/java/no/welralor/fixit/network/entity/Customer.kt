/*
 * Holds one customer record that Gson reads from and writes to JSON, with each annotated property
 * bound to the capitalised key in its annotation. Every property has a default, so Kotlin
 * generates a no-argument constructor, and keys missing from the JSON leave the property null or
 * zero.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * favouriteSiteID has no SerializedName annotation, so Gson matches it by its own property name
 * instead of a capitalised key.
 */
data class Customer (
        @SerializedName("CustomerID") var customerID: String? = null,
        @SerializedName("SiteID") var siteID: String? = null,
        @SerializedName("FirstName") var firstName: String? = null,
        @SerializedName("LastName") var lastName: String? = null,
        @SerializedName("Sex") var sex: Int = 0,
        @SerializedName("Email") var email: String? = null,
        @SerializedName("Address") var address: String? = null,
        @SerializedName("PostalCode") var postalCode: String? = null,
        @SerializedName("PostArea") var postArea: String? = null,
        @SerializedName("Mobile") var mobile: String? = null,
        var favouriteSiteID: String? = null,
        @SerializedName("FavouriteSiteInt") var favouriteSiteInt: Int = 0,
        @SerializedName("FavouriteEmployee") var favouriteEmployee: String? = null,
        @SerializedName("FavouriteTreatments") var favouriteTreatments: List<String>? = null,
        @SerializedName("CustomerProgramId") var customerProgramId: Int = 0,
        @SerializedName("CustomerCategoryId") var customerCategoryId: String? = null,
        @SerializedName("CustomerCategoryName") var customerCategoryName: String? = null,
        @SerializedName("BonusBalance") var bonusBalance: Int = 0,
        @SerializedName("BookingFlowVersion") var bookingFlowVersion: Int = 0
) : Serializable
