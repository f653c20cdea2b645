/*
 * Concrete binding for fragment_room_list that locates the views, keeps the event handler and
 * wires it to the create button. Setting the handler or invalidating sets a bit in mDirtyFlags and
 * requests a rebind. When executeBindings later runs, it takes and clears the bits under the lock
 * and gives the button a listener that forwards clicks to the handler's create_ktv, or no listener
 * when the handler is null. A single OnClickListenerImpl is created lazily and reused.
 */
package com.zego.ktv.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.zego.ktv.R;

public class FragmentRoomListBindingImpl extends FragmentRoomListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slots 0 and 1 are absent because
        // the root and the create button are found by their binding tags instead of by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header, 2);
        sViewsWithIds.put(R.id.logo, 3);
        sViewsWithIds.put(R.id.hint, 4);
        sViewsWithIds.put(R.id.context, 5);
        sViewsWithIds.put(R.id.prompt, 6);
        sViewsWithIds.put(R.id.homepage_list_state, 7);
        sViewsWithIds.put(R.id.title_1, 8);
        sViewsWithIds.put(R.id.title_2, 9);
        sViewsWithIds.put(R.id.swipe, 10);
        sViewsWithIds.put(R.id.room_list, 11);
    }
    private OnClickListenerImpl mEventHandlerCreateKtvAndroidViewViewOnClickListener;

    public FragmentRoomListBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots cover indices 0 to 11: the ten id-mapped views plus the two tagged ones.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentRoomListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero local field count means no observable fields are tracked, which is why
        // onFieldChange can simply return false.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.Button) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.support.v7.widget.RecyclerView) bindings[11]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.support.v4.widget.SwipeRefreshLayout) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        // Clears the binding tags that were used to find these two views during mapping.
        this.createButton.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 replaces any pending 0x1, which is harmless because
                // executeBindings tests both bits together.
                mDirtyFlags = 0x2L;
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
        if (com.zego.ktv.BR.eventHandler == variableId) {
            setEventHandler((com.zego.ktv.fragment.RoomListFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setEventHandler(@Nullable com.zego.ktv.fragment.RoomListFragment EventHandler) {
        this.mEventHandler = EventHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.zego.ktv.BR.eventHandler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.zego.ktv.fragment.RoomListFragment eventHandler = mEventHandler;
        android.view.View.OnClickListener eventHandlerCreateKtvAndroidViewViewOnClickListener = null;

        // Mask 0x3 covers both flags: after invalidateAll the value is 0x2, and after
        // setEventHandler it includes 0x1, so either one re-applies the listener.
        if ((dirtyFlags & 0x3L) != 0) {

            if (eventHandler != null) {
                // read eventHandler::create_ktv
                eventHandlerCreateKtvAndroidViewViewOnClickListener = (((mEventHandlerCreateKtvAndroidViewViewOnClickListener == null) ? (mEventHandlerCreateKtvAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mEventHandlerCreateKtvAndroidViewViewOnClickListener).setValue(eventHandler));
            }
            // Runs even when eventHandler is null; the listener is then null and any previous one
            // is removed from the button.
            this.createButton.setOnClickListener(eventHandlerCreateKtvAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.zego.ktv.fragment.RoomListFragment value;
        public OnClickListenerImpl setValue(com.zego.ktv.fragment.RoomListFragment value) {
            this.value = value;
            // Returning null for a null value lets the caller pass the result straight to
            // setOnClickListener to clear it.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is attached, since a null handler detaches
            // it instead.
            this.value.create_ktv(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): eventHandler
        flag 1 (0x2L): null
    flag mapping end*/
}
