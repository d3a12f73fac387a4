/*
 * Checks the JavaScript bridge that the page calls as android: login and logout, the share panel,
 * the scanner, payment results, back, loading, exit and location. Most bridge calls are followed
 * by App.idle so that work posted to the main looper runs before the assertions. Payment and
 * location results come back through the activity's callbacks and handler.
 */
package com.torbelor.shypark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.zxing.CaptureActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torbelor.shypark.javascript.JavaScriptBadge;
import com.torbelor.shypark.view.CustomProgressDialog;
import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String PAGE = "file:///android_asset/dist/index.html";

    /**
     * Builds order JSON in the form the page sends, with id 7, price 0.01 and a nested wxPost
     * block; payType is the only part that varies.
     */
    private static String order(String payType) {
        return "{\"id\":\"7\",\"payType\":\"" + payType + "\",\"title\":\"停车费\",\"totalPrice\":\"0.01\",\"body\":\"停车费\",\"tradeID\":\"T1\","
                + "\"wxPost\":{\"appid\":\"YOUR_WECHAT_APP_ID\",\"partnerid\":\"P\",\"prepayid\":\"W\",\"noncestr\":\"N\",\"timestamp\":\"1\",\"sign\":\"S\"}}";
    }

    /**
     * Builds a fresh row view from the adapter, with no recycled view, clicks it, and returns what
     * the grid's activity started.
     */
    private static Intent click(GridView g, int row) {
        g.getAdapter().getView(row, null, g).performClick();
        return shadowOf((Activity) g.getContext()).getNextStartedActivity();
    }

    @Test
    public void loginThenLogoutChangesWhatTheMessageMenuOpens() throws Exception {
        WXPayEntryActivity a = App.start();
        // login stores the Token from the JSON, which the message menu then reads; after logout
        // the menu falls back to the login route.
        App.bridge(a).login("{\"LoginName\":\"s\",\"Token\":\"staff-token\"}");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_message));
        assertEquals(PAGE + "#/information", App.url(a));
        App.bridge(a).logout();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_message));
        assertEquals(PAGE + "#/login", App.url(a));
    }

    @Test
    public void shareShowsTheListAndARowSendsTheIntentAndCloses() throws Exception {
        WXPayEntryActivity a = App.start();
        // The popup is a private field that already exists before share is called; it is read by
        // reflection so its grid can be inspected.
        Field f = WXPayEntryActivity.class.getDeclaredField("sharePopupWindow");
        f.setAccessible(true);
        PopupWindow w = (PopupWindow) f.get(a);
        GridView g = w.getContentView().findViewById(R.id.share_listview);
        App.bridge(a).share("园区", "欢迎", "http://x");
        App.idle();
        assertTrue(w.isShowing());
        // share offers five targets. Row 0 sends to the given package with the description and
        // link joined by a space, then closes the popup.
        assertEquals(5, g.getAdapter().getCount());
        assertEquals("新浪微博", g.getAdapter().getItem(0));
        Intent i = click(g, 0);
        assertEquals("com.sina.weibo", i.getPackage());
        assertEquals("欢迎 http://x", i.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(w.isShowing());
        // shareCode offers four targets; row 2 opens an smsto: intent that carries the code as
        // sms_body.
        App.bridge(a).shareCode("X12_34_Park");
        App.idle();
        assertTrue(w.isShowing());
        assertEquals(4, g.getAdapter().getCount());
        assertEquals("短信", g.getAdapter().getItem(2));
        assertEquals("邮件", g.getAdapter().getItem(3));
        i = click(g, 2);
        assertEquals("smsto:", i.getDataString());
        assertEquals("X12_34_Park", i.getStringExtra("sms_body"));
        assertFalse(w.isShowing());
        App.bridge(a).shareCode("X12_34_Park");
        App.idle();
        // cancelShare closes a popup that is still open.
        App.bridge(a).cancelShare();
        App.idle();
        assertFalse(w.isShowing());
    }

    @Test
    public void scanOpensTheScanner() throws Exception {
        WXPayEntryActivity a = App.start();
        // scan starts CaptureActivity.
        App.bridge(a).scan();
        App.idle();
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatPayCallsGoToOnSuccessAndToastsOnFailure() throws Exception {
        WXPayEntryActivity a = App.start();
        // wechatPay keeps the parsed order in the static JavaScriptBadge.wechatPayModel, which
        // later results read.
        App.bridge(a).wechatPay(order("wx"));
        App.idle();
        assertEquals("P", JavaScriptBadge.wechatPayModel.wxPost.partnerid);
        PayResp r = new PayResp();
        // A default PayResp has errCode 0, counted as success: the page is told through goTo with
        // payType, id and price.
        a.onResp(r);
        App.idle();
        assertTrue(App.url(a), App.url(a).startsWith("javascript:goTo('wx','7','0.01',"));
        // A user cancel shows the failure toast instead.
        r.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        a.onResp(r);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPayToastsWhenUnpaidAndFinishesOnBackAfter9000() throws Exception {
        WXPayEntryActivity a = App.start();
        // The payment attempt completes asynchronously here and ends in the failure toast; waitFor
        // drives the looper until that toast shows.
        App.bridge(a).aliPay(order("ali"));
        App.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Handler message 1 with resultStatus 9000 makes the page's goTo run; after that, back
        // finishes the activity.
        App.send(a, 1, Collections.singletonMap("resultStatus", "9000"));
        assertTrue(App.url(a), App.url(a).startsWith("javascript:goTo('ali','7','0.01',"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backExitAndLoadingCodes() throws Exception {
        WXPayEntryActivity a = App.start();
        JavaScriptBadge b = App.bridge(a);
        App.web(a).pushEntryToHistory(PAGE + "#/a");
        App.web(a).pushEntryToHistory(PAGE + "#/b");
        // back steps the WebView history back one entry, from #/b to #/a.
        b.back();
        App.idle();
        assertEquals(PAGE + "#/a", App.view(a).getUrl());
        // showLoading shows a CustomProgressDialog, and hideLoading dismisses that same dialog.
        b.showLoading();
        App.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CustomProgressDialog && d.isShowing());
        b.hideLoading();
        App.idle();
        assertFalse(d.isShowing());
        // exit finishes the activity.
        b.exit();
        App.idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLocationFixReachesTheBusCheckIn() throws Exception {
        WXPayEntryActivity a = App.start();
        // With the location permission granted, getLocation waits for a fix; the simulated GPS fix
        // is delivered when the looper idles.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        App.bridge(a).getLocation();
        App.idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        App.idle();
        // Once logged in as a rider, a scanned bus code verifies with that fix and the page
        // reaches #/busSuccess.
        App.bridge(a).login("{\"Token\":\"rider-token\"}");
        // Request code 0x1313 with the text under data is how these tests feed scan results to the
        // activity.
        a.onActivityResult(0x1313, Activity.RESULT_OK, new Intent().putExtra("data", "http://www.parkservice.example/x/classBus?id=B1"));
        App.waitFor(() -> App.url(a).equals(PAGE + "#/busSuccess"));
    }
}
