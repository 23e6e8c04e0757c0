/*
 * Response body holding the list of RecentlyBought entries that Gson reads from the JSON key
 * "RecentlyBoughtFeed", alongside the checksum inherited from Response.
 */
package no.welralor.fixit.modelnew.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.welralor.fixit.modelnew.RecentlyBought;
import no.welralor.fixit.network.entity.Response;

public class RecentlyBoughtResponse extends Response {
    @Expose
    @SerializedName("RecentlyBoughtFeed")
    private List<RecentlyBought> recentlyBoughts;

    public List<RecentlyBought> getRecentlyBoughts() {
        return recentlyBoughts;
    }
}
