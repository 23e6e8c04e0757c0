/*
 * Shows a product passed in the intent in the inherited info panel: its image, its name as header
 * and its text as body.
 */
package no.welralor.fixit.activity.product;

import android.os.Bundle;
import android.view.View;

import com.karumi.dexter.R;

import no.welralor.fixit.activity.AbstractInfoPanelActivity;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.widget.StoredImageView;

public class ProductInfoActivity extends AbstractInfoPanelActivity {
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	
		// Get the parcelable Product
		final Product product =  this.getIntent().getParcelableExtra( "no.welralor.fixit.model.vo.Product.EXTRA_PRODUCT" );
		// Without a product extra there is nothing to show, so the screen closes before touching
		// any view.
		if ( product == null ) {
			this.finish();
			return;
		}
		
		/* Details info panel */
		StoredImageView image = (StoredImageView) this.findViewById( R.id.image );
		image.setVisibility( View.VISIBLE );
		image.setImageOwner( product );
		
		this.setHeader( product.getName() );
		this.setBody( product.getText() );
	}
	
}
