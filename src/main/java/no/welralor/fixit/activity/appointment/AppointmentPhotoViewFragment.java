/*
 * Shows the before and after photos of one appointment as a pager page, lets the user switch
 * between before, after or both layouts, opens photo editing, and shares a composite image. The
 * appointment arrives through the fragment arguments and is read in onCreate. The host activity,
 * cast to the pager-item delegate, supplies the current image mode and receives mode switches,
 * dialogs, edit requests and shares. onCreateView wires the views and, after the first layout pass
 * gives sizes, assigns image owners to the two StoredImageViews, whose listeners toggle labels and
 * placeholder buttons. Sharing fetches the chain and its logo, stamps logo and watermark onto the
 * photo holder, captures it to a file on the next frame, restores the layout and hands the file to
 * the delegate.
 */
package no.welralor.fixit.activity.appointment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Chain;
import no.welralor.fixit.model.webservice.ChainRestClient;
import no.welralor.fixit.model.webservice.ImageRestClient;
import no.welralor.fixit.model.webservice.handler.GetChainByChainIdResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetImageResponseHandler;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.widget.StoredImageView;

public class AppointmentPhotoViewFragment extends Fragment
{
    /**
     * Stores the appointment as a parcelable argument rather than in a field, because the
     * framework keeps arguments when it recreates the fragment; onCreate reads it back under the
     * same key.
     */
    public static AppointmentPhotoViewFragment newInstance(Appointment appointment)
    {
        Bundle args = new Bundle();
        args.putParcelable("appointment", appointment);
        AppointmentPhotoViewFragment fragment = new AppointmentPhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Set in onCreate and read by nearly every method; log tolerates it being null so it can be
     * used before onCreate has run.
     */
    protected Appointment appointment;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built by newInstance, since the arguments bundle is
        // read without a null check.
        appointment = getArguments().getParcelable("appointment");
    }
    
    /**
     * Host activity cast to the delegate interface; null until onActivityCreated and again after
     * onDestroy, which onBecameVisible and saveCompositeImageWithLogo check before using it.
     */
    protected AppointmentReceiptFragment.AppointmentPagerItemDelegate delegate;
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The host activity must implement AppointmentPagerItemDelegate or this cast throws
        // ClassCastException. This runs after onCreateView, so setCurrentImage finds the views it
        // lays out.
        delegate = (AppointmentReceiptFragment.AppointmentPagerItemDelegate) getActivity();
        setCurrentImage(delegate.getCurrentImage());
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the reference lets the asynchronous share callbacks detect that the screen is
        // gone instead of reaching a destroyed activity.
        delegate = null;
        log("ondestroy", null);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Resuming counts as becoming visible, so the layout mode and images are refreshed from
        // the delegate.
        onBecameVisible("onResume");
    }
    
    protected void log(String caption, String text)
    {
        // Logs under tag fixit with the caption, the appointment date (empty while appointment is
        // unset), the visibility hint and the text. Example: log("onResume", "x") on a visible
        // page prints "onResume: <date>+visible:yes log: x".
        Log.i("fixit", caption + ": " + (appointment == null ? "" : appointment.getDate().toString()) + "+" + "visible:" + (getUserVisibleHint() ? "yes": "no") + " log: " + text);
    }
    
    /**
     * Syncs the layout mode with the delegate and reloads both images. Called from onResume and
     * from every setUserVisibleHint change, including becoming hidden, so it must cope with
     * delegate and views not existing yet.
     */
    protected void onBecameVisible(String from)
    {
        if (delegate != null)
        {
            log(from, " Fragment.onBecameVisible setCurrentImage");
            setCurrentImage(delegate.getCurrentImage());
        }
        else
            log(from, " Fragment.onBecameVisible not setCurrentImage");
        // Runs even without a delegate; reloadImages skips image views that have not been
        // inflated.
        reloadImages();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs for both true and false hints, because onBecameVisible does not look at the flag.
        onBecameVisible("setUserVisibleHint");
    }
    
    
    final SimpleDateFormat receiptDateFormat = DateUtil.getDateShortFormat("dd.MM.yyyy 'kl' HH.mm");
    final SimpleDateFormat bookingDateFormat = DateUtil.getDateShortLowerCaseFormat("EEE d. MMM");
    final SimpleDateFormat bookingTimeFormat = DateUtil.getDateShortFormat("HH:mm");
    
    
    /**
     * Fallback maximum image size, used when the after image has no measured height yet in the
     * first layout pass.
     */
    protected int defaultImageSize = 960;
    
    /**
     * Assigned in onCreateView; layoutSwitch and the three mode buttons are set only when the
     * appointment has treatments and is not cancelled, which is why setCurrentImage repeats that
     * check.
     */
    LinearLayout layoutSwitch;
    RelativeLayout photoHolder;
    StoredImageView afterImage, beforeImage;
    RelativeLayout beforeImageContainer, afterImageContainer;
    TextView afterLabel, beforeLabel;
    Button afterButton, beforeButton, bothButton;
    ImageButton shareButton;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching; the root view itself forwards taps to didTap.
        View view = inflater.inflate(R.layout.appointment_pager_item_back, container, false);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                didTap();
            }
        });
        ( (ImageButton) view.findViewById(R.id.appointment_pager_item_edit_button)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the current mode straight through, so in both mode showPhotoEdit receives
                // 2 and, unless blocked, forwards it to the delegate.
                showPhotoEdit(delegate.getCurrentImage());
            }
        });
        shareButton = ( (ImageButton) view.findViewById(R.id.appointment_pager_item_photo_share_button));
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sharing needs a visit in history, a mode other than before-only (0), and an
                // after image with a drawable; each failed check shows its own dialog instead of
                // sharing.
                if (!appointment.getHistory())
                {
                    delegate.showDialog("Deling av bilder kan kun gjøres etter at et besøk er gjennomført.");
                    
                }
                else if (delegate.getCurrentImage() == 0)
                {
                    delegate.showDialog("Velg Etter eller Begge for å dele.");
                    
                }
                else if (afterImage.getImageView().getDrawable() == null)
                {
                    delegate.showDialog("Legg til et etter-bilde for å dele.");
                }
                else
                {
                    shareOnOtherApp();
                    Log.i("fixit", appointment.getDate().toString() + "Fragment.onShare  visible:" + (getUserVisibleHint() ? "yes": "no"));
                }
            }
        });
        photoHolder = ( (RelativeLayout) view.findViewById(R.id.appointment_pager_item_photo_holder));
        
        afterImageContainer = ( (RelativeLayout) view.findViewById(R.id.appointment_pager_item_photo_after_container));
        // The after container gets a black background and the before container a white one,
        // framing the small picture over the large one.
        afterImageContainer.setBackgroundResource(R.drawable.black_background);
        
        beforeImageContainer = ( (RelativeLayout) view.findViewById(R.id.appointment_pager_item_photo_before_container));
        beforeImageContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        
        afterLabel = ( (TextView) view.findViewById(R.id.appointment_pager_item_photo_after_label));
        beforeLabel = ( (TextView) view.findViewById(R.id.appointment_pager_item_photo_before_label));
        
        
        afterImage = ( (StoredImageView) view.findViewById(R.id.appointment_pager_item_photo_after));
        beforeImage = ( (StoredImageView) view.findViewById(R.id.appointment_pager_item_photo_before));
        // statuses 5 and 15 are shown as cancelled
        if (!appointment.hasTreatments() || appointment.getStatus() == Appointment.STATUS_TREATMENT_CANCELLED || appointment.getStatus() == Appointment.STATUS_PRODUCT_CANCELLED)
        {
            beforeImageContainer.setVisibility(View.GONE);
            afterLabel.setVisibility(View.GONE);
            
            view.findViewById(R.id.appointment_pager_item_button_container).setVisibility(View.GONE);
            
            Button b = (Button) photoHolder.findViewById(R.id.appointment_pager_item_photo_after_no_image);
            // Removes any icon so the button reads as a plain message.
            b.setCompoundDrawables(null, null, null, null);
            String text = getString(R.string.appointment_photo_after_no_treatments);
            // The cancelled text overrides the no-treatments text when both apply.
            if (appointment.getStatus() == Appointment.STATUS_TREATMENT_CANCELLED || appointment.getStatus() == Appointment.STATUS_PRODUCT_CANCELLED)
                text = getString(R.string.appointment_photo_after_cancelled);
            
            b.setText(text);
            b.setVisibility(View.VISIBLE);
            // Tapping the message behaves like tapping the page, not like opening the editor.
            b.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    didTap();
                }
            });
        }
        else
        {
            afterImage.setReloadOnSizeChange(true);
            afterImage.setMinimumMaxSize(200);
            afterImage.setStoredImageViewListener(new StoredImageView.StoredImageViewListener()
            {
                @Override
                public void onImageUpdated(Bitmap image)
                {
                    // Image updates may arrive asynchronously, so the listener returns early when
                    // any view reference it needs is missing.
                    if (photoHolder == null || afterImage == null || afterLabel == null)
                        return;
                    
                    Button b = (Button) photoHolder.findViewById(R.id.appointment_pager_item_photo_after_no_image);
                    // No after image: hide the label and show the no-image button. The button is
                    // selected when the appointment allows an after photo, and tapping it opens
                    // the editor in after mode (1).
                    if (image == null)
                    {
                        afterLabel.setVisibility(View.GONE);
                        if (b != null)
                        {
                            b.setVisibility(View.VISIBLE);
                            b.setSelected(appointment.canPhotoAfterImage());
                            b.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    showPhotoEdit(1);
                                }
                            });
                        }
                    }
                    else
                    {
                        // With an image the label shows and the placeholder button hides.
                        afterLabel.setVisibility(View.VISIBLE);
                        if (b != null)
                            b.setVisibility(View.GONE);
                    }
                }
            });
            
            beforeImage.setReloadOnSizeChange(true);
            beforeImage.setMinimumMaxSize(200);
            beforeImage.setStoredImageViewListener(new StoredImageView.StoredImageViewListener()
            {
                @Override
                public void onImageUpdated(Bitmap image)
                {
                    
                    if (photoHolder == null || beforeImage == null || beforeLabel == null)
                        return;
                    
                    Button b = (Button) photoHolder.findViewById(R.id.appointment_pager_item_photo_before_no_image);
                    // Mirrors the after listener, using the before button, canPhotoBeforeImage and
                    // editor mode 0.
                    if (image == null)
                    {
                        beforeLabel.setVisibility(View.GONE);
                        if (b != null)
                        {
                            b.setVisibility(View.VISIBLE);
                            b.setSelected(appointment.canPhotoBeforeImage());
                            b.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    showPhotoEdit(0);
                                }
                            });
                        }
                    }
                    else
                    {
                        beforeLabel.setVisibility(View.VISIBLE);
                        if (b != null)
                            b.setVisibility(View.GONE);
                    }
                }
            });
            
            // Image owners are assigned only after the first layout pass, so the after view's
            // measured height can cap the loaded size. Example: a 640 pixel high after view gives
            // both views a default max size of 640, while a height of 0 falls back to 960.
            photoHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {
                    int afterHeight = afterImage.getHeight();
                    
                    int maxSize = afterHeight < 1 ? defaultImageSize: afterHeight;
                    afterImage.setDefaultMaxSize(maxSize);
                    // Only visits in history load an after image. Otherwise the placeholder
                    // explains that the after photo comes later, and tapping it still opens after
                    // mode, where showPhotoEdit shows a dialog.
                    if (appointment.getHistory())
                        afterImage.setImageOwner(appointment);
                    else
                    {
                        afterLabel.setVisibility(View.GONE);
                        Button b = (Button) photoHolder.findViewById(R.id.appointment_pager_item_photo_after_no_image);
                        b.setVisibility(View.VISIBLE);
                        b.setCompoundDrawables(null, null, null, null);
                        b.setText(getString(R.string.appointment_photo_after_not_history));
                        b.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                showPhotoEdit(1);
                            }
                        });
                    }
                    
                    beforeImage.setDefaultMaxSize(maxSize);
                    // The before image loads regardless of history, from the owner given by
                    // getTimebokBesokImageOwner.
                    beforeImage.setImageOwner(appointment.getTimebokBesokImageOwner());
                    
                    // Removed after the first call so the owners are not reassigned on every later
                    // layout pass.
                    photoHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            layoutSwitch = ( (LinearLayout) view.findViewById(R.id.appointment_pager_item_layout_switch));
            
            beforeButton = ( (Button) view.findViewById(R.id.appointment_pager_item_before_button));
            afterButton = ( (Button) view.findViewById(R.id.appointment_pager_item_after_button));
            bothButton = ( (Button) view.findViewById(R.id.appointment_pager_item_both_button));
            
            // Mode buttons map to 0 before, 1 after and 2 both, the same values setCurrentImage
            // and the delegate use.
            beforeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    layoutSwitchCurrentImage(0);
                }
            });
            afterButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    layoutSwitchCurrentImage(1);
                }
            });
            bothButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    layoutSwitchCurrentImage(2);
                }
            });
        }
        return view;
    }
    
    protected void layoutSwitchCurrentImage(int currentImage)
    {
        Log.i("fixit", appointment.getDate().toString() + "Fragment.layoutswitch current image " + currentImage + " visible:" + (getUserVisibleHint() ? "yes": "no"));
        
        // Applies the layout locally first, then reports the choice to the delegate, whose
        // getCurrentImage is what onActivityCreated and onBecameVisible later read back.
        setCurrentImage(currentImage);
        delegate.switchCurrentImage(appointment, currentImage);
    }
    
    // currentImage: 0 = before, 1 = after, 2 = both
    protected void setCurrentImage(int currentImage)
    {
        Log.i("fixit", appointment.getDate().toString() + "Fragment.setCurrentImage current image " + currentImage + " visible:" + (getUserVisibleHint() ? "yes": "no"));
        
        // Same guard as onCreateView: in the placeholder case the switch views were never
        // assigned, so the method only logs.
        if (appointment.hasTreatments() && appointment.getStatus() != Appointment.STATUS_TREATMENT_CANCELLED && appointment.getStatus() != Appointment.STATUS_PRODUCT_CANCELLED)
        {
            // Full-size params filling the holder, used for whichever picture is the main one.
            RelativeLayout.LayoutParams afterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            afterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            afterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            afterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            afterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            
            RelativeLayout.LayoutParams beforeParams;
            // Square inset in the bottom-right corner, sized by a dimension resource, used for the
            // before picture in both mode.
            int size = getResources().getDimensionPixelSize(R.dimen.appointment_small_image_width);
            beforeParams = new RelativeLayout.LayoutParams(size, size);
            beforeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            beforeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            
            // Only 0, 1 and 2 change the layout; any other value leaves it as it was. The bar
            // background and selected states mark the active segment: right for both, middle for
            // after, left for before.
            if (currentImage == 2)
            {
                layoutSwitch.setBackgroundResource(R.drawable.appointment_layout_bar_right);
                beforeButton.setSelected(false);
                afterButton.setSelected(false);
                bothButton.setSelected(true);
                
                afterImageContainer.setVisibility(View.VISIBLE);
                afterImageContainer.setLayoutParams(afterParams);
                
                beforeImageContainer.setVisibility(View.VISIBLE);
                beforeImageContainer.setLayoutParams(beforeParams);
            }
            else if (currentImage == 1)
            {
                layoutSwitch.setBackgroundResource(R.drawable.appointment_layout_bar_middle);
                beforeButton.setSelected(false);
                afterButton.setSelected(true);
                bothButton.setSelected(false);
                
                afterImageContainer.setVisibility(View.VISIBLE);
                afterImageContainer.setLayoutParams(afterParams);
                
                beforeImageContainer.setVisibility(View.GONE);
            }
            else if (currentImage == 0)
            {
                layoutSwitch.setBackgroundResource(R.drawable.appointment_layout_bar_left);
                beforeButton.setSelected(true);
                afterButton.setSelected(false);
                bothButton.setSelected(false);
                
                beforeImageContainer.setVisibility(View.VISIBLE);
                // Before-only mode reuses the full-size params, so the before picture fills the
                // holder.
                beforeImageContainer.setLayoutParams(afterParams);
                
                afterImageContainer.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Empty hook for page taps; subclasses can override it.
     */
    protected void didTap()
    {}
    
    /**
     * cameraMode 0 edits the before photo and 1 the after photo. Placeholder appointments treat
     * the call as a tap, and after mode is refused with a dialog until the visit is in history.
     * Everything else, including mode 2, goes to the delegate.
     */
    protected void showPhotoEdit(int cameraMode)
    {
        if (!appointment.hasTreatments() || appointment.getStatus() == Appointment.STATUS_TREATMENT_CANCELLED || appointment.getStatus() == Appointment.STATUS_PRODUCT_CANCELLED)
        {
            didTap();
        }
        else if (cameraMode == 1 && !appointment.getHistory())
        {
            delegate.showDialog("Etter-bilde kan legges til etter besøket er gjennomført.");
        }
        else
            delegate.showPhotoEdit(appointment, cameraMode);
        
    }
    
    /**
     * Callback for a finished composite save; the default does nothing, and callers override
     * onSaved to use the file.
     */
    public static class CompositeImageSavedHandler
    {
        public void onSaved(File file)
        {}
    }
    
    /**
     * Fetches the chain for the app's chain ID, then its logo, and continues in
     * saveCompositeImageWithLogo. It passes the downloaded logo, or null when no chain was
     * received or the image request fails, which selects the bundled logo.
     */
    protected void saveCompositeImage(final CompositeImageSavedHandler handler)
    {
        ChainRestClient.getChainByChainID(FixITCoreApplication.getChainID(), new GetChainByChainIdResponseHandler()
        {
            // Holds the chain from onSuccess so onFinish can choose the next step; a chain still
            // null there means none was received.
            Chain chain;
            
            @Override
            public void onSuccess(Chain chain)
            {
                super.onSuccess(chain);
                this.chain = chain;
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                if (chain == null)
                {
                    saveCompositeImageWithLogo(null, handler);
                }
                
                else
                {
                    ImageRestClient.getImage(chain, new GetImageResponseHandler()
                    {
                        @Override
                        public void onSuccess(Bitmap image)
                        {
                            super.onSuccess(image);
                            saveCompositeImageWithLogo(image, handler);
                        }
                        
                        @Override
                        public void onFailure(Throwable error)
                        {
                            super.onFailure(error);
                            saveCompositeImageWithLogo(null, handler);
                        }
                    });
                }
            }
        });
        
    }
    
    protected void saveCompositeImageWithLogo(Bitmap logo, CompositeImageSavedHandler handler)
    {
        // The chain and logo can arrive after the screen has closed: nothing is left to share.
        if (delegate == null)
            return;
        // The composite is written under the app's external files directory, so mounted external
        // storage is required; otherwise a dialog explains and nothing on screen is changed.
        final boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();
        mExternalStorageAvailable = state.equals(Environment.MEDIA_MOUNTED);
        
        if (!mExternalStorageAvailable)
        {
            delegate.showDialog("Ekstern lagring (SD Card) kreves.");
            return;
        }
        // The name comes from the hash of the appointment ID, so repeated shares of one
        // appointment write the same file.
        final File cachePath = new File(FixITCoreApplication.getApp().getExternalFilesDir(null), "share_" + appointment.getAppointmentID().hashCode() + ".jpg");
        // The original before-frame params and visibility are kept so the runnable can restore the
        // on-screen layout after capture.
        final RelativeLayout.LayoutParams beforeFrameOrig = (RelativeLayout.LayoutParams) beforeImageContainer.getLayoutParams();
        final int beforeVisibilityOrig = beforeImageContainer.getVisibility();
        
        // Temporarily turns the after label into the visit date and dims both labels to white at
        // alpha 0x99 for the captured picture.
        afterLabel.setText(DateUtil.getDateShort("dd.MM.yyyy", appointment.getDate()));
        afterLabel.setTextColor(0x99FFFFFF);
        beforeLabel.setTextColor(0x99FFFFFF);
        
        // The logo width is 32 percent of the holder width, the logo height is 53 percent of that,
        // and the watermark height is 43 percent of the logo height. Example: a 1000 pixel wide
        // holder gives iw 320, ih 169 and wh 72 after truncation.
        int iw = (int) (photoHolder.getWidth() * 0.32f);
        int ih = (int) (iw * 0.53f);
        
        int wh = (int) (ih * 0.43f);
        
        final RelativeLayout.LayoutParams watermarkParams = new RelativeLayout.LayoutParams(iw, wh);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        final ImageView watermark = new ImageView(getActivity());
        // The watermark gets its id and is added before the logo and the before frame are laid
        // out, because their ABOVE and LEFT_OF rules anchor to that id.
        watermark.setId(R.id.photo_watermark);
        watermark.setImageResource(R.drawable.watermark);
        photoHolder.addView(watermark, watermarkParams);
        
        final RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(iw, ih);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParams.addRule(RelativeLayout.ABOVE, R.id.photo_watermark);
        final ImageView logoImage = new ImageView(getActivity());
        // A null logo, from a missing chain or a failed download, falls back to the bundled logo
        // drawable.
        if (logo != null)
            logoImage.setImageBitmap(logo);
        else
            logoImage.setImageResource(R.drawable.fixitlogo);
        photoHolder.addView(logoImage, logoParams);
        
        // Without a before image the inset is hidden in the capture. Otherwise it is resized to
        // the combined logo and watermark height and placed left of the watermark at the bottom.
        if (!beforeImage.hasImage())
            beforeImageContainer.setVisibility(View.GONE);
        else
        {
            float aspectRatio = beforeFrameOrig.width / beforeFrameOrig.height;
            // With the example sizes, wp is 169 + 72 = 241 pixels, the new frame's height.
            int wp = ih + wh;
            
            RelativeLayout.LayoutParams beforeFrameNew = new RelativeLayout.LayoutParams((int) (wp * aspectRatio), wp);
            beforeFrameNew.addRule(RelativeLayout.LEFT_OF, R.id.photo_watermark);
            beforeFrameNew.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            beforeImageContainer.setLayoutParams(beforeFrameNew);
        }
        photoHolder.invalidate();
        
        // The capture is posted so it runs after the pending layout of the added views and new
        // params. The same runnable then removes the decorations and restores the labels and the
        // before frame before reporting the result.
        photoHolder.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The boolean result of saveScaledBitmap decides between a storage dialog and
                // handler.onSaved with the file.
                boolean res = AppointmentPhotoActivity.saveScaledBitmap(photoHolder, cachePath);
                photoHolder.removeView(watermark);
                photoHolder.removeView(logoImage);
                afterLabel.setText(getString(R.string.appointment_photo_after));
                afterLabel.setTextColor(0xFFFFFFFF);
                beforeLabel.setTextColor(0x0FFFFFFF);
                beforeImageContainer.setVisibility(beforeVisibilityOrig);
                beforeImageContainer.setLayoutParams(beforeFrameOrig);
                photoHolder.invalidate();
                if (!res)
                {
                    delegate.showDialog("Kunne ikke opprette fil. Sjekk at du har ledig plass på telefonen.");
                }
                else
                {
                    handler.onSaved(cachePath);
                }
            }
        });
    }
    
    /**
     * Saves the composite and hands the file, with the appointment, to the delegate for sharing
     * through another app; the share button calls this only after its checks pass.
     */
    public void shareOnOtherApp()
    {
        saveCompositeImage(new CompositeImageSavedHandler()
        {
            @Override
            public void onSaved(File file)
            {
                delegate.shareOnOther(appointment, file);
            }
        });
    }
    
    /**
     * Reloads both stored images; the null checks allow calls before onCreateView has assigned
     * them.
     */
    public void reloadImages()
    {
        if (afterImage != null)
            afterImage.reloadImage();
        if (beforeImage != null)
            beforeImage.reloadImage();
    }
}
