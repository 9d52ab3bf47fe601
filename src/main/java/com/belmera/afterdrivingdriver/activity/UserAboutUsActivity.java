/*
 * Shows the about-us screen: a title bar with a back button, and the app version passed in the
 * "version" intent extra.
 */
package com.belmera.afterdrivingdriver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.utils.StringUtils;

/**关于我们*/
public class UserAboutUsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlLeft;//顶部左侧控件RelativeLayout
	private ImageView ivLeft;//顶部左侧控件ImageView
	private TextView tvLeft;//顶部左侧控件TextView
	private RelativeLayout rlRight;//顶部右侧控件RelativeLayout
	private TextView tvRight;//顶部右侧控件TextView
	private TextView tvTitle;
	private TextView tvVersions;//显示版本号
	
	private String version;//版本号
	private int id;//点击的控件ID



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_about_us);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		rlLeft=(RelativeLayout)findViewById(R.id.layout_title_rl_left);
		ivLeft=(ImageView)findViewById(R.id.layout_title_iv_left);
		tvLeft=(TextView)findViewById(R.id.layout_title_tv_left);
		tvTitle=(TextView)findViewById(R.id.layout_title_tv_title);
		rlRight=(RelativeLayout)findViewById(R.id.layout_title_rl_right);
		tvRight=(TextView)findViewById(R.id.layout_title_tv_right);
		tvVersions=(TextView)findViewById(R.id.user_about_us_tv_versions);
	}

	private void initData(){
		rlLeft.setVisibility(View.VISIBLE);
		ivLeft.setBackgroundResource(R.mipmap.fh_left);
		tvLeft.setText("返回");
		tvTitle.setText("关于我们");
		rlRight.setVisibility(View.INVISIBLE);
		// The version shows only when the extra is non-empty, prefixed with "V" (for example "1.2"
		// becomes "V1.2"); otherwise the layout's own text stays.
		version=getIntent().getStringExtra("version");
		if(!StringUtils.isEmpty(version)) {
			tvVersions.setText("V"+version);
		}
	}
	
	private void initListener(){
		// The back area is the only clickable view, so onClick's single case covers every click.
		rlLeft.setOnClickListener(this);
	}

	/**点击事件
	 * @param view*/
	@Override
	public void onClick(View view) {
		id=view.getId();
		switch(id){
			case R.id.layout_title_rl_left:
				finish();
				break;
		}
	}

}
