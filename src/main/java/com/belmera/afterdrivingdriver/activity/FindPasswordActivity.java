/*
 * Screen for resetting a driver's password in two steps: request a verification code by phone,
 * then submit the phone, code, identity number and new password. Tapping the code button checks
 * the phone, starts a 60-second countdown on the Handler and posts a request tagged TAG_0. Replies
 * come back through the EventBus onEventMainThread methods and are routed by tag. A successful
 * TAG_0 reply sets isSaveCode, which net() requires before it posts the TAG_1 password request.
 * The screen registers with the bus in onResume and unregisters in onDestroy.
 */
package com.belmera.afterdrivingdriver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belmera.afterdrivingdriver.utils.StringHelper;
import com.belmera.afterdrivingdriver.utils.StringUtils;
import com.belmera.afterdrivingdriver.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 找回/修改密码
 */
@SuppressLint("HandlerLeak")
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlLeft;
	private ImageView ivLeft;
	private TextView tvLeft;
	private TextView tvTitle;
	private RelativeLayout rlRight;
	private TextView tvRight;

	private EditText etPhone;
	private EditText etVerificationCode;
	private Button btObtainCode;
	private EditText etIdentityCard;
	private EditText etPassword;
	private Button btSave;

	private LinearLayout llUpLoading;
	private TextView tvUpLoading;

	private Intent intent;
	// 请求网络类
	private XutilsRequestService xutilsRequestService;
	private RequestParams requestParams;
	private String strBean;
	private String serviceCode;
	/**
	 * Each request carries one of these two tags, so the shared event handlers can tell which
	 * reply arrived; replies with any other tag are ignored.
	 */
	private final String TAG_0 = "FINDPASSWORDACTIVITY_0";
	private final String TAG_1 = "FINDPASSWORDACTIVITY_1";
	private String phone;
	private String verificationCode;
	private String identityCard;
	private String password;

	/** 是否获取验证码 */
	private boolean isSaveCode = false;
	/** 倒计时刷新消息 */
	private final int CHANGE_TIME = 1;
	/** 一共是60秒 */
	private int allTime = 60;
	/** handler */
	private Handler mHandler=new Handler(){
		// Each CHANGE_TIME message lowers allTime by one and, while the value stays at or above 0,
		// queues the next message one second later. For example, starting from 60, the first
		// message shows 59 and the sixtieth shows 0; the next drops allTime to -1 and re-enables
		// the button.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_TIME:
				allTime--;
				if(allTime >= 0){
					// 倒计时中
					btObtainCode.setClickable(false);
					// The send_again resource supplies the format string, and the remaining
					// seconds in allTime fill it.
					btObtainCode.setText(String.format(getResources().getString(R.string.send_again), allTime));
					this.sendEmptyMessageDelayed(CHANGE_TIME, 1000);
				}else{
					// 60秒结束
					btObtainCode.setClickable(true);
					btObtainCode.setText(R.string.get_code_again);
					// 清除所有handler的event
					this.removeCallbacksAndMessages(null);
				}
				break;
			}
		};
	};

	/**
	 * initView must run first, because initData and initListener dereference the views it looks
	 * up.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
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

		etPhone = (EditText) findViewById(R.id.find_password_et_phone);
		etVerificationCode = (EditText) findViewById(R.id.find_password_et_verification_code);
		btObtainCode = (Button) findViewById(R.id.find_password_bt_obtain_code);
		etIdentityCard = (EditText) findViewById(R.id.find_password_et_identity_card);
		etPassword = (EditText) findViewById(R.id.find_password_et_password);
		btSave = (Button) findViewById(R.id.find_password_bt_save);

		llUpLoading = (LinearLayout) findViewById(R.id.layout_uploading_linearLayout);
		tvUpLoading = (TextView) findViewById(R.id.layout_uploading_tv_hint);
	}

	private void initData() {
		rlLeft.setVisibility(View.VISIBLE);
		ivLeft.setBackgroundResource(R.mipmap.fh_left);
		tvLeft.setText("返回");
		tvTitle.setText("忘记密码");
		rlRight.setVisibility(View.INVISIBLE);

		llUpLoading.setVisibility(View.GONE);
		tvUpLoading.setText("正在修改密码...");
	}

	private void initListener() {
		rlLeft.setOnClickListener(this);
		btObtainCode.setOnClickListener(this);
		btSave.setOnClickListener(this);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_rl_left:// 标题栏返回
			finish();
			break;
		case R.id.find_password_bt_obtain_code:// 获取验证码
			Utils.setKeyboard(this.getApplicationContext(), btObtainCode);
			phone = etPhone.getText().toString();
			if(!StringUtils.isEmpty(phone)){
				if(StringHelper.isMobilePhone(phone)){
					// Clearing isSaveCode makes the user wait for this new request to succeed
					// before saving. The countdown starts immediately, before the request is sent,
					// so it runs whatever the network result.
					isSaveCode = false;
					allTime = 60;
					mHandler.sendEmptyMessage(CHANGE_TIME);
					netCode();// 获取验证码
				}else{
					Toast.makeText(this.getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this.getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.find_password_bt_save:// 保存新密码
			// All checks for the save action happen inside net().
			net();// 修改密码
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void netCode() {
		// A new service is built on each call, and TAG_0 marks its reply for the event handlers.
		xutilsRequestService = new XutilsRequestService(mContext, TAG_0);
		requestParams = new RequestParams();
		requestParams.addBodyParameter("phone", phone);
		xutilsRequestService.requestPostForm("https://service.example/cloue-api/driver/common/sendVerification.html", requestParams);
	}

	@SuppressLint("ShowToast")
	private void net() {
		// The fields are re-read on every save tap, and only the phone is trimmed.
		phone = etPhone.getText().toString().trim();
		verificationCode = etVerificationCode.getText().toString();
		identityCard = etIdentityCard.getText().toString();
		password = etPassword.getText().toString();

		// Checks run in a fixed order: code requested, phone present, phone format, code, identity
		// number, then password. The first one that fails shows a toast and makes save clickable
		// again. When all pass, save stays unclickable until a TAG_1 event arrives.
		if(isSaveCode){// 表示已经获取验证码
			btSave.setClickable(false);
			if(!StringUtils.isEmpty(phone)){
				if(StringHelper.isMobilePhone(phone)){
					if(!StringUtils.isEmpty(verificationCode)){
						if(!StringUtils.isEmpty(identityCard)){
							if(!StringUtils.isEmpty(password)){
								// 开始网络请求
								llUpLoading.setVisibility(View.VISIBLE);
								xutilsRequestService = new XutilsRequestService(mContext, TAG_1);
								requestParams = new RequestParams();
								requestParams.addBodyParameter("phone", phone);
								requestParams.addBodyParameter("verification", verificationCode);
								requestParams.addBodyParameter("identity", identityCard);
								requestParams.addBodyParameter("newPassword", password);
								xutilsRequestService.requestPostForm("https://service.example/cloue-api/driver/driver/setPassword.html", requestParams);
							}else{
								Toast.makeText(this.getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
								btSave.setClickable(true);
							}
						}else{
							Toast.makeText(this.getApplicationContext(), "请输入身份证号码", Toast.LENGTH_SHORT).show();
							btSave.setClickable(true);
						}
					}else{
						Toast.makeText(this.getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
						btSave.setClickable(true);
					}
				}else{
					Toast.makeText(this.getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					btSave.setClickable(true);
				}
			}else{
				Toast.makeText(this.getApplicationContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
				btSave.setClickable(true);
			}
		}else{
			Toast.makeText(this.getApplicationContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
			btSave.setClickable(true);
		}
	}

	/**
	 * EventBus获取网络返回的数据
	 * 
	 * @param bean
	 */
	public void onEventMainThread(CommonBeanModel bean) {
		// A TAG_0 success is what unlocks saving, because net() refuses to send while isSaveCode
		// is false.
		if (bean != null && TAG_0.equals(bean.getTag())) {// 获取验证码
			isSaveCode = true;
			Toast.makeText(this.getApplicationContext(), "请查收验证码", Toast.LENGTH_SHORT).show();
		} else if(bean != null && TAG_1.equals(bean.getTag())){// 修改新密码
			// A successful password change closes the screen.
			btSave.setClickable(true);
			llUpLoading.setVisibility(View.GONE);
			finish();
		}
	}

	/**
	 * A failed code request clears isSaveCode, so saving stays blocked. The countdown keeps
	 * running and is not cancelled here.
	 */
	public void onEventMainThread(ErrorMsg errorMsg) {
		if (errorMsg != null && TAG_0.equals(errorMsg.getTag())) {// 获取验证码
			isSaveCode = false;
			Toast.makeText(this.getApplicationContext(), errorMsg.getErrorString(), Toast.LENGTH_SHORT).show();
		} else if(errorMsg != null && TAG_1.equals(errorMsg.getTag())){// 修改新密码
			btSave.setClickable(true);
			llUpLoading.setVisibility(View.GONE);
			Toast.makeText(this.getApplicationContext(), errorMsg.getErrorString(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs every time the screen returns to the foreground, so this check keeps it
		// from registering with EventBus a second time.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// 从当前activity退出，停止倒计时
		btObtainCode.setClickable(true);
		mHandler.removeCallbacksAndMessages(null);
		btObtainCode.setText(R.string.get_code_again);
	}

	public void onDestroy() {
		super.onDestroy();
		// This balances the registration done in onResume.
		EventBus.getDefault().unregister(this);
	}
}
