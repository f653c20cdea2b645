/*
 * Typed access to the fragment_room_list layout: twelve views are exposed as final fields, and one
 * bindable RoomListFragment serves as the event handler. The concrete subclass supplies
 * setEventHandler and turns the stored handler into the create button's click listener, while
 * getEventHandler reads the protected field back. Instances come from the inflate overloads or
 * from bind on an inflated view, and the overloads without a component use DataBindingUtil's
 * default component.
 */
package com.zego.ktv.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zego.ktv.R;
import com.zego.ktv.fragment.RoomListFragment;

@SuppressWarnings("unchecked")
public abstract class FragmentRoomListBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout context;

  @NonNull
  public final Button createButton;

  @NonNull
  public final RelativeLayout header;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ImageView homepageListState;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final RelativeLayout prompt;

  @NonNull
  public final RecyclerView roomList;

  /**
   * Root of the layout; the implementation fills it from binding slot 0, which is the root view.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  /**
   * Written by the subclass's setEventHandler and may be null; a null handler leaves the create
   * button without a click listener after the next binding pass.
   */
  @Bindable
  protected RoomListFragment mEventHandler;

  protected FragmentRoomListBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout context, Button createButton, RelativeLayout header,
      TextView hint, ImageView homepageListState, ImageView logo, RelativeLayout prompt,
      RecyclerView roomList, RelativeLayout rootLayout, SwipeRefreshLayout swipe, TextView title1,
      TextView title2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.context = context;
    this.createButton = createButton;
    this.header = header;
    this.hint = hint;
    this.homepageListState = homepageListState;
    this.logo = logo;
    this.prompt = prompt;
    this.roomList = roomList;
    this.rootLayout = rootLayout;
    this.swipe = swipe;
    this.title1 = title1;
    this.title2 = title2;
  }

  /**
   * Implementations must mark the handler dirty and request a rebind so the click listener is
   * refreshed; the value only reaches the views once pending bindings execute.
   */
  public abstract void setEventHandler(@Nullable RoomListFragment eventHandler);

  /**
   * Returns whatever was last set, including null, even if the rebind has not run yet.
   */
  @Nullable
  public RoomListFragment getEventHandler() {
    return mEventHandler;
  }

  @NonNull
  public static FragmentRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<FragmentRoomListBinding>inflate(inflater, R.layout.fragment_room_list, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentRoomListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentRoomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates without a parent, so the root's layout params are not resolved against a container
    // and the view is returned unattached.
    return DataBindingUtil.<FragmentRoomListBinding>inflate(inflater, R.layout.fragment_room_list, null, false, bindingComponent);
  }

  public static FragmentRoomListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentRoomListBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Wraps a view inflated from fragment_room_list; the layout id selects the binding class for
    // it.
    return (FragmentRoomListBinding)bind(bindingComponent, view, R.layout.fragment_room_list);
  }
}
