/*
 * End-to-end checks of the splash screen and the main screen: the splash countdown and jump link,
 * loading of the bundled page and its cover, back-button handling by route, the options menu, and
 * how link schemes are routed. Each test starts from App.start or from a fresh splash activity.
 * Time moves forward by idling the main looper's clock.
 */
package com.torbelor.shypark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.torbelor.shypark.util.SpUtil;
import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String PAGE = "file:///android_asset/dist/index.html";

    /**
     * Advances the paused main looper's clock by ms and runs everything that falls due, so timers
     * fire without real waiting.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void splashCountsDownThenOpensTheMainScreenOnce() {
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        TextView second = index.findViewById(R.id.index_second_textview);
        // The label drops by one each second: 2s after 1000 ms and 1s after 2000 ms. The main
        // screen starts only at 3000 ms, and the splash then finishes itself.
        wait(1000);
        assertEquals("2s", second.getText().toString());
        wait(1000);
        assertEquals("1s", second.getText().toString());
        assertNull(shadowOf(index).getNextStartedActivity());
        wait(1000);
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertTrue(index.isFinishing());
        // Clicking jump starts the main screen at once; idling 5000 ms more shows that the
        // countdown doesn't start it a second time.
        IndexActivity jumped = Robolectric.setupActivity(IndexActivity.class);
        jumped.findViewById(R.id.index_jump_textview).performClick();
        assertNotNull(shadowOf(jumped).getNextStartedActivity());
        wait(5000);
        assertNull(shadowOf(jumped).getNextStartedActivity());
        // After back is pressed and the splash is destroyed before the countdown ends, nothing
        // starts when the 3000 ms pass.
        ActivityController<IndexActivity> left = Robolectric.buildActivity(IndexActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        wait(3000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void mainScreenLoadsThePageAndHidesTheCover() throws Exception {
        // The device id is set first so the page-finished hook can be checked for the exact value
        // it passes to the page.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        WXPayEntryActivity a = App.start();
        assertEquals(PAGE, App.url(a));
        // The web client callbacks are invoked by hand: page start shows a dialog, and page finish
        // runs setDeviceID with the id.
        App.web(a).getWebViewClient().onPageStarted(App.view(a), PAGE, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        App.web(a).getWebViewClient().onPageFinished(App.view(a), PAGE);
        assertEquals("javascript:setDeviceID('dev42')", App.url(a));
        // The cover layout is still shown right after the page finishes and is gone 600 ms later.
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_layout).getVisibility());
        wait(600);
        assertEquals(View.GONE, a.findViewById(R.id.content_layout).getVisibility());
        // Handler message 80 must close the dialog shown at page start.
        App.send(a, 80, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnAHomeRouteAsksTwiceElsewhereGoesBack() {
        WXPayEntryActivity a = App.start();
        // Two history entries let the WebView go back, so on a non-home route back calls goBack
        // once instead of exiting.
        App.web(a).pushEntryToHistory(PAGE + "#/?");
        App.web(a).pushEntryToHistory(PAGE + "#/parking");
        a.onBackPressed();
        assertEquals(1, App.web(a).getGoBackInvocations());
        // On a home route such as #/my? the first back only shows the exit-confirm toast, and the
        // second finishes the activity.
        App.view(a).loadUrl(PAGE + "#/my?");
        a.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        WXPayEntryActivity b = App.start();
        // On the login route a single back press finishes the activity directly.
        App.view(b).loadUrl(PAGE + "#/login");
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void optionsMenuOpensMessagesOrLoginAndRestartsTheScreen() {
        WXPayEntryActivity a = App.start();
        // Without a stored Token the message item opens the login route; with a Token it opens the
        // information route.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_message));
        assertEquals(PAGE + "#/login", App.url(a));
        SpUtil.putString("Token", "staff-token");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_message));
        assertEquals(PAGE + "#/information", App.url(a));
        assertFalse(a.isFinishing());
        // The home item starts a new main activity and finishes the current one.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_home));
        assertEquals(WXPayEntryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksCallAfterAskingAndLoadTheRest() {
        WXPayEntryActivity a = App.start();
        // CALL_PHONE is granted so the confirm path reaches startActivity. A tel: link opens a
        // dialog, and nothing starts until its positive button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        App.web(a).getWebViewClient().shouldOverrideUrlLoading(App.view(a), "tel:10086");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(a).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        // The call intent carries the link unchanged as its data.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        App.web(a).getWebViewClient().shouldOverrideUrlLoading(App.view(a), "android:///android_asset/dist/index.html#/my");
        assertEquals("file:///android_asset/dist/index.html#/my", App.url(a));
        // A path that climbs out of dist with .. isn't loaded. An http link opens outside the
        // WebView as an intent whose data is the link. The last loaded URL stays on #/my through
        // both.
        App.web(a).getWebViewClient().shouldOverrideUrlLoading(App.view(a), "android:///android_asset/dist/../../data/x");
        App.web(a).getWebViewClient().shouldOverrideUrlLoading(App.view(a), "http://www.parkservice.example/news");
        assertEquals("file:///android_asset/dist/index.html#/my", App.url(a));
        assertEquals("http://www.parkservice.example/news", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
