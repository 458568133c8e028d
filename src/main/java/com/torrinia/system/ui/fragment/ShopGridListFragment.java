/*
 * Shows a paged grid of products for the search given in the fragment arguments, and lets the user
 * open a product or add it to the cart. onCreateView reads the key, gc_id, keyword and order
 * arguments before setupAdapter calls loadFirstPage, which sends them in a GET tagged with code 1.
 * parseShops passes each page to onDataLoaded and appends it to shopList. A cart tap from the
 * adapter posts code 8 for a logged-in user or opens LoginActivity otherwise, and onDataResponse
 * confirms success with a toast.
 */
package com.torrinia.system.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torrinia.system.R;
import com.torrinia.system.api.CartApi;
import com.torrinia.system.api.ProductListApi;
import com.torrinia.system.adapter.ShopGridAdapter;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.entity.FieldErrors;
import com.torrinia.system.entity.ShopEntity;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品列表
 */
public class ShopGridListFragment extends AbsLoadMoreFragment<GridView, ShopEntity> implements AdapterView.OnItemClickListener, ShopGridAdapter.ShopClickListener {
    private View rootView;
    private String searchKey;
    private String gcId;
    private String keyword;
    private String appKey;
    private String sortOrder;
    private PullToRefreshGridView gridView;
    private List<ShopEntity> shopList = new ArrayList<ShopEntity>();

    /**
     * 解析
     */
    private void parseShops(String response) {
        // Timestamp taken before parsing and passed along to onDataLoaded.
        long lastTime = System.currentTimeMillis();
        List<ShopEntity> list = JSON.parseArray(response, ShopEntity.class);
        onDataLoaded(list, lastTime);
        // shopList keeps every loaded page in arrival order, and buildGoodsParams looks rows up in
        // it by adapter position. An empty reply parses to null and adds nothing.
        if (list != null) {
            shopList.addAll(list);
        }
    }

    /**
     * 生成参数
     */
    private HashMap<String, String> buildGoodsParams(int position) {
        // Adds one unit of the tapped row; position must be within shopList. A row with an empty
        // product list is sent by its own id as type "goods". Otherwise the first product entry's
        // id is sent as type "product"; for example, a row holding two entries sends the first
        // entry's id.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        params.put("goods_num", "1");
        if (CollectionUtils.isEmpty(shopList.get(position).product)) {
            params.put("goods_id", shopList.get(position).id);
            params.put("type", "goods");
        } else {
            params.put("goods_id", shopList.get(position).product.get(0).id);
            params.put("type", "product");
        }
        return params;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.shop_grid_list);
    }

    /**
     * 绑定事件
     */
    private void bindEvents() {
        gridView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
        gridView.setScrollingWhileRefreshingEnabled(true);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 生成适配器
     */
    private void setupAdapter() {
        // Starts with no data; rows arrive through onDataLoaded. The cart listener is set before
        // the first request, so taps reach onShopClick.
        adapter = new ShopGridAdapter(null, getActivity());
        ((ShopGridAdapter) adapter).setListener(this);
        gridView.getRefreshableView().setAdapter(adapter);
        gridView.setRefreshing();
        loadFirstPage();
    }

    @Override
    public PullToRefreshAdapterViewBase<GridView> getPullToRefreshView() {
        return gridView;
    }

    @Override
    public void onShopClick(int position) {
        if (config.isLogin) {
            // Request code 8 routes the reply to the success toast in onDataResponse.
            requestPost(CartApi.getJoinCartUrl(), buildGoodsParams(position), 8);
        } else {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    @Override
    protected void onFieldErrors(FieldErrors errors, int requestCode) {
        super.onFieldErrors(errors, requestCode);
    }

    @Override
    protected void loadFirstPage() {
        // Uses the current pager page and page size 10, together with the search fields read from
        // the arguments in onCreateView.
        requestGet(ProductListApi.getProductListUrl(searchKey, "" + pager.getPage(),
                10 + "", gcId, keyword, sortOrder, false), 1);
    }

    @Override
    public void onDataResponse(String response, int requestCode) {
        super.onDataResponse(response, requestCode);
        switch (requestCode) {
            case 1:
                parseShops(response);
                break;
            case 8: {
                Toast.makeText(getActivity(), "添加购物车成功", Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shop_grid_list, null);
        // Config is loaded here because cart requests read its login keys.
        config = PreferenceStore.loadConfig(getActivity());
        initViews();
        bindEvents();
        // Arguments must be read before setupAdapter, whose loadFirstPage puts them in the URL;
        // getArguments must not be null.
        Bundle bundle = getArguments();
        searchKey = bundle.getString("key");
        gcId = bundle.getString("gc_id");
        keyword = bundle.getString("keyword");
        appKey = bundle.getString("appkey");
        sortOrder = bundle.getString("order");

        setupAdapter();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions have no header offset, so position indexes the adapter directly. An
        // out-of-range position or a null item does nothing.
        if (adapter != null && position < adapter.getCount()) {
            ShopEntity mShopEntity = adapter.getItem(position);
            if (mShopEntity != null) {
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("goods_id", mShopEntity.id);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads config so that a login done in LoginActivity applies to the next cart tap.
        if (getActivity() != null)
            config = PreferenceStore.loadConfig(getActivity());
    }
}
