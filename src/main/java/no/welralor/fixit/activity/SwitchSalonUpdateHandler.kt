/*
 * Finishes a salon switch after the customer update call. onSuccess is empty, so all the work runs
 * in onResponse after the base handling: it stores the selected chain and customer ids in
 * application state, then calls onComplete.
 */
package no.welralor.fixit.activity

import android.content.Intent
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.activity.profile.ProfileContactInfoActivity
import no.welralor.fixit.model.vo.Customer
import no.welralor.fixit.model.webservice.handler.CreateCustomerResponseHandler
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler

internal class SwitchSalonUpdateHandler(private val mainActivity: MainActivity, private val selectedChainId: Int, private val selectedCustomer: Customer, private val onComplete: () -> Unit) : UpdateCustomerResponseHandler() {

    override fun onSuccess(customer: Customer) {}

    override fun onResponse(response: CreateCustomerResponseHandler.Response) {
        super.onResponse(response)
        // Response code 761 also opens the contact info profile screen for the current customer,
        // and the switch still goes on below.
        if (response.ResponseCode == 761) {
            val myProfileActivity = Intent(mainActivity, ProfileContactInfoActivity::class.java)
            myProfileActivity.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", FixITCoreApplication.currCustomer)
            mainActivity.startActivity(myProfileActivity)
        }
        // The chain is reset before the new chain and customer ids are set, and onComplete runs
        // only after both.
        FixITCoreApplication.resetChain()
        FixITCoreApplication.setChainID(selectedChainId)
        FixITCoreApplication.setCustomerID(selectedCustomer.customerID)

        onComplete()
    }
}
