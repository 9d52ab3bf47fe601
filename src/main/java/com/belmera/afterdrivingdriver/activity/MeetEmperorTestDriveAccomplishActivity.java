/*
 * Screen where the driver confirms that a test drive has ended: the driver enters the customer's
 * name and question, picks an intention grade on a separate screen, and taps save. The first save
 * posts a confirmation tagged TAG_0. If the reply reports an extra charge, the screen switches
 * into get-off mode and shows the charges, and a second post tagged TAG_1 (with a payment type)
 * goes out only after the payment option is toggled on. Replies arrive through EventBus and are
 * matched by tag, with registration in onResume and unregistration in onDestroy. The final step
 * shows a blocking dialog that opens the order detail screen and closes this one.
 */
package com.belmera.afterdrivingdriver.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.belmera.afterdrivingdriver.application.MyApplication;
import com.belmera.afterdrivingdriver.model.TestDriveAccomplishItem;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 功能描述：见大帝-确认试驾完成
 */
public class MeetEmperorTestDriveAccomplishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the first confirmation request; success and error events carrying it are routed to
     * setData or to an error toast.
     */
    private final String TAG_0 = "MEETEMPERORTESTDRIVEACCOMPLISHACTIVITY_0";
    /**
     * Tag for the second request sent in get-off mode; its success goes straight to the closing
     * dialog.
     */
    private final String TAG_1 = "MEETEMPERORTESTDRIVEACCOMPLISHACTIVITY_1";
    /**
     * Grade codes returned by the intention screen; onActivityResult matches them to pick the
     * description shown, and any other code leaves the text unchanged.
     */
    private static final String H = "H级";
    private static final String O = "O级";
    private static final String N = "N级";
    private static final String B = "B级";
    private static final String C = "C级";
    /**
     * Request code used with startActivityForResult for the intention screen and checked again in
     * onActivityResult.
     */
    private static final int INTENTION = 100;

    private RelativeLayout rlLeft, rlRight;
    private TextView tvLeft, tvTitle, tvRight;
    private EditText etUserName, etQuery;
    private RelativeLayout rlIntention;
    private TextView tvIntention;
    private Button btSave;
    private ImageView ivLeft, ivGainWay;
    private String intention;
    private Window window;
    private Intent intent;
    private String userName;
    private String query, userId;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;
    private LinearLayout llPayment;
    /**
     * Stays false until a TAG_0 reply has isBeyondPrice 1; after that, save sends the TAG_1
     * request instead of TAG_0.
     */
    private boolean isGetOff = false;
    private TextView tvExtraPayment, tvMealPayment, tvTotalPayment, tvDuration, tvKilometre;
    private AlertDialog dialog;
    private String orderdetailId;
    private RelativeLayout rlGainWay;
    /**
     * Whether the payment option is ticked; in get-off mode save only sends a request while this
     * is true, and setData resets it to false.
     */
    private boolean isIvGainWay = false;
    private LinearLayout llUpLoading;
    private TextView tvUpLoadingHint;
    /**
     * Holds the raw value read from preferences, then is overwritten in save with the reduced
     * value that is sent as "km".
     */
    private int distance;
    private double allInCost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_emperor_test_drive_accomplish);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);
        etUserName = (EditText) findViewById(R.id.meet_emperor_test_drive_accomplish_et_user_name);
        rlIntention = (RelativeLayout) findViewById(R.id.meet_emperor_test_drive_accomplish_rl_intention);
        tvIntention = (TextView) findViewById(R.id.meet_emperor_test_drive_accomplish_tv_intention);
        etQuery = (EditText) findViewById(R.id.meet_emperor_test_drive_accomplish_et_query);
        btSave = (Button) findViewById(R.id.meet_emperor_test_drive_accomplish_bt_save);
        llPayment = (LinearLayout) findViewById(R.id.meet_emperor_test_drive_accomplish_ll_payment);
        tvExtraPayment = (TextView) findViewById(R.id.meet_emperor_test_drive_accomplish_tv_extra_payment);
        tvMealPayment = (TextView) findViewById(R.id.meet_emperor_test_drive_accomplish_tv_set_meal_payment);
        tvTotalPayment = (TextView) findViewById(R.id.meet_emperor_test_drive_accomplish_tv_total_payment);
        tvDuration = (TextView) findViewById(R.id.meet_emperor_test_drive_accomplish_tv_duration);
        tvKilometre = (TextView) findViewById(R.id.meet_emperor_test_drive_accomplish_tv_kilometre);
        rlGainWay = (RelativeLayout) findViewById(R.id.meet_emperor_test_drive_accomplish_rl_gain_way);
        ivGainWay = (ImageView) findViewById(R.id.meet_emperor_test_drive_accomplish_iv_gain_way);
        llUpLoading = (LinearLayout) findViewById(R.id.layout_uploading_linearLayout);
        tvUpLoadingHint = (TextView) findViewById(R.id.layout_uploading_tv_hint);
    }

    /**
     * The "userName" and "id" extras pre-fill the name field and identify the order; userId comes
     * from preferences (default "") and is sent as the "phone" parameter.
     */
    private void initData() {
        intent = getIntent();
        userName = intent.getStringExtra("userName");
        orderdetailId = intent.getStringExtra("id");
        userId = SPUtils.getString(getApplicationContext(), "userId","");
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("试驾完成确认");
        rlRight.setVisibility(View.INVISIBLE);
        llUpLoading.setVisibility(View.GONE);
        tvUpLoadingHint.setText("正在下车中...");
        etUserName.setText(userName);
        // INVISIBLE rather than GONE keeps the payment panel's space in the layout until setData
        // reveals it.
        llPayment.setVisibility(View.INVISIBLE);
    }

    private void initListener() {
        rlLeft.setOnClickListener(this);
        rlIntention.setOnClickListener(this);
        btSave.setOnClickListener(this);
        rlGainWay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title_rl_left: //返回
                finish();
                break;
            case R.id.meet_emperor_test_drive_accomplish_rl_intention: //意向判定
                intent = new Intent(this, MeetEmperorIntentionDetermineActivity.class);
                startActivityForResult(intent, INTENTION);
                break;
            case R.id.meet_emperor_test_drive_accomplish_rl_gain_way: //收款方式
                // Each tap flips the flag, and the save button's background shows whether save
                // will act in get-off mode (buttond when ticked, bjhs when not).
                if (!isIvGainWay) {
                    isIvGainWay = true;
                    ivGainWay.setBackgroundResource(R.mipmap.xz);
                    btSave.setBackgroundResource(R.drawable.buttond);
                } else {
                    isIvGainWay = false;
                    ivGainWay.setBackgroundResource(R.mipmap.wxz);
                    btSave.setBackgroundResource(R.drawable.bjhs);
                }
                break;
            case R.id.meet_emperor_test_drive_accomplish_bt_save: //保存
                // Fields are checked in order (name, question, intention), and only the first
                // missing one is reported; intention can only be filled through onActivityResult.
                userName = etUserName.getText().toString();
                query = etQuery.getText().toString();
                if (StringUtils.isEmpty(userName)) {
                    Toast.makeText(getApplicationContext(), "请填写用户姓名", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(query)) {
                    Toast.makeText(getApplicationContext(), "请录入用户咨询问题", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(intention)) {
                    Toast.makeText(getApplicationContext(), "请选择意向判断", Toast.LENGTH_SHORT).show();
                } else {
                    // Defaults to 0 when nothing is stored, which save raises to 1.
                    distance = SPUtils.getInt(getApplicationContext(), "douDistance", 0);
                    save(distance);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves any earlier intention and its text as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INTENTION: //意向判定
                    // Switching on a String needs a non-null value, so a RESULT_OK reply must
                    // carry the "intention" extra.
                    intention = data.getStringExtra("intention");
                    switch (intention) {
                        case H:
                            tvIntention.setText("H级  7天内有可能购车");
                            break;
                        case O:
                            tvIntention.setText("O级  定金客户");
                            break;
                        case N:
                            tvIntention.setText("N级  无购车意向");
                            break;
                        case B:
                            tvIntention.setText("B级  1个月内有购车的可能");
                            break;
                        case C:
                            tvIntention.setText("C级  3个月内有购车的可能");
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Only an isBeyondPrice of 1 or 2 changes anything: 1 enters get-off mode and fills the
     * payment panel, 2 skips straight to the closing dialog, and other values leave the screen as
     * it is.
     */
    private void setData(TestDriveAccomplishItem testDriveAccomplishItem) {
        int isBeyondPrice = testDriveAccomplishItem.getIsBeyondPrice();
        switch (isBeyondPrice) {
            case 1:
                isGetOff = true;
                // The payment choice must be made again after the charges appear, so the button is
                // reset to its inactive look.
                isIvGainWay = false;
                btSave.setBackgroundResource(R.drawable.bjhs);
                btSave.setText("下车");
                llPayment.setVisibility(View.VISIBLE);
                tvExtraPayment.setText("用户支付套餐外的费用：" + testDriveAccomplishItem.getBeyondFreePrice());
                tvMealPayment.setText("已支付套餐费用：" + testDriveAccomplishItem.getBasePrice());
                // The total is the sum of both charges held as a double; for example, an extra of
                // 30 and a base of 100 display as 130.0.
                allInCost = testDriveAccomplishItem.getBeyondFreePrice()+ testDriveAccomplishItem.getBasePrice();
                tvTotalPayment.setText("试驾总费用：" + allInCost);
                tvDuration.setText("试驾时长：" + testDriveAccomplishItem.getDuration());
                tvKilometre.setText("试驾公里" + testDriveAccomplishItem.getKm());
                break;
            case 2:
                setDialog();
                break;
        }
    }

    /**
     * Calls getOff on the application before showing a dialog that cannot be cancelled, so the
     * user can only leave through its button.
     */
    private void setDialog() {
        MyApplication.getInstance().getOff();
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // shown and would replace one set earlier.
        dialog.setContentView(R.layout.dialog_test_drive_accomplish);
        dialog.findViewById(R.id.dialog_test_drive_accomplish_tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the order detail for the same order id with category 1000, then finishes
                // this screen so Back does not return to it.
                intent = new Intent(getApplicationContext(), MeetEmperorOrderdetailActivity.class);
                intent.putExtra("id", orderdetailId);
                intent.putExtra("category", 1000);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });
    }

    public void onEventMainThread(CommonBeanModel bean) {
        // Both branches hide the loading overlay first; TAG_0 parses the JSON body into an item
        // for setData, while TAG_1 needs no body and shows the dialog.
        if (bean != null && TAG_0.equals(bean.getTag())) {
            llUpLoading.setVisibility(View.GONE);
            String strBean = bean.getBean();
            setData(TestDriveAccomplishItem.parseJSON(strBean));
        } else if (bean != null && TAG_1.equals(bean.getTag())) {
            llUpLoading.setVisibility(View.GONE);
            setDialog();
        }
    }

    public void onEventMainThread(ErrorMsg object) {
        // Errors only hide the overlay and show the message; flags and fields are kept, so
        // pressing save again repeats the same request.
        if (object != null && TAG_0.equals(object.getTag())) {
            llUpLoading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        } else if (object != null && TAG_1.equals(object.getTag())) {
            llUpLoading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs every time the screen returns to the foreground, so the check prevents a
        // second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops event delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The stored value is divided by 1000 using integer division and floored at 1; for example,
     * 2500 becomes 2 and 800 becomes 0 and then 1.
     */
    private void save(int intDistance) {
        distance = intDistance / 1000;
        if (distance == 0) {
            distance = 1;
        }
        // The first tap always takes this branch; in get-off mode a tap with the payment option
        // unticked sends nothing and shows no message.
        if (!isGetOff) {
            llUpLoading.setVisibility(View.VISIBLE);
            // A new service is created per request so that its tag tells the event handlers which
            // call replied.
            xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
            requestParams = new RequestParams();
            requestParams.addBodyParameter("phone", userId);
            requestParams.addBodyParameter("username", userName);
            requestParams.addBodyParameter("intention", intention);
            requestParams.addBodyParameter("question", query);
            requestParams.addBodyParameter("km", String.valueOf(distance));
            requestParams.addBodyParameter("orderId", orderdetailId);
            xutilsRequestService.requestPostForm("https://api.testdrive.example/cloue-api/driver/order/affirmDownCar.html", requestParams);
        } else if (isIvGainWay) {
            llUpLoading.setVisibility(View.VISIBLE);
            xutilsRequestService = new XutilsRequestService(mContext, TAG_1);
            requestParams = new RequestParams();
            requestParams.addBodyParameter("phone", userId);
            requestParams.addBodyParameter("username", userName);
            requestParams.addBodyParameter("intention", intention);
            requestParams.addBodyParameter("question", query);
            requestParams.addBodyParameter("km", String.valueOf(distance));
            requestParams.addBodyParameter("orderId", orderdetailId);
            // Apart from the tag, payType "1" is the only difference from the first request's
            // parameters.
            requestParams.addBodyParameter("payType", "1");
            xutilsRequestService.requestPostForm("https://api.testdrive.example/cloue-api/driver/order/affirmDownCar.html", requestParams);
        }
    }
}
