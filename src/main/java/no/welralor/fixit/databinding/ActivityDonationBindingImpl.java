/*
 * Concrete binding for activity_donation. It maps twelve views into slots, using the root
 * FrameLayout as slot 0 and fixed ids for the rest. There are no variables or observables, so a
 * rebind only clears the dirty flag and never changes a view. All useful work happens in the
 * constructor, which hands the mapped views to the base class.
 */
package no.welralor.fixit.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import no.welralor.fixit.R;

public class ActivityDonationBindingImpl extends ActivityDonationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Id-to-slot table. The constructor reads these exact indices when passing views to the
        // base class, so the two must stay in step.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belvoto.R.id.toolbar, 1);
        sViewsWithIds.put(R.id.donationImage, 2);
        sViewsWithIds.put(R.id.donationTitle, 3);
        sViewsWithIds.put(R.id.donationDescription, 4);
        sViewsWithIds.put(R.id.donationExplanation, 5);
        sViewsWithIds.put(R.id.donationBtnLeft, 6);
        sViewsWithIds.put(R.id.donationBtnCenter, 7);
        sViewsWithIds.put(R.id.donationBtnRight, 8);
        sViewsWithIds.put(R.id.customDonationField, 9);
        sViewsWithIds.put(R.id.loader, 10);
        sViewsWithIds.put(R.id.fab, 11);
    }

    public ActivityDonationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: the root in slot 0 plus the eleven id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityDonationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable ever triggers onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[9]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (no.welralor.fixit.activity.bookingnew.widgets.BadgeFabLayout) bindings[11]
            , (androidx.core.widget.ContentLoadingProgressBar) bindings[10]
            , (android.widget.FrameLayout) bindings[0]
            , (android.view.View) bindings[1]
            );
        // The root FrameLayout doubles as mainContentHolder. Its mapping tag is cleared once it
        // has been found.
        this.mainContentHolder.setTag(null);
        setRootTag(root);
        // Sets flag 0x1 and schedules a rebind, which only clears the flag again.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between an invalidation and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for any variable id while storing nothing.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no change ever requires a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing to bind. Clearing the flag makes hasPendingBindings report false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
