/*
 * Describes an employee's product recommendation read by Gson from JSON, with author, department,
 * date, text, image and the recommended products.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

import org.joda.time.LocalDate

/**
 * recommendedProducts has no SerializedName, so Gson matches the field name itself; it defaults to
 * an empty list rather than null.
 */
data class Recommendation(
    @SerializedName("EmployeeId") var employeeId: String? = null,
    @SerializedName("EmployeeFirstName") var employeeFirstName: String? = null,
    @SerializedName("DepartmentName") var departmentName: String? = null,
    @SerializedName("RegisteredDate") var registeredDate: LocalDate? = null,
    @SerializedName("RecomendationText") var recomendationText: String? = null,
    @SerializedName("ImageUrl") var imageUrl: String? = null,
    var recommendedProducts: List<Product>? = ArrayList()
) : Serializable
