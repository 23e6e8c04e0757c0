/*
 * Gson-annotated category with id, name, description and logo URL, each nullable and null by
 * default.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

data class Category (
    @Expose
    internal var id: Long? = null,
    @Expose
    internal var name: String? = null,
    @Expose
    internal var description: String? = null,
    @Expose
    internal var urlLogo: String? = null
)
