/*
 * Lists the second-level categories for the first-level id passed under "id". Each view creation
 * inflates a new layout and requests the list with request code 2. The reply is parsed into
 * FirstClassEntity items and shown through a new FirstClassAdapter.
 */
package com.torrinia.system.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.adapter.FirstClassAdapter;
import com.torrinia.system.api.GoodsTypeApi;
import com.torrinia.system.entity.FirstClassEntity;
import com.torrinia.system.util.CollectionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClassRightFragment extends BaseFragment {

	private View rootView;
	private ListView listView;
	private String classId;
	private List<FirstClassEntity> classes;
	private FirstClassAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private void findViews() {
		listView = (ListView) rootView.findViewById(R.id.class_list);
	}

	private void parseClasses(String response) {
		// 解析根据id返回的二级分类json串
		classes = JSON.parseArray(response, FirstClassEntity.class);
		showClasses();
	}

	private void showClasses() {
		// A null or empty list, or a detached fragment, keeps whatever the list already shows.
		if (!CollectionUtils.isEmpty(classes) && getActivity() != null) {

			adapter = new FirstClassAdapter(getActivity(), classes);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void loadClasses() {

		requestGet(GoodsTypeApi.getGoodsTypeByCategory(classId), 2);
	}

	@Override
	public void onDataResponse(String response, int requestCode) {
		super.onDataResponse(response, requestCode);
		switch (requestCode) {
			case 2:
				parseClasses(response);
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_class_right, null);
		findViews();
		// Arguments must be present; both places in ClassLeftFragment that create this fragment
		// set "id".
		classId = getArguments().getString("id");
		loadClasses();
		return rootView;
	}
}
