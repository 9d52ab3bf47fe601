/*
 * Drives the order detail, boarding, trip and finish screens of a signed-in driver against the
 * in-process API server through the real activities, then reads the outcome back from the server's
 * order and driver records and the app's preferences. Signing in, posting, picking from dialogs,
 * waiting and reading list rows are shared from HomeOrderJobsTest. The trip tests depend on board,
 * which tells the server about order 1002 before the app begins the trip, so both sides agree on
 * the order before any fix arrives. The trip distance is read from the douDistance preference and
 * compared against worked metre totals.
 */
package com.belmera.afterdrivingdriver;

import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.choose;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.post;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.returnResult;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.rowText;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.signIn;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.waitDialog;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmera.afterdrivingdriver.activity.CourseOrderdetailActivity;
import com.belmera.afterdrivingdriver.activity.HomeActivity;
import com.belmera.afterdrivingdriver.activity.MeetEmperorOrderdetailActivity;
import com.belmera.afterdrivingdriver.activity.MeetEmperorUserinfoActivity;
import com.belmera.afterdrivingdriver.application.MyApplication;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshListView;
import com.belmera.afterdrivingdriver.utils.SPUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Answering and boarding, trip distance, finishing a test drive, finished orders. */
public class TripJobsTest extends AppTestCase {
    /**
     * The detail screen's single action button. Its label names the step that is due next (响应, 上车,
     * 下车), and the tests wait on that label before each click.
     */
    static final int SAVE = R.id.meet_emperor_orderdetailt_bt_save;

    /**
     * setup() takes the detail through create, start and resume with the order id in the "id"
     * extra. The order arrives after that, which is why callers wait on SAVE's text before reading
     * the screen.
     */
    static ActivityController<MeetEmperorOrderdetailActivity> detail(int id) {
        return Robolectric.buildActivity(MeetEmperorOrderdetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetEmperorOrderdetailActivity.class).putExtra("id", id)).setup();
    }

    /** Order 1002 boarded for a ride-along, set up on the server, and the trip begun. */
    static void board(ApiServer server) throws Exception {
        post(server, "order/affirmUpCar.html", "id=1002&type=1&username=x&sex=1&age=2");
        MyApplication.getInstance().getOn("1002");
    }

    /** Picks the licence photo from the album. */
    private static void pickLicence(Activity info, File photo) {
        click(info, R.id.meet_emperor_iv_driving_licence);
        // The photo click opens a chooser dialog, and its album button must start an ACTION_PICK
        // intent. The file Uri is handed back as that intent's result, the way an album answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_photoAlbum).performClick();
        Intent album = nextStarted(info);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void answerAndBoard() throws Exception {
        signIn(app, DRIVER, "2");
        ActivityController<MeetEmperorOrderdetailActivity> control = detail(1001);
        MeetEmperorOrderdetailActivity detail = control.get();
        // A label of 响应 and a status of 待响应 show that order 1001 has not been answered yet.
        waitText(detail, SAVE, "响应");
        assertEquals("待响应", text(detail, R.id.meet_emperor_orderdetail_tv_status));
        click(detail, SAVE);
        waitText(detail, SAVE, "上车");
        assertEquals("待服务", text(detail, R.id.meet_emperor_orderdetail_tv_status));
        click(detail, SAVE);
        // The second click, on 上车, opens the passenger form instead of acting at once, and the
        // form's name field comes filled from the order.
        MeetEmperorUserinfoActivity info = follow(nextStarted(detail));
        assertEquals("赵敏", text(info, R.id.meet_emperor_et_user_name));
        // Saving checks the fields in order: sex first, then the licence photo once 试驾 is chosen.
        // Each missing field gives its own toast until it is set.
        assertEquals("请选择试驾人性别", clickToast(info, R.id.meet_emperor_userinfo_bt_save));
        click(info, R.id.meet_emperor_userinfo_tv_user_sex);
        choose("女");
        click(info, R.id.meet_emperor_userinfo_tv_user_age);
        choose("25-30");
        click(info, R.id.meet_emperor_userinfo_tv_type_service);
        choose("试驾");
        assertEquals(View.VISIBLE, info.findViewById(R.id.meet_emperor_rl_service_type).getVisibility());
        assertEquals("请选择驾驶证图片", clickToast(info, R.id.meet_emperor_userinfo_bt_save));
        File photo = new File(app.getCacheDir(), "licence.png");
        // Writes a blank 640×400 PNG into the app's cache dir, to be picked as the licence photo.
        ImageIO.write(new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
        pickLicence(info, photo);
        // removed with its red X, the photo is not uploaded
        click(info, R.id.meet_emperor_iv_remove_driving_licence);
        assertEquals("请选择驾驶证图片", clickToast(info, R.id.meet_emperor_userinfo_bt_save));
        pickLicence(info, photo);
        // After the second pick the red X shows again, which means a photo is set, so saving now
        // succeeds.
        assertEquals(View.VISIBLE, info.findViewById(R.id.meet_emperor_iv_remove_driving_licence).getVisibility());
        assertEquals("确认上车成功", clickToast(info, R.id.meet_emperor_userinfo_bt_save));
        // back on the detail (a single task), now in service
        control.newIntent(nextStarted(info));
        waitText(detail, SAVE, "下车");
        assertEquals("服务中", text(detail, R.id.meet_emperor_orderdetail_tv_status));
        // The choices 女, 25-30 and 试驾 reach the server as the codes 2, 2 and 2, and the uploaded
        // licence is stored under a URL ending in .png.
        Map<String, Object> order = server.order("1001");
        assertEquals("2", order.get("sex"));
        assertEquals("2", order.get("age"));
        assertEquals("2", order.get("type"));
        assertTrue(((String) order.get("drivingLicenseUrl")).endsWith(".png"));
        // The preferences now hold isDist true and orderdetailId 1001. finishTestDrive later
        // checks that isDist has turned false once its order ends.
        assertTrue(SPUtils.getBoolean(app, "isDist", false));
        assertEquals("1001", SPUtils.getString(app, "orderdetailId", ""));
    }

    @Test
    public void tripDistance() throws Exception {
        signIn(app, DRIVER, "2");
        board(server);
        // a fix every 7 s, 0.001 and 0.002 degrees north: 111 and 222 m
        double[] lats = {39.9, 39.901, 39.903};
        for (double lat : lats) {
            giveFix(lat, 116.4);
            idleFor(7000);
        }
        // Worked: 0.001° of latitude is about 111 m, so 39.9→39.901→39.903 adds 111 + 222 = 333 m.
        // The first fix only sets the starting point, and the delta of 1 allows for rounding.
        assertEquals(333, SPUtils.getInt(app, "douDistance", 0), 1);
        // After 10 s more with no new fix, the server's record for the driver must come to hold
        // the last latitude, 39.903, sent through uploadLocation.html.
        idleFor(10000);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "39.903".equals(server.driver(DRIVER).get("lat"));
            }
        });
        assertHttps("uploadLocation.html");
        // the app stops and starts again: the trip goes on from where it was
        MyApplication.getInstance().removeBaiDu();
        MyApplication.getInstance().onCreate();
        giveFix(39.904, 116.4);
        idleFor(7000);
        // The total survives the restart: 39.903→39.904 adds 111 m to the stored 333, giving 444
        // instead of starting over from 0.
        assertEquals(444, SPUtils.getInt(app, "douDistance", 0), 1);
        // got off, 300 m on, the next order boarded there: its trip starts from 0 m
        MyApplication.getInstance().getOff();
        giveFix(39.9067, 116.4);
        MyApplication.getInstance().getOn("1003");
        idleFor(7000);
        // Worked: the 300 m from 39.904 to 39.9067 is driven before 1003 is boarded, and boarding
        // there resets the count to 0. The default of -1 makes a missing key fail rather than pass
        // as zero.
        assertEquals(0, SPUtils.getInt(app, "douDistance", -1));
    }

    @Test
    public void finishTestDrive() throws Exception {
        signIn(app, DRIVER, "2");
        board(server);
        // Stores 12400 m directly as the trip distance instead of driving it. The finish screen
        // shows it as 12 km.
        SPUtils.saveInt(app, "douDistance", 12400);
        ActivityController<MeetEmperorOrderdetailActivity> control = detail(1002);
        MeetEmperorOrderdetailActivity detail = control.get();
        waitText(detail, SAVE, "下车");
        click(detail, SAVE);
        final Activity done = follow(nextStarted(detail));
        int save = R.id.meet_emperor_test_drive_accomplish_bt_save;
        assertEquals("钱进", text(done, R.id.meet_emperor_test_drive_accomplish_et_user_name));
        // The finish form rejects a save in order: first the customer's question, then the
        // intention grade, then the way of payment.
        assertEquals("请录入用户咨询问题", clickToast(done, save));
        type(done, R.id.meet_emperor_test_drive_accomplish_et_query, "油耗多少");
        assertEquals("请选择意向判断", clickToast(done, save));
        click(done, R.id.meet_emperor_test_drive_accomplish_rl_intention);
        Intent pick = nextStarted(done);
        Activity grade = follow(pick);
        click(grade, R.id.meet_emperor_intention_determine_rl_b);
        // The grade screen was started for a result. returnResult hands the B choice back to the
        // form, which then shows grade B's full text.
        returnResult(done, pick, grade);
        assertEquals("B级  1个月内有购车的可能", text(done, R.id.meet_emperor_test_drive_accomplish_tv_intention));
        // 12 km, 2 past the free distance: the extra fee is due
        click(done, save);
        waitText(done, R.id.meet_emperor_test_drive_accomplish_tv_kilometre, "试驾公里12");
        // Worked: the 6.0 owed for the 2 km past the free distance, plus the 88.0 package already
        // paid, gives a total of 94.0.
        assertEquals("用户支付套餐外的费用：6.0", text(done, R.id.meet_emperor_test_drive_accomplish_tv_extra_payment));
        assertEquals("已支付套餐费用：88.0", text(done, R.id.meet_emperor_test_drive_accomplish_tv_set_meal_payment));
        assertEquals("试驾总费用：94.0", text(done, R.id.meet_emperor_test_drive_accomplish_tv_total_payment));
        // no way of payment ticked: nothing is sent
        done.findViewById(save).performClick();
        // The upload overlay staying GONE is what shows that the click without a payment way sent
        // nothing.
        assertEquals(View.GONE, done.findViewById(R.id.layout_uploading_linearLayout).getVisibility());
        click(done, R.id.meet_emperor_test_drive_accomplish_rl_gain_way);
        click(done, save);
        Dialog finished = waitDialog(R.id.dialog_test_drive_accomplish_tv_save);
        // The server stores status 8, compared as a Long, and intention B级. isDist is read with a
        // default of true, so it must have been written as false.
        assertEquals(8L, server.order("1002").get("status"));
        assertEquals("B级", server.order("1002").get("intention"));
        assertFalse(SPUtils.getBoolean(app, "isDist", true));
        finished.findViewById(R.id.dialog_test_drive_accomplish_tv_save).performClick();
        // The dialog's button brings the detail back as a new intent. The detail then opens the
        // finished-order view for 1002.
        control.newIntent(nextStarted(done));
        CourseOrderdetailActivity course = follow(nextStarted(detail));
        waitText(course, R.id.course_orderdetail_tv_status, "已完成");
        assertEquals("用户姓名：钱进", text(course, R.id.course_orderdetail_tv_user_name));
        assertHttps("affirmDownCar.html");
        assertHttps("findOrderDetails.html");
    }

    @Test
    public void finishedOrders() {
        signIn(app, DRIVER, "2");
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.home_course_rl);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.course_pullToRefreshListView)).getRefreshableView();
        // Row 0 of the list is not an order, so five rows means the four orders whose status
        // labels are checked below at rows 1 to 4.
        waitCount(list, 5);
        idleFor(10);
        assertEquals("102.00元", text(home, R.id.layout_course_head_tv_total_money));
        assertEquals("72.00元", text(home, R.id.layout_course_head_tv_committed_money));
        String[] labels = {"已完成", "待发放", "已发放", "已取消"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], rowText(list, i + 1, R.id.course_tv_indent_status));
        }
        // Position 2, counting the head row as 0, is the second order, the 待发放 one, and the detail
        // that opens must show it.
        list.performItemClick(null, 2, 2);
        final CourseOrderdetailActivity detail = follow(nextStarted(home));
        waitText(detail, R.id.course_orderdetail_tv_status, "待发放");
        assertEquals("用户姓名：周杰", text(detail, R.id.course_orderdetail_tv_user_name));
        assertEquals("北京市朝阳区国贸", text(detail, R.id.course_orderdetail_tv_get_off_site));
        // The image arrives off the main thread, so each poll first advances the paused clock,
        // then checks whether the square image has a drawable.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idleFor(50); // Picasso's thread batches its replies 200 ms (on the paused clock)
                return ((ImageView) detail.findViewById(R.id.course_orderdetail_squareImage)).getDrawable() != null;
            }
        });
        // a driver with no finished orders: the empty view, no revenue head
        signIn(app, "13800138001", "1");
        HomeActivity other = launch(HomeActivity.class);
        click(other, R.id.home_course_rl);
        final View empty = other.findViewById(R.id.course_relativeLayout);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        // isShown is false when the view or any of its ancestors is not visible, so this passes
        // whether the head itself or its container is hidden.
        assertFalse(other.findViewById(R.id.layout_course_head_tv_total_money).isShown());
    }
}
