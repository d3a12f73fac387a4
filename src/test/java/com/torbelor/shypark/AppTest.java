package com.torbelor.shypark;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void mainScreenLoadsThePageAndHidesTheCover() throws Exception {
        WXPayEntryActivity a = App.start();
        assertEquals("file:///android_asset/dist/index.html", App.url(a));
        App.web(a).getWebViewClient().onPageFinished(App.view(a), App.url(a));
        assertTrue(App.url(a).startsWith("javascript:setDeviceID('"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_layout).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(View.GONE, a.findViewById(R.id.content_layout).getVisibility());
    }
}
