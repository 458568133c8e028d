/*
 * Acts as the launch gate. On later launches it forwards straight to the main screen when the user
 * is logged in, or to login otherwise; on the first launch it shows a three-page ViewPager guide.
 * The last page carries an enter button that slides in, and slides in again each time that page is
 * selected. Tapping the button clears the first-launch flag in the stored config and opens login.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torrinia.system.R;
import com.torrinia.system.adapter.BasePagerAdapter;
import com.torrinia.system.util.PreferenceStore;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private ViewPager pager;
    private ArrayList<View> pages;
    private PagerAdapter pagerAdapter;
    private Button enterButton;
    private Animation buttonAnimation;
    /**
     * Overwritten in onCreate with a quarter of the display height before the pages are built, and
     * addThirdPage uses it for the button margin.
     */
    private int screenHeight = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 非首次启动：已登录进主界面，否则进登录界面
        if (!config.isFirst) {
            if (config.isLogin) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                openLogin();
            }
            // Finishing and returning before setContentView means the guide layout is never
            // inflated on later launches.
            finish();
            return;
        }
        setContentView(R.layout.activity_guide);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, a 1920-pixel-tall display gives 480.
        screenHeight = dm.heightPixels/4;
        initPager();
    }

    private void initPager() {
        pager = (ViewPager) findViewById(R.id.viewpage_guide);
        pages = new ArrayList<View>();
        addPages();
        pagerAdapter = new BasePagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
    }

    private void addPages() {
        addFirstPage();
        addSecondPage();
        addThirdPage();
    }

    private void addFirstPage() {
        View view = View.inflate(this, R.layout.item_guide, null);
        pages.add(view);
    }

    private void addSecondPage() {
        View view = View.inflate(this, R.layout.item_guide_two, null);
        pages.add(view);
    }

    private void addThirdPage() {
        View view = View.inflate(this, R.layout.item_guide_three, null);
        enterButton = (Button) view.findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) enterButton.getLayoutParams();
        // Places the button 3/14 of that quarter down, e.g. 480*3/14 = 102 with integer division.
        params.topMargin = screenHeight*3/14;
        enterButton.setLayoutParams(params);
        enterButton.setVisibility(View.VISIBLE);
        // Slides in from twice the button's layout height below its place; onPageSelected replays
        // the same Animation object.
        buttonAnimation = new TranslateAnimation(0, 0, params.height*2,0);
        buttonAnimation.setDuration(1000);
        enterButton.startAnimation(buttonAnimation);
        pages.add(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_enter) {
            // Persisting isFirst as false sends later launches down the redirect branch in
            // onCreate.
            config.isFirst = false;
            PreferenceStore.saveConfig(this,config);
            openLogin();
            finish();
        }
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The extra tells LoginActivity which screen opened it.
        intent.putExtra("from", "welcomeActivity");
        startActivity(intent);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index 2 is the third page, the one that holds the enter button.
        if (position == 2) {
            enterButton.clearAnimation();
            enterButton.startAnimation(buttonAnimation);
        }
    }

}
