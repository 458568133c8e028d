/*
 * Shows a four-tab order list in which each tab hosts its own MyOederFragment inside the
 * R.id.tabcontent container. onCreate reads the "order" extra as the starting tab, with 0 as the
 * default. It binds views and click listeners, then calls selectTab. selectTab resets every tab's
 * colours, hides all existing fragments, highlights the chosen tab and swaps in a fresh fragment
 * for it, all in one transaction. The field type holds the tab now shown, so activity results are
 * forwarded only to that tab's fragment.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.ui.fragment.MyOederFragment;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * resetView gives every label edit_color text, then selectTab gives the chosen label
     * bg_main_color.
     */
    private TextView text1, text2, text3, text4;   //Tab 标题

    /**
     * These are the indicator views under each tab; only the selected one is filled with
     * bg_main_color.
     */
    private View tabContentView1, tabContentView2, tabContentView3, tabContentView4;

    /**
     * There is one fragment per tab, indexed 0–3 to match both the "order" argument and the type
     * field; each stays null until its tab is first selected.
     */
    private MyOederFragment fragment0, fragment1, fragment2, fragment3;

    private FragmentManager fragmentManager;
    /**
     * This is the starting tab read from the launching intent's "order" extra; it is 0 when the
     * extra is absent.
     */
    private int mType = 0;
    /**
     * This is the index of the visible tab. It starts at -1 so that even tab 0 passes the position
     * != type check on startup.
     */
    private int type = -1;

    /**
     * This must run before initTopBarListener and selectTab, because both use the views it fills
     * in.
     */
    private void findViews() {
        initViews();
        showBackButton();
        showTitle("我的订单");

        text1 = (TextView) findViewById(R.id.ic_order_list_1);
        text2 = (TextView) findViewById(R.id.ic_order_list_2);
        text3 = (TextView) findViewById(R.id.ic_order_list_3);
        text4 = (TextView) findViewById(R.id.ic_order_list_4);

        tabContentView1 = findViewById(R.id.ic_order_list_1_color);
        tabContentView2 = findViewById(R.id.ic_order_list_2_color);
        tabContentView3 = findViewById(R.id.ic_order_list_3_color);
        tabContentView4 = findViewById(R.id.ic_order_list_4_color);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the visible tab's fragment gets the result; while type is still -1, nothing is
        // forwarded.
        switch (type) {
            case 0:
                fragment0.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                fragment1.onActivityResult(requestCode, resultCode, data);
                break;
            case 2:
                fragment2.onActivityResult(requestCode, resultCode, data);
                break;
            case 3:
                fragment3.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }

    }

    /**
     * Tapping the tab already shown does nothing. Any other index in 0–3 rebuilds that tab. An
     * index outside 0–3 still resets the colours and hides all fragments, but adds nothing and
     * leaves type unchanged.
     */
    private void selectTab(int position) {

        if (position != type) {
            resetView();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Hiding all four first means only the fragment added below is visible after the
            // commit.
            hideFragment(ft);
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    type = 0;
                    text1.setTextColor(ContextCompat.getColor(this, R.color.bg_main_color));
                    tabContentView1.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_color));
                    // The tab's old fragment is removed, not re-shown, so every selection starts
                    // from a new instance; for example, switching 0→1→0 creates fragment0 twice.
                    if (fragment0 != null) removeFragment(ft, fragment0);
                    fragment0 = null;
                    fragment0 = new MyOederFragment();
                    // The fragment reads "order" to know which tab it serves; the value always
                    // equals the tab index.
                    bundle.putInt("order", 0);
                    fragment0.setArguments(bundle);
                    ft.add(R.id.tabcontent, fragment0);
                    break;
                case 1:
                    type = 1;
                    text2.setTextColor(ContextCompat.getColor(this, R.color.bg_main_color));
                    tabContentView2.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_color));
                    if (fragment1 != null) removeFragment(ft, fragment1);
                    fragment1 = null;
                    fragment1 = new MyOederFragment();
                    bundle.putInt("order", 1);
                    fragment1.setArguments(bundle);
                    ft.add(R.id.tabcontent, fragment1);
                    break;
                case 2:
                    type = 2;
                    text3.setTextColor(ContextCompat.getColor(this, R.color.bg_main_color));
                    tabContentView3.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_color));
                    if (fragment2 != null) removeFragment(ft, fragment2);
                    fragment2 = null;
                    fragment2 = new MyOederFragment();
                    bundle.putInt("order", 2);
                    fragment2.setArguments(bundle);
                    ft.add(R.id.tabcontent, fragment2);
                    break;
                case 3:
                    type = 3;
                    text4.setTextColor(ContextCompat.getColor(this, R.color.bg_main_color));
                    tabContentView4.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_color));
                    if (fragment3 != null) removeFragment(ft, fragment3);
                    fragment3 = null;
                    fragment3 = new MyOederFragment();
                    bundle.putInt("order", 3);
                    fragment3.setArguments(bundle);
                    ft.add(R.id.tabcontent, fragment3);
                    break;
                default:
                    break;
            }
            // The hides, the removal and the add all take effect together in this single commit.
            ft.commit();
        }
    }

    /**
     * This only queues the removal on the given transaction; nothing changes until that
     * transaction is committed.
     */
    public void removeFragment(FragmentTransaction transaction, Fragment fragment) {
        transaction.remove(fragment);
    }

    /**
     * All four tabs return to the unselected look before selectTab highlights one of them.
     */
    private void resetView() {
        text1.setTextColor(ContextCompat.getColor(this, R.color.edit_color));
        text2.setTextColor(ContextCompat.getColor(this, R.color.edit_color));
        text3.setTextColor(ContextCompat.getColor(this, R.color.edit_color));
        text4.setTextColor(ContextCompat.getColor(this, R.color.edit_color));

        tabContentView1.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        tabContentView2.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
        tabContentView3.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
        tabContentView4.setBackgroundResource(ContextCompat.getColor(this, R.color.transparent));
    }

    /**
     * The null checks skip tabs that have not been opened yet.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (fragment0 != null) ft.hide(fragment0);

        if (fragment1 != null) ft.hide(fragment1);

        if (fragment2 != null) ft.hide(fragment2);

        if (fragment3 != null) ft.hide(fragment3);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        mType = getIntent().getIntExtra("order", 0);
        findViews();
        initTopBarListener();
        // fragmentManager must be set before selectTab, which begins its transaction from it.
        fragmentManager = getSupportFragmentManager();
        selectTab(mType);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();

        // Each label click reaches onClick, which maps the view id to a tab index from 0 to 3.
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.ic_order_list_1:
                selectTab(0);
                break;
            case R.id.ic_order_list_2:
                selectTab(1);
                break;
            case R.id.ic_order_list_3:
                selectTab(2);
                break;
            case R.id.ic_order_list_4:
                selectTab(3);
                break;
            default:
                break;
        }
    }

}
