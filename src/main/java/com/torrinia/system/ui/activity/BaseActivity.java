/*
 * Shared base for the app's screens. onCreate builds a Volley request queue, loads the stored
 * config and pushes every screen except MainActivity onto the activity stack, and finish pops it
 * again. postRequest and getRequest send string requests carrying a caller-chosen code.
 * handleResponse closes the loading UI, parses the JSON reply and passes the "datas" payload to
 * onStringResult, or the error details to onFieldErrors; network failures go through handleError
 * instead. Subclasses override those hooks and onMessage, and call initViews after setContentView,
 * because the top-bar, empty-view and loading helpers read the views it finds.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torrinia.system.R;
import com.torrinia.system.UIApplication;
import com.torrinia.system.entity.ConfigEntity;
import com.torrinia.system.entity.FieldErrors;
import com.torrinia.system.listener.TopBarClickListener;
import com.torrinia.system.net.NetworkStack;
import com.torrinia.system.util.ActivityStack;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.wibget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 所有Activity的基类、主要做一些公共的操作
 * 包括TopBar的点击事件和网络的请求等等
 */
public class BaseActivity extends FragmentActivity {
	
	public final static String TAG = BaseActivity.class.getSimpleName();

	/**
	 * These fields are filled by initViews. Methods such as setBackVisible, showBackButton and
	 * setClickListeners use them without null checks, so they need initViews to run first.
	 */
	public View goBackButton, emptyView, saveButton;

	protected TextView titleText, tipText;

	protected EditText searchEdit;

	private ImageView topRightImage, loadingImage, emptyImage;

	/**
	 * This is the drawable of emptyImage. showLoadingState(…, true) starts it, and
	 * showLoadingState(…, false) or hideLoading stop it. onDestroy sets it to null.
	 */
	private AnimationDrawable loadingAnimation;

	public UIApplication app;

	public ActivityStack appManager;

	public ConfigEntity config;

	private TopBarClickListener topBarClickListener;

	public UMShareAPI shareApi;

	public RequestQueue requestQueue;

	public LoadingDialog loadingDialog;

	/**
	 * The handler is created when the activity is constructed, so it runs posted Runnables on that
	 * thread's looper. Every loading helper posts its view changes through it.
	 */
	public Handler handler = new WeakHandler(this);

	/**
	 * The activity is held only through a weak reference, so queued messages do not keep a
	 * finished activity reachable. After the activity is collected, messages are silently dropped.
	 */
	private static class WeakHandler extends Handler {
		
		private final WeakReference<BaseActivity> activityRef;
		
		public WeakHandler(BaseActivity activity) {
			activityRef = new WeakReference<BaseActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (activityRef.get() != null) {
				activityRef.get().onMessage(msg);
			}
		}
	}

	/**
	 * This hook does nothing by default. Subclasses override it to receive messages sent to
	 * handler.
	 */
	protected void onMessage(Message msg) {

	}

	/**
	 * The "datas" value is serialised back to JSON text, but only when it is an object or an
	 * array. A missing, null, string or number value produces no callback. Example:
	 * {"datas":[{"id":1}]} calls onStringResult("[{\"id\":1}]", code).
	 */
	private void handleDatas(int code, JSONObject jsonObject) {
		Object datasObj = jsonObject.get("datas");
		if (datasObj instanceof JSONObject) {
			onStringResult(((JSONObject) datasObj).toJSONString(), code);
		} else if (datasObj instanceof JSONArray) {
			onStringResult(((JSONArray) datasObj).toJSONString(), code);
		}
	}

	public void initTopBarListener() {
		topBarClickListener = new TopBarClickListener(this);
	}

	/**
	 * 0 means hidden and 1 means shown. This single field is shared by every field passed to
	 * togglePasswordVisible.
	 */
	private int passwordState = 0;
	
	
	/**
	 * Each call flips passwordState, then swaps the eye icon and the input type to match the new
	 * state.
	 */
	public void togglePasswordVisible(EditText editText, final ImageView eyeView) {
		if (passwordState == 0) {
			eyeView.setBackgroundResource(R.drawable.bg_pwd_see);
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordState = 1;
		} else {
			eyeView.setBackgroundResource(R.drawable.bg_pwd_unsee);
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordState = 0;
		}
	}
	
	/**
	 * true sets the clickable background and white text and enables the button. false sets the
	 * plain background and btn_tv_color text and disables it.
	 */
	public void setButtonState(Button button, boolean state) {
		if (state) {
			button.setBackgroundResource(R.drawable.bg_login_click);
			button.setTextColor(ContextCompat.getColor(this, android.R.color.white));
			button.setEnabled(true);
		} else {
			button.setBackgroundResource(R.drawable.bg_login);
			button.setTextColor(ContextCompat.getColor(this, R.color.btn_tv_color));
			button.setEnabled(false);
		}
	}

	protected void onFieldErrors(FieldErrors errors, int code) {
	}

	protected void onStringResult(String result, int code) {
	}

	/**
	 * A statusCode of 0 means the request got no HTTP response. Any other value without its own
	 * case shows the raw code and the exception message, for example "code = 500 message = …". The
	 * final onFieldErrors(null, code) lets subclasses react to the failure through the same hook
	 * used for server errors.
	 */
	public void handleError(int statusCode, Throwable e, int code) {
		dismissLoadingDialog();
		showLoadingState("对不起，开小差了！", false);
		switch (statusCode) {
			case 0:
				DialogHelper.showToastFor(getResources().getString(R.string.netError), BaseActivity.this,
						700L);
				break;
			case 400:
			case 404:
				DialogHelper.showToastFor(getResources().getString(R.string.Error_404), BaseActivity.this,
						700L);
				break;
			default:
				DialogHelper.showToastFor("code = " + statusCode + " message = " + e.getMessage(), BaseActivity.this,
						700L);
		}
		onFieldErrors(null, code);
	}

	public void setBackVisible(boolean visible) {
		if (visible) {
			goBackButton.setVisibility(View.VISIBLE);
		} else {
			goBackButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing a title always hides the search box. An empty string hides the title as well.
	 */
	protected void showTitle(String title) {
		searchEdit.setVisibility(View.GONE);
		if ("".equals(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
	}

	/**
	 * If requestQueue is null, a new queue is created here. The params map is returned from
	 * getParams, so Volley sends it as the POST form body. The code comes back unchanged in
	 * handleResponse or handleError, which lets one screen tell its replies apart.
	 */
	public void postRequest(String url, final Map<String, String> params, final int code) {
		Log.e(TAG, url);
		// 只记录参数名，避免把ukey、pwkey等凭据写进日志
		Log.e(TAG, params.keySet().toString());
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this, new NetworkStack());
		}
		// Volley delivers both callbacks on the main thread by default, so handleResponse and
		// handleError can touch views directly.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			public void onStringResponse(String s) {
				handleResponse(s, code);
			}

			@Override
			public void onResponse(String s) {
				onStringResponse(s);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// statusCode stays 0 when there is no HTTP response at all, such as a timeout or
				// no connection. handleError then shows the network-error toast.
				int statusCode = 0;
				if (error.networkResponse != null) {
					statusCode = error.networkResponse.statusCode;
				}
				handleError(statusCode, error, code);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Same flow as postRequest, but any parameters must already be encoded in the URL.
	 */
	public void getRequest(String url, final int code) {
		Log.e(TAG, url);
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this, new NetworkStack());
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			public void onStringResponse(String s) {
				handleResponse(s, code);
			}

			@Override
			public void onResponse(String s) {
				onStringResponse(s);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				int statusCode = 0;
				if (error.networkResponse != null) {
					statusCode = error.networkResponse.statusCode;
				}
				handleError(statusCode, error, code);
			}
		});
		requestQueue.add(stringRequest);
	}

	// 处理通用的错误信息或者成功信息，并且把结果集返回给结果处理的方法
	public void handleResponse(String response, int code) {
		// The loading view and dialog are cleared before parsing, so they close even when the body
		// is not valid JSON. A parse error is printed and reported to onFieldErrors with null
		// errors, as a failed request is.
		hideLoading();
		dismissLoadingDialog();
		Log.e(TAG, response);
		try {
			JSONObject jsonObject = JSONObject.parseObject(response);
			if (jsonObject != null) {
				//有错误时返回error字段
				if (jsonObject.get("error") == null) {
					handleDatas(code, jsonObject);
				} else {
					FieldErrors errors = JSON.parseObject(response, FieldErrors.class);
					if (errors != null) {
						if ("-1".equalsIgnoreCase(errors.error)) {
							FieldErrors fieldErrors = JSON.parseObject(response, FieldErrors.class);
							if (fieldErrors != null) {
								DialogHelper.showToastFor(errors.message, BaseActivity.this, 700L);
							}
						} else if ("1".equalsIgnoreCase(errors.error)) {
							// Example: {"error":"1","datas":{"id":2}} reaches onStringResult with
							// {"id":2}, and the return skips onFieldErrors.
							handleDatas(code, jsonObject);
							return;
						}
						onFieldErrors(errors, code);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFieldErrors(null, code);
		}
	}

	/**
	 * true shows the animated loading image. false shows the failure image with the message and
	 * stops the animation. Nothing happens when the layout has no empty_view.
	 */
	public void showLoadingState(final String message, final boolean state) {
		handler.post(new Runnable() {
			public void run() {
				if (emptyView != null) {
					emptyView.setVisibility(View.VISIBLE);
					if (state) {
						emptyImage.setVisibility(View.VISIBLE);
						// The drawable is fetched again if needed, because onDestroy clears this
						// field. The cast requires loading_img to hold an AnimationDrawable.
						if (loadingAnimation == null) {
							loadingAnimation = (AnimationDrawable) emptyImage.getDrawable();
						}
						loadingAnimation.start();
					} else {
						loadingImage.setVisibility(View.VISIBLE);
						tipText.setVisibility(View.VISIBLE);
						tipText.setText(message);
						emptyImage.setVisibility(View.INVISIBLE);
						if (loadingAnimation != null) {
							loadingAnimation.stop();
						}
					}
				}
			}
		});
	}

	/**
	 * findViewById searches the current content view, so call this after setContentView. The
	 * layout must contain the top bar and loading_img, since both are used without null checks.
	 * empty_view is optional.
	 */
	public void initViews() {
		goBackButton = findViewById(R.id.btn_top_goback);
		((View) goBackButton.getParent()).getBackground().setAlpha(255);
		titleText = (TextView) findViewById(R.id.top_title);
		searchEdit = (EditText) findViewById(R.id.top_title_search);
		saveButton = findViewById(R.id.btn_top_save);
		topRightImage = (ImageView) findViewById(R.id.img_top_right);
		emptyView = findViewById(R.id.empty_view);
		tipText = (TextView) findViewById(R.id.tip_text);
		emptyImage = (ImageView) findViewById(R.id.loading_img);
		loadingImage = (ImageView) findViewById(R.id.loading_img_faild);
		loadingAnimation = (AnimationDrawable) emptyImage.getDrawable();
		if (emptyView != null) {
			// empty_view's layout params are cast to LinearLayout.LayoutParams, so it must sit
			// inside a LinearLayout. Its height is then set to the full screen height in pixels.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
			if (params != null) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				params.height = metrics.heightPixels;
				emptyView.setLayoutParams(params);
			}
		}
	}

	/**
	 * 重建时FragmentManager恢复的Fragment不在页面的字段里，在建出界面前立即移除，由页面重新添加
	 */
	protected void removeRestoredFragments(Bundle savedInstanceState) {
		// On a fresh start, savedInstanceState is null and nothing is removed.
		if (savedInstanceState != null) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
			}
		}
	}

	public void showBackButton() {
		goBackButton.setVisibility(View.VISIBLE);
		goBackButton.setTag(1);
	}

	/**
	 * Until initTopBarListener has run, topBarClickListener is null, which leaves these views
	 * without a click handler.
	 */
	public void setClickListeners() {
		goBackButton.setOnClickListener(topBarClickListener);
		searchEdit.setOnClickListener(topBarClickListener);
		saveButton.setOnClickListener(topBarClickListener);
		topRightImage.setOnClickListener(topBarClickListener);
	}

	public void setRightImage(int resID) {
		topRightImage.setImageResource(resID);
		topRightImage.setVisibility(View.VISIBLE);
		// Showing the right image also makes saveButton visible.
		topRightImage.setTag(5);
		saveButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content view is set. Subclasses call
		// setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestQueue = Volley.newRequestQueue(this, new NetworkStack());
		app = (UIApplication) getApplication();
		// MainActivity is never pushed here and never popped in finish, so the stack stays
		// balanced for all other screens.
		appManager = ActivityStack.getInstance();
		if (!(this instanceof MainActivity)) {
			appManager.push(this);
		}
		config = PreferenceStore.loadConfig(getApplicationContext());
	}

	@Override
	public void finish() {
		// This mirrors the push in onCreate.
		if (!(this instanceof MainActivity)) {
			appManager.pop();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The queue made in onCreate stops with the activity, and its dispatcher threads end.
		requestQueue.stop();
		// Any dialog shown through DialogHelper is dismissed so it does not outlive the activity.
		// The loading dialog is dropped for the same reason.
		DialogHelper.dismissDialog();
		if (loadingAnimation != null) {
			loadingAnimation = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		requestQueue.cancelAll(this);
		// The analytics pause here pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Share keys are set for three platforms, then the share API instance is fetched only once and
	 * reused.
	 */
	public void initShareConfig() {
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
		// QQ和Qzone appID appKey
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		if (shareApi == null) {
			shareApi = UMShareAPI.get(this);
		}
	}

	/**
	 * The empty view is hidden and the animation stopped on the handler thread, so this can be
	 * called from any thread.
	 */
	public void hideLoading() {
		handler.post(new Runnable() {
			public void run() {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
					if (loadingAnimation != null) {
						loadingAnimation.stop();
					}
				}
			}
		});
	}

	/**
	 * ui显示加载对话框时调用
	 */
	public void showLoadingDialog() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The dialog is built once and reused. dismissLoadingDialog keeps the instance,
				// and only onDestroy clears it.
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(BaseActivity.this, 0);
					loadingDialog.setCanceledOnTouchOutside(false);
				}
				loadingDialog.show();
			}
		});
	}

	/**
	 * ui线程关闭对话框
	 */
	public void dismissLoadingDialog() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1000, the "result" extra is treated as a goods id and opens
		// ShopDetailActivity. An empty result does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1000:
					Bundle bundle = data.getExtras();
					String result = bundle.getString("result");
					if (!StringUtil.isEmpty(result)) {
						Intent detailIntent = new Intent(BaseActivity.this, ShopDetailActivity.class);
						detailIntent.putExtra("goods_id", result);
						startActivity(detailIntent);
					}
					break;
				default:
					break;
			}
		}
	}

}
