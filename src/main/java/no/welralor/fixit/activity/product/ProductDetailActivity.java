package no.welralor.fixit.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.StoredImageActivity;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.ShopItem;
import no.welralor.fixit.model.webservice.LogRestClient;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.BitmapUtil;
import no.welralor.fixit.widget.CampaignProductListAdapter;

/**
 * Display details of a product. Allow adding it to the cart
 * when it can be ordered, or it's part of a {@link Booking}
 * 
 */
public class ProductDetailActivity extends AbstractProductBookingActivity {
	public static final String EXTRA_PRODUCT = "no.welralor.fixit.activity.product.ProductDetailActivity.EXTRA_PRODUCT";
	public static final String EXTRA_CATEGORY = "no.welralor.fixit.activity.product.ProductDetailActivity.EXTRA_CATEGORY";
	public static final String EXTRA_ORDERING_DISABLED = "no.welralor.fixit.activity.product.ProductDetailActivity.EXTRA_ORDERING_DISABLED";
	
	protected ShopItem shopItem;
	protected Product.Category category;
	protected boolean orderingDisabled;
	protected Button titleBarButtonCart;
	private CampaignProductListAdapter adapter;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		this.setContentView( R.layout.product_detail );
		
		/* Title bar */
		View btnBack = this.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(v -> {
			finish();
		});
		TextView title = (TextView) this.findViewById( R.id.title_bar_title );
		TextView subtitle = (TextView) this.findViewById( R.id.title_bar_desc );
		title.setText( R.string.product_detail_title );
		subtitle.setText( FixITCoreApplication.currSalonName );
		
		this.titleBarButtonCart = (Button) this.findViewById( R.id.title_bar_button_cart );
		this.titleBarButtonCart.setOnClickListener( v -> {
			loadNextStep();
		} );
		
		this.titleBarButtonRight = (Button) this.findViewById(R.id.title_bar_button_right);
		this.titleBarButtonRight.setOnClickListener( v -> {
			startConfirmationActivity( ProductDetailActivity.this );
		} );
		
		// This button leads to booking confirmation, so it only applies to a treatment booking.
		if ( this.booking.isPartOfTreatmentBooking() == false ) {
			// Hide the button to go to the booking confirmation activity when not booking treatments
			this.titleBarButtonRight.setVisibility( View.GONE );
		}
		
		// Get product to display from extras
		this.shopItem =  getIntent().getParcelableExtra( EXTRA_PRODUCT );
		this.category = getIntent().getParcelableExtra( EXTRA_CATEGORY );
		this.orderingDisabled = getIntent().getBooleanExtra( EXTRA_ORDERING_DISABLED, false );

		ListView listView = findViewById( R.id.list_view );
		listView.setItemsCanFocus( false );

		// Campaign layout only when a category was passed and it is a campaign category. When this
		// activity created the booking itself, the product is added if allowed.
		// ProductMainActivity then starts with that booking even if the product could not be
		// added.
		adapter = new CampaignProductListAdapter(this, shopItem, orderingDisabled, category != null && category.campaignCategory ? true : false, (v) -> {
			if (bookingCreatedOnCurrentActivity) {
				Booking b = getBooking();
				if (b.canAddProduct(shopItem)) {
					b.incrementProduct(shopItem);
				}
				// Go back to first step of ordering with booking instance.
				Intent intent = new Intent(this, ProductMainActivity.class);
				intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", b);
				startActivityForResult(intent, 1);
			} else {
				addShopItemToCart(shopItem, v);
			}
		}, (item, v, shouldViewDetails) -> {
			if (shouldViewDetails) {
				startProductDetailsActivity(item, null);
			} else {
				addShopItemToCart(item, v);
			}
		});
		listView.setAdapter(adapter);

		// With ordering disabled, both cart navigation buttons are hidden, whatever the booking
		// type.
		if ( this.orderingDisabled ) {
			this.titleBarButtonRight.setVisibility( View.GONE );
			this.titleBarButtonCart.setVisibility( View.GONE );
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.updateCart(); // update the number on the cart-icon in the title bar
		// Also log detailed view to backend
		LogRestClient.logCampaignDetailedView( this.shopItem.getItemId(), new RestResponseHandler<RestResponseHandler.DefaultResponse>() {
			@Override
			public void onSuccess( RestResponseHandler.DefaultResponse result ) {
				Log.i( "fixit", "log campaign detail" );
			};
			
			@Override
			public void onFailure( Throwable e ) {
				super.onFailure( e );
			}
		} );
	}
	
	protected void showFullscreenImage( View target ) {
		Intent intent = new Intent(this, StoredImageActivity.class);
		intent.putExtra("no.welralor.fixit.activity.StoredImageActivity.EXTRA_IMAGE_OWNER", this.shopItem);
		
		// Create fullscreen transition animation, based on the current image
		Bitmap start = BitmapUtil.createCompositeImage( target );
		ActivityOptionsCompat options = null;
		// If no image can be made from the view, the activity starts without a transition
		// animation.
		if ( start != null ) {
			options = ActivityOptionsCompat.makeThumbnailScaleUpAnimation( target, start, target.getLeft(), target.getTop() );
		}
		ActivityCompat.startActivity(this, intent, options != null ? options.toBundle() : null);
	}
	
	/**
	 * Sets textview visibility to GONE if it has no text
	 * @param textView
	 */
	protected void hideIfEmptyText( TextView textView ) {
		boolean isEmpty = TextUtils.isEmpty( textView.getText() );
		textView.setVisibility( isEmpty ? View.GONE : View.VISIBLE );
	}
	
	/**
	 * Continue to the cart, which is next in the booking process
	 */
	@Override
	public void loadNextStep() {
		startCartActivity( this);
	}
	
	/**
	 * Implement abstract function: return number label view
	 */
	@Override
	public TextView getProductCountLabel() {
		return (TextView) this.findViewById( R.id.cart_title_text );
	}
	
	/**
	 * Implement abstract function: return cart button view
	 */
	@Override
	public Button getProductCartButton() {
		return (Button) this.findViewById( R.id.title_bar_button_cart );
	}

	/**
	 * Implement abstract function: return next button view
	 */
	@Override
	public Button getNextButton() {
		return (Button) this.findViewById( R.id.title_bar_button_right );
	}
	
	@Override
	public void updateCart() {
		if ( this.orderingDisabled ) {
			// when disabled this no action is possible and no items can be put in the cart so this can stay 0
			return;
		}
		super.updateCart();
		// Add controls are shown only when stock is above 0 and the item can be ordered. The
		// second argument reports whether the booking accepts another one.
		adapter.updateCart(!orderingDisabled && shopItem.getAvailableAmount() > 0 && shopItem.isCanOrder() ? View.VISIBLE : View.GONE, booking.canAddProduct(shopItem));
	}

	@Override
	public void setValuesInBookingObject() {
		// Nothing here.
	}

	@Override
	public void initWindowFeature() {
		// Nothing here.
	}

	private void addShopItemToCart(ShopItem shopItem, ImageView cartOverviewIcon) {
		addToCart(this, shopItem, cartOverviewIcon);
	}
}
