/*
 * Abstract base for JSON responses that adds a checkSum string, read from the key "checkSum", to
 * BaseResponse.
 */
package no.welralor.fixit.network.entity;

import com.google.gson.annotations.SerializedName;

public abstract class Response extends BaseResponse {
    @SerializedName("checkSum")
    private String checkSum;

    public String getCheckSum() {
        return checkSum;
    }
}
