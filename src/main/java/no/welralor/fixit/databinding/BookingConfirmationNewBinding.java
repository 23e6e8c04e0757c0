/*
 * Exposes typed references to each captured view of the booking confirmation layout, plus a
 * SummaryViewModel slot, while a concrete subclass does the binding work. Each inflate overload
 * ends in the library's inflateInternal for booking_confirmation_new. Both bind overloads end in
 * the library's bind for that layout id, and the result is cast to this type. The constructor only
 * stores the views it receives and links the included loader binding. Callers then supply the
 * model through setViewModel and read it back through getViewModel.
 */
package no.welralor.fixit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belvoto.ui.views.expandablelayout.ExpandableRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.summary.SummaryViewModel;
import no.welralor.fixit.widget.CustomListView;

public abstract class BookingConfirmationNewBinding extends ViewDataBinding {

    @NonNull
    public final Button bookingConfirmationButton;

    @NonNull
    public final ImageButton bookingConfirmationCalendarButton;

    @NonNull
    public final Button bookingConfirmationCloseButton;

    @NonNull
    public final EditText bookingConfirmationComment;

    @NonNull
    public final LinearLayout bookingConfirmationCommentContainer;

    @NonNull
    public final CustomListView bookingConfirmationItemsList;

    @NonNull
    public final ImageButton bookingConfirmationPhotoButton;

    @NonNull
    public final TextView bookingConfirmationText;

    @NonNull
    public final TextView bookingDaysLeft;

    @NonNull
    public final TextView bookingTime;

    @NonNull
    public final LinearLayout bottomActionContainer;

    @NonNull
    public final Button cahngeOrderBtn;

    @NonNull
    public final NestedScrollView confirmAllContainer;

    @NonNull
    public final LinearLayout congratContainer;

    @NonNull
    public final TextView congratTitle;

    @NonNull
    public final CircleImageView emplAvatar;

    @NonNull
    public final CircleImageView emplCongratAvatar;

    @NonNull
    public final TextView emplCongratName;

    @NonNull
    public final TextView emplName;

    @NonNull
    public final ConstraintLayout employeeCongraTContainer;

    @NonNull
    public final ConstraintLayout employeeContainer;

    @NonNull
    public final ExpandableRelativeLayout expandableInfoText;

    @NonNull
    public final RelativeLayout infoTextBtn;

    @NonNull
    public final ImageView infoTextIcon;

    /**
     * This is a binding for the included loader layout rather than a view; its root is reached
     * with getRoot(), and the constructor links it as a child binding.
     */
    @NonNull
    public final ViewContentLoaderBinding loaderView;

    @NonNull
    public final Button minBesokBtn;

    /**
     * The layout's outermost frame; the concrete subclass passes bindings[0] here.
     */
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final TextView textDiscl;

    @NonNull
    public final TextView titleCongrat;

    /**
     * Typed as plain View, so only View methods apply without a cast; the same holds for topNav
     * and topNavCongrats.
     */
    @NonNull
    public final View toolbar;

    @NonNull
    public final View topNav;

    @NonNull
    public final View topNavCongrats;

    @NonNull
    public final LinearLayout totalContainer;

    @NonNull
    public final TextView totalEstimateTv;

    @NonNull
    public final TextView totalPriceTv;

    @NonNull
    public final TextView totalTitle;

    @Bindable
    protected SummaryViewModel mViewModel;

    /**
     * _localFieldCount sizes the superclass table of observed fields, and the concrete subclass
     * passes 2; each view is stored exactly as passed.
     */
    protected BookingConfirmationNewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button bookingConfirmationButton
        , ImageButton bookingConfirmationCalendarButton
        , Button bookingConfirmationCloseButton
        , EditText bookingConfirmationComment
        , LinearLayout bookingConfirmationCommentContainer
        , CustomListView bookingConfirmationItemsList
        , ImageButton bookingConfirmationPhotoButton
        , TextView bookingConfirmationText
        , TextView bookingDaysLeft
        , TextView bookingTime
        , LinearLayout bottomActionContainer
        , Button cahngeOrderBtn
        , NestedScrollView confirmAllContainer
        , LinearLayout congratContainer
        , TextView congratTitle
        , CircleImageView emplAvatar
        , CircleImageView emplCongratAvatar
        , TextView emplCongratName
        , TextView emplName
        , ConstraintLayout employeeCongraTContainer
        , ConstraintLayout employeeContainer
        , ExpandableRelativeLayout expandableInfoText
        , RelativeLayout infoTextBtn
        , ImageView infoTextIcon
        , ViewContentLoaderBinding loaderView
        , Button minBesokBtn
        , FrameLayout rootView
        , TextView textDiscl
        , TextView titleCongrat
        , View toolbar
        , View topNav
        , View topNavCongrats
        , LinearLayout totalContainer
        , TextView totalEstimateTv
        , TextView totalPriceTv
        , TextView totalTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bookingConfirmationButton = bookingConfirmationButton;
        this.bookingConfirmationCalendarButton = bookingConfirmationCalendarButton;
        this.bookingConfirmationCloseButton = bookingConfirmationCloseButton;
        this.bookingConfirmationComment = bookingConfirmationComment;
        this.bookingConfirmationCommentContainer = bookingConfirmationCommentContainer;
        this.bookingConfirmationItemsList = bookingConfirmationItemsList;
        this.bookingConfirmationPhotoButton = bookingConfirmationPhotoButton;
        this.bookingConfirmationText = bookingConfirmationText;
        this.bookingDaysLeft = bookingDaysLeft;
        this.bookingTime = bookingTime;
        this.bottomActionContainer = bottomActionContainer;
        this.cahngeOrderBtn = cahngeOrderBtn;
        this.confirmAllContainer = confirmAllContainer;
        this.congratContainer = congratContainer;
        this.congratTitle = congratTitle;
        this.emplAvatar = emplAvatar;
        this.emplCongratAvatar = emplCongratAvatar;
        this.emplCongratName = emplCongratName;
        this.emplName = emplName;
        this.employeeCongraTContainer = employeeCongraTContainer;
        this.employeeContainer = employeeContainer;
        this.expandableInfoText = expandableInfoText;
        this.infoTextBtn = infoTextBtn;
        this.infoTextIcon = infoTextIcon;
        this.loaderView = loaderView;
        // Registering the loader as a contained binding lets its change notifications reach this
        // binding, where the subclass handles them as local field 0.
        setContainedBinding(this.loaderView);
        this.minBesokBtn = minBesokBtn;
        this.rootView = rootView;
        this.textDiscl = textDiscl;
        this.titleCongrat = titleCongrat;
        this.toolbar = toolbar;
        this.topNav = topNav;
        this.topNavCongrats = topNavCongrats;
        this.totalContainer = totalContainer;
        this.totalEstimateTv = totalEstimateTv;
        this.totalPriceTv = totalPriceTv;
        this.totalTitle = totalTitle;
    }

    /**
     * Implemented by the subclass, which stores the model, marks it dirty and schedules a rebind.
     */
    public abstract void setViewModel(@Nullable SummaryViewModel viewModel);

    @Nullable
    public SummaryViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static BookingConfirmationNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BookingConfirmationNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<BookingConfirmationNewBinding>inflateInternal(inflater, R.layout.booking_confirmation_new, root, attachToRoot, component);
    }

    @NonNull
    public static BookingConfirmationNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BookingConfirmationNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Same as the four-argument form with a null parent and attachToRoot false.
        return ViewDataBinding.<BookingConfirmationNewBinding>inflateInternal(inflater, R.layout.booking_confirmation_new, null, false, component);
    }

    /**
     * Binds a view already inflated from this layout, using the default component instead of
     * inflating again.
     */
    public static BookingConfirmationNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BookingConfirmationNewBinding bind(@NonNull View view, @Nullable Object component) {
        // The library creates the binding for this layout id, and the result is cast to this
        // abstract type.
        return (BookingConfirmationNewBinding)bind(component, view, R.layout.booking_confirmation_new);
    }
}
