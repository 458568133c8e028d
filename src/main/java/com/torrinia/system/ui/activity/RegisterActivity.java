/*
 * Collects a phone number, either for registration or, when the "forget" extra equals "forget",
 * for password recovery, and opens InputRegisterCodeActivity with that number and a newly built
 * CodeEntity. A text watcher enables the button only while the trimmed input is non-empty. On tap
 * the number is checked for format, and a one-minute window kept in PreferenceStore's static
 * lastSyncTime and defaultArea makes a repeat tap for the same number skip straight to code entry
 * without recording a new time.
 */
package com.torrinia.system.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrinia.system.R;
import com.torrinia.system.entity.CodeEntity;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.StringUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private Button getCodeButton;
    private String phoneNumber;
    private String deviceId;
    private String forgetType;

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming means input made only of spaces keeps the button disabled.
            String phone = phoneEdit.getText().toString().trim();
            if ((StringUtil.isEmpty(phone))) {
                setButtonState(getCodeButton, false);
            } else {
                setButtonState(getCodeButton, true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setupViews() {
        initViews();
        showBackButton();
        phoneEdit = (EditText) findViewById(R.id.register_phone);
        getCodeButton = (Button) findViewById(R.id.register_get_code);
        if (forgetType != null && "forget".equals(forgetType)) {
            showTitle("找回密码");
        } else {
            showTitle("手机注册");
        }
    }

    /**
     * Makes no request of its own and goes straight to goToInputCode, the same step used when a
     * repeat tap falls inside the window.
     */
    private void requestCode() {
        goToInputCode();
    }

    private void goToInputCode() {
        Intent intent = new Intent(this, InputRegisterCodeActivity.class);
        CodeEntity code = new CodeEntity();
        if (forgetType !=null &&"forget".equals(forgetType)){
            // type "2" is added only in recovery mode; in registration mode the extra is absent.
            intent.putExtra("type","2");
        }
        intent.putExtra("phone",phoneNumber);
        intent.putExtra("code",code);
        startActivity(intent);
        // Re-enables the button that onClick disabled before calling requestCode, so it works
        // again when the user returns to this screen.
        getCodeButton.setClickable(true);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        getCodeButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(phoneWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_code:
                String phone = phoneEdit.getText().toString().trim();
                if ((phone == null) || (phone.length() <= 0)) {
                    Toast.makeText(this, "请先输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.isPhoneNumber(phone)) {
                    Toast.makeText(this, "您输入的手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                phoneNumber = phone;
                long time_s = System.currentTimeMillis();
                // Example: a tap at time t records t; a second tap for the same number at t + 30 s
                // is under 60,000 ms and only toasts and moves on; a tap at t + 61 s records a new
                // time.
                if (((PreferenceStore.lastSyncTime != 0)
                        && ((time_s - PreferenceStore.lastSyncTime) < (1 * 60 * 1000)))
                        && (phone.equals(PreferenceStore.defaultArea))) {
                    Toast.makeText(this, "验证码已发送", Toast.LENGTH_SHORT).show();
                    goToInputCode();
                    return;
                }
                // These are static fields, so the window holds across instances of this activity
                // for as long as the process lives.
                PreferenceStore.lastSyncTime = time_s;
                PreferenceStore.defaultArea = phone;
                getCodeButton.setClickable(false);
                requestCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        forgetType = getIntent().getStringExtra("forget");
        setupViews();
        initTopBarListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
    }
}
