/*
 * Response body wrapping a single Visit, which Gson reads from the JSON key "Visit".
 */
package no.welralor.fixit.modelnew.response;

import com.google.gson.annotations.SerializedName;

import no.welralor.fixit.modelnew.Visit;
import no.welralor.fixit.network.entity.Response;

public class VisitResponse extends Response {
    @SerializedName("Visit")
    private Visit visit;

    public Visit getVisit() {
        return visit;
    }
}
