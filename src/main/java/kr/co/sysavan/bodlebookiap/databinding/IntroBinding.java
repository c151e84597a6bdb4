/*
 * Binds the intro layout and loads the view model's image URL into the intro ImageView through
 * ImageBindingAdapter. Bit 0x1 means a new view model was set and bit 0x2 means everything was
 * invalidated. Either bit makes executeBindings read getImageUrl and apply it. No fields are
 * observed, so the image refreshes only after setViewModel or invalidateAll.
 */
package kr.co.sysavan.bodlebookiap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.bodlebookiap.adapter.ImageBindingAdapter;
import kr.co.sysavan.bodlebookiap.intro.IntroViewModel;

public class IntroBinding extends IntroBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Gives iv_intro slot 2 and movie_player_view slot 3. Slot 0 is the root, and slot 1, the
        // intro layout, is found by its tag instead of an id.
        sViewsWithIds.put(R.id.iv_intro, 2);
        sViewsWithIds.put(R.id.movie_player_view, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // dirty flag: -1 marks every binding as pending
    private long mDirtyFlags = -1L;

    public IntroBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private IntroBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 0 means no observed local fields, so onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[3]
            );
        this.introLayout.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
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
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and leaves state unchanged.
        if (kr.co.sysavan.bodlebookiap.BR.viewModel == variableId) {
            setViewModel((IntroViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable IntroViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Marks bit 0x1 before requestRebind so that the scheduled pass sees the new model.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(kr.co.sysavan.bodlebookiap.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
        // Assigns 0x2 rather than OR-ing, which is enough because the mask 0x3 in executeBindings
        // covers both bits.
        mDirtyFlags = 0x2L;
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        IntroViewModel viewModel = this.viewModel;
        java.lang.String imageUrl = null;
        // Flags of 0x1 or 0x2 both pass the 0x3 test. With a null view model, imageUrl stays null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                imageUrl = viewModel.getImageUrl();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The adapter is called even when imageUrl is null, so a cleared model still reaches
            // the ImageView.
            ImageBindingAdapter.setImageUrl(this.ivIntro, imageUrl);
        }
    }
}
