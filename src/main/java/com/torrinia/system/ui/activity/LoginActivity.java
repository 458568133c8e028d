/*
 * Login screen that signs a user in with a username or phone number and a password, or through a
 * third-party social authorization. On a successful server reply it stores the returned
 * credentials and leaves the screen. onCreate reads the optional "from" extra, bindViews looks up
 * the widgets, and initTopBarListener then wires clicks and the text watcher onto those fields, so
 * it must come after bindViews. A password login goes from onClick to doLogin to postRequest with
 * request code 1, and the reply reaches onLoginSuccess through onStringResult. A social login goes
 * from doOauthVerify to authListener, then getPlatformInfo to loginListener. Each path disables
 * its control before starting and calls resetClickable when its callback ends.
 */
package com.torrinia.system.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.api.LoginApi;
import com.torrinia.system.entity.ConfigEntity;
import com.torrinia.system.entity.FieldErrors;
import com.torrinia.system.entity.UserEntity;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.StringUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private Button registerButton;
    private View weiboLayout;
    private View qqLayout;
    private View weixinLayout;
    private TextView forgetPwdText;
    private ImageView pwdSeeImage;
    private View pwdSeeLayout;
    /**
     * Value of the "from" extra, compared in bindViews; it stays null when the launching intent
     * has no extras.
     */
    private String fromPage;


    /**
     * 授权回调
     */
    private UMAuthListener authListener = new UMAuthListener() {
        // First stage of social login: after the platform authorizes, the profile is requested
        // with loginListener as the second callback, so the tapped tile stays disabled until
        // loginListener reports back.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action,
                               Map<String, String> data) {
            Toast.makeText(getApplicationContext(), "Authorize succeed",
                    Toast.LENGTH_SHORT).show();
            //调用平台数据回调
            shareApi.getPlatformInfo(LoginActivity.this, platform,
                    loginListener);
        }

        // Failure and cancellation end the social flow here, so they re-enable the login button
        // and the social tiles that onClick disabled.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "Authorize fail",
                    Toast.LENGTH_SHORT).show();
            resetClickable();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel",
                    Toast.LENGTH_SHORT).show();
            resetClickable();
        }
    };

    /**
     * 授权登陆回调
     */
    private UMAuthListener loginListener = new UMAuthListener() {
        // Receives the platform profile map; resetClickable runs first, so the tiles come back
        // even when data is null and nothing else is shown.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action,
                               Map<String, String> data) {
            resetClickable();
            if (data != null) {
                String name = data.get("screen_name");
                String imgurl = data.get("profile_image_url");
                String gender = data.get("gender");
                // The whole returned map is rendered as text inside a plain dialog owned by this
                // activity.
                TextView textView = new TextView(LoginActivity.this);
                textView.setText(data.toString());
                Dialog mDialog = new Dialog(LoginActivity.this);
                mDialog.setContentView(textView);
                mDialog.show();
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "登录失败",
                    Toast.LENGTH_SHORT).show();
            resetClickable();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消登录",
                    Toast.LENGTH_SHORT).show();
            resetClickable();
        }
    };

    /**
     * 输入框监听器
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Shared by both input fields, so a change in either re-reads both trimmed values; the
        // login button is turned on only when neither is empty, e.g. phone "138" with password ""
        // passes false.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String phoneNo = phoneEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();

            if (!StringUtil.isEmpty(phoneNo) && !StringUtil.isEmpty(pwd)) {
                setButtonState(loginButton,true);
            } else {
                setButtonState(loginButton,false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 登录接口调用成功时
     *
     * @param JSONString 接口返回的JSON
     */
    private void onLoginSuccess(String JSONString) {
        // Reached for request codes 1, 2 and 3; the dialog and controls are restored before
        // parsing, so they recover even when parsing yields null.
        dismissLoadingDialog();
        resetClickable();

        // fastjson maps the reply onto UserEntity; a null result skips saving, but the screen
        // still closes below.
        UserEntity userEntity = JSON.parseObject(JSONString, UserEntity.class);

        if (userEntity != null) {
            // 保存登录信息到配置文件
            ConfigEntity configEntity = new ConfigEntity();
            // A fresh ConfigEntity receives only username, ukey, pwkey and level plus
            // isLogin=true; its other fields keep the values a new instance starts with.
            configEntity.username = userEntity.username;
            configEntity.ukey = userEntity.ukey;
            configEntity.pwkey = userEntity.pwkey;
            configEntity.level = userEntity.level;
            configEntity.isLogin = true;
            PreferenceStore.saveConfig(getApplicationContext(), configEntity);
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
        }
        // MainActivity is started only when appManager reports not ready, the same check
        // MainActivity.onCreate makes before calling appManager.init; otherwise finishing returns
        // to the screen beneath.
        if (!appManager.isReady()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }


    /**
     * 执行登录操作
     *
     * @param phoneNo 手机号
     * @param pwd     密码
     */
    private void doLogin(String phoneNo, String pwd) {
        // Request code 1 tags this call so onStringResult routes the reply to onLoginSuccess, and
        // onFieldErrors undoes the UI state on the error path.
        String loginUrl = LoginApi.getLoginUrl();
        HashMap<String, String> params = buildLoginParams(phoneNo, pwd);

        postRequest(loginUrl, params, 1);
        // The loading dialog opened here is closed in onLoginSuccess, onFieldErrors or onDestroy.
        showLoadingDialog();
    }


    /**
     * 构建登录参数
     *
     * @return 登录请求参数
     */
    private HashMap<String, String> buildLoginParams(String phoneNo, String pwd) {
        // The trimmed input from onClick goes under the form keys login_info and password.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("login_info", phoneNo);
        params.put("password", pwd);

        return params;
    }

    /**
     * 初始化视图组件
     */
    private void bindViews() {
        // The inherited top-bar helpers run before the form views are looked up; when launched
        // with from="welcomeActivity", the back button is shown and then turned off again.
        initViews();
        showBackButton();
        if (!StringUtil.isEmpty(fromPage)) {
            if ("welcomeActivity".equals(fromPage)) {
                setBackVisible(false);
            }
        }
        showTitle("登录");
        phoneEdit = (EditText) findViewById(R.id.edit_login_phone);
        pwdEdit = (EditText) findViewById(R.id.edit_login_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        forgetPwdText = (TextView) findViewById(R.id.forget_pwd);
        weiboLayout = findViewById(R.id.rl_weibo);
        qqLayout = findViewById(R.id.rl_qq);
        weixinLayout = findViewById(R.id.rl_weixin);
        pwdSeeImage = (ImageView) findViewById(R.id.img_login_pwd_see);
        pwdSeeLayout = findViewById(R.id.rl_login_pwd_see);
    }

    /**
     * 重置可点击状态
     */
    private void resetClickable() {
        // Re-enables the login button and all three social tiles at once, so any callback can call
        // it without knowing which control started the flow.
        loginButton.setClickable(true);
        weiboLayout.setClickable(true);
        qqLayout.setClickable(true);
        weixinLayout.setClickable(true);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        forgetPwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        pwdSeeLayout.setOnClickListener(this);

        phoneEdit.addTextChangedListener(inputWatcher);
        pwdEdit.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onFieldErrors(FieldErrors fieldErrors, int requestCode) {
        super.onFieldErrors(fieldErrors, requestCode);
        resetClickable();
        dismissLoadingDialog();
    }

    @Override
    public void onStringResult(String result, int requestCode) {
        super.onStringResult(result, requestCode);
        // Codes 1, 2 and 3 all go to onLoginSuccess; only code 1 is posted in this class.
        switch (requestCode) {
            case 1://登录
            case 2:
            case 3:
                onLoginSuccess(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** 将结果交给分享组件处理 */
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_login_pwd_see:// 是否查看密码
                togglePasswordVisible(pwdEdit, pwdSeeImage);
                break;
            case R.id.btn_login:// 登录
                // Checks run in order: empty name, then empty password, then length. Trimmed
                // passwords of 6 to 16 characters pass, e.g. "abc12" (5) shows the length toast
                // and "abcdef" (6) is sent.
                String phoneNo = phoneEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                if (phoneNo == null || phoneNo.length() == 0) {
                    Toast.makeText(this, "请先输入用户名或手机号", Toast.LENGTH_SHORT).show();
                } else if (pwd == null || pwd.length() == 0) {
                    Toast.makeText(this, "请先输入密码", Toast.LENGTH_SHORT).show();
                } else if (pwd.length() < 6 || pwd.length() > 16) {
                    Toast.makeText(this, "请输入6到16位密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before posting so repeated taps cannot send a second request;
                    // resetClickable restores it on a result or an error.
                    loginButton.setClickable(false);
                    doLogin(phoneNo, pwd);

                }
                break;
            case R.id.forget_pwd:// 忘记密码
                // Forgot-password and register both open RegisterActivity and differ only in the
                // value of the "forget" extra.
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("forget", "forget");
                startActivity(intent);
                break;
            case R.id.btn_register:// 注册
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("forget", "register");
                startActivity(intent);
                break;
            case R.id.rl_weibo:// 微博登录
                // Each tile disables itself before authorization; authListener or loginListener
                // turns it back on.
                weiboLayout.setClickable(false);
                shareApi.doOauthVerify(this, SHARE_MEDIA.SINA, authListener);
                break;
            case R.id.rl_weixin:// 微信登录
                weixinLayout.setClickable(false);
                shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.rl_qq:// qq登录

                qqLayout.setClickable(false);
                shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // fromPage must be read before bindViews, which checks it.
        if (null != this.getIntent().getExtras()) {
            fromPage = this.getIntent().getExtras().getString("from");
        }
        initShareConfig();
        bindViews();
        initTopBarListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog in case the activity is destroyed while a request is still
        // pending.
        dismissLoadingDialog();
    }
}
