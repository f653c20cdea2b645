/*
 * A fragment that inflates the fragment_setting layout with data binding, sets itself as the
 * binding's event handler and returns the root view. It keeps the binding and holds no other
 * state.
 */
package com.zego.ktv.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zego.ktv.R;
import com.zego.ktv.databinding.FragmentSettingBinding;
import com.zego.ktv.module.ui.ModuleFragment;

public class ZegoSettingFragment extends ModuleFragment {
  FragmentSettingBinding binding;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	  @Nullable Bundle savedInstanceState) {
	binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting, container, false);
	binding.setEventHandler(this);
	return binding.getRoot();
  }

  /**
   * Overridden with an empty body, so nothing runs when initData is called on this fragment.
   */
  @Override
  protected void initData() {

  }
}
