/*
 * Customer program screen used during registration. When it is dismissed, it opens the consent
 * screen for the customer and passes whether they now have a program.
 */
package no.welralor.fixit.activity.register;

import no.welralor.fixit.activity.profile.CustomerProgramActivity;
import no.welralor.fixit.activity.userconsent.UpdateConsentActivity;

public class RegisterCustomerProgramActivity extends CustomerProgramActivity {

    @Override
    protected void dismiss() {
        UpdateConsentActivity.Companion.start(
                RegisterCustomerProgramActivity.this,
                customer,
                true,
                customer.hasCustomerProgram()
        );
    }
}
