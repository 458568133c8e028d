/*
 * Lists the user's shipping addresses and lets them add, edit, delete and set a default; when
 * opened with a changAddress extra, it also lets them pick one to return. Server calls go through
 * postRequest with a request code, and onStringResult routes the replies: code 1 parses the list,
 * 2 marks the chosen default locally, and 4 reloads after a delete. Adding and editing happen in
 * EditAddressActivity, and any RESULT_OK that comes back triggers a full reload.
 */
package com.torrinia.system.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.adapter.AddressAdapter;
import com.torrinia.system.api.AddressApi;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.entity.AddressEntity;
import com.torrinia.system.entity.BuyOneAddressEntity;
import com.torrinia.system.entity.FieldErrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理收货地址
 *
 */
public class AddressManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AddressAdapter.OnAddressActionListener {

    private TextView addButton;
    private ListView addressList;
    private AddressAdapter adapter;
    /**
     * Replaced by each parsed load reply; the positions passed to the adapter callbacks index into
     * this list.
     */
    private List<AddressEntity> addresses = new ArrayList<>();
    //不为空时为选择收货地址模式
    private String changeAddress;
    //选中默认的地址
    private int defaultPosition;

    /**
     * Whatever its parameter is called, the first argument becomes the ukey value; loadAddresses
     * passes config.ukey.
     */
    private HashMap<String, String> buildUserParams(String username, String pwkey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ukey", username);
        params.put("pwkey", pwkey);
        return params;
    }

    /*管理地址*/
    private void parseAddresses(String json) {
        // fastjson parses the reply as a JSON array of AddressEntity. A null result leaves the
        // adapter showing its earlier data, and the dialog is dismissed either way.
        addresses = JSON.parseArray(json, AddressEntity.class);
        if(addresses != null){
            adapter.setData(addresses);
            addressList.setAdapter(adapter);
        }
        dismissLoadingDialog();
    }

    public void initViews() {
        super.initViews();
        showBackButton();
        // changeAddress is read in onCreate before this runs, so the title reflects the picking
        // mode.
        if (StringUtil.isEmpty(changeAddress)) {
            showTitle("管理收货地址");
        } else {
            showTitle("选择收货地址");
        }


        addButton = (TextView) findViewById(R.id.bt_add_address);
        addressList = (ListView) findViewById(R.id.lv_address);
        // The adapter is created here but attached to the list only when a load reply is parsed.
        adapter = new AddressAdapter(this);
    }

    /**
     * Marks only defaultPosition with is_default 1 and every other entry with 0, mirroring the
     * server change without a reload. For example, with three addresses and defaultPosition 1, the
     * flags become 0, 1, 0.
     */
    private void updateDefaultFlags() {
        for (int i = 0; i < addresses.size(); i++) {
            if (i == defaultPosition) {
                addresses.get(i).is_default = "1";
            } else {
                addresses.get(i).is_default = "0";
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        addButton.setOnClickListener(this);
        // Depends on initViews having created adapter and looked up the views.
        adapter.setOnActionListener(this);
        addressList.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
        // A missing extra leaves changeAddress null, which means manage mode.
        if (getIntent().getExtras() != null) {
            changeAddress = getIntent().getExtras().getString("changAddress");
        }
        initViews();
        initTopBarListener();
        loadAddresses();
    }

    @Override
    public void onSelect(int position) {

        // Stored before the request so the code 2 reply knows which entry to flag; a second select
        // before that reply overwrites it.
        defaultPosition = position;
        showLoadingDialog();
        postRequest(AddressApi.getAddressDefault(), buildSetDefaultParams(position), 2);
    }

    @Override
    protected void onFieldErrors(FieldErrors errors, int reqCode) {
        super.onFieldErrors(errors, reqCode);
    }


    @Override
    public void onStringResult(String result, int reqCode) {
        super.onStringResult(result, reqCode);

        switch (reqCode) {
            case 1: //加载地址的请求
                parseAddresses(result);
                break;
            case 2: //默认地址的请求
                updateDefaultFlags();
                dismissLoadingDialog();
                break;
            // A delete opens no dialog of its own; loadAddresses opens one, and parseAddresses
            // closes it.
            case 4: //删除地址的请求
                loadAddresses();
                break;
        }
    }

    public void loadAddresses() {
        showLoadingDialog();
        // The credentials come from config, and the reply is routed as request code 1.
        postRequest(AddressApi.getAddress(), buildUserParams(config.ukey, config.pwkey), 1);
    }

    @Override
    public void onEdit(int position) {
        Intent intent = new Intent(this, EditAddressActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable requires AddressEntity to be Serializable. Edits use request code 0 and
        // adds use 1, but onActivityResult does not look at the code.
        bundle.putSerializable("data", addresses.get(position));
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }


    @Override
    public void onDelete(int position) {
        // The current default is refused with a toast. Any other address is deleted on the server
        // under code 4 with no confirmation step.
        if (addresses.get(position).is_default.equals("1")) {
            DialogHelper.showToastFor("无法删除默认地址", this, 700L);
        } else {
            postRequest(AddressApi.getAddressDelete(), buildDeleteParams(position), 4);
        }
    }

    /**
     * Always sends is_default 1 for the chosen id. The reply body is not parsed;
     * updateDefaultFlags updates the local flags instead.
     */
    public HashMap<String, String> buildSetDefaultParams(int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ukey", config.ukey);
        map.put("pwkey", config.pwkey);
        map.put("id", addresses.get(position).id);
        map.put("is_default", "1");
        return map;
    }

    public HashMap<String, String> buildDeleteParams(int position) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ukey", config.ukey);
        map.put("pwkey", config.pwkey);
        map.put("id", addresses.get(position).id);
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so both an add and an edit reload the whole list on
        // RESULT_OK, and other results change nothing.
        switch (resultCode) {
            case RESULT_OK:
                loadAddresses();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bt_add_address:
                intent = new Intent(this, EditAddressActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In manage mode, or when no addresses are loaded, a tap does nothing.
        if (!StringUtil.isEmpty(changeAddress) && !CollectionUtils.isEmpty(addresses)) {
            BuyOneAddressEntity entity = new BuyOneAddressEntity();
            entity.accept_name = addresses.get(position).accept_name;
            entity.mobile = addresses.get(position).mobile;
            entity.address = addresses.get(position).address;
            // province_val is filled from city_name, as the mapping stands.
            entity.province_val = addresses.get(position).city_name;
            entity.area = addresses.get(position).area;
            entity.city = addresses.get(position).city;
            entity.id = addresses.get(position).id;
            Intent intent = new Intent();
            // The chosen address goes back under newAddress with RESULT_OK, and then this screen
            // closes.
            intent.putExtra("newAddress", entity);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
