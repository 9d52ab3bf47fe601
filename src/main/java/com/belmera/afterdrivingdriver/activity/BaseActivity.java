package com.belmera.afterdrivingdriver.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: keeps the activity itself as mContext.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so code running inside it, such as restored fragments, can
        // already read mContext.
        mContext = this;
        super.onCreate(savedInstanceState);
    }
}
