/*
 * Typed access to the ktv_live_activity layout, exposing its twenty-seven views as final fields:
 * two parallel panels, main and second, each with a texture view and icon images, plus a lyric
 * view, a toolbar, a timer group, a message list and several text views. No bindable fields are
 * declared, so the class only holds views; the implementation locates them and passes them to the
 * constructor. Instances come from the inflate overloads or from bind on an already inflated view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zego.ktv.R;
import com.zego.ktv.view.LyricView;

@SuppressWarnings("unchecked")
public abstract class KtvLiveActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout chorusNoLive;

  /**
   * Filled from binding slot 2 rather than by id; the implementation clears its tag after it has
   * been located.
   */
  @NonNull
  public final FrameLayout inputLayout;

  @NonNull
  public final TextView logTv;

  /**
   * LyricView is this app's own view class; binding only casts and stores it, and all lyric setup
   * is left to callers.
   */
  @NonNull
  public final LyricView lyrics;

  /**
   * The main group (layout, texture view, and audio-apply, camera and microphone icons) is
   * mirrored by the second group below, which adds solo and time-delay text views.
   */
  @NonNull
  public final ImageView mainAudioApplyIv;

  @NonNull
  public final ImageView mainCameraIv;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ImageView mainMicrophoneIv;

  /**
   * There are two separate texture views: this one comes from id main_texture_view, while
   * mainTextureView1 comes from id main_textureView, so the similar names refer to different
   * views.
   */
  @NonNull
  public final TextureView mainTextureView;

  @NonNull
  public final TextureView mainTextureView1;

  @NonNull
  public final RecyclerView msgRecyclerView;

  @NonNull
  public final ImageView overButton;

  @NonNull
  public final TextView roomNameTv;

  /**
   * Root of the layout, taken from binding slot 0.
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ImageView secondAudioApplyIv;

  @NonNull
  public final ImageView secondCameraIv;

  @NonNull
  public final RelativeLayout secondLayout;

  @NonNull
  public final ImageView secondMicrophoneIv;

  @NonNull
  public final TextView secondSoloTv;

  @NonNull
  public final TextureView secondTextureView;

  @NonNull
  public final TextView secondTimeDelayTv;

  @NonNull
  public final TextView timerButtonTv;

  @NonNull
  public final TextView timerDesc;

  @NonNull
  public final FrameLayout timerLayout;

  @NonNull
  public final TextView timerTitle;

  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final LinearLayout videoTtvLayout;

  /**
   * Argument order follows the alphabetical field order, not the layout order; the implementation
   * passes a slot for each, so adding a view means updating both lists in step.
   */
  protected KtvLiveActivityBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout chorusNoLive, FrameLayout inputLayout, TextView logTv,
      LyricView lyrics, ImageView mainAudioApplyIv, ImageView mainCameraIv,
      RelativeLayout mainLayout, ImageView mainMicrophoneIv, TextureView mainTextureView,
      TextureView mainTextureView1, RecyclerView msgRecyclerView, ImageView overButton,
      TextView roomNameTv, FrameLayout rootLayout, ImageView secondAudioApplyIv,
      ImageView secondCameraIv, RelativeLayout secondLayout, ImageView secondMicrophoneIv,
      TextView secondSoloTv, TextureView secondTextureView, TextView secondTimeDelayTv,
      TextView timerButtonTv, TextView timerDesc, FrameLayout timerLayout, TextView timerTitle,
      LinearLayout toolbar, LinearLayout videoTtvLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chorusNoLive = chorusNoLive;
    this.inputLayout = inputLayout;
    this.logTv = logTv;
    this.lyrics = lyrics;
    this.mainAudioApplyIv = mainAudioApplyIv;
    this.mainCameraIv = mainCameraIv;
    this.mainLayout = mainLayout;
    this.mainMicrophoneIv = mainMicrophoneIv;
    this.mainTextureView = mainTextureView;
    this.mainTextureView1 = mainTextureView1;
    this.msgRecyclerView = msgRecyclerView;
    this.overButton = overButton;
    this.roomNameTv = roomNameTv;
    this.rootLayout = rootLayout;
    this.secondAudioApplyIv = secondAudioApplyIv;
    this.secondCameraIv = secondCameraIv;
    this.secondLayout = secondLayout;
    this.secondMicrophoneIv = secondMicrophoneIv;
    this.secondSoloTv = secondSoloTv;
    this.secondTextureView = secondTextureView;
    this.secondTimeDelayTv = secondTimeDelayTv;
    this.timerButtonTv = timerButtonTv;
    this.timerDesc = timerDesc;
    this.timerLayout = timerLayout;
    this.timerTitle = timerTitle;
    this.toolbar = toolbar;
    this.videoTtvLayout = videoTtvLayout;
  }

  @NonNull
  public static KtvLiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static KtvLiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with this layout id through DataBindingUtil; with attachToRoot true the new views
    // join root.
    return DataBindingUtil.<KtvLiveActivityBinding>inflate(inflater, R.layout.ktv_live_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static KtvLiveActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static KtvLiveActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Null parent and false: the returned root is detached, and its own layout params are not
    // resolved against a container.
    return DataBindingUtil.<KtvLiveActivityBinding>inflate(inflater, R.layout.ktv_live_activity, null, false, bindingComponent);
  }

  public static KtvLiveActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static KtvLiveActivityBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The layout id lets the library pick the binding for a view already inflated from
    // ktv_live_activity.
    return (KtvLiveActivityBinding)bind(bindingComponent, view, R.layout.ktv_live_activity);
  }
}
