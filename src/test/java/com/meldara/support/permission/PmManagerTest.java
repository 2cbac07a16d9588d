/*
 * Drives PmManager under Robolectric through whole permission requests. Each test asks for groups
 * under request code 7, plays the system's answer back through permissionsResult, and checks the
 * listener events, the delayed hint dialog and the settings dialog. The helpers use reflection on
 * private fields to reset the singleton and to move the request's start time.
 */
package com.meldara.support.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.meldara.support.permission.common.PermissionData.AUDIO;
import static com.meldara.support.permission.common.PermissionData.CAMERA;
import static com.meldara.support.permission.common.PermissionData.LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.meldara.support.permission.common.PermissionData;
import com.meldara.support.permission.dialog.PermissionAttentionDialog;
import com.meldara.support.permission.dialog.PermissionHintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PmManagerTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private PmManager pm;

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes Companion.single() build a fresh manager, so a
        // request left pending by one test cannot swallow the next test's answers.
        Field single = PmManager.class.getDeclaredField("mPmManager");
        single.setAccessible(true);
        single.set(null, null);
        pm = PmManager.Companion.single();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void apply(PermissionData... groups) {
        pm.permissionApply(activity, "why", 7, groups, new PmManager.OnListener() {
            public void onSuccess() { events.add("ok"); }
            public void onFailure(ArrayList<String> denied) { events.add("denied " + denied); }
        });
    }

    private String[] requested() {
        var request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        return request.requestedPermissions;
    }

    private void answer(int result) {
        String[] permissions = requested();
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // Only a grant is mirrored into the shadow application, so the manager's later permission
        // checks agree with the answer just given.
        if (result == PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        pm.permissionsResult(7, permissions, results);
    }

    /** The 300 ms window is wall-clock time; a negative age spares a slow machine. */
    private void startedAgo(long ms) throws Exception {
        Field start = PmManager.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.set(pm, System.currentTimeMillis() - ms);
    }

    private String hint() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not a showing PermissionHintDialog, so a closed hint and
        // a different dialog read the same.
        return d instanceof PermissionHintDialog && d.isShowing() ? ((TextView) d.findViewById(R.id.pm_tv_title)).getText().toString() : null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void asksGroupByGroupWithHintsAndReportsSuccess() {
        // Only the camera group is requested first; the audio group waits for its answer.
        apply(CAMERA, AUDIO);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, requested());
        // The hint follows the request after exactly 300 ms of looper time: at 299 ms nothing
        // shows, and one more millisecond shows the camera title.
        idle(299);
        assertNull(hint());
        idle(1);
        assertEquals(CAMERA.getTitleString(activity), hint());
        answer(PERMISSION_GRANTED);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, requested());
        // Checked without idling the looper, so the second group's hint is already up when the
        // audio request is made.
        assertEquals(AUDIO.getTitleString(activity), hint());
        answer(PERMISSION_GRANTED);
        assertNull(hint());
        assertEquals(List.of("ok"), events);
    }

    @Test
    public void reportsDeniedPermissionsAndOffersSettingsOnlyOnAQuickRefusal() throws Exception {
        // Camera is granted up front, so the request below skips it and goes straight to the
        // coarse and fine location pair.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(pm.hasPermissions(activity, new PermissionData[]{CAMERA}));
        assertFalse(pm.hasPermissions(activity, new PermissionData[]{CAMERA, LOCATION}));
        apply(CAMERA, LOCATION);
        String[] location = requested();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, location);
        // An answer under request code 8 does not belong to the pending request and produces no
        // event.
        pm.permissionsResult(8, location, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(events.isEmpty());
        // A start one second in the future makes the elapsed time about -1000 ms, under 300, so
        // the refusals below count as quick.
        startedAgo(-1000);
        answer(PERMISSION_DENIED);
        // Two denials of the location pair give a single failure that lists both permissions.
        answer(PERMISSION_DENIED);
        assertEquals(List.of("denied " + Arrays.asList(location)), events);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof PermissionAttentionDialog && settings.isShowing());
        settings.findViewById(R.id.pm_tv_confirm).performClick();
        assertFalse(settings.isShowing());
        var intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());

        events.clear();
        apply(AUDIO);
        idle(300);
        assertEquals(AUDIO.getTitleString(activity), hint());
        // The elapsed time is now at least 301 ms, so this single denial is reported without
        // offering settings: the latest dialog is still the hint, now closed.
        startedAgo(301);
        answer(PERMISSION_DENIED);
        assertEquals(List.of("denied [" + Manifest.permission.RECORD_AUDIO + "]"), events);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionHintDialog);
        assertNull(hint());
    }
}
