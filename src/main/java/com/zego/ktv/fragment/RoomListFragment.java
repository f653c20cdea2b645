/*
 * Shows rooms fetched over HTTP and lets the user create a room of one of three kinds or join a
 * listed room, with both paths gated on runtime permissions. refresh builds the list URL and tags
 * the request "roomList". httpReturn handles that tag: it sorts rooms into types by room ID
 * prefix, fills the adapter and switches between the list and an empty-room or no-network prompt.
 * Creating runs create_ktv, then checkOrRequestPermission, then the createKtv dialog, where
 * ktv_type picks the ID prefix and the activity. Joining stores the clicked Room in the room field
 * before joinKtv. When permission is missing, onRequestPermissionsResult resumes the matching path
 * by request code, or opens the app settings page.
 */
package com.zego.ktv.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zego.ktv.R;
import com.zego.ktv.adapter.RoomAdapter;
import com.zego.ktv.application.ZegoApiManager;
import com.zego.ktv.databinding.FragmentRoomListBinding;
import com.zego.ktv.entity.Room;
import com.zego.ktv.entity.RoomInfo;
import com.zego.ktv.module.ui.ModuleFragment;
import com.zego.ktv.ui.KtvLiveActivity;
import com.zego.ktv.ui.KtvMultiLiveActivity;
import com.zego.ktv.ui.KtvMvActivity;
import com.zego.ktv.utils.CenterImageSpan;
import com.zego.ktv.utils.ZegoRoomUtil;
import com.zego.ktv.view.CheckableItemView;
import com.zego.ktv.view.KtvCreateRoomDialog;

import java.util.ArrayList;
import java.util.List;

public class RoomListFragment extends ModuleFragment implements SwipeRefreshLayout.OnRefreshListener {

  //列表状态图片等级：空房间 或者 网络异常
  public final int EMPTY_NO_ROOM = 0;//空房间
  /**
   * Image level passed to homepageListState by no_network; no_room passes EMPTY_NO_ROOM instead.
   */
  public final int ERROR_NO_NETWORK = 1;//网络异常

  //需要申请的权限：存储、相机和录音
  private static String[] PERMISSIONS_STORAGE = {
	Manifest.permission.READ_EXTERNAL_STORAGE,
	Manifest.permission.WRITE_EXTERNAL_STORAGE,
	Manifest.permission.CAMERA,
	Manifest.permission.RECORD_AUDIO
  };
  //创建房间的权限请求码
  private static final int REQUEST_PERMISSION_CODE = 101;
  //加入房间的权限请求码
  private static final int REQUEST_PERMISSION_CODE_JOIN = 102;
  /**
   * Inflated in onCreateView; every other method reaches the views through it.
   */
  FragmentRoomListBinding binding;
  /**
   * Built on the first createKtv call and reused afterwards, so its listeners are attached only
   * once.
   */
  KtvCreateRoomDialog dialog;
  /**
   * Mode chosen in the dialog. The ok handler compares it with "#mv-ktv-" and "#ktv-"; any other
   * value takes the multi-person branch.
   */
  private String ktv_type = "#ktv-";
  /**
   * True from onCreateView until the first onStart, which then skips fetching because onCreateView
   * already called refresh.
   */
  private boolean isFirstStart;
  /**
   * The dialog's three mode options in the order live, multi, mv. createKtv fills it and selected
   * walks it.
   */
  private CheckableItemView [] checkableItemViews = new CheckableItemView[3];

  RoomAdapter roomAdapter = new RoomAdapter();

  //当前点击要加入的房间
  Room room = null;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	  Bundle savedInstanceState) {

	binding = DataBindingUtil.inflate(inflater, R.layout.fragment_room_list, container, false);
	binding.setEventHandler(this);
	isFirstStart = true;
//获取房间列表
	refresh();
	initView();

	return binding.getRoot();
  }

  @Override
  public void onStart() {
	super.onStart();
	if (isFirstStart) {
	  isFirstStart = false;
	} else {
	  // Each later start fetches the list again after a 1000 ms delay posted on the swipe layout;
	  // onRefresh also turns the spinner on.
	  binding.swipe.postDelayed(() -> onRefresh(), 1000);
	}
  }

//创建房间
public void create_ktv(View view) {
  //申请相机、录音和存储权限
  boolean granted = checkOrRequestPermission(REQUEST_PERMISSION_CODE);
  //已有权限则直接创建ktv
  if (granted) {
    // If permission was missing, the request has been sent and createKtv runs later from
    // onRequestPermissionsResult.
    createKtv();
  }
}

//弹出创建KTV对话框
  public void createKtv() {

    // Setup and listeners run only when the dialog is first made; later calls skip to the reset
    // below.
    if (dialog == null) {

      dialog = new KtvCreateRoomDialog(getActivity());
      dialog.setCanceledOnTouchOutside(true);

      //ktv类型选项：独唱、多人、点歌
      checkableItemViews[0] = dialog.getView().findViewById(R.id.live);
      checkableItemViews[1] = dialog.getView().findViewById(R.id.live_multi);
      checkableItemViews[2] = dialog.getView().findViewById(R.id.mv);

      //关闭创建KTV
      dialog.getView().findViewById(R.id.close).setOnClickListener(view -> {
        dialog.cancel();
      });

      //设置ktv类型为点歌
      dialog.getView().findViewById(R.id.mv).setOnClickListener((view) -> {
        // The option listeners set ktv_type before selected checks the option, so the stored mode
        // always matches the option the user checked last.
        ktv_type = "#mv-ktv-";
        selected(view);
      });

      //设置ktv类型为独唱
      dialog.getView().findViewById(R.id.live).setOnClickListener((view) -> {
        ktv_type = "#ktv-";
        selected(view);
      });

      //设置ktv类型为多人
      dialog.getView().findViewById(R.id.live_multi).setOnClickListener((view) -> {
        // ktv_type is only ever compared with the other two values, so this value reaches the
        // final else branch.
        ktv_type = "#multi-ktv";
        selected(view);
      });

      //创建按钮点击事件
      dialog.getView().findViewById(R.id.ok).setOnClickListener((view) -> {
        String room_name = dialog.roomNameEt.getText().toString();
        //未输入房间名则使用当前用户名
        if (TextUtils.isEmpty(room_name)) {
          // An empty name falls back to the user's name; if that is empty too, the toast below
          // shows instead.
          room_name = ZegoApiManager.getInstance().getName();
        }

        if (!TextUtils.isEmpty(room_name)) {
          Bundle bundle = new Bundle();
          RoomInfo roomInfo = new RoomInfo();
          roomInfo.setRoomName(room_name); //设置房间名
          // Role 1 marks the creator; joinKtv sets 2 for a joiner.
          roomInfo.setRoomRole(1);       //创建者
          roomInfo.setAnchorIdName(ZegoApiManager.getInstance().getUserId());//userID
          roomInfo.setAnchorNickName(ZegoApiManager.getInstance().getName());//userName
//根据所选类型生成房间ID并跳转到对应页面
          if ("#mv-ktv-".equals(ktv_type)) {
            // MV rooms turn on external video capture before their activity starts, in both the
            // create path and the join path.
            ZegoApiManager.getInstance().openExternalVideoCapture();
            // The room ID is the type prefix plus the user ID, so one user gets one ID per type.
            // httpReturn later recovers the type from this prefix.
            roomInfo.setRoomID(ZegoRoomUtil.getRoomIDPrefix(ZegoRoomUtil.ROOM_TYPE_KTV_MV) + ZegoApiManager.getInstance().getUserId());
            bundle.putSerializable("room", roomInfo);
            startActivity(getActivity(), KtvMvActivity.class, bundle);

          } else if ("#ktv-".equals(ktv_type)) {
            roomInfo.setRoomID(ZegoRoomUtil.getRoomIDPrefix(ZegoRoomUtil.ROOM_TYPE_KTV_LIVE) + ZegoApiManager.getInstance().getUserId()); //设置roomID
            bundle.putSerializable("room", roomInfo);
            startActivity(getActivity(), KtvLiveActivity.class, bundle); //跳转到ktv直播页面
          } else {
            roomInfo.setRoomID(ZegoRoomUtil.getRoomIDPrefix(ZegoRoomUtil.ROOM_TYPE_KTV_MULTI_LIVE) + ZegoApiManager.getInstance().getUserId());
            bundle.putSerializable("room", roomInfo);
            startActivity(getActivity(), KtvMultiLiveActivity.class, bundle);
          }
          dialog.cancel();

        } else {
          Toast.makeText(getActivity(), "请输入房间名称", Toast.LENGTH_LONG).show();
        }
      });

    }
    // Each opening clears all three options and disables the create button until selected runs.
    // That way ktv_type can't be submitted without a fresh choice.
    checkableItemViews[0].setChecked(false);
    checkableItemViews[1].setChecked(false);
    checkableItemViews[2].setChecked(false);
    dialog.createNowButton.setEnabled(false);
    dialog.roomNameEt.setText("");
    dialog.show();

  }

//选中一种KTV模式，取消其他模式的选中
  private void selected(View view) {

	CheckableItemView itemView = (CheckableItemView) view;
	// Clicking the option that is already chosen does nothing, so it stays checked instead of
	// toggling off.
	if (itemView.isChecked()) {
	  return;
	}
	dialog.createNowButton.setEnabled(true);//打开创建按钮
	itemView.setChecked(true);//设置为选中

	if (checkableItemViews != null) {
	  for (CheckableItemView indexItemView : checkableItemViews) {
		// The reference comparison unchecks the two options that were not clicked.
		if (indexItemView != view) {
		  indexItemView.setChecked(false);  //取消
		}
	  }
	}
  }
  
//加入选中的房间
  public void joinKtv() {
    // Reads the room field set by the list click listener, so that field must be non-null before
    // this call.
    Bundle bundle = new Bundle();
    RoomInfo roomInfo = new RoomInfo();
    roomInfo.setRoomName(room.room_name);
    roomInfo.setRoomRole(2);//加入房间 为 2
    roomInfo.setRoomID(room.room_id);
    roomInfo.setAnchorIdName(room.anchor_id_name);
    roomInfo.setAnchorNickName(room.anchor_nick_name);
    bundle.putSerializable("room", roomInfo);

    // A room whose type matches none of the three starts no activity.
    if (room.getRoom_type() == ZegoRoomUtil.ROOM_TYPE_KTV_LIVE) { //type = 1，独唱
      startActivity(getActivity(), KtvLiveActivity.class, bundle);

    } else if (room.getRoom_type() == ZegoRoomUtil.ROOM_TYPE_KTV_MV) { //type = 2，点歌
      ZegoApiManager.getInstance().openExternalVideoCapture();//设置外部采集
      startActivity(getActivity(), KtvMvActivity.class, bundle);

    } else if (room.getRoom_type() == ZegoRoomUtil.ROOM_TYPE_KTV_MULTI_LIVE) { //type = 3，多人
      startActivity(getActivity(), KtvMultiLiveActivity.class, bundle);
    }
  }

  //初始化房间列表和创建按钮
  private void initView() {
	roomAdapter.setOnItemClickListener((view, position) -> {
	  //申请加入房间所需权限
	  boolean granted = checkOrRequestPermission(REQUEST_PERMISSION_CODE_JOIN);
	  // Stored even when permission is missing, because onRequestPermissionsResult later calls
	  // joinKtv, which reads this field.
	  room = (Room) view.getTag();  //Tag为封装的Room对象

	  //已有权限则加入房间
	  if (granted) {
		joinKtv();
	  }
	});

	binding.hint.setText(getString(R.string.zg_text_models, ZegoApiManager.getInstance().getName()));
	binding.roomList.setLayoutManager(new LinearLayoutManager(binding.getRoot().getContext(), RecyclerView.VERTICAL, false));
	binding.roomList.setAdapter(roomAdapter);
	binding.roomList.setItemAnimator(new DefaultItemAnimator());
	binding.swipe.setOnRefreshListener(this);

	//创建按钮文字前加图标
	SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.create_room));
	Drawable drawable = getResources().getDrawable(R.drawable.home_page_icon_add);
	// Converts 15 dp to pixels for the screen density, e.g. 45 px at a density of 3.
	int dp15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
		getResources().getDisplayMetrics());
	drawable.setBounds(0, 0, dp15, dp15);
	CenterImageSpan imageSpan = new CenterImageSpan(drawable);
	// The icon span covers the first character of the create_room text, from index 0 up to 1.
	spanBuilder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	binding.createButton.setText(spanBuilder);

  }

  private void refresh() {
    // The room server's address comes from the setting ktv.server (host:port), e.g.
    // 127.0.0.1:18090 gives http://127.0.0.1:18090/demo/roomlist?appid=0.
    String url = String.format(
        "http://%s/demo/roomlist?appid=%d",
	    System.getProperty("ktv.server", "127.0.0.1:18090"),
	    ZegoApiManager.getInstance().getAppID()
    );
    // httpReturn parses only bodies that carry this "roomList" tag.
    httpUrl(url, "roomList");
  }

  @Override
  public void httpReturn(String body, String tag) {
    //解析房间列表
    if (body != null && !"error".equals(body) && "roomList".equals(tag)) {
      try {
        // A malformed body or a missing data or room_list key throws inside this try, and the
        // catch shows the empty-room prompt.
        JSONObject object = JSON.parseObject(body);
        JSONArray array = object.getJSONObject("data").getJSONArray("room_list");
        List<Room> allRoomList = JSON.parseArray(array.toJSONString(), Room.class);
        List<Room> roomList = new ArrayList<>();

        // Cleared once the answer is parsed, before its rooms are added.
        roomAdapter.clear();

        for (Room room : allRoomList) {
          //按房间ID前缀确定房间类型
          //独唱
          if (room.getRoom_id().indexOf(ZegoRoomUtil.getRoomIDPrefix(ZegoRoomUtil.ROOM_TYPE_KTV_LIVE)) == 0) {
            room.setRoom_type(ZegoRoomUtil.ROOM_TYPE_KTV_LIVE);
            roomList.add(room);
            //点歌
          } else if (room.getRoom_id().indexOf(ZegoRoomUtil.getRoomIDPrefix(ZegoRoomUtil.ROOM_TYPE_KTV_MV)) == 0) {
            room.setRoom_type(ZegoRoomUtil.ROOM_TYPE_KTV_MV);
            roomList.add(room);
            //多人
          } else if (room.getRoom_id().indexOf(ZegoRoomUtil.getRoomIDPrefix(ZegoRoomUtil.ROOM_TYPE_KTV_MULTI_LIVE)) == 0) {
            room.setRoom_type(ZegoRoomUtil.ROOM_TYPE_KTV_MULTI_LIVE);
            roomList.add(room);
          }
        }
        // Only rooms of a known type are passed to the adapter that was cleared above.
        roomAdapter.addRooms(roomList);
        //没有房间则显示  no_room()

        if (roomList.size() == 0) {
          no_room();
        } else {
          binding.prompt.setVisibility(View.GONE);
          binding.roomList.setVisibility(View.VISIBLE);
        }

      } catch (Exception e) {
        e.printStackTrace();
        no_room();
      }
    } else {
      no_network();
    }
    // Stops the spinner on every path, including the catch, which does not rethrow.
    binding.swipe.setRefreshing(false);
  }

//网络异常时显示提示
private void no_network() {
  // Hides the list and shows the prompt with the network image level and texts; no_room does the
  // same with its own level and strings.
  binding.roomList.setVisibility(View.GONE);
  binding.homepageListState.setImageLevel(ERROR_NO_NETWORK);
  binding.prompt.setVisibility(View.VISIBLE);
  binding.title1.setText(R.string.room_list_no_network_tip_title);
  binding.title2.setText(R.string.room_list_no_network_tip_desc);
}

//没有房间时显示提示
private void no_room() {
  binding.roomList.setVisibility(View.GONE);			//不显示列表
  binding.homepageListState.setImageLevel(EMPTY_NO_ROOM);
  binding.prompt.setVisibility(View.VISIBLE);			//显示提示

  binding.title1.setText(R.string.room_list_no_room_tip_title);			//设置标题
  binding.title2.setText(R.string.room_list_no_room_tip_desc);			//设置描述

}


  //检查权限，缺少时申请并返回false
  private boolean checkOrRequestPermission(int requestCode) {

  //Android 6.0及以上需要动态申请权限
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

    // All four permissions must be granted. If any is missing, the whole PERMISSIONS_STORAGE set
    // is requested and false is returned, so the caller waits for onRequestPermissionsResult with
    // this requestCode.
    if (!(ContextCompat
        //相机权限
        .checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat
        //录音权限
        .checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat
        //读存储权限
        .checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
        && ContextCompat
        //写存储权限
        .checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED)) {
      //缺少权限则申请
      requestPermissions(PERMISSIONS_STORAGE, requestCode);
      return false;
    }
  }
  // Below Android 6.0 (API 23), permissions are granted at install, so this returns true without
  // checking.
  return true;
  }


//请求权限回调

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {

    // Both cases use the same checks and differ only in resuming createKtv or joinKtv.
    switch (requestCode) {
      //创建房间权限
      case REQUEST_PERMISSION_CODE: {
        // An empty result, as when the request is interrupted, is no grant.
        boolean granted = grantResults.length > 0;

        // Each denied permission shows its own toast, so three denials show three toasts.
        for (int i = 0; i < grantResults.length; i++) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            Toast.makeText(getActivity(), String.format("获取%s权限失败 ", permissions[i]), Toast.LENGTH_LONG).show();
          }
        }

        if (granted) {
          createKtv();
        } else {
          //跳转到应用详情设置页
          Intent intent = new Intent();
          // Any denial opens this app's system settings page, where permissions can be granted by
          // hand.
          intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          Uri uri = Uri.parse("package:" + getActivity().getPackageName());
          intent.setData(uri);
          startActivity(intent);
        }
        break;
      }

      //加入房间权限
      case REQUEST_PERMISSION_CODE_JOIN: {
        boolean granted = grantResults.length > 0;

        for (int i = 0; i < grantResults.length; i++) {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            Toast.makeText(getActivity(), String.format("获取%s权限失败 ", permissions[i]), Toast.LENGTH_LONG).show();
          }
        }

        if (granted) {
          joinKtv();
        } else {
          //跳转到应用详情设置页
          Intent intent = new Intent();
          intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          Uri uri = Uri.parse("package:" + getActivity().getPackageName());
          intent.setData(uri);
          startActivity(intent);
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onRefresh() {
	// Also reached from the delayed onStart refetch, not only from pull-to-refresh, which calls it
	// through the listener set in initView.
	binding.swipe.setRefreshing(true);
	refresh();
  }
}
