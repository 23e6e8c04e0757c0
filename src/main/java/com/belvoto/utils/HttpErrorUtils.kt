/*
 * Maps a failure to a user-facing message: HTTP errors by status code, I/O errors to a network
 * message, and anything else to a generic one.
 */
package com.belvoto.utils

import com.belvoto.R
import com.belvoto.evol.diggecard.StringUtils
import java.io.IOException
import retrofit2.HttpException

class HttpErrorUtils(private val mStringUtils: StringUtils) {

    fun getErrorText(throwable: Throwable): String {
        return if (throwable is HttpException) {
            val exception = throwable as HttpException
            // Codes 401, 403 and 404 have their own strings. A 500 or any unlisted code uses the
            // unknown-error string formatted with the code and the exception message, so a 502
            // yields that string filled with 502.
            when (exception.code()) {
                401 -> mStringUtils.getString(R.string.http_status_401_unauthorized)
                403 -> mStringUtils.getString(R.string.http_status_403_forbidden)
                404 -> mStringUtils.getString(R.string.http_status_404_not_found)
                500 -> mStringUtils.getString(
                    R.string.http_status_unknown_error,
                    exception.code(),
                    throwable.message!!
                )
                400, 408, 409, 410 -> mStringUtils.getString(R.string.http_status_401_unauthorized)
                else -> mStringUtils.getString(
                    R.string.http_status_unknown_error,
                    exception.code(),
                    throwable.message!!
                )
            }


        } else if (throwable is IOException) {
            // Retrofit reports failures that never got an HTTP response, such as lost connections,
            // as IOException.
            mStringUtils.getString(R.string.http_network_error)
        } else {
            mStringUtils.getString(R.string.http_status_exception)
        }
    }
}
