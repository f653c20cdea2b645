/*
 * Holds typed references to the views of the ktv_mv_activity layout, among them a TextureView, and
 * offers factory methods that either inflate that layout or attach to a view that is already
 * inflated. Every inflate overload resolves to DataBindingUtil.inflate with
 * R.layout.ktv_mv_activity, and every bind overload resolves to ViewDataBinding.bind. When no
 * component is given, DataBindingUtil.getDefaultComponent() is filled in. The fields are set once,
 * in the constructor, by a concrete subclass that supplies the views it found.
 */
package com.zego.ktv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zego.ktv.R;

public abstract class KtvMvActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout inputLayout;

  @NonNull
  public final TextView logTv;

  /**
   * A TextureView draws only in a hardware-accelerated window, and its surface is not usable until
   * its SurfaceTextureListener reports it available.
   */
  @NonNull
  public final TextureView mainTextureView;

  @NonNull
  public final RecyclerView msgRecyclerView;

  @NonNull
  public final FrameLayout mvNoLive;

  @NonNull
  public final ImageView overButton;

  @NonNull
  public final TextView roomNameTv;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TextView timerButtonTv;

  @NonNull
  public final FrameLayout timerLayout;

  @NonNull
  public final TextView timerTv;

  @NonNull
  public final LinearLayout toolbar;

  /**
   * Arguments are taken by position, so a subclass must pass the views in exactly this order. The
   * two FrameLayouts and three TextViews in the list would silently accept each other if swapped.
   */
  protected KtvMvActivityBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout inputLayout, TextView logTv, TextureView mainTextureView,
      RecyclerView msgRecyclerView, FrameLayout mvNoLive, ImageView overButton, TextView roomNameTv,
      FrameLayout rootLayout, TextView timerButtonTv, FrameLayout timerLayout, TextView timerTv,
      LinearLayout toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputLayout = inputLayout;
    this.logTv = logTv;
    this.mainTextureView = mainTextureView;
    this.msgRecyclerView = msgRecyclerView;
    this.mvNoLive = mvNoLive;
    this.overButton = overButton;
    this.roomNameTv = roomNameTv;
    this.rootLayout = rootLayout;
    this.timerButtonTv = timerButtonTv;
    this.timerLayout = timerLayout;
    this.timerTv = timerTv;
    this.toolbar = toolbar;
  }

  @NonNull
  public static KtvMvActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static KtvMvActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // root and attachToRoot follow the LayoutInflater rules: a non-null root with attachToRoot
    // false only lends layout parameters.
    return DataBindingUtil.<KtvMvActivityBinding>inflate(inflater, R.layout.ktv_mv_activity, root, attachToRoot, component);
  }

  @NonNull
  public static KtvMvActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static KtvMvActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent and false mean the view comes back unattached and without parent layout
    // parameters.
    return DataBindingUtil.<KtvMvActivityBinding>inflate(inflater, R.layout.ktv_mv_activity, null, false, component);
  }

  public static KtvMvActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static KtvMvActivityBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The layout id selects which binding the library builds for the view, and the result is cast
    // to this type.
    return (KtvMvActivityBinding)bind(component, view, R.layout.ktv_mv_activity);
  }
}
