/*
 * Response body carrying the list of Action entries that Gson reads from the JSON key
 * "ActionFeed", with the checksum inherited from Response.
 */
package no.welralor.fixit.modelnew.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.welralor.fixit.modelnew.Action;
import no.welralor.fixit.network.entity.Response;

public class ActionResponse extends Response {

    @Expose
    @SerializedName("ActionFeed")
    private List<Action> actions;

    public List<Action> getActions() {
        return actions;
    }
}
