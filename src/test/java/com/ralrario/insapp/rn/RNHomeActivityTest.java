/*
 * Tests RNHomeActivity as the host of the React Native root view. It shows a root view preloaded
 * under the module name MucInsAI and rebinds it to itself, and it releases that view on destroy so
 * the next activity builds a fresh one. It also forwards activity results, back presses and
 * permission results to the React context and listeners, and flushes cookies on pause. Each test
 * resets the shared React state first, and the activity is built through Robolectric's full setup
 * lifecycle.
 */
package com.ralrario.insapp.rn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RoboCookieManager;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactContext;
import com.meldara.support.permission.PmManager;
import com.meldara.support.permission.common.PermissionData;
import com.ralrario.insapp.MainApplication;
import com.ralrario.insapp.rn.main.RNHomeActivity;
import com.ralrario.insapp.testing.Rn;
import com.ralrario.insapp.ui.BrowseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCookieManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@RunWith(RobolectricTestRunner.class)
public class RNHomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Rn.reset();
    }

    private static ActivityController<RNHomeActivity> home() {
        // setup() runs create, start and resume, so the activity is resumed before the test
        // touches it.
        return Robolectric.buildActivity(RNHomeActivity.class).setup();
    }

    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ReactRootView preload() {
        // The view is preloaded on a separate throwaway activity, so the home activity must take
        // over a view created under another context.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        RNRootViewPreLoader.preLoad(splash, new Bundle(), "MucInsAI");
        return RNRootViewPreLoader.getRootView("MucInsAI");
    }

    @Test
    public void showsPreloadedRootView() {
        ReactRootView preloaded = preload();
        RNHomeActivity home = home().get();
        assertSame(preloaded, content(home));
        // The preloaded view's context is a wrapper; after the home activity takes the view, its
        // base context is the home activity, not the one used to preload.
        assertSame(home, ((ContextWrapper) preloaded.getContext()).getBaseContext());
    }

    @Test
    public void destroyReleasesPreloadedViewAndNextHomeBuildsOne() {
        ReactRootView preloaded = preload();
        // Running the lifecycle through destroy must drop the cached view from the preloader and
        // detach it from its parent.
        home().pause().stop().destroy();
        assertNull(RNRootViewPreLoader.getRootView("MucInsAI"));
        assertNull(preloaded.getParent());
        // With no cached view left, a new home builds its own root view for the same module on the
        // application's shared instance manager.
        ReactRootView built = (ReactRootView) content(home().get());
        assertNotSame(preloaded, built);
        assertEquals("MucInsAI", built.getJSModuleName());
        assertSame(MainApplication.getApplication().getReactNativeHost().getReactInstanceManager(),
                built.getReactInstanceManager());
    }

    @Test
    public void lifecycleResultsBackAndCookieSyncReachHost() throws Exception {
        boolean[] flushed = {false};
        // Swaps the static cookie manager behind the shadow through reflection, so the test can
        // see whether flush is called.
        Field cookies = ShadowCookieManager.class.getDeclaredField("cookieManager");
        cookies.setAccessible(true);
        cookies.set(null, new RoboCookieManager() {
            @Override
            public void flush() {
                flushed[0] = true;
            }
        });
        ActivityController<RNHomeActivity> controller = home();
        RNHomeActivity home = controller.get();
        ReactContext context = Rn.context();
        // The resumed host must be the React context's current activity.
        assertSame(home, context.getCurrentActivity());
        int[] result = new int[2];
        context.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                result[0] = requestCode;
                result[1] = resultCode;
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        });
        Intent intent = new Intent(home, BrowseActivity.class);
        home.startActivityForResult(intent, 7);
        // Delivers the result for request 7; the listener must receive that request code and
        // RESULT_OK.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        assertArrayEquals(new int[]{7, Activity.RESULT_OK}, result);

        // Pausing flushes cookies, and a back press while paused does not finish the activity;
        // after resume a back press does.
        controller.pause();
        assertTrue(flushed[0]);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        controller.resume();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void permissionResultsReachPmManagerListenersAndRnModules() {
        ActivityController<RNHomeActivity> controller = home();
        RNHomeActivity home = controller.get();
        List<String> seen = new ArrayList<>();
        home.addOnPermissionsListener(new EasyPermissions.PermissionCallbacks() {
            @Override
            public void onPermissionsGranted(int code, List<String> perms) {
                seen.add("granted " + code);
            }

            @Override
            public void onPermissionsDenied(int code, List<String> perms) {
                seen.add("denied " + code);
            }

            @Override
            public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
            }
        });
        // Requests camera permission through PmManager with request code 77, registering a
        // listener that records the outcome.
        PmManager.Companion.single().permissionApply(home, "", 77,
                new PermissionData[]{PermissionData.CAMERA}, new PmManager.OnListener() {
                    @Override
                    public void onSuccess() {
                        seen.add("pm ok");
                    }

                    @Override
                    public void onFailure(ArrayList<String> failed) {
                        seen.add("pm failed");
                    }
                });
        String[] camera = {Manifest.permission.CAMERA};
        // Code 77 granted reaches PmManager's listener first and then the added listener as
        // granted.
        home.onRequestPermissionsResult(77, camera, new int[]{0});
        // Code 78 denied reaches only the added listener, since PmManager did not request it.
        home.onRequestPermissionsResult(78, camera, new int[]{-1});
        // Code 80 has one grant and one denial, and the listener hears only a denial, so a mixed
        // result is not reported as granted.
        home.onRequestPermissionsResult(80, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{0, -1});
        // Matching the exact list also checks the order and that no extra callbacks were made.
        assertEquals(List.of("pm ok", "granted 77", "denied 78", "denied 80"), seen);

        boolean[] rn = {false};
        // A React Native permission request with code 79 is not answered while the activity is
        // resumed.
        home.requestPermissions(camera, 79, (code, perms, results) -> rn[0] = code == 79);
        home.onRequestPermissionsResult(79, camera, new int[]{0});
        // The callback has not run yet; it fires only once the activity goes through pause and
        // resume.
        assertFalse(rn[0]);
        controller.pause().resume();
        assertTrue(rn[0]);
    }

    @Test
    public void fontScaleStaysDefaultAndOrientationRequestPassesOnThisSdk() {
        // Even with the system font scale set to 2, the activity's configuration keeps a scale of
        // 1.
        RuntimeEnvironment.setFontScale(2f);
        RNHomeActivity home = home().get();
        assertEquals(1f, home.getResources().getConfiguration().fontScale, 0f);
        // On this SDK the orientation request is applied as asked.
        home.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
    }
}
