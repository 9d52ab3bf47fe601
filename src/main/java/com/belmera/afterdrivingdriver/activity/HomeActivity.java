/*
 * Runs the main screen: a CustomViewpager holds three fragments, switched by a bottom bar of three
 * tabs, and the title bar's right button starts a new order. The account's audit state, stored
 * through SPUtils under "isAudit", controls that button. With "2" it opens AddOrderFormActivity,
 * with "1" it re-sends a login POST to refresh the state, and with "3" it shows a rejection toast.
 * The network reply comes back through EventBus to the onEventMainThread overloads, which filter
 * it by TAG_0. Between onStart and onStop a Handler checks every 60 seconds whether location is
 * off and shows a dialog that can open the GPS settings.
 */
package com.belmera.afterdrivingdriver.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lidroid.xutils.http.RequestParams;
import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.adapter.CommonFragmentAdapter;
import com.belmera.afterdrivingdriver.fragment.BaseFragment;
import com.belmera.afterdrivingdriver.fragment.CourseFragment;
import com.belmera.afterdrivingdriver.fragment.MeetEmperorFragment;
import com.belmera.afterdrivingdriver.fragment.UserFragment;
import com.belmera.afterdrivingdriver.utils.NetUtil;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;
import com.belmera.afterdrivingdriver.utils.Utils;
import com.belmera.afterdrivingdriver.view.CustomViewpager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Passed to XutilsRequestService and compared with the tag on each CommonBeanModel or
     * ErrorMsg, because EventBus hands every event of a type to all registered subscribers, and
     * only replies to this activity's own request should be acted on.
     */
    private final String TAG_0 = "HOMEACTIVITY_0";
    private RelativeLayout rlLeft, rlRight, rlMeetEmperor, rlCourse, rlUser;
    private ImageView ivLeft, ivMeetEmperor, ivCourse, ivUser;
    private TextView tvLeft, tvTitle, tvRight, tvMeetEmperor, tvCourse, tvUser;
    private CustomViewpager customViewpager;
    private CommonFragmentAdapter commonFragmentAdapter;
    private List<BaseFragment> pageLists;
    private MeetEmperorFragment meetEmperorFragment;
    private CourseFragment courseFragment;
    private UserFragment userFragment;
    private Intent intent;
    private XutilsRequestService xutilsRequestService;
    private RequestParams requestParams;
    private Toast toast;
    /**
     * Cached audit state: "1" shows the under-review toast, "2" allows adding orders, and "3"
     * shows the not-approved toast; any other value does nothing.
     */
    private String isAudit, password;
    /**
     * Index of the tab to show on setup, matching the order of pageLists; it is 0 unless
     * onNewIntent sets it from the "category" extra.
     */
    private int category = 0;
    /**
     * Built in initData and shown by mHandler, so it exists before the first LOCATION message is
     * sent, because onCreate runs before onStart.
     */
    private MaterialDialog materialDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        rlLeft = (RelativeLayout) findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) findViewById(R.id.layout_title_tv_right);
        customViewpager = (CustomViewpager) findViewById(R.id.home_viewPager);
        rlMeetEmperor = (RelativeLayout) findViewById(R.id.home_meet_emperor_rl);
        ivMeetEmperor = (ImageView) findViewById(R.id.home_meet_emperor_imageView);
        tvMeetEmperor = (TextView) findViewById(R.id.home_meet_emperor_textView);
        rlCourse = (RelativeLayout) findViewById(R.id.home_course_rl);
        ivCourse = (ImageView) findViewById(R.id.home_course_imageView);
        tvCourse = (TextView) findViewById(R.id.home_course_textView);
        rlUser = (RelativeLayout) findViewById(R.id.home_user_rl);
        ivUser = (ImageView) findViewById(R.id.home_user_imageView);
        tvUser = (TextView) findViewById(R.id.home_user_textView);
    }

    private void initListener() {
        rlRight.setOnClickListener(this);
        rlMeetEmperor.setOnClickListener(this);
        rlCourse.setOnClickListener(this);
        rlUser.setOnClickListener(this);
    }

    /**
     * Runs from onCreate and again from onNewIntent, and each call rebuilds the fragment list, the
     * adapter and the dialog and re-reads isAudit, so it does not depend on any earlier call.
     */
    private void initData() {
        rlLeft.setVisibility(View.INVISIBLE);
        tvRight.setText("新增订单");
        tvTitle.setText("去接驾");
        // A missing value defaults to "1", so an unknown state is treated as pending and shows the
        // under-review toast.
        isAudit = SPUtils.getString(getApplicationContext(), "isAudit", "1");
        switch (isAudit) {
            case "1":
                toast = Toast.makeText(getApplicationContext(), "您的帐号正在审核中...", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            case "2":
                break;
            case "3":
                toast = Toast.makeText(getApplicationContext(), "您的帐号未通过审核,请联系客服。", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            default:
                break;
        }
        // The order of the adds fixes the page indexes: 0 is meetEmperorFragment, 1 is
        // courseFragment and 2 is userFragment, as used by category and onClick.
        pageLists = new ArrayList<>();
        meetEmperorFragment = new MeetEmperorFragment();
        pageLists.add(meetEmperorFragment);
        courseFragment = new CourseFragment();
        pageLists.add(courseFragment);
        userFragment = new UserFragment();
        pageLists.add(userFragment);
        commonFragmentAdapter = new CommonFragmentAdapter(getSupportFragmentManager(), pageLists);
        customViewpager.setAdapter(commonFragmentAdapter);
        customViewpager.setCurrentItem(category);
        // Resets all tabs to the unselected look before the switch highlights one of them. For
        // example, category 1 highlights the second tab, sets its title and hides the right
        // button; any value outside 0 to 2 leaves every tab unselected.
        bottomNavigation();
        switch (category) {
            case 0:
                rlRight.setVisibility(View.VISIBLE);
                ivMeetEmperor.setBackgroundResource(R.mipmap.qjjl);
                tvMeetEmperor.setTextColor(getResources().getColor(R.color.textColor));
                break;
            case 1:
                rlRight.setVisibility(View.INVISIBLE);
                tvTitle.setText("接驾历程");
                ivCourse.setBackgroundResource(R.mipmap.ddl);
                tvCourse.setTextColor(getResources().getColor(R.color.textColor));
                break;
            case 2:
                rlRight.setVisibility(View.INVISIBLE);
                tvTitle.setText("我的");
                ivUser.setBackgroundResource(R.mipmap.wdl);
                tvUser.setTextColor(getResources().getColor(R.color.textColor));
                break;
            default:
                break;
        }
        // Only onNegative is overridden: the button labelled to confirm dismisses the dialog and
        // calls Utils.setGPS, while the button labelled to cancel has no callback here.
        materialDialog = new MaterialDialog.Builder(this)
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
                .build();
    }

    /**
     * Puts all three tab icons and labels in their unselected look; each caller then highlights
     * the one tab it selects.
     */
    private void bottomNavigation() {
        ivMeetEmperor.setBackgroundResource(R.mipmap.qjjh);
        tvMeetEmperor.setTextColor(getResources().getColor(R.color.text95));
        ivCourse.setBackgroundResource(R.mipmap.ddh);
        tvCourse.setTextColor(getResources().getColor(R.color.text95));
        ivUser.setBackgroundResource(R.mipmap.wdh);
        tvUser.setTextColor(getResources().getColor(R.color.text95));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the extra is missing, the value is 0 and the first tab is selected.
        category = intent.getIntExtra("category", 0);
        initData();
    }

    /**
     * The time of the back press that last showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long mPressedTime;
    private long mNowTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mNowTime = System.currentTimeMillis();
            // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 is
            // 1500 apart, which is not over 2500, so the app exits; a press at 13000 instead would
            // show the toast again and restart the window.
            if (mNowTime - mPressedTime > 2500) {
                Toast.makeText(this,
                        "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                mPressedTime = mNowTime;
            } else {
                //完全退出
                ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                activityMgr.restartPackage(getPackageName());
                System.exit(0);
            }
        }

        // super.onKeyDown is never called, so no key is passed on to the base handling from here.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each tab case follows the same order as the category switch in initData: reset all tabs,
        // set the title and the right button's visibility, move the pager, then highlight its own
        // tab.
        switch (v.getId()) {
            case R.id.home_meet_emperor_rl:
                bottomNavigation();
                rlRight.setVisibility(View.VISIBLE);
                tvTitle.setText("去接驾");
                customViewpager.setCurrentItem(0);
                ivMeetEmperor.setBackgroundResource(R.mipmap.qjjl);
                tvMeetEmperor.setTextColor(getResources().getColor(R.color.textColor));
                break;
            case R.id.home_course_rl:
                bottomNavigation();
                rlRight.setVisibility(View.INVISIBLE);
                tvTitle.setText("接驾历程");
                customViewpager.setCurrentItem(1);
                ivCourse.setBackgroundResource(R.mipmap.ddl);
                tvCourse.setTextColor(getResources().getColor(R.color.textColor));
                break;
            case R.id.home_user_rl:
                bottomNavigation();
                rlRight.setVisibility(View.INVISIBLE);
                tvTitle.setText("我的");
                customViewpager.setCurrentItem(2);
                ivUser.setBackgroundResource(R.mipmap.wdl);
                tvUser.setTextColor(getResources().getColor(R.color.textColor));
                break;
            case R.id.layout_title_rl_right:
                switch (isAudit) {
                    case "1":
                        // Stops a second login request from being sent while one is pending. The
                        // flag is cleared here and set back to true only when a success or error
                        // event with TAG_0 arrives, so until then further taps do nothing.
                        if (INCREASED) {
                            INCREASED = false;
                            xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
                            requestParams = new RequestParams();
                            requestParams.addBodyParameter("phone", SPUtils.getString(getApplicationContext(), "userId", ""));
                            // The password is stored encoded under "password" and is decoded
                            // before it is sent; the phone number comes from "userId".
                            password = StringHelper.base64Decode(SPUtils.getString(getApplicationContext(), "password", ""));
                            requestParams.addBodyParameter("password", password);
                            // The reply arrives later as a CommonBeanModel or ErrorMsg event,
                            // which the onEventMainThread methods below handle.
                            xutilsRequestService.requestPostForm("https://api.example/cloue-api/driver/driver/login.html", requestParams);
                        }
                        break;
                    case "2":
                        intent = new Intent(this, AddOrderFormActivity.class);
                        startActivity(intent);
                        break;
                    case "3":
                        toast = Toast.makeText(getApplicationContext(), "您的帐号未通过审核", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs each time the activity comes back to the foreground, and EventBus throws
        // if the same subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens only here, so replies are still delivered while the activity is
        // paused or stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * True when no login refresh is pending; it is read and cleared in onClick and reset by both
     * event handlers.
     */
    private boolean INCREASED = true;

    /**
     * The flag is reset before parsing, so a JSONException still re-enables the button. A returned
     * state is saved to both SPUtils and the field, and "2" opens AddOrderFormActivity at once, so
     * after approval a single tap both refreshes the state and opens the form. If the key is
     * missing, only the stored value becomes "1" and the field keeps its old value.
     */
    public void onEventMainThread(CommonBeanModel bean) {
        if (bean != null && TAG_0.equals(bean.getTag()) && bean.getBean() != null) {
            INCREASED = true;
            try {
                JSONObject jsonObject = new JSONObject(bean.getBean());
                if (jsonObject.has("isAudit")) {
                    SPUtils.saveString(HomeActivity.this, "isAudit", jsonObject.getString("isAudit"));
                    isAudit = jsonObject.getString("isAudit");
                    switch (jsonObject.getString("isAudit")) {
                        case "1":
                            toast = Toast.makeText(getApplicationContext(), "您的帐号正在审核中...", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            break;
                        case "2":
                            intent = new Intent(this, AddOrderFormActivity.class);
                            startActivity(intent);
                            break;
                        case "3":
                            toast = Toast.makeText(getApplicationContext(), "您的帐号未通过审核", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            break;
                        default:
                            break;
                    }
                } else {
                    SPUtils.saveString(HomeActivity.this, "isAudit", "1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed request only re-enables the right button; the stored state is left unchanged.
     */
    public void onEventMainThread(ErrorMsg object) {
        if (object != null && TAG_0.equals(object.getTag())) {
            INCREASED = true;
        }
    }

    /**
     * LOCATION is only the message code; LOCATIONSHOW is the 60000 ms delay between location
     * checks.
     */
    private final int LOCATION = 20000;
    private final int LOCATIONSHOW = 60000;
    /**
     * The check repeats itself: while location is off, each LOCATION message shows the dialog if
     * it is not already open and posts the next check 60 s later. Once location is on, the whole
     * queue is cleared and the loop ends. For example, with location off at onStart, the checks
     * run at 0 s, 60 s, 120 s, and so on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOCATION:
                    if (!NetUtil.isLocationEnable(mContext)) {
                        if (!materialDialog.isShowing()) {
                            materialDialog.show();
                        }
                        mHandler.sendEmptyMessageDelayed(LOCATION, LOCATIONSHOW);
                    } else {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Clears pending checks so none run while the screen is hidden; onStart starts the loop
        // again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the check at once when location is off, rather than waiting for the first delay.
        if (!NetUtil.isLocationEnable(mContext)) {
            mHandler.sendEmptyMessage(LOCATION);
        } else {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
