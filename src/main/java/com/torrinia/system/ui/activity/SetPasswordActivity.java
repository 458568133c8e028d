/*
 * Screen where the user sets a password, either when changing it (type "2") or during
 * registration, with a toggle that shows or hides the typed text and a complete button. onCreate
 * reads the extras, binds the views in setupViews and only then attaches listeners, because
 * initTopBarListener uses the fields that setupViews fills. A text watcher enables the complete
 * button only while the trimmed input is non-empty. The back button asks for confirmation before
 * closing the screen.
 */
package com.torrinia.system.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrinia.system.R;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.StringUtil;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText pwdEdit;//密码输入框
	private ImageView seeImage;//密码查看图标
	private View seePwdLayout;//密码查看图标布局
	private Button completeButton;//完成按钮

	private String type;//"2"：修改密码，其他：注册

	private Dialog confirmDialog;//确认对话框
    private String exitMessage; //提示信息
    
    private String username;//用户名
    
    private void setupViews() {
        initViews();
        showBackButton();
    	showTitle("设置密码");
    	pwdEdit = (EditText)findViewById(R.id.edt_pwd);
    	completeButton = (Button)findViewById(R.id.btn_complete);
    	seePwdLayout = findViewById(R.id.rl_set_pwd_see);//查看密码
    	seeImage = (ImageView)findViewById(R.id.img_set_pwd_see);
    }
	
	@Override
	public void initTopBarListener() {
		super.initTopBarListener();
		goBackButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		seePwdLayout.setOnClickListener(this);
		pwdEdit.addTextChangedListener(passwordWatcher);
	}
	
	private TextWatcher passwordWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Trimming first means input made only of spaces leaves the button disabled, the same
			// as clearing the field.
			if(StringUtil.isEmpty(pwdEdit.getText().toString().trim())){
				setButtonState(completeButton, false);
			}else{
				setButtonState(completeButton, true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_top_goback:
				// The prompt depends on the type extra read in onCreate; any value other than "2",
				// including null, gets the registration wording.
				if("2".equals(type)){
					exitMessage = "确定退出修改密码？";
				}else{
					exitMessage = "确定要退出注册?";
				}
				// The dialog is built once and then reused, so its message is fixed at the first
				// back tap; its confirm action dismisses it before finishing the activity.
				if(confirmDialog == null){
					confirmDialog = DialogHelper.createConfirmDialog(this, exitMessage, new DialogHelper.DialogCallback() {
			            @Override
			            public void onAction() {
			                confirmDialog.dismiss();
			                finish();
			            }
			        });
				}
				confirmDialog.show();
				break;
			case R.id.rl_set_pwd_see:
				togglePasswordVisible(pwdEdit, seeImage);
				break;
			case R.id.btn_complete://下一步完成验证
				//校验密码长度
				String pwd = pwdEdit.getText().toString().trim();
				if(pwd != null && pwd.length() >0){
					// Only trimmed lengths 6 through 16 pass this check; for example 5 or 17
					// characters show the toast and return.
					if(pwd.length() <=5||pwd.length() >= 17){
						Toast.makeText(SetPasswordActivity.this, "请输入6到16位密码", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					Toast.makeText(SetPasswordActivity.this, "请先输入密码", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_set_password);
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with at least one extra set.
		type = getIntent().getExtras().getString("type");
		username = getIntent().getExtras().getString("username");
		setupViews();
		initTopBarListener();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps one that is still showing from outliving the activity
		// window.
		if(confirmDialog != null){
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		super.onDestroy();
	}
}
