/*
 * Lists the application's log lines with an ArrayAdapter seeded from a copy of getLogSet. The
 * activity registers as a log observer once the adapter exists, and each new line is inserted at
 * the top. It unregisters in onDestroy so the application stops calling back into a finished
 * screen.
 */
package com.zego.ktv.ui;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.zego.ktv.R;
import com.zego.ktv.application.ZegoApplication;
import com.zego.ktv.databinding.ActivityLogsBinding;

import java.util.ArrayList;

/**
 * The app's log lines, newest first. Lines logged while the screen is open go on top; the tip
 * shows while there are none.
 */
public class LogsActivity extends Activity implements ZegoApplication.ILogUpdateObserver {

    ActivityLogsBinding binding;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_logs);
        // A copy: the application's list is changed before observers hear of the new line.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<>(ZegoApplication.sApplicationContext.getLogSet()));
        // The ListView shows the tip view whenever the adapter is empty and hides it otherwise.
        binding.logsContainer.setEmptyView(binding.emptyDataTip);
        binding.logsContainer.setAdapter(adapter);
        // Registered after the adapter exists, so onLogAdd always has an adapter to insert into.
        ZegoApplication.sApplicationContext.registerLogUpdateObserver(this);
    }

    @Override
    public void onLogAdd(String log) {
        // ArrayAdapter notifies the list by default, so the new line appears without an explicit
        // refresh.
        adapter.insert(log, 0);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the application no longer holds this activity.
        ZegoApplication.sApplicationContext.unregisterLogUpdateObserver(this);
        super.onDestroy();
    }
}
