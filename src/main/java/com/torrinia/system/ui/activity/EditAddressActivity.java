/*
 * Lets the user enter or edit a delivery address and then save or delete it through AddressApi. A
 * three-level province/city/district wheel picker is built from an area list, which is read from
 * PreferenceStore when cached or else fetched once and cached. The wheels cascade: a province
 * change refills the cities, and a city change refills the districts. The shared name fields track
 * the current wheel choice and make up the area text on confirm, while buildAddressParams reads
 * the wheel indexes to get area ids. An AddressEntity passed in the intent pre-fills the form and
 * turns the bottom button into delete, and server replies come back through onStringResult keyed
 * by loader id.
 */
package com.torrinia.system.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torrinia.system.R;
import com.torrinia.system.api.AddressApi;
import com.torrinia.system.entity.AddressEntity;
import com.torrinia.system.entity.citymodel.CityEntity;
import com.torrinia.system.entity.citymodel.DistrictEntity;
import com.torrinia.system.entity.citymodel.ProvinceEntity;
import com.torrinia.system.util.CollectionUtils;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.ScreenUtil;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.wibget.SwitchButton;
import com.torrinia.system.wibget.citywidget.OnWheelChangedListener;
import com.torrinia.system.wibget.citywidget.WheelView;
import com.torrinia.system.wibget.citywidget.adapters.ArrayWheelAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener , OnWheelChangedListener{
    //页面控件
    private RelativeLayout receiveAreaItem;
    private EditText addressEdit;
    private TextView saveAddressButton;
    private TextView deleteButton;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private TextView areaView;
    private TextView confirmButton;
    private TextView cancelButton;
    private LinearLayout cityLayout;
    private EditText nameEdit;
    private EditText phoneEdit;
    private SwitchButton defaultSwitch;
    //默认地址状态
    private String isDefault = "1";
    /**
     * Trimmed form values captured by validateInput and read later by buildAddressParams, so
     * validateInput must run before any save request is built.
     */
    private String receiverName, mobile, areaText, addressText;
    //手机验证状态
    private boolean phoneValid;
    /**
     * Names of the current wheel choice, rewritten by setAreaData, updateCities, updateDistricts
     * and onChanged; cityName is empty when the chosen province has no cities, and the confirm
     * button relies on that to show the province alone.
     */
    protected String provinceName;
    protected String cityName;
    protected String districtName = "";
    /**
     * Province labels for the first wheel, in the same order as provinces, so a wheel index maps
     * straight to a ProvinceEntity.
     */
    protected String[] provinceNames;
    /**
     * Filled by setAreaData with province name to city names and city name to district names; two
     * cities with the same name overwrite each other's entry.
     */
    protected Map<String, String[]> citiesByProvince = new HashMap<String, String[]>();
    protected Map<String, String[]> districtsByCity = new HashMap<String, String[]>();
    //地址展示bean
    private List<ProvinceEntity> provinces;

    /**
     * Address being edited, or null when adding; position is -1 when the intent carries none, and
     * buildAddressParams sends an id only when it is 0 or more.
     */
    private AddressEntity addressEntity;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // Views must be found first, because both the picker setup and the listener binding use
        // the wheels.
        initViews();
        // A cached area list builds the picker at once; otherwise it is fetched as loader 5 and
        // the picker is built when the reply arrives.
        String area = PreferenceStore.getArea(this);
        if (StringUtil.isEmpty(area)) {
            requestAreaList();
        } else {
            initAreaPicker(area);
        }
        initTopBarListener();
        // Runs after the listeners are bound, so the setChecked call inside can reach
        // onCheckedChanged and bring isDefault in line with the stored address.
        getIntentData();
    }

    // 绑定控件监听
    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        saveAddressButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        defaultSwitch.setOnClickListener(this);
        // Each wheel reports to onChanged, which pushes the selection change down to the lower
        // wheels.
        provinceWheel.addChangedListener(this);
        cityWheel.addChangedListener(this);
        districtWheel.addChangedListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        receiveAreaItem.setOnClickListener(this);
        defaultSwitch.setOnCheckedChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change refills the cities (and, through them, the districts), and a city
        // change refills the districts; a district change only re-reads districtName from the
        // three current indexes, e.g. indexes 2, 0 and 3 read provinces[2].child[0].child[3].
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            int pCurrent = provinceWheel.getCurrentItem();
            int cCurrent = cityWheel.getCurrentItem();
            int dCurrent = districtWheel.getCurrentItem();
            districtName = provinces.get(pCurrent).child.get(cCurrent).child.get(dCurrent).area_name;
        }
    }


    /**
     * 城市的第一个区名，没有区的城市为空
     */
    private static String firstDistrictName(CityEntity city) {
        return CollectionUtils.isEmpty(city.child) ? "" : city.child.get(0).area_name;
    }

    //初始化地址数据
    private void setAreaData(List<ProvinceEntity> sources) {
        // Seeds the current names with the first province, its first city and that city's first
        // district, matching the wheels' starting position at index 0.
        if (sources != null && !sources.isEmpty()) {
            provinceName = sources.get(0).area_name;
            List<CityEntity> cities = sources.get(0).child;
            if (cities != null && !cities.isEmpty()) {
                cityName = sources.get(0).child.get(0).area_name;
                districtName = firstDistrictName(sources.get(0).child.get(0));
            }
        }
        // Builds the province labels and, for every province, indexes its city names and each
        // city's district names by name in the two maps.
        provinceNames = new String[sources.size()];
        String[] cityNames;
        for (int i = 0; i < sources.size(); i++) {
            provinceNames[i] = sources.get(i).area_name;
            List<CityEntity> province_AreaList = sources.get(i).child;
            cityNames = new String[CollectionUtils.size(province_AreaList)];
            for (int j = 0; j < CollectionUtils.size(province_AreaList); j++) {
                cityNames[j] = province_AreaList.get(j).area_name;
                List<DistrictEntity> citylist = province_AreaList.get(j).child;
                // District arrays are sized from citylist directly, so every city reaching this
                // loop needs a non-null child list.
                String[] districtNameArray = new String[citylist.size()];
                for (int k = 0; k < citylist.size(); k++) {
                    districtNameArray[k] = citylist.get(k).area_name;
                }
                districtsByCity.put(cityNames[j], districtNameArray);
            }
            citiesByProvince.put(sources.get(i).area_name, cityNames);
            // Every pass also writes the current city array under the key "map", so after the loop
            // that key holds the last province's cities.
            citiesByProvince.put("map", cityNames);
        }
    }

    // 解析地址数据
    protected void parseAreas(String data) {
        // Empty input falls back to the cached area text; if that is empty too, provinces is left
        // as it was and no label arrays are built.
        if (StringUtil.isEmpty(data)) {
            data = PreferenceStore.getArea(this);
        }
        if (!StringUtil.isEmpty(data)) {
            // fastjson maps each JSON element to a ProvinceEntity, whose nested child lists hold
            // the cities and their districts.
            provinces = JSON.parseArray(data, ProvinceEntity.class);
            setAreaData(provinces);
        }
    }

    //解析完成并填入省市
    private void initAreaPicker(String data) {
        parseAreas(data);
        // Only the province wheel gets its adapter here; updateCities then fills the city wheel
        // and, through updateDistricts, the district wheel.
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinceNames));
        // 设置可见条目数量
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        updateCities();
    }

    // 请求地区数据
    private void requestAreaList() {
        // The reply arrives in onStringResult with loader id 5.
        showLoadingDialog();
        postRequest(AddressApi.getAreaAll(), authParams(), 5);
    }

    //设置公共鉴权参数
    private Map<String, String> authParams() {
        // Credentials come from the shared config; the other parameter builders add the same two
        // keys.
        Map<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        return params;
    }

    //删除地址参数
    private Map<String, String> deleteParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        // Reads addressEntity.id, so this is only reached on the delete path, which needs an
        // address passed in.
        params.put("id", addressEntity.id);
        return params;
    }

    //填入地址数据
    private HashMap<String, String> buildAddressParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ukey", config.ukey);
        params.put("pwkey", config.pwkey);
        params.put("is_default", isDefault);
        params.put("accept_name", receiverName);
        params.put("mobile", mobile);
        params.put("address", addressText);
        // Area ids come from the wheel indexes: the province id is always sent, the city id only
        // when the province has cities, and the area id only when the chosen city has districts.
        params.put("province", provinces.get(provinceWheel.getCurrentItem()).area_id);
        if (provinces.get(provinceWheel.getCurrentItem()).child == null || provinces.get(provinceWheel.getCurrentItem()).child.size() == 0) {
        } else {
            params.put("city", provinces.get(provinceWheel.getCurrentItem())
                    .child.get(cityWheel.getCurrentItem()).area_id);
            if (!CollectionUtils.isEmpty(provinces.get(provinceWheel.getCurrentItem()).child.get(cityWheel.getCurrentItem()).child)) {
                params.put("area", provinces.get(provinceWheel.getCurrentItem())
                        .child.get(cityWheel.getCurrentItem())
                        .child.get(districtWheel.getCurrentItem()).area_id);
            }
        }
        // When the area text still equals the stored city_name, the displayed area is unchanged,
        // so the stored ids replace the ones taken from the wheels; confirming any other choice
        // changes the text and keeps the wheel ids.
        if (addressEntity != null && areaText.equals(addressEntity.city_name)) {
            params.put("province", addressEntity.province);
            params.put("city", addressEntity.city);
            params.put("area", addressEntity.area);
        }
        // A position of 0 or more marks an edit, so the id is sent; a new address goes out without
        // one.
        if (position >= 0) {
            params.put("id", addressEntity.id.toString());
        }
        return params;
    }


    public void updateCities() {
        int n = 0;
        String[] newData = null;
        // There is nothing to fill until the area list has been parsed.
        if (CollectionUtils.isEmpty(provinces)) {
            return;
        }

        int provinceCurrentItem = provinceWheel.getCurrentItem();
        // A province without cities empties the city wheel and clears cityName and districtName;
        // otherwise the names reset to the first city and its first district, matching the wheel's
        // move to index 0.
        if (provinces.get(provinceCurrentItem).child == null || provinces.get(provinceCurrentItem).child.size() == 0) {
            districtName = "";
            cityName = "";
            newData = new String[0];
        } else {
            provinceName = provinces.get(provinceCurrentItem).area_name;
            cityName = provinces.get(provinceCurrentItem).child.get(0).area_name;
            districtName = firstDistrictName(provinces.get(provinceCurrentItem).child.get(0));
            newData = new String[provinces.get(provinceCurrentItem).child.size()];
            for (int i = 0; i < provinces.get(provinceCurrentItem).child.size(); i++) {
                newData[n++] = provinces.get(provinceCurrentItem).child.get(i).area_name;
            }
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, newData));
        // Resetting to index 0 before updateDistricts keeps the city index inside the new list,
        // e.g. when moving from city 5 of one province to a province with 3 cities.
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }


    public void updateDistricts() {
        String[] newData;
        int n = 0;
        if (CollectionUtils.isEmpty(provinces)) {
            return;
        }
        int provinceCurrentItem = provinceWheel.getCurrentItem();
        // This is the index just reset by updateCities or chosen by the user.
        final int cityCurrentItem = cityWheel.getCurrentItem();
        if (provinces.get(provinceCurrentItem).child == null || provinces.get(provinceCurrentItem).child.size() == 0) {
            districtName = "";
            cityName = "";
            newData = new String[0];
        } else {
            provinceName = provinces.get(provinceCurrentItem).area_name;
            cityName = provinces.get(provinceCurrentItem).child.get(cityCurrentItem).area_name;
            districtName = firstDistrictName(provinces.get(provinceCurrentItem).child.get(cityCurrentItem));
            // District labels come from the chosen city's child list, and districtName above is
            // reset to its first entry.
            newData = new String[provinces.get(provinceCurrentItem).child.get(cityCurrentItem).child.size()];
            for (int i = 0; i < provinces.get(provinceCurrentItem).child.get(cityCurrentItem).child.size(); i++) {
                newData[n++] = provinces.get(provinceCurrentItem).child.get(cityCurrentItem).child.get(i).area_name;
            }
        }

        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, newData));
        // The district selection restarts at 0, matching the districtName set above.
        districtWheel.setCurrentItem(0);
    }

    @Override
    protected void onStringResult(String resultCode, int loaderId) {
        super.onStringResult(resultCode, loaderId);
        // Loader ids: 5 is the area list, 3 a saved address and 4 a deletion; the last two both
        // close the screen and report RESULT_OK to the caller.
        switch (loaderId) {
            case 5:
                onAddressLoaded(resultCode);
                break;
            case 3:
                dismissLoadingDialog();
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case 4:
                dismissLoadingDialog();
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;

        }
    }


    private void onAddressLoaded(String resultCode) {
        // The raw reply is cached first, so later opens of this screen take the cached branch in
        // onCreate, and initAreaPicker(null) parses this stored text.
        PreferenceStore.saveArea(this, resultCode);
        dismissLoadingDialog();
        initAreaPicker(null);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The phone is checked only when the field loses focus and is not blank; it must be 11
        // digits, starting with 1 and then 3 to 8, so 13000000000 passes and 12000000000 fails.
        if (!hasFocus) {
            if (!StringUtil.isEmpty(phoneEdit.getText().toString().trim())) {
                phoneValid = phoneEdit.getText().toString()
                        .trim().matches("1[3-8][0-9]{9,9}");
                if (!phoneValid) {
                    DialogHelper.showToastFor("手机格式有误", this, 700);
                }
            }
        }
    }

    //初始化页面控件
    public void initViews() {
        super.initViews();
        showBackButton();
        showTitle("编辑地址");

        receiveAreaItem = (RelativeLayout) findViewById(R.id.item_receive_area);
        saveAddressButton = (TextView) findViewById(R.id.tv_top_save);
        saveAddressButton.setVisibility(View.VISIBLE);
        deleteButton = (TextView) findViewById(R.id.bt_del_address);
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);
        areaView = (TextView) findViewById(R.id.tv_receive_area);
        confirmButton = (TextView) findViewById(R.id.tv_ok);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cityLayout = (LinearLayout) findViewById(R.id.ll_city);
        nameEdit = (EditText) findViewById(R.id.ed_receive_people);
        phoneEdit = (EditText) findViewById(R.id.ed_receive_phone);
        addressEdit = (EditText) findViewById(R.id.ed_receive_address);
        // The switch starts with the on drawables, matching isDefault's starting value of "1".
        defaultSwitch = (SwitchButton) findViewById(R.id.wiperSwitch);
        defaultSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.bg_switch_on));
        defaultSwitch.setBackDrawable(getResources().getDrawable(R.drawable.bg_log_out));
        defaultSwitch.setThumbRadius(5.0f);
        defaultSwitch.setBackRadius(5.0f);
        defaultSwitch.setThumbMargin(4.0f, 4.0f, 4.0f, 4.0f);
        defaultSwitch.setThumbSize(62.0f, 62.0f);
    }


    //校验为填写内容
    private boolean validateInput() {
        // Returns true when something is missing, after a toast for the first empty field in the
        // order name, phone, area, detail; it returns false only when all four are filled, which
        // is when callers go on to submitAddress.
        receiverName = nameEdit.getText().toString().trim();
        mobile = phoneEdit.getText().toString().trim();
        areaText = areaView.getText().toString().trim();
        addressText = addressEdit.getText().toString().trim();
        // 校验填写项
        if (StringUtil.isEmpty(receiverName)) {
            DialogHelper.showToastFor("请先输入姓名", this, 700);
        } else if (StringUtil.isEmpty(mobile)) {
            DialogHelper.showToastFor("请先输入手机号", this, 700);
        } else if (StringUtil.isEmpty(areaText)) {
            DialogHelper.showToastFor("请先选择地区", this, 700);
        } else if (StringUtil.isEmpty(addressText)) {
            DialogHelper.showToastFor("请先输入详细地址", this, 700);
        } else {
            return false;
        }
        return true;
    }

    // 控制地址选择器的收起
    private void hidePicker() {
        // 初始化液晶动画
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                ScreenUtil.dp2px(EditAddressActivity.this, 213.0f));
        animation.setDuration(500); // 设置动画相应的时间为半秒
        // Slides the picker 213dp down over half a second; fillAfter holds it there until the end
        // listener hides it.
        animation.setFillAfter(true);
        // 收起后隐藏，并去掉停留的动画，选择器不再拦截点击
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the held animation and setting GONE keeps the off-screen picker from
                // taking touches.
                cityLayout.clearAnimation();
                cityLayout.setVisibility(View.GONE);
            }
        });
        cityLayout.startAnimation(animation);
    }


    // 控制地址选择器的展开
    public void showPicker() {
        // 初始化液晶动画
        TranslateAnimation animation = new TranslateAnimation(0, 0,
                ScreenUtil.dp2px(this, 213.0f), 0);
        // Starts 213dp below its place and slides up; the layout is made visible in the same call
        // so that the slide can be seen.
        animation.setDuration(500); // 设置动画相应的时间为半秒
        animation.setFillAfter(true);
        cityLayout.startAnimation(animation);
        cityLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCheckedChanged(CompoundButton paramCompoundButton,
                                 boolean paramBoolean) {
        // Reads the switch state directly, swaps both drawables to match, and stores "1" for on
        // and "0" for off as the is_default value.
        if (defaultSwitch.isChecked()) {
            defaultSwitch.setBackDrawable(getResources().getDrawable(R.drawable.bg_log_out));
            defaultSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.bg_switch_on));
            isDefault = "1";
        } else {
            defaultSwitch.setBackDrawable(getResources().getDrawable(R.drawable.bg_switch_thumb));
            defaultSwitch.setThumbDrawable(getResources().getDrawable(R.drawable.bg_switch_out));
            isDefault = "0";
        }
    }


    //获取地址存储信息 并回填页面
    private void getIntentData() {
        // The data extra holds the address to edit; position defaults to -1 when it is absent.
        addressEntity = (AddressEntity) getIntent().getSerializableExtra("data");
        position = getIntent().getIntExtra("position", -1);

        if (addressEntity != null) {
            nameEdit.setText(addressEntity.accept_name);
            addressEdit.setText(addressEntity.address);
            phoneEdit.setText(addressEntity.mobile);
            areaView.setText(addressEntity.city_name);
            // The switch is on only when is_default is exactly "1".
            defaultSwitch.setChecked("1".equals(addressEntity.is_default));
            // Renaming the button changes onClick's bottom-button branch from save to delete,
            // because that branch compares the label with the save text.
            deleteButton.setText("删除地址");
        }
    }

    public void submitAddress() {
        // The phone is checked again on submit, because the focus check runs only when the field
        // loses focus.
        phoneValid = phoneEdit.getText().toString().trim().matches("1[3-8][0-9]{9,9}");
        if (!phoneValid) {
            DialogHelper.showToastFor("手机格式有误", this, 700);
        } else {
            // 提交地址信息
            showLoadingDialog();
            // The reply comes back as loader 3.
            postRequest(AddressApi.getAddressEdit(), buildAddressParams(), 3);
        }

    }

    //处理页面控件点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_top_save://点击界面右上角 保存地址按钮
                // validateInput returns false only when every field is filled.
                if (!validateInput()) {
                    submitAddress();
                }
                break;
            case R.id.bt_del_address://点击界面下方 保存或删除地址按钮
                // While the label still reads the save text (no address passed in), this button
                // saves; otherwise it deletes.
                if (deleteButton.getText().equals("保存地址")) {
                    if (!validateInput()) {
                        submitAddress();
                    }
                } else {
                    // The default address is never deleted from here; a deletion's reply comes
                    // back as loader 4.
                    if (addressEntity.is_default.equals("1")) {
                        DialogHelper.showToastFor("无法删除默认地址", this, 700);
                        return;
                    }
                    showLoadingDialog();
                    postRequest(AddressApi.getAddressDelete(), deleteParams(), 4);
                }
                break;
            case R.id.item_receive_area://点击所选地区条目 展开城市选项卡
                // The picker needs a parsed area list, which stays empty until the area data has
                // been parsed.
                if (CollectionUtils.isEmpty(provinces)) {
                    DialogHelper.showToastFor("无法加载区域城市", this, 700);
                    return;
                }
                // 隐藏键盘
                View view = getWindow().peekDecorView();
                // peekDecorView can return null, so the keyboard is hidden only when a decor view
                // exists.
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // 展开液晶界面
                showPicker();
                break;
            case R.id.tv_ok://点击城市选择框中的确认按钮
                // An empty cityName means the province has no cities, so only the province name is
                // shown; otherwise the three names are joined with commas, e.g. P,C,D, or P,C,
                // when the city has no districts.
                if ("".equals(cityName)) {
                    areaView.setText(provinces.get(provinceWheel.getCurrentItem()).area_name);
                } else {
                    areaView.setText(provinceName + "," + cityName + "," + districtName);
                }
                // 收起液晶界面
                hidePicker();
                break;
            case R.id.tv_cancel://点击城市选择框中的取消按钮
                // 收起液晶界面
                hidePicker();
                break;
        }
    }
}
