/*
 * Shows six consent switches plus a select-all switch, loads the customer's current consents, and
 * sends one update per switch the user flips. onCreate reads the intent extras, sets up the
 * toolbar, and starts the getCustomersByMobileInChain request. On success it stores the customer
 * ID, then either checks select-all or asks the view model for consents, which the observer writes
 * into the switches. Two flags stop feedback loops between select-all, the six switches and the
 * backend. Every switch change goes through onCheckChange, which keeps select-all in step and,
 * unless backend values are being applied, sends an update request.
 */
package no.welralor.fixit.activity.userconsent

import android.animation.LayoutTransition
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import io.reactivex.subscribers.DisposableSubscriber

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.register.RegisterConfirmationActivity
import no.welralor.fixit.model.vo.Customer
import no.welralor.fixit.model.webservice.CustomerRestClient
import no.welralor.fixit.model.webservice.handler.GetCustomersByMobileInChainResponseHandler
import no.welralor.fixit.network.entity.ConsentResponse
import no.welralor.fixit.network.entity.UpdateCustomerConsentReq
import no.welralor.fixit.network.usecases.GetUserConsentUseCase
import no.welralor.fixit.network.usecases.UpdateUserConsentUseCase
import no.welralor.fixit.util.initToolbar

class UpdateConsentActivity : BaseActivity() {
    /**
     * These keys must stay equal to the string literals used in start(), or onCreate reads false
     * for both.
     */
    private val EXTRA_SHOW_NEXT_BUTTON = "SHOW_NEXT_BUTTON"
    private val EXTRA_SWITCH_ALL_SWITCHES = "SWITCH_ALL_SWITCHES"

    private var customer: Customer? = null

    /**
     * True only while onNext writes backend values, so onCheckChange does not send those values
     * back as updates.
     */
    private var switchChangedInitiallyFromBackend = false
    /**
     * True only while onCheckChange syncs select-all, so the select-all listener does not
     * overwrite all six switches.
     */
    private var switchChangedInitiallyfromCode = false

    private val viewModel: UpdateConsentViewModel by lazy { UpdateConsentViewModel(GetUserConsentUseCase(), UpdateUserConsentUseCase()) }

    /**
     * Resolved on first use, which comes after setContentView. The order matches the consents
     * indexes used in onNext.
     */
    private val switches: List<Switch> by lazy {
        listOf(
            findViewById<Switch>(R.id.benefitProgramSmsSwitch),
            findViewById(R.id.timeRecommendationsSmsSwitch),
            findViewById(R.id.infoNewsSmsSwitch),
            findViewById(R.id.benefitsProgramEmailSwitch),
            findViewById(R.id.infoNewsEmailSwitch),
            findViewById(R.id.personalizationSwitch)
        )
    }

    /**
     * Applies a ConsentResponse to the switches. Each isChecked assignment fires onCheckChange,
     * which syncs select-all but sends nothing while switchChangedInitiallyFromBackend is true.
     */
    private val observer = object : DisposableSubscriber<ConsentResponse>() {
        override fun onComplete() {
        }

        override fun onNext(t: ConsentResponse?) {
            switchChangedInitiallyFromBackend = true
            t?.let {
                // An empty list leaves the switches untouched. A non-empty list must hold at least
                // six entries, in the order of the switches list.
                if (t.consents!!.isEmpty()) return@let

                findViewById<Switch>(R.id.benefitProgramSmsSwitch).isChecked = t.consents[0].responseValue
                findViewById<Switch>(R.id.timeRecommendationsSmsSwitch).isChecked = t.consents[1].responseValue
                findViewById<Switch>(R.id.infoNewsSmsSwitch).isChecked = t.consents[2].responseValue

                findViewById<Switch>(R.id.benefitsProgramEmailSwitch).isChecked = t.consents[3].responseValue
                findViewById<Switch>(R.id.infoNewsEmailSwitch).isChecked = t.consents[4].responseValue

                findViewById<Switch>(R.id.personalizationSwitch).isChecked = t.consents[5].responseValue
            }
            switchChangedInitiallyFromBackend = false
        }

        override fun onError(t: Throwable?) {
            Toast.makeText(this@UpdateConsentActivity, "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        fun start(context: Context, customer: Customer?, showNext: Boolean, switchAllSwitches: Boolean) {
            val intent = Intent(context, UpdateConsentActivity::class.java)
            intent.putExtra("SHOW_NEXT_BUTTON", showNext)
            intent.putExtra("SWITCH_ALL_SWITCHES", switchAllSwitches)
            intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", customer)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notify_consent)

        val showNext = intent.getBooleanExtra(EXTRA_SHOW_NEXT_BUTTON, false)
        val switchAllSwitches = intent.getBooleanExtra(EXTRA_SWITCH_ALL_SWITCHES, false)
        // The customer may be null; the chain ID and customer ID then come from
        // FixITCoreApplication.
        customer = intent.getParcelableExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER")

        val toolbar = findViewById<Toolbar>(com.belvoto.R.id.toolbar)
        initToolbar(toolbar, this, true, false, false, showNext, "Dine samtykker", customer?.currSalonName, null)

        if (showNext) {
            val actionButtonRight = toolbar.findViewById<TextView>(R.id.actionButtonRight)
            actionButtonRight.text = "Neste"
            actionButtonRight.isEnabled = true
            actionButtonRight.setOnClickListener { gotoNextScreen() }
        }

        CustomerRestClient.getCustomersByMobileInChain(
            customer?.chainID ?: FixITCoreApplication.getChainID(),
            object : GetCustomersByMobileInChainResponseHandler() {
                override fun onStart() {
                    showProgressDialog(this@UpdateConsentActivity, "Laster...")
                }

                override fun onSuccess(existingCustomers: java.util.ArrayList<Customer>) {
                    // Skips the view work when the activity is already closing.
                    if (isFinishing) return

                    val customerID: String = customer?.customerID ?: FixITCoreApplication.getCustomerID()
                    // Stored because onCheckChange reads the ID back from FixITCoreApplication
                    // when it builds each update.
                    FixITCoreApplication.setCustomerID(customerID)

                    // Checking select-all makes its listener check all six switches. Each one
                    // fires onCheckChange with the backend flag false, so six updates are sent
                    // (IDs 1 to 6) and no consents are fetched.
                    if (switchAllSwitches) findViewById<Switch>(R.id.selectAllSwitch).isChecked = switchAllSwitches
                    else viewModel.getUserConsent(observer, customerID)
                }
            }
        )

        // Animates the size changes when info texts are shown or hidden.
        findViewById<LinearLayout>(R.id.root).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        initSwitches()
        initInfoButtons()
    }

    private fun gotoNextScreen() {
        val intent = Intent()
        intent.setClass(this, RegisterConfirmationActivity::class.java)
        intent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", customer)
        startActivity(intent)
    }

    private fun initSwitches() {
        findViewById<Switch>(R.id.selectAllSwitch).setOnCheckedChangeListener { _, state ->
            if (switchChangedInitiallyfromCode) return@setOnCheckedChangeListener

            switches.forEach { it.isChecked = state }
        }

        switches.forEach { switch ->
            switch.setOnCheckedChangeListener { btn, state ->
                onCheckChange(btn, state)
            }
        }
    }

    /**
     * Select-all mirrors whether all six switches are on. For example, unchecking one switch turns
     * select-all off, and the flag keeps its listener from unchecking the other five.
     */
    private fun onCheckChange(btn: CompoundButton, checked: Boolean) {
        switchChangedInitiallyfromCode = true
        findViewById<Switch>(R.id.selectAllSwitch).isChecked = switches.all { it.isChecked }
        switchChangedInitiallyfromCode = false

        // Backend-driven changes stop here, after select-all has been synced.
        if (switchChangedInitiallyFromBackend) return

        // Consent type ids expected by the backend
        val id = when (btn.id) {
            // Each ID equals the switch's position in the switches list plus one; for example,
            // infoNewsSmsSwitch is at position 2 and gets 3.
            R.id.infoNewsSmsSwitch -> 3
            R.id.timeRecommendationsSmsSwitch -> 2
            R.id.benefitProgramSmsSwitch -> 1
            R.id.benefitsProgramEmailSwitch -> 4
            R.id.infoNewsEmailSwitch -> 5
            R.id.personalizationSwitch -> 6
            else -> -1
        }

        if (id < 0) return

        // Sends 1 when checked and 0 when unchecked. On failure only a toast appears, and the
        // switch keeps its new state.
        viewModel.updateUserConsent(UpdateCustomerConsentReq(FixITCoreApplication.getCustomerID(), id, if (checked) 1 else 0)) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initInfoButtons() {
        fun switchVisibility(view: View) {
            // GONE removes the text's space from the layout; the CHANGING transition set in
            // onCreate animates that change.
            view.visibility = if (view.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        findViewById<ImageView>(R.id.benefitProgramSmsIv).setOnClickListener {
            switchVisibility(findViewById(R.id.benefitProgramSmsTv))
        }

        findViewById<ImageView>(R.id.timeRecommendationsSmsIv).setOnClickListener {
            switchVisibility(findViewById(R.id.timeRecommendationsSmsTv))
        }

        findViewById<ImageView>(R.id.infoNewsSmsSwitchIv).setOnClickListener {
            switchVisibility(findViewById(R.id.infoNewsSmsSwitchTv))
        }

        findViewById<ImageView>(R.id.benefitProgramSmsIv).setOnClickListener {
            switchVisibility(findViewById(R.id.benefitProgramSmsTv))
        }

        /// Email

        findViewById<ImageView>(R.id.benefitsProgramEmailIv).setOnClickListener {
            switchVisibility(findViewById(R.id.benefitsProgramEmailTv))
        }

        findViewById<ImageView>(R.id.infoNewsEmailIv).setOnClickListener {
            switchVisibility(findViewById(R.id.infoNewsEmailTv))
        }

        /// Personalisering

        findViewById<ImageView>(R.id.personalizationIv).setOnClickListener {
            switchVisibility(findViewById(R.id.personalizationTv))
        }
    }
}
