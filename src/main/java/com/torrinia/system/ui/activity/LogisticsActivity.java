/*
 * Lets the user pick one payment and delivery option from a list passed in the intent, then
 * returns its position to the caller. onCreate binds the views and, when extras exist, reads the
 * serialized "payWay" list and builds one clickable text tag per entry inside the TagLayout.
 * selectedIndex starts at 0, and the first tag is drawn as selected to match it. Tapping a tag
 * restyles the tags and records its position, and the confirm button sends that position back as
 * the "select" extra with RESULT_OK.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.PayWayEntity;
import com.torrinia.system.wibget.TagLayout;

import java.util.List;

/**
 * 选择物流配送/支付方式
 */
public class LogisticsActivity extends BaseActivity implements View.OnClickListener {

    private Button confirmButton;
    /**
     * Position in payWays of the chosen tag; it is returned as 0 if the user confirms without
     * tapping a tag.
     */
    private int selectedIndex = 0;

    private TagLayout tagLayout;
    private List<PayWayEntity> payWays;

    /**
     * 初始化配送/支付方式
     */
    private void buildTags() {
        // A single MarginLayoutParams instance is passed to every addView call below; its margins
        // and the tag padding are in pixels.
        ViewGroup.MarginLayoutParams mLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLp.rightMargin = 40;
        mLp.bottomMargin = 30;
        int size = payWays.size();
        for (int i = 0; i < size; i++) {
            final TextView tag = new TextView(this);
            PayWayEntity item = payWays.get(i);
            tag.setText(item.name);
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Stores the list position as an Integer, which the click handler unboxes both to
            // compare and to record.
            tag.setTag(i);
            tag.setPadding(15, 20, 15, 20);
            if (i == 0) {
                tag.setTextColor(Color.parseColor("#f2172b"));
                tag.setBackgroundResource(R.drawable.bg_logistics_select);
            } else {
                tag.setTextColor(Color.parseColor("#414142"));
                tag.setBackgroundResource(R.drawable.bg_logistics_un_select);
            }
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tag that is already selected does nothing; any other tag is
                    // highlighted and its position saved.
                    if (selectedIndex != (Integer) v.getTag()) {
                        highlightTag(tagLayout, tag);
                        selectedIndex = (Integer) v.getTag();
                    }
                }
            });
            tagLayout.addView(tag, mLp);
        }
    }


    /**
     * 初始化UI组件
     */
    private void bindViews() {
        initViews();
        showBackButton();
        showTitle("选择支付配送方式");
        confirmButton = (Button) findViewById(R.id.btn_verify);
        tagLayout = (TagLayout) findViewById(R.id.xcflowLayout);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        confirmButton.setOnClickListener(this);
    }

    /**
     * 突出显示选中的标签
     *
     * @param parentView
     * @param v
     */
    public void highlightTag(TagLayout parentView, TextView v) {
        // Puts every child back to the unselected colour and background, then marks v. Each child
        // is cast to TextView, which holds because buildTags adds only TextViews.
        int count = parentView.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView child = (TextView) parentView.getChildAt(i);
            child.setTextColor(Color.parseColor("#414142"));
            parentView.getChildAt(i).setBackgroundResource(R.drawable.bg_logistics_un_select);
        }
        v.setBackgroundResource(R.drawable.bg_logistics_select);
        v.setTextColor(Color.parseColor("#f2172b"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verify:
                // The caller reads "select" from the result and uses it as an index into the same
                // list it passed in.
                Intent intent = new Intent();
                intent.putExtra("select", selectedIndex);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        bindViews();
        // Tags are built only when extras exist; without them payWays stays null, the layout is
        // empty, and confirm still returns 0.
        if (null != this.getIntent().getExtras()) {
            payWays = (List<PayWayEntity>) this.getIntent().getSerializableExtra("payWay");
            buildTags();
        }
        initTopBarListener();
    }
}
