/*
 * A FrameLayout holding an invisible indeterminate ProgressBar with an ImageView above it. It
 * loads web images through Picasso, using the progress bar's spinner drawable as the placeholder.
 * Every instance sets its id to ID so containing layouts can find it by that id. Loads use
 * whichever Picasso was last set on the view; on the first load without one, Picasso.get() is
 * stored and used.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import no.welralor.fixit.R;

public class PicassoImageView extends FrameLayout {

    /**
     * The id every instance gives itself in initialize; row code finds this view with
     * findViewById(ID).
     */
    public static int ID = R.id.picasso_image_view;

    private Picasso instance;
    private final ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private ImageView imageView;
    private Drawable progressDrawable;


    public PicassoImageView(final Context context) {
        super(context);
        initialize();
    }

    public PicassoImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PicassoImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public PicassoImageView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    public void setPicassoInstance(final Picasso instance) {
        this.instance = instance;
    }


    private void initialize() {
        setId(ID);

        //Clip children to the bounds of this view
        setClipChildren(true);
        setClipToPadding(true);

        // Order matters: the progress bar must go in at index 0 first, because adding the image
        // view at index 1 needs one child already present, and it keeps the image drawn above the
        // progress bar.
        initProgressDrawable();
        addImageView();
    }

    private void addImageView() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(scaleType);
        imageView.setAdjustViewBounds(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        this.addView(imageView, 1, lp);
    }

    private void initProgressDrawable() {
        final ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);
        // The bar stays invisible; only its indeterminate drawable is kept, and Picasso shows it
        // as the placeholder inside the image view.
        progressDrawable = progressBar.getIndeterminateDrawable();

        FrameLayout.LayoutParams lp = 
          new FrameLayout.LayoutParams(progressDrawable.getIntrinsicWidth(), progressDrawable.getIntrinsicHeight());
        lp.gravity = Gravity.CENTER;
        addView(progressBar, 0, lp);
    }

    public void loadImage(final String url) {
        // A null url, or any url not starting with "http:" or "https:", is ignored and
        // the current image stays.
        if (url == null || (!url.startsWith("http:") && !url.startsWith("https:"))) return;

        // When no instance was set, the view uses the shared Picasso.
        if (instance == null)
            setPicassoInstance(Picasso.get());

        instance.load(url)
          .placeholder(progressDrawable)
          .into(imageView);
    }

    public void loadImage(final String url, final Picasso instance) {
        // The given instance is stored and stays in use for later single-argument loads.
        setPicassoInstance(instance);
        loadImage(url);
    }

    public ImageView getImageView() {
        return imageView;
    }

}
