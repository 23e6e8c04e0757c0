/*
 * Records whether the giftcard notice for one chain and site was shown.
 */
package no.welralor.fixit.modelnew

data class GiftcardNotification(val chainId: Int, val siteId: Int, var wasShown: Boolean) {

    /**
     * Hash is 31*(1+chainId+siteId); for chainId 1 and siteId 2, 31+31+62 gives 124.
     */
    override fun hashCode(): Int {

        var result = 31

        result += 31 * chainId

        result += 31 * siteId

        return result
    }

    override fun equals(other: Any?): Boolean {

        if (other == null || other !is GiftcardNotification) return false

        with(other as GiftcardNotification) {

            // wasShown is left out, so toggling it keeps equality and hash stable.
            return chainId == this@GiftcardNotification.chainId && siteId == this@GiftcardNotification.siteId

        }

    }

}
