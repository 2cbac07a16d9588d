/*
 * Checks StatusBarUtil and Helper against a real Robolectric activity window, reading the
 * status-bar colour and the light-status-bar flag back through WindowInsetsControllerCompat. It
 * also checks that safeOnClickListener drops taps inside its interval by advancing the main
 * looper's clock between taps.
 */
package com.ralrario.foundation.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import com.ralrario.foundation.utils.helper.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class WindowAndClickTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Window window = activity.getWindow();

    private boolean lightBar() {
        return new WindowInsetsControllerCompat(window, window.getDecorView()).isAppearanceLightStatusBars();
    }

    @Test
    public void statusBarColourAndLightMode() {
        StatusBarUtil.setColorNoTranslucent(activity, Color.RED);
        assertEquals(Color.RED, window.getStatusBarColor());
        assertFalse(lightBar());
        Helper.statusBarLightMode(activity);
        assertTrue(lightBar());
        // The bar is expected to turn transparent and light mode to be cleared, even though black
        // is passed.
        StatusBarUtil.immersiveStatusBar(activity, Color.BLACK);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertFalse(lightBar());
        // Passing a transparent colour for the text is expected to switch light mode back on.
        StatusBarUtil.INSTANCE.setStatusBarTextColor(activity, Color.TRANSPARENT);
        assertTrue(lightBar());
    }

    @Test
    public void safeClickIgnoresTapsWithinTheInterval() {
        int[] taps = {0};
        View view = new View(activity);
        SafeOnClickListenerKt.safeOnClickListener(view, 1000, v -> { taps[0]++; return Unit.INSTANCE; });
        // The clock is moved a full interval forward before the first tap, and that tap is
        // expected to count.
        idle(1000);
        view.performClick();
        // 999 ms after the counted tap is still inside the 1000 ms interval, so this tap is
        // dropped. One more ms makes 1000 ms elapsed and the next tap counts, and the immediate
        // repeat is dropped again.
        idle(999);
        view.performClick();
        assertEquals(1, taps[0]);
        idle(1);
        view.performClick();
        view.performClick();
        assertEquals(2, taps[0]);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs any tasks that fall due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
