/*
 * Inflates the layout for the details of a used coupon and runs the same view, listener, data and
 * network setup sequence as the unused-coupon screen.
 */
package com.belmera.afterdrivingdriver.activity;

import android.os.Bundle;

import com.belmera.afterdrivingdriver.R;

/**
 * 描述：优惠卷详情（已使用）
 */
public class UserCarVolumeDetailsUseActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_car_volume_details_use);
        initView();
        initListener();
        initData();
        initNet();
    }

    private void initView() {

    }

    private void initListener() {

    }

    private void initData() {

    }

    private void initNet() {

    }
}
