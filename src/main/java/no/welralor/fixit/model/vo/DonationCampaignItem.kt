/*
 * Serializable value pairing a DonationCampaign with an integer amount.
 */
package no.welralor.fixit.model.vo

import java.io.Serializable

import no.welralor.fixit.network.entity.DonationCampaign

data class DonationCampaignItem(val donationCampaign: DonationCampaign, val amount: Int) : Serializable {

}
