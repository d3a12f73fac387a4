/*
 * Robolectric tests of two view helpers, each run against an IndexActivity that JUnit builds anew
 * for every test instance. In ChooseParkPopupWindow, the list shows park names in order, colors
 * the selected row yellow and the others white, and reports the clicked position. The displayer
 * from ImageLoaderConfig.getDisplayImageOptions scales a bitmap to a given width.
 */
package com.torbelor.shypark;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.torbelor.shypark.model.ParkModel;
import com.torbelor.shypark.util.imageloader.ImageLoaderConfig;
import com.torbelor.shypark.view.ChooseParkPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity a = Robolectric.buildActivity(IndexActivity.class).setup().get();

    private static ParkModel park(String name) {
        ParkModel p = new ParkModel();
        p.ParkName = name;
        return p;
    }

    @Test
    public void parkListHighlightsSelectedRowAndReportsClicks() {
        ChooseParkPopupWindow w = new ChooseParkPopupWindow(a);
        w.setDatas(asList(park("North"), park("South")));
        // addMoreDatas appends after the rows from setDatas, so East is expected at position 2.
        w.addMoreDatas(asList(park("East")));
        w.setSelected(1);
        int[] clicked = {-1};
        // The one-element array lets the lambda record the position, because locals captured by a
        // lambda must be effectively final.
        w.setOnItemClickListener((v, position) -> clicked[0] = position);
        View root = w.getContentView();
        // The content view is never shown on screen, so it is measured and laid out by hand, 250
        // pixels wide and at most 2000 tall. Without a layout pass the RecyclerView creates no
        // child rows to count.
        root.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 250, root.getMeasuredHeight());
        RecyclerView list = root.findViewById(R.id.popupwindow_park_recyclerview);
        assertEquals(3, list.getChildCount());
        String[] names = {"North", "South", "East"};
        for (int i = 0; i < 3; i++) {
            TextView row = (TextView) list.getChildAt(i);
            assertEquals(names[i], row.getText().toString());
            assertEquals(a.getResources().getColor(i == 1 ? R.color.yellow : R.color.white), row.getCurrentTextColor());
        }
        list.getChildAt(2).performClick();
        assertEquals(2, clicked[0]);
    }

    @Test
    public void displayerScalesBitmapToWidthKeepingAspect() {
        ImageView view = new ImageView(a);
        // Worked case: an 800x600 bitmap scaled to width 400 becomes 400x300, which keeps the 4:3
        // ratio.
        ImageLoaderConfig.getDisplayImageOptions(true, 400).getDisplayer()
                .display(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), new ImageViewAware(view), LoadedFrom.NETWORK);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }
}
