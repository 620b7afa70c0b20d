/*
 * Runs the app start through ActivityMain and checks where it leads. With no saved pre_show_splash
 * value the guide comes first and its back control leads on to Home; with the value false, Home
 * opens directly. Each test prepares the backend, follows the started intents through AppRun, and
 * waits for Home's overlay.
 */
package com.mitazo.ar;

import android.app.Activity;
import android.content.Intent;

import com.albeno.ar.activity.ActivityMain;
import com.albeno.ar.activity.GuidePictureActivity;
import com.albeno.ar.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start as Android runs it: the launcher, the guide on a first start, then Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() {
        // Prepared before each start because Home loads its content from it.
        AppRun.backend();
    }

    @Test
    public void firstStartShowsTheGuideThenHome() {
        // No pre_show_splash value is written here, so the first-start path is taken.
        Activity guide = AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        assertEquals(GuidePictureActivity.class, guide.getClass());
        AppRun.report(guide, "guide");

        guide.findViewById(R.id.tv_weather_guide_back).performClick();
        Activity home = AppRun.follow(shadowOf(guide).getNextStartedActivity());
        assertEquals(HomeActivity.class, home.getClass());
        showsOverlay(home, "home");
    }

    @Test
    public void laterStartGoesStraightHome() {
        AppRun.prefs().edit().putBoolean("pre_show_splash", false).commit();
        Activity home = AppRun.follow(new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        assertEquals(HomeActivity.class, home.getClass());
        showsOverlay(home, "home-later");
    }

    /** Home shows its overlay: the works of the Discover tab and the tabs. */
    private static void showsOverlay(Activity home, String name) {
        // Polls for up to 8000 ms, because the random-content view is null until Home has loaded
        // its Discover content.
        assertTrue(AppRun.waitFor(() -> home.findViewById(R.id.iv_item_random_content) != null, 8000));
        assertTrue(home.findViewById(R.id.iv_home_overlay_set).isShown());
        AppRun.report(home, name);
    }
}
