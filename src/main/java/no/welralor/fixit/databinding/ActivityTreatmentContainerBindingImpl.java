/*
 * Binds the treatment container screen to a TreatmentViewModel and shows either an included loader
 * or the main content, depending on the model's isLoadingBind flag. The constructor maps the
 * inflated tree once into 17 slots, passes them to the superclass and schedules a first full bind.
 * Setters and observable callbacks set bits in the shared mDirtyFlags word under the instance lock
 * and request a rebind. executeBindings then reads and clears that word, and it updates visibility
 * only when a relevant bit is set. The included loader binding is forwarded each invalidate,
 * lifecycle owner, pending-state query and execution pass.
 */
package no.welralor.fixit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.bookingnew.treatments.TreatmentViewModel;

public class ActivityTreatmentContainerBindingImpl extends ActivityTreatmentContainerBinding  {

    /**
     * There is one include at the layout root (index 0): view_content_loader is placed in slot 5
     * and becomes loaderView.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to their slots, 3 through 16; slots 0 to 2 are found by their binding tags
     * instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(0, 
            new String[] {"view_content_loader"},
            new int[] {5},
            new int[] {no.welralor.fixit.R.layout.view_content_loader});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.belvoto.R.id.toolbar, 3);
        sViewsWithIds.put(2131296621, 4);
        sViewsWithIds.put(2131297729, 6);
        sViewsWithIds.put(R.id.lineBottom1, 7);
        sViewsWithIds.put(R.id.nestedContainer, 8);
        sViewsWithIds.put(R.id.recyclerTreatmentsFav, 9);
        sViewsWithIds.put(R.id.headerContainer, 10);
        sViewsWithIds.put(R.id.titleTreatmentsTv, 11);
        sViewsWithIds.put(R.id.subTitleTreatmentsTv, 12);
        sViewsWithIds.put(R.id.imageSelectedEmployee, 13);
        sViewsWithIds.put(2131297454, 14);
        sViewsWithIds.put(2131296767, 15);
        sViewsWithIds.put(2131296938, 16);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView1;
    @NonNull
    private final android.widget.FrameLayout mboundView2;

    /**
     * mapBindings walks root once and fills an Object[17] using sIncludes and sViewsWithIds; the
     * private constructor then unpacks that array.
     */
    public ActivityTreatmentContainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivityTreatmentContainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields: 0 for loaderView and 1 for
        // viewModel.isLoadingBind, matching onFieldChange. Each bindings index below must match
        // the slot given in sIncludes or sViewsWithIds, or a cast fails or a field gets the wrong
        // view.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[15]
            , (no.welralor.fixit.activity.bookingnew.widgets.BadgeFabLayout) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[13]
            , (android.view.View) bindings[7]
            , (no.welralor.fixit.databinding.ViewContentLoaderBinding) bindings[5]
            , (android.widget.FrameLayout) bindings[0]
            , (androidx.core.widget.NestedScrollView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[14]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.view.View) bindings[3]
            , (no.welralor.fixit.activity.bookingnew.widgets.topbar.TopBarCartLayout) bindings[6]
            );
        // Slots 0, 1 and 2 were located by binding tags, and those tags are cleared now that
        // mapping is done.
        this.mainContentHolder.setTag(null);
        this.mboundView1 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // This comes after every field is assigned, because it touches loaderView and schedules
        // the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x8 replaces the initial all-ones value and any
                // pending bits, and it lies inside the 0xe mask, so the next pass recomputes
                // visibility.
                mDirtyFlags = 0x8L;
        }
        loaderView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // Only variable id 1 is accepted, as the view model; other ids return false. A value of
        // another type throws ClassCastException at the cast.
        if (1 == variableId) {
            setViewModel((TreatmentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable TreatmentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 makes the next pass re-read isLoadingBind from the new model and move the
            // listener to its observable.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        loaderView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the loader binding and 1 is the ObservableBoolean registered in
        // executeBindings; returning true makes the framework request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeLoaderView((no.welralor.fixit.databinding.ViewContentLoaderBinding) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoadingBind((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoaderView(no.welralor.fixit.databinding.ViewContentLoaderBinding LoaderView, int fieldId) {
        // Only fieldId 0 sets 0x1. That bit lies outside the 0xe mask, so it changes no visibility
        // here and leads only to the loader's own pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoadingBind(androidx.databinding.ObservableBoolean ViewModelIsLoadingBind, int fieldId) {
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
            // Reading and zeroing under the lock means a change that arrives during this pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelIsLoadingBind = null;
        int viewModelIsLoadingBindViewGONEViewVISIBLE = 0;
        int viewModelIsLoadingBindViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean viewModelIsLoadingBind1 = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelIsLoadingBind = false;
        no.welralor.fixit.activity.bookingnew.treatments.TreatmentViewModel viewModel = mViewModel;

        // 0xe is 0x2 | 0x4 | 0x8 (flag changed, model set, full invalidate); a pass with only 0x1
        // skips straight to the loader.
        if ((dirtyFlags & 0xeL) != 0) {


                if (viewModel != null) {
                    // read viewModel.isLoadingBind
                    viewModelIsLoadingBind1 = viewModel.isLoadingBind();
                }
                // Moves the slot-1 listener to the current observable; with no model, null is
                // passed and slot 1 is left unregistered.
                updateRegistration(1, viewModelIsLoadingBind1);

                // A null model or null observable leaves the Boolean null, and safeUnbox turns
                // that into false, so the content shows and the loader hides.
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
        // Example: isLoadingBind true gives the loader root VISIBLE and mboundView2 GONE; false
        // gives the reverse.
        if ((dirtyFlags & 0xeL) != 0) {

            this.loaderView.getRoot().setVisibility(viewModelIsLoadingBindViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(viewModelIsLoadingBindViewGONEViewVISIBLE);
        }
        // The loader's pending bindings run in this same pass, after this binding's own views.
        executeBindingsOn(loaderView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
