/*
 * Starts the app's launcher activity against a local protocol stub server, waits until the privacy
 * agreement pop is shown, then prints and saves a text outline of the window's view tree and,
 * where pixels can be drawn, a PNG screenshot under target/start. The outer test picks
 * Robolectric's graphics mode for the host and runs the inner Screen class through a nested
 * JUnitCore, so the property is set before that class's Robolectric environment starts. Nested
 * failures are printed with their traces, because JUnitCore only returns them in its Result.
 */
package com.ralrario.insapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrario.foundation.common.AppConfig;
import com.ralrario.foundation.view.PrivacyAgreementPop;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import protocolserver.ProtocolServer;

/**
 * The README's start command: `mvn -B -ntp test -Dtest=AppStart` starts the app and shows its screen.
 * Robolectric draws real pixels only with its native graphics, which it ships for x86_64 Linux, macOS
 * and Windows; elsewhere (Arm Linux) the screen is described but not drawn.
 */
public class AppStart {

    /**
     * True unless the host is Linux on an arch other than amd64 or x86_64: any non-Linux OS draws,
     * while Linux on aarch64, for example, gives false.
     */
    static final boolean DRAWS = !System.getProperty("os.name").toLowerCase().contains("linux")
            || System.getProperty("os.arch").matches("amd64|x86_64");

    @Test
    public void start() {
        // Set before runClasses, because the nested Robolectric run reads this property when it
        // sets up its environment.
        System.setProperty("robolectric.graphicsMode", DRAWS ? "NATIVE" : "LEGACY");
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        assertTrue(result.wasSuccessful());
    }

    /**
     * The fixed 360 by 640 dp xhdpi qualifiers give the same outline coordinates and screenshot
     * size on every host: at xhdpi's density of 2 that is 720 by 1280 px.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {

        @Test
        public void show() throws Exception {
            // The stub answers from stubs/protocol.json, and its base URL is put into AppConfig
            // before the launcher activity starts, so requests made at start-up reach the stub;
            // the finally block stops it even when an assertion fails.
            ProtocolServer server = ProtocolServer.start(new File("stubs/protocol.json"));
            try {
                AppConfig.setBaseUrl(server.baseUrl());
                Context app = RuntimeEnvironment.getApplication();
                // The launcher activity is looked up through the package manager from the
                // manifest, so the run follows whichever activity the app declares as its entry.
                Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Class<? extends Activity> launcherClass =
                        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
                View decor = activity.getWindow().getDecorView();
                // The check gives null until find sees the shown pop, and TRUE afterwards.
                com.ralrario.insapp.testing.Rn.await(() -> find(decor) ? Boolean.TRUE : null);
                // Two more seconds of main-looper time run the tasks that fall due after the pop
                // appears, before the tree is captured.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

                StringBuilder text = new StringBuilder("Screen of " + activity.getClass().getName() + "\n");
                describe(decor, 0, text);
                System.out.print(text);
                File dir = new File("target/start");
                dir.mkdirs();
                // Written as UTF-8 so non-ASCII view text in the outline survives.
                Files.write(new File(dir, "screen.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
                if (DRAWS) {
                    // The bitmap takes the decor's laid-out size and decor.draw renders the whole
                    // hierarchy into it; PNG is lossless, so the quality value 100 has no effect.
                    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                    decor.draw(new Canvas(bitmap));
                    try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("Screenshot: " + new File(dir, "screen.png").getAbsolutePath());
                }
                // Checked again after the capture, so the run fails if the pop had gone by then.
                assertTrue("the agreement popup shows", find(decor));
            } finally {
                server.stop();
            }
        }

        /**
         * Depth-first search for a PrivacyAgreementPop whose isShown is true, which requires it
         * and every ancestor to be visible and attached to a window.
         */
        private static boolean find(View view) {
            if (view instanceof PrivacyAgreementPop && view.isShown()) {
                return true;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    if (find(((ViewGroup) view).getChildAt(i))) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Writes one line per visible view, indented two spaces per level, with its simple class
         * name, the id's entry name, any quoted text and its position and size; an invisible or
         * gone view is skipped together with its whole subtree.
         */
        private static void describe(View view, int depth, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            // Resource ids sit above 0xFFFFFF because of their package byte, while ids from
            // View.generateViewId and NO_ID stay at or below it and have no entry name to look up.
            if (view.getId() > 0xFFFFFF) {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            }
            // getX and getY are relative to the parent, include any translation and are truncated
            // to int; %n ends the line with the platform separator.
            out.append(String.format(" [%d,%d %dx%d]%n", (int) view.getX(), (int) view.getY(), view.getWidth(), view.getHeight()));
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    describe(((ViewGroup) view).getChildAt(i), depth + 1, out);
                }
            }
        }
    }
}
