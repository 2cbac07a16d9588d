package com.ralrario.insapp;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric runs this before it creates MainApplication: the host has no native libraries, so
 * SoLoader is put in its own test mode, as SoLoader offers for such hosts.
 */
public class SoLoaderTestMode implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
