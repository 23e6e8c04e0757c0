/*
 * Keeps the products screen's loader and content frame in step with the view model's loading flag.
 * Setting the view model, or a change in its isLoadingBind, sets bits in mDirtyFlags and asks for
 * a rebind. executeBindings then takes and clears those bits under the lock, re-reads the flag and
 * sets both visibilities, and it always gives the included loader binding its own pass.
 * Construction maps the layout's views into twelve slots, passes them to the base class and ends
 * with invalidateAll, so a first pass is scheduled even before a view model is set.
 */
package no.welralor.fixit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;

/**
 * Binds activity_products. Its only bound expression is the view model's loading flag: while it is
 * true the loader is shown and the content frame mboundView1 is hidden, and the reverse when it is
 * false.
 */
public class ActivityProductsBindingImpl extends ActivityProductsBinding  {

    /**
     * Included layouts, keyed by the slot of the view that holds them; mapBindings reads this to
     * bind view_content_loader and store its binding in the slot listed here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array; each slot number here must match the index the
     * private constructor casts for that view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Twelve slots. Slot 0, the root, includes view_content_loader, whose binding goes into
        // slot 3. Slot 1 is the content frame, found by its tag.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(0, 
            new String[] {"view_content_loader"},
            new int[] {3},
            new int[] {R.layout.view_content_loader});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belvoto.R.id.toolbar, 2);
        sViewsWithIds.put(R.id.productsContentFl, 4);
        sViewsWithIds.put(R.id.productsContainer, 5);
        sViewsWithIds.put(R.id.recommendedContainer, 6);
        sViewsWithIds.put(R.id.relatedContainer, 7);
        sViewsWithIds.put(R.id.productsEmptyLl, 8);
        sViewsWithIds.put(R.id.productsEmptyTv, 9);
        sViewsWithIds.put(R.id.productsEmptyBtn, 10);
        sViewsWithIds.put(R.id.fab, 11);
    }
    /**
     * Found by its tag rather than an id, and kept so executeBindings can set its visibility
     * opposite to the loader's.
     */
    @NonNull
    private final android.widget.FrameLayout mboundView1;

    /**
     * Walks root's view tree with the two tables above to fill a twelve-slot array, then hands
     * that array to the private constructor.
     */
    public ActivityProductsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityProductsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields: 0 is the included loader and 1 is the view model's
        // isLoadingBind.
        super(bindingComponent, root, 2
            , (no.welralor.fixit.activity.bookingnew.widgets.BadgeFabCartLayout) bindings[11]
            , (no.welralor.fixit.databinding.ViewContentLoaderBinding) bindings[3]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.Button) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.view.View) bindings[2]
            );
        // Clears the tags mapBindings used to locate these views, now that they are stored;
        // setRootTag then ties root to this binding.
        this.mainContentHolder.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit, inside the 0xe mask used in executeBindings.
                mDirtyFlags = 0x8L;
        }
        // The loader is a contained binding, so a full refresh of this binding also marks all of
        // the loader's bindings dirty.
        loaderView.invalidateAll();
        requestRebind();
    }

    /**
     * Pending work is reported if this binding has any dirty bit or the included loader has
     * pending bindings; the all-ones starting value makes this true until the first pass.
     */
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

    /**
     * Only variable id 1, the view model, is taken; any other id returns false and the value is
     * dropped. A value of another type fails the cast with a ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((no.welralor.fixit.activity.bookingnew.products.ProductsViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model, sets 0x4 so the next pass reads isLoadingBind from it, announces property
     * 1 and schedules that pass. A null model is allowed; the pass then treats loading as false.
     */
    @Override
    public void setViewModel(@Nullable no.welralor.fixit.activity.bookingnew.products.ProductsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Forwarded so the included loader observes with the same lifecycle owner as this binding.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        loaderView.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Routes a change by the local field id it was registered under: 0 for the loader, 1 for the
     * isLoadingBind observable. A true result tells the base class a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoaderView((no.welralor.fixit.databinding.ViewContentLoaderBinding) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoadingBind((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0, a change to the whole object, sets the 0x1 bit; any other field id is
     * ignored and returns false.
     */
    private boolean onChangeLoaderView(no.welralor.fixit.databinding.ViewContentLoaderBinding LoaderView, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * A value change sets 0x2, which lies inside the 0xe mask, so the next pass recomputes the
     * visibilities: 0x2 & 0xe = 0x2, which is non-zero.
     */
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
        // The bits are read and cleared in one locked step, so a change that arrives during this
        // pass sets fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isLoading = false;
        no.welralor.fixit.activity.bookingnew.products.ProductsViewModel viewModel = mViewModel;
        int viewModelIsLoadingViewGONEViewVISIBLE = 0;
        int viewModelIsLoadingViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean viewModelIsLoadingBind = null;

        // The 0xe mask covers 0x2, 0x4 and 0x8 but not 0x1: a change reported only by the loader
        // (0x1 & 0xe = 0) skips this block and leaves both visibilities unchanged.
        if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.isLoadingBind
                    viewModelIsLoadingBind = viewModel.isLoadingBind();
                }
                // Registers the current observable under local field 1, replacing any earlier one;
                // with no view model, null is passed and the old listener is dropped.
                updateRegistration(1, viewModelIsLoadingBind);

                if (viewModelIsLoadingBind != null) {
                    // read viewModel.isLoadingBind.get()
                    isLoading = viewModelIsLoadingBind.get();
                }

                // With no model or no observable, isLoading stays false, so the loader ends GONE
                // and the content frame VISIBLE.
                viewModelIsLoadingViewVISIBLEViewGONE = ((isLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                viewModelIsLoadingViewGONEViewVISIBLE = ((isLoading) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.loaderView.getRoot().setVisibility(viewModelIsLoadingViewVISIBLEViewGONE);
            this.mboundView1.setVisibility(viewModelIsLoadingViewGONEViewVISIBLE);
        }
        // Runs on every pass, whatever the bits, so the loader's own pending bindings are applied.
        executeBindingsOn(loaderView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loaderView
        flag 1 (0x2L): viewModel.isLoadingBind
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
