package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Employee holds information about an employee
 *
 * EmployeeID Id of the employee
 * FirstName First name
 * LastName Last name
 * Description Description
 * ImageUrlRounded Image in rounded format
 * ImageUrl Normal image URL
 */
data class Employee(
    @SerializedName("ImageUrlRounded") var imageUrlRounded: String? = null, //URL where the employee image can be found in the circle form
    @SerializedName("Description") var description: String? = null,     //Description of the employee
    @SerializedName("Title") var title: String? = null,
    @SerializedName("LastName") var lastName: String? = null,
    @SerializedName("FirstName") var firstName: String? = "",
    @SerializedName("SiteID") var siteID: String? = null, //Site of the employee
    @SerializedName("EmployeeID") var employeeID: String? = null, //The id of the employee
    @SerializedName("ImageUrl") var imageUrl: String? = null, //URL where the employee normal image can be fetched

    // This is used to indicate that the employee is selected
    var isSelected: Boolean = false,

    // internal flag to indicate employee is disabled
    var isDisabled: Boolean = false,

    // internal flag to indicate employee is a favorite
    var isFavorite: Boolean = false,

    @SerializedName("SortNo") var sortNo: Int = 0,

    var isAllType: Boolean = false
) : Serializable {
    companion object {
        /**
         * Returns the first employee whose EmployeeID equals the given id, or null when none
         * matches.
         */
        fun employeeWithEmployeeID(
            anEmployeeID: String,
            employeesArr: ArrayList<Employee>
        ): Employee? {
            val index = indexOfEmployeeWithEmployeeID(anEmployeeID, employeesArr)
            return if (index != -1) employeesArr[index] else null
        }

        /**
         * Linear scan that returns the index of the first match, so duplicate ids resolve to the
         * earliest one. Returns -1 when the id or list is null, the list is empty, or nothing
         * matches.
         */
        fun indexOfEmployeeWithEmployeeID(anEmployeeID: String?, employeesArr: List<Employee>?): Int {
            anEmployeeID?.let { id ->
                employeesArr?.let { arr ->
                    for (i in 0 until arr.size) {
                        if (id == arr[i].employeeID) {
                            return i
                        }
                    }
                }
            }
            return -1
        }

    }
}
