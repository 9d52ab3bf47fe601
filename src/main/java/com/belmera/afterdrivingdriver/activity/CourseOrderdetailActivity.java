/*
 * Shows the details of one order. onCreate binds the views, takes the order id from the "id" extra
 * and the user id from SPUtils, then posts a form request through XutilsRequestService under
 * TAG_0. The answer comes back over EventBus as a CommonBeanModel or an ErrorMsg. Each handler
 * ignores events with any other tag and hides the loading view, then either parses the body into
 * an OrderdetailItem and fills the views through setData, or shows the error text. The activity
 * registers on the bus in onResume and unregisters in onDestroy.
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

import com.lidroid.xutils.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.model.OrderdetailItem;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringUtils;
import com.belmera.afterdrivingdriver.view.SquareImage;

import de.greenrobot.event.EventBus;

/**
 * 课程订单详情
 */
public class CourseOrderdetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag given to the request and checked on every bus event, so answers meant for other screens
     * are ignored.
     */
    private final String TAG_0 = "COURSEORDERDETAILACTIVITY_0";

    private LinearLayout layoutLoading;//加载
    private RelativeLayout rlLeft, rlRight;//头部左边、右边控件
    private ImageView ivLeft;
    private TextView tvLeft, tvTitle, tvRight;//头部左、中、右字
    private TextView tvStatus;//状态
    private TextView tvComplain;//投诉
    private TextView tvUserName;//用户名
    private TextView tvContactInformation;//联系方式
    private TextView tvDriveTime;//驾车时间
    private TextView tvGetOnSite;//上车地点
    private TextView tvGetOffSite;//下车地点、目的地
    private RelativeLayout rlComment;//评论
    private SquareImage squareImage;

    private Intent intent;

    private String url;//地图生成的图片
    private String orderdetailId;//订单的id
    private String userId;

    private RequestParams requestParams;
    private XutilsRequestService xutilsRequestService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_orderdetail);

        initView();
        initData();
        initListener();
        initNet();
    }


    private void initView() {
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);

        tvStatus = (TextView) findViewById(R.id.course_orderdetail_tv_status);
        tvComplain = (TextView) findViewById(R.id.course_orderdetail_tv_complain);
        tvUserName = (TextView) findViewById(R.id.course_orderdetail_tv_user_name);
        tvContactInformation = (TextView) findViewById(R.id.course_orderdetail_tv_contact_information);
        tvDriveTime = (TextView) findViewById(R.id.course_orderdetail_tv__drive_time);
        tvGetOnSite = (TextView) findViewById(R.id.course_orderdetail_tv_get_on_site);
        tvGetOffSite = (TextView) findViewById(R.id.course_orderdetail_tv_get_off_site);
        rlComment = (RelativeLayout) findViewById(R.id.course_orderdetail_rl_comment);
        squareImage = (SquareImage) findViewById(R.id.course_orderdetail_squareImage);

        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
    }

    private void initData() {
        intent = getIntent();
        // A missing extra gives 0, which is sent as the id "0".
        orderdetailId = String.valueOf(getIntent().getIntExtra("id", 0));
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("订单详情");
        rlRight.setVisibility(View.INVISIBLE);
        // The complaint label and the comment row start hidden; setData reveals them only for
        // status 9 and 8.
        tvComplain.setVisibility(View.GONE);
        // Stored user id, or an empty string if none is saved.
        userId = SPUtils.getString(getApplicationContext(), "userId", "");
        rlComment.setVisibility(View.GONE);
    }

    private void initListener() {
        rlLeft.setOnClickListener(this);
    }

    private void initNet() {
        //订单详情
        layoutLoading.setVisibility(View.VISIBLE);
        xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        requestParams = new RequestParams();
        // The stored user id is sent under the parameter name "phone".
        requestParams.addBodyParameter("phone", userId);
        requestParams.addBodyParameter("id", orderdetailId);
        // Sent as the fixed value "2" in every request.
        requestParams.addBodyParameter("type", "2");
        xutilsRequestService.requestPostForm("https://v.service.example/cloue-api/driver/order/findOrderDetails.html", requestParams);
    }

    /**
     * 设置订单详情
     */
    private void setData(OrderdetailItem orderdetailItem) {
        // Each status from 0 to 11 has its own label; any other value leaves tvStatus with its
        // text from the layout. Only status 8 shows the comment row and only status 9 shows the
        // complaint label.
        switch (orderdetailItem.getStatus()) {
            case 0:
                tvStatus.setText("订单状态错误");
                break;
            case 1:
                tvStatus.setText("司机邀请");
                break;
            case 2:
                tvStatus.setText("待响应");
                break;
            case 3:
                tvStatus.setText("待支付");
                break;
            case 4:
                tvStatus.setText("待服务");
                break;
            case 5:
                tvStatus.setText("服务中");
                break;
            case 6:
                tvStatus.setText("待用户确认");
                break;
            case 7:
                tvStatus.setText("已取消");
                break;
            case 8:
                tvStatus.setText("已完成");
                rlComment.setVisibility(View.VISIBLE);
                break;
            case 9:
                tvStatus.setText("已投诉");
                tvComplain.setVisibility(View.VISIBLE);
                break;
            case 10:
                tvStatus.setText("待发放");
                break;
            case 11:
                tvStatus.setText("已发放");
                break;
            default:
                break;
        }
        // Name, phone and time get a label prefix; the two addresses are shown as they are.
        tvUserName.setText("用户姓名：" + orderdetailItem.getUsername());
        tvContactInformation.setText("联系方式：" + orderdetailItem.getUserPhone());
        tvDriveTime.setText("驾车时间：" + orderdetailItem.getStartTime());
        tvGetOnSite.setText(orderdetailItem.getStartLine());
        tvGetOffSite.setText(orderdetailItem.getEndLine());

        //地图
        url = orderdetailItem.getUrl();
        // The image is loaded only for a non-empty url; otherwise squareImage keeps what the
        // layout gives it.
        if (!StringUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(squareImage);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_title_rl_left://返回
                finish();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(CommonBeanModel bean) {

        // Events with a null bean or a different tag fall through without any change.
        if (bean != null && TAG_0.equals(bean.getTag())) {
            layoutLoading.setVisibility(View.GONE);
            String strBean = bean.getBean();
            //数据
            OrderdetailItem orderdetailItem = OrderdetailItem.parseJSON(strBean);
            setData(orderdetailItem);
        }
    }

    public void onEventMainThread(ErrorMsg object) {

        if (object != null && TAG_0.equals(object.getTag())) {
            layoutLoading.setVisibility(View.GONE);
            // The message text comes from the ErrorMsg itself.
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 判断是否绑定事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops bus delivery once the activity is gone.
        EventBus.getDefault().unregister(this);
    }
}
