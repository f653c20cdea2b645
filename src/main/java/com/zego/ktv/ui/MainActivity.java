/*
 * Hosts two tabs over one container. Each tab click recolours both tab labels and replaces the
 * container's fragment with a new instance. onCreate opens the room list first.
 */
package com.zego.ktv.ui;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zego.ktv.R;
import com.zego.ktv.databinding.ActivityMainBinding;
import com.zego.ktv.fragment.RoomListFragment;
import com.zego.ktv.fragment.ZegoSettingFragment;

/**
 * Launcher: the room list and the settings screen, one at a time in the container, picked by the
 * two tabs below it.
 */
public class MainActivity extends FragmentActivity {

    ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.tabRoomList.setOnClickListener(v -> showTab(true));
        binding.tabSetting.setOnClickListener(v -> showTab(false));
        // The room list is the starting tab.
        showTab(true);
    }

    /**
     * A new fragment each time: a ModuleFragment drops its HTTP results once it has been destroyed,
     * so a replaced one is never shown again.
     */
    private void showTab(boolean roomList) {
        // The selected tab's label is white and the other is grey.
        binding.tabRoomList.setTextColor(roomList ? Color.WHITE : Color.GRAY);
        binding.tabSetting.setTextColor(roomList ? Color.GRAY : Color.WHITE);
        // replace removes and destroys the fragment that was shown before.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, roomList ? new RoomListFragment() : new ZegoSettingFragment())
                .commit();
    }
}
