/*
 * Concrete binding for ktv_live_activity that only locates views: it maps ids to slots, casts each
 * slot into the parent constructor, and keeps the one unexposed view itself. The layout has no
 * variables or expressions, so the dirty-flag cycle still runs but changes nothing. invalidateAll
 * marks flag 0x1 and requests a rebind, and executeBindings just clears the flags, so
 * hasPendingBindings turns false after the first pass.
 */
package com.zego.ktv.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zego.ktv.R;

public class KtvLiveActivityBindingImpl extends KtvLiveActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 0, 1 and 2 are not listed: the root, the private RelativeLayout and inputLayout
        // are found through binding tags, which the constructor then clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.video_ttv_layout, 3);
        sViewsWithIds.put(R.id.main_layout, 4);
        sViewsWithIds.put(R.id.main_texture_view, 5);
        sViewsWithIds.put(R.id.main_audio_apply_iv, 6);
        sViewsWithIds.put(R.id.main_camera_iv, 7);
        sViewsWithIds.put(R.id.main_microphone_iv, 8);
        sViewsWithIds.put(R.id.second_layout, 9);
        sViewsWithIds.put(R.id.second_texture_view, 10);
        sViewsWithIds.put(R.id.second_audio_apply_iv, 11);
        sViewsWithIds.put(R.id.second_camera_iv, 12);
        sViewsWithIds.put(R.id.second_microphone_iv, 13);
        sViewsWithIds.put(R.id.second_solo_tv, 14);
        sViewsWithIds.put(R.id.second_time_delay_tv, 15);
        sViewsWithIds.put(R.id.main_textureView, 16);
        sViewsWithIds.put(R.id.lyrics, 17);
        sViewsWithIds.put(R.id.toolbar, 18);
        sViewsWithIds.put(R.id.over_button, 19);
        sViewsWithIds.put(R.id.room_name_tv, 20);
        sViewsWithIds.put(R.id.log_tv, 21);
        sViewsWithIds.put(R.id.chorus_no_live, 22);
        sViewsWithIds.put(R.id.timer_layout, 23);
        sViewsWithIds.put(R.id.timer_title, 24);
        sViewsWithIds.put(R.id.timer_desc, 25);
        sViewsWithIds.put(R.id.timer_button_tv, 26);
        sViewsWithIds.put(R.id.msg_recycler_view, 27);
    }
    // views
    private final android.widget.RelativeLayout mboundView1;

    /**
     * Twenty-eight slots cover indices 0 to 27: twenty-five id-mapped views plus three tagged
     * ones.
     */
    public KtvLiveActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private KtvLiveActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero local fields, so no observable field is tracked and onFieldChange returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.TextView) bindings[21]
            , (com.zego.ktv.view.LyricView) bindings[17]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.view.TextureView) bindings[5]
            , (android.view.TextureView) bindings[16]
            , (android.support.v7.widget.RecyclerView) bindings[27]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.view.TextureView) bindings[10]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[25]
            , (android.widget.FrameLayout) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.LinearLayout) bindings[3]
            );
        this.inputLayout.setTag(null);
        // Slot 1 has no public field; it is kept here only so that its binding tag can be cleared.
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag 0x1 exists, so invalidation just marks the single pending bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, since nothing else sets a
            // flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock; there are no bound expressions, so nothing is
        // applied to the views afterwards.
        long dirtyFlags = 0;
        synchronized(this) {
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
