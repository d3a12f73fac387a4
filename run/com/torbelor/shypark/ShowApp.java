/*
 * Runs the app's start-up path under Robolectric and prints what each screen shows, with no
 * assertions. The splash screen is set up first, and its two texts are printed once per simulated
 * second for three seconds. The activity the splash starts is then rebuilt from the captured
 * intent. The main screen is printed at three moments: while the page loads, after the
 * page-finished callback has run, and after two more seconds. Time moves only when wait advances
 * the main looper, so every delay here is simulated rather than slept.
 */
package com.torbelor.shypark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app under Robolectric, with the park service stand-in up, and prints what the user
 * sees on each screen: mvn -B test -Dtest=ShowApp
 */
@RunWith(RobolectricTestRunner.class)
public class ShowApp {

    @Test
    public void show() throws Exception {
        parkservice.ParkServer.start();
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        for (int i = 0; i < 3; i++) {
            System.out.println("splash: " + text(index, R.id.index_second_textview) + ", " + text(index, R.id.index_jump_textview));
            wait(1000);
        }
        // By now the splash has had three simulated seconds; the shadow recorded the intent it
        // passed to startActivity instead of launching anything.
        Intent next = shadowOf(index).getNextStartedActivity();
        System.out.println("splash opens " + next.getComponent().getShortClassName());
        // Building with the captured intent gives the main screen the same extras the splash sent;
        // visible() attaches the window so the visibility checks below reflect the laid-out
        // screen.
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, next).setup().visible().get();
        final ViewPager pager = (ViewPager) a.findViewById(R.id.content_viewpager);
        show(a, "main screen, page loading");
        // The advert count is read from this adapter below, so the test waits until one has been
        // set.
        App.waitFor(() -> pager.getAdapter() != null);
        // Calls the page-finished callback by hand with the current web view and URL, so the
        // screen acts as if loading had ended.
        App.web(a).getWebViewClient().onPageFinished(App.view(a), App.url(a));
        wait(600);
        show(a, "page finished, " + pager.getAdapter().getCount() + " adverts");
        wait(2000);
        show(a, "after the adverts");
    }

    private static void show(WXPayEntryActivity a, String stage) {
        System.out.println(stage + ": title " + a.getSupportActionBar().getTitle() + ", page " + App.url(a)
                + ", start cover " + shown(a, R.id.content_layout) + ", advert carousel " + shown(a, R.id.content_viewpager)
                + ", web page " + shown(a, R.id.content_webview));
    }

    private static String shown(WXPayEntryActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE ? "shows" : "hidden";
    }

    private static String text(IndexActivity index, int id) {
        return ((TextView) index.findViewById(id)).getText().toString();
    }

    /**
     * idleFor moves the main looper's clock forward by ms and runs each task that falls due in
     * that span.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
