/*
 * Tests PrivateInfoHandler's gate over privacy-sensitive platform reads: the getters return real
 * data once a protocol version is stored and the gate is open, some results are cached, and
 * location is asked of the manager at most once an hour. setUp clears the static cacheMap and
 * zeroes the static location timestamp through reflection, since both would otherwise carry
 * results from one test into the next. consent() stores a value under USER_PROTOCOL_VERSION, which
 * the tests treat as the user's agreement.
 */
package com.ralrario.insapp.asm;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.provider.Settings.Secure.ANDROID_ID;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.*;
import android.location.*;
import android.net.*;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralrario.foundation.common.AppConfig;
import com.ralrario.foundation.utils.StoreUtil;
import com.ralrario.foundation.utils.SystemInfo;
import com.ralrario.insapp.testing.Rn;
import com.ralrario.insapp.ui.BrowseActivity;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrivateInfoHandlerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Rn.background();
        ReflectionHelpers.<Map<?, ?>>getStaticField(PrivateInfoHandler.class, "cacheMap").clear();
        ReflectionHelpers.setStaticField(PrivateInfoHandler.class, "sGetLastKnownLocationTmtp", 0L);
    }

    private void consent() {
        StoreUtil.set(app, "USER_PROTOCOL_VERSION", "2026.12.01");
    }

    @Test
    public void wifiAddressOnlyWithConsentInForeground() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.0.0.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        ActivityController<BrowseActivity> screen = Robolectric.buildActivity(BrowseActivity.class).setup();
        // With the activity resumed but no consent stored yet, the address reads as 0.0.0.0.
        assertEquals("0.0.0.0", SystemInfo.INSTANCE.getIPAddress(app));
        consent();
        assertEquals("10.0.0.7", SystemInfo.INSTANCE.getIPAddress(app));
        // Pausing and stopping the activity is expected to close the gate again even with consent
        // stored.
        screen.pause().stop();
        assertEquals("0.0.0.0", SystemInfo.INSTANCE.getIPAddress(app));
    }

    @Test
    public void gateCachesIdsAndRenamesPackageBroadcasts() {
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putString(cr, ANDROID_ID, "a1");
        Settings.Secure.putString(cr, "t12", "open");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager phone = shadowOf(tm);
        phone.setDeviceId("d1");
        phone.setDeviceId(1, "s1");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // With the gate open but no consent, ANDROID_ID and the device id read as null, other
        // secure settings pass through, the process list is empty and getNetworkInterfaces throws
        // SocketException instead of returning data.
        AppConfig.changeAppInBackground(true);
        assertNull(PrivateInfoHandler.getString(cr, ANDROID_ID));
        assertEquals("open", PrivateInfoHandler.getString(cr, "t12"));
        assertNull(PrivateInfoHandler.getDeviceId(tm));
        assertTrue(PrivateInfoHandler.getRunningAppProcesses(am).isEmpty());
        assertThrows(SocketException.class, PrivateInfoHandler::getNetworkInterfaces);

        consent();
        // With consent stored and after Rn.background(), ANDROID_ID and the process list come back
        // while the device id is still null, so each getter has its own condition.
        Rn.background();
        assertEquals("a1", PrivateInfoHandler.getString(cr, ANDROID_ID));
        assertFalse(PrivateInfoHandler.getRunningAppProcesses(am).isEmpty());
        assertNull(PrivateInfoHandler.getDeviceId(tm));
        assertThrows(SocketException.class, PrivateInfoHandler::getNetworkInterfaces);

        AppConfig.changeAppInBackground(true);
        // Both device id reads, with and without slot index 1, now return the shadow's values.
        assertEquals("d1 s1", PrivateInfoHandler.getDeviceId(tm) + " " + PrivateInfoHandler.getDeviceId(tm, 1));
        // The new values written here are not seen: the reads below still give a1 and d1, so both
        // results are expected to be cached once read.
        Settings.Secure.putString(cr, ANDROID_ID, "a2");
        phone.setDeviceId("d2");
        Rn.background();
        assertEquals("a1 d1", PrivateInfoHandler.getString(cr, ANDROID_ID) + " " + PrivateInfoHandler.getDeviceId(tm));

        IntentFilter filter = new IntentFilter();
        // Package broadcasts are renamed: ACTION_PACKAGE_ADDED is stored with a _MUC suffix,
        // SCREEN_ON keeps its name, and the package data scheme becomes an action package_MUC
        // instead of a scheme. The filter ends with 3 actions and https as its only scheme.
        PrivateInfoHandler.addAction(filter, Intent.ACTION_PACKAGE_ADDED);
        PrivateInfoHandler.addAction(filter, Intent.ACTION_SCREEN_ON);
        PrivateInfoHandler.addDataScheme(filter, "package");
        PrivateInfoHandler.addDataScheme(filter, "https");
        assertTrue(filter.hasAction(Intent.ACTION_PACKAGE_ADDED + "_MUC") && filter.hasAction("package_MUC"));
        assertEquals("3 1 https", filter.countActions() + " " + filter.countDataSchemes() + " " + filter.getDataScheme(0));
    }

    /**
     * The latitude tags which provider and which fix a value came from, so the asserts can tell
     * them apart: 1 and 3 for GPS, 2 for the network.
     */
    private static Location at(String provider, double lat) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        return l;
    }

    private static double lat(LocationManager lm, String provider) {
        return PrivateInfoHandler.getLastKnownLocation(lm, provider).getLatitude();
    }

    @Test
    public void locationAskedAtMostOnceAnHourAndOnlyInForeground() {
        consent();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setLastKnownLocation(GPS_PROVIDER, at(GPS_PROVIDER, 1));
        shadow.setLastKnownLocation(NETWORK_PROVIDER, at(NETWORK_PROVIDER, 2));
        // Consent alone is not enough here: the read returns null and the update request registers
        // no listener.
        assertNull(PrivateInfoHandler.getLastKnownLocation(lm, GPS_PROVIDER));
        LocationListener listener = l -> { };
        PrivateInfoHandler.requestLocationUpdates(lm, GPS_PROVIDER, 0, 0, listener);
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());

        AppConfig.changeAppInBackground(true);
        PrivateInfoHandler.requestLocationUpdates(lm, GPS_PROVIDER, 0, 0, listener);
        assertEquals(1, shadow.getLocationUpdateListeners().size());
        // With the gate open the first GPS read returns latitude 1. A network read straight after
        // gives null, and the new GPS fix of 3 is not seen, so within the hour the manager is not
        // asked again and GPS is answered from cache.
        assertEquals(1, lat(lm, GPS_PROVIDER), 0);
        assertNull(PrivateInfoHandler.getLastKnownLocation(lm, NETWORK_PROVIDER));
        shadow.setLastKnownLocation(GPS_PROVIDER, at(GPS_PROVIDER, 3));
        assertEquals(1, lat(lm, GPS_PROVIDER), 0);
        // Moving the stored timestamp back 3,601,000 ms, one hour plus a second, makes the next
        // read due, and the network read now returns 2.
        ReflectionHelpers.setStaticField(PrivateInfoHandler.class, "sGetLastKnownLocationTmtp", System.currentTimeMillis() - 3_601_000L);
        assertEquals(2, lat(lm, NETWORK_PROVIDER), 0);
        Rn.background();
        // This read is expected to give null even though a GPS value was returned before.
        assertNull(PrivateInfoHandler.getLastKnownLocation(lm, GPS_PROVIDER));
    }
}
