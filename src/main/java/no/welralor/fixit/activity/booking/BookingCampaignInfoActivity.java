package no.welralor.fixit.activity.booking;

import android.os.Bundle;
import android.widget.TextView;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.model.vo.Product;

/**
 * Displays info for a campaign product.
 * Shows title and text only.
 */
public class BookingCampaignInfoActivity extends FixITCoreActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retreive the product for this interaction.
        Product product = getIntent().getParcelableExtra("no.welralor.fixit.model.vo.Product.EXTRA_PRODUCT");
        // Without a product there is nothing to show, so the activity closes before any layout is
        // inflated.
        if (product == null) {
            finish();
            return;
        }

        setContentView(R.layout.booking_campaign_info);

        setCustomTitle(product.getName());

        // Show the text body.
        TextView textView = (TextView) findViewById(R.id.booking_campaign_info_text);
        textView.setText(product.getText());

    }
}
