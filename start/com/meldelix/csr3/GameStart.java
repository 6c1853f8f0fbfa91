/*
 * Starts the game as Android and Unity do, with Robolectric playing Android: the manifest's
 * application class, then its launcher activity; then the game script named by the system
 * property game.script is played on a thread of its own, as Unity's C# scripts call the Java side
 * from the Unity thread, while this (Android's main) thread keeps running the main looper.
 * Between the script's steps this thread also plays the rest of Android's part (host): it runs
 * the activities that the app starts and ends the ones that finish. The script is JavaScript, run
 * by Rhino; it sees the launched activity as `activity`, and has print(value), sleep(ms),
 * waitFor(condition), onMain(function), which runs the function on the main thread and waits for
 * it, and the android package.
 */
package com.meldelix.csr3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private static final String PREAMBLE =
            "var android = Packages.android;\n"
            + "function print(value) { java.lang.System.out.println(String(value)); }\n"
            + "function sleep(ms) { java.lang.Thread.sleep(ms); }\n"
            + "function waitFor(condition) { while (!condition()) { sleep(50); } }\n"
            + "function onMain(fn) { var result = new java.util.concurrent.FutureTask(function () { fn(); return null; });"
            + " new android.os.Handler(android.os.Looper.getMainLooper()).post(result); result.get(); }\n";

    /** The activities that the app started, while they run. */
    private static final List<ActivityController<? extends Activity>> sRunning = new ArrayList<>();

    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * Android's part between two of the app's steps: runs each activity that the app started (an
     * intent for another app, such as a click-through, is only printed) and ends each that finished.
     */
    public static synchronized void host() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("Android opens " + intent.getData());
            } else {
                sRunning.add(Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
            }
        }
        for (Iterator<ActivityController<? extends Activity>> it = sRunning.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /** The running activity of that class that started last, or null. */
    public static synchronized Activity running(Class<?> activityClass) {
        for (int i = sRunning.size() - 1; i >= 0; i--) {
            if (sRunning.get(i).get().getClass() == activityClass) {
                return sRunning.get(i).get();
            }
        }
        return null;
    }

    @Test
    public void play() throws Throwable {
        String script = System.getProperty("game.script");
        Activity activity = launch();
        System.out.println("started " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", then " + activity.getClass().getName());
        Throwable[] failure = new Throwable[1];
        Thread unity = new Thread(() -> {
            Context cx = Context.enter();
            try (Reader reader = new FileReader(script)) {
                cx.setOptimizationLevel(-1);
                cx.setApplicationClassLoader(GameStart.class.getClassLoader());
                ImporterTopLevel scope = new ImporterTopLevel(cx);
                ScriptableObject.putProperty(scope, "activity", Context.javaToJS(activity, scope));
                cx.evaluateString(scope, PREAMBLE, "preamble", 1, null);
                cx.evaluateReader(scope, reader, script, 1, null);
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                Context.exit();
            }
        }, "UnityMain");
        unity.start();
        while (unity.isAlive()) {
            host();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            unity.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
