/*
 * Shared cart logic for product booking screens: static helpers add an item to the booking with a
 * fly-to-cart animation, sync the cart label, cart button and next button with the booking, and
 * open the cart or confirmation screen. The helpers accept any activity implementing
 * IProductBookingActivity, so screens outside this hierarchy reuse them, while this abstract base
 * routes its own cart refresh to the static updateCart and leaves the label and cart button to
 * subclasses. addToCart changes the booking first and refreshes the cart only after the animation
 * ends or fails to start.
 */
package no.welralor.fixit.activity.product;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.booking.AbstractBookingActivity;
import no.welralor.fixit.activity.booking.BookingConfirmationActivity;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.ShopItem;
import no.welralor.fixit.util.BitmapUtil;

/**
 * The Class AbstractProductBookingActivity.
 * <p/>
 * Provides helper methods and variables for customizing Booking Product Activities
 */
public abstract class AbstractProductBookingActivity extends AbstractBookingActivity implements IProductBookingActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public abstract TextView getProductCountLabel();

    @Override
    public abstract Button getProductCartButton();

    @Override
    public Button getNextButton() {
        // Uses the title bar's right button inherited from the booking base as the next button.
        return titleBarButtonRight;
    }

    @Override
    public Booking getBooking() {
        return booking;
    }


    @Override
    public void updateCart() {
        AbstractProductBookingActivity.updateCart(this);
    }

    /**
     * Add the item to the cart and animate it into the cart
     *
     * @param activity the activity holding the booking
     * @param parentView the image view of the item
     * @return the amount of the item in the cart
     */
    public static <T extends Activity & IProductBookingActivity> int addToCart(final T activity, ShopItem shopItem, final ImageView parentView) {
        final IProductBookingActivity pActivity = (IProductBookingActivity) activity;
        Booking booking = pActivity.getBooking();
        // When the booking refuses the item, nothing is animated and the current amount is
        // returned unchanged; otherwise the returned value is the count after incrementing.
        if (!booking.canAddProduct(shopItem)) return booking.getProductAmount(shopItem);
        int amount = booking.incrementProduct(shopItem);

        // add item to cart animation
        try {
            final float originalWidth = parentView.getWidth();
            final float originalHeight = parentView.getHeight();
            // The overlay shows a snapshot of the item view, not the view itself, with a spinner
            // square half the item's width centred beneath it; the image is added last so it
            // covers the spinner.
            Bitmap image = BitmapUtil.createCompositeImage(parentView);
            ProgressBar spinner = new ProgressBar(activity);
            spinner.setIndeterminate(true);
            final ImageView iv = new ImageView(parentView.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundColor(Color.WHITE);
            iv.setImageBitmap(image);
            final RelativeLayout container = new RelativeLayout(parentView.getContext());
            container.setBackgroundResource(R.drawable.add_to_cart_overlay_square);
            RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams((int) (originalWidth * 0.5), (int) (originalWidth * 0.5));
            pParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            container.addView(spinner, pParams);
            container.addView(iv, iParams);

            // Attaching to the root view lets the overlay travel across the whole window, outside
            // the item's own parent.
            final ViewGroup parentLayout = (ViewGroup) parentView.getRootView();
            container.setVisibility(View.GONE);
            // The overlay matches the item's width and height, and stays GONE until
            // the animation starts so it never flashes at 0,0.
            parentLayout.addView(container, (int) originalWidth, (int) originalHeight);
            // Posted so the overlay and cart label are laid out before their sizes and screen
            // positions are read.
            parentLayout.post(() -> {
                // Prepare animation
                IProductBookingActivity bActivity = (IProductBookingActivity) activity;

                final TextView cartTitle = bActivity.getProductCountLabel();
                // Example: a 1080 x 1920 root and a 400 x 300 item give toSize 270, scaleFactor
                // 0.675 and a scaled height of 202.5 (held in newWidth), so the centred patch's
                // top-left corner lands at 405, 858.75.
                final float toSize = parentLayout.getWidth() / 4f;
                final float midX = parentLayout.getWidth() / 2;
                final float midY = parentLayout.getHeight() / 2;

                int[] initialParentLocation = new int[2];

                parentView.getLocationOnScreen(initialParentLocation);

                int[] cartLocation = new int[2];
                cartTitle.getLocationOnScreen(cartLocation);

                float fromX = initialParentLocation[0];
                float fromY = initialParentLocation[1];
                // If the cart label reports an x of 0 or less, the target falls back to the root's
                // right edge minus half the cart button's minimum width.
                float toX = cartLocation[0] > 0 ? cartLocation[0] : (parentLayout.getWidth() - bActivity.getProductCartButton().getMinWidth() / 2f);
                float toY = cartLocation[1];

                float scaleFactor = (toSize) / originalWidth;
                float newWidth = originalHeight * scaleFactor;

                float midFromX = midX - (toSize / 2f);
                float midFromY = midY - (newWidth / 2f);

                // A top-left pivot keeps x and y as the overlay's top-left corner while it scales,
                // which all the position maths assumes.
                container.setPivotX(0);
                container.setPivotY(0);

                AnimatorSet initialPositions = new AnimatorSet();
                initialPositions.playTogether(
                        ObjectAnimator.ofFloat(container, "x", 0, fromX),
                        ObjectAnimator.ofFloat(container, "y", 0, fromY));
                // Zero duration jumps the overlay from the window origin straight to the item's
                // on-screen position.
                initialPositions.setDuration(0);


                // Add patch to center of screen
                AnimatorSet patchSizeAnimation = new AnimatorSet();
                patchSizeAnimation.playTogether(

                        ObjectAnimator.ofFloat(container, "scaleX", 1, scaleFactor),
                        ObjectAnimator.ofFloat(container, "scaleY", 1, scaleFactor),
                        ObjectAnimator.ofFloat(container, "x", fromX, midFromX),
                        ObjectAnimator.ofFloat(container, "y", fromY, midFromY)

                );

                patchSizeAnimation.setDuration(300);

                // Add patch to shopping cart
                float toScaleX = cartTitle.getHeight() * scaleFactor / (toSize);
                float toScaleY = cartTitle.getHeight() * scaleFactor / (newWidth);

                AnimatorSet moveToCartAnimation = new AnimatorSet();

                moveToCartAnimation.playTogether(

                        ObjectAnimator.ofFloat(container, "scaleX", scaleFactor, toScaleX),
                        ObjectAnimator.ofFloat(container, "scaleY", scaleFactor, toScaleY),
                        ObjectAnimator.ofFloat(container, "x", midFromX, toX),
                        ObjectAnimator.ofFloat(container, "y", midFromY, toY)

                );
                moveToCartAnimation.setDuration(200);


                // Timeline from the start of the set: the spinner is hidden, the patch grows to
                // the centre over 300 ms, then the image fades out and the spinner in over 200 ms;
                // at 800 ms they swap back, and at 1000 ms the patch flies to the cart over 200
                // ms.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(initialPositions);

                animatorSet.play(ObjectAnimator.ofFloat(spinner, "alpha", 1, 0).setDuration(0));

                animatorSet.play(patchSizeAnimation);

                animatorSet.play(ObjectAnimator.ofFloat(spinner, "alpha", 0, 1).setDuration(200)).after(patchSizeAnimation);
                animatorSet.play(ObjectAnimator.ofFloat(iv, "alpha", 1, 0).setDuration(200)).after(patchSizeAnimation);

                animatorSet.play(ObjectAnimator.ofFloat(spinner, "alpha", 1, 0).setDuration(200)).after(800);
                animatorSet.play(ObjectAnimator.ofFloat(iv, "alpha", 0, 1).setDuration(200)).after(800);

                animatorSet.play(moveToCartAnimation).after(1000);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The overlay was added GONE and becomes visible only here, once the set
                        // has started moving it to the item's position.
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal and cart refresh are posted so they run after the animation
                        // callback returns rather than inside it.
                        new Handler().post(() -> {
                            parentLayout.removeView(container);
                            pActivity.updateCart();
                        });

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animatorSet.start();
            });
        } catch (Throwable e){

            // If building the animation throws, the item has already been counted, so only the
            // cart refresh is still needed.
            pActivity.updateCart();
        }
        return amount;
    }

    /**
     * With a count label, the cart button and label replace the next button when there are
     * products, a product order or a products-only edit, but stay disabled at zero items;
     * otherwise the next button comes back, and in both cases the label shows the total. Without a
     * label, the next button is enabled for products-only edits or when the booking has products,
     * treatments or an appointment id.
     */
    public static void updateCart(IProductBookingActivity activity) {
        int productAmount = activity.getBooking().getTotalProductAmount();
        if (activity.getProductCountLabel() != null) {
            if (productAmount > 0 || activity.getBooking().isProductOrder() || activity.getBooking().onlyProductsEdit) {
                activity.getProductCartButton().setVisibility(View.VISIBLE);
                activity.getProductCountLabel().setVisibility(View.VISIBLE);
                activity.getNextButton().setVisibility(View.GONE);
                activity.getProductCartButton().setEnabled(productAmount > 0);
                activity.getProductCountLabel().setEnabled(productAmount > 0);
            } else {
                activity.getProductCartButton().setVisibility(View.GONE);
                activity.getProductCountLabel().setVisibility(View.GONE);
                activity.getNextButton().setVisibility(View.VISIBLE);
            }
            activity.getProductCountLabel().setText("" + productAmount);
        } else {
            if (activity.getBooking().onlyProductsEdit) {
                activity.getNextButton().setEnabled(true);
            } else
                activity.getNextButton().setEnabled(productAmount > 0 || activity.getBooking().hasTreatments() || activity.getBooking().getAppointmentID() != null);
        }
    }

    /**
     * Actually start the confirmation activity
     */
    public static <T extends Activity & IProductBookingActivity> void startConfirmationActivity(T activity) {
        // Product orders go to ProductConfirmationActivity and all others to
        // BookingConfirmationActivity; both receive the booking and use request code 1.
        Booking b = ((IProductBookingActivity) activity).getBooking();
        if (b.isProductOrder()) {
            Intent i = new Intent(activity, ProductConfirmationActivity.class);
            i.putExtra(Booking.EXTRA_BOOKING, b);

            activity.startActivityForResult(i, 1);
        } else {
            Intent i = new Intent(activity, BookingConfirmationActivity.class);
            i.putExtra(Booking.EXTRA_BOOKING, b);
            activity.startActivityForResult(i, 1);
        }
    }

    public static <T extends Activity & IProductBookingActivity> void startCartActivity(T activity) {
        // Opens the cart with the current booking as an extra, using request code 1.
        Intent i = new Intent(activity, ProductCartActivity.class);
        i.putExtra(Booking.EXTRA_BOOKING, ((IProductBookingActivity) activity).getBooking());
        activity.startActivityForResult(i, 1);
    }

}
