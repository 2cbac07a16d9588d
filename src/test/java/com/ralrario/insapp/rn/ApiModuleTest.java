/*
 * Tests the React Native module RNCApiModule by calling its promise-based methods directly and
 * recording how each promise settles. Before each test setUp calls Rn.reset and takes the module
 * from Rn.api. call hands a fresh recorder to one method and passes Rn.await a check that is
 * non-null only once that recorder has settled. The areas covered are build constants, cookies
 * through the platform CookieManager, language and its effect on the user agent, file-cache
 * storage, soft-input mode on the home activity and MainApplication's URL intercept rules.
 */
package com.ralrario.insapp.rn;

import static android.view.WindowManager.LayoutParams.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.ralrario.foundation.useragent.UserAgent;
import com.ralrario.foundation.utils.StoreUtil;
import com.ralrario.insapp.MainApplication;
import com.ralrario.insapp.rn.main.RNHomeActivity;
import com.ralrario.insapp.testing.Rn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ApiModuleTest {
    private static final String URL = "https://www.example.com/";
    private RNCApiModule api;
    private Context app;

    /** Records how ApiModule settles the JS promise. */
    private static final class P implements Promise {
        boolean done;
        Object value;
        String code;

        public void resolve(Object v) { done = true; value = v; }
        public void reject(String c, String m) { done = true; code = c; }
        public void reject(String c, Throwable t) { reject(c, ""); }
        public void reject(String c, String m, Throwable t) { reject(c, m); }
        public void reject(Throwable t) { reject("", ""); }
    }

    private static P call(Consumer<Promise> method) {
        P p = new P();
        method.accept(p);
        return Rn.await(() -> p.done ? p : null);
    }

    /**
     * Takes alternating key and value arguments, so it needs an even count.
     */
    private static ReadableMap map(String... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return Arguments.makeNativeMap(m);
    }

    private int adjust(Activity activity) {
        // Keeps only the adjust bits of softInputMode, so state bits set elsewhere do not affect
        // the comparison.
        return activity.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST;
    }

    @Before
    public void setUp() throws Exception {
        Rn.reset();
        api = Rn.api();
        app = MainApplication.getApplication();
    }

    @Test
    public void constantsAndCookie() {
        Map<String, Object> constants = api.getConstants();
        assertEquals("release", constants.get("ENV"));
        assertEquals("1.2.0", constants.get("VERSION"));
        // The user agent must contain the app token for version 1.2.0, with spaces on both sides.
        assertTrue(((String) constants.get("USER_AGENT")).contains(" MucInsAI/1.2.0 "));
        // A cookie with name, value, expiry, path and domain is accepted: setCookie settles with
        // no reject code, and getCookie then returns just the name=value pair.
        ReadableMap cookie = map("name", "n", "value", "v", "expires", "Wed, 21 Oct 2099 07:28:00 GMT",
                "path", "/", "domain", "www.example.com");
        assertNull(call(p -> api.setCookie(URL, cookie, p)).code);
        assertEquals("n=v", call(p -> api.getCookie(URL, p)).value);
    }

    @Test
    public void cookieErrorsAndResponseHeaderSplitting() {
        // A map with only name and value is rejected with code 10001.
        assertEquals("10001", call(p -> api.setCookie(URL, map("name", "n", "value", "v"), p)).code);
        // The Expires date uses English day and month names; the default locale is set to US
        // before the header is handed over.
        Locale.setDefault(Locale.US);
        // Two cookies are joined by ", " while the Expires date also contains a comma, so the
        // module must split before b=2 and not inside the date.
        String header = "a=1; Expires=Wed, 21 Oct 2099 07:28:00 GMT; path=/, b=2; path=/";
        assertNull(call(p -> api.setCookiesFromResponse(URL, header, p)).code);
        assertEquals("a=1; b=2", call(p -> api.getCookie(URL, p)).value);
        // Removing session cookies leaves only a, the one with an Expires date; b had none.
        CookieManager.getInstance().removeSessionCookies(null);
        assertEquals("a=1", call(p -> api.getCookie(URL, p)).value);
    }

    @Test
    public void languageIsStoredAppliedAndResetsUserAgent() {
        UserAgent.notifyUserAgent(app);
        // The default language is zh-CN, and after notifyUserAgent the user agent ends with it.
        // setLanguage must store the new tag, switch the default Locale to US and rebuild the user
        // agent so it ends with the new tag.
        assertEquals("zh-CN", call(api::getLanguage).value);
        assertTrue(UserAgent.getUserAgent(app).endsWith(" Language/zh-CN"));
        call(p -> api.setLanguage("en-US", p));
        assertEquals("en-US", call(api::getLanguage).value);
        assertEquals(Locale.US, Locale.getDefault());
        assertTrue(UserAgent.getUserAgent(app).endsWith(" Language/en-US"));
    }

    @Test
    public void storageUsesFileCache() {
        // A value with a newline comes back intact and is visible through StoreUtil's file cache
        // under the same key; a key never written resolves to the empty string, not null.
        call(p -> api.setStorage("k", "v1\nv2", p));
        assertEquals("v1\nv2", call(p -> api.getStorage("k", p)).value);
        assertEquals("v1\nv2", StoreUtil.get(app, "k", StoreUtil.StorageType.FILE_CACHE));
        assertEquals("", call(p -> api.getStorage("absent", p)).value);
    }

    @Test
    public void softInputModeAndInterceptRules() {
        Activity home = Robolectric.buildActivity(RNHomeActivity.class).setup().get();
        assertTrue(call(p -> api.setSoftInputMode(SOFT_INPUT_ADJUST_PAN, p)).done);
        assertEquals(SOFT_INPUT_ADJUST_PAN, adjust(home));
        JavaOnlyArray rules = new JavaOnlyArray();
        // The rule is a regular expression compiled into MainApplication's intercept list; the
        // test uses find, so the ^-anchored prefix is enough to match a full URL.
        rules.pushString("^https://blocked\\.");
        call(p -> api.setInterceptUrlRule(rules, p));
        assertTrue(MainApplication.getApplication().getInterceptUrlRegExps().get(0)
                .matcher("https://blocked.example/x").find());
    }

    @Test
    public void softInputModeAppliesOnlyResizeOrPanAndAlwaysResolves() {
        // Called before any home activity exists, the call still resolves.
        assertTrue(call(p -> api.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE, p)).done);
        Activity home = Robolectric.buildActivity(RNHomeActivity.class).setup().get();
        // With the home activity set up, RESIZE is applied to its window.
        call(p -> api.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE, p));
        assertEquals(SOFT_INPUT_ADJUST_RESIZE, adjust(home));
        // ADJUST_NOTHING resolves but is not applied: the window keeps RESIZE.
        assertTrue(call(p -> api.setSoftInputMode(SOFT_INPUT_ADJUST_NOTHING, p)).done);
        assertEquals(SOFT_INPUT_ADJUST_RESIZE, adjust(home));
    }
}
