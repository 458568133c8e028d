/*
 * About screen that shows the installed version name and offers an update check and a link to the
 * terms screen. onCreate sets the layout, then calls initViews, initTopBarListener and showVersion
 * in that order. Tapping update opens a loading dialog before the update SDK call, and the inner
 * callback closes it when the SDK reports that the check is complete.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.torrinia.system.R;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout updateButton;
    private TextView versionText;
    private RelativeLayout aboutItem;

    /**
     * Must run before initTopBarListener and showVersion, because both use the views looked up
     * here; if it ran later, they would get null.
     */
    public void initViews() {
        super.initViews();
        showBackButton();
        showTitle("关于");
        updateButton = (LinearLayout) findViewById(R.id.bt_update);
        versionText = (TextView) findViewById(R.id.tv_version);
        aboutItem = (RelativeLayout) findViewById(R.id.item_about);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        updateButton.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        initTopBarListener();
        showVersion();
    }

    public void showVersion() {
        try {

            // Flag 0 asks for no extra package details, since only versionName is read and
            // appended to the fixed prefix.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;

            versionText.setText("For Android V" + versionName);

        } catch (Exception e) {
            // Any failure, such as the package not being found, falls back to the fixed V1.0 label
            // instead of leaving the text empty.
            e.printStackTrace();
            versionText.setText("For Android V1.0");
        }
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {
            case R.id.bt_update:
                // The dialog stays visible until UpdateCheckCallback.onCheckComplete dismisses it.
                showLoadingDialog();
                BDAutoUpdateSDK.uiUpdateAction(this, new UpdateCheckCallback());
                break;
            case R.id.item_about:
                intent = new Intent(this, TermsServiceActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Its only job is to close the loading dialog that onClick opened before the update check.
     */
    private class UpdateCheckCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
            dismissLoadingDialog();
        }
    }
}
