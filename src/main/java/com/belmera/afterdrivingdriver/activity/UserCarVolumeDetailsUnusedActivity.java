/*
 * Shows the details of one unused car-purchase coupon: it reads the coupon's serial number from
 * the launching intent, posts it to the coupon-detail endpoint, and fills the screen when the
 * reply arrives. The reply comes back through EventBus rather than a callback. The two
 * onEventMainThread handlers accept only events whose tag equals TAG, the same string handed to
 * XutilsRequestService, so replies meant for other screens are ignored. A loading panel shows from
 * setup until either handler fires, and setData then writes the parsed coupon into the text views
 * and the merchant list.
 */
package com.belmera.afterdrivingdriver.activity;

import android.os.Bundle;
import android.view.View;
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
import com.belmera.afterdrivingdriver.adapter.UserCarVolumeDetailsUnusedAdapter;
import com.belmera.afterdrivingdriver.model.AgencysItem;
import com.belmera.afterdrivingdriver.model.UserCarVolumeDetailsUnusedItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：优惠卷详情（未使用）
 */
public class UserCarVolumeDetailsUnusedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the request service and compared against each incoming event's tag. It must stay
     * distinct from the tags of other screens on the default EventBus, or this screen would react
     * to their replies.
     */
    private final String TAG = "USERCARVOLUMEDETAILSUNUSEDACTIVITY_0";

    private RequestParams requestParams;
    private XutilsRequestService xutilsRequestService;

    //顶部导航条控件
    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;

    private TextView tvValidity;//优惠劵有效期
    private TextView tvMoney;//优惠卷金额
    private TextView tvCarType;//优惠卷车型
    private TextView tvSerialNumber;//优惠卷序列号
    private ListView listView;//优惠卷商家

    private UserCarVolumeDetailsUnusedAdapter userCarVolumeDetailsUnusedAdapter;

    /**
     * Set only by the success handler, and setData reads it, so setData must not run before a
     * reply has been parsed.
     */
    private UserCarVolumeDetailsUnusedItem userCarVolumeDetailsUnusedItem;

    private String serialNumber;
    private List<AgencysItem> agencysItems;

    private LinearLayout layoutLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_car_volume_details_unused);
        // Order matters: initListener and initData use the views found by initView, and initNet
        // sends serialNumber, which initData reads from the intent.
        initView();
        initListener();
        initData();
        initNet();
    }

    private void initView() {

        //顶部导航条控件
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);


        tvValidity = (TextView) findViewById(R.id.user_car_volume_details_unused_tv_validity);//优惠劵有效期
        tvMoney = (TextView) findViewById(R.id.user_car_volume_details_unused_tv_money);//优惠卷金额
        tvCarType = (TextView) findViewById(R.id.user_car_volume_details_unused_tv_car_type);//优惠卷车型
        tvSerialNumber = (TextView) findViewById(R.id.user_car_volume_details_unused_tv_serial_number);//优惠卷序列号
        listView = (ListView) findViewById(R.id.user_car_volume_details_unused_listView);//优惠卷商家

        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);

    }

    private void initListener() {
        //顶部导航条监听
        rlLeft.setOnClickListener(this);

    }

    private void initData() {

        // Sent to the server as couponsId in initNet; if the caller did not put this extra,
        // getStringExtra returns null.
        serialNumber = getIntent().getStringExtra("serialNumber");

        //顶部导航条属性
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("购车券详情");
        rlRight.setVisibility(View.INVISIBLE);

        //优惠卷商家
        agencysItems = new ArrayList<>();
        userCarVolumeDetailsUnusedAdapter = new UserCarVolumeDetailsUnusedAdapter(getApplication(), agencysItems);
        listView.setAdapter(userCarVolumeDetailsUnusedAdapter);

        // Stays visible until one of the two event handlers below hides it, on success or on
        // error.
        layoutLoading.setVisibility(View.VISIBLE);

    }

    private void initNet() {
        xutilsRequestService = new XutilsRequestService(mContext, TAG);

        requestParams = new RequestParams();
        requestParams.addBodyParameter("couponsId", serialNumber);

        // The outcome is handled in the onEventMainThread methods below, which pick it out by TAG.
        xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/coupons/couponsDetail.html", requestParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_rl_left:
                finish();
                break;
        }
    }

    private void setData() {
        tvValidity.setText(userCarVolumeDetailsUnusedItem.getExpireStartDate() + " 至 " + userCarVolumeDetailsUnusedItem.getExpireEndDate());//优惠劵有效期
        // Money is shown as it comes after the currency sign, so a value of 50 appears as "￥ 50";
        // no formatting or rounding happens here.
        tvMoney.setText("￥ " + userCarVolumeDetailsUnusedItem.getMoney());//优惠卷金额
        tvCarType.setText("车型：" + userCarVolumeDetailsUnusedItem.getBrandName() + " " + userCarVolumeDetailsUnusedItem.getSerialName());//优惠卷车型
        tvSerialNumber.setText("序列号：" + userCarVolumeDetailsUnusedItem.getSerialNumber());//优惠卷序列号

        // The adapter's own list is refilled with the parsed agencies before it is told its data
        // changed.
        agencysItems.clear();
        agencysItems.addAll(userCarVolumeDetailsUnusedItem.getAgencys());
        userCarVolumeDetailsUnusedAdapter.notifyDataSetChanged();
    }

    /**
     * greenrobot EventBus calls onEventMainThread on the UI thread, so views can be touched
     * directly. Both overloads are public because EventBus finds them by name and parameter type.
     */
    public void onEventMainThread(CommonBeanModel bean) {

        if (bean != null) {
            if (TAG.equals(bean.getTag())) {
                layoutLoading.setVisibility(View.GONE);
                String strBean = bean.getBean();
                userCarVolumeDetailsUnusedItem = UserCarVolumeDetailsUnusedItem.parseJSON(strBean);
                setData();
            }
        }
    }

    public void onEventMainThread(ErrorMsg object) {

        if (object != null) {
            if (TAG.equals(object.getTag())) {
                layoutLoading.setVisibility(View.GONE);
                // An error only hides the loader and shows the message; the detail fields keep
                // whatever the layout gave them.
                Toast.makeText(getApplicationContext(), object.getErrorString(), Toast
                        .LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the screen returns to the foreground, and EventBus throws if the
        // same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume, so a destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }
}
