/*
 * Wraps the city list, which is read from and written to the JSON key cityCategories rather than
 * cities.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Cities (
    @SerializedName("cityCategories")
    @Expose
    internal var cities : List<CityWithCategories>? = null
)
