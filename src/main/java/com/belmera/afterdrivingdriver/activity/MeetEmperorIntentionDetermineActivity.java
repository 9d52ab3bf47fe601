/*
 * Shows five intention levels (B, C, H, N, O) for the user to pick one. Tapping a row hides every
 * check mark and shows that row's mark. It then returns the level's label to the calling activity
 * under the "intention" extra with RESULT_OK and closes. The title-bar back area closes the screen
 * without setting a result, so the caller receives the default cancelled result.
 */
package com.belmera.afterdrivingdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.R;

/**
 * 见皇上意向判断
 */
public class MeetEmperorIntentionDetermineActivity extends BaseActivity implements View
        .OnClickListener {
    private ImageView ivLeft;
    private RelativeLayout rlLeft;
    private TextView tvLeft;
    private TextView tvTitle;
    private RelativeLayout rlRight;
    private TextView tvRight;

    /**
     * These labels are the exact strings returned under "intention", suffix included. Callers that
     * match on them depend on these values.
     */
    private final static String B = "B级";
    private final static String C = "C级";
    private final static String H = "H级";
    private final static String N = "N级";
    private final static String O = "O级";

    //皇上意向识别
    private RelativeLayout rlB;
    private ImageView ivB;
    private RelativeLayout rlC;
    private ImageView ivC;
    private RelativeLayout rlH;
    private ImageView ivH;
    private RelativeLayout rlN;
    private ImageView ivN;
    private RelativeLayout rlO;
    private ImageView ivO;

    private Intent intent;
    /**
     * Holds the id of the last clicked view. It is reassigned on each click and only read within
     * onClick.
     */
    private int id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_emperor_intention_determine);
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

        rlB = (RelativeLayout) findViewById(R.id
                .meet_emperor_intention_determine_rl_b);
        ivB = (ImageView) findViewById(R.id.meet_emperor_intention_determine_iv_b);
        rlC = (RelativeLayout) findViewById(R.id
                .meet_emperor_intention_determine_rl_c);
        ivC = (ImageView) findViewById(R.id.meet_emperor_intention_determine_iv_c);
        rlH = (RelativeLayout) findViewById(R.id
                .meet_emperor_intention_determine_rl_h);
        ivH = (ImageView) findViewById(R.id.meet_emperor_intention_determine_iv_h);
        rlN = (RelativeLayout) findViewById(R.id
                .meet_emperor_intention_determine_rl_n);
        ivN = (ImageView) findViewById(R.id.meet_emperor_intention_determine_iv_n);
        rlO = (RelativeLayout) findViewById(R.id
                .meet_emperor_intention_determine_rl_o);
        ivO = (ImageView) findViewById(R.id.meet_emperor_intention_determine_iv_o);

    }

    private void initData() {
        // Unlike the other title-bar parts, the left area is shown and labelled as a back button.
        // The right area stays hidden.
        rlLeft.setVisibility(View.VISIBLE);
        ivLeft.setBackgroundResource(R.mipmap.fh_left);
        tvLeft.setText("返回");
        tvTitle.setText("意向判断");
        rlRight.setVisibility(View.INVISIBLE);
        // Every check mark starts hidden, so no level appears chosen when the screen opens.
        InvisibleImageView();
    }

    private void initListener() {
        rlLeft.setOnClickListener(this);
        rlB.setOnClickListener(this);
        rlC.setOnClickListener(this);
        rlH.setOnClickListener(this);
        rlN.setOnClickListener(this);
        rlO.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        id = view.getId();
        switch (id) {
            // Finishes without calling setResult, so the caller gets RESULT_CANCELED and no
            // "intention" extra.
            case R.id.layout_title_rl_left:
                finish();
                break;
            case R.id.meet_emperor_intention_determine_rl_b://B级
                // Clearing all marks first keeps at most one visible. Since finish() follows
                // straight away, the mark is shown only briefly.
                InvisibleImageView();
                ivB.setVisibility(View.VISIBLE);

                intent = new Intent();
                // The extra key "intention" and RESULT_OK form the contract with the caller's
                // onActivityResult. Each of the five level cases uses the same key and differs
                // only in the label.
                intent.putExtra("intention", B);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.meet_emperor_intention_determine_rl_c://C级
                InvisibleImageView();
                ivC.setVisibility(View.VISIBLE);

                intent = new Intent();
                intent.putExtra("intention", C);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.meet_emperor_intention_determine_rl_h://H级
                InvisibleImageView();
                ivH.setVisibility(View.VISIBLE);

                intent = new Intent();
                intent.putExtra("intention", H);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.meet_emperor_intention_determine_rl_n://N级
                InvisibleImageView();
                ivN.setVisibility(View.VISIBLE);

                intent = new Intent();
                intent.putExtra("intention", N);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.meet_emperor_intention_determine_rl_o://O级
                InvisibleImageView();
                ivO.setVisibility(View.VISIBLE);

                intent = new Intent();
                intent.putExtra("intention", O);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Hides all five check marks. Called at setup and before each selection to keep the choice
     * exclusive.
     */
    private void InvisibleImageView() {
        ivB.setVisibility(View.INVISIBLE);
        ivC.setVisibility(View.INVISIBLE);
        ivH.setVisibility(View.INVISIBLE);
        ivN.setVisibility(View.INVISIBLE);
        ivO.setVisibility(View.INVISIBLE);
    }
}
