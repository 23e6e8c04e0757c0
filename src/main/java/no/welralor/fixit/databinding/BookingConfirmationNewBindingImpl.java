/*
 * Binds the booking confirmation layout to a SummaryViewModel and switches between an included
 * loader and the confirmation content according to the model's isLoadingBind flag. Construction
 * maps the inflated tree into 38 slots and passes them up in the order the superclass expects. It
 * then clears the binding tags and schedules a first full bind. Changes reach executeBindings
 * through bits in mDirtyFlags: setting the model, a change of the observable flag, a loader change
 * and invalidateAll each set their own bit under the instance lock, and one pass reads and clears
 * them together. The loader binding follows this one for invalidation, lifecycle owner,
 * pending-state checks and execution.
 */
package no.welralor.fixit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.summary.SummaryViewModel;

public class BookingConfirmationNewBindingImpl extends BookingConfirmationNewBinding  {

    /**
     * The root (index 0) has one include, view_content_loader, placed in slot 7 and exposed as
     * loaderView.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 4 through 37, except 7; slots 0 to 3 are found by binding tags, and
     * slot 7 is the include.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(38);
        sIncludes.setIncludes(0, 
            new String[] {"view_content_loader"},
            new int[] {7},
            new int[] {no.welralor.fixit.R.layout.view_content_loader});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.belvoto.R.id.toolbar, 4);
        sViewsWithIds.put(2131297735, 5);
        sViewsWithIds.put(2131297734, 6);
        sViewsWithIds.put(R.id.employeeCongraTContainer, 8);
        sViewsWithIds.put(R.id.emplCongratAvatar, 9);
        sViewsWithIds.put(R.id.emplCongratName, 10);
        sViewsWithIds.put(R.id.titleCongrat, 11);
        sViewsWithIds.put(R.id.congratTitle, 12);
        sViewsWithIds.put(R.id.booking_confirmation_calendar_button, 13);
        sViewsWithIds.put(R.id.booking_confirmation_photo_button, 14);
        sViewsWithIds.put(R.id.minBesokBtn, 15);
        sViewsWithIds.put(R.id.cahngeOrderBtn, 16);
        sViewsWithIds.put(R.id.confirmAllContainer, 17);
        sViewsWithIds.put(R.id.employeeContainer, 18);
        sViewsWithIds.put(2131296883, 19);
        sViewsWithIds.put(R.id.emplName, 20);
        sViewsWithIds.put(R.id.bookingDaysLeft, 21);
        sViewsWithIds.put(R.id.bookingTime, 22);
        sViewsWithIds.put(R.id.booking_confirmation_items_list, 23);
        sViewsWithIds.put(R.id.totalContainer, 24);
        sViewsWithIds.put(R.id.totalTitle, 25);
        sViewsWithIds.put(2131297739, 26);
        sViewsWithIds.put(2131297742, 27);
        sViewsWithIds.put(R.id.textDiscl, 28);
        sViewsWithIds.put(R.id.infoTextBtn, 29);
        sViewsWithIds.put(R.id.infoTextIcon, 30);
        sViewsWithIds.put(R.id.expandableInfoText, 31);
        sViewsWithIds.put(R.id.booking_confirmation_text, 32);
        sViewsWithIds.put(R.id.booking_confirmation_comment_container, 33);
        sViewsWithIds.put(R.id.booking_confirmation_comment, 34);
        sViewsWithIds.put(R.id.bottomActionContainer, 35);
        sViewsWithIds.put(R.id.booking_confirmation_close_button, 36);
        sViewsWithIds.put(R.id.booking_confirmation_button, 37);
    }
    /**
     * Slot 1, the frame whose visibility executeBindings sets opposite to the loader's.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView3;

    public BookingConfirmationNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One walk of the tree fills 38 slots, and the private constructor unpacks them in the
        // order the superclass parameters expect.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private BookingConfirmationNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields are reserved: 0 for loaderView and 1 for
        // viewModel.isLoadingBind. Argument order must match the superclass constructor exactly;
        // for example, congratContainer is slot 2 and rootView is slot 0, and swapping two
        // same-typed slots would compile but bind the wrong view.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[37]
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.Button) bindings[36]
            , (android.widget.EditText) bindings[34]
            , (android.widget.LinearLayout) bindings[33]
            , (no.welralor.fixit.widget.CustomListView) bindings[23]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.Button) bindings[16]
            , (androidx.core.widget.NestedScrollView) bindings[17]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[19]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[18]
            , (com.belvoto.ui.views.expandablelayout.ExpandableRelativeLayout) bindings[31]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.ImageView) bindings[30]
            , (no.welralor.fixit.databinding.ViewContentLoaderBinding) bindings[7]
            , (android.widget.Button) bindings[15]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[11]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[5]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[25]
            );
        // Slots 0 to 3 carried binding tags for mapping, and each is cleared here.
        this.congratContainer.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.rootView.setTag(null);
        // The root tag is set first, then invalidateAll runs, which relies on loaderView already
        // being assigned by super.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs: the initial all-ones value or any pending bits
                // become just 0x8, which is inside the 0xe mask checked in executeBindings.
                mDirtyFlags = 0x8L;
        }
        // Resets the included binding's own flags too, then schedules a rebind of this one.
        loaderView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True when this binding has any bit set or the loader reports pending work of its own.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (loaderView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the only variable accepted here; any other id leaves everything untouched and
        // returns false. A value that is not a SummaryViewModel throws ClassCastException at the
        // cast.
        if (1 == variableId) {
            setViewModel((SummaryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable SummaryViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 records a model change; the next pass re-reads isLoadingBind from the new model
            // and re-registers the listener.
            mDirtyFlags |= 0x4L;
        }
        // Property 1 changes are announced to this binding's own listeners, and then the rebind is
        // queued through the superclass.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The loader gets the same lifecycle owner so its LiveData-driven expressions run
        // alongside this binding's.
        loaderView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by local field slot; true means the change is relevant and the framework
        // should request a rebind, and false means it is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeLoaderView((no.welralor.fixit.databinding.ViewContentLoaderBinding) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoadingBind((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoaderView(no.welralor.fixit.databinding.ViewContentLoaderBinding LoaderView, int fieldId) {
        // fieldId 0 sets 0x1, which lies outside 0xe, so a loader change triggers only
        // executeBindingsOn for the loader and no visibility update.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoadingBind(androidx.databinding.ObservableBoolean ViewModelIsLoadingBind, int fieldId) {
        // ObservableBoolean changes arrive as fieldId 0 and set 0x2; other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy then clear under the same lock, so a change that lands mid-pass sets new bits
            // and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelIsLoadingBind = null;
        int viewModelIsLoadingBindViewGONEViewVISIBLE = 0;
        int viewModelIsLoadingBindViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean viewModelIsLoadingBind1 = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingBind = false;
        no.welralor.fixit.activity.bookingnew.summary.SummaryViewModel viewModel = mViewModel;

        // Mask 0xe = 0x2 | 0x4 | 0x8: the flag changed, the model was replaced or there was a full
        // invalidate, and all three need a fresh read of the flag.
        if ((dirtyFlags & 0xeL) != 0) {


                if (viewModel != null) {
                    // read viewModel.isLoadingBind
                    viewModelIsLoadingBind1 = viewModel.isLoadingBind();
                }
                // Registration is refreshed on each pass so slot 1 tracks the current model's
                // observable; null unregisters it when there is no model.
                updateRegistration(1, viewModelIsLoadingBind1);

                // A missing model or observable leaves the Boolean null; safeUnbox maps null to
                // false, which counts as not loading.
                if (viewModelIsLoadingBind1 != null) {
                    // read viewModel.isLoadingBind.get()
                    viewModelIsLoadingBind = viewModelIsLoadingBind1.get();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoadingBind.get())
                androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingBind = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsLoadingBind);
            if((dirtyFlags & 0xeL) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingBind) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoadingBind.get()) ? View.GONE : View.VISIBLE
                viewModelIsLoadingBindViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingBind) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isLoadingBind.get()) ? View.VISIBLE : View.GONE
                viewModelIsLoadingBindViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingBind) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Trace: when get() returns true, the loader root becomes VISIBLE and mboundView1 GONE;
        // with false or no model, the loader is GONE and mboundView1 VISIBLE.
        if ((dirtyFlags & 0xeL) != 0) {

            this.loaderView.getRoot().setVisibility(viewModelIsLoadingBindViewVISIBLEViewGONE);
            this.mboundView1.setVisibility(viewModelIsLoadingBindViewGONEViewVISIBLE);
        }
        // Runs the loader's pending bindings as the last step of every pass, whether or not the
        // 0xe branch ran.
        executeBindingsOn(loaderView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
