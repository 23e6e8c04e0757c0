package no.welralor.fixit.network

import no.welralor.fixit.network.entity.BaseResponse

/**
 * A generic class that contains data and status about loading this data.
 */
class LiveResponse<out T>(val status: LiveResponseStatus, val data: T?, val error: BaseResponse?) {

    /**
     * The success result always has a null error, and the error result always has null data.
     */
    companion object {
        fun <T> success(data: T?): LiveResponse<T> {
            return LiveResponse(LiveResponseStatus.SUCCESS, data, null)
        }

        fun <T> error(err: BaseResponse?): LiveResponse<T> {
            return LiveResponse(LiveResponseStatus.ERROR, null, err)
        }
    }
}
