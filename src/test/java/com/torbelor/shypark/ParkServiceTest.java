/*
 * Checks how the main screen handles scanned text and start-up adverts against the answers of the
 * ParkServer started by App.start. Each scanned link is fed through onActivityResult. The expected
 * toast, sound and page depend on the stored Token and on what earlier scans in the same test
 * changed on the server, so the steps within a test must keep their order.
 */
package com.torbelor.shypark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torbelor.shypark.model.Location;
import com.torbelor.shypark.util.SpUtil;
import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ParkServiceTest {
    private static final String PAGE = "file:///android_asset/dist/index.html#/";
    private static final String HOST = "http://www.parkservice.example/";

    /**
     * Hands text to onActivityResult as a scan result and runs the looper once; server answers may
     * still be pending afterwards.
     */
    private static void scan(WXPayEntryActivity a, String text) {
        a.onActivityResult(0x1313, Activity.RESULT_OK, new Intent().putExtra("data", text));
        App.idle();
    }

    /**
     * Waits, up to the App.waitFor limit, for the newest toast to be exactly this text.
     */
    private static void toasted(String text) throws Exception {
        App.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * page is relative to the #/ route of the bundled page.
     */
    private static void opens(WXPayEntryActivity a, String page) throws Exception {
        App.waitFor(() -> (PAGE + page).equals(App.url(a)));
    }

    @Test
    public void startUpAdvertsOfTodayRunAsACarouselAfterThePageLoads() throws Exception {
        WXPayEntryActivity a = App.start();
        ViewPager pager = (ViewPager) a.findViewById(R.id.content_viewpager);
        // The adverts arrive from the server before the page finishes, and there are two of them.
        App.waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // Once the page finishes, the pager shows item 0 at 500 ms, moves to item 1 after 1000 ms
        // more, and hides after a further 1000 ms.
        App.web(a).getWebViewClient().onPageFinished(App.view(a), App.url(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void playsoundLinkPlaysTheBeep() throws Exception {
        WXPayEntryActivity a = App.start();
        // A link with playsound plays the bc sound. After a second scan and 200 ms, longer than
        // the 100 ms each sound lasts, every player has reached END.
        scan(a, HOST + "gate?playsound");
        assertEquals(App.sound(R.raw.bc), App.played());
        scan(a, HOST + "gate?playsound");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(App.released());
    }

    @Test
    public void visitorCodeIsVerifiedWithTheStaffToken() throws Exception {
        WXPayEntryActivity a = App.start();
        // Visitor codes need a staff Token. With none, the app shows a login prompt and opens the
        // login route. A valid Token opens code_result for G1 with the value the server returns. A
        // rejected Token asks to log in again and passes gid to login, and an unknown gid gives a
        // not-found toast.
        scan(a, HOST + "codeShowFirst?gid=G1");
        toasted("请先登录员工账号");
        opens(a, "login");
        SpUtil.putString("Token", "staff-token");
        scan(a, HOST + "codeShowFirst?gid=G1");
        opens(a, "code_result/G1/2017");
        SpUtil.putString("Token", "stale-token");
        scan(a, HOST + "codeShowFirst?gid=G1");
        toasted("请重新登录");
        opens(a, "login?gid=G1");
        SpUtil.putString("Token", "staff-token");
        scan(a, HOST + "codeShowFirst?gid=G9");
        toasted("访客不存在");
    }

    @Test
    public void busCodeChecksTheRiderInAtTheirLocation() throws Exception {
        WXPayEntryActivity a = App.start();
        // Bus codes pair each toast with a sound. With no Token the app plays login, and a rider
        // without a location fails; message 160 then supplies a Location. An unknown bus plays
        // rescan. The first valid check plays welcom and opens busSuccess, a repeat plays
        // passcerity, and a staff Token that isn't on the bus plays cerity.
        scan(a, HOST + "classBus?id=B1");
        toasted("请登录后进行扫码验证");
        assertEquals(App.sound(R.raw.login), App.played());
        opens(a, "login");
        SpUtil.putString("Token", "rider-token");
        scan(a, HOST + "classBus?id=B1");
        toasted("获取定位信息失败");
        Location l = new Location();
        l.lat = "31.2";
        l.lon = "121.5";
        l.address = "园区东门";
        App.send(a, 160, l);
        scan(a, HOST + "classBus?id=B9");
        toasted("班车不存在");
        assertEquals(App.sound(R.raw.rescan), App.played());
        scan(a, HOST + "classBus?id=B1");
        toasted("验证成功");
        assertEquals(App.sound(R.raw.welcom), App.played());
        opens(a, "busSuccess");
        scan(a, HOST + "classBus?id=B1");
        toasted("已验证，请勿重复扫码");
        assertEquals(App.sound(R.raw.passcerity), App.played());
        SpUtil.putString("Token", "staff-token");
        scan(a, HOST + "classBus?id=B1");
        toasted("您不是该班车的乘客");
        assertEquals(App.sound(R.raw.cerity), App.played());
    }

    @Test
    public void orderCodeIsPickedUpOnce() throws Exception {
        WXPayEntryActivity a = App.start();
        // Order codes: with no Token the app plays login, an unknown order plays invalid, an order
        // already picked up plays no, and a valid order opens myorderCodeDetail for that id.
        scan(a, HOST + "SinceCode?orderId=O1");
        toasted("请登录后进行扫码验证");
        assertEquals(App.sound(R.raw.login), App.played());
        opens(a, "login");
        SpUtil.putString("Token", "staff-token");
        scan(a, HOST + "SinceCode?orderId=O9");
        toasted("订单不存在");
        assertEquals(App.sound(R.raw.invalid), App.played());
        scan(a, HOST + "SinceCode?orderId=O2");
        toasted("该订单已提货");
        assertEquals(App.sound(R.raw.no), App.played());
        scan(a, HOST + "SinceCode?orderId=O1");
        opens(a, "myorderCodeDetail/O1");
    }

    @Test
    public void companyCodeOpensPaymentAndNamesTheCompanyAfterPaying() throws Exception {
        WXPayEntryActivity a = App.start();
        // A code of the form X12_34_Name opens payfor, with its three underscore-separated parts
        // as path segments.
        scan(a, "X12_34_Name");
        assertEquals(PAGE + "payfor/12/34/Name", App.url(a));
        App.bridge(a).wechatPay("{\"id\":\"7\",\"payType\":\"1\",\"totalPrice\":\"9.9\"}");
        // After wechatPay stores the order, handler message 2 calls goTo with payType, id, price
        // and, as the fourth argument, the name from the scanned code.
        App.send(a, 2, null);
        assertEquals("javascript:goTo('1','7','9.9','Name')", App.url(a));
    }
}
