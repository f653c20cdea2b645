/*
 * Concrete binding for the MV room screen. It maps twelve views and declares no variables. The
 * constructor runs mapBindings to fill a 12-slot array: the root by its tag and the rest by the
 * ids in sViewsWithIds. It passes those slots to the base constructor, which holds them as fields.
 * The dirty flag only tracks the initial whole-binding pass.
 */
package com.zego.ktv.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zego.ktv.R;

/**
 * Each view's slot index is the position mapBindings writes it to, and the base constructor reads
 * views by that index.
 */
public class KtvMvActivityBindingImpl extends KtvMvActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each entry maps a view id to its slot. The slot is where the super call below takes that
        // view from, so the two must stay in step.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 (the root) is found by its layout tag.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.over_button, 2);
        sViewsWithIds.put(R.id.room_name_tv, 3);
        sViewsWithIds.put(R.id.log_tv, 4);
        sViewsWithIds.put(R.id.main_texture_view, 5);
        sViewsWithIds.put(R.id.mv_no_live, 6);
        sViewsWithIds.put(R.id.timer_layout, 7);
        sViewsWithIds.put(R.id.timer_tv, 8);
        sViewsWithIds.put(R.id.timer_button_tv, 9);
        sViewsWithIds.put(R.id.msg_recycler_view, 10);
        sViewsWithIds.put(R.id.input_layout, 11);
    }

    public KtvMvActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count, 12, must cover indices 0 through 11. Adding a view means raising it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private KtvMvActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the base constructor's parameters, not slot order: slot 11
        // (input_layout) comes first and slot 1 (toolbar) last. Each cast must match the view's
        // type in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.view.TextureView) bindings[5]
            , (android.support.v7.widget.RecyclerView) bindings[10]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.TextView) bindings[9]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            );
        // rootLayout is slot 0; its binding tag is cleared once the view is held.
        this.rootLayout.setTag(null);
        // Stores this binding on the root view for DataBindingUtil.getBinding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag here; it stands for the whole binding.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The layout declares no variables, so nothing is stored whatever the id.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so no change marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // No view is bound to data, so a pass only clears the flag.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
