/*
 * Runs the first step of driver sign-up. The user enters a phone number and asks for a
 * verification code, then submits the phone number, the code and a password. Each of the two form
 * POSTs goes through XutilsRequestService with its own tag, and the tag on the EventBus result or
 * error tells the onEventMainThread handlers which request it belongs to. A Handler counts the
 * code button down once a second. The isSaveCode flag blocks submission until a code request has
 * succeeded. A successful submit passes the phone number and password on to RegisterUserActivity.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.utils.StringHelper;
import com.belmera.afterdrivingdriver.utils.StringUtils;
import com.belmera.afterdrivingdriver.utils.Utils;

import de.greenrobot.event.EventBus;

public class RegisterAccountActivity extends BaseActivity implements View.OnClickListener {
    private String phone, verificationCode, password;
    private Intent intent;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;
    /**
     * These tags tell the two requests apart in the event handlers. An event carrying any other
     * tag is ignored by this screen.
     */
    private final String TAG_0 = "REGISTERACCOUNTACTIVITY_0";
    private final String TAG_1 = "REGISTERACCOUNTACTIVITY_1";
    private final int CHANGE_TIME = 1;
    /**
     * Seconds left on the resend countdown. Each tick decrements it before showing it, so a reset
     * to 60 first shows 59.
     */
    private int allTime = 60;
    /**
     * Becomes true only when a code request (TAG_0) succeeds. It is cleared when a new code is
     * requested and when a code request fails.
     */
    private boolean isSaveCode = false;
    private EditText etPhone, etVerificationCode, etPassword;
    private Button btObtainCode, btNext;
    private RelativeLayout rlLeft, rlRight;
    private ImageView ivLeft;
    private TextView tvLeft, tvTitle, tvRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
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
        etPhone = (EditText) findViewById(R.id.register_account_et_phone);
        etVerificationCode = (EditText) findViewById(R.id.register_account_et_verification_code);
        btObtainCode = (Button) findViewById(R.id.register_account_bt_obtain_code);
        etPassword = (EditText) findViewById(R.id.register_account_et_password);
        btNext = (Button) findViewById(R.id.register_account_bt_next);
    }

    private void initData() {
        intent = getIntent();
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("注册");
        rlRight.setVisibility(View.INVISIBLE);
    }

    private void initListener() {
        rlLeft.setOnClickListener(this);
        btObtainCode.setOnClickListener(this);
        btNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.layout_title_rl_left:
                finish();
                break;
            case R.id.register_account_bt_obtain_code:
                Utils.setKeyboard(getApplicationContext(), btObtainCode);
                phone = etPhone.getText().toString();
                if (!StringUtils.isEmpty(phone)) {
                    if (StringHelper.isMobilePhone(phone)) {
                        // Clearing the flag first means a code received earlier no longer allows
                        // submit until this new request succeeds. The countdown starts at once,
                        // before the server answers: the immediate message makes the first tick
                        // disable the button.
                        isSaveCode = false;
                        allTime = 60;
                        mHandler.sendEmptyMessage(CHANGE_TIME);
                        netCode();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast
                                .LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register_account_bt_next:
                Utils.setKeyboard(getApplicationContext(), btNext);
                phone = etPhone.getText().toString().trim();
                verificationCode = etVerificationCode.getText().toString();
                password = etPassword.getText().toString();
                if (!StringUtils.isEmpty(phone)) {
                    if (StringHelper.isMobilePhone(phone)) {
                        // The checks run in a fixed order: phone entered, phone format valid, code
                        // requested, code entered, password entered. The first check that fails
                        // shows its toast and nothing is sent.
                        if (isSaveCode) {
                            if (!StringUtils.isEmpty(verificationCode)) {
                                if (!StringUtils.isEmpty(password)) {
                                    // A fresh service and a fresh set of parameters are built for
                                    // each submit. The TAG_1 tag routes the answer to the branch
                                    // that opens the next screen.
                                    xutilsRequestService = new XutilsRequestService(mContext, TAG_1);
                                    requestParams = new RequestParams();
                                    requestParams.addBodyParameter("phone", phone);
                                    requestParams.addBodyParameter("verification",
                                            verificationCode);
                                    requestParams.addBodyParameter("password", password);
                                    xutilsRequestService.requestPostForm(
                                            "https://api.example/cloue-api/driver/driver/verificationPhone.html",
                                            requestParams);
                                } else {
                                    Toast.makeText(getApplicationContext(), "请输入密码", Toast
                                            .LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "请输入验证码", Toast
                                        .LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "请获取验证码", Toast
                                    .LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入正确手机号码", Toast
                                .LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入手机号码", Toast
                            .LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends only the phone field, so onClick must assign phone before calling this. The request is
     * tagged TAG_0.
     */
    private void netCode() {
        xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        requestParams = new RequestParams();
        requestParams.addBodyParameter("phone", phone);
        xutilsRequestService.requestPostForm(
                "http://api.example/cloue-api/driver/common/sendVerification.html", requestParams);
    }

    /**
     * Request results, delivered by EventBus on the main thread.
     */
    public void onEventMainThread(CommonBeanModel bean) {
        // A successful code request only unlocks submission; the countdown keeps running. A
        // successful submit forwards the phone and password fields, which still hold the values
        // read when submit was clicked.
        if (bean != null && TAG_0.equals(bean.getTag())) {
            Toast.makeText(getApplicationContext(), "请查收验证码", Toast.LENGTH_SHORT).show();
            isSaveCode = true;
        } else if (bean != null && TAG_1.equals(bean.getTag())) {
            intent = new Intent(this, RegisterUserActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("password", password);
            startActivity(intent);
        }
    }


    /**
     * When a code request fails, the countdown stops and the button is re-enabled, so the user can
     * retry at once. A failed submit only shows the error and changes no state.
     */
    public void onEventMainThread(ErrorMsg object) {
        if (object != null && TAG_0.equals(object.getTag())) {
            isSaveCode = false;
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT)
                    .show();
            btObtainCode.setClickable(true);
            // Removing every pending message drops the scheduled CHANGE_TIME tick, so the
            // countdown halts where it is.
            mHandler.removeCallbacksAndMessages(null);
            btObtainCode.setText(R.string.get_code_again);
        } else if (object != null && TAG_1.equals(object.getTag())) {
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }



    /**
     * Each message runs one tick of the countdown. For example, a click at t=0 shows 59, and each
     * second brings the next number until t=59 shows 0. The tick at t=60 takes allTime to -1 and
     * re-enables the button, so the button stays locked for about sixty seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_TIME:
                    allTime--;
                    if (allTime >= 0) {
                        btObtainCode.setClickable(false);
                        // The remaining seconds are put into the send_again string resource as its
                        // format argument.
                        btObtainCode.setText(String.format(getResources().getString(R.string
                                .send_again), allTime));
                        this.sendEmptyMessageDelayed(CHANGE_TIME, 1000);
                    } else {
                        btObtainCode.setClickable(true);
                        btObtainCode.setText(R.string.get_code_again);
                        // Clears any tick still queued, so a countdown that has finished stays
                        // finished.
                        this.removeCallbacksAndMessages(null);
                    }
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the screen comes back to the front. The isRegistered check keeps
        // EventBus from getting a second registration of this activity, which greenrobot EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity ends the countdown and re-enables the button, so a user who comes
        // back can request a code straight away. allTime keeps its value until the next click
        // resets it.
        btObtainCode.setClickable(true);
        mHandler.removeCallbacksAndMessages(null);
        btObtainCode.setText(R.string.get_code_again);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens only here and not in onStop. Results that arrive while the
        // activity is stopped are therefore still handled.
        EventBus.getDefault().unregister(this);
    }
}
