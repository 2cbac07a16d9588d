/*
 * Robolectric tests check how ComponentMonitorFactory picks and caches a channel's monitor, and
 * what the Umeng adapter does to UMConfigure's static fields. setUp clears the factory cache and
 * those fields, since both persist between tests. Until clearCache, the first cached monitor is
 * returned for any later channel. After clearCache, googlemarket fails with a
 * ClassNotFoundException cause, while huawei yields a fresh Umeng adapter.
 */
package com.ralrario.monitor;

import static org.junit.Assert.*;

import android.content.Context;

import com.ralrario.component.ComponentMonitor;
import com.ralrario.insapp.ui.SplashActivityKt;
import com.ralrario.monitor.umeng.UmengComponentMonitorAdapter;
import com.umeng.commonsdk.UMConfigure;

import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComponentMonitorFactoryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ComponentMonitorFactory.clearCache();
        UMConfigure.preInitialized = UMConfigure.initialized = UMConfigure.logEnabled = false;
        UMConfigure.appkey = UMConfigure.channel = null;
        UMConfigure.deviceType = 0;
    }

    @Test
    public void appStartsUmengForManifestChannel() {
        // initSDK, as the splash code runs it, goes through the insai monitor and fully
        // initialises Umeng as a phone device.
        SplashActivityKt.initSDK(app);
        assertTrue(ComponentMonitorFactory.getComponentMonitor("insai") instanceof UmengComponentMonitorAdapter);
        assertTrue(UMConfigure.initialized);
        assertEquals(UMConfigure.DEVICE_TYPE_PHONE, UMConfigure.deviceType);
    }

    @Test
    public void adapterIsCachedAndGooglemarketHasNone() {
        ComponentMonitor umeng = ComponentMonitorFactory.getComponentMonitor("insai");
        assertSame(umeng, ComponentMonitorFactory.getComponentMonitor("googlemarket"));
        umeng.applicationInit(app, "insai", () -> Unit.INSTANCE);
        assertTrue(UMConfigure.logEnabled && UMConfigure.preInitialized);
        assertEquals("YOUR_UMENG_APPKEY insai", UMConfigure.appkey + " " + UMConfigure.channel);
        // applicationInit only pre-initialises, turning logging on and setting the key and
        // channel; initialized is set only by init.
        assertFalse(UMConfigure.initialized);
        umeng.init(app, "insai", () -> Unit.INSTANCE);
        assertTrue(UMConfigure.initialized);

        ComponentMonitorFactory.clearCache();
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> ComponentMonitorFactory.getComponentMonitor("googlemarket"));
        assertTrue(e.getCause() instanceof ClassNotFoundException);
        ComponentMonitor next = ComponentMonitorFactory.getComponentMonitor("huawei");
        assertTrue(next instanceof UmengComponentMonitorAdapter);
        assertNotSame(umeng, next);
    }
}
