/*
 * Serializable, Gson-mapped giveaway with counts, display texts, date strings and a status; only
 * description lacks @Expose.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

import java.io.Serializable

class Giveaway(var id: Long?, numberOfGiveawaysLeft: Int, textTitle: String,
               textParagraph: String, textAvailable: String) : Serializable {

    @Expose
    var numberOfGiveawaysLeft: Int = 0

    @Expose
    var textTitle: String

    @Expose
    var textParagraph: String

    @Expose
    var textAvailable: String

    @Expose
    var startDate: String? = null

    @Expose
    var endDate: String? = null

    @Expose
    var lastGivenAway: String? = null

    @Expose
    var giveawayStatus: GiveAwayStatus? = null

    @Expose
    var maxGiveawaysPrUser: Int = 0

    var description: String? = null

    /**
     * Only id is a constructor property, so the other four arguments are copied in here. The text
     * fields rely on this because they have no initializer, and numberOfGiveawaysLeft's 0 is
     * overwritten.
     */
    init {
        this.numberOfGiveawaysLeft = numberOfGiveawaysLeft
        this.textTitle = textTitle
        this.textParagraph = textParagraph
        this.textAvailable = textAvailable
    }
}
