/*
 * Base item for a flexible adapter list whose identity rests on id alone: equality and hash code
 * compare only id, so two items sharing an id but differing in title count as the same item.
 */
package no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.viewholders.FlexibleViewHolder

abstract class AbstractItem<VH : FlexibleViewHolder>(id: String) :
    AbstractFlexibleItem<VH>() {

    /**
     * Counter raised only by increaseUpdates; equality, hashing and toString ignore it.
     */
    var updates: Int = 0
    var id: String = id

    internal var title1: String = ""

    var subtitle1: String = ""

    override fun equals(other: Any?): Boolean {
        return if (other is AbstractItem<*>) {
            val inItem = other as AbstractItem<*>?
            this.id == inItem!!.id
        } else false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    fun increaseUpdates() {
        updates++
    }

    override fun toString(): String {
        return "id=" + id + ", title=" + title1
    }

}
