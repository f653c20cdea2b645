/*
 * Typed access to the activity_logs layout, exposing its tip text and its list as final fields. An
 * instance comes either from one of the inflate overloads, which build the views, or from bind,
 * which wraps a view that is already inflated. The overloads without a component argument pass
 * DataBindingUtil's default component, and each path resolves against R.layout.activity_logs.
 */
package com.zego.ktv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zego.ktv.R;

@SuppressWarnings("unchecked")
public abstract class ActivityLogsBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyDataTip;

  @NonNull
  public final ListView logsContainer;

  /**
   * Called by a subclass that has already located both views in the inflated hierarchy and cast
   * them to these types.
   */
  protected ActivityLogsBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView emptyDataTip, ListView logsContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyDataTip = emptyDataTip;
    this.logsContainer = logsContainer;
  }

  @NonNull
  public static ActivityLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<ActivityLogsBinding>inflate(inflater, R.layout.activity_logs, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityLogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // A null parent with false leaves the new root detached, so the caller must add it to a
    // hierarchy itself.
    return DataBindingUtil.<ActivityLogsBinding>inflate(inflater, R.layout.activity_logs, null, false, bindingComponent);
  }

  public static ActivityLogsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityLogsBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast relies on the view having been inflated from activity_logs, and the layout id tells
    // the library which binding to build for it.
    return (ActivityLogsBinding)bind(bindingComponent, view, R.layout.activity_logs);
  }
}
