/*
 * Gson serializer that writes a Booking as an object holding only employeesIds, each id followed
 * by a comma, so [3, 7] becomes "3,7,". A null Booking or an empty list gives a JSON null
 * property.
 */
package no.welralor.fixit.network.adapters

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import no.welralor.fixit.network.entity.Booking
import java.lang.reflect.Type

class BookingGAdapter:JsonSerializer<Booking> {
    override fun serialize(src: Booking?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val jsonObject = JsonObject()
        var employeeIds: String? = null
        src?.employeesIds?.forEach { employeeid ->
            employeeIds = (employeeIds ?: "") + "$employeeid,"
        }
        jsonObject.addProperty("employeesIds", employeeIds)
        return jsonObject
    }
}
