package com.belmera.afterdrivingdriver;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmokeTest {
    @Test
    public void appName() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals("试驾司机", c.getString(R.string.app_name));
    }
}
