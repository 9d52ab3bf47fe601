/*
 * Picks a pickup or drop-off point on a Baidu map and returns its address, coordinates and city
 * code. The map starts on the location kept by MyApplication, with an info window showing that
 * address. Each time a pan or zoom ends, the map centre is stored and reverse-geocoded, and a
 * successful answer replaces both the shown text and the address to return. The confirm button
 * returns the current values; the search button opens ChosenPositionSeekAddressActivity and passes
 * on its result. onCreate runs initView first because initData sets tvTitle, and it runs initBaiDu
 * and initData before initListener, which uses mBaiDuMap and mSearch.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.application.MyApplication;

/**
 * 选择位置
 */
public class ChosenPositionActivity extends BaseActivity implements OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;

    private TextView tvSeek;
    private MapView mMapView;
    private BaiduMap mBaiDuMap;

    //跳转
    private Intent intent;
    /**
     * Taken from the application in initBaiDu and may be null; in that case the map is not centred
     * and nothing is filled in.
     */
    private BDLocation mLocation;
    /**
     * The map centre last used for the info window and for reverse geocoding.
     */
    private LatLng finishLng;

    //反地理编码
    private GeoCoder mSearch;
    /**
     * A new info window is built for every position; viewLocation is reused as its content each
     * time.
     */
    private InfoWindow infoWindow;
    private View viewLocation;
    private TextView tvLocation;


    //item属性
    private String line;
    /**
     * lat and lng hold the values the confirm button returns. They stay 0.0 if there was no
     * location and the map never moved. cityCode is set only from mLocation; moving the map or
     * reverse geocoding never changes it.
     */
    private double lat;
    private double lng;
    private String cityCode;
    //1上车地址，2下车地址
    private int type;

    //源地址搜索
    private final int REQUESTCODE = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosen_position);

        initView();
        initData();
        initBaiDu();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the MapView, which the map SDK requires.
        mMapView.onResume();
        //开启定位
        mBaiDuMap.setMyLocationEnabled(true);
    }


    @Override
    protected void onStop() {
        super.onStop();
        //关闭定位
        mBaiDuMap.setMyLocationEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The GeoCoder is created in initData and released here.
        mSearch.destroy();
    }

    /**
     * 初始化view
     */
    private void initView() {
        //头布局
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);

        tvSeek = (TextView) findViewById(R.id.chosen_position_tv_seek);
        mMapView = (MapView) findViewById(R.id.chosen_position_mapView);
        // Inflated without a parent because it is shown only as info window content.
        viewLocation = LayoutInflater.from(this).inflate(R.layout.layout_location_icon, null);
        tvLocation = (TextView) viewLocation.findViewById(R.id.layout_location_icon_tv_location);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //接受数据
        intent = getIntent();
        //反地理编码
        mSearch = GeoCoder.newInstance();
        // 1 selects the pickup title; any other value, including a missing extra (0), gives the
        // drop-off title.
        type = intent.getIntExtra("type", 0);
        if (type == 1) {
            tvTitle.setText("选择上车位置");
        }else{
            tvTitle.setText("选择下车位置");
        }

        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        // The right-hand title button serves as the confirm button.
        rlRight.setVisibility(View.VISIBLE);
        tvRight.setText("确定");
    }

    private void initBaiDu() {
        mLocation = ((MyApplication) getApplication()).mLocation;
        mMapView.showZoomControls(false);
        mBaiDuMap = mMapView.getMap();
        //开启定位
        mBaiDuMap.setMyLocationEnabled(true);
        mBaiDuMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Fills every return field except lat and lng from the stored location's own values, not
        // from the map, so confirming straight away returns that location.
        if (mLocation != null) {
            finishLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            // Zoom level 18 gives a street-level view around the starting point.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(finishLng, 18.0F);
            mBaiDuMap.animateMapStatus(u);

            tvLocation.setText(mLocation.getAddrStr());
            infoWindow = new InfoWindow(viewLocation, finishLng, 1);
            mBaiDuMap.showInfoWindow(infoWindow);

            //确定item间可视数据
            line = mLocation.getAddrStr();
            lat = mLocation.getLatitude();
            lng = mLocation.getLongitude();
            cityCode = mLocation.getCityCode();
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        mBaiDuMap.setOnMapStatusChangeListener(this);
        //反地理编码
        mSearch.setOnGetGeoCodeResultListener(this);

        rlLeft.setOnClickListener(this);
        rlRight.setOnClickListener(this);
        tvSeek.setOnClickListener(this);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Only a successful answer updates the text and the line. On failure, line keeps the
        // previous address, while lat and lng already hold the new centre.
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            tvLocation.setText(reverseGeoCodeResult.getAddress());
            line = reverseGeoCodeResult.getAddress();
        }
    }


    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // Hides the window while the map moves; onMapStatusChangeFinish shows it again at the new
        // centre.
        mBaiDuMap.hideInfoWindow();
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Coordinates are stored right away, but the address arrives later through
        // onGetReverseGeoCodeResult.
        finishLng = mapStatus.target;
        lat = finishLng.latitude;
        lng = finishLng.longitude;
        infoWindow = new InfoWindow(viewLocation, finishLng, 1);
        // The window shows the old address text until the reverse geocode answers.
        mBaiDuMap.showInfoWindow(infoWindow);
        //根据经纬度得到地址
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(finishLng));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.layout_title_rl_left) {
            finish();

        } else if (i == R.id.layout_title_rl_right) {
            // Sends the values held at this moment; if a reverse geocode is still pending, line
            // may still be the previous address.
            intent = new Intent();
            intent.putExtra("line", line);
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
            intent.putExtra("cityCode", cityCode);
            setResult(RESULT_OK, intent);
            finish();

        } else if (i == R.id.chosen_position_tv_seek) {
            intent = new Intent(this, ChosenPositionSeekAddressActivity.class);
            startActivityForResult(intent, REQUESTCODE);
            // Custom enter and exit animations for the search screen.
            overridePendingTransition(R.anim.popupwindow_enter, R.anim.popupwindow_exit);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE:
                    // Passes the search screen's line, lat and lng through (lat and lng default to
                    // 0). cityCode stays this screen's own value, not one from the search screen.
                    intent = new Intent();
                    intent.putExtra("line", data.getStringExtra("line"));
                    intent.putExtra("lat", data.getDoubleExtra("lat",0));
                    intent.putExtra("lng", data.getDoubleExtra("lng",0));
                    intent.putExtra("cityCode", cityCode);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }
}
