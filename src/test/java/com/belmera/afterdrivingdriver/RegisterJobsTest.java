/*
 * Drives the three registration screens through the UI, from the login screen's register link to
 * the done screen. At each step it checks the toast shown for each missing or wrong field, and
 * afterwards the driver record the test server holds. The helpers chain: accountScreen opens the
 * account step, and userScreen finishes it with the code the server last sent and returns the user
 * step. pick feeds an in-memory PNG through the photo source dialog and an album result. The
 * pictures counter gives each picked image its own content Uri, so streams registered earlier in
 * the same test are never replaced.
 */
package com.belmera.afterdrivingdriver;

import static com.belmera.afterdrivingdriver.SignInJobsTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.belmera.afterdrivingdriver.activity.LoginActivity;
import com.belmera.afterdrivingdriver.activity.RegisterAccountActivity;
import com.belmera.afterdrivingdriver.activity.RegisterUserActivity;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The three registration steps, the done screen and the photo source dialog. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterJobsTest extends AppTestCase {
    /**
     * Password for every registration here. It must come back unchanged in the next screen's
     * extras and in the server record, and, after Base64 decoding, in the stored login.
     */
    private static final String PW = "pw-8866";
    /**
     * Pictures picked so far in this test instance; pick pre-increments it, so the first Uri ends
     * in 1 and each later one is distinct.
     */
    private int pictures;

    /** The media scanner a file Uri handed to a camera app is passed through: it hands the file back. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * onCreate reports success so the provider can be installed; the other provider methods
         * return null or zero and store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Makes a solid bitmap of one colour and encodes it as lossless PNG, so whoever decodes the
     * bytes gets back exactly width x height.
     */
    private static byte[] png(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Clicks the picture view and chooses this button of the photo source dialog. */
    private static void choose(Activity activity, int picture, int button) {
        click(activity, picture);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The click must have opened a dialog now; an earlier dialog that is already dismissed
        // fails this check.
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        // Every button used here, cancel included, is expected to close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Picks a width x height picture for that view from the album. */
    private void pick(Activity activity, int picture, int width, int height) {
        // The colour ORs width*7919+height into opaque black, so pictures of different sizes also
        // differ in colour; e.g. 320x200 gives 2534280, that is 0xff26ab88.
        final byte[] image = png(width, height, 0xff000000 | (width * 7919 + height));
        // Pre-increment makes the first picture media/1 and the next media/2, so each stream
        // supplier gets its own Uri.
        Uri uri = Uri.parse("content://media/external/images/media/" + ++pictures);
        // From here on, opening this Uri through the app's content resolver yields the PNG bytes.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(image));
        choose(activity, picture, R.id.bt_photoAlbum);
        // The for-result record is needed to send the reply. Reading the plain started intent as
        // well checks it is ACTION_PICK and removes it from the queue, so a later nextStarted does
        // not see it.
        IntentForResult pickIntent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
        // Returns RESULT_OK with the Uri as data, the way an album app hands back its choice.
        shadowOf(activity).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Reaches the account step through the login screen's register link rather than launching it
     * directly.
     */
    private RegisterAccountActivity accountScreen() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_tv_register);
        return follow(nextStarted(login));
    }

    /**
     * Requests a code for this phone, types back the one the server recorded, then PW, and returns
     * the user step that opens next. The toast check ensures the code was sent before lastCode
     * reads it.
     */
    private RegisterUserActivity userScreen(String phone) {
        RegisterAccountActivity account = accountScreen();
        type(account, R.id.register_account_et_phone, phone);
        assertEquals("请查收验证码", clickToast(account, R.id.register_account_bt_obtain_code));
        type(account, R.id.register_account_et_verification_code, server.lastCode(phone));
        type(account, R.id.register_account_et_password, PW);
        click(account, R.id.register_account_bt_next);
        return follow(nextStarted(account));
    }

    private void fillUser(Activity user, String name, String identity) {
        type(user, R.id.register_user_et_user_name, name);
        type(user, R.id.register_user_et_identity_card, identity);
    }

    @Test
    public void registerPhoneCodeAndPassword() {
        String phone = "15912345678";
        RegisterAccountActivity account = accountScreen();
        // A number starting with 2 is refused before any code is requested.
        type(account, R.id.register_account_et_phone, "25912345678");
        assertEquals("请输入正确的手机号码", clickToast(account, R.id.register_account_bt_obtain_code));
        type(account, R.id.register_account_et_phone, phone);
        type(account, R.id.register_account_et_password, PW);
        // Next is refused while no code has been requested, even with phone and password filled.
        assertEquals("请获取验证码", clickToast(account, R.id.register_account_bt_next));
        assertEquals("请查收验证码", clickToast(account, R.id.register_account_bt_obtain_code));
        View codeButton = account.findViewById(R.id.register_account_bt_obtain_code);
        // Right after a code is sent, the button shows a 59-second countdown and stops taking
        // clicks.
        assertEquals("59秒后重新发送", ((android.widget.Button) codeButton).getText().toString());
        assertFalse(codeButton.isClickable());
        String code = server.lastCode(phone);
        // Chooses a code certain to differ from the real one: 000000, or 000001 when the real code
        // is 000000.
        type(account, R.id.register_account_et_verification_code, code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误", clickToast(account, R.id.register_account_bt_next));
        // A wrong code leaves no driver record on the server.
        assertNull(server.driver(phone));
        type(account, R.id.register_account_et_verification_code, code);
        click(account, R.id.register_account_bt_next);
        Intent next = nextStarted(account);
        assertEquals("RegisterUserActivity", screen(next));
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(PW, next.getStringExtra("password"));
        // Once the step succeeds, the record holds the password as typed and audit state 1.
        assertEquals(PW, server.driver(phone).get("password"));
        assertEquals("1", server.driver(phone).get("isAudit"));
        assertHttps("verificationPhone.html");
    }

    @Test
    public void registerNameIdentityAndPhotos() throws Exception {
        String phone = "13612345678";
        RegisterUserActivity user = userScreen(phone);
        type(user, R.id.register_user_et_user_name, "陈晨");
        // Missing items are reported one at a time in a fixed order: identity number, then front
        // photo, then back photo. Each assertion therefore fills exactly one gap.
        assertEquals("请输入身份证号码", clickToast(user, R.id.register_user_bt_next));
        type(user, R.id.register_user_et_identity_card, "31010119950505123X");
        assertEquals("请选择身份证正面照", clickToast(user, R.id.register_user_bt_next));
        // The two photos get different sizes so their uploads can be told apart: the front is 320
        // wide, the back 150 high.
        pick(user, R.id.register_user_iv_identity_card_front, 320, 200);
        assertEquals("请选择身份证背面照", clickToast(user, R.id.register_user_bt_next));
        pick(user, R.id.register_user_iv_identity_card_reverse, 200, 150);
        click(user, R.id.register_user_bt_next);
        Intent next = nextStarted(user);
        assertEquals("RegisterPlateNumberActivity", screen(next));
        assertEquals(phone, next.getStringExtra("phone"));
        assertEquals(PW, next.getStringExtra("password"));
        Map<String, Object> driver = server.driver(phone);
        assertEquals("陈晨", driver.get("truename"));
        assertEquals("31010119950505123X", driver.get("identity"));
        // Downloads what the server holds at each photo URL. Matching dimensions show that each
        // picked PNG reached its own field.
        Bitmap front = BitmapFactory.decodeStream(new URL((String) driver.get("identityFrontUrl")).openStream());
        Bitmap back = BitmapFactory.decodeStream(new URL((String) driver.get("identityContraryUrl")).openStream());
        assertEquals(320, front.getWidth());
        assertEquals(150, back.getHeight());
    }

    @Test
    public void registerPlateAndPhotosThenDone() throws Exception {
        String phone = "18700001111";
        RegisterUserActivity user = userScreen(phone);
        fillUser(user, "周宁", "110101199101011111");
        pick(user, R.id.register_user_iv_identity_card_front, 100, 60);
        pick(user, R.id.register_user_iv_identity_card_reverse, 100, 60);
        click(user, R.id.register_user_bt_next);
        Activity plate = follow(nextStarted(user));
        // Save checks the plate number first, then the driving licence photo, then the car photo.
        assertEquals("请输入车牌号", clickToast(plate, R.id.register_plate_number_bt_save));
        type(plate, R.id.register_plate_number_et_plate_number, "沪A88888");
        pick(plate, R.id.register_plate_number_iv_driving_licence, 240, 160);
        assertEquals("请选择照片背面照", clickToast(plate, R.id.register_plate_number_bt_save));
        pick(plate, R.id.register_plate_number_iv_car_photograph, 160, 120);
        click(plate, R.id.register_plate_number_bt_save);
        Intent done = nextStarted(plate);
        assertEquals("RegisterAccomplishActivity", screen(done));
        Map<String, Object> driver = server.driver(phone);
        assertEquals("沪A88888", driver.get("plate"));
        // Both photo URLs must point under the test server's /upload/ path.
        assertTrue(((String) driver.get("drivingLicenseUrl")).startsWith(server.url() + "/upload/"));
        assertTrue(((String) driver.get("carPhotoUrl")).startsWith(server.url() + "/upload/"));
        // Registration ends signed in. The stored login uses the same keys and Base64 password
        // form that splash in SignInJobsTest writes.
        assertTrue(SPUtils.getBoolean(app, "isLogin", false));
        assertEquals(phone, SPUtils.getString(app, "userId", ""));
        assertEquals(PW, StringHelper.base64Decode(SPUtils.getString(app, "password", "")));
        assertEquals("1", SPUtils.getString(app, "isAudit", ""));

        // The same done intent is followed twice, giving one done screen for the title's right
        // button and a fresh one for the back key.
        Activity accomplish = follow(done);
        click(accomplish, R.id.layout_title_rl_right);
        assertEquals("LoginActivity", screen(nextStarted(accomplish)));
        assertTrue(accomplish.isFinishing());
        // the one login screen returns, closing the registration screens above it
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, LoginActivity.class), 0).launchMode);
        // A new done screen is needed because the first one is already finishing.
        accomplish = follow(done);
        // Only a key-down is sent, so the done screen must start login on the down event alone.
        accomplish.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("LoginActivity", screen(nextStarted(accomplish)));
        assertTrue(accomplish.isFinishing());
    }

    @Test
    public void photoSourceDialog() throws Exception {
        RegisterUserActivity user = userScreen("17722223333");
        int front = R.id.register_user_iv_identity_card_front;
        View frontDelete = user.findViewById(R.id.register_user_iv_identity_card_front_delete);
        // Cancel starts nothing and leaves the delete mark hidden.
        choose(user, front, R.id.bt_cancel);
        assertNull(shadowOf(user).getNextStartedActivity());
        assertEquals(View.GONE, frontDelete.getVisibility());

        // no camera app on this device
        ShadowToast.reset();
        // No app resolves the capture intent yet. After the toast reset, waitToast sees only the
        // failure toast from this attempt, and nothing is started.
        choose(user, front, R.id.bt_photograph);
        assertEquals("拍照失败，请重启手机重试", waitToast());
        assertNull(shadowOf(user).getNextStartedActivity());
        assertEquals(View.GONE, frontDelete.getVisibility());

        // a camera app writes the photo to the file it is given
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Take";
        // An app that resolves ACTION_IMAGE_CAPTURE lets the photograph button start a capture.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Installs MediaScanner under the MediaStore authority, so a call to it returns the given
        // path as a file Uri.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        choose(user, front, R.id.bt_photograph);
        IntentForResult take = shadowOf(user).getNextStartedActivityForResult();
        // The app names its output file in EXTRA_OUTPUT. The test plays the camera: it writes a
        // 90x60 PNG there, then returns RESULT_OK with no data.
        Uri out = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), png(90, 60, 0xff336699));
        shadowOf(user).receiveResult(take.intent, Activity.RESULT_OK, null);
        // The delete mark appears once the front photo is set.
        assertEquals(View.VISIBLE, frontDelete.getVisibility());
        fillUser(user, "孙悦", "110101198512121212");
        // Only the back photo is reported missing, so the captured front photo counts as chosen.
        assertEquals("请选择身份证背面照", clickToast(user, R.id.register_user_bt_next));
        // Deleting hides the mark again and brings back the front-photo toast, so the photo was
        // cleared.
        click(user, R.id.register_user_iv_identity_card_front_delete);
        assertEquals(View.GONE, frontDelete.getVisibility());
        assertEquals("请选择身份证正面照", clickToast(user, R.id.register_user_bt_next));
    }
}
