/*
 * Builds the account tab: a scrolling page with a user header, four order-status tabs and rows for
 * address, coupons, favourites, account and phone, all under a top bar whose background and title
 * fade in as the header scrolls away. onCreateView inflates the layout, finds every view and makes
 * this fragment the single click and scroll listener. Each onResume, when the host MainActivity
 * reports tab 3, it does four things: it reloads the saved config, restores the fade, asks the
 * server for user-center data and redraws the name and avatar. The user-center request uses
 * request code 1; onDataResponse receives the reply and showPoints displays it. Every click goes
 * through onClick, which sends a logged-out user to the login screen before any other target.
 */
package com.torrinia.system.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.api.UserCenterApi;
import com.torrinia.system.util.ImagePaths;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.entity.ConfigEntity;
import com.torrinia.system.entity.MyShopEntity;
import com.torrinia.system.ui.activity.AddressManageActivity;
import com.torrinia.system.ui.activity.CollectActivity;
import com.torrinia.system.ui.activity.CouponActivity;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.MyOrderActivity;
import com.torrinia.system.ui.activity.PersonalInformationActivity;
import com.torrinia.system.ui.activity.RegisterActivity;
import com.torrinia.system.wibget.MyScrollView;
import com.torrinia.system.wibget.RoundedImage.RoundedImageView;

import java.io.File;

public class MineFragment extends BaseFragment implements View.OnClickListener, MyScrollView.ScrollListener {
    private View rootView;
    /**
     * Int values sent as the "order" extra to MyOrderActivity, one for each of the four order tabs
     * handled in onClick; 0 is the all-orders tab.
     */
    private static int ORDER_TYPE_ALL = 0;
    private static int ORDER_TYPE_UN_PAY = 1;
    private static int ORDER_TYPE_UN_DELIVERY = 2;
    private static int ORDER_TYPE_UN_TAKE = 3;
    private MyScrollView scrollView;
    private View userLayout;
    private View topBar;
    /**
     * Alphas last computed in onScroll: 0 to 255 for the title and 0 to 204 for the bar. They are
     * kept so onResume can reapply them to views that initViews has just reset to 0.
     */
    private int textAlpha;
    private int topAlpha;
    /**
     * Header height in pixels; it stays 0 until the first onScroll after layout reads it.
     */
    private int userLayoutHeight;
    private RoundedImageView userImage;
    private TextView userName;
    private TextView userPoint;
    private View pointLayout;
    private View addressLayout;
    private View couponLayout;
    /**
     * Decoded avatar, held so onDestroy can recycle it.
     */
    private Bitmap avatarBitmap;
    private View collectLayout;
    private View accountLayout;
    private View phoneLayout;
    private TextView phoneText;
    private View allOrderTab;
    private TextView allOrderText;
    private ImageView allOrderIcon;
    private View unPayTab;
    private TextView unPayText;
    private ImageView unPayIcon;
    private TextView unPayCount;
    private View unDeliveryTab;
    private TextView unDeliveryText;
    private ImageView unDeliveryIcon;
    private TextView unDeliveryCount;
    private View unTakeTab;
    private TextView unTakeText;
    private ImageView unTakeIcon;
    private TextView unTakeCount;

    /**
     * Finds every view once from rootView, so it must run after inflation and before
     * bindListeners, which attaches listeners to these fields.
     */
    private void initViews() {
        bindTopBarViews(rootView);
        showTitle("我的");
        showTopSetMode();
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollView_my);
        userLayout = rootView.findViewById(R.id.rl_user);
        // The top bar starts with background alpha 0 and a transparent title, the same state
        // onScroll computes for scrollY 0, so nothing covers the header until the page moves.
        topBar = rootView.findViewById(R.id.top);

        //背景颜色的透明度
        topBar.getBackground().setAlpha(0);
        //标题颜色透明
        topTitle.setTextColor(Color.argb(0, 255, 255, 255));
        //用户头像
        userImage = (RoundedImageView) rootView.findViewById(R.id.img_user);
        //用户名称
        userName = (TextView) rootView.findViewById(R.id.tv_user_name);
        //电话
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
        //积分
        userPoint = (TextView) rootView.findViewById(R.id.tv_user_point);
        //积分条目
        pointLayout = rootView.findViewById(R.id.rl_user_point);
        //地址
        addressLayout = rootView.findViewById(R.id.rl_my_address);
        //优惠券
        couponLayout = rootView.findViewById(R.id.rl_my_coupon);
        //收藏
        collectLayout = rootView.findViewById(R.id.rl_my_collect);
        //账号管理
        accountLayout = rootView.findViewById(R.id.rl_my_account);
        //电话
        phoneLayout = rootView.findViewById(R.id.rl_my_phone);

        // Each tab reuses the child ids textview, imageview and tv_num, so children are looked up
        // inside their own tab view; a search from rootView would find the same child for every
        // tab.
        allOrderTab = rootView.findViewById(R.id.tab_order_all);
        allOrderText = (TextView) allOrderTab.findViewById(R.id.textview);
        allOrderIcon = (ImageView) allOrderTab.findViewById(R.id.imageview);
        //待支付数量
        unPayTab = rootView.findViewById(R.id.tab_order_un_pay);
        unPayText = (TextView) unPayTab.findViewById(R.id.textview);
        unPayIcon = (ImageView) unPayTab.findViewById(R.id.imageview);
        unPayCount = (TextView) unPayTab.findViewById(R.id.tv_num);
        //待发货 数量
        unDeliveryTab = rootView.findViewById(R.id.tab_order_un_delivery);
        unDeliveryText = (TextView) unDeliveryTab.findViewById(R.id.textview);
        unDeliveryIcon = (ImageView) unDeliveryTab.findViewById(R.id.imageview);
        unDeliveryCount = (TextView) unDeliveryTab.findViewById(R.id.tv_num);

        unTakeTab = rootView.findViewById(R.id.tab_order_un_take);
        unTakeText = (TextView) unTakeTab.findViewById(R.id.textview);
        unTakeIcon = (ImageView) unTakeTab.findViewById(R.id.imageview);
        unTakeCount = (TextView) unTakeTab.findViewById(R.id.tv_num);
        // Runs last because it writes to the tab text and icon views found above.
        setOrderTabTexts();
    }

    /**
     * The colour needs a Context from the activity, so nothing is styled while the fragment is
     * detached. Size 12 is in sp, so it scales with the system font setting.
     */
    private void styleOrderTab(TextView tabTextView) {
        if (getActivity() != null) {
            tabTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.tv_my_order_color));
            //sp
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    /**
     * Gives the four tabs their labels, colour, size and icons. All of it is skipped when
     * getActivity() is null, which leaves the tabs blank.
     */
    private void setOrderTabTexts() {
        if (getActivity() != null) {
            styleOrderTab(allOrderText);
            styleOrderTab(unPayText);
            styleOrderTab(unDeliveryText);
            styleOrderTab(unTakeText);

            allOrderText.setText("全部订单");
            unPayText.setText("待付款");
            unDeliveryText.setText("待发货");
            unTakeText.setText("待收货");

            allOrderIcon.setBackgroundResource(R.drawable.img_order_all);
            unPayIcon.setBackgroundResource(R.drawable.img_order_un_pay);
            unDeliveryIcon.setBackgroundResource(R.drawable.img_order_un_delivery);
            unTakeIcon.setBackgroundResource(R.drawable.img_order_un_take);
        }
    }

    /**
     * Builds the user-center URL from the saved ukey and pwkey and sends a GET tagged with request
     * code 1, whose reply reaches onDataResponse and then showPoints. config must already be
     * loaded; onResume reloads it just before calling this.
     */
    private void requestMyShop() {
        String url = UserCenterApi.getUserCenterUrl(config.ukey, config.pwkey);
        requestGet(url, 1);
    }

    /**
     * 刷新用户基本信息
     */
    private void refreshUserInfo() {
        // When logged in, the name comes from a fresh PreferenceStore read, not from the config
        // field. The avatar is decoded from the file at ImagePaths.userIconPath if that file
        // exists, and the default image is shown otherwise.
        if (config.isLogin) {
            ConfigEntity configEntity = PreferenceStore.loadConfig(getActivity());
            //显示点数
            pointLayout.setVisibility(View.VISIBLE);
            //显示用户名
            userName.setText(configEntity.username);
            File file = new File(ImagePaths.userIconPath);
            if (file.exists()) {
                avatarBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                userImage.setImageBitmap(avatarBitmap);
            } else {
                userImage.setImageResource(R.drawable.bg_default_user);
            }
        } else {
            //显示未登录
            userName.setText("未登陆,请登录");
            //隐藏积分
            pointLayout.setVisibility(View.GONE);
            //显示默认头像
            userImage.setImageResource(R.drawable.bg_default_user);
        }
    }

    /**
     * Makes this fragment the handler for every clickable row, tab and header view, and for scroll
     * events, so onClick and onScroll are the only entry points for user actions here.
     */
    private void bindListeners() {
        setClickListeners();
        userImage.setOnClickListener(this);
        userName.setOnClickListener(this);
        scrollView.setMyScrollViewListener(this);
        addressLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        allOrderTab.setOnClickListener(this);
        unPayTab.setOnClickListener(this);
        unDeliveryTab.setOnClickListener(this);
        unTakeTab.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    @Override
    public void onScroll(int scrollY) {
        if (userLayout != null) {
            // Height is read on the first scroll, after layout, because getHeight is 0 before
            // layout. While it stays 0, scrollY is cut to 0 below, and 0f/0f is NaN, which casts
            // to alpha 0.
            if (userLayoutHeight == 0) {
                userLayoutHeight = userLayout.getHeight();
            }
            // Above the top nothing updates. Past the header the alphas stay at their maximum, so
            // a fast fling past it still leaves the bar at 204.
            if (scrollY < 0) {
                return;
            }
            scrollY = Math.min(scrollY, userLayoutHeight);
            // Worked example: with a 400 px header and scrollY 100, textAlpha is 255 × 0.25 =
            // 63.75, cast to 63. topAlpha is then 4 × 63 / 5 = 50 in integer division, so the bar
            // always stays a little more transparent than the title.
            textAlpha = (int) (255 * ((float) scrollY / (float) userLayoutHeight));
            topAlpha = 4 * textAlpha / 5;
            topBar.getBackground().setAlpha(topAlpha);
            topTitle.setTextColor(Color.argb(textAlpha, 255, 255, 255));
        }
    }

    /**
     * 显示积分
     */
    public void showPoints(String points) {
        // Parses the user-center reply with fastjson into MyShopEntity. The point row shows "积分"
        // followed by entity.point when an entity is parsed, and is hidden when parsing yields
        // null.
        MyShopEntity entity = JSON.parseObject(points, MyShopEntity.class);
        if (entity != null && !"".equals(entity)) {
            pointLayout.setVisibility(View.VISIBLE);
            userPoint.setText("积分" + entity.point);
        } else {
            pointLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Base handling runs first. Only code 1, the user-center request from requestMyShop, is acted
     * on; other codes are ignored.
     */
    @Override
    public void onDataResponse(String response, int requestCode) {
        super.onDataResponse(response, requestCode);
        switch (requestCode) {
            case 1: {
                showPoints(response);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after detach are dropped, since every branch needs the activity for
        // Intents or permission checks.
        if (getActivity() == null) {
            return;
        }

        // When logged out, every click opens LoginActivity. The toast asking the user to log in is
        // skipped only for the user-name view, whose logged-out text already says so.
        if (!config.isLogin) {
            if (v.getId() != R.id.tv_user_name) {
                Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            }
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        // Logged in: the avatar and the name both open PersonalInformationActivity, the four order
        // tabs open MyOrderActivity with their ORDER_TYPE value, and each remaining row opens its
        // own screen.
        switch (v.getId()) {
            case R.id.img_user: {
                startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
                break;
            }
            case R.id.tv_user_name: {
                startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
                break;
            }
            case R.id.tab_order_all: {
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order", ORDER_TYPE_ALL);
                startActivity(intent);
                break;
            }
            case R.id.tab_order_un_pay: {
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order", ORDER_TYPE_UN_PAY);
                startActivity(intent);
                break;
            }
            case R.id.tab_order_un_delivery: {
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order", ORDER_TYPE_UN_DELIVERY);
                startActivity(intent);
                break;
            }
            case R.id.tab_order_un_take: {
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("order", ORDER_TYPE_UN_TAKE);
                startActivity(intent);
                break;
            }

            case R.id.rl_my_address:
                //地址管理
                startActivity(new Intent(getActivity(), AddressManageActivity.class));
                break;
            case R.id.rl_my_coupon:
                //优惠券
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;
            case R.id.rl_my_collect:
                //收藏
                startActivity(new Intent(getActivity(), CollectActivity.class));
                break;
            case R.id.rl_my_account:
                //账号管理
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                // Account management reuses RegisterActivity and marks the launch with the string
                // extra "forget", set to the same word.
                intent.putExtra("forget", "forget");
                startActivity(intent);
                break;
            case R.id.rl_my_phone: {
                String phone = phoneText.getText().toString();
                // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                // permission, which is asked for first; once granted, the next tap dials. The
                // number is whatever the phone text view shows.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                    break;
                }
                startActivity(new Intent("android.intent.action.CALL",
                        Uri.parse("tel:" + phone)));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. initViews and then bindListeners must follow in this order.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews();
        bindListeners();
        return rootView;
    }


    @Override
    public void onDestroy() {
        // Recycling frees the avatar's pixel memory at once; nulling the field stops a second
        // recycle of the same bitmap.
        super.onDestroy();
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is MainActivity. All refreshing is skipped unless that
        // activity's currentTab field is 3.
        if (getActivity() != null && ((MainActivity) getActivity()).currentTab == 3) {
            // Reapplies the last scroll alphas, because a rebuilt view starts at 0 from initViews.
            topBar.getBackground().setAlpha(topAlpha);
            topTitle.setTextColor(Color.argb(textAlpha, 255, 255, 255));
            // Config is reread so that a login or logout made in another activity is seen before
            // the point request and the header refresh use it.
            config = PreferenceStore.loadConfig(getActivity());
            if (config.isLogin) {
                requestMyShop();
            }
            refreshUserInfo();
        }
    }
}
