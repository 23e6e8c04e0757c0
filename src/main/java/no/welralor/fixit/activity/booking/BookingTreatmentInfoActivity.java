/*
 * Shows details for a single treatment taken from the intent: its name in the toolbar, then HTML
 * text with the description, with or without price, the estimated minutes, and a note if the
 * treatment was bought before. Finishes at once when no treatment is supplied.
 */
package no.welralor.fixit.activity.booking;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.util.ViewUtilKt;

public class BookingTreatmentInfoActivity extends FixITCoreActivity {

    /**
     * Boolean extra key; when it is absent the value defaults to false and prices are hidden.
     */
    public static final String EXTRA_SHOW_PRICE = "no.welralor.fixit.activity.booking.BookingTreatmentInfoActivity";

    @Override
    public void initWindowFeature() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Treatment treatment = intent.getParcelableExtra("no.welralor.fixit.model.vo.Treatment.EXTRA_TREATMENT");
        boolean showPrice = intent.getBooleanExtra(EXTRA_SHOW_PRICE, false);

        // Returns before the layout is set, so nothing is shown without a treatment.
        if (treatment == null) {
            finish();
            return;
        }

        setContentView(R.layout.booking_treatment_info);

        Toolbar toolbar = (Toolbar) findViewById(com.belvoto.R.id.toolbar);
        ViewUtilKt.initToolbar(toolbar,this,false,false,false,false,treatment.getName(),null,null);

        TextView textView = (TextView) findViewById(R.id.booking_treatment_info_text);
        String info = "";

        // Description lines are joined with "<br/>" because the text is rendered with
        // Html.fromHtml; a null description leaves out the first paragraph.
        String desc = treatment.getDescriptionWithPrice(showPrice, "<br/>");
        if (desc != null) {
            info += "<p>" + desc + "</p>";
        }
        info += "<p>Estimert tid: " + treatment.getMinutes() + " minutter<br/>";
        if (treatment.isHasBought()) {
            info += "Dette er en behandling du tidligere har kjøpt<br/>";
        }

        info += "</p>";
        textView.setText(Html.fromHtml(info));
    }
}
