/*
 * Maps the views of ktv_multi_live_activity into the slots of the parent binding and runs an empty
 * binding pass, because the layout declares no variables or expressions. The public constructor
 * scans the view tree into an 18-slot array, where sViewsWithIds gives the slot of each view found
 * by id. The private constructor then hands the slots to the superclass by position. A single
 * dirty bit, set by invalidateAll, marks that a pass is pending, and executeBindings clears it
 * under the object's lock.
 */
package com.zego.ktv.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zego.ktv.R;

public class KtvMultiLiveActivityBindingImpl extends KtvMultiLiveActivityBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 5 to 17 are filled by id lookup. Slots 0 to 4 have no entry here and are filled
        // from tags on those views, so the two ranges must not overlap.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.multi1, 5);
        sViewsWithIds.put(R.id.multi2, 6);
        sViewsWithIds.put(R.id.multi3, 7);
        sViewsWithIds.put(R.id.multi4, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.over_button, 10);
        sViewsWithIds.put(R.id.room_name_tv, 11);
        sViewsWithIds.put(R.id.log_tv, 12);
        sViewsWithIds.put(R.id.text_multi_lyrics, 13);
        sViewsWithIds.put(R.id.timer_layout, 14);
        sViewsWithIds.put(R.id.timer_tv, 15);
        sViewsWithIds.put(R.id.timer_button_tv, 16);
        sViewsWithIds.put(R.id.msg_recycler_view, 17);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView1;

    public KtvMultiLiveActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is one more than the highest slot index, 17; a smaller count would leave no room for
        // the last views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private KtvMultiLiveActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which matches onFieldChange always
        // returning false. Each cast must match the view type in the layout, or a
        // ClassCastException is thrown here.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (com.zego.ktv.view.WH31LinearLayout) bindings[2]
            , (com.zego.ktv.view.WH31LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.support.v7.widget.RecyclerView) bindings[17]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.FrameLayout) bindings[0]
            , (com.zego.ktv.view.LyricView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[9]
            );
        // Views in slots 0 to 4 were located through their tags, so those tags are cleared once
        // mapping is done. mboundView1, in slot 1, has no public field and is kept only in this
        // class.
        this.inputLayout.setTag(null);
        this.linear1.setTag(null);
        this.linear2.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.rootLayout.setTag(null);
        // Links the root view to this binding, so a later bind or DataBindingUtil.getBinding on
        // that view returns this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is read and written only while holding this object's lock, so a rebind
        // request and a binding pass on different threads see a consistent value.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings rather than running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first executeBindings call clears the flag,
            // since the constructor's invalidateAll sets bit 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for every id and stores nothing, because the layout declares no
            // variables.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and reset in one locked step, so an invalidation that arrives
            // during the pass is kept for the next pass instead of being lost.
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
