/*
 * Message-centre screen with a notice row and a coupon row. onCreate binds the views and then
 * wires the clicks. The notice row only shows a toast. The coupon row opens GetCouponActivity when
 * the inherited config says the user is logged in, and LoginActivity otherwise.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinia.system.R;
import com.torrinia.system.util.PreferenceStore;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout noticeItem, couponItem;
    private TextView noticeNum, couponNum, messageTime, couponTime, messageContent, couponContent;
    private final int noticeType = 1;
    private final int couponType = 2;

    /**
     * The inherited top-bar helpers run before the rows and labels are looked up;
     * initTopBarListener needs both rows set here.
     */
    private void bindViews(){
        initViews();
        showBackButton();
        showTitle("消息中心");

        noticeItem = (LinearLayout)findViewById(R.id.notice_item);
        couponItem = (LinearLayout)findViewById(R.id.coupon_item);
        noticeNum = (TextView)findViewById(R.id.notice_num);
        couponNum = (TextView)findViewById(R.id.coupon_num);
        messageTime = (TextView)findViewById(R.id.tv_message_time);
        couponTime = (TextView)findViewById(R.id.tv_coupon_time);
        messageContent = (TextView)findViewById(R.id.tv_message_content);
        couponContent = (TextView)findViewById(R.id.tv_coupon_content);


    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        noticeItem.setOnClickListener(this);
        couponItem.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.notice_item://通知
                Toast.makeText(this,"公告",Toast.LENGTH_SHORT).show();
                break;
            case R.id.coupon_item://优惠券
                // Reads the isLogin flag, which LoginActivity.onLoginSuccess saves as true after a
                // successful login.
                if(config.isLogin){
                    startActivity(new Intent(this,GetCouponActivity.class));
                }else{
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        bindViews();
        initTopBarListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded each time the screen comes to the front, including after LoginActivity
        // finishes, so the coupon check above sees the latest saved login state.
        config = PreferenceStore.loadConfig(this);
    }
}
