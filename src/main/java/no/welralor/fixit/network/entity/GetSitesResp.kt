/*
 * Holds the site list mapped from "Sites"; null when the key is absent.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetSitesResp(
        @SerializedName("Sites") var sites: List<Site>? = null
) : Serializable
