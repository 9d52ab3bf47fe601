/*
 * Shows the registration-complete screen, whose only title-bar action is "完成". Both that button
 * and the back key open LoginActivity and finish this screen, so it is not left on the back stack.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;

/**
 * 注册成功页面
 */

public class RegisterAccomplishActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;


    private RelativeLayout rlLeft;
    private ImageView ivLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_accomplish);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        rlLeft = (RelativeLayout) this.findViewById(R.id.layout_title_rl_left);
        ivLeft = (ImageView) this.findViewById(R.id.layout_title_iv_left);
        tvLeft = (TextView) this.findViewById(R.id.layout_title_tv_left);
        tvTitle = (TextView) this.findViewById(R.id.layout_title_tv_title);
        rlRight = (RelativeLayout) this.findViewById(R.id.layout_title_rl_right);
        tvRight = (TextView) this.findViewById(R.id.layout_title_tv_right);

    }

    private void initData() {
        // The left back area is hidden, so leaving goes through "完成" or the hardware back key.
        rlLeft.setVisibility(View.INVISIBLE);
        tvTitle.setText("注册");
        rlRight.setVisibility(View.VISIBLE);
        tvRight.setText("完成");

    }

    private void initListener() {
        rlRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_title_rl_right:
                intent = new Intent(RegisterAccomplishActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press opens login, so holding the key does not launch
        // repeated login screens.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            intent = new Intent(RegisterAccomplishActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }
}
