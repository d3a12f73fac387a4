/*
 * Checks how a file request from the page is answered: onShowFileChooser opens a PhotoPopupWindow
 * whose rows pick from the album or take a photo, each behind a permission check. The page's
 * callback then receives either one file Uri or null. A fresh main activity is built before each
 * test.
 */
package com.torbelor.shypark;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torbelor.shypark.view.PhotoPopupWindow;
import com.torbelor.shypark.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Rebuilt by start before each test.
     */
    private WXPayEntryActivity a;
    private List<Uri> got;

    @Before
    public void start() {
        a = App.start();
    }

    private PopupWindow ask() {
        got = new ArrayList<>();
        // The callback records only the first Uri, or null when the chooser is answered with
        // nothing.
        App.web(a).getWebChromeClient().onShowFileChooser(App.view(a), v -> got.add(v == null ? null : v[0]), null);
        App.idle();
        // The photo window is the newest popup the application has shown.
        return shadowOf(getApplication()).getLatestPopupWindow();
    }

    private Intent pick(int row) {
        PopupWindow w = ask();
        ListView l = w.getContentView().findViewById(R.id.photo_listview);
        // Row 0 is the album and row 1 the camera; clicking either closes the window before the
        // started intent is read.
        l.getAdapter().getView(row, null, l).performClick();
        assertFalse(w.isShowing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void fileRequestShowsThePhotoWindow() {
        PopupWindow w = ask();
        assertTrue(w instanceof PhotoPopupWindow);
        assertTrue(w.isShowing());
        assertTrue(got.isEmpty());
    }

    @Test
    public void albumReturnsThePickedFile() throws Exception {
        pick(0);
        a.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new int[]{0, 0});
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, i.getAction());
        assertEquals("image/*", i.getType());
        // An OK result under request code 0x1211 adds nothing to the callback, as the single entry
        // asserted at the end shows.
        a.onActivityResult(0x1211, RESULT_OK, new Intent().setData(Uri.parse("content://photo.test/8")));
        File f = File.createTempFile("pic", ".jpg");
        Uri uri = Uri.parse("content://photo.test/7");
        // The picked content Uri resolves through a cursor whose _data column holds a real temp
        // file path, and the page receives that file as a file Uri.
        RoboCursor c = new RoboCursor();
        c.setColumnNames(asList("_data", "_id"));
        c.setResults(new Object[][]{{f.getPath(), 7}});
        shadowOf(a.getContentResolver()).setCursor(uri, c);
        shadowOf(a).receiveResult(i, RESULT_OK, new Intent().setData(uri));
        assertEquals(singletonList(Uri.fromFile(f)), got);
    }

    @Test
    public void cameraReturnsTheSavedPhoto() {
        // With every permission granted, row 1 starts ACTION_IMAGE_CAPTURE; the bitmap returned
        // under data is written to a file, and the callback's Uri points to that file.
        shadowOf(getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Intent i = pick(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        shadowOf(a).receiveResult(i, RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(1, got.size());
        assertTrue(new File(got.get(0).getPath()).exists());
    }

    @Test
    public void deniedPermissionToastsAndGivesNull() {
        pick(0);
        // Results of -1 mean PERMISSION_DENIED: a storage denial shows a toast and answers the
        // page with null, and a camera denial does the same.
        a.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new int[]{-1, -1});
        assertEquals("请开读存储权限", getTextOfLatestToast());
        assertEquals(singletonList(null), got);
        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        pick(1);
        a.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{-1});
        assertEquals("请开启摄像头权限", getTextOfLatestToast());
        assertEquals(singletonList(null), got);
    }

    @Test
    public void cancelGivesNull() {
        PopupWindow w = ask();
        // The cancel button closes the window and still answers the callback, with null.
        w.getContentView().findViewById(R.id.photo_cancel).performClick();
        assertFalse(w.isShowing());
        assertEquals(singletonList(null), got);
    }

    @Test
    public void resultNotOkGivesNull() {
        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // A cancelled activity result also answers the callback with null.
        shadowOf(a).receiveResult(pick(0), RESULT_CANCELED, null);
        assertEquals(singletonList(null), got);
    }
}
