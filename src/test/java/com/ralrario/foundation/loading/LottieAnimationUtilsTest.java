/*
 * Checks that LottieAnimationUtils shows its loading dialog with the animation running even when
 * show() is called off the main thread. It also checks that hide() takes the dialog off screen and
 * that dismiss() stops the animation as well. until() polls rather than asserting once, since work
 * started from another thread completes later.
 */
package com.ralrario.foundation.loading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.ralrario.foundation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LottieAnimationUtilsTest {
    private final LottieAnimationUtils loading = new LottieAnimationUtils(Robolectric.buildActivity(Activity.class).setup().get(), true);

    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each with 20 ms of looper time and a 10 ms real sleep, allow about 5
        // s of real waiting before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Playing, or set to play once its window is visible (Robolectric leaves dialog windows hidden). */
    private boolean playing() {
        LottieAnimationView view = loading.findViewById(R.id.animation_view);
        try {
            Method playing = LottieDrawable.class.getDeclaredMethod("isAnimatingOrWillAnimateOnVisible");
            playing.setAccessible(true);
            // Returns false while the view is not yet found or has no LottieDrawable, so polling
            // goes on instead of throwing.
            return view != null && view.getDrawable() instanceof LottieDrawable && (boolean) playing.invoke(view.getDrawable());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsPlayingFromAnyThreadHidesAndDismissesStopped() throws Exception {
        new Thread(loading::show).start();
        until(() -> loading.isShowing() && playing());
        loading.hide();
        until(() -> !loading.isShowing());
        loading.show();
        until(() -> loading.isShowing() && playing());
        loading.dismiss();
        until(() -> !loading.isShowing() && !playing());
    }
}
