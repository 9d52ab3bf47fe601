/*
 * Shows the car types (serials) of one brand and returns the one the user taps. brandId and
 * brandName come in through the launching intent; brandId is posted to the server, and the reply
 * comes back as an EventBus event filtered by TAG_0. The adapter is bound to an empty list in
 * initData, and parsing fills that same list before notifyDataSetChanged redraws it. The
 * pull-to-refresh list has pull-down, pull-up and scroll loading turned off, so it behaves as a
 * plain list. A tap sets RESULT_OK with brandName, the serial id and the serial name, then
 * finishes.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.adapter.ChosenCarTypeAdapter;
import com.belmera.afterdrivingdriver.model.ChosenCarTypeItem;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshBase;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型
 */
public class ChosenCarTypeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    //TAG
    private final String TAG_0 = "CHOSENCARTYPEACTIVITY_0";

    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;

    private PullToRefreshListView pullToRefreshListView;
    private LinearLayout layoutLoading;


    /**
     * Defaults to 0 when the caller sent no "brandId"; that 0 is still posted to the server.
     */
    private int brandId;
    //列表数据
    private List<ChosenCarTypeItem> chosenCarTypeItems;
    //适配器
    private ChosenCarTypeAdapter chosenCarTypeAdapter;
    //intent携带数据
    private Intent intent;
    //接收数据
    private String brandName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chosen_car_type);

        initView();
        initListener();
        initData();
        initNet();

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against the parsed rows, so a tap outside them returns nothing
        // and the screen stays open.
        if (chosenCarTypeItems != null && position < chosenCarTypeItems.size()) {
            intent = new Intent();
            // brandName is passed through unchanged from the launching intent. The keys
            // "brandName", "CarTypeId" and "CarTypeName" must match what ChosenBrandActivity reads
            // in onActivityResult.
            intent.putExtra("brandName", brandName);
            intent.putExtra("CarTypeId", chosenCarTypeItems.get(position).getSerialId());
            intent.putExtra("CarTypeName", chosenCarTypeItems.get(position).getSerialName());

            setResult(RESULT_OK, intent);
            finish();
        }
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

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.chosen_car_type_pullToRefreshListView);
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        rlLeft.setOnClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        // Row taps are taken from the inner ListView returned by getRefreshableView, not from the
        // pull-to-refresh wrapper.
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * 初始化数据列表
     */
    private void initData() {
        //接收数据
        intent = getIntent();
        // Both extras are read before initNet runs, because the request needs brandId.
        brandId = intent.getIntExtra("brandId",0);
        brandName = intent.getStringExtra("brandName");

        //初始化
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("车型");
        rlRight.setVisibility(View.INVISIBLE);

        layoutLoading.setVisibility(View.VISIBLE);

        //设置PullToRefreshListview形式
        pullToRefreshListView.setPullRefreshEnabled(false);//下拉刷新
        // With every loading mode off, the empty refresh callbacks below are never needed.
        pullToRefreshListView.setPullLoadEnabled(false);//上拉加载
        pullToRefreshListView.setScrollLoadEnabled(false);//滑动加载

        pullToRefreshListView.setHasMoreData(false);

        // This list object is shared with the adapter, so later additions show up only after
        // notifyDataSetChanged.
        chosenCarTypeItems = new ArrayList<>();

        //适配器
        chosenCarTypeAdapter = new ChosenCarTypeAdapter(getApplicationContext(), chosenCarTypeItems);
        pullToRefreshListView.getRefreshableView().setAdapter(chosenCarTypeAdapter);
    }

    /**
     * 网络请求
     */
    private void initNet() {
        XutilsRequestService xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        RequestParams requestParams = new RequestParams();
        // Form parameters are strings, so brandId 12 is sent as "12".
        requestParams.addBodyParameter("brandId", String.valueOf(brandId));
        xutilsRequestService.requestPostForm("http://server.example/cloue-api/driver/serials/getSerialsForCoupons.html", requestParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_rl_left:
                finish();
                break;
        }
    }

    //刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Both refresh callbacks are left empty, because initData disables every refresh and loading
     * mode.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration is repeated on each resume, so the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching views of a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 网络返回
     * post回调
     *
     * @param commonBeanModel
     */
    public void onEventMainThread(CommonBeanModel commonBeanModel) {
        // Only events tagged TAG_0 are handled here; anything else leaves the loading view up.
        if (commonBeanModel != null && TAG_0.equals(commonBeanModel.getTag())) {
            layoutLoading.setVisibility(View.GONE);
            String strBean = commonBeanModel.getBean();
            try {
                JSONObject jsonObject = new JSONObject(strBean);
                // Without "serials" the adapter is not notified and the list stays empty, with no
                // message.
                if (jsonObject.has("serials")) {
                    String strSerials = jsonObject.getString("serials");
                    JSONArray jsonArray = new JSONArray(strSerials);
                    // An empty array skips the loop, but the notify below still runs, so the list
                    // simply shows no rows.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ChosenCarTypeItem chosenCarTypeItem = ChosenCarTypeItem.parseJSON(jsonArray.getJSONObject(i));
                            chosenCarTypeItems.add(chosenCarTypeItem);
                        }
                    }
                    chosenCarTypeAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // A parse error keeps the rows added so far, tells the adapter and says so.
                e.printStackTrace();
                // Rows parsed before the error stay in the list and are drawn along with the error
                // toast.
                chosenCarTypeAdapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), "数据解析错误", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * 网络失败返回
     *
     * @param object
     */
    public void onEventMainThread(ErrorMsg object) {
        // The failure event is filtered by the same tag; its error text is shown unchanged.
        if (object != null && TAG_0.equals(object.getTag())) {
            layoutLoading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        }
    }
}
