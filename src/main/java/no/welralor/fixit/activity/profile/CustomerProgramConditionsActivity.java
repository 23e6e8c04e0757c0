/*
 * Read-only screen that shows the conditions of the CustomerProgram passed in the intent, rendered
 * as HTML under a toolbar with only a back action. If the program extra is missing, the screen
 * closes at once.
 */
package no.welralor.fixit.activity.profile;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.model.vo.CustomerProgram;
import no.welralor.fixit.util.ViewUtilKt;

public class CustomerProgramConditionsActivity extends FixITCoreActivity {
    /**
     * Intent extra key for the program whose conditions are shown; CustomerProgramActivity fills
     * it with its selected program.
     */
    public static final String EXTRA_CUSTOMER_PROGRAM = "no.welralor.fixit.activity.profile.CustomerProgramConditionsActivity.EXTRA_CUSTOMER_PROGRAM";

    protected TextView textView;

    protected CustomerProgram selectedCustomerProgram;

    @Override
    public void initWindowFeature() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_program_conditions);

        Toolbar toolbar = ViewUtilKt.initToolbar(
                (Toolbar) findViewById(com.belvoto.R.id.toolbar),
                this,
                true,
                false,
                false,
                false,
                getString(R.string.register_conditions_title),
                null,
                null
        );

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        selectedCustomerProgram = getIntent().getParcelableExtra(EXTRA_CUSTOMER_PROGRAM);
        // Returning early keeps showContent from running with no program to read conditions from.
        if (selectedCustomerProgram == null) {
            finish();
            return;
        }

        textView = findViewById(R.id.customer_program_conditions_text);

        // A view with id title is also set to the same conditions title the toolbar received.
        TextView actionBarTitle = findViewById(R.id.title);
        actionBarTitle.setText(R.string.register_conditions_title);

        showContent(selectedCustomerProgram.getConditions());
    }

    protected void showContent(String message) {
        // The conditions text is parsed as HTML, so markup in it is rendered rather than shown
        // literally.
        textView.setText(Html.fromHtml(message));
    }
}
