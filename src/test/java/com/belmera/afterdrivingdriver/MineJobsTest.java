/*
 * Robolectric tests of the Mine tab opened through CouponJobsTest.mine: the version check with its
 * offer dialog, download and install intent, the share board, the about and offline-map screens,
 * logout, and the feedback screen, which is launched directly. Dialogs are reached through
 * dialogAfter, which clicks a row and waits for a newly shown dialog, and tap, which clicks a
 * label inside it.
 */
package com.belmera.afterdrivingdriver;

import static com.belmera.afterdrivingdriver.CouponJobsTest.mine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.belmera.afterdrivingdriver.activity.HomeActivity;
import com.belmera.afterdrivingdriver.activity.LoginActivity;
import com.belmera.afterdrivingdriver.activity.UserAboutUsActivity;
import com.belmera.afterdrivingdriver.activity.UserSuggestionFeedbackActivity;
import com.belmera.afterdrivingdriver.utils.SPUtils;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check, the Mine tab's other rows, suggestion feedback. */
public class MineJobsTest extends AppTestCase {

    /** Clicks the view, then waits for the dialog that shows and returns its window's view. */
    private static View dialogAfter(Activity activity, int id) {
        // The newest dialog before the click is kept so the wait accepts only a different Dialog
        // object; if the click reshows that same object, the wait does not end.
        final Dialog before = ShadowDialog.getLatestDialog();
        click(activity, id);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void tap(View root, String text) {
        View v = findByText(root, text);
        // The label is the assertion message, so a missing label is named in the failure.
        assertNotNull(text, v);
        v.performClick();
        idleFor(10);
    }

    @Test
    public void versionCheckDownloadsAndInstalls() {
        HomeActivity home = mine();
        View offer = dialogAfter(home, R.id.user_rl_version_updating);
        // declined: the offer closes and nothing downloads
        tap(offer, "取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Declining leaves the hint at the checking text.
        assertEquals("正在检测最新版本...", text(home, R.id.layout_uploading_tv_hint));
        offer = dialogAfter(home, R.id.user_rl_version_updating);
        // The offer names version 1.1 and lists its three release notes.
        assertNotNull(findByText(offer, "已经检查最新版本(1.1)，立即更新吗？"));
        for (String note : Arrays.asList("新增购车券发放记录分页", "优化下车计费显示", "修复定位偶尔失败的问题")) {
            assertNotNull(note, findByText(offer, note));
        }
        tap(offer, "确定");
        Intent install = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views the downloaded file with the APK MIME type, and the file must
        // hold some bytes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        // The hint ends at 100% and the progress layout is hidden once the download completes.
        assertEquals("正在下载：100%", text(home, R.id.layout_uploading_tv_hint));
        assertEquals(View.GONE, home.findViewById(R.id.layout_uploading_linearLayout).getVisibility());
        // a second update in the same run installs again
        tap(dialogAfter(home, R.id.user_rl_version_updating), "确定");
        assertEquals(Intent.ACTION_VIEW, nextStarted(home).getAction());
        assertHttps("versionUpdate.html");
        // a server that sends no length: the progress shows 0 %
        download.onLoading(0, 512, false);
        assertEquals("正在下载：0%", text(home, R.id.layout_uploading_tv_hint));
    }

    @Test
    public void shareAboutMapAndLogout() {
        HomeActivity home = mine();
        click(home, R.id.user_rl_suggestion_feedback);
        // The suggestion-feedback row shows a share board popup, not the feedback screen.
        PopupWindow board = shadowOf(app).getLatestPopupWindow();
        assertTrue(board.isShowing());
        tap(board.getContentView(), "分享给好友");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the share text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我是示例用户 http://v.driverapp.example", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(board.isShowing());

        click(home, R.id.user_rl_about_us);
        UserAboutUsActivity about = follow(nextStarted(home));
        assertEquals("V1.0", text(about, R.id.user_about_us_tv_versions));
        click(home, R.id.user_rl_download_update_map);
        assertNotNull(findByText(follow(nextStarted(home)).getWindow().getDecorView(), "离线地图下载"));

        // a second thought: "取消" keeps the driver signed in
        tap(dialogAfter(home, R.id.user_rl_exit_login), "取消");
        // Each getBoolean default is the opposite of the expected value, false here and true after
        // logout, so a missing key fails either check.
        assertTrue(SPUtils.getBoolean(app, "isLogin", false));
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(dialogAfter(home, R.id.user_rl_exit_login), "确定");
        assertFalse(SPUtils.getBoolean(app, "isLogin", true));
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Logout starts the login screen and finishes home.
        assertTrue(home.isFinishing());
    }

    /** Nothing in the app opens this screen; it is started from its own intent. */
    @Test
    public void suggestionFeedback() {
        SPUtils.saveString(app, "userId", DRIVER);
        UserSuggestionFeedbackActivity screen = launch(UserSuggestionFeedbackActivity.class);
        click(screen, R.id.user_suggestion_feedback_bt_save);
        idleFor(100);
        // An empty suggestion is not sent, so no toast appears.
        assertNull(ShadowToast.getLatestToast());
        for (String text : Arrays.asList("导航偶尔卡顿", "希望增加夜间模式")) {
            // The toast record is cleared each pass so waitToast sees this save's toast.
            ShadowToast.reset();
            type(screen, R.id.user_suggestion_feedback_et_suggestion, text);
            click(screen, R.id.user_suggestion_feedback_bt_save);
            assertEquals("上传意见反馈成功", waitToast());
        }
        // The server recorded both suggestions in the order they were sent.
        assertEquals(Arrays.asList("导航偶尔卡顿", "希望增加夜间模式"), server.feedback());
    }
}
