/*
 * Concrete binding for activity_cart. It toggles two views on the view model's isLoadingBind flag:
 * the included loader is shown while loading and the FrameLayout in slot 1 is hidden, and the
 * reverse when not loading. State changes set bits in mDirtyFlags: 0x1 for the loader binding, 0x2
 * for the ObservableBoolean, 0x4 for a new view model and 0x8 for invalidateAll. executeBindings
 * consumes the bits under a lock and recomputes visibility whenever 0x2, 0x4 or 0x8 is set. The
 * included loader binding is invalidated, rebound and given the lifecycle owner together with this
 * one.
 */
package no.welralor.fixit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;

public class ActivityCartBindingImpl extends ActivityCartBinding  {

    /**
     * Slot 0, the root, contains one include of view_content_loader, which is stored in binding
     * slot 3.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"view_content_loader"},
            new int[] {3},
            new int[] {R.layout.view_content_loader});
        // Id-based views go to fixed slots: toolbar to 2 and fab to 4. Slots 0 and 1 hold the two
        // FrameLayouts found through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belvoto.R.id.toolbar, 2);
        sViewsWithIds.put(R.id.fab, 4);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.FrameLayout mboundView1;

    public ActivityCartBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree from root and fills a five-slot array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityCartBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local observable fields: id 0 is the loader binding and id 1 is the view model's
        // isLoadingBind.
        super(bindingComponent, root, 2
            , (no.welralor.fixit.activity.bookingnew.widgets.BadgeFabLayout) bindings[4]
            , (no.welralor.fixit.databinding.ViewContentLoaderBinding) bindings[3]
            , (android.view.View) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the tag that the mapping step used to locate this view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Invalidates at construction so the first pass computes visibility even before a view
        // model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 overwrites any other bits and falls inside the 0xe mask, so the next
                // executeBindings recomputes visibility.
                mDirtyFlags = 0x8L;
        }
        loaderView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Counts as pending if either this binding or the included loader binding has dirty
            // bits.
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
        // Only variable id 1, the view model, is accepted. Any other id returns false and changes
        // nothing.
        if (1 == variableId) {
            setViewModel((no.welralor.fixit.activity.bookingnew.cart.CartViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable no.welralor.fixit.activity.bookingnew.cart.CartViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Marks a new view model. notifyPropertyChanged(1) informs listeners of the bindable
            // property before a rebind is requested.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner to the included binding too, so both observe the same lifecycle.
        loaderView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes change callbacks by local field id. Unknown ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeLoaderView((no.welralor.fixit.databinding.ViewContentLoaderBinding) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoadingBind((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoaderView(no.welralor.fixit.databinding.ViewContentLoaderBinding LoaderView, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x1 lies outside the 0xe mask, so a change in the loader binding alone does
                    // not recompute visibility here.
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
        // Takes a snapshot of the flags and clears them under the lock. Changes that arrive during
        // binding set fresh bits and cause another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isLoading = false;
        no.welralor.fixit.activity.bookingnew.cart.CartViewModel viewModel = mViewModel;
        int viewModelIsLoadingViewLoaderAndroidxDatabindingViewDataBindingGoneViewVISIBLEViewGONE = 0;
        int viewModelIsLoadingViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean viewModelIsLoadingBind = null;

        // 0xe = 0x2 | 0x4 | 0x8: the observable changed, a view model was set, or everything was
        // invalidated.
        if ((dirtyFlags & 0xeL) != 0) {



                if (viewModel != null) {
                    // read viewModel.isLoadingBind
                    viewModelIsLoadingBind = viewModel.isLoadingBind();
                }
                // Moves the local field 1 observer onto the current ObservableBoolean. A null view
                // model leaves null here, so no observable stays registered.
                updateRegistration(1, viewModelIsLoadingBind);


                // With no observable, isLoading stays false: the loader is GONE and slot 1 is
                // VISIBLE.
                if (viewModelIsLoadingBind != null) {
                    // read viewModel.isLoadingBind.get()
                    isLoading = viewModelIsLoadingBind.get();
                }
            // These bits record the branch taken, but only on the local copy. mDirtyFlags is not
            // affected.
            if((dirtyFlags & 0xeL) != 0) {
                if(isLoading) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // read viewModel.isLoadingBind.get() ? View.VISIBLE : View.GONE
                viewModelIsLoadingViewVISIBLEViewGONE = ((isLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.isLoadingBind.get() ? View.GONE : View.VISIBLE
                viewModelIsLoadingViewLoaderAndroidxDatabindingViewDataBindingGoneViewVISIBLEViewGONE = ((isLoading) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // For example, when isLoading is true the loader root becomes VISIBLE and mboundView1
            // GONE; when false, the reverse.
            this.loaderView.getRoot().setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
            this.mboundView1.setVisibility(viewModelIsLoadingViewLoaderAndroidxDatabindingViewDataBindingGoneViewVISIBLEViewGONE);
        }
        // Runs any pending bindings of the included loader after this binding's own updates.
        executeBindingsOn(loaderView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
