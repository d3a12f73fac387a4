/*
 * Robolectric tests of the update check seen after WXPayEntryActivity starts. A newer version
 * shows a popup whose update button closes it, shows a ProgressDialog and writes the apk. It then
 * starts an install, or the unknown-sources settings screen when installs may not be requested. An
 * installed version of 1.1 shows no popup, and dismiss only closes it. main starts the activity
 * through App.start, advances the main looper eight seconds and, when asked, waits until a popup
 * shows; shown returns the latest popup only while it is showing.
 */
package com.torbelor.shypark;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    private static PopupWindow shown() {
        PopupWindow p = shadowOf(getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    private static WXPayEntryActivity main(boolean popup) throws Exception {
        WXPayEntryActivity a = App.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        if (popup) {
            App.waitFor(() -> shown() != null);
        }
        return a;
    }

    @Test
    public void newerVersionPopupUpdateDownloadsAndInstalls() throws Exception {
        // The whole flow runs twice because the started intent depends on whether package-install
        // requests are allowed.
        for (boolean allowed : new boolean[]{true, false}) {
            shadowOf(getApplication().getPackageManager()).setCanRequestPackageInstalls(allowed);
            WXPayEntryActivity a = main(true);
            PopupWindow p = shown();
            assertEquals("版本:1.1", ((TextView) p.getContentView().findViewById(R.id.popupwindow_version_name)).getText().toString());
            File apk = new File(a.getExternalFilesDir(null), "shypark.apk");
            // This removes any apk left by the first pass, so the byte comparison below proves a
            // fresh download.
            apk.delete();
            p.getContentView().findViewById(R.id.popupwindow_version_update).performClick();
            assertFalse(p.isShowing());
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            // The apk bytes are compared only after an activity has started, which relies on the
            // install or settings intent being started once the file is fully written.
            App.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/shypark.apk")), Files.readAllBytes(apk.toPath()));
            Intent i = shadowOf(a).getNextStartedActivity();
            if (allowed) {
                assertEquals(Intent.ACTION_VIEW, i.getAction());
                assertEquals("application/vnd.android.package-archive", i.getType());
            } else {
                assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, i.getAction());
                assertEquals("package:com.torbelor.shypark", i.getDataString());
            }
        }
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // This sets the installed versionName to the version the popup shows in the first test, so
        // no newer version should be found.
        shadowOf(getApplication().getPackageManager()).getInternalMutablePackageInfo("com.torbelor.shypark").versionName = "1.1";
        main(false);
        // Because main(false) does not wait for a popup, a real two-second sleep followed by
        // App.idle gives background work time to finish before the check that nothing appeared.
        Thread.sleep(2000);
        App.idle();
        assertNull(shown());
    }

    @Test
    public void dismissOnlyClosesThePopup() throws Exception {
        WXPayEntryActivity a = main(true);
        shown().getContentView().findViewById(R.id.popupwindow_version_dismiss).performClick();
        Thread.sleep(500);
        App.idle();
        assertNull(shown());
        // These three checks confirm that dismiss neither opened a download dialog, nor wrote the
        // apk, nor launched an installer.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(new File(a.getExternalFilesDir(null), "shypark.apk").exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
