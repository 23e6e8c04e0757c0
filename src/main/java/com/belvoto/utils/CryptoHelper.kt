/*
 * Computes an HMAC-SHA256 of a string with the app's built-in key and returns it as uppercase hex.
 */
package com.belvoto.utils

import com.belvoto.BelvoTo
import java.nio.charset.Charset
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.apache.commons.codec.binary.Hex

class CryptoHelper {
    companion object {
        fun hmacSHA256(json: String): String {
            return try {
                val hash: Mac = Mac.getInstance("HmacSHA256")
                val secretKey = BelvoTo.CRYPTO.toByteArray()
                val secretKeyHex: CharArray = Hex.encodeHex(secretKey)
                // Hex encoding and then decoding returns the same bytes, so decodedKey equals
                // secretKey.
                val decodedKey: ByteArray = Hex.decodeHex(String(secretKeyHex).toCharArray())
                val secretKeySpec = SecretKeySpec(decodedKey, "HmacSHA256")
                hash.init(secretKeySpec)
                val hashBytes: ByteArray = hash.doFinal(json.toByteArray(Charset.forName("UTF-8")))
                // The 32-byte digest becomes 64 hex characters.
                String(Hex.encodeHex(hashBytes))
                        .toUpperCase(Locale.getDefault())
            } catch (e: Exception) {
                // Any failure, such as an unavailable algorithm, is rethrown unchecked.
                throw RuntimeException(e)
            }

        }
    }
}
