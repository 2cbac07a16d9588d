/*
 * Drives real requests through HttpHelperNew against a local MockWebServer and checks what reaches
 * an RxSubscriber. Each call enqueues one canned response, builds an ApiService for the server's
 * URL, calls getLatestUserProtocol with an empty map and waits until the subscriber has filled the
 * shared out slot. The tests then inspect the request the server recorded or the mapped failure.
 * setUp must start the server before any call, because url comes from the running server.
 */
package com.ralrario.foundation.net.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;

import com.ralrario.foundation.net.api.ApiService;
import com.ralrario.foundation.net.entry.AgreementDetailEntity.ResponseBean;
import com.ralrario.foundation.useragent.UserAgent;
import com.ralrario.insapp.testing.Rn;
import com.ralrario.insapp.ui.BrowseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperNewTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and binding to the loopback address keeps the
        // server reachable only from this host.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The base URL ends in a slash, as Retrofit requires of a base URL, and the API path is
        // resolved against it.
        url = server.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Rn.background();
    }

    /**
     * Holds the last callback outcome: a one-element array with the version id on success, or a
     * message and code pair on failure. The callback and the wait in call share it.
     */
    private final AtomicReference<Object[]> out = new AtomicReference<>();
    private RxSubscriber<ResponseBean> subscriber() {
        return new RxSubscriber<ResponseBean>(app) {
            @Override
            public void onSuccess(ResponseBean t) {
                out.set(new Object[]{t.getData().getVersionId()});
            }

            @Override
            public void onFailure(String msg, int code) {
                out.set(new Object[]{msg, code});
            }
        };
    }

    private Object[] call(MockResponse answer, HttpHelperNew.RequestConfig config) {
        server.enqueue(answer);
        // Cleared before subscribing so that an earlier call's outcome is not read back as this
        // one's.
        out.set(null);
        // The request is subscribed on the io scheduler and its result delivered on the Android
        // main thread, so the subscriber's callbacks run from the main looper and not inside this
        // method's stack.
        HttpHelperNew.Companion.getInstance().create(ApiService.class, url, config)
                .getLatestUserProtocol(new HashMap<>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber());
        return Rn.await(out::get);
    }

    @Test
    public void requestCarriesAppUserAgent() throws Exception {
        Robolectric.buildActivity(BrowseActivity.class).setup();
        UserAgent.notifyUserAgent(app);
        assertArrayEquals(new Object[]{"v9"}, call(new MockResponse().setBody("{\"code\":0,\"data\":{\"versionId\":\"v9\"}}"), null));
        RecordedRequest req = server.takeRequest();
        // Method, path and body are joined so one assertion checks all three; the empty parameter
        // map is expected to go out as a POST with the JSON body {}.
        assertEquals("POST /App/getLatestUserProtocol {}", req.getMethod() + " " + req.getPath() + " " + req.getBody().readUtf8());
        // The expected header is built from the running Build fields, so it holds for whatever
        // device Robolectric emulates; only the app version, SDK, market and language parts are
        // fixed.
        assertEquals("Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + " " + Build.MODEL + ") Mobile AppClient MucInsAI/1.2.0"
                + " AndroidSdk/35 AndroidMarket/insai Brand/" + Build.BRAND + " Model/" + Build.MODEL + " Language/zh-CN",
                req.getHeader("User-Agent"));
    }

    @Test
    public void clientFailuresReachTheSubscriberMapped() throws Exception {
        // Four failure kinds in turn: an HTTP 404 keeps its status, a body whose code field is not
        // a number fails parsing with -1, and the timeout and refused connection below also report
        // -1.
        assertFail("您访问的资源不可用，请联系客服处理", 404, call(new MockResponse().setResponseCode(404), null));
        assertFail("解析错误", -1, call(new MockResponse().setBody("{\"code\":\"zero\"}"), null));
        // The config carries 1L in its third slot; with NO_RESPONSE the server accepts the request
        // but never answers, and the call must end in the timeout message.
        HttpHelperNew.RequestConfig readTimeout1s = new HttpHelperNew.RequestConfig(null, null, 1L, null, null);
        assertFail("网络连接超时", -1, call(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE), readTimeout1s));
        // With the server shut down the enqueued response is never served, so the connection
        // attempt fails.
        server.shutdown();
        assertFail("网络连接失败", -1, call(new MockResponse(), null));
    }

    /**
     * Compares against the two-element message and code array that onFailure stores in out.
     */
    private static void assertFail(String msg, int code, Object[] actual) {
        assertArrayEquals(new Object[]{msg, code}, actual);
    }
}
