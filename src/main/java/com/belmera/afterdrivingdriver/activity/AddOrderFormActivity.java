/*
 * Screen where a driver adds a test-drive order: a customer name and phone, a time picked in a
 * popup, and pick-up and drop-off places returned by ChosenPositionActivity. onCreate binds the
 * views, fills the title bar and computes the day range the time picker allows. A tap on the add
 * button validates the fields in a fixed order, locks the button and calls net, which posts the
 * form through XutilsRequestService under TAG_0. The reply comes back through the two
 * onEventMainThread handlers. A success closes the screen, and an error unlocks the button and
 * shows a toast. The activity registers on EventBus in onResume and unregisters in onDestroy.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.selectdate.PopMenuDayHoursTime;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;
import com.belmera.afterdrivingdriver.utils.StringUtils;
import com.belmera.afterdrivingdriver.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 *新增试驾单页面
 */
public class AddOrderFormActivity extends BaseActivity implements View.OnClickListener {

    //标题栏左侧按钮
    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    //标题
    private TextView tvTitle;
    //标题栏右侧按钮
    private RelativeLayout rlRight;
    private TextView tvRight;

    //输入姓名
    private EditText etUserName;
    //输入电话
    private EditText etUserPhone;
    //选择试驾时间
    private TextView tvTestDriveTime;
    //选择上车地点
    private TextView tvGetOnSite;
    //选择下车地点
    private TextView tvGetOffSite;
    //添加按钮
    private Button btAddOrderForm;

    //时间选择弹窗
    private PopMenuDayHoursTime popMenuDayHoursTime;

    //姓名
    private String userName;
    //电话号码
    private String userPhone;
    //试驾时间
    private String startTime;
    //上车地点
    private String startLine;
    //下车地点
    private String endLine;
    //上车地属性纬度
    private double startLat;
    //下车地属性纬度
    private double endLat;
    //上车地经度
    private double startLng;
    //下车地经度
    private double endLng;
    //行政区划代码
    private String cityCode;
    //点击的控件id
    private int id;
    //上传中布局
    private LinearLayout llUpLoading;
    private TextView tvUpLoading;
    /**
     * Tag passed to XutilsRequestService and compared in both event handlers, so replies to other
     * screens' requests on the shared bus are ignored.
     */
    private final String TAG_0 = "AddOrderFormActivity_0";
    /**
     * Request codes for startActivityForResult, which route each picked place to the matching
     * field in onActivityResult.
     */
    private final int GETONSITE = 100;
    private final int GETOFFSITE = 101;

    private XutilsRequestService xutilsRequestService; //网络请求
    private RequestParams requestParams;
    private Intent intent;
    //时间选择器
    private DateFormat format;
    private Calendar calendar;
    /**
     * Both stay 0 when the day text could not be parsed, and onClick then refuses to open the time
     * picker.
     */
    private int maxDay;
    private int nowDay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order_form);
        // The order matters: initData and initListener use the views that initView looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {

        //标题栏左侧按钮
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        //标题
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        //标题栏右侧按钮
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);
        //输入姓名
        etUserName = (EditText) findViewById(R.id.add_order_form_et_userName);
        //输入电话
        etUserPhone = (EditText) findViewById(R.id.add_order_form_et_phone);
        //试驾时间
        tvTestDriveTime = (TextView) findViewById(R.id.add_order_form_tv_test_drive_time);
        //上车地点
        tvGetOnSite = (TextView) findViewById(R.id.add_order_form_tv_get_on_site);
        //下车地点
        tvGetOffSite = (TextView) findViewById(R.id.add_order_form_tv_get_off_site);
        //添加按钮
        btAddOrderForm = (Button) findViewById(R.id.add_order_form_bt_add);

        //底部上传中布局
        llUpLoading = (LinearLayout) findViewById(R.id.layout_uploading_linearLayout);
        tvUpLoading = (TextView) findViewById(R.id.layout_uploading_tv_hint);

    }

    private void initData() {
        //标题栏左侧按钮
        rlLeft.setVisibility(View.VISIBLE);
        //左侧按钮图标
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        //左侧按钮文本
        tvLeft.setText("返回");
        //标题
        tvTitle.setText("新增订单");
        //标题栏右侧按钮
        rlRight.setVisibility(View.INVISIBLE);

        // The uploading bar stays hidden until a submission starts.
        llUpLoading.setVisibility(View.GONE);
        tvUpLoading.setText("正在上传订单数据...");

        btAddOrderForm.setTag("新增试驾");

       //时间选择器
        maxDay = getMaxDay();
        nowDay = getNowDay();

    }

    private void initListener() {
        rlLeft.setOnClickListener(this);
        tvTestDriveTime.setOnClickListener(this);
        tvGetOnSite.setOnClickListener(this);
        tvGetOffSite.setOnClickListener(this);
        btAddOrderForm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The clicked id is also kept in a field, but the switch below is what routes the click.
        id = v.getId();
        switch (id){
            case R.id.layout_title_rl_left:
                finish();
                break;
            case R.id.add_order_form_tv_test_drive_time:
                Utils.setKeyboard(this, tvTestDriveTime);
                // A zero from getMaxDay or getNowDay means parsing failed, so the picker is not
                // opened and a toast is shown instead.
                if(nowDay==0||maxDay==0){
                    Toast.makeText(getApplicationContext(), "时间选择器错误，请联系客服", Toast.LENGTH_SHORT).show();
                    break;
                }
                popMenuDayHoursTime = new PopMenuDayHoursTime(this);
                popMenuDayHoursTime.setTitle("选择试驾时间");
                // The allowed range is today and tomorrow, except on the month's last day, when it
                // is today only. For example, day 15 of a 30-day month gives 15 to 16, and day 31
                // of a 31-day month gives 31 to 31.
                if(nowDay!=maxDay){
                    popMenuDayHoursTime.setMinMaxDay(nowDay, nowDay + 1);
                }else{
                    popMenuDayHoursTime.setMinMaxDay(nowDay, nowDay);
                }
                // The picker writes the chosen time into tvTestDriveTime, and the add button later
                // reads it from there.
                popMenuDayHoursTime.setTextViewOfShow(tvTestDriveTime);
                popMenuDayHoursTime.show(tvTestDriveTime,0,getWindowManager().getDefaultDisplay().getHeight());
                break;
            case R.id.add_order_form_tv_get_on_site:
                intent = new Intent(this,ChosenPositionActivity.class);
                //1表示上车地点
                intent.putExtra("type",1);
                startActivityForResult(intent,GETONSITE);
                break;
            case R.id.add_order_form_tv_get_off_site:
                intent = new Intent(this,ChosenPositionActivity.class);
                //2表示下车地点
                intent.putExtra("type",2);
                startActivityForResult(intent,GETOFFSITE);
                break;
            case R.id.add_order_form_bt_add:
                // Values are read from the views at submit time, so startLine and endLine take the
                // shown text even if onActivityResult already set them.
                userName = etUserName.getText().toString();
                userPhone = etUserPhone.getText().toString();
                startTime = tvTestDriveTime.getText().toString();
                startLine = tvGetOnSite.getText().toString();
                endLine = tvGetOffSite.getText().toString();
                // Checks run in order, and the first failure shows its toast and leaves the switch
                // without sending anything. For example, an empty phone stops here before the time
                // is checked.
                if(StringUtils.isEmpty(userName)){
                   Toast.makeText(getApplicationContext(),"请输入试驾姓名",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtils.isEmpty(userPhone)){
                    Toast.makeText(getApplicationContext(),"请输入手机号码",Toast.LENGTH_SHORT).show();
                    break;
                }
                // A non-empty phone is still rejected if StringHelper.isMobilePhone does not
                // accept its format.
                if(!StringHelper.isMobilePhone(userPhone)){
                    Toast.makeText(getApplicationContext(),"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtils.isEmpty(startTime)){
                    Toast.makeText(getApplicationContext(),"请选择试驾时间",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtils.isEmpty(startLine)){
                    Toast.makeText(getApplicationContext(),"请选择上车地点",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtils.isEmpty(endLine)){
                    Toast.makeText(getApplicationContext(),"请选择下车地点",Toast.LENGTH_SHORT).show();
                    break;
                }

                // The uploading bar stays visible, and the button locked, until a tagged
                // CommonBeanModel or ErrorMsg arrives.
                llUpLoading.setVisibility(View.VISIBLE);
                // Locking the button prevents duplicate submissions while a request is in flight.
                btAddOrderForm.setClickable(false);
                net();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the earlier place and coordinates unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier place and coordinates as they were.
        if(resultCode==RESULT_OK){//正常返回
            switch (requestCode){
                case GETONSITE:
                    // Missing coordinate extras default to 0. cityCode is taken only from the
                    // pick-up place, never from the drop-off.
                    startLine = data.getStringExtra("line");
                    startLat = data.getDoubleExtra("lat",0);
                    startLng = data.getDoubleExtra("lng",0);
                    cityCode = data.getStringExtra("cityCode");
                    tvGetOnSite.setText(startLine);
                    break;
                case GETOFFSITE:
                    endLine = data.getStringExtra("line");
                    endLat = data.getDoubleExtra("lat",0);
                    endLng = data.getDoubleExtra("lng",0);
                    tvGetOffSite.setText(endLine);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     *网络请求
     */
    protected void net() {
        // A new service is built for each submission, tagged with TAG_0 so this screen's handlers
        // can recognise the reply.
        xutilsRequestService = new XutilsRequestService(mContext,TAG_0);
        requestParams = new RequestParams();
        // The phone parameter is the stored userId, or an empty string when none is saved.
        requestParams.addBodyParameter("phone", SPUtils.getString(getApplicationContext(),"userId",""));
        requestParams.addBodyParameter("username", userName);
        requestParams.addBodyParameter("userPhone", userPhone);
        requestParams.addBodyParameter("startTime", startTime);
        requestParams.addBodyParameter("startLine", startLine);
        requestParams.addBodyParameter("endLine", endLine);
        // Coordinates are sent as decimal text. A place that was never picked through
        // onActivityResult is sent as 0.0.
        requestParams.addBodyParameter("startLat", String.valueOf(startLat));
        requestParams.addBodyParameter("endLat", String.valueOf(endLat));
        requestParams.addBodyParameter("startLng", String.valueOf(startLng));
        requestParams.addBodyParameter("endLng", String.valueOf(endLng));
        requestParams.addBodyParameter("cityCode", cityCode);
        requestParams.addBodyParameter("src", "31");
        xutilsRequestService.requestPostForm("https://v.carservice.example/cloue-api/driver/order/addOrder.html", requestParams);
    }

    /**
     * 解析数据
      */
    public void onEventMainThread(CommonBeanModel bean){
        // Any reply with code 0 closes the screen. The body in the bean is not inspected.
        if(bean!=null&&TAG_0.equals(bean.getTag())){
            llUpLoading.setVisibility(View.GONE);
            finish();
        }

    }
    /**
     * 解析错误提示语
     */
    public void onEventMainThread(ErrorMsg object){
        // A tagged error hides the uploading bar and unlocks the button, so the user can fix the
        // input and submit again.
        if(object!=null&&TAG_0.equals(object.getTag())) {
           llUpLoading.setVisibility(View.GONE);
           btAddOrderForm.setClickable(true);
           Toast.makeText(getApplicationContext(),object.getErrorString(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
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
        // Unregistering only in onDestroy means replies are still handled while the screen is
        // paused in the background.
        EventBus.getDefault().unregister(this); //解绑
    }

    /**
     * 获取当前月最大日
     * @return
     */
    private int getMaxDay(){
        // Moves the shared calendar to the last day of the current month, formats it as a
        // two-digit day and parses it back. For example, a 28-day February gives "28", which
        // becomes 28. It returns 0 if parsing fails. It also overwrites the calendar and format
        // fields that getNowDay uses.
        int maxDay = 0;
        try {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
            format = new SimpleDateFormat("dd");
            maxDay = Integer.valueOf(format.format(calendar.getTime()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return maxDay;
    }

    /**
     * 获取当前日
     * @return
     */
    private int getNowDay(){
        // Formats today's date as a two-digit day and parses it, so the 5th gives "05", which
        // becomes 5. It returns 0 if parsing fails.
        int nowDay = 0;
        try {
            calendar = Calendar.getInstance();
            format = new SimpleDateFormat("dd");
            nowDay = Integer.valueOf(format.format(calendar.getTime()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return nowDay;
    }
}
