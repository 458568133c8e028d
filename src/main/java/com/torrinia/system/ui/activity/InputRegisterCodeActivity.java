/*
 * Second step of registration or password change. It shows the phone number, runs a 60-second
 * resend countdown on the get-code button, and checks the typed code against the one passed in the
 * intent before opening SetPasswordActivity. The countdown runs on delayed messages sent to the
 * shared handler and handled in onMessage, which reschedules itself every second until the count
 * reaches zero and then resets the button. The intent extras type, phone and code are read before
 * initViews, because the phone label and the later checks use them.
 */
package com.torrinia.system.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinia.system.R;
import com.torrinia.system.entity.CodeEntity;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.StringUtil;

public class InputRegisterCodeActivity extends BaseActivity implements View.OnClickListener {
    private EditText                codeInput;

    private TextView             phoneText;

    private Button               nextButton;

    private Button               getCodeButton;

    private String                  phone;

    /**
     * A type of "2" selects the password-change exit prompt; type is also forwarded to
     * SetPasswordActivity.
     */
    private String                  type;

    private Dialog                  exitDialog;

    private String                  exitMessage;

    /**
     * Code object from the previous screen; its veriCode is what the typed input is compared with.
     */
    private CodeEntity            codeEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_register_code);
        // getExtras() is dereferenced directly, so this screen must be started with extras.
        type = getIntent().getExtras().getString("type");
        phone = getIntent().getExtras().getString("phone");
        codeEntity = (CodeEntity) getIntent().getExtras().getSerializable("code");
        initViews();
        initTopBarListener();
        // The countdown starts on entry, so the resend button is disabled for the first 60
        // seconds.
        startCountdown();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that it does not outlive the window.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        super.onDestroy();
    }
    public void initViews() {
        super.initViews();
        showBackButton();
        showTitle("获取验证码");
        phoneText = (TextView) findViewById(R.id.tv_user_phone);
        codeInput = (EditText) findViewById(R.id.input_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        nextButton = (Button) findViewById(R.id.btn_next);
        phoneText.setText(phone);
    }

    /**
     * 获取验证码
     */
    private void onGetCodeClick() {
        // Only restarts the countdown; the button becomes clickable again only through
        // resetCountdown.
        startCountdown();
    }

    //修改密码
    private void goToSetPassword() {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        intent.putExtra("type", type);
        // The phone number is passed on under the key username.
        intent.putExtra("username", phone);
        startActivity(intent);
        // Finishing removes this step from the back stack.
        finish();
    }

    private final int countdownTotal = 60;
    /**
     * Tags the tick messages so that resetCountdown can remove any still pending.
     */
    private final int countdownWhat = 100;

    /**
     * Seconds left; it starts at countdownTotal and resetCountdown restores it.
     */
    private int countdown = countdownTotal;

    private void startCountdown() {
        getCodeButton.setClickable(false);
        // The first tick fires after one second, while the label shows the full count at once,
        // e.g. 60.
        handler.sendEmptyMessageDelayed(countdownWhat, 1000);
        getCodeButton.setText("重新获取(" + countdown + ")");
    }

    private void resetCountdown() {
        countdown = countdownTotal;
        getCodeButton.setClickable(true);
        getCodeButton.setText("获取验证码");
        // Removing queued ticks stops an old chain from counting down the restored value.
        handler.removeMessages(countdownWhat);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        goBackButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeInput.addTextChangedListener(codeWatcher);
    }

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String codeText = codeInput.getText().toString().trim();
            // Next is enabled only while the trimmed input is non-empty.
            if (StringUtil.isEmpty(codeText)) {
                setButtonState(nextButton, false);
            } else {
                setButtonState(nextButton, true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case countdownWhat:
                // On each tick 60 becomes 59 and the next tick is scheduled, until the tick that
                // turns 1 into 0 resets the button instead; the guard keeps the count from going
                // below zero.
                if (countdown > 0) {
                    countdown--;
                }
                if (countdown > 0) {
                    getCodeButton.setText("重新获取(" + countdown + ")");
                    handler.sendEmptyMessageDelayed(countdownWhat, 1000);
                } else {
                    resetCountdown();
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the action runs.
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.btn_get_code:
                onGetCodeClick();
                break;
            case R.id.btn_next:
                String etInput = codeInput.getText().toString().trim();
                if (etInput == null || etInput.length() < 1) {
                    Toast.makeText(this, "请先输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The match is exact against the locally held code, and a missing codeEntity
                    // always counts as a wrong code.
                    if (codeEntity != null && etInput.equals(codeEntity.veriCode)) {
                        goToSetPassword();
                    } else {
                        Toast.makeText(this, "验证码输入错误", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_top_goback://点击返回
                // A type of "2" picks the password-change prompt; any other value picks the
                // registration prompt.
                if ("2".equals(type)) {
                    exitMessage = "确定退出修改密码？";
                } else {
                    exitMessage = "确定要退出注册?";
                }
                // The dialog is built once and reused, so it keeps the message chosen on the first
                // press.
                if (exitDialog == null) {
                    exitDialog = DialogHelper.createConfirmDialog(this, exitMessage,
                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onAction() {
                                    exitDialog.dismiss();
                                    finish();
                                }
                            });
                }
                exitDialog.show();
                break;
        }
    }
}
