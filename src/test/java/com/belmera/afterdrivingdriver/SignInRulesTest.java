/*
 * Checks the rules beneath sign-in and registration: the phone number test, the Base64 form of
 * stored passwords, the code button's one-second countdown, and how XutilsRequestService turns
 * replies into events. For the last, replier starts a local HttpServer that answers with the
 * status and body encoded in each request's query. It also points api.server at that server and
 * registers an Inbox on the default EventBus. send then posts a form or multipart request, waits
 * for exactly one event, and checks the event carries the request's tag.
 */
package com.belmera.afterdrivingdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.belmera.afterdrivingdriver.XutilsNetWork.XutilsRequestService;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.CommonBeanModel;
import com.belmera.afterdrivingdriver.XutilsNetWork.model.ErrorMsg;
import com.belmera.afterdrivingdriver.activity.RegisterAccountActivity;
import com.belmera.afterdrivingdriver.utils.StringHelper;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules under sign-in and registration: phone check, Base64 password, code countdown, reply and error mapping. */
public class SignInRulesTest extends AppTestCase {

    @Test
    public void phoneCheck() {
        for (String good : new String[]{"13800138000", "15912345678", "19900000000", "17012345678"}) {
            assertTrue(good, StringHelper.isMobilePhone(good));
        }
        // The rejected set marks the bounds: ten or twelve digits, a second digit of 2, a leading
        // 2, a letter, spaces, a country prefix, empty and null.
        for (String bad : new String[]{"", "1380013800", "138001380001", "12800138000", "23800138000",
                "1380013800a", "138 0013 800", "+8613800138000", null}) {
            assertFalse(bad, StringHelper.isMobilePhone(bad));
        }
    }

    @Test
    public void passwordStoredAsBase64() {
        // The expected values fix the exact output, padding and the + character included.
        assertEquals("MTIzNDU2", StringHelper.base64Encryption("123456"));
        assertEquals("5a+G56CBQWJjIQ==", StringHelper.base64Encryption("密码Abc!"));
        // Long enough that the encoding passes 76 characters, the width at which MIME-style Base64
        // breaks lines; no line break may appear.
        String longOne = "a-rather-long-password-that-passes-seventy-six-characters-of-base64-output!!";
        assertFalse(StringHelper.base64Encryption(longOne).contains("\n"));
        // Each input, the empty string included, must survive encoding and decoding unchanged.
        for (String p : new String[]{"", "123456", "密码Abc!", longOne}) {
            assertEquals(p, StringHelper.base64Decode(StringHelper.base64Encryption(p)));
        }
    }

    @Test
    public void codeButtonCountsDown() {
        RegisterAccountActivity account = launch(RegisterAccountActivity.class);
        Button button = (Button) account.findViewById(R.id.register_account_bt_obtain_code);
        type(account, R.id.register_account_et_phone, "13912345678");
        // a request that fails stops the countdown at once
        String live = System.getProperty("api.server");
        // Points requests at loopback port 1, so the code request cannot get a reply.
        System.setProperty("api.server", "http://127.0.0.1:1");
        assertEquals("网络连接失败,请检查网络", clickToast(account, R.id.register_account_bt_obtain_code));
        // Two seconds on, the button shows its retry text and takes clicks again instead of
        // counting down.
        idleFor(2000);
        assertEquals("重新获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
        // Restores the live server for the rest of this test.
        System.setProperty("api.server", live);
        assertEquals("请查收验证码", clickToast(account, R.id.register_account_bt_obtain_code));
        assertEquals("59秒后重新发送", button.getText().toString());
        // Each idle second lowers the count by one, from 58 down to 0, with the button disabled
        // throughout; one more second ends the countdown.
        for (int left = 58; left >= 0; left--) {
            idleFor(1000);
            assertEquals(left + "秒后重新发送", button.getText().toString());
            assertFalse(button.isClickable());
        }
        idleFor(1000);
        assertEquals("重新获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
        // A plain click works again once the button is re-enabled, and the countdown restarts at
        // 59.
        click(account, R.id.register_account_bt_obtain_code);
        assertEquals("59秒后重新发送", button.getText().toString());
    }

    /** Receives what XutilsRequestService posts. */
    public static class Inbox {
        /**
         * Events in arrival order; send reads the one at the index it noted before waiting.
         */
        final List<Object> got = new ArrayList<>();

        /**
         * EventBus delivers on the main thread to methods named onEventMainThread, picking the
         * overload by event type.
         */
        public void onEventMainThread(CommonBeanModel bean) {
            got.add(bean);
        }

        public void onEventMainThread(ErrorMsg error) {
            got.add(error);
        }
    }

    /**
     * Registered on the default EventBus by replier and filled by each send in this test.
     */
    private final Inbox inbox = new Inbox();

    /** Sends a form (or file) request answered with this status and body; returns what was posted. */
    private Object send(boolean file, int status, String body) throws Exception {
        // Encodes the wanted reply in the query, e.g. status 404 with body {} gives
        // ?s=404&b=%7B%7D.
        String url = "http://api.example/cloue-api/x.html?s=" + status + "&b=" + URLEncoder.encode(body, "UTF-8");
        // The tag counts events so far, so each request's tag is unique within a test and its
        // event can be matched to it.
        XutilsRequestService service = new XutilsRequestService(app, "TAG_" + inbox.got.size());
        if (file) {
            service.requestPostFile(url, null, new MultipartEntity());
        } else {
            service.requestPostForm(url, new RequestParams());
        }
        final int before = inbox.got.size();
        waitUntil(() -> inbox.got.size() > before);
        // Exactly one event per request.
        assertEquals(before + 1, inbox.got.size());
        Object got = inbox.got.get(before);
        assertEquals("TAG_" + before, got instanceof ErrorMsg ? ((ErrorMsg) got).getTag()
                : ((CommonBeanModel) got).getTag());
        return got;
    }

    private String error(boolean file, int status, String body) throws Exception {
        return ((ErrorMsg) send(file, status, body)).getErrorString();
    }

    /** A server answering each request with the status and body named in its query. */
    private HttpServer replier() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for api.server.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Splits at the first &b= only, so the encoded body may hold anything. q[0] is
            // s=<status>, and substring(2) drops the s=.
            String[] q = ex.getRequestURI().getRawQuery().split("&b=", 2);
            byte[] body = URLDecoder.decode(q[1], "UTF-8").getBytes("UTF-8");
            // Reads the posted form or multipart body in full before replying.
            ex.getRequestBody().readAllBytes();
            // An empty body is sent with length -1, meaning no response body; e.g. s=503&b=
            // answers 503 with nothing.
            ex.sendResponseHeaders(Integer.parseInt(q[0].substring(2)), body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        // Points the app's requests at this server for the rest of the test.
        System.setProperty("api.server", "http://127.0.0.1:" + http.getAddress().getPort());
        EventBus.getDefault().register(inbox);
        return http;
    }

    @Test
    public void repliesMapToDataOrMessages() throws Exception {
        HttpServer http = replier();
        try {
            for (boolean file : new boolean[]{false, true}) {
                // The same reply checks run for form and multipart requests.
                String reply = "{\"code\":0,\"url\":\"/upload/1.png\"}";
                CommonBeanModel bean = (CommonBeanModel) send(file, 200, reply);
                assertEquals(0, bean.getCode());
                // On code 0 the bean keeps the whole reply text.
                assertEquals(reply, bean.getBean());
                // A non-zero code with a desc yields that desc as the message, and text that is
                // not JSON yields a parse error message.
                assertEquals("密码错误", error(file, 200, "{\"code\":1,\"desc\":\"密码错误\"}"));
                assertEquals("数据解析错误", error(file, 200, "<html>busy</html>"));
            }
            // Other codes, or no code, give a maintenance message. The form path's text has an
            // ASCII comma and the multipart path's a full-width one, so each path is asserted with
            // its own string.
            assertEquals("服务器维护中,请稍后重试...", error(false, 200, "{\"code\":5,\"desc\":\"x\"}"));
            assertEquals("服务器维护中,请稍后重试...", error(false, 200, "{\"code\":3}"));
            assertEquals("服务器维护中,请稍后重试...", error(false, 200, "{\"desc\":\"x\"}"));
            assertEquals("服务器维护中，请稍后重试...", error(true, 200, "{\"code\":5}"));
            assertEquals("服务器维护中，请稍后重试...", error(true, 200, "{\"code\":2}"));
            // A multipart reply with no code maps to a data error message, not the maintenance
            // one.
            assertEquals("数据异常", error(true, 200, "{\"url\":\"/upload/1.png\"}"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void failedRequestsMapToMessages() throws Exception {
        HttpServer http = replier();
        try {
            for (boolean file : new boolean[]{false, true}) {
                // Statuses 500 and 503 give the maintenance message whatever the body, and 404
                // gives a request-failed message, on both paths.
                assertEquals("服务器维护中,请稍后重试...", error(file, 500, "{\"code\":0}"));
                assertEquals("服务器维护中,请稍后重试...", error(file, 503, ""));
                assertEquals("请求失败", error(file, 404, "{\"code\":0}"));
            }
        } finally {
            http.stop(0);
        }
        // Once the server is stopped, nothing answers on its port, so both request kinds report a
        // connection failure.
        assertEquals("网络连接失败,请检查网络", error(false, 200, "{\"code\":0}"));
        assertEquals("网络连接失败,请检查网络", error(true, 200, "{\"code\":0}"));
    }
}
