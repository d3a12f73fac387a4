/*
 * Test helper that boots the app through its splash screen and exposes the main screen's
 * internals. start launches the fake ParkServer and hooks Robolectric's media player shadows so
 * every created player is recorded. It then clicks the splash jump link and builds the main
 * activity from the intent that the click started. The other methods read the recorded players,
 * the inner WebView's shadow and its JavaScript interface, or drive the main looper. Call start
 * first in each test, as it resets the player list.
 */
package com.torbelor.shypark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbelor.shypark.javascript.JavaScriptBadge;
import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import parkservice.ParkServer;

/** Starts the app as a user does (splash, then its jump) and reaches into the main screen. */
public class App {
    /**
     * Players created since the last start, oldest first; played and released read this list.
     */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    public static WXPayEntryActivity start() {
        ParkServer.start();
        players.clear();
        // Maps a raw resource descriptor to a key built from its start offset, so the DataSource
        // built by sound(id) matches the one a player received for that resource.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        // Every source reports a 100 ms duration and no preparation delay, so a started sound
        // completes after 100 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Runs the splash screen through create, start and resume before the jump link is clicked.
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        index.findViewById(R.id.index_jump_textview).performClick();
        Intent next = shadowOf(index).getNextStartedActivity();
        // The main activity gets the exact intent the splash screen started, then runs its full
        // setup.
        return Robolectric.buildActivity(WXPayEntryActivity.class, next).setup().get();
    }

    /** The sound that plays now, or null. */
    public static DataSource played() {
        // Only the newest player counts, and only while it is in the STARTED state.
        ShadowMediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
        return last != null && last.getState() == ShadowMediaPlayer.State.STARTED ? last.getDataSource() : null;
    }

    public static boolean released() {
        // True when every recorded player is in END; also true when no player was created.
        return players.stream().allMatch(p -> p.getState() == ShadowMediaPlayer.State.END);
    }

    public static DataSource sound(int id) throws Exception {
        android.content.res.AssetFileDescriptor fd = org.robolectric.RuntimeEnvironment.getApplication().getResources().openRawResourceFd(id);
        fd.close();
        return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    /** The system WebView inside the X5 one. */
    public static android.webkit.WebView view(WXPayEntryActivity a) {
        // Its shadow is what records loads, history and the registered JavaScript interface for
        // the helpers below.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.content_webview)).getView();
    }

    public static ShadowWebView web(WXPayEntryActivity a) {
        return shadowOf(view(a));
    }

    public static JavaScriptBadge bridge(WXPayEntryActivity a) {
        // The page's bridge object, as registered under the name android.
        return (JavaScriptBadge) web(a).getJavascriptInterface("android");
    }

    public static String url(WXPayEntryActivity a) {
        return web(a).getLastLoadedUrl();
    }

    public static void send(WXPayEntryActivity a, int what, Object obj) throws Exception {
        // mHandler is private, so reflection reaches it; the idle call below handles the message
        // before send returns.
        Field f = WXPayEntryActivity.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        ((Handler) f.get(a)).sendMessage(Message.obtain(null, what, obj));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of a 20 ms sleep plus a looper idle, about 10 s in all, so server
        // answers from other threads get delivered on the main looper.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more after the loop, so a condition that became true on the last idle still
        // passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
