/*
 * Covers the sign-in side: the splash choosing login or home from the stored login, the login
 * form's checks and what it stores on success, and resetting a password by code before signing in
 * with it. The static screen helper reduces a started intent to its bare class name and is also
 * used by RegisterJobsTest. The assertions read back the audit state the test server gives each
 * account.
 */
package com.belmera.afterdrivingdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belmera.afterdrivingdriver.activity.FindPasswordActivity;
import com.belmera.afterdrivingdriver.activity.HomeActivity;
import com.belmera.afterdrivingdriver.activity.InitActivity;
import com.belmera.afterdrivingdriver.activity.LoginActivity;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The splash and automatic sign-in, signing in, resetting the password. */
public class SignInJobsTest extends AppTestCase {

    /**
     * Strips everything up to the last dot, e.g. .activity.HomeActivity becomes HomeActivity.
     */
    static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The splash with this stored login (none when phone is null) and the screen it opens. */
    private String splash(String phone, String password) {
        // isLogin is written on every call, so a null phone switches off a login left by an
        // earlier call; userId and password are then left as they were.
        SPUtils.saveBoolean(app, "isLogin", phone != null);
        if (phone != null) {
            SPUtils.saveString(app, "userId", phone);
            // Stored Base64-encoded, the same form a successful sign-in writes.
            SPUtils.saveString(app, "password", StringHelper.base64Encryption(password));
        }
        ActivityController<InitActivity> init = Robolectric.buildActivity(InitActivity.class).setup();
        // Gives the splash two seconds to start its next screen before that screen is read.
        idleFor(2000);
        String next = screen(nextStarted(init.get()));
        // Tears the splash down so the next call in the same test builds a fresh one.
        init.pause().stop().destroy();
        return next;
    }

    @Test
    public void splashSignsInWithStoredLogin() {
        assertEquals("LoginActivity", splash(null, null));
        assertEquals("HomeActivity", splash("13800138000", "123456"));
        // Each automatic sign-in stores the audit state returned for that account, which differs
        // between these two phones.
        assertEquals("2", SPUtils.getString(app, "isAudit", ""));
        assertEquals("HomeActivity", splash("13800138002", "123456"));
        assertEquals("3", SPUtils.getString(app, "isAudit", ""));
        // the password was changed elsewhere: the stored login is refused
        assertEquals("LoginActivity", splash("13800138001", "old-password"));
    }

    @Test
    public void signIn() {
        LoginActivity login = launch(LoginActivity.class);
        assertEquals("请输入手机号码", clickToast(login, R.id.login_bt_save));
        // Ten digits are refused as not a phone number.
        type(login, R.id.login_et_phone, "1380013800");
        assertEquals("请输入正确的手机号码", clickToast(login, R.id.login_bt_save));
        type(login, R.id.login_et_phone, "13800138001");
        assertEquals("请输入密码", clickToast(login, R.id.login_bt_save));
        type(login, R.id.login_et_password, "12345");
        assertEquals("密码错误", clickToast(login, R.id.login_bt_save));
        type(login, R.id.login_et_password, "123456");
        click(login, R.id.login_bt_save);
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Success opens home and finishes the login screen.
        assertTrue(login.isFinishing());
        assertTrue(SPUtils.getBoolean(app, "isLogin", false));
        assertEquals("13800138001", SPUtils.getString(app, "userId", ""));
        // MTIzNDU2 is the Base64 form of 123456, as passwordStoredAsBase64 also asserts.
        assertEquals("MTIzNDU2", SPUtils.getString(app, "password", ""));
        assertEquals("1", SPUtils.getString(app, "isAudit", ""));
        assertHttps("login.html");
    }

    @Test
    public void resetPassword() {
        String phone = "13800138002";
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_tv_forget_password);
        final FindPasswordActivity find = follow(nextStarted(login));
        type(find, R.id.find_password_et_phone, phone);
        type(find, R.id.find_password_et_identity_card, "110101198803037890");
        type(find, R.id.find_password_et_password, "n3w-Pass");
        // Saving before any code is requested is refused, even with every other field filled.
        assertEquals("请先获取验证码", clickToast(find, R.id.find_password_bt_save));
        assertEquals("请查收验证码", clickToast(find, R.id.find_password_bt_obtain_code));
        String code = server.lastCode(phone);
        // Chooses a code certain to differ from the real one.
        type(find, R.id.find_password_et_verification_code, code.equals("123456") ? "654321" : "123456");
        assertEquals("验证码错误", clickToast(find, R.id.find_password_bt_save));
        type(find, R.id.find_password_et_verification_code, code);
        click(find, R.id.find_password_bt_save);
        // Waits for the screen to finish before reading the server, so the new password is in
        // place.
        waitUntil(() -> find.isFinishing());
        assertEquals("n3w-Pass", server.driver(phone).get("password"));

        // The same login screen is still open underneath, and the new password signs in there.
        type(login, R.id.login_et_phone, phone);
        type(login, R.id.login_et_password, "n3w-Pass");
        click(login, R.id.login_bt_save);
        assertEquals("HomeActivity", screen(nextStarted(login)));
        assertEquals("3", SPUtils.getString(app, "isAudit", ""));
    }
}
