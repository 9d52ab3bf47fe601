/*
 * An Android screen that shows one driver-side order and moves it to its next state. onCreate
 * binds the views, reads the order id from the launching Intent and posts a detail request tagged
 * TAG_0. The reply comes back through EventBus to onEventMainThread, which tells requests apart by
 * tag. setOrderdetailData turns the order status into a label and into orderdetailCode, and
 * saveNet reads that code on a button tap to either post a status update tagged TAG_1 or open a
 * follow-up screen. The isBtSave flag gates taps so that only one save action runs at a time.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.model.OrderdetailItem;
import com.belmera.afterdrivingdriver.utils.NetUtil;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringUtils;
import com.belmera.afterdrivingdriver.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 约见园长订单详情
 */
public class MeetEmperorOrderdetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 返回按钮
     */
    private RelativeLayout rlLeft;
    /**
     * Icon and label of the back button, both filled in by initData.
     */
    private ImageView ivLeft;
    private TextView tvLeft;
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 标题栏右侧按钮
     */
    private RelativeLayout rlRight;
    private TextView tvRight;
    /**
     * 订单状态
     */
    private TextView tvStatus;
    /**
     * 用户姓名
     */
    private TextView tvUserName;
    /**
     * 联系方式
     */
    private TextView tvContactInformation;
    /**
     * 驾车时间
     */
    private TextView tvDriveTime;
    /**
     * 上车地点
     */
    private TextView tvGetOnSite;
    /**
     * 下车地点
     */
    private TextView tvGetOffSite;
    /**
     * 试驾费用
     */
    private TextView tvTestDriveCost;
    /**
     * 保存按钮
     */
    private TextView btSave;
    /**
     * 加载提示
     */
    private LinearLayout llLoading;

    // xutils网络请求框架
    private XutilsRequestService xutilsRequestService;
    // xutils网络请求框架RequestParams
    private RequestParams requestParams;
    /**
     * Raw JSON of the latest TAG_0 reply, handed to OrderdetailItem.parseJSON.
     */
    private String strBean;
    // 根据不同的id来进行不同的事情
    private int id;
    // 接收Intent传递的订单的id
    private String orderdetailId;
    // 跳转页面的Intent
    private Intent intent;
    // 跳转页面的type
    private int category;
    // 在点击  保存之后，使用此Boolean，来防止短时间内快速点击，从而发起多条网路请求
    private boolean isBtSave;
    // 接收订单的状态
    private int status;
    // 用来判断 保存  按钮的逻辑
    private int orderdetailCode;
    // 用户id
    private String userId;
    // 用户名
    private String userName;
    // 试驾价格
    private String price;
    /**
     * The tag given to each XutilsRequestService lets the EventBus handlers tell the detail reply
     * (TAG_0) from the status-update reply (TAG_1).
     */
    private final String TAG_0 = "MEETEMPERORORDERDETAILACTIVITY_0";
    private final String TAG_1 = "MEETEMPERORORDERDETAILACTIVITY_1";
    private JsonObject jsonObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must fill the fields before initData touches them, and
        // initData must set orderdetailId and userId before initNet sends them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_emperor_orderdetail);
        initView();
        initData();
        initListener();
        initNet();
    }

    /**
     * 初始化View
     */
    private void initView() {
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);
        tvStatus = (TextView) findViewById(R.id.meet_emperor_orderdetail_tv_status);
        tvUserName = (TextView) findViewById(R.id.meet_emperor_tv_userName);
        tvContactInformation = (TextView) findViewById(R.id.meet_emperor_tv_contact_information);
        tvDriveTime = (TextView) findViewById(R.id.meet_emperor_tv_drive_time);
        tvGetOnSite = (TextView) findViewById(R.id.meet_emperor_tv_get_on_site);
        tvGetOffSite = (TextView) findViewById(R.id.meet_emperor_tv_get_off_site);
        tvTestDriveCost = (TextView) findViewById(R.id.meet_emperor_orderdetail_tv_test_drive_cost);
        btSave = (TextView) findViewById(R.id.meet_emperor_orderdetailt_bt_save);
        llLoading = (LinearLayout) findViewById(R.id.layout_loading);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //获取包含订单id的Intent
        orderdetailId = String.valueOf(getIntent().getIntExtra("id", 0));
        // 设置返回按钮
        rlLeft.setVisibility(View.VISIBLE);
        // Shows the back control that initListener wires to finish().
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        // 设置标题
        tvTitle.setText("订单详情");
        // 隐藏标题栏右侧按钮
        rlRight.setVisibility(View.INVISIBLE);
        // 显示进度
        llLoading.setVisibility(View.VISIBLE);
        // The button stays hidden until a detail reply shows whether the order's status has an
        // action.
        btSave.setVisibility(View.INVISIBLE);
        //   初始化判断数据
        orderdetailCode = 0;
        // 初始化userId
        userId = SPUtils.getString(getApplicationContext(),"userId","");
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {
        rlLeft.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    /**
     * 请求网络获得订单详情
     */
    private void initNet() {
        // A new service is built for each request so that its reply carries TAG_0.
        xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        requestParams = new RequestParams();
        // The "phone" field is filled with the value stored under the "userId" key.
        requestParams.addBodyParameter("phone", userId);
        requestParams.addBodyParameter("id", orderdetailId);
        requestParams.addBodyParameter("type", "1");
        xutilsRequestService.requestPostForm("https://api.example/cloue-api/driver/order/findOrderDetails.html",
                requestParams);
    }

    @Override
    public void onClick(View v) {
        // Keeps the clicked view's id in a field before switching on it.
        id = v.getId();
        switch (id) {
            case R.id.meet_emperor_orderdetailt_bt_save:
                // isBtSave works as a one-shot gate. It is cleared here and set true again by
                // onResume, by a TAG_1 success or error event, or by case 3 of saveNet. If a
                // second tap comes before any of those, it sees false and is ignored.
                if (isBtSave) {
                    isBtSave = false;
                    saveNet();
                }
                break;
            case R.id.layout_title_rl_left:
                finish();
                break;
        }
    }

    /**
     * 根据判断数据，来执行相应的业务逻辑
     */
    private void saveNet() {
        // When orderdetailCode is 0, no case matches and the tap does nothing. That code comes
        // from initData or from any status without an action.
        switch (orderdetailCode) {
            // 应答
            case 1:
                llLoading.setVisibility(View.VISIBLE);
                xutilsRequestService = new XutilsRequestService(mContext, TAG_1);
                requestParams = new RequestParams();
                requestParams.addBodyParameter("phone", userId);
                requestParams.addBodyParameter("id", orderdetailId);
                // Requests status "4", the value that setOrderdetailData shows with the boarding
                // action. On success, the TAG_1 handler switches the screen to that state locally
                // without fetching the details again.
                requestParams.addBodyParameter("status", "4");
                xutilsRequestService.requestPostForm("http://api.example/cloue-api/driver/order/updateOrder.html",
                        requestParams);
                break;
            // 上车
            case 2:
                // This case leaves isBtSave false, so the button only works again after onResume
                // runs when the user comes back.
                intent = new Intent(this, MeetEmperorUserinfoActivity.class);
                intent.putExtra("id", orderdetailId);
                intent.putExtra("userName", userName);
                startActivity(intent);
                break;
            // 下车
            case 3:
                // The gate is reopened before the finish screen is opened.
                isBtSave = true;
                intent = new Intent(this, MeetEmperorTestDriveAccomplishActivity.class);
                intent.putExtra("id", orderdetailId);
                intent.putExtra("userName", userName);
                startActivity(intent);
                break;
        }
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the UI thread, so the views can
     * be changed here directly. A CommonBeanModel whose tag matches neither constant is ignored.
     */
    public void onEventMainThread(CommonBeanModel bean) {
        if (bean != null && TAG_0.equals(bean.getTag())) {
            llLoading.setVisibility(View.GONE);
            strBean = bean.getBean();
            // Parses the raw reply and renders it. This also resets orderdetailCode according to
            // the new status.
            setOrderdetailData(OrderdetailItem.parseJSON(strBean));
        } else if (bean != null && TAG_1.equals(bean.getTag())){
            llLoading.setVisibility(View.GONE);
            //   应答成功后，切换为待服务、上车状态
            orderdetailCode = 2;
            btSave.setText("上车");
            tvStatus.setText("待服务");
            isBtSave = true;
        }
    }

    /**
     * Error handler. A TAG_0 error shows a long toast and leaves the detail fields empty. An error
     * with any other tag still hides the loading view.
     */
    public void onEventMainThread(ErrorMsg object) {
        if (object != null && TAG_0.equals(object.getTag())) {
            llLoading.setVisibility(View.GONE);
            Toast.makeText(this, object.getErrorString(), Toast.LENGTH_LONG).show();
        }else if (object != null){
            llLoading.setVisibility(View.GONE);
            // Switching on TAG_1 compiles because a final String field with a literal initializer
            // is a constant. A TAG_1 failure reopens the gate so the user can tap again.
            switch (object.getTag()){
                case TAG_1:
                    isBtSave = true;
                    Toast.makeText(getApplicationContext(),object.getErrorString(),Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 设置数据
     *
     * @param orderdetailItem 订单详情
     */
    private void setOrderdetailData(OrderdetailItem orderdetailItem) {
        // A status with no action leaves the button hidden, as initData does.
        btSave.setVisibility(View.INVISIBLE);
        // Clearing the code first means that a refreshed order whose status has no action also
        // disables saveNet, not just the button.
        orderdetailCode = 0;
        status = orderdetailItem.getStatus();
        // Statuses 2, 4, 5 and 9 show the button, giving codes 1, 2, 3 and 3. Every other listed
        // status only sets the label. A value outside 0 to 11 leaves the previous label in place.
        switch (status) {
            case 0:
                tvStatus.setText("订单状态错误");
                break;
            case 1:
                tvStatus.setText("司机邀请");
                break;
            case 2:
                tvStatus.setText("待响应");
                btSave.setVisibility(View.VISIBLE);
                btSave.setText("响应");
                orderdetailCode = 1;
                break;
            case 3:
                tvStatus.setText("待支付");
                break;
            case 4:
                tvStatus.setText("待服务");
                btSave.setVisibility(View.VISIBLE);
                btSave.setText("上车");
                orderdetailCode = 2;
                // The GPS check runs only for status 4, the state right before boarding.
                boolean locationEnable = NetUtil.isLocationEnable(mContext);
                if (!locationEnable){
                    // The positive button has no callback. The negative button dismisses the
                    // dialog and calls Utils.setGPS, so it is the one that acts.
                    new MaterialDialog.Builder(this)
                            .content("请开启GPS,以便于获得准备的定位")
                            .contentColor(getResources().getColor(R.color.text55))
                            .positiveText("取消")
                            .positiveColor(getResources().getColor(R.color.textColor))
                            .negativeText("确定")
                            .negativeColor(getResources().getColor(R.color.textColor))
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    Utils.setGPS(getApplicationContext());
                                }
                            })
                            .show();
                }
                break;
            case 5:
                tvStatus.setText("服务中");
                btSave.setVisibility(View.VISIBLE);
                btSave.setText("下车");
                orderdetailCode = 3;
                break;
            case 6:
                tvStatus.setText("待用户确认");
                break;
            case 7:
                tvStatus.setText("已取消");
                break;
            case 8:
                tvStatus.setText("已完成");
                break;
            case 9:
                tvStatus.setText("已投诉");
                // Status 9 reuses the same action as status 5, so the tap goes through case 3 of
                // saveNet.
                btSave.setVisibility(View.VISIBLE);
                btSave.setText("下车");
                orderdetailCode = 3;
                break;
            case 10:
                tvStatus.setText("待发放");
                break;
            case 11:
                tvStatus.setText("已发放");
                break;
        }

        // userName is saved because saveNet passes it on to the next screen.
        userName = orderdetailItem.getUsername();
        tvUserName.setText("用户姓名：" + userName);
        tvContactInformation.setText("联系方式：" + orderdetailItem.getUserPhone());
        tvDriveTime.setText("驾车时间：" + orderdetailItem.getStartTime());
        tvGetOnSite.setText(orderdetailItem.getStartLine());
        tvGetOffSite.setText(orderdetailItem.getEndLine());
        price = orderdetailItem.getPrice();
        // An empty price shows the free-test-drive text instead of the amount.
        if (!StringUtils.isEmpty(price)) {
            tvTestDriveCost.setText(orderdetailItem.getPrice());
        } else {
            tvTestDriveCost.setText("免费试驾");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 获得订单id
        orderdetailId = intent.getStringExtra("id");
        // 获得跳转模式
        category = intent.getIntExtra("category", 0);
        // Category 1000 redirects to the course order screen and closes this one. Integer.valueOf
        // throws NumberFormatException if the id is not numeric, and a null id also fails here.
        // Any other category shows the loading view and fetches the details again for the new id.
        switch (category) {
            // 课程订单详情
            case 1000:
                Intent intent1 = new Intent(this, CourseOrderdetailActivity.class);
                intent1.putExtra("id", Integer.valueOf(orderdetailId));
                startActivity(intent1);
                finish();
                break;
            default:
                llLoading.setVisibility(View.VISIBLE);
                initNet();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the screen comes back to the front. EventBus throws if the same
        // subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reopens the tap gate and reloads userId each time the screen returns, covering the
        // return from case 2 of saveNet.
        isBtSave = true;
        userId = SPUtils.getString(getApplicationContext(),"userId","");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only in onDestroy means replies still reach this screen while it is
        // stopped.
        EventBus.getDefault().unregister(this);
    }
}
