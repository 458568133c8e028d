/*
 * Lists first-level categories and drives the second-level list in the right container. Each
 * onCreateView requests the categories with request code 1. The reply is parsed into
 * FirstClassEntity items and shown with a CategoryAdapter. The first item's id is passed as "id"
 * to a new ClassRightFragment that replaces R.id.right. Tapping a different row selects it and
 * replaces the right fragment with one for that row's id.
 */
package com.torrinia.system.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.adapter.CategoryAdapter;
import com.torrinia.system.api.GoodsTypeApi;
import com.torrinia.system.entity.FirstClassEntity;
import com.torrinia.system.util.CollectionUtils;

import java.util.List;

public class ClassLeftFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View rootView;
	private FragmentManager childFragmentManager;
	private FragmentTransaction transaction;
	private ListView listView;
	// 分类适配器
	private CategoryAdapter adapter;
	// 分类数据源
	private List<FirstClassEntity> classes;

	private void findViews() {
		listView = (ListView) rootView.findViewById(R.id.lv_class_left);
	}

	private void parseClasses(String response) {
		//将json数组解析为FirstClassEntity对象放入数据源,加载选择第一个
		classes = JSON.parseArray(response, FirstClassEntity.class);
		// Parsing and display happen together, so each reply resets the selection to the first
		// category.
		showFirstClass();
	}

	private void bindListener() {
		listView.setOnItemClickListener(this);
	}

	private void showFirstClass() {
		// A null or empty reply, or a detached fragment, leaves the list and the right container
		// unchanged.
		if (!CollectionUtils.isEmpty(classes) && getActivity() != null) {
			//生成适配器
			adapter = new CategoryAdapter(getActivity(), classes);
			//将listView与适配器结合
			listView.setAdapter(adapter);
			//取数据源中第一个一级分类的id
			String codeString = classes.get(0).id;
			//开启事务,替换右面的容器
			transaction = childFragmentManager.beginTransaction();
			ClassRightFragment classRightFragment = new ClassRightFragment();
			//将一级分类id传递给二级分类页面
			Bundle bundle = new Bundle();
			bundle.putString("id", codeString);
			classRightFragment.setArguments(bundle);
			transaction.replace(R.id.right, classRightFragment, "right");
			// The reply arrives after an asynchronous request, possibly after state has been
			// saved, where a plain commit would throw IllegalStateException.
			transaction.commitAllowingStateLoss();
		}
	}

	private void loadClasses() {
		requestGet(GoodsTypeApi.getGoodsTypeUrl(), 1);
	}

	@Override
	public void onDataResponse(String response, int requestCode) {
		switch (requestCode) {
			case 1:
				parseClasses(response);
				break;

			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_class_left, container, false);
		}
		// Uses the parent's child manager so R.id.right resolves in the parent's layout; this
		// fragment must be nested, or getParentFragment returns null.
		childFragmentManager = getParentFragment().getChildFragmentManager();
		findViews();
		bindListener();
		loadClasses();
		return rootView;
	}

	// listView的item监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			// Tapping the row that is already selected does nothing, so the right list is not
			// reloaded.
			if (adapter.getSelectedIndex() != position) {
				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
				String parentCode = adapter.getCategory(position).id;
				transaction = childFragmentManager.beginTransaction();
				ClassRightFragment classRightFragment = new ClassRightFragment();
				Bundle bundle = new Bundle();
				bundle.putString("id", parentCode);
				classRightFragment.setArguments(bundle);
				transaction.replace(R.id.right, classRightFragment, "right");
				transaction.commit();
			}
		}
	}
}
