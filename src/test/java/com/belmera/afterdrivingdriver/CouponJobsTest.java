/*
 * Drives the coupon screens end to end against the in-process server. One test fills in the
 * send-coupon form through the brand and car-type pickers, checks the coupon recorded on the
 * server, then feeds a malformed car-type reply. The other opens the unused and used coupon lists,
 * loads more rows by pulling, opens a coupon's detail, and checks that the list tabs leave the
 * event bus once the screen is destroyed. Helpers sign a driver in through stored preferences and
 * find rows by their text, scrolling as needed.
 */
package com.belmera.afterdrivingdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belmera.afterdrivingdriver.activity.ChosenBrandActivity;
import com.belmera.afterdrivingdriver.activity.ChosenCarTypeActivity;
import com.belmera.afterdrivingdriver.activity.HomeActivity;
import com.belmera.afterdrivingdriver.activity.UserCarVolumeActivity;
import com.belmera.afterdrivingdriver.activity.UserCarVolumeDetailsUnusedActivity;
import com.belmera.afterdrivingdriver.activity.UserCarVolumeDetailsUseActivity;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshListView;
import com.belmera.afterdrivingdriver.utils.SPUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sending a car coupon; the coupon lists and an unused coupon's detail. */
public class CouponJobsTest extends AppTestCase {

    /** The Mine tab of the signed-in approved driver. */
    static HomeActivity mine() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Written before launch, so the home screen starts already signed in without any login
        // screen.
        SPUtils.saveBoolean(app, "isLogin", true);
        SPUtils.saveString(app, "userId", DRIVER);
        SPUtils.saveString(app, "isAudit", "2");
        HomeActivity home = launch(HomeActivity.class);
        click(home, R.id.home_user_rl);
        return home;
    }

    static UserCarVolumeActivity openCoupons() {
        HomeActivity home = mine();
        click(home, R.id.user_rl_send_car_volume);
        // follow launches the started intent as a new activity; the home screen stays open behind
        // it.
        return follow(nextStarted(home));
    }

    /** Waits for the list's row showing text, scrolling down to it. */
    static View row(final ListView list, final String text) {
        final View[] row = new View[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row[0] = findByText(list, text);
                if (row[0] == null) {
                    // Rows off screen have no views, so each poll scrolls 40 px to bring new ones
                    // in. A row that never appears scrolls to the end, and the wait times out.
                    list.scrollListBy(40);
                }
                return row[0] != null;
            }
        });
        // Climbs from the matching TextView up to the row that is the list's direct child, which
        // is what performItemClick is handed.
        while (row[0].getParent() != list) {
            row[0] = (View) row[0].getParent();
        }
        return row[0];
    }

    /** Clicks that row as a tap on it does. */
    static void clickRow(ListView list, String text) {
        View view = row(list, text);
        int position = list.getPositionForView(view);
        // Calls the list's item-click listener the way a tap would, with no touch events.
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** A finger drawn over the list (up: from its end, else down from its top), that end shown first. */

    @Test
    public void sendCoupon() {
        UserCarVolumeActivity volume = openCoupons();
        // Ten digits fail the 11-digit pattern, so saving only shows the wrong-number toast.
        type(volume, R.id.user_car_colume_et_phone, "1390013999");
        click(volume, R.id.user_car_colume_send_bt_save);
        assertEquals("请输入正确的手机号码", waitToast());

        click(volume, R.id.user_car_colume_tv_car_type);
        Intent toBrand = nextStarted(volume);
        ChosenBrandActivity brand = follow(toBrand);
        clickRow((ListView) brand.findViewById(R.id.chosen_brand_pinnedHeaderListView), "本田");
        Intent toType = nextStarted(brand);
        // Picking that brand row passes brandId 3 on to the type screen.
        assertEquals(3, toType.getIntExtra("brandId", 0));
        ChosenCarTypeActivity type = follow(toType);
        clickRow(((PullToRefreshListView) type.findViewById(R.id.chosen_car_type_pullToRefreshListView))
                .getRefreshableView(), "思域");
        assertTrue(type.isFinishing());
        // Results do not flow between these activities by themselves. Each picker's result is
        // handed back by hand: first type to brand, then brand to the form.
        shadowOf(brand).receiveResult(toType, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        assertTrue(brand.isFinishing());
        shadowOf(volume).receiveResult(toBrand, Activity.RESULT_OK, shadowOf(brand).getResultIntent());
        // Brand and type are joined with two spaces.
        assertEquals("本田  思域", text(volume, R.id.user_car_colume_tv_car_type));

        ShadowToast.reset();
        type(volume, R.id.user_car_colume_et_phone, "13900139999");
        click(volume, R.id.user_car_colume_send_bt_save);
        assertEquals("送购车券成功", waitToast());
        // the form is cleared for the next coupon
        assertEquals("", text(volume, R.id.user_car_colume_et_phone));
        assertEquals("", text(volume, R.id.user_car_colume_tv_car_type));
        // The server keeps the coupons issued per driver, with the newest last.
        List<Map<String, Object>> issued = server.coupons(DRIVER);
        Map<String, Object> last = issued.get(issued.size() - 1);
        assertEquals("13900139999", last.get("userPhone"));
        // Written as a long literal, so assertEquals compares it as a Long with the value the
        // server stored.
        assertEquals(302L, last.get("serialId"));

        // a car type the reply can't be read as: the rows before it show, and the error is told
        replies.put("getSerialsForCoupons.html", "{\"code\":0,\"serials\":[{\"serialId\":301,\"serialName\":\"雅阁\"},2]}");
        ShadowToast.reset();
        // Relaunched with the same intent, so it asks for the same brand's types and gets the
        // reply from the map.
        ChosenCarTypeActivity broken = launch(ChosenCarTypeActivity.class, toType);
        assertEquals("数据解析错误", waitToast());
        assertEquals(1, ((PullToRefreshListView) broken.findViewById(R.id.chosen_car_type_pullToRefreshListView))
                .getRefreshableView().getCount());
    }

    @Test
    public void couponListsAndDetail() throws Exception {
        UserCarVolumeActivity volume = openCoupons();
        // Opens the unused tab.
        click(volume, R.id.user_car_volume_unused);
        PullToRefreshListView unused = (PullToRefreshListView) volume.findViewById(
                R.id.user_car_volume_unused_pullToRefreshListView);
        clickRow(unused.getRefreshableView(), "序列号：240512000012");
        Intent detail = nextStarted(volume);
        assertEquals("240512000012", detail.getStringExtra("serialNumber"));
        // Ten rows at first; after one load-more, the checks below expect twelve.
        assertEquals(10, unused.getRefreshableView().getCount());

        // too short a pull (footer not fully out) loads nothing
        pull(unused, true, 100);
        // Still not loading right after the short pull, so no load started.
        assertFalse(unused.isPullLoading());
        // A 160 px travel is enough to start a load, and the list then grows to 12 rows.
        pull(unused, true, 160);
        waitCount(unused.getRefreshableView(), 12);
        assertFalse(unused.isPullLoading());
        clickRow(unused.getRefreshableView(), "序列号：240501000001");
        UserCarVolumeDetailsUnusedActivity coupon = follow(nextStarted(volume));
        ListView dealers = (ListView) coupon.findViewById(R.id.user_car_volume_details_unused_listView);
        // The dealer rows arrive after the screen opens, so the test waits for both of them.
        waitCount(dealers, 2);
        assertEquals("车型：奥迪 奥迪A4L", text(coupon, R.id.user_car_volume_details_unused_tv_car_type));
        assertEquals("￥ 3000", text(coupon, R.id.user_car_volume_details_unused_tv_money));
        // Only checks that the dealer row exists; row() fails the test by timing out if it never
        // appears.
        row(dealers, "北京奥迪亦庄4S店");

        // The used tab has its own list view within the same activity.
        click(volume, R.id.user_car_volume_use);
        final PullToRefreshListView usedView = (PullToRefreshListView) volume.findViewById(
                R.id.user_car_volume_use_pullToRefreshListView);
        ListView used = usedView.getRefreshableView();
        clickRow(used, "序列号：240402000014");
        assertEquals(3, used.getCount());
        Intent usedDetail = nextStarted(volume);
        assertEquals(UserCarVolumeDetailsUseActivity.class.getName(), usedDetail.getComponent().getClassName());
        assertEquals("240402000014", usedDetail.getStringExtra("serialNumber"));
        // A pull down from the top starts a refresh; the test waits until the base no longer
        // reports refreshing.
        pull(usedView, false, 160);
        waitUntil(() -> !usedView.isPullRefreshing());

        // closed, none of its three tabs hears the bus any more
        ActivityController<UserCarVolumeActivity> closing = Robolectric.buildActivity(UserCarVolumeActivity.class).setup();
        // Selects the used tab before teardown.
        click(closing.get(), R.id.user_car_volume_use);
        // The tab fragments are read from the activity's baseFragments field by reflection.
        Field tabs = UserCarVolumeActivity.class.getDeclaredField("baseFragments");
        tabs.setAccessible(true);
        List<?> fragments = (List<?>) tabs.get(closing.get());
        // pause, stop and destroy run in lifecycle order; the loop then checks that each fragment
        // has left the bus.
        closing.pause().stop().destroy();
        for (Object fragment : fragments) {
            // The fragment's toString names the failing tab in the assertion message.
            assertFalse(fragment.toString(), EventBus.getDefault().isRegistered(fragment));
        }
    }
}
