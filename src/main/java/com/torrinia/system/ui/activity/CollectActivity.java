/*
 * A paged grid of the user's favourites, built on AbsLoadMoreActivity. Each onResume resets paging
 * to page 1, installs a new CollectAdapter and requests the list with code 1. onStringResult
 * parses that JSON array into CollectEntity items and hands it to onLoadComplete. A long press
 * asks for confirmation and sends a delete with code 5, and the adapter's cart button posts code
 * 3. All three replies are dispatched by code in onStringResult.
 */
package com.torrinia.system.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torrinia.system.R;
import com.torrinia.system.api.CartApi;
import com.torrinia.system.api.FavoriteApi;
import com.torrinia.system.adapter.CollectAdapter;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.entity.CollectEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏列表
 *
 */
public class CollectActivity extends AbsLoadMoreActivity<GridView, CollectEntity> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CollectAdapter.OnCartClickListener {

	private PullToRefreshGridView collectGrid;

	private Dialog deleteDialog;

	private List<CollectEntity> collectList;

	/**
	 * Set on each long press and read later by the shared dialog callback and the code 5 reply.
	 * The dialog is created once, so its callback reads this field instead of keeping its own
	 * position.
	 */
	private int deletePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
	}

	private void initView() {
		initViews();
		showBackButton();
		showTitle("我的收藏");
		collectGrid = (PullToRefreshGridView) findViewById(R.id.lv_collect);
	}

	@Override
	public void initTopBarListener() {
		super.initTopBarListener();
		setClickListeners();
		collectGrid.getRefreshableView().setOnItemLongClickListener(this);
		((CollectAdapter) adapter).setOnCartClickListener(CollectActivity.this);
		collectGrid.setOnItemClickListener(this);
		collectGrid.setOnRefreshListener(this);
		collectGrid.setScrollingWhileRefreshingEnabled(true);
	}

	//添加到购物车
	@Override
	public void onCartClick(int index) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ukey", config.ukey);
		params.put("pwkey", config.pwkey);
		params.put("goods_num", "1");
		if (!CollectionUtils.isEmpty(items.get(index).data.product)) {
			params.put("goods_id", items.get(index).data.product.get(0).id);
			params.put("type", "product");
		} else {
			params.put("goods_id", items.get(index).data.id);
			params.put("type", "goods");
		}
		postRequest(CartApi.getJoinCartUrl(), params, 3);
	}


	@Override
	protected void onStringResult(String result, int code) {
		super.onStringResult(result, code);
		switch (code) {
			case 1:
				parseCollectList(result);
				break;
			// 添加至购物车
			case 3:
				Toast.makeText(this, "添加购物车成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				dismissLoadingDialog();
				// The item is removed only after the server confirms. The bounds check skips
				// removal when the list was reloaded or shrank in the meantime.
				if (!CollectionUtils.isEmpty(items) && deletePosition < items.size()) {
					items.remove(deletePosition);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	private void parseCollectList(String result) {
		long time = System.currentTimeMillis();
		collectList = JSON.parseArray(result, CollectEntity.class);
		onLoadComplete(collectList, time);
	}

	@Override
	public PullToRefreshAdapterViewBase<GridView> getListView() {
		return collectGrid;
	}


	public void showDetail(int index) {
		CollectEntity entity = items.get(index);
		if (entity != null) {
			Intent detailIntent = new Intent(CollectActivity.this, ShopDetailActivity.class);
			detailIntent.putExtra("goods_id", entity.data.id);
			startActivity(detailIntent);
		}
	}

	@Override
	protected void loadData() {
		String ukey = config.ukey;
		String pwkey = config.pwkey;
		// The page number comes from the inherited pager. The page size is fixed at 10, and the
		// reply arrives with code 1.
		String page = pager.getPage() + "";
		String pageSize = 10 + "";
		String url = FavoriteApi.getFavoriteListUrl(ukey, pwkey, page, pageSize);
		getRequest(url, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showDetail(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is recorded before the dialog is shown, so a reused dialog acts on the
		// latest pressed item.
		deletePosition = position;
		if (deleteDialog == null) {
			deleteDialog = DialogHelper.createConfirmDialog(this, "确定删除该收藏商品?", new DialogHelper.DialogCallback() {
				@Override
				public void onAction() {
					// The check runs again at confirm time, because resetAndRefresh can set items
					// to null between the press and the confirm.
					if (!CollectionUtils.isEmpty(items) && deletePosition < items.size()) {
						String url = FavoriteApi.getFavoriteDelUrl(config.ukey, config.pwkey, items.get(deletePosition).id);
						getRequest(url, 5);
						// handleResponse or handleError dismisses this dialog when the reply
						// arrives.
						showLoadingDialog();
					}
					deleteDialog.dismiss();
				}
			});
		}
		deleteDialog.show();
		// Returning true consumes the long press, so onItemClick does not also open the detail
		// page.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen reloads from page 1, so favourites changed elsewhere show up.
		resetAndRefresh();
		initTopBarListener();
	}
	
	private void resetAndRefresh() {
		// Clearing items and setting page 1 makes the next load start a fresh list. setRefreshing
		// shows the pull-to-refresh indicator while the request runs.
		items = null;
		pager.setPage(1);
		adapter = new CollectAdapter(this);
		collectGrid.getRefreshableView().setAdapter(adapter);
		collectGrid.setRefreshing();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// The confirm dialog is dismissed before super.onDestroy so its window does not stay
		// attached after the activity ends.
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		super.onDestroy();
	}
	
}
