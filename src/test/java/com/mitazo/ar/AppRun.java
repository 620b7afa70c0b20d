package com.mitazo.ar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: one backend stand-in for the whole run, the
 * "base_url" setting pointing at it, activities started and followed through the intents they
 * start, and a report of the screen reached (texts, ids, a PNG under target/).
 */
public final class AppRun {
    private static BackendServer server;

    private AppRun() {
    }

    /**
     * Starts the backend stand-in once and points the app's setting at it. As a phone does, the
     * host gives the installed package its signing certificate.
     */
    public static BackendServer backend() {
        if (server == null) {
            // Port 0 lets the system pick a free port. The server is kept for the whole JVM, so
            // every test shares it.
            server = BackendServer.start(0);
        }
        Context app = RuntimeEnvironment.getApplication();
        // The certificate and base_url are set on every call because each test starts with fresh
        // package info and preferences.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
            new Signature[] {new Signature("3082016a")};
        // commit writes synchronously, so the setting is stored before any activity starts.
        prefs().edit().putString("base_url", server.getBaseUrl()).commit();
        return server;
    }

    /** What the SDK calls after a passed key check; waits for the app init Home then fetches. */
    public static void passKeyCheck(com.albeno.ar.activity.HomeActivity home) {
        home.onIdealKeyAuth(0);
        // Gives the init request 8 s of looper runs to answer. Otherwise the test fails here.
        if (!waitFor(() -> home.getAppInitInfo() != null, 8000)) {
            throw new AssertionError("no app init");
        }
    }

    public static android.content.SharedPreferences prefs() {
        // The app's own preference file. base_url and the splash and upgrade flags used by the
        // tests live here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("hande_ar_sp", Context.MODE_PRIVATE);
    }

    /** Starts the activity of the intent and follows every activity started after it. */
    public static Activity follow(Intent intent) {
        Activity current = launch(intent);
        // At most 10 hops, so activities that keep starting each other cannot loop forever. A
        // start after the tenth is left unfollowed.
        for (int hops = 0; hops < 10; hops++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            current = launch(next);
        }
        return current;
    }

    public static Activity launch(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the activity is on
            // screen.
            controller = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        idle();
        return controller.get();
    }

    public static void idle() {
        // Five rounds with short sleeps let work posted from background threads reach the main
        // looper. The last idle runs what arrived during the final sleep.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(60);
            } catch (InterruptedException ignored) {
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to timeoutMs, running the main looper, until the condition holds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    /** Visible texts of the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, false);
        return out;
    }

    /** Entry names of the visible views with an id, clickable ones marked with '*'. */
    public static List<String> ids(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out, true);
        return out;
    }

    private static void collect(View view, List<String> out, boolean ids) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only app resource ids (package 0x7f). Framework ids and generated ids are skipped.
        if (ids && view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            out.add(view.getResources().getResourceEntryName(view.getId()) + (view.isClickable() ? "*" : ""));
        } else if (!ids && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, ids);
            }
        }
    }

    /** Prints the screen reached and saves it as target/screen-<name>.png. */
    public static File report(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // A window never laid out has size 0. 480x800 keeps createBitmap from failing on a zero
        // size.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory. target/ must already exist or FileOutputStream
        // throws.
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== screen " + name + ": " + activity.getClass().getName());
        System.out.println("   texts: " + texts(activity));
        System.out.println("   ids:   " + ids(activity));
        System.out.println("   png:   " + file.getAbsolutePath());
        return file;
    }
}
