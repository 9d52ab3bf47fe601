/*
 * Lets a driver log in with a phone number and password. onClick checks the fields and calls
 * net(), which shows a progress overlay and posts the form. Replies come back as EventBus events,
 * read by the two onEventMainThread handlers, which act only on events tagged TAG_0. The login
 * button stays disabled from the tap until a check fails or a reply arrives. A successful reply
 * saves the login state to preferences and opens HomeActivity.
 */
package com.belmera.afterdrivingdriver.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;
import com.belmera.afterdrivingdriver.utils.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to the request service; both event handlers ignore any event whose tag differs,
     * so replies to other screens' requests do not reach this one.
     */
    private final String TAG_0 = "LOGIN_ACTIVITY_0";

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always counts as "too long ago".
     */
    private long mPressedTime;
    private long mNowTime;
    /**
     * layout_title
     */
    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;

    /**
     * 登录界面
     */
    private EditText etphone;
    private EditText etPassword;
    /**
     * Read from the fields on each login tap. The success handler reuses them, so they must still
     * hold the submitted values when the reply arrives.
     */
    private String phone;
    private String password;
    private Button btSave;
    private TextView tvRegister;
    private TextView tvForgetPassword;

    private LinearLayout llUpLoading;
    private TextView tvUpLoadingHint;

    private Intent intent;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;
    private boolean isExit = false;
    private String suggestion;
    private int category;

    /**
     * Views must be bound in initView before initData and initListener use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initListener();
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

        etphone = (EditText) findViewById(R.id.login_et_phone);
        etPassword = (EditText) findViewById(R.id.login_et_password);
        btSave = (Button) findViewById(R.id.login_bt_save);
        tvRegister = (TextView) findViewById(R.id.login_tv_register);
        tvForgetPassword = (TextView) findViewById(R.id.login_tv_forget_password);
        llUpLoading = (LinearLayout) findViewById(R.id.layout_uploading_linearLayout);
        tvUpLoadingHint = (TextView) findViewById(R.id.layout_uploading_tv_hint);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Both title-bar side buttons are hidden, since this screen has no back or action target.
        rlLeft.setVisibility(View.INVISIBLE);
        rlRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("登录");
        // The overlay stays hidden until net() shows it. Both event handlers hide it again.
        llUpLoading.setVisibility(View.GONE);
        tvUpLoadingHint.setText("正在登录中...");
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        btSave.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        switch (i) {
            case R.id.login_bt_save:
                // Disabled at once to block repeat submissions. Every early return below
                // re-enables it, and on the network path the event handlers do.
                btSave.setClickable(false);
                phone = etphone.getText().toString();
                password = etPassword.getText().toString();
                // Checks run in order (empty phone, phone format, empty password), so only the
                // first failure is shown; for example, a blank phone with a blank password shows
                // only "请输入手机号码".
                if (!StringUtils.isEmpty(phone)) {
                    if (StringHelper.isMobilePhone(phone)) {
                        if (!StringUtils.isEmpty(password)) {
                            net();
                        } else {
                            Toast.makeText(getApplicationContext(), "请输入密码",
                                    Toast.LENGTH_SHORT)
                                    .show();
                            btSave.setClickable(true);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入正确的手机号码",
                                Toast.LENGTH_SHORT).show();
                        btSave.setClickable(true);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入手机号码",
                            Toast.LENGTH_SHORT).show();
                    btSave.setClickable(true);
                }
                break;
            case R.id.login_tv_register:
                intent = new Intent(this, RegisterAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.login_tv_forget_password:
                intent = new Intent(this, FindPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called only after validation passes. A new service and parameter object are built on each
     * attempt, carrying TAG_0 so the reply can be matched.
     */
    private void net() {
        llUpLoading.setVisibility(View.VISIBLE);
        xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        requestParams = new RequestParams();
        requestParams.addBodyParameter("phone", phone);
        requestParams.addBodyParameter("password", password);
        xutilsRequestService.requestPostForm("https://service.example/cloue-api/driver/driver/login.html", requestParams);
    }

    /**
     * Runs on the main thread for each CommonBeanModel posted on the default bus. The tag check
     * keeps events meant for other subscribers out.
     */
    public void onEventMainThread(CommonBeanModel bean) {
        if (bean != null && TAG_0.equals(bean.getTag())) {
            btSave.setClickable(true);
            llUpLoading.setVisibility(View.GONE);
            String strBean = bean.getBean();
            try {
                // The reply body must be valid JSON. If parsing throws, nothing is saved and
                // HomeActivity is not opened, but the screen still finishes below.
                JSONObject jsonObject = new JSONObject(strBean);
                SPUtils.saveBoolean(this, "isLogin", true);
                SPUtils.saveString(this, "userId", phone);
                // Only the base64-encoded form of the password is written to preferences.
                SPUtils.saveString(this, "password", StringHelper.base64Encryption(password));
                // When the reply has no isAudit field, "1" is stored in its place.
                if (jsonObject.has("isAudit")) {
                    SPUtils.saveString(this, "isAudit", jsonObject.getString("isAudit"));
                } else {
                    SPUtils.saveString(this, "isAudit", "1");
                }
                intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Error path: restores the button and overlay so the user can retry, then shows the error text
     * from the event.
     */
    public void onEventMainThread(ErrorMsg object) {
        if (object != null && TAG_0.equals(object.getTag())) {
            btSave.setClickable(true);
            llUpLoading.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), object.getErrorString(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run many times per instance; the check stops a second register call, and
        // registration lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 连按两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mNowTime = System.currentTimeMillis();//获取本次按键时间
            // Presses more than 2500 ms apart only show the hint and restart the window. For
            // example, presses at 10000 and 11500 ms are 1500 ms apart, so the second one exits.
            if ((mNowTime - mPressedTime) > 2500) {//比较两次按键时间差
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mPressedTime = mNowTime;
            } else {//退出程序
                ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                activityMgr.restartPackage(getPackageName());
                System.exit(0);
            }
        }
        // Returns false for every key, so the event is reported as not handled.
        return false;
    }

}
