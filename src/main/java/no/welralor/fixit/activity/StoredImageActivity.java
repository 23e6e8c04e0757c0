/*
 * Full-screen viewer for the image of the ImageOwner passed under EXTRA_IMAGE_OWNER, sized with
 * dynamic height; a tap on the image closes the screen.
 */
package no.welralor.fixit.activity;

import android.content.Intent;
import android.os.Bundle;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.ImageOwner;
import no.welralor.fixit.widget.StoredImageView;

public class StoredImageActivity extends FixITCoreActivity {

	public static final String EXTRA_IMAGE_OWNER = "no.welralor.fixit.activity.StoredImageActivity.EXTRA_IMAGE_OWNER";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stored_image);

		// Get image owner
		Intent intent = getIntent();
		ImageOwner imageOwner = (ImageOwner) intent.getParcelableExtra(EXTRA_IMAGE_OWNER);
		// Closes at once when no owner was passed or when it has neither an ID nor a URL to load
		// from.
		if (imageOwner == null || (imageOwner.getImageOwnerID() == null && imageOwner.getImageUrl() == null)) {
			finish();
		} else {

			// Set stored image
			StoredImageView postImageView = (StoredImageView) findViewById(R.id.image);
			postImageView.setResizeType(StoredImageView.ResizeType.DYNAMIC_HEIGHT);
			postImageView.setImageOwner(imageOwner);

			// Set up listeners
			postImageView.setOnClickListener((v) -> finish());
		}

	}

	@Override
	public void initWindowFeature() {

	}

}
