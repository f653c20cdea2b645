/*
 * Creates the data binding object for an inflated layout. A resource layout id is first turned
 * into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag must then
 * equal the matching "layout/<name>_0" string before the binding class for that layout is built.
 * getLayoutId works the other way, from tag string to resource id, and convertBrIdToString turns a
 * BR id back into its variable name. Both reverse tables live in nested holder classes that are
 * filled in their static blocks.
 */
package com.zego.ktv;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.zego.ktv.databinding.ActivityLogsBindingImpl;
import com.zego.ktv.databinding.ActivityMainBindingImpl;
import com.zego.ktv.databinding.FragmentRoomListBindingImpl;
import com.zego.ktv.databinding.FragmentSettingBindingImpl;
import com.zego.ktv.databinding.KtvLiveActivityBindingImpl;
import com.zego.ktv.databinding.KtvMultiLiveActivityBindingImpl;
import com.zego.ktv.databinding.KtvMvActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYLOGS = 1;

  private static final int LAYOUT_ACTIVITYMAIN = 2;

  private static final int LAYOUT_FRAGMENTROOMLIST = 3;

  private static final int LAYOUT_FRAGMENTSETTING = 4;

  private static final int LAYOUT_KTVLIVEACTIVITY = 5;

  private static final int LAYOUT_KTVMULTILIVEACTIVITY = 6;

  private static final int LAYOUT_KTVMVACTIVITY = 7;

  /**
   * Maps R.layout ids to the constants 1 to 7 above. SparseIntArray.get returns 0 for a missing
   * key, so 0 is never used as a constant and callers test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_logs, LAYOUT_ACTIVITYLOGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_room_list, LAYOUT_FRAGMENTROOMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_setting, LAYOUT_FRAGMENTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ktv_live_activity, LAYOUT_KTVLIVEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ktv_multi_live_activity, LAYOUT_KTVMULTILIVEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ktv_mv_activity, LAYOUT_KTVMVACTIVITY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a layout id not in the table yields 0, skips the whole block and returns null,
    // so layouts without binding are passed over rather than rejected.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view carries no tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLOGS: {
          // Any tag other than this exact string throws IllegalArgumentException naming the tag
          // received.
          if ("layout/activity_logs_0".equals(tag)) {
            return new ActivityLogsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_logs is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTROOMLIST: {
          if ("layout/fragment_room_list_0".equals(tag)) {
            return new FragmentRoomListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_room_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTING: {
          if ("layout/fragment_setting_0".equals(tag)) {
            return new FragmentSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_KTVLIVEACTIVITY: {
          if ("layout/ktv_live_activity_0".equals(tag)) {
            return new KtvLiveActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ktv_live_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_KTVMULTILIVEACTIVITY: {
          if ("layout/ktv_multi_live_activity_0".equals(tag)) {
            return new KtvMultiLiveActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ktv_multi_live_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_KTVMVACTIVITY: {
          if ("layout/ktv_mv_activity_0".equals(tag)) {
            return new KtvMvActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ktv_mv_activity is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from the lookup table, because every known case either
    // returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // An empty or null array returns null before any lookup, so views[0] below is never read out
    // of range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so a known layout with a tagged first view still falls through to
      // return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, so 0 means no layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Returns the base adapters mapper from the data binding library as the only dependency of
    // this mapper.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder whose table is built the first time sKeys is read, not when the outer class
   * loads; its ids match the BR constants.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "eventHandler");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP's keys, from tag string to R.layout id; for example,
   * "layout/activity_main_0" gives R.layout.activity_main.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_logs_0", com.zego.ktv.R.layout.activity_logs);
      sKeys.put("layout/activity_main_0", com.zego.ktv.R.layout.activity_main);
      sKeys.put("layout/fragment_room_list_0", com.zego.ktv.R.layout.fragment_room_list);
      sKeys.put("layout/fragment_setting_0", com.zego.ktv.R.layout.fragment_setting);
      sKeys.put("layout/ktv_live_activity_0", com.zego.ktv.R.layout.ktv_live_activity);
      sKeys.put("layout/ktv_multi_live_activity_0", com.zego.ktv.R.layout.ktv_multi_live_activity);
      sKeys.put("layout/ktv_mv_activity_0", com.zego.ktv.R.layout.ktv_mv_activity);
    }
  }
}
