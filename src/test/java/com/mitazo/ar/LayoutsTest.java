/*
 * Inflates every XML file in src/main/res/layout with an AppTheme-wrapped inflater, collecting
 * every failure so that one run lists all broken layouts. The custom progress views are then built
 * in code, measured and drawn into a bitmap canvas. PullDoorView gets synthetic touch events, and
 * its vertical scroll offset is checked after each gesture.
 */
package com.mitazo.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.widget.CircleProgressView;
import com.albeno.ar.widget.PullDoorView;
import com.albeno.ar.widget.RoundProgressView;
import com.albeno.ar.widget.ScaleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Every layout of the app inflates with the widget classes its tags name; widgets made in code work too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() {
        // Wrapped in AppTheme, so theme attributes used by the layouts resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // Resolved against the working directory, so the test must run from the module root;
        // list() returns null otherwise.
        String[] names = new File("src/main/res/layout").list();
        // More than 80 files guards against reading an empty or wrong directory.
        assertTrue(names.length > 80);
        for (String file : names) {
            // The resource name is the file name without ".xml": "foo.xml" becomes "foo".
            String name = file.replace(".xml", "");
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                // With a parent but attachToRoot false, the root's layout params resolve without
                // the view being added anywhere.
                inflater.inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; an Error still stops the test at once.
                failed.add(name + ": " + e);
            }
        }
        // Comparing with an empty list prints every failure in the assertion message.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void progressViewsMadeInCodeMeasureAndDraw() {
        Context context = RuntimeEnvironment.getApplication();
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        // wrap_content on both sides: the circle takes its circle_width size
        CircleProgressView circle = new CircleProgressView(context);
        // Width at most 300 and height unspecified.
        circle.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals((int) context.getResources().getDimension(R.dimen.circle_width), circle.getMeasuredWidth());
        circle.updateSweepValue(25);
        circle.draw(canvas);
        // These two views are only laid out at 300×300 and drawn; the test passes if nothing
        // throws.
        for (View view : new View[] {new RoundProgressView(context), new ScaleView(context)}) {
            view.layout(0, 0, 300, 300);
            view.draw(canvas);
        }
    }

    @Test
    public void pullDoorShowsItsImageAndEndsAGestureItsParentTakesOver() {
        // Only create() runs; the activity serves as the view's context.
        PullDoorView door = new PullDoorView(Robolectric.buildActivity(HomeActivity.class).create().get());
        door.setBgImage(R.drawable.circle_full);
        assertNotNull(((ImageView) door.getChildAt(0)).getDrawable());

        door.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 50, 0));
        // Down at y 50, then a move to y 20: 30 pixels upward, so scrollY becomes 30.
        door.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 20, 0));
        assertEquals(30, door.getScrollY());
        // the parent intercepts: a short push snaps back, and the next gesture starts afresh
        door.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 0, 20, 0));
        assertEquals(0, door.getScrollY());
        // A new down at y 80 and a move to y 60 give scrollY 20, measured from this down point,
        // not from the cancelled gesture.
        door.onTouchEvent(MotionEvent.obtain(30, 30, MotionEvent.ACTION_DOWN, 0, 80, 0));
        door.onTouchEvent(MotionEvent.obtain(30, 40, MotionEvent.ACTION_MOVE, 0, 60, 0));
        assertEquals(20, door.getScrollY());
    }
}
