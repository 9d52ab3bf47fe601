/*
 * Lets the user find a place by keyword and returns the picked one. Each edit of the text field
 * runs a Baidu nearby search around the position stored in MyApplication, and the search button
 * runs a keyword search in that position's city. Both kinds of search answer in onGetPoiResult,
 * which refills poiInfos, the list backing the ListView adapter, and a tapped row ends the screen.
 * initData must run before initListener, because initData creates the PoiSearch that initListener
 * registers this activity on.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.adapter.ChosenPositionSeekAddressAdapter;
import com.belmera.afterdrivingdriver.application.MyApplication;
import com.belmera.afterdrivingdriver.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置
 * <p>
 * Screen that searches places through the Baidu POI search and returns the chosen one to the
 * caller as "line", "lat" and "lng" extras with RESULT_OK.
 */
public class ChosenPositionSeekAddressActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, OnGetPoiSearchResultListener {

    private AutoCompleteTextView autoCompleteTextView;
    private ImageView ivDelete;
    private Button btSeek;//搜索
    private ListView listView;
    private String strAutoCompleteTextView;

    private ChosenPositionSeekAddressAdapter chosenPositionSeekAddressAdapter;

    /**
     * Shared with the adapter: it is only cleared and refilled in place, each time followed by
     * notifyDataSetChanged, so the adapter always reads this same list.
     */
    private List<PoiInfo> poiInfos;

    private Intent intent;

    private PoiSearch mPoiSearch;
    //定位
    private BDLocation mLocation;
    /**
     * Both latLng and city stay null when the application has no location, and then neither search
     * is sent.
     */
    private LatLng latLng;
    private String city;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosen_position_seek_address);
        // initListener calls mPoiSearch, which initData creates, so these two calls cannot be
        // swapped.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.chosen_position_seek_address_autoCompleteTextView);
        ivDelete = (ImageView) findViewById(R.id.chosen_position_seek_address_iv_delete);
        btSeek = (Button) findViewById(R.id.chosen_position_seek_address_bt_seek);
        listView = (ListView) findViewById(R.id.chosen_position_seek_address_listView);
    }

    private void initListener() {
        autoCompleteTextView.addTextChangedListener(this);
        ivDelete.setOnClickListener(this);
        btSeek.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    private void initData() {
        // A location object without a city still sets latLng, so nearby searches run while the
        // button search stays blocked by the empty city.
        mLocation = ((MyApplication) getApplication()).mLocation;
        if (mLocation != null) {
            city = mLocation.getCity();
            latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        }
        intent = getIntent();
        autoCompleteTextView.setHint("搜索地点");

        poiInfos = new ArrayList<>();
        chosenPositionSeekAddressAdapter = new ChosenPositionSeekAddressAdapter(mContext, poiInfos);
        listView.setAdapter(chosenPositionSeekAddressAdapter);

        ivDelete.setVisibility(View.GONE);
        // Created last in initData, and released again in onDestroy.
        mPoiSearch = PoiSearch.newInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chosen_position_seek_address_bt_seek://搜索地点
                strAutoCompleteTextView = autoCompleteTextView.getText().toString();
                // Both city and keyword must be non-empty; with no location fix the button does
                // nothing.
                if (!StringUtils.isEmpty(city)
                        && !StringUtils.isEmpty(strAutoCompleteTextView)) {
                    mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(strAutoCompleteTextView));
                }
                break;
            case R.id.chosen_position_seek_address_iv_delete://删除所有地点
                ivDelete.setVisibility(View.GONE);
                // Clearing the text also fires onTextChanged with an empty string, which hides the
                // icon and clears the list as well.
                autoCompleteTextView.setText(null);
                poiInfos.clear();
                chosenPositionSeekAddressAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a row index beyond the current list.
        if (poiInfos != null && position < poiInfos.size()) {
            intent = new Intent();
            // The returned line is the city, two spaces and the address, for example "CityName
            // Street 1".
            intent.putExtra("line", poiInfos.get(position).city + "  " + poiInfos.get(position).address);
            intent.putExtra("lat", poiInfos.get(position).location.latitude);
            intent.putExtra("lng", poiInfos.get(position).location.longitude);
            setResult(RESULT_OK, intent);
            overridePendingTransition(R.anim.popupwindow_enter, R.anim.popupwindow_exit);
            finish();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An emptied field clears the results and hides the delete icon instead of searching.
        if (s.length() <= 0) {
            ivDelete.setVisibility(View.GONE);
            poiInfos.clear();
            chosenPositionSeekAddressAdapter.notifyDataSetChanged();
        } else {
            if (latLng != null) {
                // Every change of the text sends a new nearby search with radius 100000 around the
                // stored position, and its answer arrives later in onGetPoiResult.
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())).keyword(s.toString()).radius(100000));
            }
            // The icon shows as soon as the field has any text.
            if (ivDelete.getVisibility() != View.VISIBLE) {
                ivDelete.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null result or "not found" empties the list, so results from an earlier keyword are
        // not left on screen.
        if (poiResult == null
                || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            poiInfos.clear();
            chosenPositionSeekAddressAdapter.notifyDataSetChanged();
            return;
        }
        // On success the list is replaced by the new POIs, or left empty if the result holds none.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            poiInfos.clear();
            if (poiResult.getAllPoi() != null && poiResult.getAllPoi().size() > 0) {
                poiInfos.addAll(poiResult.getAllPoi());
            }
            chosenPositionSeekAddressAdapter.notifyDataSetChanged();
        } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            poiInfos.clear();
            chosenPositionSeekAddressAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), "您所在的城市、附近未搜索到需要的地址", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the search created in initData.
        mPoiSearch.destroy();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        // A detail result carries no list, so the current results are simply cleared.
        poiInfos.clear();
        chosenPositionSeekAddressAdapter.notifyDataSetChanged();
    }
}
