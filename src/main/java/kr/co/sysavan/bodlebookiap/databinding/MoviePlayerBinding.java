/*
 * Binds the movie_player layout and exposes its root content layout, two control views, the
 * ExoPlayer PlayerView, two ImageViews and a touch RelativeLayout through the base class. The
 * binding keeps a MovieViewModel reference but applies nothing to the views. executeBindings only
 * clears the pending flags, and onFieldChange reports no changes.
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

public class MoviePlayerBinding extends MoviePlayerBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Ids fill slots 2 to 7. Slot 0 is the root and slot 1 the content layout, which is found
        // by tag.
        sViewsWithIds.put(R.id.cl_control, 2);
        sViewsWithIds.put(R.id.cl_navi_control, 3);
        sViewsWithIds.put(R.id.movie_player_view, 4);
        sViewsWithIds.put(R.id.iv_screenshot, 5);
        sViewsWithIds.put(R.id.rl_touch, 6);
        sViewsWithIds.put(R.id.iv_touch, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // dirty flag: -1 marks every binding as pending
    private long mDirtyFlags = -1L;

    public MoviePlayerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root, the content layout and the six id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MoviePlayerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the base constructor's order, not slot order: slot 2, then 1, 3, 5,
        // 7, 4, 6. The cl_control and cl_navi_control views are passed as plain View.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.view.View) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[4]
            , (android.widget.RelativeLayout) bindings[6]
            );
        this.contentLayout.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets bit 0x2, so hasPendingBindings stays true until the first pass clears it.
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
        // Only stores the reference. No dirty bit is set and no pass is requested, unlike
        // IntroBinding's setViewModel.
        this.viewModel = viewModel;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
        // Plain assignment of 0x2 replaces the initial -1.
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
        // Clearing the flags is the whole pass: no view is updated here.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override protected boolean onFieldChange(int mLocalFieldId, Object mObj, int mFieldId) {
        return false;
    }
}
