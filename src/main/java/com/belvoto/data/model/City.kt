/*
 * Nullable city id and name pair.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

data class City (
    @Expose
    var id: Long? = null,
    @Expose
    var name: String? = null
)
