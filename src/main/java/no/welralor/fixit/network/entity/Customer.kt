package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Every field has a default, so an empty instance can be built; Int fields read 0 rather than null
 * when a value is absent.
 */
data class Customer (
        var CustomerID: String? = null,
        var SiteID: String? = null,
        var FirstName: String? = null,
        var LastName: String? = null,
        var Sex: Int = 0,
        var Email: String? = null,
        var Address: String? = null,
        var PostalCode: String? = null,
        var PostArea: String? = null,
        var Mobile: String? = null,
        var favouriteSiteID: String? = null,
        var FavouriteSiteInt: Int = 0,
        var FavouriteEmployee: String? = null,
        var FavouriteTreatments: List<String>? = null,
        var CustomerProgramId: Int = 0,
        var CustomerCategoryId: String? = null,
        var CustomerCategoryName: String? = null,
        var BonusBalance: Int = 0,
        var BookingFlowVersion: Int = 0
) : Serializable
