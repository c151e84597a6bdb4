/*
 * Binds the movie screen, whose root holds an included ad layout and a second container holding an
 * included player layout. A MovieViewModel set here is passed on to the player include and nowhere
 * else. Bits in mDirtyFlags record what changed: 0x1 the ad include, 0x2 the player include, 0x4 a
 * new view model, 0x8 a full invalidation. executeBindings reads and clears these bits, pushes the
 * model only for bits 0x4 or 0x8, then runs both includes' pending work in the same pass.
 */
package kr.co.sysavan.bodlebookiap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import kr.co.sysavan.bodlebookiap.R;
import kr.co.sysavan.bodlebookiap.movie.MovieViewModel;

public class ActivityMovieBinding extends ActivityMovieBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 and 1 are the two ConstraintLayouts, 2 and 3 the includes. Setting each
        // include on parent index 0 or 1 places movie_ad inside the root and movie_player inside
        // the second container.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"movie_ad"}, new int[]{2}, new int[]{R.layout.movie_ad});
        sIncludes.setIncludes(1, new String[]{"movie_player"}, new int[]{3}, new int[]{R.layout.movie_player});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout boundLayout0;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout boundLayout1;
    // dirty flag: -1 marks every binding as pending
    private long mDirtyFlags = -1L;

    public ActivityMovieBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityMovieBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 2 makes the two includes observed local fields 0 and 1, the ids that
        // onFieldChange switches on.
        super(bindingComponent, root, 2
            , (MovieAdBinding) bindings[2]
            , (kr.co.sysavan.bodlebookiap.databinding.MoviePlayerBaseBinding) bindings[3]
            );
        this.boundLayout0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the tag mapBindings used to find this view leaves the view's tag free.
        this.boundLayout0.setTag(null);
        this.boundLayout1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.boundLayout1.setTag(null);
        // Registers each include as a child binding of this one.
        setContainedBinding(includeMovieAd);
        setContainedBinding(includeMoviePlayer);
        setRootTag(root);
        // Sets bit 0x8 so that the first pass pushes the view model to the player include, even
        // while it is still null.
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Each include keeps its own lifecycle owner, so the owner is passed down explicitly.
        super.setLifecycleOwner(lifecycleOwner);
        includeMovieAd.setLifecycleOwner(lifecycleOwner);
        includeMoviePlayer.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean hasPendingBindings() {
        // Only the flag read is locked; the includes are asked after the lock is released, and any
        // pending include work counts as pending here.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeMovieAd.hasPendingBindings()) {
            return true;
        }
        if (includeMoviePlayer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    private boolean onChangeMovieAdBinding(MovieAdBinding MovieAdBinding, int fieldId) {
        // Only a whole-object change (BR._all) sets a bit; any other field id returns false and
        // schedules nothing.
        if (fieldId == kr.co.sysavan.bodlebookiap.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeActivityMovieBinding(kr.co.sysavan.bodlebookiap.databinding.MoviePlayerBaseBinding ActivityMovieBinding, int fieldId) {
        if (fieldId == kr.co.sysavan.bodlebookiap.BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (kr.co.sysavan.bodlebookiap.BR.viewModel == variableId) {
            setViewModel((MovieViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MovieViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(kr.co.sysavan.bodlebookiap.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
        // Plain assignment replaces any pending bits with 0x8. Nothing is lost, because 0x8 alone
        // already passes the 0xc test in executeBindings.
        mDirtyFlags = 0x8L;
        }
        includeMovieAd.invalidateAll();
        includeMoviePlayer.invalidateAll();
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
            // Taking and clearing the flags under the lock lets changes that arrive during the
            // pass set fresh bits for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MovieViewModel viewModel = this.viewModel;
        // The mask 0xc is 0x4 | 0x8. After setViewModel the flags are 0x4, and 0x4 & 0xc = 4, so
        // the model is pushed. After a change in the ad include only, 0x1 & 0xc = 0, so the push
        // is skipped.
        if ((dirtyFlags & 0xcL) != 0) {
            includeMoviePlayer.setViewModel(viewModel);
        }
        // Runs the includes' pending bindings now instead of waiting for their own scheduled
        // passes.
        ViewDataBinding.executeBindingsOn(includeMovieAd);
        ViewDataBinding.executeBindingsOn(includeMoviePlayer);
    }

    @Override protected boolean onFieldChange(int mLocalFieldId, Object mObj, int mFieldId) {
        switch(mLocalFieldId) {
            case 0 :
                return onChangeMovieAdBinding((MovieAdBinding) mObj, mFieldId);
            case 1 :
                return onChangeActivityMovieBinding((MoviePlayerBaseBinding) mObj, mFieldId);
         }
        return false;
    }
}
