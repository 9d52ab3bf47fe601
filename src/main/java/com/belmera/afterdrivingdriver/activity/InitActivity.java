/*
 * Shows a splash animation, then decides where the user goes. Without the stored login flag it
 * opens LoginActivity. With the flag it re-sends the stored phone and password as a login POST and
 * waits for the EventBus reply: a success saves the audit state and opens HomeActivity, and an
 * error opens LoginActivity. Each path finishes this activity.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends BaseActivity {
    /**
     * Compared with the tag on incoming events, so this activity handles only replies to its own
     * request.
     */
    private final String TAG_0 = "INITACTIVITY_0";
    private ImageView imageView;
    private Intent intent;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_init);
        initView();
        initData();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.init_imageView);
    }

    private void initData() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_in);
        imageView.setAnimation(animation);
        // Routing happens only in onAnimationEnd, so the splash stays on screen for the
        // animation's full length before any request or screen change.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //用户登录数据
                if (SPUtils.getBoolean(getApplicationContext(), "isLogin", false)) {
                    initNet();
                } else {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Sends the same login request as HomeActivity's refresh: the phone comes from "userId" and
     * the password is decoded from its stored form.
     */
    private void initNet() {
        xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
        requestParams = new RequestParams();
        requestParams.addBodyParameter("phone", SPUtils.getString(getApplicationContext(), "userId", ""));
        String password = StringHelper.base64Decode(SPUtils.getString(getApplicationContext(), "password", ""));
        requestParams.addBodyParameter("password", password);
        xutilsRequestService.requestPostForm("https://api.example/cloue-api/driver/driver/login.html", requestParams);
    }

    /**
     * The finally block opens HomeActivity even when the body is not valid JSON; in that case
     * nothing is saved, and any earlier stored "isAudit" stays. A reply without the key stores
     * "1", which HomeActivity treats as pending.
     */
    public void onEventMainThread(CommonBeanModel bean) {
        if (bean != null && TAG_0.equals(bean.getTag()) && bean.getBean() != null) {
            try {
                JSONObject jsonObject = new JSONObject(bean.getBean());
                if (jsonObject.has("isAudit")) {
                    SPUtils.saveString(this, "isAudit", jsonObject.getString("isAudit"));
                } else {
                    SPUtils.saveString(this, "isAudit", "1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Any failed login request sends the user back to LoginActivity rather than retrying.
     */
    public void onEventMainThread(ErrorMsg object) {
        if (object != null && TAG_0.equals(object.getTag())) {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens in onResume, before the animation ends and initNet sends the
        // request, so the reply already has a subscriber when it arrives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that the finished activity stops receiving events from the shared bus.
        EventBus.getDefault().unregister(this);
    }
}
