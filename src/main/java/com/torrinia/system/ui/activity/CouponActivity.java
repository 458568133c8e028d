/*
 * Coupon list screen with three tabs, each shown by a CouponFragment in the tabcontent container.
 * switchTab(0) runs on creation, and switchTab runs again on every tab tap. Each switch recolours
 * the tabs, hides the existing fragments and replaces the chosen tab's fragment with a new one
 * whose "state" argument selects its list. The "useCoupon" extra from the launching screen is
 * forwarded only to the first tab.
 */
package com.torrinia.system.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.ui.fragment.CouponFragment;

/**
 * 优惠券
 *
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts at -1 so that the first switchTab(0) call passes the same-tab check.
	 */
	private int currentTab = -1;

	private TextView tvTab1;
	private TextView tvTab2;
	private TextView tvTab3;
	private View tabLine1;
	private View tabLine2;
	private View tabLine3;
	/**
	 * Holds the "useCoupon" extra when the launcher passes one, as the order-confirmation screen
	 * does.
	 */
	private String useCouponValue;

	private FragmentManager fragmentManager;
	private CouponFragment fragmentState1;
	/**
	 * The field names follow the state argument, not the tab order: the second tab holds state 3
	 * and the third tab holds state 2.
	 */
	private CouponFragment fragmentState3;
	private CouponFragment fragmentState2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);

		if (getIntent().getExtras() != null) {
			useCouponValue = getIntent().getExtras().getString("useCoupon");
		}

		setupViews();
		initTopBarListener();

		fragmentManager = getSupportFragmentManager();
		switchTab(0);
	}

	private void setupViews() {
		initViews();
		showBackButton();
		showTitle("优惠券");
		tvTab1 = (TextView) findViewById(R.id.ic_coupon_list_1);
		tvTab2 = (TextView) findViewById(R.id.ic_coupon_list_2);
		tvTab3 = (TextView) findViewById(R.id.ic_coupon_list_3);
		tabLine1 = findViewById(R.id.ic_coupon_list_1_color);
		tabLine2 = findViewById(R.id.ic_coupon_list_2_color);
		tabLine3 = findViewById(R.id.ic_coupon_list_3_color);
	}

	@Override
	public void initTopBarListener() {
		super.initTopBarListener();
		setClickListeners();
		tvTab1.setOnClickListener(this);
		tvTab2.setOnClickListener(this);
		tvTab3.setOnClickListener(this);
	}

	/**
	 * 切换标签事件处理
	 */
	private void switchTab(int tabNum) {
		// Tapping the current tab does nothing; any other tab gets a newly created fragment every
		// time it is selected.
		if (tabNum != currentTab) {
			resetTabColors();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			hideFragments(fragmentTransaction);
			Bundle b = new Bundle();
			switch (tabNum) {
				case 0:
					currentTab = 0;
					tvTab1.setTextColor(ContextCompat.getColor(this, R.color.bg_main_color));
					tabLine1.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_color));
					// The tab's old fragment is removed in the same transaction before the new one
					// is added, so the container holds at most one instance per tab.
					if (fragmentState1 != null) {
						removeFragment(fragmentTransaction, fragmentState1);
					}
					fragmentState1 = null;
					fragmentState1 = new CouponFragment();
					b.putInt("state", 1);
					// Only the first tab receives the useCoupon marker; the other two are built
					// from the state value alone.
					if (!StringUtil.isEmpty(useCouponValue)) {
						b.putString("useCoupon" , useCouponValue);
					}
					fragmentState1.setArguments(b);
					fragmentTransaction.add(R.id.tabcontent, fragmentState1);
					break;
				case 1:
					currentTab = 1;
					tvTab2.setTextColor(ContextCompat.getColor(this, R.color.bg_main_color));
					tabLine2.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_color));
					if (fragmentState3 != null) {
						removeFragment(fragmentTransaction, fragmentState3);
					}
					fragmentState3 = null;
					fragmentState3 = new CouponFragment();
					b.putInt("state", 3);
					fragmentState3.setArguments(b);
					fragmentTransaction.add(R.id.tabcontent, fragmentState3);
					break;
				case 2:
					currentTab = 2;
					tvTab3.setTextColor(ContextCompat.getColor(this, R.color.bg_main_color));
					tabLine3.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_color));
					if (fragmentState2 != null) {
						removeFragment(fragmentTransaction, fragmentState2);
					}
					fragmentState2 = null;
					fragmentState2 = new CouponFragment();
					b.putInt("state", 2);
					fragmentState2.setArguments(b);
					fragmentTransaction.add(R.id.tabcontent, fragmentState2);
					break;
			}
			// The hide, remove and add steps all take effect together in this one commit.
			fragmentTransaction.commit();
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (fragmentState1 != null) {
			transaction.hide(fragmentState1);
		}
		if (fragmentState3 != null) {
			transaction.hide(fragmentState3);
		}
		if (fragmentState2 != null) {
			transaction.hide(fragmentState2);
		}
	}

	/**
	 * 切换新内容时清除旧内容，防止内部覆盖
	 */
	public void removeFragment(FragmentTransaction transaction, Fragment fragment) {
		transaction.remove(fragment);
	}

	/**
	 * 重置切换按钮颜色
	 */
	private void resetTabColors() {
		tvTab1.setTextColor(ContextCompat.getColor(this, R.color.edit_color));
		tvTab2.setTextColor(ContextCompat.getColor(this, R.color.edit_color));
		tvTab3.setTextColor(ContextCompat.getColor(this, R.color.edit_color));
		tabLine1.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
		tabLine2.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
		tabLine3.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_coupon_list_1:
			switchTab(0);
			break;

		case R.id.ic_coupon_list_2:
			switchTab(1);
			break;

		case R.id.ic_coupon_list_3:
			switchTab(2);
			break;

		default:
			break;
		}
	}
}
