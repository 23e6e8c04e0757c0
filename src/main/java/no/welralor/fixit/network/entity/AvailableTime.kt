/*
 * Holds availability as a string where each character is a time column and '1' means free; each
 * check swallows errors and returns false.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import org.joda.time.LocalDate
import java.io.Serializable

data class AvailableTime(
    @SerializedName("ID") val id:String?,
    @SerializedName("AvailableTimeString") val availableTimeString: String?,
    @SerializedName("DateString") val dateString: LocalDate?
) : Serializable
{

    // A null string or an index outside it throws and is caught: for "0110", index 1 gives true
    // and index 4 gives false.
    fun isAvailableAtTimeColumnIndex(columnIndex:Int):Boolean{
        var resp = false
        try{
            if( availableTimeString!![columnIndex] == '1'){
                resp = true
            }

        }catch (e:Throwable ){}
        return  resp
    }

    fun hasAvailableTime():Boolean{
        var resp:Boolean = false
        try{
            resp = availableTimeString?.contains("1")!!
        }catch (e:Exception ){}
        return  resp
    }
    // Checks from columnIndex inclusive: for "0010", index 2 sees "10" and is true, while index 3
    // sees "0" and is false.
    fun hasAvailableTimeAfterColumnIndex(columnIndex: Int): Boolean{
        var resp:Boolean = false
        try{
            availableTimeString?.let { availableTimeString ->
                val rest = availableTimeString.substring(columnIndex)
                resp = rest.contains("1")
            }
        }catch (e:Exception ){}
        return  resp
    }

}
