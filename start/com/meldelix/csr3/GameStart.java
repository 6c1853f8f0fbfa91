/*
 * Starts the game as Android and Unity do, with Robolectric playing Android: the manifest's
 * application class, then its launcher activity; then the game script named by the system
 * property game.script is played on a thread of its own, as Unity's C# scripts call the Java side
 * from the Unity thread, while this (Android's main) thread keeps running the main looper.
 * The script is JavaScript, run by Rhino; it sees the launched activity as `activity`, and has
 * print(value), sleep(ms) and the android package.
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

import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private static final String PREAMBLE =
            "var android = Packages.android;\n"
            + "function print(value) { java.lang.System.out.println(String(value)); }\n"
            + "function sleep(ms) { java.lang.Thread.sleep(ms); }\n";

    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            unity.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
