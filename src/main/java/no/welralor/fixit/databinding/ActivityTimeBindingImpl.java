/*
 * Binds the activity_time layout to a TimeViewModel and keeps four views' visibility in step with
 * two ObservableBoolean flags on the model. Construction maps the inflated hierarchy into a
 * 32-slot array, hands the slots to the superclass fields, then marks everything dirty so the
 * first frame is bound. setViewModel and observable changes arriving through onFieldChange set
 * bits in mDirtyFlags and request a rebind. executeBindings later snapshots and clears those bits
 * under the object lock, re-reads only the observables whose bits are set, and writes
 * visibilities. The included loader binding is invalidated, checked for pending work, given the
 * lifecycle owner and executed alongside this one.
 */
package no.welralor.fixit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;

public class ActivityTimeBindingImpl extends ActivityTimeBinding  {

    /**
     * Slot 0 holds one include: view_content_loader goes into slot 7, which is the index the
     * constructor casts to ViewContentLoaderBinding.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // This count matches the 32 passed to mapBindings, since both describe the same bindings
        // array.
        sIncludes = new ViewDataBinding.IncludedLayouts(32);
        sIncludes.setIncludes(0, 
            new String[] {"view_content_loader"},
            new int[] {7},
            new int[] {R.layout.view_content_loader});
        // Maps view ids to array slots. Slots 0 to 4 are absent because those views are located by
        // tag instead, and they are the ones whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        // This id comes from the com.belvoto R class, not this app's R.
        sViewsWithIds.put(com.belvoto.R.id.toolbar, 5);
        sViewsWithIds.put(R.id.bsView, 6);
        sViewsWithIds.put(R.id.animatedContentHolder, 8);
        sViewsWithIds.put(R.id.topBarCart, 9);
        sViewsWithIds.put(R.id.dayTitle, 10);
        sViewsWithIds.put(R.id.todayBtn, 11);
        sViewsWithIds.put(R.id.prevBtn, 12);
        sViewsWithIds.put(R.id.monthTv, 13);
        sViewsWithIds.put(R.id.nextBtn, 14);
        sViewsWithIds.put(R.id.nextHolder, 15);
        sViewsWithIds.put(R.id.daysRecycler, 16);
        sViewsWithIds.put(R.id.dotLeft, 17);
        sViewsWithIds.put(R.id.dotRight, 18);
        sViewsWithIds.put(R.id.weekNumTextView, 19);
        sViewsWithIds.put(R.id.selectedDayTextView, 20);
        sViewsWithIds.put(R.id.showTimeForOtherEmployeesContainer, 21);
        sViewsWithIds.put(R.id.showTimeForOtherEmployeesCheckBox, 22);
        sViewsWithIds.put(R.id.showTimeForOtherEmployeesTextView, 23);
        sViewsWithIds.put(R.id.timeScroll, 24);
        sViewsWithIds.put(R.id.timeGrid, 25);
        sViewsWithIds.put(R.id.noTimeTv, 26);
        sViewsWithIds.put(R.id.loader, 27);
        sViewsWithIds.put(R.id.loadingTv, 28);
        sViewsWithIds.put(R.id.findNextAvailableStabBtn, 29);
        sViewsWithIds.put(R.id.cover, 30);
        sViewsWithIds.put(R.id.fab, 31);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView1;
    /**
     * Slots 1 and 2 have no id, so they are held privately. mboundView1's visibility is the
     * inverse of the loader root's, and executeBindings never touches this CoordinatorLayout.
     */
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView2;

    /**
     * Entry point used when the layout is inflated or bound. mapBindings walks root once and
     * returns the slot array that the private constructor consumes.
     */
    public ActivityTimeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private ActivityTimeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots handled in onFieldChange: 0 for loaderView, 1
        // for isLoadinNextAvailable and 2 for isLoadingBind. The argument order must match the
        // superclass constructor exactly, because a wrong slot cast to a plain View parameter
        // would still compile.
        super(bindingComponent, root, 3
            , (android.widget.LinearLayout) bindings[8]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[30]
            , (android.widget.RelativeLayout) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[18]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[31]
            , (android.widget.Button) bindings[29]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[27]
            , (no.welralor.fixit.databinding.ViewContentLoaderBinding) bindings[7]
            , (android.widget.TextView) bindings[28]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[13]
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.TextView) bindings[26]
            , (android.widget.ImageButton) bindings[12]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[4]
            , (android.widget.TextView) bindings[20]
            , (android.widget.CheckBox) bindings[22]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.TextView) bindings[23]
            , (no.welralor.fixit.activity.bookingnew.widgets.WrappingGridView) bindings[25]
            , (androidx.core.widget.NestedScrollView) bindings[24]
            , (android.widget.Button) bindings[11]
            , (android.view.View) bindings[5]
            , (no.welralor.fixit.activity.bookingnew.widgets.topbar.TopBarCartLayout) bindings[9]
            , (android.widget.TextView) bindings[19]
            );
        // Clears the tags that mapBindings used to find the tag-located slots, so they do not stay
        // on the views.
        this.mainContentHolder.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.nextAvailableBtn.setTag(null);
        this.progressNext.setTag(null);
        // Stores this binding on the root so that later lookups of the root view return this
        // instance.
        setRootTag(root);
        // Forces the first bind; without it the views would show their layout defaults until the
        // model or an observable changed.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs. Bit 0x10 alone satisfies all three masks in
                // executeBindings (0x1e, 0x1a and 0x1c), so every visibility is recomputed.
                mDirtyFlags = 0x10L;
        }
        // The loader binding keeps its own dirty flags, so it has to be invalidated separately.
        loaderView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true if either this binding or the included loader still has unflushed
            // changes.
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
        // Variable id 1 is the only one this layout accepts, and it is the same id passed to
        // notifyPropertyChanged in setViewModel. Any other id returns false and the value is
        // ignored.
        if (1 == variableId) {
            setViewModel((no.welralor.fixit.activity.bookingnew.time.TimeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable no.welralor.fixit.activity.bookingnew.time.TimeViewModel ViewModel) {
        // The model is assigned before the dirty bit is set, so a rebind that runs right after
        // sees the new model. Bit 0x8 falls inside both 0x1a and 0x1c, so a new model makes
        // executeBindings re-read and re-register both observables, which drops the listeners on
        // the previous model's fields.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwarded so the included loader binding shares this binding's lifecycle owner.
        super.setLifecycleOwner(lifecycleOwner);
        loaderView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot the observable was registered under. Each handler sets one dirty
        // bit and returns true so the library schedules a rebind; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeLoaderView((no.welralor.fixit.databinding.ViewContentLoaderBinding) object, fieldId);
            case 1 :
                return onChangeViewModelIsLoadinNextAvailable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelIsLoadingBind((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoaderView(no.welralor.fixit.databinding.ViewContentLoaderBinding LoaderView, int fieldId) {
        // Only field id 0 marks the loader dirty. Bit 0x1 lies outside 0x1e, so it changes no view
        // here and only leads to another executeBindingsOn(loaderView).
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoadinNextAvailable(androidx.databinding.ObservableBoolean ViewModelIsLoadinNextAvailable, int fieldId) {
        // Bit 0x2 lies only in 0x1a, so a change to isLoadinNextAvailable updates nextAvailableBtn
        // and progressNext but not the loader views.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoadingBind(androidx.databinding.ObservableBoolean ViewModelIsLoadingBind, int fieldId) {
        // Bit 0x4 lies only in 0x1c, so a change to isLoadingBind updates just the loader root and
        // mboundView1.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock, so a change that arrives while views are being set
        // adds fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model or an observable is null: both flags read false,
        // which gives the not-loading visibilities.
        boolean viewModelIsLoadinNextAvailableGetValue = false;
        boolean viewModelIsLoadingBindGetValue = false;
        int viewModelIsLoadingBindViewVISIBLEViewGONE = 0;
        no.welralor.fixit.activity.bookingnew.time.TimeViewModel viewModel = mViewModel;
        androidx.databinding.ObservableBoolean viewModelIsLoadinNextAvailable = null;
        int viewModelIsLoadingBindViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableBoolean viewModelIsLoadingBind = null;
        int viewModelIsLoadinNextAvailabViewGONEViewVISIBLE = 0;
        int viewModelIsLoadinNextAvailabViewVISIBLEViewGONE = 0;

        // 0x1e covers bits 1 to 4, so a change to the loader alone (bit 0) skips every read here.
        if ((dirtyFlags & 0x1eL) != 0) {


                if ((dirtyFlags & 0x1aL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.isLoadinNextAvailable
                            viewModelIsLoadinNextAvailable = viewModel.isLoadinNextAvailable();
                        }
                        // Registers under slot 1 even when the value is null, which clears any
                        // earlier registration so the old observable stops calling back.
                        updateRegistration(1, viewModelIsLoadinNextAvailable);

                    if(viewModelIsLoadinNextAvailable != null) {
                        // read viewModel.isLoadinNextAvailable.get()
                        viewModelIsLoadinNextAvailableGetValue = viewModelIsLoadinNextAvailable.get();
                    }
                    if((dirtyFlags & 0x1aL) != 0) {
                        if(viewModelIsLoadinNextAvailableGetValue) {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x800L;
                        }
                    }


                    // read viewModel.isLoadinNextAvailable.get() ? View.VISIBLE : View.GONE
                    viewModelIsLoadinNextAvailabViewVISIBLEViewGONE = ((viewModelIsLoadinNextAvailableGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.isLoadinNextAvailable.get() ? View.GONE : View.VISIBLE
                    viewModelIsLoadinNextAvailabViewGONEViewVISIBLE = ((viewModelIsLoadinNextAvailableGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }
                // Worked case: dirty bits 0x4 from onChangeViewModelIsLoadingBind give 0x4 & 0x1a
                // = 0 and 0x4 & 0x1c = 0x4, so only this block and the loader writes below run.
                if ((dirtyFlags & 0x1cL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.isLoadingBind
                            viewModelIsLoadingBind = viewModel.isLoadingBind();
                        }
                        updateRegistration(2, viewModelIsLoadingBind);

                    if(viewModelIsLoadingBind != null) {
                        // read viewModel.isLoadingBind.get()
                        viewModelIsLoadingBindGetValue = viewModelIsLoadingBind.get();
                    }
                    if((dirtyFlags & 0x1cL) != 0) {
                        if(viewModelIsLoadingBindGetValue) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x200L;
                        }
                    }


                    // read viewModel.isLoadingBind.get() ? View.GONE : View.VISIBLE
                    viewModelIsLoadingBindViewGONEViewVISIBLE = ((viewModelIsLoadingBindGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                    // read viewModel.isLoadingBind.get() ? View.VISIBLE : View.GONE
                    viewModelIsLoadingBindViewVISIBLEViewGONE = ((viewModelIsLoadingBindGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x1cL) != 0) {

            // The loader root and mboundView1 are complementary: isLoadingBind true gives VISIBLE
            // and GONE, and false gives GONE and VISIBLE.
            this.loaderView.getRoot().setVisibility(viewModelIsLoadingBindViewVISIBLEViewGONE);
            this.mboundView1.setVisibility(viewModelIsLoadingBindViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The same pattern applies to this pair: while isLoadinNextAvailable is true the
            // button is GONE and progressNext is VISIBLE.
            this.nextAvailableBtn.setVisibility(viewModelIsLoadinNextAvailabViewGONEViewVISIBLE);
            this.progressNext.setVisibility(viewModelIsLoadinNextAvailabViewVISIBLEViewGONE);
        }
        // Runs on every pass so the included loader flushes its own pending changes whenever this
        // binding executes.
        executeBindingsOn(loaderView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): loaderView
        flag 1 (0x2L): viewModel.isLoadinNextAvailable
        flag 2 (0x4L): viewModel.isLoadingBind
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null (set by invalidateAll)
        flags 5, 6, 11, 12: branches of viewModel.isLoadinNextAvailable.get()
        flags 7 to 10: branches of viewModel.isLoadingBind.get()
    flag mapping end*/
}
