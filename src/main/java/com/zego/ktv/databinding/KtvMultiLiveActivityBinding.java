/*
 * Holds typed references to the views of the ktv_multi_live_activity layout and offers factory
 * methods that either inflate that layout or attach to a view that is already inflated. Every
 * inflate overload ends in DataBindingUtil.inflate with the same layout resource, and every bind
 * overload ends in ViewDataBinding.bind. Overloads without a component argument fill it in with
 * DataBindingUtil.getDefaultComponent(). The constructor is the only place the view fields are
 * assigned, so they stay fixed for the life of the binding.
 */
package com.zego.ktv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zego.ktv.R;
import com.zego.ktv.view.LyricView;
import com.zego.ktv.view.WH31LinearLayout;

public abstract class KtvMultiLiveActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout inputLayout;

  @NonNull
  public final WH31LinearLayout linear1;

  @NonNull
  public final WH31LinearLayout linear2;

  @NonNull
  public final TextView logTv;

  @NonNull
  public final RecyclerView msgRecyclerView;

  /**
   * multi1 to multi4 are typed only as View, so callers must cast them before using any behaviour
   * of a View subclass.
   */
  @NonNull
  public final View multi1;

  @NonNull
  public final View multi2;

  @NonNull
  public final View multi3;

  @NonNull
  public final View multi4;

  @NonNull
  public final ImageView overButton;

  @NonNull
  public final TextView roomNameTv;

  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final LyricView textMultiLyrics;

  @NonNull
  public final TextView timerButtonTv;

  @NonNull
  public final FrameLayout timerLayout;

  @NonNull
  public final TextView timerTv;

  @NonNull
  public final LinearLayout toolbar;

  /**
   * A subclass passes in each view it has already found in the inflated hierarchy.
   * _localFieldCount goes straight to ViewDataBinding and sets how many observable fields the
   * binding can track.
   */
  protected KtvMultiLiveActivityBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout inputLayout, WH31LinearLayout linear1,
      WH31LinearLayout linear2, TextView logTv, RecyclerView msgRecyclerView, View multi1,
      View multi2, View multi3, View multi4, ImageView overButton, TextView roomNameTv,
      FrameLayout rootLayout, LyricView textMultiLyrics, TextView timerButtonTv,
      FrameLayout timerLayout, TextView timerTv, LinearLayout toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputLayout = inputLayout;
    this.linear1 = linear1;
    this.linear2 = linear2;
    this.logTv = logTv;
    this.msgRecyclerView = msgRecyclerView;
    this.multi1 = multi1;
    this.multi2 = multi2;
    this.multi3 = multi3;
    this.multi4 = multi4;
    this.overButton = overButton;
    this.roomNameTv = roomNameTv;
    this.rootLayout = rootLayout;
    this.textMultiLyrics = textMultiLyrics;
    this.timerButtonTv = timerButtonTv;
    this.timerLayout = timerLayout;
    this.timerTv = timerTv;
    this.toolbar = toolbar;
  }

  @NonNull
  public static KtvMultiLiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static KtvMultiLiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // root and attachToRoot follow the LayoutInflater rules: with a non-null root and attachToRoot
    // false, root only supplies layout parameters and the view is not added to it.
    return DataBindingUtil.<KtvMultiLiveActivityBinding>inflate(inflater, R.layout.ktv_multi_live_activity, root, attachToRoot, component);
  }

  @NonNull
  public static KtvMultiLiveActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static KtvMultiLiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Passes a null parent and false, so the returned root view comes back detached and has no
    // parent-derived layout parameters; the caller must add it to a hierarchy itself.
    return DataBindingUtil.<KtvMultiLiveActivityBinding>inflate(inflater, R.layout.ktv_multi_live_activity, null, false, component);
  }

  public static KtvMultiLiveActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static KtvMultiLiveActivityBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The layout id tells the library which binding to build for the given view, and the result is
    // cast to this type.
    return (KtvMultiLiveActivityBinding)bind(component, view, R.layout.ktv_multi_live_activity);
  }
}
