/*
 * Serves as the base for the app's fragments: it owns a Volley queue built with NetworkStack,
 * loads the saved config at attach, and turns server replies into hooks that subclasses override.
 * requestGet, requestPost and requestPostWithCode send success to handleResponse. handleResponse
 * passes the "datas" value as a JSON string to onDataResponse (sub-code -1) or
 * onDataResponseWithCode, or sends "error" replies to a toast and the field-error hooks. Transport
 * failures go to onRequestError. bindTopBarViews must run before showTitle, the mode methods or
 * setClickListeners, since they use the bound views. The loading dialog is shown and hidden
 * through the handler and released in onDestroy.
 */
package com.torrinia.system.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.torrinia.system.net.NetworkStack;
import com.torrinia.system.entity.ConfigEntity;
import com.torrinia.system.entity.FieldErrors;
import com.torrinia.system.listener.TopBarClickListener;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.wibget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BaseFragment extends Fragment {

	public static final String TAG = BaseFragment.class.getSimpleName();
	public RequestQueue requestQueue; // 网络请求队列
	public ConfigEntity config; // 配置文件
	public LoadingDialog loadingDialog; // 加载动画
	/**
	 * Built with no looper argument, so it binds to the thread that constructs the fragment and
	 * forwards each message to onHandleMessage.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BaseFragment.this.onHandleMessage(msg);
		}
	};

	private TopBarClickListener topBarClickListener;

	// 标题的返回键
	public RelativeLayout goBackLayout;

	// 标题
	protected TextView topTitle;

	// 标题搜索按钮
	protected TextView searchText;

	// 扫描文字
	protected TextView scanText;

	protected ImageView topSetIcon; // 设置图标
	protected View topSetButton; // 设置按钮
	protected TextView messageText;

	protected ImageView messageDot; // 消息提示点
	protected ImageView messageDot1;

	protected View topSetLayout;

	// 编辑键的按钮
	protected TextView editText;

	protected View topMessageButton; // 消息按钮
	protected ImageView topMessageIcon; // 消息图标

	/**
	 * Reserializes "datas" whether it is an object or an array; any other value, or a missing key,
	 * delivers an empty string. Example: {"datas":[{"id":"5"}]} delivers [{"id":"5"}].
	 */
	private void deliverDatas(int requestCode, JSONObject json, int subCode) {
		StringBuffer tmp = new StringBuffer();
		Object data = json.get("datas");
		if (data instanceof JSONObject) {
			JSONObject datas = (JSONObject) data;
			tmp.append(datas.toJSONString());
		} else if (data instanceof JSONArray) {
			JSONArray array = (JSONArray) data;
			tmp.append(array.toJSONString());
		}

		// A sub-code of -1 marks requests sent without one, so they reach the plain hook.
		if (subCode == -1) {
			onDataResponse(tmp.toString(), requestCode);
		} else {
			onDataResponseWithCode(tmp.toString(), requestCode, subCode);
		}
	}

	protected void onDataResponse(String response, int requestCode) {

	}

	protected void onDataResponseWithCode(String response, int requestCode, int subCode) {

	}

	// 由子类处理 handler 收到的消息
	protected void onHandleMessage(Message msg) {

	}

	/**
	 * 绑定标题栏中的控件
	 */
	public void bindTopBarViews(View topView) {
		// This and topSetButton are looked up by the same id, so both fields hold the same view.
		topSetLayout = topView.findViewById(R.id.btn_top_set);
		goBackLayout = (RelativeLayout) topView.findViewById(R.id.btn_top_goback);
		// The set button's tag becomes 7 here; showTopSetMode later changes it to 2.
		goBackLayout.setTag(1);
		((View) topSetLayout.getParent().getParent()).getBackground().setAlpha(255);
		topSetButton = topView.findViewById(R.id.btn_top_set);
		topSetButton.setTag(7);
		topSetIcon = (ImageView) topView.findViewById(R.id.img_top_set);
		scanText = (TextView) topView.findViewById(R.id.tv_scan);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		searchText = (TextView) topView.findViewById(R.id.tv_search);
		topMessageButton = topView.findViewById(R.id.btn_top_message);
		topMessageIcon = (ImageView) topView.findViewById(R.id.img_top_message);
		messageDot = (ImageView) topView.findViewById(R.id.img_top_message_dot);
		messageText = (TextView) topView.findViewById(R.id.tv_message);
		messageDot1 = (ImageView) topView.findViewById(R.id.img_top_message_dot1);
		editText = (TextView) topView.findViewById(R.id.tv_top_edit);

	}

	/**
	 * 请求失败时执行的方法
	 */
	public void onRequestError(int statusCode, Throwable e, int requestCode, int subCode) {
		// Hides the loading dialog, shows a toast chosen by status, then calls the field-error
		// hook with null; all of this is skipped except the hide once the fragment is detached.
		hideLoading();

		if (getActivity() != null) {
			switch (statusCode) {
			// Status 0 is what the request error listeners pass when no HTTP response came back.
			case 0:
				DialogHelper.showToastFor(getResources().getString(R.string.netError), getActivity(), 700);
				break;
			case 400:
			case 404:
				DialogHelper.showToastFor(getResources().getString(R.string.Error_404), getActivity(), 700);
				break;
			default:
				// Example: status 500 shows "code = 500 message = " followed by the error's
				// message.
				DialogHelper.showToastFor("code = " + statusCode + " message = " + e.getMessage(), getActivity(),
						700);
				break;
			}

			if (subCode == -1) {
				// The hooks get a null FieldErrors here, which tells subclasses the failure came
				// from transport rather than from the server's error body.
				onFieldErrors(null, requestCode);
			} else {
				onFieldErrorsWithCode(null, requestCode, subCode);
			}
		}
	}

	protected void onFieldErrors(FieldErrors fieldErrors, int requestCode) {

	}

	protected void onFieldErrorsWithCode(FieldErrors fieldErrors, int requestCode, int subCode) {

	}

	public void requestGet(final String url, final int requestCode) {

		Log.e(TAG, url);
		if (getActivity() != null) {
			// onAttach normally creates the queue; this only rebuilds it if it is still null.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getActivity(), new NetworkStack());
			}
			StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					handleResponse(response, requestCode, -1);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Volley leaves networkResponse null when no HTTP response was received, which
					// maps to status 0.
					int statusCode = error.networkResponse == null ? 0
							: error.networkResponse.statusCode;
					onRequestError(statusCode, error, requestCode, -1);
				}
			});
			requestQueue.add(request);
		}
	}

	/**
	 * Runs on the thread Volley delivers responses on. A reply without an "error" key counts as
	 * success. An "error" of "1" also delivers data and returns without the hook. "-1" shows the
	 * server message as a toast and then calls the hook, and any other value only calls the hook.
	 */
	public void handleResponse(String response, int requestCode, int subCode) {
		Log.e(TAG, response);
		hideLoading();

		// 处理返回的响应;,取出结果中的数据jo,
		JSONObject json = null;
		try {
			// Text that is not JSON throws JSONException, which is caught below, so no hook runs
			// and only the stack trace is printed.
			json = JSONObject.parseObject(response);
			if (json != null) {
				if (json.get("error") == null) {
					deliverDatas(requestCode, json, subCode);
				} else {

					FieldErrors fieldErrors = JSON.parseObject(response, FieldErrors.class);

					// Error replies reach no hook and show no toast while the fragment is
					// detached.
					if (fieldErrors != null && getActivity() != null) {
						if ("-1".equalsIgnoreCase(fieldErrors.error)) {
							fieldErrors = JSON.parseObject(response, FieldErrors.class);
							if (fieldErrors != null) {
								DialogHelper.showToastFor(fieldErrors.message, getActivity(), 700);
							}
						} else if ("1".equalsIgnoreCase(fieldErrors.error)) {
							deliverDatas(requestCode, json, subCode);
							return;
						}

						if (subCode == -1) {
							onFieldErrors(fieldErrors, requestCode);
						} else {
							onFieldErrorsWithCode(fieldErrors, requestCode, subCode);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends params as the POST form body through getParams; params must not be null, because its
	 * keys are logged first.
	 */
	public void requestPost(final String url, final Map<String, String> params, final int requestCode) {
		Log.e(TAG, url);
		Log.e(TAG, params.keySet().toString());

		if (getActivity() != null) {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getActivity(), new NetworkStack());
			}
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					handleResponse(response, requestCode, -1);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					int statusCode = error.networkResponse == null ? 0
							: error.networkResponse.statusCode;
					onRequestError(statusCode, error, requestCode, -1);
				}
			}) {

				@Override
				protected Map<String, String> getParams() {
					return params;
				}
			};

			requestQueue.add(request);
		}
	}

	/**
	 * Same as requestPost, but carries subCode through to onDataResponseWithCode and
	 * onFieldErrorsWithCode.
	 */
	public void requestPostWithCode(final String url, final Map<String, String> params,
			final int requestCode, final int subCode) {
		Log.e(TAG, url);
		Log.e(TAG, params.keySet().toString());

		if (getActivity() != null) {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getActivity(), new NetworkStack());
			}
			StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					handleResponse(response, requestCode, subCode);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					int statusCode = error.networkResponse == null ? 0
							: error.networkResponse.statusCode;
					onRequestError(statusCode, error, requestCode, subCode);
				}
			}) {

				@Override
				protected Map<String, String> getParams() {
					return params;
				}
			};
			requestQueue.add(request);
		}
	}

	protected void showTitle(String title) {
		// The search text is always hidden. Only the empty string hides the title; any other value
		// is shown.
		searchText.setVisibility(View.GONE);
		if ("".equals(title)) {
			topTitle.setVisibility(View.GONE);
		} else {
			topTitle.setVisibility(View.VISIBLE);
			topTitle.setText(title);
		}
	}

	/**
	 * 将设置键显示正常
	 */
	protected void showTopSetMode() {
		scanText.setVisibility(View.GONE);
		topSetIcon.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.GONE);
		topMessageIcon.setVisibility(View.VISIBLE);
		topSetButton.setTag(2);
	}

	/**
	 * 显示编辑键
	 */
	protected void showEditMode() {
		messageText.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);
	}

	public void setClickListeners() {
		if (getActivity() != null) {
			// One listener is shared by the four top-bar views; the views must already be bound.
			topBarClickListener = new TopBarClickListener(getActivity());
			topSetButton.setOnClickListener(topBarClickListener);
			searchText.setOnClickListener(topBarClickListener);
			topMessageButton.setOnClickListener(topBarClickListener);
			goBackLayout.setOnClickListener(topBarClickListener);
		}
	}

	public void showLoading() {
		// Posted so it can be called from any thread. The dialog is built once and reused until
		// onDestroy clears it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog == null && getActivity() != null) {
					loadingDialog = new LoadingDialog(getActivity(), 100);
					loadingDialog.setCanceledOnTouchOutside(false);
				}

				// Detached with no dialog built yet, there is nothing to show.
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}
		});
	}

	public void hideLoading() {

		// Posted to the same handler as showLoading, so a show and hide issued in that order run
		// in that order.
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each attach makes a fresh queue and reloads config; buildParams in subclasses reads
		// config's keys.
		requestQueue = Volley.newRequestQueue(activity, new NetworkStack());
		config = PreferenceStore.loadConfig(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base view is the bare top bar; subclasses return their own layouts.
		View view = inflater.inflate(R.layout.top_bar, null);
		return view;
	}

	@Override
	public void onDestroy() {
		// The queue made at attach stops with the fragment, and its dispatcher threads end.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		DialogHelper.dismissDialog();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Cleared so a later showLoading builds a new dialog instead of reusing the dismissed
			// one.
			loadingDialog = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPageEnd pairs with onPageStart in onResume under the same fixed page name.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}
}
