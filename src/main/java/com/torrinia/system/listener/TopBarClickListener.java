/*
 * Handles clicks from top bar views by switching on the view id, and for the back and set buttons
 * also on a numeric tag. Depending on the view, it closes the host, opens settings, search,
 * messages or a result list, requests permissions, or shows a share popup.
 */
package com.torrinia.system.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torrinia.system.R;
import com.torrinia.system.util.PermissionHelper;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.ui.activity.MessageActivity;
import com.torrinia.system.ui.activity.SearchActivity;
import com.torrinia.system.ui.activity.SettingActivity;
import com.torrinia.system.ui.activity.ShopDetailActivity;
import com.torrinia.system.ui.activity.ShopListActivity;

/**
 * 继承于OnClickListener，主要用于Topbar中的点击事件处理
 */
public class TopBarClickListener implements View.OnClickListener {

    /**
     * Several branches cast this to Activity, and one casts it to ShopDetailActivity, so a host of
     * another type throws ClassCastException in those branches.
     */
    private Context context;

    public TopBarClickListener(Context context) {
        this.context = context;
    }


    /**
     * Only reached from the set button with tag 7; it passes the host as an Activity with request
     * code 1000.
     */
    private void requestPermission() {
        PermissionHelper.getInstance().requestPermissions((Activity) context, 1000);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_top_goback:
                // The tag is null-checked here, and only tag 1 finishes the host; any other value
                // does nothing.
                if(v.getTag()!=null){
                    switch (Integer.parseInt(v.getTag().toString())){
                        case 1: //公用的标签
                            ((Activity) context).finish();
                            break;
                    }
                }
                break;
            case R.id.btn_top_set:
                // Unlike the back button, this tag is not null-checked and must parse as an
                // integer: 2 opens settings, 7 requests permissions, and any other value is
                // ignored.
                switch (Integer.parseInt(v.getTag().toString())){
                    case 2: //公用的标签
                        intent = new Intent(context, SettingActivity.class);
                        context.startActivity(intent);
                        break;
                    case 7:
                        requestPermission();
                        break;
                }
                break;

            case R.id.top_title_search:
                // The view is cast to EditText, so this id must belong to one; trimming makes an
                // all-blank entry count as empty and show the toast.
                String key = ((EditText) v).getText().toString().trim();
                if(StringUtil.isEmpty(key)){
                    Toast.makeText(context, "请先输入搜索的商品", Toast.LENGTH_SHORT).show();
                }else{
                    //点击搜索处理
                    PreferenceStore.addSearchHistory(context,key);
                    // The keyword is saved to history first; the result list then receives it as
                    // the keyword extra, and the current screen is finished after the list starts.
                    intent = new Intent(context,ShopListActivity.class);
                    intent.putExtra("keyword",key);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
                break;
            case R.id.tv_search: //搜索
                intent = new Intent(context, SearchActivity.class);
                context.startActivity(intent);
                break;
            case R.id.btn_top_message: //消息列表
                intent = new Intent(context, MessageActivity.class);
                context.startActivity(intent);
                break;

            // Works only when the host is a ShopDetailActivity, because the context is cast
            // directly.
            case R.id.img_top_right:
                ((ShopDetailActivity) context).showSharePopup();
                break;
        }
    }

}
