/*
 * Robolectric tests of two coupon screens. The brand list's header rows start nothing when tapped,
 * while each brand row starts the next screen with that brand's id and name. The unused-coupon
 * list, opened through CouponJobsTest.openCoupons, is pulled to add a page or reload the first
 * page.
 */
package com.belmera.afterdrivingdriver;

import static com.belmera.afterdrivingdriver.CouponJobsTest.openCoupons;
import static com.belmera.afterdrivingdriver.CouponJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belmera.afterdrivingdriver.activity.ChosenBrandActivity;
import com.belmera.afterdrivingdriver.pullrefreshview.PullToRefreshListView;

import org.junit.Test;

/** The rules the coupon screens rest on: the brand list's row mapping, the coupon list's refresh and paging. */
public class CouponRulesTest extends AppTestCase {

    @Test
    public void brandRowsMapToBrands() {
        ChosenBrandActivity brand = launch(ChosenBrandActivity.class);
        ListView list = (ListView) brand.findViewById(R.id.chosen_brand_pinnedHeaderListView);
        // rows: A, 奥迪 | B, 宝马, 本田 | D, 大众 | F, 丰田 (a header row opens each section)
        waitCount(list, 9);
        String[] texts = {"A", "奥迪", "B", "宝马", "本田", "D", "大众", "F", "丰田"};
        // A 0 marks a header row, whose click must start nothing; any other value is the brandId
        // the click must send, e.g. position 3, 宝马, sends 2.
        int[] brandIds = {0, 1, 0, 2, 3, 0, 4, 0, 5};
        for (int p = 0; p < texts.length; p++) {
            assertNotNull(findByText(list.getAdapter().getView(p, null, list), texts[p]));
            list.performItemClick(null, p, list.getItemIdAtPosition(p));
            // getNextStartedActivity takes the intent off the queue, so each pass sees only what
            // its own click started.
            Intent next = shadowOf(brand).getNextStartedActivity();
            if (brandIds[p] == 0) {
                assertNull(next);
            } else {
                assertEquals(brandIds[p], next.getIntExtra("brandId", 0));
                assertEquals(texts[p], next.getStringExtra("brandName"));
            }
        }
    }

    @Test
    public void couponListRefreshClearsAndPagingAppends() {
        PullToRefreshListView view = (PullToRefreshListView) openCoupons()
                .findViewById(R.id.user_car_volume_unused_pullToRefreshListView);
        ListView list = view.getRefreshableView();
        row(list, "序列号：240512000012");
        // By the counts waited for, a pull with true adds the next page (10 to 12 rows) and one
        // with false reloads the first page (back to 10).
        assertEquals(10, list.getCount());
        pull(view, true, 160);
        waitCount(list, 12);
        assertSerials(list, "240512000012", "240503000003", "240502000002", "240501000001");
        pull(view, false, 160);
        waitCount(list, 10);
        assertSerials(list, "240512000012", "240503000003");
        // Paging again after the reload brings back the same extra rows, so the reload started
        // paging over from the first page.
        pull(view, true, 160);
        waitCount(list, 12);
        assertSerials(list, "240512000012", "240503000003", "240502000002", "240501000001");
    }

    /** The serial numbers of the first row, the tenth and, past it, the rest. */
    private static void assertSerials(ListView list, String... serials) {
        for (int i = 0; i < serials.length; i++) {
            // Index 0 reads row 0 and index i past it reads row 8 + i, so three more serials land
            // on rows 9, 10 and 11.
            int p = i == 0 ? 0 : 8 + i;
            TextView serial = (TextView) list.getAdapter().getView(p, null, list)
                    .findViewById(R.id.adapter_user_car_volume_unused_tv_serial_number);
            assertEquals("序列号：" + serials[i], serial.getText().toString());
        }
    }
}
