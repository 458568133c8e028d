/*
 * Shows one filtered, paged list of the user's orders, and lets each row be cancelled, confirmed
 * as received or opened in detail. The filter comes from the int "order" argument read in
 * onCreateView, which buildListParams sends as order_type. loadFirstPage posts the list request as
 * code 1, and parseOrders passes the rows to the base class's onDataLoaded. Cancel (code 2) and
 * confirm receipt (code 4) post with the row index carried along and return through
 * onDataResponseWithCode, which either relabels the row under order type 0 or removes it. Opening
 * a row's detail uses request code 2016 and the remembered clickedPosition, and a RESULT_OK reply
 * updates that row the same way.
 */
package com.torrinia.system.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.R;
import com.torrinia.system.api.OrderApi;
import com.torrinia.system.adapter.MyOrderAdapter;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.entity.OrderListEntity;
import com.torrinia.system.ui.activity.OrderDetailActivity;

import java.util.HashMap;
import java.util.List;

public class MyOederFragment extends AbsLoadMoreFragment<ListView, OrderListEntity> implements
        AdapterView.OnItemClickListener, MyOrderAdapter.OnOrderActionListener {
    private PullToRefreshListView listView;
    private View rootView;
    /**
     * Filter from the "order" argument, 0 to 3. Under 0, rows that are acted on stay in place with
     * a new status; under any other value they are removed.
     */
    private int orderType;
    /**
     * Last parsed page, used only to decide whether to show the empty view.
     */
    private List<OrderListEntity> orders;
    /**
     * dataList index of the row whose detail was opened, read back when request 2016 returns.
     */
    private int clickedPosition;
    private TextView emptyText;
    /**
     * True until the first reply is parsed; only that first reply can switch to the empty message.
     */
    private boolean firstLoad = true;

    /**
     * 初始化控件
     */
    private void initViews(LayoutInflater inflater) {
        // Inflated with no parent and returned from onCreateView, so the fragment manager attaches
        // it.
        rootView = inflater.inflate(R.layout.fragment_my_order, null);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_my_order);
        emptyText = (TextView) rootView.findViewById(R.id.tv_no_data);
    }

    private void parseOrders(String json) {
        // Timestamp taken before parsing and passed with the rows to onDataLoaded.
        long lastTime = System.currentTimeMillis();
        orders = JSON.parseArray(json, OrderListEntity.class);
        // An empty first page swaps the list for the no-data text. Empty later pages, such as a
        // refresh or the next page, leave the list visible.
        if (firstLoad && CollectionUtils.isEmpty(orders)) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        firstLoad = false;
        onDataLoaded(orders, lastTime);
    }

    /**
     * Shared by cancel and confirm receipt: the login keys plus the row's order id. An
     * out-of-range position leaves order_id out, but the request is still sent.
     */
    private HashMap<String, String> buildCancelParams(int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        if (!CollectionUtils.isEmpty(dataList) && position < dataList.size()) {
            params.put("order_id", dataList.get(position).id);
        }
        return params;
    }

    /**
     * 绑定事件
     */
    private void bindEvents() {
        // The cast requires this fragment to be a refresh listener through its base class. The
        // adapter cast below needs setupAdapter to have run first.
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
        listView.setScrollingWhileRefreshingEnabled(true);
        listView.setOnItemClickListener(this);
        ((MyOrderAdapter) adapter).setOnOrderActionListener(this);
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // setRefreshing shows the pull-to-refresh indicator before loadFirstPage sends the first
        // request.
        if (getActivity() != null) {
            adapter = new MyOrderAdapter(getActivity());
            listView.getRefreshableView().setAdapter(adapter);
            listView.setRefreshing();
            loadFirstPage();
        }
    }

    @Override
    protected PullToRefreshAdapterViewBase<ListView> getPullToRefreshView() {
        return listView;
    }


    @Override
    public void onCancel(int position) {
        showLoading();
        requestPostWithCode(OrderApi.getCancelOrderUrl(), buildCancelParams(position), 2, position);
    }

    @Override
    protected void loadFirstPage() {
        // Posts the list request for the pager's current page with page size 10 and the order_type
        // filter; code 1 routes the reply to parseOrders.
        requestPost(OrderApi.getOrderListUrl("" + pager.getPage(), 10 +
                ""), buildListParams(orderType), 1);
    }

    @Override
    public void onPay(int position) {
        // position comes from the adapter and is used directly as a dataList index. It is saved in
        // clickedPosition before the detail screen opens, so onActivityResult can find the row.
        if (getActivity() != null && !CollectionUtils.isEmpty(dataList) && position <= dataList.size()) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("id", dataList.get(position).id);
            clickedPosition = position;
            getActivity().startActivityForResult(intent, 2016);
        }
    }

    @Override
    protected void onDataResponse(String response, int requestCode) {
        // Only code 1, the list request, is handled here; cancel and confirm replies come through
        // onDataResponseWithCode.
        super.onDataResponse(response, requestCode);
        switch (requestCode) {
            case 1:
                parseOrders(response);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDataResponseWithCode(String response, int requestCode, int position) {
        super.onDataResponseWithCode(response, requestCode, position);
        // Loading is hidden for every code before dispatching. position is the index sent with the
        // request, and it is checked again because the list may have changed while the request was
        // out.
        hideLoading();
        switch (requestCode) {
            case 2: {
                Toast.makeText(getActivity(), "取消订单成功", Toast.LENGTH_SHORT).show();

                if (!CollectionUtils.isEmpty(dataList) && position < dataList.size()) {
                    // Under type 0 a cancelled row stays with status "5" and its matching
                    // status_name; under other types it is removed from the list.
                    if (orderType == 0) {
                        dataList.get(position).order_status = "5";
                        dataList.get(position).status_name = "已取消";
                    } else {
                        dataList.remove(position);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 4: {
                Toast.makeText(getActivity(), "收货成功", Toast.LENGTH_SHORT).show();

                if (!CollectionUtils.isEmpty(dataList) && position < dataList.size()) {
                    // Receipt confirmed: under type 0 the row gets status "6" and its matching
                    // status_name; under other types it is removed.
                    if (orderType == 0) {
                        dataList.get(position).order_status = "6";
                        dataList.get(position).status_name = "已完成";
                    } else {
                        dataList.remove(position);
                    }
                    adapter.notifyDataSetChanged();
                }

                break;
            }
        }
    }

    @Override
    public void onConfirmReceipt(int position) {
        showLoading();
        requestPostWithCode(OrderApi.getConfirmOrderUrl(), buildCancelParams(position), 4, position);
    }

    /**
     * Maps the filter 0 to 3 onto the same digit as order_type; for example, 2 gives order_type
     * "2". Any other value sends only ukey and pwkey, with no filter.
     */
    public HashMap<String, String> buildListParams(int fragmentNum) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        switch (fragmentNum) {
            case 0:
                params.put("order_type", "0");
                break;
            case 1:
                params.put("order_type", "1");
                break;
            case 2:
                params.put("order_type", "2");
                break;
            case 3:
                params.put("order_type", "3");
                break;
            default:
                break;
        }
        return params;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 2016 changes anything; the returned Intent is not read.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2016: {
                    if (!CollectionUtils.isEmpty(dataList) && clickedPosition < dataList.size()) {
                        if (orderType == 0) {
                            OrderListEntity entity = dataList.get(clickedPosition);
                            // Under type 0 the new state is inferred from the old status. "1" or
                            // "2" becomes "5", and "3" or "11" becomes "6", each with its matching
                            // status_name. Any other status is left as it is, and under other
                            // types the row is removed whatever its status.
                            if ("2".equals(entity.order_status) || "1".equals(entity
                                    .order_status)) {
                                entity.order_status = "5";
                                entity.status_name = "已取消";
                            } else if ("3".equals(entity.order_status) || "11".equals(entity
                                    .order_status)) {
                                entity.order_status = "6";
                                entity.status_name = "已完成";
                            }
                        } else {
                            dataList.remove(clickedPosition);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // 在此区分，根据订单代号加载数据
        Bundle bundle = getArguments();
        // Arguments must be set before the view is created; a missing "order" key reads as 0. The
        // three calls below must keep this order: initViews finds listView, setupAdapter needs
        // listView, and bindEvents needs the adapter.
        orderType = bundle.getInt("order");

        initViews(inflater);
        setupAdapter();
        bindEvents();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() != null && !CollectionUtils.isEmpty(dataList) && position <= dataList.size()) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            // The list reports positions one higher than dataList indexes, so position - 1 is used
            // here and is also the index kept in clickedPosition.
            intent.putExtra("id", dataList.get(position - 1).id);
            clickedPosition = position - 1;
            getActivity().startActivityForResult(intent, 2016);
        }
    }
}
