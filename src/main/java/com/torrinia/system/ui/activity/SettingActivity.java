/*
 * Settings screen that shows the current city, the cache size and the login state, with entries
 * for location details, clearing the cache, the about page and logging out. onCreate binds the
 * views first, then initData fills the cache label and starts location updates, and listeners are
 * attached last. Network location fixes flow through updateLocation, which geocodes them on a
 * background executor and posts the resulting city back to the label. The last fix is kept in
 * latitude and longitude and the last geocoded result in address. onDestroy unregisters the
 * location listener.
 */
package com.torrinia.system.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.entity.ConfigEntity;
import com.torrinia.system.util.CacheManager;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.util.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SettingActivity extends BaseActivity implements LocationListener,View.OnClickListener {

    private RelativeLayout locationItem, cacheItem, aboutItem;
    private TextView locationText, cacheText;
    private TextView logoutButton;

    private LocationManager locationManager;
    private String city;
    private double longitude, latitude;
    /**
     * Written on the UI thread by the task that updateLocation posts, and read there by the
     * location dialog; null until a lookup returns at least one result.
     */
    private Address address;
    
    private Dialog locationDialog;//地理位置对话框

    private void initData() {
        refreshCacheSize();
        requestLocation();
    }

    private void refreshCacheSize() {
        File cacheDir = this.getCacheDir();
        // Any failure while measuring the directory is printed, and the label keeps its previous
        // text.
        try {
            String cacheSize = CacheManager.getFormattedFileSize(cacheDir);
            cacheText.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        initViews();
        showBackButton();
        showTitle("设置");

        locationItem = (RelativeLayout)findViewById(R.id.item_location);
        cacheItem = (RelativeLayout)findViewById(R.id.item_cache);
        aboutItem = (RelativeLayout)findViewById(R.id.item_about);

        locationText = (TextView)findViewById(R.id.tv_location);
        cacheText = (TextView)findViewById(R.id.tv_cache);

        logoutButton = (TextView)findViewById(R.id.bt_logout);
        // When not logged in the button is disabled, so the logout case in onClick only runs for a
        // logged-in user.
        if(config.isLogin){
        	logoutButton.setText("退出登录");
        	logoutButton.setBackgroundResource(R.drawable.bg_log_out);
        }else{
        	logoutButton.setBackgroundResource(R.color.btn_tv_color);
        	logoutButton.setEnabled(false);
        	logoutButton.setText("未登录");
        }
    }
    

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        aboutItem.setOnClickListener(this);
        cacheItem.setOnClickListener(this);
        locationItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }
    

    public void requestLocation() {
        locationManager = (LocationManager) this.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Without either location permission nothing is requested, the label is never set and
        // address stays null, so the location dialog shows its no-data message.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                // The last known network fix may be null, and updateLocation still geocodes in
                // that case; updates are then requested with a 5000 ms minimum interval and a 500
                // m minimum distance and arrive in onLocationChanged.
                updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 500, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Passing null geocodes the stored coordinates again instead of clearing them.
        updateLocation((Location)null);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_location:
                // The dialog is built once, on the first tap, from the address known at that
                // moment; later fixes don't change its text.
                if(locationDialog == null){
                	if(address == null){
                		 locationDialog = DialogHelper.createLocationDialog(SettingActivity.this, "无法获取地理信息", "请检查网络", null);
                	}else{
                		 locationDialog = DialogHelper.createLocationDialog(SettingActivity.this, "你当前的位置信息："+address.getAdminArea(), address.getLocality(), address.getSubLocality());
                	}
                }
                locationDialog.show();
                break;

            case R.id.item_cache:
                // The size is measured again after clearing so the label shows what remains.
                CacheManager.clearCache(SettingActivity.this);
                refreshCacheSize();
                DialogHelper.showToastFor("删除完毕", this, 1000);
                break;

            case R.id.item_about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                break;

            case R.id.bt_logout:
            	// The flag is changed on a freshly loaded config and saved back, so the other
            	// stored settings are written as they were.
            	ConfigEntity configEntity = PreferenceStore.loadConfig(this);
            	configEntity.isLogin = false;
            	PreferenceStore.saveConfig(this,configEntity);
            	finish();
                break;
        }
    }

    /**
     * Until a non-null location arrives, latitude and longitude are still 0.0 and are geocoded as
     * they are. The lookup may go to the network, so it runs off the UI thread and the label is
     * set back on it.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        final double lat = latitude, lng = longitude;
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Geocoder gc = new Geocoder(SettingActivity.this);
                List<Address> locationList = null;
                try {
                    locationList = gc.getFromLocation(
                            lat, lng, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed lookup leaves the list null, and the posted task then keeps the
                // previous city, which is null before the first successful lookup.
                final List<Address> found = locationList;
                handler.post(new Runnable() {
                    public void run() {
                        if (found != null && found.size() > 0) {
                            // getFromLocation is asked for one result, so this loop runs at most
                            // once and address and city come from that single entry.
                            for (int i = 0; i < found.size(); i++) {
                                address = found.get(i);
                                city = address.getLocality();
                            }
                        }
                        locationText.setText(city);
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_setting);
        setupViews();
        initData();
        initTopBarListener();
    }

    @Override
    protected void onDestroy() {
        // locationManager is assigned in requestLocation during onCreate, so it is set here even
        // when no permission was granted.
        locationManager.removeUpdates(this);
        super.onDestroy();

    }

}
