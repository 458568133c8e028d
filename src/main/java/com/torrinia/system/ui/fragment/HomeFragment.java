/*
 * Builds the home screen of a shopping app as a pull-to-refresh product list. The list's header
 * holds an auto-scrolling banner with dot indicators, four shortcut buttons, a rotating one-line
 * message ticker, a three-item timed sale strip with a countdown, and seven promotional images.
 * onCreateView wires the views, then sends two GET requests, one for the home payload (what 2) and
 * one for the first product page (what 1). onDataResponse routes each reply by that code, and
 * parseHomeData replaces the advert lists and calls bindHomeData to fill the header. Header taps
 * pass a link string to handlerLink, which picks a screen by the string's two-character prefix.
 * The ticker runs on handler message 4 while the fragment is resumed on tab 0 and stops in onStop;
 * scrolling fades the top bar in as the header image moves up.
 */
package com.torrinia.system.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrinia.system.R;
import com.torrinia.system.adapter.ShopAdapter;
import com.torrinia.system.adapter.TopOneAdapter;
import com.torrinia.system.api.CartApi;
import com.torrinia.system.api.ProductListApi;
import com.torrinia.system.api.RootApi;
import com.torrinia.system.entity.HomeAdv;
import com.torrinia.system.entity.HomeEntity;
import com.torrinia.system.entity.LimitEntity;
import com.torrinia.system.entity.ShopEntity;
import com.torrinia.system.entity.TopInfo;
import com.torrinia.system.ui.activity.LoginActivity;
import com.torrinia.system.ui.activity.MainActivity;
import com.torrinia.system.ui.activity.PanicBuyingActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.ui.activity.ShopListActivity;
import com.torrinia.system.util.ActivityStack;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.DateUtil;
import com.torrinia.system.util.ImageOptions;
import com.torrinia.system.util.ImagePaths;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.ScreenUtil;
import com.torrinia.system.wibget.AutoScrollViewPager;
import com.torrinia.system.wibget.CountDownTimerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页 Fragment
 */
public class HomeFragment extends AbsLoadMoreFragment<ListView, ShopEntity> implements ViewPager.OnPageChangeListener, View.OnClickListener, AbsListView.OnScrollListener, TopOneAdapter.OnPictureClickListener, ShopAdapter.ShopClickListener {
    private View rootView;
    private PullToRefreshListView listView;
    /**
     * imageView is the static header image shown when there is no banner; it stays laid out and is
     * the reference view whose screen position and height drive the top bar fade.
     */
    private ImageView imageView, iv_title, iv_img1, iv_img2, iv_img3, iv_img4, iv_img5, iv_img6, img_limit1, img_limit2, img_limit3;
    private AutoScrollViewPager pager;//自动滚动图片
    private LinearLayout ll;//轮播指示器布局
    private CountDownTimerView time;//倒计时布局
    private View top;//头部布局
    private View headerView;
    /**
     * flowText1 and flowText2 are the two ticker slots, of which only one is visible between
     * ticks; flowTextOut and flowTextIn are set by flow() to the leaving and entering slot and
     * read by animationListener.
     */
    private TextView flowTextOut, flowTextIn, flowText1, flowText2,
            tv_price_new1, tv_price1, tv_price_new2, tv_price2, tv_price_new3, tv_price3;
    /**
     * Slot i of textViews and imageViews belongs to home_item_{i+1} and to entry i of homeFourAdv.
     */
    private TextView[] textViews = new TextView[4];
    private ImageView[] imageViews = new ImageView[4];
    /**
     * Null until bindHomeData sizes it to the number of banner pictures; dot i is highlighted when
     * banner picture i is shown.
     */
    private ImageView[] imageViews_pot = null;
    private TopOneAdapter adapterone;
    /**
     * Index into homeTestAdv of the ticker line now shown; it wraps to 0 and is also used when the
     * ticker is tapped.
     */
    private int mover;//滚动消息当前下标
    /**
     * Measured lazily from imageView the first time it has a non-zero height; 0 means not yet
     * measured.
     */
    private int height;//轮播高度
    /**
     * Last distance from the bottom of the status bar to the top of imageView, written by onScroll
     * and read by onScrollDistance.
     */
    private int scrollY;
    private View ll_home_pager, ll_home_msg, tab_limit1, tab_limit2, tab_limit3, ll_home_limit;
    private View home_item_1, home_item_2, home_item_3, home_item_4;
    /**
     * Default labels for the four shortcut buttons, in button order; a non-blank name from the
     * server replaces them.
     */
    private String[] text = {"一元购", "限时抢购", "新品特惠", "大牌特惠"};
    private int width;

    /**
     * Banner, shortcut, ticker and content-image adverts; each list is swapped for the one in the
     * home response by parseHomeData.
     */
    private List<HomeAdv> homeTopAdv = new ArrayList<HomeAdv>(), homeFourAdv = new ArrayList<HomeAdv>(), homeTestAdv = new ArrayList<HomeAdv>(), homeAdv = new ArrayList<HomeAdv>();

    private HomeEntity entity;

    /**
     * Timed sale items from the home response; only the first three are shown, and the first one
     * sets the countdown.
     */
    private List<LimitEntity> lists = new ArrayList<LimitEntity>();

    /**
     * Cached status bar height in pixels; 0 means not yet looked up, so the lookup repeats while
     * it stays 0.
     */
    private int statusBarHeight;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Animation slideOutAnimation, slideInAnimation;

    /**
     * Delay in milliseconds between ticker steps.
     */
    private int test_time = 2000;


    /**
     * 方法说明：控件初始化
     */
    private void initView(LayoutInflater inflater) {
        // The header views must all be looked up before init(), which reads the filled imageViews
        // and textViews arrays, and before initImage(), which writes into iv_title and iv_img1 to
        // iv_img6.
        bindTopBarViews(rootView);
        top = rootView.findViewById(R.id.top);
        // The top bar starts fully transparent; the scroll handlers raise its background alpha up
        // to 230 as the header moves up.
        top.getBackground().setAlpha(0);
        searchText.setBackgroundResource(R.drawable.bg_home_search);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.home_list);
        headerView = inflater.inflate(R.layout.home_list_header, null);
        imageView = (ImageView) headerView.findViewById(R.id.home_adv);
        pager = (AutoScrollViewPager) headerView.findViewById(R.id.home_pager);
        ll_home_pager = headerView.findViewById(R.id.rl_home_pager);
        ll = (LinearLayout) headerView.findViewById(R.id.home_pager_indicator);
        // The header is added to the inner ListView so that it scrolls away together with the
        // product rows.
        listView.getRefreshableView().addHeaderView(headerView);
        ll_home_msg = headerView.findViewById(R.id.ll_home_msg);
        flowText1 = (TextView) headerView.findViewById(R.id.flow_item);
        flowText2 = (TextView) headerView.findViewById(R.id.flow_item_two);
        ll_home_limit = headerView.findViewById(R.id.ll_home_limit);
        time = (CountDownTimerView) headerView.findViewById(R.id.home_countdown_timer);
        tab_limit1 = headerView.findViewById(R.id.tab_limit1);
        img_limit1 = (ImageView) tab_limit1.findViewById(R.id.img_limit);
        tv_price_new1 = (TextView) tab_limit1.findViewById(R.id.tv_limit_price_new);
        tv_price1 = (TextView) tab_limit1.findViewById(R.id.tv_limit_price);
        tab_limit2 = headerView.findViewById(R.id.tab_limit2);
        img_limit2 = (ImageView) tab_limit2.findViewById(R.id.img_limit);
        tv_price_new2 = (TextView) tab_limit2.findViewById(R.id.tv_limit_price_new);
        tv_price2 = (TextView) tab_limit2.findViewById(R.id.tv_limit_price);
        tab_limit3= headerView.findViewById(R.id.tab_limit3);
        img_limit3 = (ImageView) tab_limit3.findViewById(R.id.img_limit);
        tv_price_new3 = (TextView) tab_limit3.findViewById(R.id.tv_limit_price_new);
        tv_price3 = (TextView) tab_limit3.findViewById(R.id.tv_limit_price);
        home_item_1 = headerView.findViewById(R.id.home_item_1);
        imageViews[0] = (ImageView) home_item_1.findViewById(R.id.img_home);
        textViews[0] = (TextView) home_item_1.findViewById(R.id.tv_home);
        home_item_2 = headerView.findViewById(R.id.home_item_2);
        imageViews[1] = (ImageView) home_item_2.findViewById(R.id.img_home);
        textViews[1] = (TextView) home_item_2.findViewById(R.id.tv_home);
        home_item_3 = headerView.findViewById(R.id.home_item_3);
        imageViews[2] = (ImageView) home_item_3.findViewById(R.id.img_home);
        textViews[2] = (TextView) home_item_3.findViewById(R.id.tv_home);
        home_item_4 = headerView.findViewById(R.id.home_item_4);
        imageViews[3] = (ImageView) home_item_4.findViewById(R.id.img_home);
        textViews[3] = (TextView) home_item_4.findViewById(R.id.tv_home);
        init();
        iv_title = (ImageView) headerView.findViewById(R.id.img_adv_title);
        iv_img1 = (ImageView) headerView.findViewById(R.id.img_adv1);
        iv_img2 = (ImageView) headerView.findViewById(R.id.img_adv2);
        iv_img3 = (ImageView) headerView.findViewById(R.id.img_adv3);
        iv_img4 = (ImageView) headerView.findViewById(R.id.img_adv4);
        iv_img5 = (ImageView) headerView.findViewById(R.id.img_adv5);
        iv_img6 = (ImageView) headerView.findViewById(R.id.img_adv6);
        width = ScreenUtil.getScreenWidth(getActivity());
        // This local hides the height field. It is half the width left after 14dp, times 1.5, in
        // integer steps. For example, width 1080 and 14dp = 42px give (1080 - 42) / 2 = 519, then
        // 519 * 3 / 2 = 778.
        int height = (width - ScreenUtil.dp2px(getActivity(), 14)) / 2 * 3 / 2;
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) iv_img1.getLayoutParams();
        param.height = height;
        iv_img1.setLayoutParams(param);
        // iv_img4 gets a third of the screen width as its height, for example 360px on a 1080px
        // screen.
        int height1 = width / 3;
        LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) iv_img4.getLayoutParams();
        param1.height = height1;
        iv_img4.setLayoutParams(param1);
        // Local image files, or bundled drawables, are shown first; bindHomeData later loads
        // network images into the same views.
        initImage();
        init_animation();
    }

    /**
     * Decodes the file at path at full size and sets it as the image when it exists; otherwise
     * sets the drawable id as the view's background. The same paths are passed to
     * ImageDisplayConfig when bindHomeData loads the network images.
     */
    private void getImage(ImageView imageView, String path, int id) {

        File file = new File(path);
        if (file != null && file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setBackgroundResource(id);
        }
    }

    private void init() {
        // One 38dp square params object, centred horizontally, is shared by all four icons, and
        // one bottom-centred wrap-content object is shared by all four labels.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(getActivity(), 38), ScreenUtil.dp2px(getActivity(), 38));
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        for (int i = 0; i < 4; i++) {
            imageViews[i].setLayoutParams(p);
            textViews[i].setLayoutParams(p2);
            textViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
            textViews[i].setText(text[i]);
        }
    }

    /**
     * 方法说明：加载图片
     */
    private void initImage() {
        if (getActivity() != null) {
            getImage(imageViews[0], ImagePaths.homeBtn1Path, R.drawable.bg_no_img);
            getImage(imageViews[1], ImagePaths.homeBtn2Path, R.drawable.bg_no_img);
            getImage(imageViews[2], ImagePaths.homeBtn3Path, R.drawable.bg_no_img);
            getImage(imageViews[3], ImagePaths.homeBtn4Path, R.drawable.bg_no_img);
            getImage(iv_title, ImagePaths.advTitlePath, R.drawable.bg_adv_title);
            getImage(iv_img1, ImagePaths.adv1Path, R.drawable.bg_adv1);
            getImage(iv_img2, ImagePaths.adv2Path, R.drawable.bg_adv2);
            getImage(iv_img3, ImagePaths.adv3Path, R.drawable.bg_adv3);
            getImage(iv_img4, ImagePaths.adv4Path, R.drawable.bg_adv4);
            getImage(iv_img5, ImagePaths.adv5Path, R.drawable.bg_adv5);
            getImage(iv_img6, ImagePaths.adv6Path, R.drawable.bg_adv6);
        }
    }

    /**
     * 方法说明：动画初始化
     */
    private void init_animation() {
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.umeng_xp_slide_out_from_top);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.umeng_xp_slide_in_from_bottom);
    }

    /**
     * 方法说明：获取首页数据
     */
    private void getHomeData() {
        // Request code 2 makes onDataResponse hand the reply to parseHomeData.
        requestGet(RootApi.getBaseUrl(), 2);
    }

    /**
     * 方法说明：绑定首页数据
     */
    private void bindHomeData() {
        // Without banner adverts the pager section is left as the layout defines it, and imageView
        // keeps its placeholder role.
        if (!CollectionUtils.isEmpty(homeTopAdv)) {
            List<TopInfo> pictures = new ArrayList<TopInfo>();
            for (HomeAdv homeAdv : homeTopAdv) {
                TopInfo topInfo = new TopInfo();
                topInfo.title = homeAdv.name;
                topInfo.pciture = homeAdv.content;
                topInfo.picUrl = homeAdv.link;
                pictures.add(topInfo);
            }
            // The dots array must be sized before initIndicator, which creates one dot per picture
            // and adds it to ll.
            imageViews_pot = new ImageView[pictures.size()];
            initIndicator();
            adapterone = new TopOneAdapter(getActivity(), "home");
            adapterone.setPictures(pictures);
            adapterone.setLoop(true);
            pager.setAdapter(adapterone);
            pager.setAutoScrollDurationFactor(10);
            // The pager moves to the next picture every 2000 ms.
            pager.setInterval(2000);
            pager.startAutoScroll();
            adapterone.setOnPictureClickListener(this);
            // Starting at an item equal to the picture count lines up with the first dot: with 5
            // pictures the start is item 5, and onPageSelected maps 5 % 5 to dot 0.
            if (pictures != null)
                pager.setCurrentItem(pictures.size());
            // INVISIBLE rather than GONE keeps imageView laid out, so the scroll fade can still
            // read its height and screen position.
            imageView.setVisibility(View.INVISIBLE);
            ll_home_pager.setVisibility(View.VISIBLE);
        }

        // Full-width, bottom-centred params are used for any label whose name comes from the
        // server.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (!CollectionUtils.isEmpty(homeFourAdv)) {
            for (int i = 0; i < 4 && i < homeFourAdv.size(); i++) {
                // Indices 0 to 3 are read directly, one per shortcut button; with fewer entries
                // the remaining buttons keep their defaults. A blank name keeps the default label
                // set in init().
                if (homeFourAdv.get(i).name != null && !"".equals(homeFourAdv.get(i).name)) {
                    textViews[i].setText(homeFourAdv.get(i).name);
                    textViews[i].setLayoutParams(p);
                    textViews[i].setGravity(Gravity.CENTER_HORIZONTAL);
                }
                // Each image URL is the fixed site base plus the entry's content path; an entry
                // with null content keeps the image set earlier.
                if (homeFourAdv.get(i).content != null) {
                    if (i == 0) {
                        String url = "http://www.mall.example/" + homeFourAdv.get(0).content;
                        imageLoader.displayImage(url, imageViews[0], ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.homeBtn1Path));
                    }
                    if (i == 1) {
                        String url = "http://www.mall.example/" + homeFourAdv.get(1).content;
                        imageLoader.displayImage(url, imageViews[1], ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.homeBtn2Path));
                    }
                    if (i == 2) {
                        String url = "http://www.mall.example/" + homeFourAdv.get(2).content;
                        imageLoader.displayImage(url, imageViews[2], ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.homeBtn3Path));
                    }
                    if (i == 3) {
                        String url = "http://www.mall.example/" + homeFourAdv.get(3).content;
                        imageLoader.displayImage(url, imageViews[3], ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.homeBtn4Path));
                    }
                }
            }
        }
        // The first ticker line is shown now, and message 4 arrives after test_time to advance to
        // the next one.
        if (!CollectionUtils.isEmpty(homeTestAdv)) {
            handler.sendEmptyMessageDelayed(4, test_time);
            flowText1.setText(homeTestAdv.get(0).name);
        }
        bindLimit();
        // Entry 0 goes to the title image and entries 1 to 6 go to iv_img1 to iv_img6; later
        // entries are ignored. onClick uses the same index for each image.
        if (!CollectionUtils.isEmpty(homeAdv)) {
            for (int i = 0; i < homeAdv.size(); i++) {
                if (homeAdv.get(i).content != null) {
                    if (i == 0) {
                        String url = "http://www.mall.example/" + homeAdv.get(0).content;
                        imageLoader.displayImage(url, iv_title, ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.advTitlePath));
                    }
                    if (i == 1) {
                        String url = "http://www.mall.example/" + homeAdv.get(1).content;
                        imageLoader.displayImage(url, iv_img1, ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.adv1Path));
                    }
                    if (i == 2) {
                        String url = "http://www.mall.example/" + homeAdv.get(2).content;
                        imageLoader.displayImage(url, iv_img2, ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.adv2Path));
                    }
                    if (i == 3) {
                        String url = "http://www.mall.example/" + homeAdv.get(3).content;
                        imageLoader.displayImage(url, iv_img3, ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.adv3Path));
                    }
                    if (i == 4) {
                        String url = "http://www.mall.example/" + homeAdv.get(4).content;
                        imageLoader.displayImage(url, iv_img4, ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.adv4Path));
                    }
                    if (i == 5) {
                        String url = "http://www.mall.example/" + homeAdv.get(5).content;
                        imageLoader.displayImage(url, iv_img5, ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.adv5Path));
                    }
                    if (i == 6) {
                        String url = "http://www.mall.example/" + homeAdv.get(6).content;
                        imageLoader.displayImage(url, iv_img6, ImageOptions.getOptions(), new ImageOptions.ImageDisplayConfig(ImagePaths.adv6Path));
                    }
                }
            }
        }
    }

    /**
     * 方法说明：限时抢购绑定数据
     */
    private void bindLimit() {
        // With no sale items the whole strip is removed from the layout.
        if (!CollectionUtils.isEmpty(lists)) {
            ll_home_limit.setVisibility(View.VISIBLE);
            // 100dp of horizontal space is reserved; if there is no activity to convert dp with,
            // 100 raw pixels are used instead.
            int p = 100;
            if (getActivity() != null) {
                p = ScreenUtil.dp2px(getActivity(), 100f);
            }
            // Each thumbnail is a square a third of the remaining width. For example, width 1080
            // at density 3 gives p = 300 and w = 780 / 3 = 260, so thumbnails are 260 by 260.
            int w = (width - p) / 3;
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(w, w);
            if (lists.size() > 0) {
                // The countdown shows the time left from now to the first item's end_time. The
                // first four parts of the split duration go into the timer.
                int[] times = DateUtil.splitDuration(DateUtil.parseDateTime(lists.get(0).end_time) - System.currentTimeMillis());
                // If the duration could not be split, the timer is neither set nor started, and
                // the item is still shown.
                if (times != null && times.length > 0) {
                    time.setTime(times[0], times[1], times[2], times[3]);
                    time.start();
                }
                img_limit1.setLayoutParams(p1);
                String url = "http://www.mall.example/" + lists.get(0).img;
                imageLoader.displayImage(url, img_limit1, ImageOptions.getOptions(R.drawable.bg_no_img), null);
                // award_value is shown as the sale price and sell_price as the struck-through
                // original price.
                tv_price_new1.setText("￥"+lists.get(0).award_value);
                tv_price1.setText("￥"+lists.get(0).sell_price);
                tv_price1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (lists.size() > 1) {
                img_limit2.setLayoutParams(p1);
                String url = "http://www.mall.example/" + lists.get(1).img;
                imageLoader.displayImage(url, img_limit2, ImageOptions.getOptions(R.drawable.bg_no_img), null);
                tv_price_new2.setText("￥"+lists.get(1).award_value);
                tv_price2.setText("￥"+lists.get(1).sell_price);
                tv_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (lists.size() > 2) {
                img_limit3.setLayoutParams(p1);
                String url = "http://www.mall.example/" + lists.get(2).img;
                imageLoader.displayImage(url, img_limit3, ImageOptions.getOptions(R.drawable.bg_no_img), null);
                tv_price_new3.setText("￥"+lists.get(2).award_value);
                tv_price3.setText("￥"+lists.get(2).sell_price);
                tv_price3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            ll_home_limit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The inherited config is reloaded each time the fragment becomes visible again, so login
        // state and keys used by onShopAddToCart are current.
        if (!hidden) {
            config = PreferenceStore.loadConfig(getActivity());
        }
    }

    /**
     * The first dot starts highlighted; every later dot gets a 20px left margin.
     */
    private void initIndicator() {
        for (int i = 0; i < imageViews_pot.length; i++) {
            // With no activity attached, no dot is created and the array entries stay null.
            if (getActivity() != null) {
                imageViews_pot[i] = new ImageView(getActivity());
                if (i == 0) {
                    imageViews_pot[i].setBackgroundResource(R.drawable.indicators_right_now);
                } else {
                    imageViews_pot[i].setBackgroundResource(R.drawable.indicators_default);
                }
                //为小圆点添加左间距
                ll.addView(imageViews_pot[i]);
                if (i != 0) {
                    // After addView the LinearLayout has given the dot LinearLayout params, so the
                    // cast succeeds.
                    LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) imageViews_pot[i].getLayoutParams();
                    p.leftMargin = 20;
                    imageViews_pot[i].setLayoutParams(p);
                }
            }
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // The looping pager reports positions past the picture count, so the position is reduced
        // modulo the banner size; for example, position 7 with 5 pictures highlights dot 2.
        index = index % CollectionUtils.size(homeTopAdv);
        for (int i = 0; i < imageViews_pot.length; i++) {
            if (index == i) {
                imageViews_pot[index].setBackgroundResource(R.drawable.indicators_right_now);
            } else {
                imageViews_pot[i].setBackgroundResource(R.drawable.indicators_default);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The placeholder image is tappable only while no banner replaced it; tapping it shows
            // a network error toast.
            case R.id.home_adv:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络开小差,请检查网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.home_item_1:
                // Each shortcut opens the link of the homeFourAdv entry at its index, and does
                // nothing if the server sent fewer entries.
                if (homeFourAdv.size() > 0) {
                    String url1 = homeFourAdv.get(0).link;
                    handlerLink(url1);
                }
                break;
            case R.id.home_item_2:
                if (homeFourAdv.size() > 1) {
                    String url2 = homeFourAdv.get(1).link;
                    handlerLink(url2);
                }
                break;
            case R.id.home_item_3:
                if (homeFourAdv.size() > 2) {
                    String url3 = homeFourAdv.get(2).link;
                    handlerLink(url3);
                }
                break;
            case R.id.home_item_4:
                if (homeFourAdv.size() > 3) {
                    String url4 = homeFourAdv.get(3).link;
                    handlerLink(url4);
                }
                break;
            case R.id.ll_home_msg:
                // The ticker opens the link of the line currently shown, tracked by mover.
                if (homeTestAdv.size() > mover) {
                    String url5 = homeTestAdv.get(mover).link;
                    handlerLink(url5);
                }
                break;
            case R.id.ll_home_limit:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), PanicBuyingActivity.class));
                }
                break;
            case R.id.img_adv1:
                // img_adv1 to img_adv6 map to homeAdv entries 1 to 6; entry 0 is the title image,
                // which has no click listener.
                if (homeAdv.size() > 1) {
                    String url1 = homeAdv.get(1).link;
                    handlerLink(url1);
                }
                break;
            case R.id.img_adv2:
                if (homeAdv.size() > 2) {
                    String url2 = homeAdv.get(2).link;
                    handlerLink(url2);
                }
                break;
            case R.id.img_adv3:
                if (homeAdv.size() > 3) {
                    String url3 = homeAdv.get(3).link;
                    handlerLink(url3);
                }
                break;
            case R.id.img_adv4:
                if (homeAdv.size() > 4) {
                    String url4 = homeAdv.get(4).link;
                    handlerLink(url4);
                }
                break;
            case R.id.img_adv5:
                if (homeAdv.size() > 5) {
                    String url5 = homeAdv.get(5).link;
                    handlerLink(url5);
                }
                break;
            case R.id.img_adv6:
                if (homeAdv.size() > 6) {
                    String url6 = homeAdv.get(6).link;
                    handlerLink(url6);
                }
                break;
        }
    }

    /**
     * Turns a link string into navigation. The exact text 会员 switches MainActivity to tab 3. A
     * string of 2 or more characters whose first two are not "ht" is read as a two-character
     * prefix plus payload.
     */
    private void handlerLink(String url1) {

        if (url1 != null && !"".equals(url1) && getActivity() != null) {
            // Trimming first keeps surrounding whitespace from breaking the exact-match and prefix
            // checks.
            url1 = url1.trim();
            if ("会员".equals(url1)) {
                ((MainActivity) getActivity()).selectTab(3);
                ((MainActivity) getActivity()).currentTab = 3;

            } else if (url1.length() >= 2) {
                String html = url1.substring(0, 2);
                if (html != null && !"".equals(html) && url1.length() > 2 && !"ht".equals(html)) {
                    // The payload drops the two prefix characters and the last two characters, for
                    // example "##123##" gives "123".
                    url1 = url1.substring(2, url1.length() - 2);
                    // "##" opens product detail with the payload as goods_id.
                    if ("##".equals(html)) { //商品详情
                        startActivity(new Intent(getActivity(), ShopDetailActivity.class).putExtra("goods_id", url1));

                    } else {
                        Intent intent = new Intent(getActivity(), ShopListActivity.class);

                        // "**" and "&&" both start a keyword search, "$$" opens a category by
                        // gc_id, and any other prefix returns without navigating.
                        if ("**".equals(html)) { //关键词搜索
                            intent.putExtra("keyword", url1);
                        } else if ("&&".equals(html)) {
                            intent.putExtra("keyword", url1);
                        } else if ("$$".equals(html)) { //分类
                            intent.putExtra("gc_id", url1);
                        } else {
                            return;
                        }
                        startActivity(intent);
                    }
                }
            }

        }
    }

    @Override
    protected PullToRefreshAdapterViewBase<ListView> getPullToRefreshView() {
        // The inherited load-more logic drives refreshing and paging through this list view.
        return listView;
    }

    @Override
    public void onDataResponse(String msg, int what) {
        super.onDataResponse(msg, what);
        // Codes match the requests: 1 is a product page, 2 is the home payload, 8 is an
        // add-to-cart reply; other codes get only the base handling.
        switch (what) {
            case 1:
                parseProductListData(msg);
                break;
            case 2:
                parseHomeData(msg);
                break;
            case 8:
                Toast.makeText(getActivity(), "添加购物车成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 4: {
                // Removing pending ticks first leaves at most one message 4 queued after this tick
                // reschedules.
                handler.removeMessages(4);
                if (!homeTestAdv.isEmpty()) {
                    // mover advances and wraps, for example with 3 lines: 0, 1, 2, 0. An empty
                    // list stops the ticker because no new tick is scheduled.
                    mover++;
                    if (mover >= homeTestAdv.size()) {
                        mover = 0;
                    }
                    // The next line is written into the hidden slot before flow() slides it in
                    // over the visible one.
                    TextView tv = (flowText1.getVisibility() == View.VISIBLE) ? flowText2 : flowText1;
                    tv.setText(homeTestAdv.get(mover).name);
                    flow();
                    handler.sendEmptyMessageDelayed(4, test_time);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MainActivity. The ticker restarts and config reloads
        // only when the home tab (0) is the current tab.
        if (getActivity() != null && ((MainActivity) getActivity()).currentTab == 0) {
            config = PreferenceStore.loadConfig(getActivity());
            handler.sendEmptyMessageDelayed(4, test_time);
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        // Pending ticks are dropped so the ticker does not animate while the fragment is stopped.
        handler.removeMessages(4);
    }

    /**
     * 方法说明：解析商品列表数据
     */
    private void parseProductListData(String data) {
        long currentTime = System.currentTimeMillis();
        // The parsed page and the time of arrival are handed to the inherited onDataLoaded.
        onDataLoaded(JSON.parseArray(data, ShopEntity.class), currentTime);
    }

    /**
     * 方法说明：解析首页数据
     */
    private void parseHomeData(String data) {
        // A null parse result leaves the previous lists and header untouched.
        entity = JSON.parseObject(data, HomeEntity.class);
        if (entity != null) {
            homeTopAdv = entity.ad_banner;
            homeFourAdv = entity.ad_dh;
            homeTestAdv = entity.ad_test;
            homeAdv = entity.ad_content;
            lists = entity.zhekou;
            bindHomeData();
        }
    }

    /**
     * Must run after initView and initAdapter, because it uses the header views and casts the
     * adapter to ShopAdapter.
     */
    public void bindListeners() {
        setClickListeners();
        listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) this);
        listView.setScrollingWhileRefreshingEnabled(true);
        listView.setOnScrollListener(this);
        ((ShopAdapter) adapter).setListener(this);
        imageView.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
        home_item_1.setOnClickListener(this);
        home_item_2.setOnClickListener(this);
        home_item_3.setOnClickListener(this);
        home_item_4.setOnClickListener(this);
        ll_home_msg.setOnClickListener(this);
        iv_img1.setOnClickListener(this);
        iv_img2.setOnClickListener(this);
        iv_img3.setOnClickListener(this);
        iv_img4.setOnClickListener(this);
        iv_img5.setOnClickListener(this);
        iv_img6.setOnClickListener(this);
        ll_home_limit.setOnClickListener(this);
        // Only the outgoing animation has a listener; its end callback hides the old slot so the
        // next tick picks the other one.
        slideOutAnimation.setAnimationListener(animationListener);
    }

    /**
     * 方法说明：加载商品数据
     */
    @Override
    protected void loadFirstPage() {
        // super.pager is the inherited paging state, not the banner field of the same name; this
        // requests 10 products of the current page under code 1.
        requestGet(ProductListApi.getProductListUrl("1", super.pager.getPage() + "", 10 + "", "", "", "2", true), 1);
    }

    /**
     * Reads the platform's status_bar_height dimension; if it is not found, the result is 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * While a swap runs both slots are visible; at the end only the incoming slot stays visible,
     * which is the state flow() and onHandleMessage use to tell the slots apart.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            flowTextOut.setVisibility(View.VISIBLE);
            flowTextIn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            flowTextOut.setVisibility(View.INVISIBLE);
            flowTextIn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * 方法说明：翻页
     */
    private void flow() {
        // Clearing both first stops an unfinished swap so the new pair of animations starts
        // cleanly.
        flowText2.clearAnimation();
        flowText1.clearAnimation();
        // Out and in are chosen by visibility before either animation starts.
        flowTextOut = (flowText1.getVisibility() == View.VISIBLE) ? flowText1 : flowText2;
        flowTextIn = (flowText1.getVisibility() == View.VISIBLE) ? flowText2 : flowText1;
        flowTextOut.startAnimation(slideOutAnimation);
        flowTextIn.startAnimation(slideInAnimation);
    }

    @Override
    public void onPictureClick(String url) {
        // Banner taps go through the same link decoding as the other header areas.
        handlerLink(url);
    }

    @Override
    public void onShopAddToCart(int index) {
        // A logged-in user posts the cart request under code 8, whose reply shows the success
        // toast; otherwise the login screen opens.
        if (config.isLogin) {
            requestPost(CartApi.getJoinCartUrl(), buildJoinCart(index), 8);
        } else {
            if (getActivity() != null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    /**
     * Builds a one-item cart request for the product row at index. If dataList is empty or the
     * index is out of range, the map stays empty.
     */
    private HashMap<String, String> buildJoinCart(int index) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!CollectionUtils.isEmpty(dataList) && index < dataList.size()) {
            map.put("ukey", config.ukey);
            map.put("pwkey", config.pwkey);
            map.put("goods_num", "1");
            // A row with no product variants is added as the goods itself; otherwise the first
            // variant's id is sent with type "product".
            if (CollectionUtils.isEmpty(dataList.get(index).product)) {
                map.put("goods_id", dataList.get(index).id);
                map.put("type", "goods");
            } else {
                map.put("goods_id", dataList.get(index).product.get(0).id);
                map.put("type", "product");
            }
        }
        return map;
    }

    private void initAdapter() {
        if (getActivity() != null) {
            // The adapter starts with null data and is filled by the inherited paging; without an
            // activity it stays null.
            adapter = new ShopAdapter(null, getActivity());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onShopOpen(int index) {
        // Rows at or past the loaded data size are ignored; otherwise the row's goods id opens
        // product detail.
        if (adapter != null && index < dataList.size()) {
            ShopEntity shopEntity = adapter.getItem(index);
            if (shopEntity != null) {
                startActivity(new Intent(getActivity(), ShopDetailActivity.class).putExtra("goods_id", shopEntity.id));
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs only while MainActivity is the top activity in ActivityStack.
        if (ActivityStack.getInstance().getTopActivity() instanceof MainActivity) {
            if (statusBarHeight == 0) {
                statusBarHeight = getStatusBarHeight();
            }
            int[] location = new int[2];
            imageView.getLocationOnScreen(location);
            // A value of 1 or less means the header image's top has reached or passed the bottom
            // of the status bar.
            scrollY = location[1] - statusBarHeight;
            if (scrollY <= 1 && imageView != null && imageView.getHeight() > 0) {
                scrollY = Math.abs(scrollY);
                top.setVisibility(View.VISIBLE);
                if (height == 0) {
                    height = imageView.getHeight();
                }
                if (scrollY < height) {
                    // Alpha grows with the scrolled distance up to 230. For example, with height
                    // 400 and 200px scrolled, alpha is 200 / 400 * 230 = 115.
                    int s = (int) ((float) scrollY / height * 230);
                    top.getBackground().setAlpha(s);
                } else {
                    top.getBackground().setAlpha(230);
                }
            } else {
                // Hidden while the header image is still below the status bar.
                top.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same measurement as onScroll without storing it: positive when the image's top is below the
     * status bar.
     */
    private int computeScrollY() {
        if (statusBarHeight == 0) {
            statusBarHeight = getStatusBarHeight();
        }
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        int scroll = location[1] - statusBarHeight;
        return scroll;
    }


    /**
     * 方法说明：根据滑动距离调整标题栏透明度
     */
    public void onScrollDistance(int s) {
        // s is a scroll distance from the caller; a negative value, or an image not yet measured,
        // hides the bar.
        if (s >= 0 && imageView != null && imageView.getHeight() > 0) {
            // While refreshing from the start with the image more than 10px below the status bar,
            // nothing changes. Refreshing from the end under the same condition hides the bar.
            if (!(listView.isRefreshing() && listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START && computeScrollY() > 10)) {
                if (listView.isRefreshing() && listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END && computeScrollY() > 10) {
                    top.setVisibility(View.GONE);
                } else {
                    Log.e("mode", "" + listView.getCurrentMode());
                    top.setVisibility(View.VISIBLE);
                    if (height == 0) {
                        height = imageView.getHeight();
                    }
                    // Once the last scrollY from onScroll reaches 1.5 times the image height, the
                    // alpha is left as it is. Otherwise, for example, height 400 and s = 100 give
                    // alpha 57.
                    if (!(scrollY >= height * 1.5)) {
                        if (s < height) {
                            int alpha = (int) ((float) s / height * 230);
                            top.getBackground().setAlpha(alpha);
                        } else {
                            top.getBackground().setAlpha(230);
                        }
                    }
                }
            }
        } else {
            top.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must exist before the adapter is set, and both before
        // bindListeners. After that, the home and product requests are sent.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(inflater);//初始化布局
        initAdapter();
        bindListeners();
        getHomeData();
        loadFirstPage();
        return rootView;
    }


}
