/*
 * Tests the /system APIs through the bridge: device info, SMS, clipboard, orientation and
 * environment switching, each answering with a code. Shadows of the connectivity, Wi-Fi and
 * telephony services supply a fixed IP and IMEI, so the info answer can be compared as one string.
 * An RNHomeActivity is built and resumed before each test, because the SMS and orientation APIs
 * act on it. The refusals test destroys it to show that orientation then fails.
 */
package com.ralrario.insapp.rn.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.foundation.utils.StoreUtil;
import com.ralrario.insapp.rn.main.RNHomeActivity;
import com.ralrario.insapp.testing.Rn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class SystemApiTest {
    private ActivityController<RNHomeActivity> home;

    /**
     * Builds a string map from alternating keys and values, so kv needs an even count. The file
     * and image API tests in this package share it.
     */
    static ReadableMap map(String... kv) {
        WritableMap m = Arguments.createMap();
        for (int i = 0; i < kv.length; i += 2) m.putString(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Posts to /system/ plus path and returns only the answer code.
     */
    private static int code(String path, String... kv) {
        return Rn.post("/system/" + path, map(kv)).getInt("code");
    }

    @Before
    public void setUp() throws Exception {
        Rn.reset();
        home = Robolectric.buildActivity(RNHomeActivity.class).setup();
    }

    @Test
    public void systemApis() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StoreUtil.set(app, "USER_PROTOCOL_VERSION", "1");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ReflectionHelpers.callConstructor(WifiInfo.class);
        // WifiInfo's constructor and address setter are not public API, so both are reached
        // through reflection.
        ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress", ClassParameter.from(InetAddress.class, InetAddress.getByName("10.0.0.7")));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("861234567890123");

        ReadableMap info = Rn.post("/system/getSystemInfo", map()).getMap("data");
        // Concatenates the four fields so one assertion checks brand, model, the Wi-Fi IP and the
        // IMEI reported as deviceid.
        assertEquals(Build.BRAND + Build.MODEL + "10.0.0.7861234567890123",
                info.getString("brand") + info.getString("model") + info.getString("ip") + info.getString("deviceid"));

        assertEquals(0, code("sendSms", "to", "10086", "text", "hi"));
        Intent sms = shadowOf(home.get()).getNextStartedActivity();
        // SMS starts an ACTION_SENDTO intent to smsto plus the number, with the text as sms_body.
        assertEquals(Intent.ACTION_SENDTO + " smsto:10086 hi", sms.getAction() + " " + sms.getData() + " " + sms.getStringExtra("sms_body"));

        // An empty clipboard answers null data.
        assertTrue(Rn.post("/system/getClipboard", map()).isNull("data"));
        assertEquals(0, code("setClipboard", "type", "text", "data", "copied"));
        ReadableMap clip = Rn.post("/system/getClipboard", map()).getMap("data");
        assertEquals("text copied", clip.getString("type") + " " + clip.getString("data"));

        // The string 0 is applied as orientation 0, the value of SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, code("setRequestedOrientation", "requestedOrientation", "0"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.get().getRequestedOrientation());
        // setEnv with env test answers 10001.
        assertEquals(10001, code("setEnv", "env", "test"));
    }

    @Test
    public void refusalsAnswerOne() {
        // An empty text is refused, and no activity is started.
        assertEquals(1, code("sendSms", "to", "10086", "text", ""));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        assertEquals(1, code("setClipboard", "type", "image", "data", "x"));
        // The value 4 is refused, and the orientation stays unspecified.
        assertEquals(1, code("setRequestedOrientation", "requestedOrientation", "4"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, home.get().getRequestedOrientation());
        // With the activity destroyed, even a valid value answers 1.
        home.pause().stop().destroy();
        assertEquals(1, code("setRequestedOrientation", "requestedOrientation", "1"));
    }
}
