package kr.co.sysavan.bodlebookiap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import kr.co.sysavan.bodlebookiap.R;

public class MovieAdCpcBinding extends MovieAdBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // ad_cpc fills slot 1 and becomes adRelativeLayout; slot 0 is the root LinearLayout.
        sViewsWithIds.put(R.id.ad_cpc, 1);
    }
    // dirty flag: -1 marks every binding as pending
    private long mDirtyFlags = -1L;

    public MovieAdCpcBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 is the size of the bindings array, one above the only id slot, 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private MovieAdCpcBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Only the root, taken from slot 0, has its tag cleared; adRelativeLayout was found by id.
        this.adLinearLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any variableId without storing anything, so callers never see this
        // layout reject a variable.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
        // 0x1 is the only bit this binding uses.
        mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Executes pending data binding changes.
     * <p>
     * When a data object used by this {@link ViewDataBinding} is changed, a call to this
     * method is scheduled in UI thread to process the changes. It is also possible to call
     * this method to immediately process the changes.
     *
     * @see #invalidateAll()
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so a pass only clears the pending state.
            mDirtyFlags = 0;
        }
    }
}
