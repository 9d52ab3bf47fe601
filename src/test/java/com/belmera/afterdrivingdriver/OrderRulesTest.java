/*
 * Robolectric tests of how order state is shown and acted on: the pick-up and course adapters'
 * label, price and vehicle text per status code, the detail screen's button per status, the trip
 * distance sent as km at get-off, and the PopMenuDate picker's day ranges and wrap-around. Orders
 * are changed on the local server with post and board from the other test classes, and each detail
 * screen is destroyed once read. The date tests share the shown field, which each openDates call
 * replaces.
 */
package com.belmera.afterdrivingdriver;

import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.post;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.returnResult;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.signIn;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.waitDialog;
import static com.belmera.afterdrivingdriver.HomeOrderJobsTest.waitText;
import static com.belmera.afterdrivingdriver.TripJobsTest.SAVE;
import static com.belmera.afterdrivingdriver.TripJobsTest.board;
import static com.belmera.afterdrivingdriver.TripJobsTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.activity.MeetEmperorOrderdetailActivity;
import com.belmera.afterdrivingdriver.activity.MeetEmperorTestDriveAccomplishActivity;
import com.belmera.afterdrivingdriver.adapter.CourseFragmentAdapter;
import com.belmera.afterdrivingdriver.adapter.MeetEmperorFragmentAdapter;
import com.belmera.afterdrivingdriver.application.MyApplication;
import com.belmera.afterdrivingdriver.model.CourseItem;
import com.belmera.afterdrivingdriver.model.MeetEmperorItem;
import com.belmera.afterdrivingdriver.selectdate.NumberPicker;
import com.belmera.afterdrivingdriver.selectdate.PopMenuDate;
import com.belmera.afterdrivingdriver.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The rules the order screens rest on, and the date picker. */
public class OrderRulesTest extends AppTestCase {
    /**
     * The index is the status code: LABELS[s] is the label expected for status s, from 0 to 11.
     */
    private static final String[] LABELS = {"订单状态错误", "司机邀请", "待响应", "待支付", "待服务", "服务中", "待用户确认",
            "已取消", "已完成", "已投诉", "待发放", "已发放"};

    /**
     * Reads a TextView inside a row view rather than an activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Status and button of the order's detail screen ("" when it has no button). */
    private static String detailShows(int id) {
        // The screen for that id is waited on until its loading layout is gone, read, then
        // destroyed so the next call starts on a fresh screen.
        ActivityController<MeetEmperorOrderdetailActivity> control = detail(id);
        final MeetEmperorOrderdetailActivity detail = control.get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.layout_loading).getVisibility() == View.GONE;
            }
        });
        View save = detail.findViewById(SAVE);
        // Status and button text are joined by a space, so a screen with no visible button gives a
        // trailing space, e.g. "已完成 ".
        String shown = text(detail, R.id.meet_emperor_orderdetail_tv_status) + " "
                + (save.getVisibility() == View.VISIBLE ? ((TextView) save).getText() : "");
        control.pause().stop().destroy();
        return shown;
    }

    @Test
    public void statusLabelsAndButtons() throws Exception {
        List<MeetEmperorItem> meet = new ArrayList<>();
        List<CourseItem> course = new ArrayList<>();
        for (int s = 0; s < LABELS.length; s++) {
            // Only status 3, 待支付, gets a base price of 88.5; the others carry 0 and show 免费试驾.
            JSONObject o = new JSONObject().put("status", s).put("brandName", "宝马").put("seriesName", "X3")
                    .put("modelName", "xDrive30i").put("basePrice", s == 3 ? 88.5 : 0);
            meet.add(MeetEmperorItem.parseJSON(o));
            course.add(CourseItem.parseJSON(o));
        }
        ListView parent = new ListView(app);
        MeetEmperorFragmentAdapter meetAdapter = new MeetEmperorFragmentAdapter(app, meet);
        CourseFragmentAdapter courseAdapter = new CourseFragmentAdapter(app, course);
        for (int s = 0; s < LABELS.length; s++) {
            View m = meetAdapter.getView(s, null, parent);
            View c = courseAdapter.getView(s, null, parent);
            assertEquals(LABELS[s], text(m, R.id.meet_emperor_tv_indent_status));
            // the finished list calls code 1 otherwise
            assertEquals(s == 1 ? "待处理" : LABELS[s], text(c, R.id.course_tv_indent_status));
            assertEquals(s == 3 ? "88.5" : "免费试驾", text(m, R.id.meet_emperor_tv_consume));
            assertEquals(s == 3 ? "88.5" : "免费试驾", text(c, R.id.course_tv_consume));
        }
        // The pick-up adapter joins brand, series and model with spaces, the course adapter
        // without.
        assertEquals("宝马 X3 xDrive30i", text(meetAdapter.getView(0, null, parent), R.id.meet_emperor_tv_vehicle_information));
        assertEquals("宝马X3xDrive30i", text(courseAdapter.getView(0, null, parent), R.id.course_tv_vehicle_information));

        // the detail screen: the button the status offers
        signIn(app, DRIVER, "2");
        // Orders 1001, 1002, 1003 and 1006 show 待响应, 待服务, 已完成 and 已取消; only the first two offer a
        // button.
        assertEquals("待响应 响应", detailShows(1001));
        assertEquals("待服务 上车", detailShows(1002));
        assertEquals("已完成 ", detailShows(1003));
        assertEquals("已取消 ", detailShows(1006));
        // the screen given a finished order after one to board: no button, and a tap starts nothing
        ActivityController<MeetEmperorOrderdetailActivity> reused = detail(1002);
        waitText(reused.get(), SAVE, "上车");
        // The id goes in as a String extra here, and the status shown changes to the new order's.
        reused.newIntent(new Intent(app, MeetEmperorOrderdetailActivity.class).putExtra("id", "1003"));
        waitText(reused.get(), R.id.meet_emperor_orderdetail_tv_status, "已完成");
        // The button is INVISIBLE, not GONE, and a tap on it starts nothing.
        assertEquals(View.INVISIBLE, reused.get().findViewById(SAVE).getVisibility());
        click(reused.get(), SAVE);
        assertNull(shadowOf(reused.get()).getNextStartedActivity());
        board(server);
        // After board, order 1002 is in service and offers 下车.
        assertEquals("服务中 下车", detailShows(1002));
        post(server, "order/updateOrder.html", "id=1001&status=9");
        // Status 9, 已投诉, still offers 下车.
        assertEquals("已投诉 下车", detailShows(1001));
    }

    /** Gets off order id on its finishing screen (grade B) and waits for the completion dialog. */
    private void getOff(String id) {
        // The finishing screen takes the order id and user name as String extras.
        Intent intent = new Intent(app, MeetEmperorTestDriveAccomplishActivity.class).putExtra("id", id).putExtra("userName", "u");
        Activity done = launch(MeetEmperorTestDriveAccomplishActivity.class, intent);
        type(done, R.id.meet_emperor_test_drive_accomplish_et_query, "q");
        click(done, R.id.meet_emperor_test_drive_accomplish_rl_intention);
        Intent pick = shadowOf(done).getNextStartedActivity();
        Activity grade = follow(pick);
        // Grade B is picked on the started grade screen and handed back before the save.
        click(grade, R.id.meet_emperor_intention_determine_rl_b);
        returnResult(done, pick, grade);
        click(done, R.id.meet_emperor_test_drive_accomplish_bt_save);
        waitDialog(R.id.dialog_test_drive_accomplish_tv_save).dismiss();
        assertEquals(View.INVISIBLE, done.findViewById(R.id.meet_emperor_test_drive_accomplish_ll_payment).getVisibility());
    }

    @Test
    public void tripDistanceAndKmAtGetOff() throws Exception {
        signIn(app, DRIVER, "2");
        board(server);
        // fixes 7 s apart, north by 0.0027 degrees (300 m), once by 0.0045 (a 500 m jump, dropped)
        double lat = 39.9;
        // Nine fixes: the start, then eight steps, seven of 0.0027° and one of 0.0045°.
        double[] steps = {0, 0.0027, 0.0027, 0.0027, 0.0045, 0.0027, 0.0027, 0.0027, 0.0027};
        for (double step : steps) {
            lat += step;
            giveFix(lat, 116.4);
            idleFor(7000);
        }
        // Seven counted steps of about 300 m give 7 × 300 = 2100 m; the 500 m step adds nothing.
        assertEquals(2100, SPUtils.getInt(app, "douDistance", 0));
        // whole km are sent, within the free distance: finished at once
        getOff("1002");
        // 2100 m are sent as 2 km, and the order goes straight to status 8, 已完成.
        assertEquals(2L, server.order("1002").get("km"));
        assertEquals(8L, server.order("1002").get("status"));
        assertFalse(SPUtils.getBoolean(app, "isDist", true));
        // The default -1 makes sure a 0 was stored rather than the key being absent.
        assertEquals(0, SPUtils.getInt(app, "douDistance", -1));
        // under a km: 1 is sent
        post(server, "order/updateOrder.html", "id=1001&status=4");
        post(server, "order/affirmUpCar.html", "id=1001&type=1&username=x&sex=1&age=2");
        MyApplication.getInstance().getOn("1001");
        giveFix(lat + 0.003, 116.4);
        idleFor(7000);
        getOff("1001");
        assertEquals(1L, server.order("1001").get("km"));
    }

    /**
     * The text view the open picker writes to on confirm; each openDates replaces it.
     */
    private TextView shown;

    /** A date picker opened at that date over a bare screen. */
    private void openDates(String date) {
        // A bare Activity hosts the popup, so no app screen takes part.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shown = new TextView(host);
        host.setContentView(shown);
        PopMenuDate menu = new PopMenuDate(host);
        menu.setTextViewOfShow(shown);
        // setDate gives the pickers their start date; shown stays empty until confirm, as the
        // cancel case checks.
        menu.setDate(date);
        menu.show(shown, 0, 0);
        idleFor(100);
    }

    private NumberPicker picker(int id) {
        // np1 is the year, np2 the month and np3 the day, as the spins in the tests show.
        return (NumberPicker) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Taps the picker's + (top) or - (bottom) button, once for each row to turn. */
    private void spin(int id, int rows) {
        NumberPicker np = picker(id);
        for (int i = 0; i < Math.abs(rows); i++) {
            // A positive count taps child 0 that many times, a negative one taps child 2.
            np.getChildAt(rows > 0 ? 0 : 2).performClick();
        }
    }

    private String confirm() {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm).performClick();
        return shown.getText().toString();
    }

    @Test
    public void datePicker() {
        // to February of a leap year: the 31st becomes the 29th; then to 2025: the 28th
        openDates("2024-01-31");
        spin(R.id.np2, 1);
        assertEquals("2024-02-29", confirm());
        openDates("2024-01-31");
        spin(R.id.np2, 1);
        spin(R.id.np1, 1);
        // The day is clamped again when the year changes: 2025 is no leap year, so the 29th
        // becomes the 28th.
        assertEquals("2025-02-28", confirm());
        // cancel writes nothing
        openDates("2024-01-31");
        spin(R.id.np1, 1);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_cancel).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals("", shown.getText().toString());
    }

    @Test
    public void dateDayRanges() {
        String[] dates = {"2023-02-10", "2024-02-10", "1900-02-01", "2000-02-01", "2023-04-05", "2023-12-05"};
        // 1900 is a century year not divisible by 400, so its February has 28 days; 2000 is
        // divisible by 400 and has 29.
        int[] days = {28, 29, 28, 29, 30, 31};
        for (int i = 0; i < dates.length; i++) {
            openDates(dates[i]);
            assertEquals(dates[i], days[i], picker(R.id.np3).getMaxValue());
        }
        // wrap-around: the last day onwards, the first day back, December to January
        openDates("2023-12-31");
        // Day up on 31 December gives 1 January of the next year; day down on 1 March 2024 gives
        // 29 February; on 1 January 2023 it gives 31 December 2022.
        spin(R.id.np3, 1);
        assertEquals("2024-01-01", confirm());
        openDates("2024-03-01");
        spin(R.id.np3, -1);
        assertEquals("2024-02-29", confirm());
        openDates("2023-01-01");
        spin(R.id.np3, -1);
        assertEquals("2022-12-31", confirm());
        openDates("2023-12-15");
        // Two months up from December 2023 lands in February 2024: the day range shrinks to 29 and
        // the 15th is kept.
        spin(R.id.np2, 2);
        assertEquals(29, picker(R.id.np3).getMaxValue());
        assertEquals("2024-02-15", confirm());
    }
}
