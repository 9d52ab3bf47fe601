/*
 * Screen for downloading and upgrading maps; it only inflates its layout, with no listeners or
 * data loading in this class.
 */
package com.belmera.afterdrivingdriver.activity;

import android.os.Bundle;

import com.belmera.afterdrivingdriver.R;

/**
 * 功能描述：下载升级地图
 */

public class UserDownloadUpMapActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_download_up_map);
    }
}
