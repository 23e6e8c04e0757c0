/*
 * Wraps one shared Picasso instance with fixed loading recipes for contact photos and gift card
 * images. Each method builds a RequestCreator, picks the scaling and the placeholder and error
 * drawables, then calls into(), which starts an asynchronous load into the given ImageView.
 * giftCardConfigs instead returns the unstarted creator so callers can change it first.
 */
package com.belvoto.utils

import android.net.Uri
import android.widget.ImageView
import com.belvoto.R
import com.belvoto.ui.views.UrlImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

public class PicassoUtils(internal var mPicasso: Picasso, transformation: ContactTransformation) {

    internal var mTransformation: Transformation = transformation


    fun loadContact(contactUri: Uri?, imageView: ImageView) {

        // A null contact uri loads the add_photo drawable itself, the same image used for the
        // placeholder and error cases.
        val creator: RequestCreator = if (contactUri != null) mPicasso.load(contactUri) else
            mPicasso.load(R.drawable.add_photo)

        // fit() waits until the view is measured and resizes to its bounds, and centerInside keeps
        // the whole image visible within them.
        creator
                .fit()
                .centerInside()
                .placeholder(R.drawable.add_photo)
                .error(R.drawable.add_photo)
                .transform(mTransformation)
                .into(imageView);
    }


    fun loadGiftCardUrl(url: String, imageView: ImageView) {
        // A UrlImageView receives the url before the load starts, whether or not the load later
        // succeeds.
        if (imageView is UrlImageView) {
            imageView.setUrl(url)
        }
        loadGiftCardUrl(mPicasso.load(url), imageView)
    }

    /**
     * Unlike the String overload, this one crops to fill the view through giftCardConfigs.
     */
    fun loadGiftCardUrl(uri: Uri, imageView: ImageView) {
        giftCardConfigs(uri).into(imageView)
    }

    fun giftCardConfigs(uri: Uri): RequestCreator =
            mPicasso.load(uri)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.image_not_found)
                    .placeholder(R.drawable.giftcard_placeholder)

    fun loadGiftCardUrl(creator: RequestCreator, imageView: ImageView) {
        creator.fit()
                .centerInside()
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.giftcard_placeholder)
                .into(imageView)
    }

    fun loadGiftCardUrlCenter(url: String, imageView: ImageView) {
        mPicasso.load(url)
                .centerCrop()
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.giftcard_placeholder)
                .into(imageView)
    }


    /**
     * Without fit or resize, the image is decoded at its own size.
     */
    fun loadImageByUrl(url: String, imageView: ImageView) {
        mPicasso.load(url)
                .error(R.drawable.image_not_found)
                .placeholder(R.drawable.giftcard_placeholder)
                .into(imageView)
    }

    fun loadImageByUrlCenterCrop(url: String, imageView: ImageView) {
        mPicasso.load(url)
                .placeholder(R.drawable.giftcard_placeholder)
                .into(imageView)
    }

    fun loadImageByUrlWithOutCrop(url: String, imageView: ImageView) {
        mPicasso.load(url)
                .placeholder(R.drawable.giftcard_placeholder)
                .into(imageView)
    }
}
