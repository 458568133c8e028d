/*
 * Flash-sale screen that loads pages of PanicEntity through the AbsLoadMoreActivity pager and
 * shows a countdown in a list header. setupAdapter creates the adapter, starts the refresh
 * indicator and calls loadData. Its request (code 1) returns through onStringResult to
 * handlePanicList, which hands the page to onLoadComplete. On the first non-empty page,
 * handlePanicList also starts the countdown from the first item's end_time. Item taps open
 * ShopDetailActivity, and cart taps either post an add-to-cart request (code 3) or open
 * LoginActivity when not logged in.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.R;
import com.torrinia.system.adapter.PanicGoodsAdapter;
import com.torrinia.system.api.CartApi;
import com.torrinia.system.api.PromotionApi;
import com.torrinia.system.entity.PanicEntity;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.DateUtil;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.wibget.CountDownTimerView;

import java.util.HashMap;
import java.util.List;

public class PanicBuyingActivity extends AbsLoadMoreActivity<ListView, PanicEntity> implements PanicGoodsAdapter.OnItemActionListener {

    private PullToRefreshListView refreshListView;

    private CountDownTimerView countDownView;

    private View headerView;

    /**
     * Holds only the most recently parsed page; click handlers read items from the base class
     * instead.
     */
    private List<PanicEntity> panicList;

    /**
     * Makes sure the countdown is set and started once, not again on later pages or refreshes.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic);
        findViews();
        setupAdapter();
        initTopBarListener();

    }

    private void findViews() {
        initViews();
        showBackButton();
        showTitle("掌上秒杀");
        headerView = LayoutInflater.from(this).inflate(R.layout.panic_head, null);
        refreshListView = (PullToRefreshListView) findViewById(R.id.home_list);
        countDownView = (CountDownTimerView) headerView.findViewById(R.id.home_countdown_timer);
        refreshListView.getRefreshableView().addHeaderView(headerView);
    }



    @Override
    public PullToRefreshAdapterViewBase<ListView> getListView() {
        return refreshListView;
    }

    @Override
    protected void loadData() {
        String ukey = config.ukey;
        String pwkey = config.pwkey;
        // The page number comes from the base class pager, and the page size is fixed at 10.
        String page = "" + pager.getPage();
        String pagesize = 10 + "";
        getRequest(PromotionApi.getZkTimeUrl(ukey, pwkey, page, pagesize), 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // config is reloaded on every resume, so onCartClick sees the login state after the user
        // returns from LoginActivity.
        config = PreferenceStore.loadConfig(this);
    }

    private void handlePanicList(String json) {
        long currentTime = System.currentTimeMillis();
        panicList = JSON.parseArray(json, PanicEntity.class);
        onLoadComplete(panicList, currentTime);
        // the countdown is started once, from the first item's time left
        if (firstLoad && panicList != null && !panicList.isEmpty()) {
            // This is the time left in milliseconds from the load time until the first item's
            // end_time; its split's first four entries feed setTime.
            long duration = DateUtil.parseDateTime(panicList.get(0).end_time) - currentTime;
            int[] timeArray = DateUtil.splitDuration(duration);
            if (timeArray != null && timeArray.length > 0) {
                countDownView.setTime(timeArray[0], timeArray[1], timeArray[2], timeArray[3]);
                countDownView.start();
            }
            firstLoad = false;
        }



    }

    @Override
    protected void onStringResult(String json, int statusCode) {
        super.onStringResult(json, statusCode);
        switch (statusCode) {
            case 1:
                handlePanicList(json);
                break;
            case 3:
                Toast.makeText(PanicBuyingActivity.this, "添加购物车成功", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();

        ((PanicGoodsAdapter) adapter).setListener(this);
        refreshListView.setOnRefreshListener(this);
        refreshListView.setScrollingWhileRefreshingEnabled(true);

    }

    @Override
    public void onCartClick(int position) {
        if (config.isLogin) {
            // Code 3 makes onStringResult show the added-to-cart toast.
            postRequest(CartApi.getJoinCartUrl(), buildGoodsParams(position), 3);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * goods_id and type are added only when items has a non-null entry at position; the count is
     * always "1".
     */
    private HashMap<String, String> buildGoodsParams(int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        params.put("goods_num", "1");
        if (!CollectionUtils.isEmpty(items) && items.get(position) != null) {
            params.put("goods_id", items.get(position).goods_id);
            params.put("type", "goods");
        }

        return params;
    }

    @Override
    public void onItemClick(int position) {
       openGoodsDetail(position);
    }

    public void openGoodsDetail(int position) {
        // Reads from items, the list the base class keeps, rather than panicList, which holds only
        // the latest page.
        PanicEntity entity = items.get(position);
        if (entity != null) {
            Intent intent = new Intent(PanicBuyingActivity.this, ShopDetailActivity.class);
            intent.putExtra("goods_id", entity.goods_id);
            intent.putExtra("active_id", entity.p_id);
            intent.putExtra("promo", "time");
            intent.putExtra("panic", "panic");
            startActivity(intent);
        }
    }

    private void setupAdapter() {
        adapter = new PanicGoodsAdapter(panicList, this);
        refreshListView.getRefreshableView().setAdapter(adapter);
        // Shows the refresh indicator while the first page loads; loadData then sends the actual
        // request.
        refreshListView.setRefreshing();
        loadData();
    }

}
