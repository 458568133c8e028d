/*
 * Runs a checkout screen: it takes an order's total, number, id and name from intent extras, lets
 * the user pick one of two payment rows, and posts the order id with a payment id to the checkout
 * URL. When that request answers with tag 1, onStringResult starts the chosen payment. The Alipay
 * path builds and signs an order string, runs PayTask on a worker thread and posts the raw result
 * to payHandler on the main thread, which parses the status and then either opens the order list
 * or shows a toast. The WeChat path hands the order data to WeChatPayTask. payType ties the
 * selected row, the request parameters and the payment branch together, so all three must agree on
 * the values 1 and 2.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.torrinia.system.R;
import com.torrinia.system.api.CheckoutApi;
import com.torrinia.system.util.PayResult;
import com.torrinia.system.util.PaymentInfo;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.util.WeChatPayTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView zhifubaoCheck;
    private ImageView weixinCheck;
    private TextView priceText;
    /**
     * Raw total string from the "final_sum" extra; showPrice copies it into finalPrice, which both
     * payment paths read.
     */
    private String finalSum;
    private TextView orderText;
    private View zhifubaoLayout;
    private View weixinLayout;

    /**
     * Sent as order_id in the checkout request; it stays "" when the activity starts without
     * extras.
     */
    private String orderId= "";

    String orderNum = "";
    String finalPrice = "";
    /**
     * These sample values remain only when no extras arrive; otherwise shopName is overwritten and
     * productDesc is set to the same shop name.
     */
    String shopName = "测试的商品2";
    String productDesc = "该测试商品的详细描述1";


    /**
     * Written only through selectPayType, and set to 1 by setupViews.
     */
    private int payType;

    // 1 = 支付宝, 2 = 微信
    private void selectPayType(int type) {
        // The value is stored even when it is neither 1 nor 2; in that case the icons keep their
        // previous state, and buildPayParams and payByType add nothing for it.
        payType = type;
        switch (type) {
            case 1:
                zhifubaoCheck.setBackgroundResource(R.drawable.checkbox_on);
                weixinCheck.setBackgroundResource(R.drawable.checkbox_off);
                break;
            case 2:
                zhifubaoCheck.setBackgroundResource(R.drawable.checkbox_off);
                weixinCheck.setBackgroundResource(R.drawable.checkbox_on);
                break;
        }

    }

    private void setupViews() {
        //标题
        initViews();
        showBackButton();
        showTitle("收银台");


        //支付方式
        priceText = (TextView) findViewById(R.id.allPriceID);
        orderText = (TextView) findViewById(R.id.tv_order);
        zhifubaoLayout = findViewById(R.id.rl_zhifubao);
        weixinLayout = findViewById(R.id.rl_weixin);

        zhifubaoCheck = (ImageView) findViewById(R.id.check_pay_zhifubao);
        weixinCheck = (ImageView) findViewById(R.id.check_pay_weixin);

        // Starts with the first row selected, so payType already holds a handled value before any
        // submit.
        selectPayType(1);
    }


    private void showPrice() {
        priceText.setText(StringUtil.toDouble(finalSum) + "元");
        finalPrice = finalSum;
    }

    private void submitOrder() {
        String url = CheckoutApi.getPayUrl();
        Map<String, String> params = buildPayParams();
        // Tag 1 is what onStringResult matches to start the payment once the server answers; the
        // response body itself is not read.
        postRequest(url, params, 1);
    }

    private Map<String, String> buildPayParams() {
        HashMap<String, String> tmpMap = new HashMap<>();
        // ukey and pwkey come from the inherited config; payment_id is chosen by payType, and for
        // any value other than 1 or 2 the map has no payment_id.
        tmpMap.put("ukey", config.ukey);
        tmpMap.put("pwkey", config.pwkey);
        tmpMap.put("order_id", orderId);
        switch (payType){
            case 1:
                tmpMap.put("payment_id", "10");
                break;
            case 2:
                tmpMap.put("payment_id", "14");

                break;
        }
        return tmpMap;
    }

    private void payByType() {
        switch (payType) {
            case 1:
                payWithAlipay();
                break;
            case 2:
                payWithWeChat();
                break;
        }
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        orderText.setOnClickListener(this);
        zhifubaoLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
    }

    @Override
    protected void onStringResult(String result, int method) {
        // Only tag 1 is handled, and super runs first so the base handling completes before
        // payment starts.
        super.onStringResult(result, method);
        switch (method) {
            case 1:
                payByType();
                break;
        }
    }


    public void payWithAlipay() {

        // Checks the same finalPrice that goes into the order string; a value that parses to 0 or
        // less, such as "0", ends with a toast before any signing.
        double money = StringUtil.toDouble(finalPrice);
        if (money <= 0) {
            Toast.makeText(this, "付款金额最少为0.01！", Toast.LENGTH_SHORT).show();
            return;
        }

        // getString returns null for a missing extra, so a missing "order_num" or "shopName"
        // (productDesc copies shopName) is caught here.
        if (productDesc == null || orderNum == null) {
            Toast.makeText(this, "支付账单有误，请返回重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        String orderInfo = PaymentInfo.buildOrderInfo(shopName, productDesc, finalPrice, orderNum);

        String sign = PaymentInfo.getSign(orderInfo);
        // A null signature ends the attempt with no message to the user.
        if (sign == null) {
            return;
        }
        try {
            // If UTF-8 were reported unsupported, the exception is only printed and the unencoded
            // signature is used below.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Layout: the order info, then &sign="<encoded signature>"&, then the sign-type text from
        // PaymentInfo.
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + PaymentInfo.getSignType();

        // PayTask.pay blocks until the payment flow ends, so it runs off the main thread; the
        // result goes back through payHandler because toasts and startActivity belong on the main
        // thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                // what = 1 is the case payHandler parses as an Alipay result.
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在新线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Created when the activity object is constructed; onCreate registers it and payWithWeChat
     * passes it on.
     */
    final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

    public void payWithWeChat() {
        // The new instance is not kept and no further call is made on it here.
        new WeChatPayTask(this, wxApi, shopName, orderNum, finalPrice);

    }


    /**
     * Created during construction, so it is bound to the main thread's looper and handleMessage
     * runs there.
     */
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;

                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // On success, appManager finishes activities before MyOrderActivity is
                        // opened with order = 2.
                        appManager.finishActivities();
                        Intent intent = new Intent(PayActivity.this,MyOrderActivity.class);
                        intent.putExtra("order",2);
                        startActivity(intent);

                    } else {
                        // “8000”表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PayActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                // This case only shows a toast; nothing in this class sends what = 2.
                case 2: {
                    Toast.makeText(PayActivity.this, "支付环境良好", Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The two payment rows only change the selection; tv_order is the one that sends the
        // request.
        switch (v.getId()) {
            case R.id.rl_zhifubao:
                selectPayType(1);
                break;
            case R.id.rl_weixin:
                selectPayType(2);
                break;
            case R.id.tv_order:
                submitOrder();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        wxApi.registerApp("");
        // Without extras, finalSum stays null and the sample defaults remain; the extras are read
        // before setupViews so that showPrice finds finalSum.
        if (getIntent().getExtras() !=null){
            finalSum = getIntent().getExtras().getString("final_sum");
            orderNum = getIntent().getExtras().getString("order_num");

            shopName = getIntent().getExtras().getString("shopName");
            orderId = getIntent().getExtras().getString("order_id");
            productDesc = shopName;
        }

        // Order matters: views are found first, because initTopBarListener attaches listeners to
        // orderText and both rows, and then showPrice writes to priceText.
        setupViews();
        initTopBarListener();
        showPrice();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
