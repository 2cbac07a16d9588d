/*
 * Runs with the device locale set to fr-FR and checks that the app's language is kept apart from
 * it. The app language starts as zh-CN, and setLanguage switches the default Locale, the context
 * from initLanguage and both user-agent strings. LanguageUtil still reports the device's country
 * and tag.
 */
package com.ralrario.foundation.language;

import static org.junit.Assert.*;

import android.content.Context;

import com.ralrario.foundation.useragent.UserAgent;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "fr-rFR")
    public void languageIsTheAppsOwnAndReachesUserAgents() {
        LanguageManager lm = LanguageManager.INSTANCE;
        UserAgent.notifyUserAgent(app);
        assertEquals("zh-CN", lm.getLanguage(app));
        assertTrue(UserAgent.getNetUserAgent(app).endsWith(" Language/zh-CN"));
        assertTrue(UserAgent.getUserAgent(app).endsWith(" Language/zh-CN"));

        // setLanguage alone updates both user agents; notifyUserAgent is not called again before
        // these checks.
        lm.setLanguage(app, "zh-HK");
        assertEquals(new Locale("zh", "HK"), Locale.getDefault());
        assertEquals(new Locale("zh", "HK"), LanguageManager.initLanguage(app).getResources().getConfiguration().getLocales().get(0));
        assertTrue(UserAgent.getNetUserAgent(app).endsWith(" Language/zh-HK"));
        assertTrue(UserAgent.getUserAgent(app).endsWith(" Language/zh-HK"));
        assertEquals("FR fr-FR", LanguageUtil.INSTANCE.getCurrentCountry() + " " + LanguageUtil.INSTANCE.getLanguageTag());

        UserAgent.notifyUserAgent(app);
        // A null context gives an empty user agent.
        assertEquals("", UserAgent.getUserAgent(null));

        assertEquals(SupportedCountry.CHINESE_TRADITIONAL_HK, SupportedCountry.Companion.findToCountry("HK"));
        // The lookup is an exact, case-sensitive match: HK and hk name different entries, while Hk
        // and null find none.
        assertEquals(SupportedCountry.CHINESE_TRADITIONAL_HK2, SupportedCountry.Companion.findToCountry("hk"));
        assertNull(SupportedCountry.Companion.findToCountry("Hk"));
        assertNull(SupportedCountry.Companion.findToCountry(null));
    }
}
