/*
 * Shows the user's coupons filtered by the "state" argument. When "useCoupon" is non-empty, a
 * tapped coupon is returned to the calling activity as its result. Each onResume shows the loading
 * dialog and posts ukey, pwkey and state with request code 1. The reply is parsed into
 * CouponEntity items and shows either the empty layout or a CouponAdapter given the same state.
 * The goto button opens GetCouponActivity.
 */
package com.torrinia.system.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.adapter.CouponAdapter;
import com.torrinia.system.api.TradeApi;
import com.torrinia.system.entity.CouponEntity;
import com.torrinia.system.ui.activity.GetCouponActivity;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class CouponFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View rootView;
	// 需要显示的优惠劵种类
	private int state;
	private ListView listView;
	// 优惠券数据源
	private List<CouponEntity> coupons;
	private CouponAdapter adapter;
	private TextView gotoButton;
	// 没有数据时显示的容器
	private LinearLayout emptyLayout;
	// 非空时,点击条目会将所选优惠券作为结果返回
	private String useCouponMode;

	private void bindListeners() {
		if (gotoButton != null) {
			gotoButton.setOnClickListener(this);
		}
		listView.setOnItemClickListener(this);
	}

	private void initViews(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.fragment_coupon, null);
		listView = (ListView) rootView.findViewById(R.id.lv_coupon);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.no_coupon);
		gotoButton = (TextView) rootView.findViewById(R.id.tv_coupon_goto);
	}

	private void onCouponsLoaded(String response) {
		// 将response转换成优惠券实体类的数据
		coupons = JSON.parseArray(response, CouponEntity.class);
		// An empty reply shows the empty layout even when detached; a non-empty reply while
		// detached changes nothing.
		if (CollectionUtils.isEmpty(coupons)) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else if (getActivity() != null) {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// 生成适配器,并将数据源放入adapter中,将其与listView封装
			adapter = new CouponAdapter(getActivity());
			adapter.setCoupons(coupons);
			adapter.setState(state);
			listView.setAdapter(adapter);
		}
		// handleResponse has already posted a hide; this posts another after the views are
		// updated.
		hideLoading();
	}

	private void loadCoupons() {
		showLoading();
		requestPost(TradeApi.getRedPacketUrl(), buildParams(state), 1);
	}

	// 根据传入的状态码生成对应的state不同的参数
	public HashMap<String, String> buildParams(int state) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		switch (state) {
			case 1:
				params.put("state", "1");
				break;
			case 2:
				params.put("state", "2");
				break;
			case 3:
				params.put("state", "3");
				break;
			default:
				break;
		}
		return params;
	}

	@Override
	protected void onDataResponse(String response, int requestCode) {
		super.onDataResponse(response, requestCode);
		switch (requestCode) {
			case 1:
				onCouponsLoaded(response);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_coupon_goto:
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), GetCouponActivity.class);
					startActivity(intent);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//获取传递的参数
		Bundle bundle = getArguments();
		// getInt returns 0 when "state" is absent, so no state filter is sent.
		state = bundle.getInt("state");
		useCouponMode = bundle.getString("useCoupon");

		initViews(inflater);
		bindListeners();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (getActivity() != null && !StringUtil.isEmpty(useCouponMode)) {
			if (!CollectionUtils.isEmpty(coupons)) {
				// 将选中的优惠券作为结果返回
				Intent intent = new Intent();
				// The position indexes the same list the adapter was built from. putExtra needs
				// CouponEntity to be Serializable or Parcelable.
				intent.putExtra("coupon", coupons.get(position));
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again after returning from
		// GetCouponActivity.
		loadCoupons();
	}
}
