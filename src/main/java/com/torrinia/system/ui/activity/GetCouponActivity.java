/*
 * Shows the coupons that can be exchanged and lets the user trade points for one. The list is
 * fetched on create as loader 2 and bound to a CouponExchangeAdapter, whose get callback opens a
 * confirmation dialog. Opening that dialog also requests the user's current points as loader 1,
 * and these are written into the dialog when they arrive; confirming sends the exchange request as
 * loader 3. All three replies are routed through onStringResult by loader id.
 */
package com.torrinia.system.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.adapter.CouponExchangeAdapter;
import com.torrinia.system.api.TradeApi;
import com.torrinia.system.api.UserCenterApi;
import com.torrinia.system.entity.CouponExchangeEntity;
import com.torrinia.system.entity.MyShopEntity;
import com.torrinia.system.util.DialogHelper;

import java.util.List;

public class GetCouponActivity extends BaseActivity implements CouponExchangeAdapter.OnCouponGetListener {
    private ListView couponList;

    private Dialog exchangeDialog;
    /**
     * The parsed list is kept so that the adapter's callback positions can be mapped back to
     * coupon data.
     */
    private List<CouponExchangeEntity> coupons;

    private void showCoupons(String result) {
        coupons = JSON.parseArray(result, CouponExchangeEntity.class);
        CouponExchangeAdapter adapter = new CouponExchangeAdapter(this);
        adapter.setOnCouponGetListener(this);
        adapter.setCoupons(coupons);
        couponList.setAdapter(adapter);

        // The loading dialog opened by loadCoupons closes only once the list is bound.
        dismissLoadingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon);
        initViews();
        initTopBarListener();
        loadCoupons();
    }

    private void loadCoupons() {
        showLoadingDialog();
        getRequest(TradeApi.getTradeListUrl(config.ukey,config.pwkey), 2);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
    }

    public void initViews() {
        super.initViews();
        showBackButton();
        showTitle("领取优惠券");
        couponList = (ListView) findViewById(R.id.lv_coupon);
    }

    @Override
    public void onGetCoupon(final int position) {
        //请求用户中心信息
        getRequest(UserCenterApi.getUserCenterUrl(config.ukey,config.pwkey),1);
        // The expiry line shows the first ten characters of end_time, with the hyphens turned into
        // dots.
        exchangeDialog = DialogHelper.createCouponDialog(this, "此劵需要" + coupons.get(position).point + "积分"
                , "", "有效期至："+coupons.get(position).end_time.substring(0, 10).replace("-", ".")
                , new DialogHelper.DialogCallback() {

                    @Override
                    public void onAction() {
                        // Exchanges the coupon at the tapped position; the result comes back as
                        // loader 3 and only shows a toast.
                        getRequest(TradeApi.getTradeTicketUrl(config.ukey,config.pwkey,coupons.get(position).id),3);
                        exchangeDialog.dismiss();
                    }
                });
        exchangeDialog.show();
    }

    @Override
    protected void onStringResult(String resultCode, int loaderId) {
        super.onStringResult(resultCode, loaderId);
        switch (loaderId) {
            // The points request is sent before the dialog is created, and the text goes into
            // whichever dialog exchangeDialog holds when the reply arrives.
            case 1://用户积分
                ((TextView) exchangeDialog.findViewById(R.id.tv_dialog_havepoint)).setText("当前积分：" + JSON.parseObject(resultCode, MyShopEntity.class).point);
                break;
            case 2://展示优惠券数据
                showCoupons(resultCode);
                break;
            case 3://兑换优惠券
                DialogHelper.showToastFor("兑换成功", this, 700);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog from outliving the activity's window.
        if (exchangeDialog != null) {
            exchangeDialog.dismiss();
            exchangeDialog = null;
        }
    }

}
