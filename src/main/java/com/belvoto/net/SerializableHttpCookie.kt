/*
 * Lets a java.net.HttpCookie travel through Java object serialization by holding it in a transient
 * field and writing its attributes by hand. writeObject emits the cookie's eleven values in a
 * fixed order, and readObject rebuilds a new HttpCookie by reading them back in that same order.
 */
package com.belvoto.net

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.net.HttpCookie

class SerializableHttpCookie(cookie: HttpCookie) : Serializable {

    /**
     * Transient so default serialization skips it; the private setter leaves readObject as the
     * only place that replaces it.
     */
    @Transient
    var cookie: HttpCookie? = cookie
        private set

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // The order and types written here are the stream format: readObject must read the same
        // eleven values in the same sequence, or every later read is misaligned.
        out.writeObject(cookie!!.name)
        out.writeObject(cookie!!.value)
        out.writeObject(cookie!!.comment)
        out.writeObject(cookie!!.commentURL)
        out.writeBoolean(cookie!!.discard)
        out.writeObject(cookie!!.domain)
        out.writeLong(cookie!!.maxAge)
        out.writeObject(cookie!!.path)
        out.writeObject(cookie!!.portlist)
        out.writeBoolean(cookie!!.secure)
        out.writeInt(cookie!!.version)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {

        val name = input.readObject() as? String
        val value = input.readObject() as? String
        // Name and value go through the constructor; the other attributes are then set on the new
        // instance in write order.
        cookie = HttpCookie(name, value)

        cookie!!.apply {
            comment = input.readObject() as? String
            commentURL = input.readObject() as? String
            discard = input.readBoolean()

            domain = input.readObject() as? String
            maxAge = input.readLong()
            path = input.readObject() as? String
            portlist = input.readObject() as? String
            secure = input.readBoolean()
            version = input.readInt()
        }
    }

    companion object {
        /**
         * A fixed id keeps earlier streams readable as long as the field order stays the same.
         */
        private const val serialVersionUID = -6051428667568260064L
    }
}
