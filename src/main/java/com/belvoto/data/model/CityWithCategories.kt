/*
 * One city with its categories; Cities holds a list of these.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

data class CityWithCategories(
    @Expose
    internal var cityId: Long? = null,
    @Expose
    internal var name: String? = null,
    @Expose
    internal var categories: List<Category>? = null
)
