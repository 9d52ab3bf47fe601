/*
 * Lets the driver type feedback and submit it with the save button as a form post that carries the
 * stored user id. The post goes through XutilsRequestService, and its outcome comes back as
 * EventBus events filtered by TAG. The success handler shows a confirmation toast, and the error
 * handler shows the message from the error event. The isBtSave flag is cleared when a post starts
 * and set again by either handler, so only one submission can be in flight at a time. EventBus
 * registration happens in onResume and is dropped in onDestroy.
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
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class UserSuggestionFeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared with each event's tag, so only replies to this screen's posts are handled.
     */
    private final String TAG = "USERSUGGESTIONFEEDBACKACTIVITY_0";

    private RequestParams requestParams;
    private XutilsRequestService xutilsRequestService;
    private Intent intent;

    //顶部导航条控件
    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;

    private EditText etSuggestion;
    private Button btSave;

    private String suggestion;

    private String userId;

    private LinearLayout llUpLoading;
    private TextView tvUpLoadingHint;

    /**
     * True while no post is pending. A click while it is false is ignored, and it stays false
     * until a tagged success or error event arrives.
     */
    private boolean isBtSave = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_suggestion_feedback);
        initView();
        initListener();
        // No network call happens here, unlike the detail screen; the only request is sent from
        // onClick.
        initData();
    }

    private void initView() {

        //顶部导航条控件
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);

        etSuggestion = (EditText) findViewById(R.id.user_suggestion_feedback_et_suggestion);
        btSave = (Button) findViewById(R.id.user_suggestion_feedback_bt_save);

        llUpLoading = (LinearLayout) findViewById(R.id.layout_uploading_linearLayout);
        tvUpLoadingHint = (TextView) findViewById(R.id.layout_uploading_tv_hint);

    }

    private void initListener() {
        //顶部导航条监听
        rlLeft.setOnClickListener(this);
        btSave.setOnClickListener(this);
    }

    private void initData() {
        //顶部导航条属性
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("意见反馈");
        rlRight.setVisibility(View.INVISIBLE);

        // Read once at creation, so a value stored later while this screen is open is not picked
        // up.
        userId = SPUtils.getString(getApplicationContext(), "userId", "");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_suggestion_feedback_bt_save:
                suggestion = etSuggestion.getText().toString();
                // A blank entry is ignored without any message to the user; StringUtils.isEmpty
                // decides what counts as blank.
                if (!StringUtils.isEmpty(suggestion)) {
                    if (isBtSave) {
                        isBtSave = false;

                        // A new service is built for each submission and tied to TAG, so the reply
                        // is routed back here.
                        xutilsRequestService = new XutilsRequestService(mContext, TAG);
                        requestParams = new RequestParams();
                        requestParams.addBodyParameter("phone", userId);
                        requestParams.addBodyParameter("", suggestion);
                        xutilsRequestService.requestPostForm("http://api.example/cloue-api/", requestParams);
                    }
                }
                break;
            case R.id.layout_title_rl_left:
                finish();
                break;
        }
    }

    public void onEventMainThread(CommonBeanModel bean) {

        if (bean != null) {
            if (TAG.equals(bean.getTag())) {
                // Turns submission back on. The typed text is kept and the screen stays open, so
                // pressing save again would send the same text.
                isBtSave = true;
                Toast.makeText(getApplicationContext(), "上传意见反馈成功", Toast
                        .LENGTH_SHORT).show();
            }
        }
    }

    public void onEventMainThread(ErrorMsg object) {

        if (object != null) {
            if (TAG.equals(object.getTag())) {
                isBtSave = true;
                Toast.makeText(getApplicationContext(), object.getErrorString(), Toast
                        .LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because onResume repeats on every return to the foreground, and EventBus rejects
        // a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
