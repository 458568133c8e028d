/*
 * Loads one order by the "id" extra and shows its address, price breakdown and goods, with actions
 * that depend on the order status. onCreate binds the views, then requestDetail posts with request
 * code 3. onStringResult sends code 3 to parseDetail, which fills orderEntity and passes it to
 * bindOrderDetail. Cancel (code 2) and confirm receipt (code 4) both reuse buildCancelParams, so
 * they need orderEntity to be loaded first. When either response arrives, the screen closes with
 * result code -1. The pay button's current text decides whether a tap confirms receipt or opens
 * PayActivity with the computed total.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.api.OrderApi;
import com.torrinia.system.entity.OrderDetailEntity;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.PreciseMath;
import com.torrinia.system.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This line is always shown or hidden together with bottomBar.
     */
    private View bottomLine;

    /**
     * This is the row of up to three thumbnails, used when the order has more than one item;
     * tapping it opens the full goods list.
     */
    private View goodsLayout;

    /**
     * This row shows the lone item's details when the order has exactly one item.
     */
    private View singleGoodsLayout;

    private ImageView singleGoodsImage;

    private TextView addressText;

    private TextView nameText;

    private TextView orderNumText;

    private TextView orderStatusText;

    private TextView goodsNameText;

    private TextView goodsSpecText;

    private TextView goodsPriceText;

    private TextView goodsNumText;

    private View payLayout;

    private View billLayout;

    private TextView phoneText;

    private TextView goodsNumTotalText;

    private ImageView goodsImage1;

    private ImageView goodsImage2;

    private ImageView goodsImage3;

    private TextView freightText;

    private TextView orderPriceText;

    private TextView paymentText;

    private TextView deliveryText;

    private TextView billStateText;

    private TextView voucherPriceText;

    private RelativeLayout bottomBar;

    private TextView cancelOrderButton, payButton;

    /**
     * Only parseDetail sets this. The click handlers and buildCancelParams read it, so they rely
     * on the detail response having arrived.
     */
    private OrderDetailEntity orderEntity;

    private TextView allPriceText;

    private TextView orderTimeText;

    /**
     * Read from the "id" extra; it stays null when the intent has no extras and is then sent as-is
     * by buildDetailParams.
     */
    private String orderId;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * bindOrderDetail parses these from the entity; the displayed total is payable plus freight
     * minus promotions.
     */
    private Float payableAmount, promotionsAmount, freightAmount;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_goods:
                Intent detailIntent = new Intent(OrderDetailActivity.this, OrderShopListActivity.class);
                Bundle bundle = new Bundle();
                // The goods list travels as a Serializable under "data", the key
                // OrderShopListActivity reads back.
                bundle.putSerializable("data", (Serializable) orderEntity.goods_list);
                detailIntent.putExtras(bundle);
                startActivity(detailIntent);
                break;
            case R.id.bt_cancel_order:
                showLoadingDialog();
                // Code 2 marks this response as the cancel reply in onStringResult.
                postRequest(OrderApi.getCancelOrderUrl(), buildCancelParams(), 2);
                break;
            case R.id.bt_pay:
                // One button serves two actions: bindOrderDetail sets its text, and the text is
                // compared here to pick the action. Any other text does nothing.
                TextView textView = (TextView) v;
                String txt = textView.getText().toString();
                if ("确认收货".equals(txt)) {
                    confirmReceipt();
                } else if ("去支付".equals(txt)){
                    Intent intent = new Intent(OrderDetailActivity.this, PayActivity.class);
                    // This is the same total shown in allPriceText, passed as a string; for
                    // example, payable 100, freight 10 and promotions 5 give 105.
                    intent.putExtra("final_sum", "" + PreciseMath.add2(PreciseMath.add2(payableAmount, freightAmount), -promotionsAmount));
                    intent.putExtra("order_num", orderEntity.order_no);
                    intent.putExtra("order_id", orderEntity.order_id);
                    // A fixed shop name is used when the first item or its name is null.
                    if (orderEntity.goods_list.get(0) != null && orderEntity.goods_list.get(0).name != null){
                        intent.putExtra("shopName", orderEntity.goods_list.get(0).name);
                    } else {
                        intent.putExtra("shopName", "示例商城");
                    }
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        if (getIntent().getExtras() != null) {
            orderId = getIntent().getExtras().getString("id");
        }

        // Views and listeners must be ready before the detail request, because its response is
        // bound straight into these views.
        findViews();
        initTopBarListener();
        requestDetail();

    }

    private void findViews() {
        initViews();
        showBackButton();
        showTitle("订单详情");
        goodsLayout = findViewById(R.id.rl_goods);
        singleGoodsLayout = findViewById(R.id.rl_one);
        singleGoodsImage = (ImageView) findViewById(R.id.img_good_one);
        goodsNameText = (TextView) findViewById(R.id.tv_name_one);
        goodsSpecText = (TextView) findViewById(R.id.tv_spec_one);
        goodsPriceText = (TextView) findViewById(R.id.tv_price_one);
        goodsNumText = (TextView) findViewById(R.id.tv_num_one);
        payLayout = findViewById(R.id.rl_pay);
        billLayout = findViewById(R.id.rl_bill);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        goodsNumTotalText = (TextView) findViewById(R.id.tv_num);
        goodsImage1 = (ImageView) findViewById(R.id.img_good_1);
        goodsImage2 = (ImageView) findViewById(R.id.img_good_2);
        goodsImage3 = (ImageView) findViewById(R.id.img_good_3);
        freightText = (TextView) findViewById(R.id.tv_freight_price);
        allPriceText = (TextView) findViewById(R.id.allPriceID);
        orderPriceText = (TextView) findViewById(R.id.tv_order_price);
        paymentText = (TextView) findViewById(R.id.tv_way);
        deliveryText = (TextView) findViewById(R.id.tv_delivery);
        billStateText = (TextView) findViewById(R.id.tv_bill_state);
        voucherPriceText = (TextView) findViewById(R.id.tv_voucher_price);
        cancelOrderButton = (TextView) findViewById(R.id.bt_cancel_order);
        payButton = (TextView) findViewById(R.id.bt_pay);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom);
        bottomLine = findViewById(R.id.bottom_line);
        orderTimeText = (TextView) findViewById(R.id.order_time);
        orderNumText = (TextView) findViewById(R.id.tv_order_num);
        orderStatusText = (TextView) findViewById(R.id.tv_order_status);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        cancelOrderButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
    }

    /**
     * Case 2 has no break and falls into case 4. So cancel and confirm receipt both dismiss the
     * dialog, return result -1 (Activity.RESULT_OK) and finish.
     */
    @Override
    protected void onStringResult(String json, int statusCode) {
        super.onStringResult(json, statusCode);
        switch (statusCode) {
            case 2:
                //取消订单请求
            case 4:
                dismissLoadingDialog();
                setResult(-1, new Intent());
                finish();
                break;
            case 3:
                //获取订单详情
                parseDetail(json);
                break;
            default:
                break;
        }
    }

    /**
     * The loading dialog shown by requestDetail is dismissed only after binding has finished.
     */
    private void parseDetail(String json) {
        orderEntity = JSON.parseObject(json, OrderDetailEntity.class);
        bindOrderDetail(orderEntity);
        dismissLoadingDialog();
    }

    private void requestDetail() {
        showLoadingDialog();
        // Code 3 sends the response to parseDetail.
        postRequest(OrderApi.getOrderDetailUrl(), buildDetailParams(), 3);
    }

    private HashMap<String, String> buildDetailParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        params.put("id", orderId);
        return params;
    }

    /**
     * Used for both cancel and confirm receipt; it sends orderEntity.id as "order_id", not the
     * orderId extra.
     */
    private HashMap<String, String> buildCancelParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        params.put("order_id", orderEntity.id);
        return params;
    }

    /**
     * The order status picks the bottom bar. Status "2" shows pay and cancel. Status "1" or "4"
     * shows only cancel, and only when pay_type is "0"; otherwise it hides the bar. Status "3" or
     * "11" shows confirm receipt, and every other status hides the bar. A null entity leaves the
     * view untouched.
     */
    private void bindOrderDetail(OrderDetailEntity entity) {
        if (entity != null) {
            if ("2".equals(entity.order_status)) {
                //待付款
                bottomBar.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.VISIBLE);
                payButton.setText("去支付");
                cancelOrderButton.setVisibility(View.VISIBLE);
                cancelOrderButton.setText("取消订单");
                cancelOrderButton.setEnabled(true);
            } else if ("4".equals(entity.order_status) || "1".equals(entity.order_status)) {
                bottomBar.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                if ("0".equals(entity.pay_type)) {
                    cancelOrderButton.setText("取消订单");
                    cancelOrderButton.setVisibility(View.VISIBLE);
                    cancelOrderButton.setEnabled(true);
                } else {
                    bottomBar.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                }
            } else if ("3".equals(entity.order_status) || "11".equals(entity.order_status)) {
                //待收货
                bottomLine.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                payButton.setText("确认收货");
                payButton.setVisibility(View.VISIBLE);
                payButton.setTag("receipt");
            } else {
                bottomBar.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
            }

            // These strings must be numeric, because Float.valueOf throws NumberFormatException on
            // other input.
            payableAmount = Float.valueOf(entity.payable_amount);
            promotionsAmount = Float.valueOf(entity.promotions);
            freightAmount = Float.valueOf(entity.real_freight);
            voucherPriceText.setText("￥" + promotionsAmount);
            // For example, payable 50.5, freight 8 and promotions 3.5 display as the total of 55.
            allPriceText.setText("￥" + PreciseMath.add2(PreciseMath.add2(payableAmount, freightAmount), -promotionsAmount));
            freightText.setText("￥" + freightAmount);
            orderPriceText.setText("￥" + payableAmount);
            paymentText.setText(entity.payment);
            orderNumText.setText("订单号：" + entity.order_no);
            orderStatusText.setText(entity.status_name);
            orderTimeText.setText(entity.create_time);
            nameText.setText(entity.accept_name);
            // The address is a plain concatenation of province, city, area and street, with no
            // separators.
            addressText.setText(entity.province_str + entity.city_str + entity.area_str + entity.address);
            phoneText.setText(entity.mobile);
            // Exactly one item fills the single row with image, name, spec, price and quantity.
            // More than one item fills the thumbnail row instead. An empty list changes neither
            // row.
            if (entity.goods_list.size() == 1) {
                goodsLayout.setVisibility(View.GONE);
                singleGoodsLayout.setVisibility(View.VISIBLE);
                imageLoader.displayImage("http://www.shop.example/" + entity.goods_list.get(0).img, singleGoodsImage, ImageOptions.getOptions(R.drawable.bg_no_img), null);
                goodsNameText.setText(entity.goods_list.get(0).name);
                // The spec line appears only when product_id is non-empty and not "0".
                if (!"0".equals(entity.goods_list.get(0).product_id) && !StringUtil.isEmpty(entity.goods_list.get(0).product_id)) {
                    goodsSpecText.setVisibility(View.VISIBLE);
                    goodsSpecText.setText(entity.goods_list.get(0).value);
                } else {
                    goodsSpecText.setVisibility(View.GONE);
                }
                goodsPriceText.setText("￥" + entity.goods_list.get(0).goods_price);
                goodsNumText.setText("X" + entity.goods_list.get(0).goods_nums);
            } else if (entity.goods_list.size() > 1) {
                goodsLayout.setVisibility(View.VISIBLE);
                singleGoodsLayout.setVisibility(View.GONE);
                goodsImage1.setVisibility(View.VISIBLE);
                imageLoader.displayImage("http://www.shop.example/" + entity.goods_list.get(0).img, goodsImage1, ImageOptions.getOptions(R.drawable.bg_no_img), null);
                if (entity.goods_list.size() > 1) {
                    goodsImage2.setVisibility(View.VISIBLE);
                    imageLoader.displayImage("http://www.shop.example/" + entity.goods_list.get(1).img, goodsImage2, ImageOptions.getOptions(R.drawable.bg_no_img), null);
                }

                if (entity.goods_list.size() > 2) {
                    goodsImage3.setVisibility(View.VISIBLE);
                    imageLoader.displayImage("http://www.shop.example/" + entity.goods_list.get(2).img, goodsImage3, ImageOptions.getOptions(R.drawable.bg_no_img), null);
                }

                // The count sums goods_nums over every item, not just the three with thumbnails;
                // for example, quantities 2, 1 and 3 show "共6件". Each value must parse as an
                // integer.
                int num = 0;
                for (int i = 0; i < entity.goods_list.size(); i++) {
                    num = num + Integer.valueOf(entity.goods_list.get(i).goods_nums);

                }
                goodsNumTotalText.setText("共" + num + "件");
            }

        }
    }

    /**
     * Code 4 makes the response close the screen through the same path as cancel.
     */
    public void confirmReceipt() {
        showLoadingDialog();
        postRequest(OrderApi.getConfirmOrderUrl(), buildCancelParams(), 4);
    }
}
