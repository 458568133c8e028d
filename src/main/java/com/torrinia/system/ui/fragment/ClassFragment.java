/*
 * Holds the category screen: it inflates its layout, binds and wires the top bar, and places a
 * ClassLeftFragment in the left container, which then fills the right one.
 */
package com.torrinia.system.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrinia.system.R;

/**
 * 分类页面容器
 * 
 */
public class ClassFragment extends BaseFragment {

	private View rootView;
	private FragmentManager childFragmentManager;
	private FragmentTransaction transaction;

	private void setupTopBarViews() {
		bindTopBarViews(rootView);
	}

	private void setupClickListeners() {
		setClickListeners();
	}

	private void showLeftFragment() {
		// commit runs asynchronously, so the fragment is attached after onCreateView returns.
		transaction = childFragmentManager.beginTransaction();
		ClassLeftFragment classLeftFragment = new ClassLeftFragment();
		transaction.add(R.id.left, classLeftFragment, "left");
		transaction.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			// Inflated only once and kept, so a recreated view returns the same root with the same
			// bound controls.
			rootView = inflater.inflate(R.layout.fragment_class, container, false);
		}

		childFragmentManager = getChildFragmentManager();
		setupTopBarViews();
		setupClickListeners();
		// A ClassLeftFragment is added into R.id.left with tag "left" unless one is already there,
		// kept or restored with this fragment.
		if (childFragmentManager.findFragmentByTag("left") == null) {
			showLeftFragment();
		}
		return rootView;
	}
}
