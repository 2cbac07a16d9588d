/*
 * Checks that Robolectric starts the app with MainApplication as its Application, and that
 * SplashActivity, taken through full create, start and resume setup, inflates a layout containing
 * tv_app_name.
 */
package com.ralrario.insapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.ralrario.insapp.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void applicationIsMainApplicationAndSplashShowsItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.tv_app_name));
    }
}
