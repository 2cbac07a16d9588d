/*
 * Robolectric tests drive SplashActivity from launch either to RNHomeActivity or to a
 * user-protocol popup, and check what the app sets up along the way. setUp clears the static state
 * a test can leave behind: the stored protocol version, the UMConfigure flags, AppConfig's
 * started-activity count and ClickCheck's click time. It then starts a ProtocolServer on a cache
 * copy of stubs/protocol.json, whose url becomes the base url unless the static MockWebServer
 * already exists. Each popup check idles the main looper and then searches the activity's decor
 * view, and time moves only through idle.
 */
package com.ralrario.insapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralrario.foundation.activity.WebViewActivity;
import com.ralrario.foundation.common.AppConfig;
import com.ralrario.foundation.language.LanguageManager;
import com.ralrario.foundation.loading.LottieAnimationUtils;
import com.ralrario.foundation.net.core.HttpHelperNew;
import com.ralrario.foundation.utils.ClickCheck;
import com.ralrario.foundation.utils.StoreUtil;
import com.ralrario.foundation.view.PrivacyAgreementPop;
import com.ralrario.foundation.view.TitleBar;
import com.ralrario.insapp.MainApplication;
import com.ralrario.insapp.R;
import com.ralrario.insapp.rn.RNRootViewPreLoader;
import com.ralrario.insapp.rn.main.RNHomeActivity;
import com.ralrario.insapp.testing.Rn;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import protocolserver.ProtocolServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ralrario.insapp.ui")
public class SplashActivityTest {

    /**
     * StoreUtil key for the protocol version the user agreed to. Null means a first launch, so the
     * popup is shown, and a stored value equal to the server's versionId sends the app straight
     * home.
     */
    private static final String VERSION = "USER_PROTOCOL_VERSION";
    private static final String LOCK = "app_webview_main/webview_data.lock";
    /**
     * Static because StaleLockApp creates it while the application attaches, before setUp runs.
     * setUp checks it to pick the base url, and tearDown shuts it and sets it back to null so the
     * next test uses the ProtocolServer.
     */
    static MockWebServer mock;
    private File data;
    private ProtocolServer server;

    /** Leaves a stale WebView lock and sets the base url setting before onCreate. */
    public static class StaleLockApp extends MainApplication {
        @Override
        protected void attachBaseContext(Context base) {
            // super must run first, because getDataDir goes through the base context and this call
            // is what attaches it.
            super.attachBaseContext(base);
            try {
                File lock = new File(getDataDir(), LOCK);
                lock.getParentFile().mkdirs();
                lock.createNewFile();
                mock = new MockWebServer();
                // The first test expects AppConfig.getBaseUrl to report this url; tearDown clears
                // the property so later applications do not get this server's url.
                System.setProperty(AppConfig.BASE_URL_PROPERTY, mock.url("/").toString());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        Rn.reset();
        StoreUtil.set(app(), VERSION, null);
        // An agree starts analytics and sets these static fields, which stay set across tests, so
        // they are reset before the asserts on initialized and channel.
        UMConfigure.preInitialized = UMConfigure.initialized = false;
        UMConfigure.channel = null;
        // With no started activities, AppConfig reports the app as in background, which the first
        // test asserts before it launches anything.
        ReflectionHelpers.setStaticField(AppConfig.class, "startedActivityCount", 0);
        ReflectionHelpers.setStaticField(ClickCheck.class, "lastClickTime", -500L);
        data = new File(app().getCacheDir(), "protocol.json");
        // The copy lets a test rewrite the served data, as the decline test does, without touching
        // stubs/protocol.json; REPLACE_EXISTING keeps the copy from failing when the file is
        // already there.
        Files.copy(Paths.get("stubs/protocol.json"), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = ProtocolServer.start(data);
        // mock is only set at this point when StaleLockApp ran, and then the base url already
        // comes from the system property.
        if (mock == null) {
            AppConfig.setBaseUrl(server.baseUrl());
        }
    }

    @After
    public void tearDown() throws IOException {
        server.stop();
        System.clearProperty(AppConfig.BASE_URL_PROPERTY);
        if (mock != null) {
            mock.shutdown();
            mock = null;
        }
    }

    @Test
    @Config(application = StaleLockApp.class)
    public void launchSetsUpTheAppAndRequestsTheProtocol() throws Exception {
        // By the time the application has started, StaleLockApp's stale lock must be gone and
        // WebView's data directory suffix must be main.
        assertFalse(new File(app().getDataDir(), LOCK).exists());
        assertEquals("main", ReflectionHelpers.callStaticMethod(Class.forName("android.webkit.WebViewFactory"), "getDataDirectorySuffix"));
        assertEquals(mock.url("/").toString(), AppConfig.getBaseUrl());
        assertSame(app(), HttpHelperNew.Companion.getAppContext());
        assertTrue(AppConfig.INSTANCE.isAppInBackground());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertFalse(AppConfig.INSTANCE.isAppInBackground());
        assertTrue(splash.findViewById(R.id.tv_app_name).isShown());
        Dialog loader = Rn.await(ShadowDialog::getLatestDialog);
        assertTrue(loader instanceof LottieAnimationUtils && loader.isShowing());
        // Nothing is queued on the server yet, so the request stays open until the answer enqueued
        // next releases it; after that the popup must appear and the loader must close.
        RecordedRequest request = mock.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST /App/getLatestUserProtocol", request.getMethod() + " " + request.getPath());
        mock.enqueue(answer(0, "v1", "A"));
        assertNotNull(popup(splash));
        assertNotNull(Rn.await(() -> loader.isShowing() ? null : true));
        controller.pause().stop();
        assertTrue(AppConfig.INSTANCE.isAppInBackground());
    }

    @Test
    public void agreeStoresVersionPreloadsRnStartsAnalyticsAndOpensHomeAfterMinimumTime() {
        // Taken before launch. Home opens no sooner than 1500 ms after this point, so with agree
        // at about 1000 ms it opens at start + 1500.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = launch();
        PrivacyAgreementPop pop = popup(splash);
        TextView message = pop.findViewById(R.id.tv_message);
        assertEquals(2, links(message).length);
        assertTrue(message.getText().toString().contains("《用户协议》、《隐私政策》"));
        assertEquals("不同意", ((TextView) pop.findViewById(R.id.tv_cancel)).getText().toString());
        idle(1000);
        pop.findViewById(R.id.tv_commit).performClick();
        // Agreeing stores the served versionId, so a later launch that gets the same version skips
        // the popup.
        assertEquals("2026.12.01", StoreUtil.get(app(), VERSION));
        // Agreeing preloads the RN root view for MucInsAI, with the app's language passed in its
        // app properties.
        assertEquals("MucInsAI", RNRootViewPreLoader.getRootView("MucInsAI").getJSModuleName());
        assertEquals(LanguageManager.INSTANCE.getLanguage(app()),
                RNRootViewPreLoader.getRootView("MucInsAI").getAppProperties().getString("language"));
        assertTrue(UMConfigure.initialized);
        assertEquals("insai", UMConfigure.channel);
        assertNull(shown(splash));
        // Moves the clock to exactly start + 1499. No activity has started yet, and the 1 ms idle
        // after that starts home.
        idle(start + 1499 - SystemClock.uptimeMillis());
        assertEquals(start + 1499, SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        assertHome(splash, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreedVersionEmptyListFailureOrErrorCodeGoStraightHome() throws Exception {
        mock = new MockWebServer();
        AppConfig.setBaseUrl(mock.url("/").toString());
        StoreUtil.set(app(), VERSION, "v1");
        // One answer per launch, in order: a versionId equal to the stored v1, an empty protocol
        // list, HTTP 500, code 1, and an empty versionId. Each must lead home with no popup and
        // must leave v1 stored.
        mock.enqueue(answer(0, "v1", "A"));
        mock.enqueue(answer(0, "v2"));
        mock.enqueue(new MockResponse().setResponseCode(500));
        mock.enqueue(answer(1, "v3", "A"));
        mock.enqueue(answer(0, "", "A"));
        for (int i = 0; i < 5; i++) {
            SplashActivity splash = launch();
            assertHome(splash, Rn.await(() -> {
                idle(100);
                return shadowOf(splash).getNextStartedActivity();
            }));
            assertNull(shown(splash));
        }
        assertEquals("v1", StoreUtil.get(app(), VERSION));
    }

    @Test
    public void declineOpensBrowseAndOnlyOkRunsTheFlowAgain() throws Exception {
        SplashActivity splash = launch();
        PrivacyAgreementPop pop = popup(splash);
        idle(1000);
        // Rewritten before the decline, so the request made after going back gets one protocol, as
        // the single link in the next popup shows.
        Files.writeString(data.toPath(), "{\"versionId\":\"v9\",\"protocolList\":[{\"protocolName\":\"N\",\"protocol\":\"u\"}]}");
        back(splash, decline(pop), R.id.tv_back_agreement);
        pop = popup(splash);
        assertEquals(1, links(pop.findViewById(R.id.tv_message)).length);
        idle(1000);
        // Leaving must start nothing. The real-time sleep gives any off-thread request time to
        // answer before 2000 ms of looper time are checked for a popup or a home start.
        back(splash, decline(pop), R.id.tv_leave);
        Thread.sleep(300);
        idle(2000);
        assertNull(shown(splash));
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void agreementLinkOpensWebViewActivityOnItsUrl() {
        SplashActivity splash = launch();
        TextView message = popup(splash).findViewById(R.id.tv_message);
        idle(100);
        // The +1 puts the point inside the privacy-policy name instead of on its edge, where a
        // neighbouring span could also match.
        int offset = message.getText().toString().indexOf("《隐私政策》") + 1;
        ((Spanned) message.getText()).getSpans(offset, offset, ClickableSpan.class)[0].onClick(message);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/agreement/privacy.html", page.getStringExtra("url"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals("https://example.com/agreement/privacy.html", shadowOf(webView).getLastLoadedUrl());
        TitleBar bar = web.findViewById(R.id.title_bar);
        // Robolectric's WebView loads nothing, so onPageFinished is called by hand to make the
        // activity copy the page title into the title bar.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(webView.getTitle(), bar.getTitleText().getText().toString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("tel:10086")));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " tel:10086", dial.getAction() + " " + dial.getData());
        assertEquals(View.VISIBLE, bar.getBtnBack().getVisibility());
        bar.getBtnBack().performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void storedOlderVersionStillShowsThePopup() {
        StoreUtil.set(app(), VERSION, "2026.11.01");
        assertNotNull(popup(launch()));
    }

    @Test
    public void agreeAfterMinimumTimeOpensHomeAtOnce() {
        SplashActivity splash = launch();
        PrivacyAgreementPop pop = popup(splash);
        idle(1500);
        pop.findViewById(R.id.tv_commit).performClick();
        assertHome(splash, shadowOf(splash).getNextStartedActivity());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that come due;
     * SystemClock.uptimeMillis moves with it, as the agree test checks.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertHome(Activity splash, Intent started) {
        assertEquals(RNHomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Builds a server body. For example, answer(0, "v1", "A") gives versionId v1 and one entry
     * named A with protocol u; no names give an empty protocolList.
     */
    private static MockResponse answer(int code, String version, String... names) {
        StringBuilder list = new StringBuilder();
        for (String name : names) {
            list.append(list.length() > 0 ? "," : "").append("{\"protocolName\":\"").append(name).append("\",\"protocol\":\"u\"}");
        }
        return new MockResponse().setBody(String.format(
                "{\"code\":%d,\"msg\":\"m\",\"data\":{\"versionId\":\"%s\",\"protocolList\":[%s]}}", code, version, list));
    }

    /**
     * Taps cancel, then checks that the popup closed and that BrowseActivity was started; the
     * intent is returned so back can deliver its result.
     */
    private static Intent decline(PrivacyAgreementPop pop) {
        pop.findViewById(R.id.tv_cancel).performClick();
        Activity splash = (Activity) pop.getContext();
        Intent browse = shadowOf(splash).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertNull(shown(splash));
        return browse;
    }

    /** Finishes BrowseActivity by tapping the given view and hands its result back to the splash. */
    private static void back(SplashActivity splash, Intent browse, int view) {
        Activity activity = Robolectric.buildActivity(BrowseActivity.class, browse).setup().get();
        activity.findViewById(view).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        // Delivers BrowseActivity's result code and intent to the splash as the answer to the
        // browse intent.
        shadowOf(splash).receiveResult(browse, shadow.getResultCode(), shadow.getResultIntent());
    }

    private static ClickableSpan[] links(TextView view) {
        Spanned text = (Spanned) view.getText();
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    private static PrivacyAgreementPop popup(Activity activity) {
        return Rn.await(() -> shown(activity));
    }

    private static PrivacyAgreementPop shown(Activity activity) {
        // Idles first, so a pending show of the popup has run before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search for the first PrivacyAgreementPop that isShown, which requires it and
     * every ancestor to be visible; returns null when there is none.
     */
    private static PrivacyAgreementPop find(View view) {
        if (view instanceof PrivacyAgreementPop && view.isShown()) {
            return (PrivacyAgreementPop) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PrivacyAgreementPop found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
