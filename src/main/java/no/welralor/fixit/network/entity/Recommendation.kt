package no.welralor.fixit.network.entity

import java.io.Serializable

import org.joda.time.LocalDate

/**
 * recommendedProducts defaults to an empty list, while every other field defaults to null.
 */
data class Recommendation(
    var EmployeeId: String? = null,
    var EmployeeFirstName: String? = null,
    var DepartmentName: String? = null,
    var RegisteredDate: LocalDate? = null,
    var RecomendationText: String? = null,
    var ImageUrl: String? = null,
    var recommendedProducts: List<Product>? = ArrayList()
) : Serializable
