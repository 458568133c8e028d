package com.torrinia.system.net;

import com.android.volley.toolbox.HurlStack;

/**
 * 网络请求使用的HTTP栈（基于HttpURLConnection）
 */
public class NetworkStack extends HurlStack {
}
