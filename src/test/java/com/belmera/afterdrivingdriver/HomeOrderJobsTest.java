/*
 * Robolectric tests that drive the home screen's tabs and audit checks, the add-order form with
 * its map and address pickers, and the paged pick-up list against the local ApiServer in the
 * server field. signIn writes the login into shared preferences before a screen is launched.
 * Orders beyond the seed are created by posting forms straight to the server. Results of started
 * screens are handed back by hand with returnResult once the callee has finished. Several static
 * helpers here are imported by OrderRulesTest.
 */
package com.belmera.afterdrivingdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.activity.AddOrderFormActivity;
import com.belmera.afterdrivingdriver.activity.ChosenPositionActivity;
import com.belmera.afterdrivingdriver.activity.ChosenPositionSeekAddressActivity;
import com.belmera.afterdrivingdriver.activity.HomeActivity;
import com.belmera.afterdrivingdriver.activity.MeetEmperorOrderdetailActivity;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshListView;
import com.belmera.afterdrivingdriver.utils.SPUtils;
import com.belmera.afterdrivingdriver.utils.StringHelper;

import apiserver.ApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Home tabs and audit state, adding an order, the map, address search, the pick-up list. */
public class HomeOrderJobsTest extends AppTestCase {

    /**
     * Stores the login with the password base64-encoded by StringHelper; in these tests audit "1"
     * gives the under-review toast, "2" lets the order form open and "3" gives the refusal.
     */
    static void signIn(Context app, String phone, String audit) {
        SPUtils.saveString(app, "userId", phone);
        SPUtils.saveString(app, "password", StringHelper.base64Encryption("123456"));
        SPUtils.saveString(app, "isAudit", audit);
    }

    /** A finger put down at (x, y), moved through the (dx, dy) offsets 500 ms apart, lifted at the last. */
    static void swipe(View view, float x, float y, float... offsets) {
        // t serves as both the down time and the base of every event time, so all events form one
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < offsets.length; i += 2) {
            // Each move is stamped t + 500 × (i + 1) with i stepping by 2: offsets (-150, 0, -300,
            // 0) give moves at t + 500 and t + 1500.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * (i + 1), MotionEvent.ACTION_MOVE,
                    x + offsets[i], y + offsets[i + 1], 0));
        }
        int n = offsets.length;
        // The lift is stamped t + 500 × (n + 1), t + 2500 for four offsets, at the last offset
        // pair; offsets needs an even count of at least two, or offsets[n - 2] is out of range.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * (n + 1), MotionEvent.ACTION_UP,
                x + offsets[n - 2], y + offsets[n - 1], 0));
        idleFor(10);
    }

    /** A pull of 150 px on the list: down (> 0) refreshes at the top, up (< 0) loads at the end. */

    /** Hands the result of a screen that has finished back to the screen that started it. */
    static void returnResult(Activity caller, Intent started, Activity callee) {
        // The callee must have called finish first, so its result code and intent are final.
        assertTrue(callee.isFinishing());
        // receiveResult matches started to the request it was started for and calls the caller's
        // onActivityResult with the callee's code and data.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static void waitText(final Activity activity, final int id, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected text is the receiver of equals, so a null from text(...) reads as
                // not yet rather than failing.
                return text.equals(text(activity, id));
            }
        });
    }

    /** The text of a view in the list's row at that position, as the list's adapter makes the row. */
    static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter build the row anew; the view with that id must be a
        // TextView.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Waits for a dialog showing the view with that id, and returns the dialog. */
    static Dialog waitDialog(final int id) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Ready only when the newest dialog is showing and holds the view, so an older
                // dialog without it is not taken.
                return d != null && d.isShowing() && d.findViewById(id) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    static void choose(String item) {
        // Works on the newest dialog without waiting, so one must already be showing and hold a
        // view with that text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        findByText(dialog.getWindow().getDecorView(), item).performClick();
        idleFor(10);
    }

    /** A form posted straight to the server: sets up orders beyond the seed's. */
    static void post(ApiServer server, String path, String form) throws Exception {
        // The path is appended to the server's /cloue-api/driver/ prefix, e.g.
        // order/addOrder.html.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/cloue-api/driver/" + path).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // phone=DRIVER always leads, so the form's own fields follow after an &, and the
            // caller must URL-encode their values.
            out.write(("phone=" + DRIVER + "&" + form).getBytes("UTF-8"));
        }
        // The \\A delimiter makes Scanner return the whole reply as one token.
        String reply = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The reply is the failure message, so a refused post shows what the server sent.
        assertTrue(reply, reply.contains("\"code\":0"));
    }

    /**
     * Only the start time and start line vary, and both are URL-encoded since they hold spaces,
     * colons or Chinese; the rest of the order is fixed.
     */
    private void addOrder(String startTime, String startLine) throws Exception {
        post(server, "order/addOrder.html", "username=u&userPhone=13900139999&endLine=e&startLat=39.9&startLng=116.4"
                + "&endLat=39.9&endLng=116.4&cityCode=131&startLine=" + URLEncoder.encode(startLine, "UTF-8")
                + "&startTime=" + URLEncoder.encode(startTime, "UTF-8"));
    }

    private static View mapLabel(Activity map) {
        return map.findViewById(R.id.layout_location_icon_tv_location);
    }

    private static void dragEast(Activity map, int times) {
        View mapView = map.findViewById(R.id.chosen_position_mapView);
        for (int i = 0; i < times; i++) {
            // Starts 10 px inside the bottom-right corner and drags 150 then 300 px left, a net
            // 300 px per drag; choosePlaceOnMap shows such drags raise the longitude.
            swipe(mapView, mapView.getWidth() - 10, mapView.getHeight() - 10, -150, 0, -300, 0);
        }
    }

    @Test
    public void homeTabsAndAuditState() {
        signIn(app, DRIVER, "1");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off the home screen shows the GPS dialog answered below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = launch(HomeActivity.class);
        assertEquals("您的帐号正在审核中...", waitToast());
        // location is off: the GPS dialog, whose "确定" opens the location settings
        choose("确定");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        int highlight = app.getResources().getColor(R.color.textColor);
        // Each row is {tab, tab label, pager page}; the clicks go to pages 1 and 2, then back to
        // 0.
        int[][] tabs = {{R.id.home_course_rl, R.id.home_course_textView, 1},
                {R.id.home_user_rl, R.id.home_user_textView, 2}, {R.id.home_meet_emperor_rl, R.id.home_meet_emperor_textView, 0}};
        String[] titles = {"接驾历程", "我的", "去接驾"};
        for (int i = 0; i < tabs.length; i++) {
            click(home, tabs[i][0]);
            assertEquals(titles[i], text(home, R.id.layout_title_tv_title));
            assertEquals(tabs[i][2], ((ViewPager) home.findViewById(R.id.home_viewPager)).getCurrentItem());
            for (int[] tab : tabs) {
                // Only the clicked tab's label carries the highlight colour; tab == tabs[i]
                // compares rows by reference.
                assertEquals(tab == tabs[i], ((TextView) home.findViewById(tab[1])).getCurrentTextColor() == highlight);
            }
        }
        // approved since the stored login: "新增订单" checks again and opens the form
        click(home, R.id.layout_title_rl_right);
        assertEquals(AddOrderFormActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // The check writes the server's state back, so the "1" stored by signIn is now "2".
        assertEquals("2", SPUtils.getString(app, "isAudit", ""));

        // A second, refused driver: the toast shows on launch and again on the add button, and no
        // screen starts.
        signIn(app, "13800138002", "3");
        HomeActivity refused = launch(HomeActivity.class);
        assertEquals("您的帐号未通过审核,请联系客服。", waitToast());
        assertEquals("您的帐号未通过审核", clickToast(refused, R.id.layout_title_rl_right));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    /** Picks a place on the map screen the form opens, after dragging the map east as often as given. */
    private String pickPlace(AddOrderFormActivity form, int id, int drags) {
        click(form, id);
        // The map screen is started for a result, so its intent is kept for returnResult.
        Intent pick = nextStarted(form);
        ChosenPositionActivity map = follow(pick);
        idleFor(10);
        dragEast(map, drags);
        idleFor(10);
        // The label is read before confirming, so the caller can compare it with the line the form
        // got.
        String line = ((TextView) mapLabel(map)).getText().toString();
        click(map, R.id.layout_title_rl_right);
        returnResult(form, pick, map);
        return line;
    }

    @Test
    public void addOrder() {
        signIn(app, DRIVER, "2");
        giveFix(39.9087, 116.3975);
        final AddOrderFormActivity form = launch(AddOrderFormActivity.class);
        // The form checks name, phone, time, boarding place and drop-off place in that order, each
        // refusal naming the first field that fails.
        assertEquals("请输入试驾姓名", clickToast(form, R.id.add_order_form_bt_add));
        type(form, R.id.add_order_form_et_userName, "陈晨");
        // Ten digits are refused; the eleven-digit number below is accepted.
        type(form, R.id.add_order_form_et_phone, "1390013901");
        assertEquals("请输入正确的手机号码", clickToast(form, R.id.add_order_form_bt_add));
        type(form, R.id.add_order_form_et_phone, "13900139010");
        assertEquals("请选择试驾时间", clickToast(form, R.id.add_order_form_bt_add));
        click(form, R.id.add_order_form_tv_test_drive_time);
        // Confirming the time popup unchanged sets today; the regex expects any hour and minute
        // with the seconds as 00.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_confirm).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(text(form, R.id.add_order_form_tv_test_drive_time).matches(today + " \\d\\d:\\d\\d:00"));
        assertEquals("请选择上车地点", clickToast(form, R.id.add_order_form_bt_add));
        // With no drag the boarding place is the address at the fix; eight drags east give the
        // drop-off address.
        assertEquals("北京市东城区东长安街", pickPlace(form, R.id.add_order_form_tv_get_on_site, 0));
        assertEquals("请选择下车地点", clickToast(form, R.id.add_order_form_bt_add));
        assertEquals("北京市东城区王府井大街255号", pickPlace(form, R.id.add_order_form_tv_get_off_site, 8));
        click(form, R.id.add_order_form_bt_add);
        // The form finishing is the sign the order was accepted.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // the new order heads the pick-up list
        HomeActivity home = launch(HomeActivity.class);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.meet_emperor_pullToRefreshListView)).getRefreshableView();
        waitCount(list, 3);
        // The new order is row 0, with its drop-off line and status 待响应.
        assertEquals("北京市东城区王府井大街255号", rowText(list, 0, R.id.meet_emperor_tv_end_location));
        assertEquals("待响应", rowText(list, 0, R.id.meet_emperor_tv_indent_status));
    }

    @Test
    public void choosePlaceOnMap() {
        giveFix(39.9087, 116.3975);
        // type 2 opens the screen for the drop-off place, as the title shows.
        Intent intent = new Intent(app, ChosenPositionActivity.class).putExtra("type", 2);
        ChosenPositionActivity map = launch(ChosenPositionActivity.class, intent);
        idleFor(10);
        assertEquals("选择下车位置", text(map, R.id.layout_title_tv_title));
        assertEquals("北京市东城区东长安街", ((TextView) mapLabel(map)).getText().toString());
        dragEast(map, 8);
        assertEquals("北京市东城区王府井大街255号", ((TextView) mapLabel(map)).getText().toString());
        click(map, R.id.layout_title_rl_right);
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("北京市东城区王府井大街255号", result.getStringExtra("line"));
        // The drags are horizontal, so the latitude stays at the fix.
        assertEquals(39.9087, result.getDoubleExtra("lat", 0), 1e-6);
        // 8 drags of 300 px at zoom 18, about 0.46 m a pixel: some 1.1 km east
        assertEquals(116.3975 + 2400 * 0.4588 / (111320 * Math.cos(Math.toRadians(39.9087))), result.getDoubleExtra("lng", 0), 2e-4);
        assertEquals("131", result.getStringExtra("cityCode"));
    }

    @Test
    public void searchAddress() {
        giveFix(39.9087, 116.3975);
        // type 1 is the boarding-place variant of the same screen.
        ChosenPositionActivity map = launch(ChosenPositionActivity.class, new Intent(app, ChosenPositionActivity.class).putExtra("type", 1));
        click(map, R.id.chosen_position_tv_seek);
        Intent open = nextStarted(map);
        ChosenPositionSeekAddressActivity seek = follow(open);
        ListView list = (ListView) seek.findViewById(R.id.chosen_position_seek_address_listView);
        View clear = seek.findViewById(R.id.chosen_position_seek_address_iv_delete);
        type(seek, R.id.chosen_position_seek_address_autoCompleteTextView, "站");
        // Typing alone brings suggestions: four places for 站, with the clear icon shown.
        waitCount(list, 4);
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("北京站", rowText(list, 0, R.id.adapter_chosen_position_seek_address_tv_name));
        click(seek, R.id.chosen_position_seek_address_iv_delete);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals("", text(seek, R.id.chosen_position_seek_address_autoCompleteTextView));
        // the button searches the city: a place of another city is not found
        type(seek, R.id.chosen_position_seek_address_autoCompleteTextView, "外滩");
        assertEquals("您所在的城市、附近未搜索到需要的地址", clickToast(seek, R.id.chosen_position_seek_address_bt_seek));
        assertEquals(0, list.getAdapter().getCount());
        type(seek, R.id.chosen_position_seek_address_autoCompleteTextView, "北京西");
        waitCount(list, 1);
        list.performItemClick(null, 0, 0);
        returnResult(map, open, seek);
        Intent result = shadowOf(map).getResultIntent();
        // Picking a row makes the map screen set its own result, whose line is the city, two
        // spaces, then the address.
        assertEquals("北京市  北京市丰台区莲花池东路118号", result.getStringExtra("line"));
        assertEquals(39.8949, result.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(116.322, result.getDoubleExtra("lng", 0), 1e-6);
        assertEquals("131", result.getStringExtra("cityCode"));
        // closed before the places come: the search lets go of the screen
        ActivityController<ChosenPositionSeekAddressActivity> closed = Robolectric.buildActivity(
                ChosenPositionSeekAddressActivity.class, open).setup();
        type(closed.get(), R.id.chosen_position_seek_address_autoCompleteTextView, "站");
        closed.pause().stop().destroy();
        idleFor(10);
        assertEquals(0, ((ListView) closed.get().findViewById(R.id.chosen_position_seek_address_listView)).getAdapter().getCount());
    }

    @Test
    public void pickUpList() throws Exception {
        signIn(app, DRIVER, "2");
        // Eleven orders on July 1 to 11, each start line 地点 plus its day number.
        for (int i = 1; i <= 11; i++) {
            addOrder(String.format("2024-07-%02d 09:00:00", i), "地点" + i);
        }
        HomeActivity home = launch(HomeActivity.class);
        final PullToRefreshListView refresh = (PullToRefreshListView) home.findViewById(R.id.meet_emperor_pullToRefreshListView);
        ListView list = refresh.getRefreshableView();
        waitCount(list, 10);
        // pull up at the end: the second page, then nothing more
        list.setSelection(9);
        idleFor(10);
        pull(refresh, true, 150);
        // 13 rows in all: the first page of 10 and a second page of 3.
        waitCount(list, 13);
        list.setSelection(12);
        idleFor(10);
        pull(refresh, true, 150);
        // The second pull adds no rows, so the wait is on isPullLoading rather than on a count.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isPullLoading();
            }
        });
        assertEquals(13, list.getAdapter().getCount());
        // a new order, then a pull down at the top: the first page again, newest first
        addOrder("2024-08-01 09:00:00", "新地点");
        list.setSelection(0);
        idleFor(10);
        pull(refresh, false, 150);
        waitCount(list, 10);
        // After the reload the August order, the latest start time, is row 0.
        assertEquals("新地点", rowText(list, 0, R.id.meet_emperor_tv_start_location));
        list.performItemClick(null, 1, 1);
        Intent detail = nextStarted(home);
        assertEquals(MeetEmperorOrderdetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the clicked row's order id as an int extra.
        assertEquals(1017, detail.getIntExtra("id", 0));
    }
}
