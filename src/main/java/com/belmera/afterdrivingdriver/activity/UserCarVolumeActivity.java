/*
 * Shows three car-coupon lists (to give away, unused, used) as fragments in a ViewPager, with
 * three text tabs above it. Tab clicks and page swipes end in the same highlighting.
 * textViewColorNavigation first sets every tab to text95, then the selected tab gets textColor.
 * Page indexes 0, 1 and 2 match the send, unused and used tabs, as fixed by the order in which
 * initData adds the fragments.
 */
package com.belmera.afterdrivingdriver.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.adapter.CommonFragmentAdapter;
import com.belmera.afterdrivingdriver.fragment.BaseFragment;
import com.belmera.afterdrivingdriver.fragment.UserCarVolumeSendFragment;
import com.belmera.afterdrivingdriver.fragment.UserCarVolumeUnusedFragment;
import com.belmera.afterdrivingdriver.fragment.UserCarVolumeUseFragment;
import com.belmera.afterdrivingdriver.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**车券*/
public class UserCarVolumeActivity extends BaseActivity implements View.OnClickListener ,ViewPager.OnPageChangeListener{

	private RelativeLayout rlLeft;//顶部左侧控件RelativeLayout
	private ImageView ivLeft;//顶部左侧控件ImageView
	private TextView tvLeft;//顶部左侧控件TextView
	private RelativeLayout rlRight;//顶部右侧控件RelativeLayout
	private TextView tvRight;//顶部右侧控件TextView
	private TextView tvTitle;
	private TextView tvSend;//待赠送的车券
	private TextView tvUnused;//暂未使用的车券
	private TextView tvUse;//已经使用的车券
	private ViewPager viewPager;//车劵
	
	private List<BaseFragment> baseFragments;//碎片列表
	private CommonFragmentAdapter commonFragmentAdapter;//fragment 适配器
	private UserCarVolumeSendFragment userCarVolumeSendFragment;//待赠送的车券
	private UserCarVolumeUnusedFragment userCarVolumeUnusedFragment;//暂未使用的车券
	private UserCarVolumeUseFragment userCarVolumeUseFragment;//已经使用的车券
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_car_volume);
		initView();
		// initListener runs before initData, so the page listener is attached before the adapter
		// and start page are set.
		initListener();
		initData();
	}

	private void initView(){
		rlLeft=(RelativeLayout)findViewById(R.id.layout_title_rl_left);
		ivLeft=(ImageView)findViewById(R.id.layout_title_iv_left);
		tvLeft=(TextView)findViewById(R.id.layout_title_tv_left);
		tvTitle=(TextView)findViewById(R.id.layout_title_tv_title);
		rlRight=(RelativeLayout)findViewById(R.id.layout_title_rl_right);
		tvRight=(TextView)findViewById(R.id.layout_title_tv_right);
		tvSend=(TextView)findViewById(R.id.user_car_volume_send);
		tvUnused=(TextView)findViewById(R.id.user_car_volume_unused);
		tvUse=(TextView)findViewById(R.id.user_car_volume_use);
		viewPager=(ViewPager)findViewById(R.id.user_car_volume_viewPager);
	}

	private void initListener(){
		rlLeft.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		tvUnused.setOnClickListener(this);
		tvUse.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	private void initData(){
		rlLeft.setVisibility(View.VISIBLE);
		ivLeft.setBackgroundResource(R.mipmap.fh_left);
		tvLeft.setText("返回");
		tvTitle.setText("送购车券");
		rlRight.setVisibility(View.INVISIBLE);
		baseFragments=new ArrayList<BaseFragment>();
		userCarVolumeSendFragment=new UserCarVolumeSendFragment();
		userCarVolumeUnusedFragment=new UserCarVolumeUnusedFragment();
		userCarVolumeUseFragment=new UserCarVolumeUseFragment();
		// The order of these adds defines the page indexes used by onClick and onPageSelected.
		baseFragments.add(userCarVolumeSendFragment);
		baseFragments.add(userCarVolumeUnusedFragment);
		baseFragments.add(userCarVolumeUseFragment);
		commonFragmentAdapter=new CommonFragmentAdapter(getSupportFragmentManager(),baseFragments);
		viewPager.setAdapter(commonFragmentAdapter);
		viewPager.setCurrentItem(0);
		// The limit equals the fragment count (3), so all three pages stay attached while the user
		// switches between them.
		viewPager.setOffscreenPageLimit(baseFragments.size());
		// The start tab is colored here directly rather than left to onPageSelected.
		textViewColorNavigation();
		tvSend.setTextColor(getResources().getColor(R.color.textColor));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.user_car_volume_send://待赠送的车券
				// Each tab click, like each page selection, first calls Utils.setKeyboard with a
				// view, then recolors the tabs.
				Utils.setKeyboard(getApplicationContext(), tvSend);
				textViewColorNavigation();
				tvSend.setTextColor(getResources().getColor(R.color.textColor));
				// When this changes the page, onPageSelected runs too and repeats the same
				// highlighting.
				viewPager.setCurrentItem(0);
				break;
			case R.id.user_car_volume_unused://暂未使用的车券
				Utils.setKeyboard(getApplicationContext(),tvUnused);
				textViewColorNavigation();
				tvUnused.setTextColor(getResources().getColor(R.color.textColor));
				viewPager.setCurrentItem(1);
				break;
			case R.id.user_car_volume_use://已经使用的车券
				Utils.setKeyboard(getApplicationContext(), tvUse);
				textViewColorNavigation();
				tvUse.setTextColor(getResources().getColor(R.color.textColor));
				viewPager.setCurrentItem(2);
				break;
			case R.id.layout_title_rl_left://返回键
				finish();
				break;
		}
	}
	
	/**
	 * Must run before a tab is given textColor, or the previously selected tab would keep its
	 * highlight.
	 */
	private void textViewColorNavigation() {
		tvSend.setTextColor(getResources().getColor(R.color.text95));
		tvUnused.setTextColor(getResources().getColor(R.color.text95));
		tvUse.setTextColor(getResources().getColor(R.color.text95));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		textViewColorNavigation();
		Utils.setKeyboard(getApplicationContext(),viewPager);
		// Swipes and tab clicks both end here; positions other than 0 to 2 leave every tab at
		// text95.
		switch (position){
			case 0:
				tvSend.setTextColor(getResources().getColor(R.color.textColor));
				break;
			case 1:
				tvUnused.setTextColor(getResources().getColor(R.color.textColor));
				break;
			case 2:
				tvUse.setTextColor(getResources().getColor(R.color.textColor));
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	
}
