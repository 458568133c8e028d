/*
 * Lists the goods of one order, received as a Serializable list under the "data" extra. Tapping a
 * row opens ShopDetailActivity with that item's goods_id.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrinia.system.R;
import com.torrinia.system.adapter.OrderDetailAdapter;
import com.torrinia.system.entity.OrderDetailListEntity;
import com.torrinia.system.util.CollectionUtils;

import java.util.List;

public class OrderShopListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView goodsListView;

    private OrderDetailAdapter goodsAdapter;

    private List<OrderDetailListEntity> orderGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_shop);
        // The list is the one OrderDetailActivity put under "data"; it is null when the extra is
        // absent.
        orderGoods = (List<OrderDetailListEntity>) getIntent().getSerializableExtra("data");
        findViews();
        initTopBarListener();
        setupList();
    }

    private void findViews() {
        initViews();
        showBackButton();
        showTitle("订单商品");
        goodsListView = (ListView) findViewById(R.id.lv_shop);
    }

    /**
     * A null or empty list leaves the ListView with no adapter and no click listener, so
     * onItemClick never fires.
     */
    private void setupList() {
        if (!CollectionUtils.isEmpty(orderGoods)) {
            goodsAdapter = new OrderDetailAdapter(orderGoods, this);
            goodsListView.setAdapter(goodsAdapter);
            goodsListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes orderGoods directly, because no header is added to this ListView.
        OrderDetailListEntity entity = orderGoods.get(position);
        if (entity != null) {
            Intent intent = new Intent(this, ShopDetailActivity.class);
            intent.putExtra("goods_id", entity.goods_id);
            startActivity(intent);
        }
    }
}
