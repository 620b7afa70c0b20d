package com.mitazo.ar;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Every layout of the app inflates with the widget classes its tags name. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() {
        // The layouts are inflated under the app theme so that theme attributes inside them
        // resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The relative path resolves against the working directory, so the test has to run from
        // the module root. If the folder is missing, list() returns null.
        String[] names = new File("src/main/res/layout").list();
        // If only a few files are found, the path is wrong, and the loop would otherwise pass with
        // almost nothing checked.
        assertTrue(names.length > 80);
        for (String file : names) {
            String name = file.replace(".xml", "");
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            try {
                // The parent supplies layout params without attaching the view. Failures are
                // collected so that one run names every broken layout.
                inflater.inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
