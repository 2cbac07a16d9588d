package com.ralrario.insapp.rn.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.insapp.testing.Rn;
import com.ralrario.insapp.wxapi.WXEntryActivity;
import com.ralrario.insapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeixinApiTest {
    /**
     * Base64 image used both inside data: URLs and, decoded, as the body MockWebServer serves, so
     * the thumbnail bytes can be compared with it exactly.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    /**
     * Key/value pairs flattened for call(): even indexes are keys and every value is a String, so
     * each is put with putString; test 169 expects these values back on the PayReq in this order.
     */
    private static final Object[] PREPAY = {"appid", "wxa", "partnerId", "pa", "prepayId", "P1",
            "packageValue", "Sign=WXPay", "nonceStr", "n", "timeStamp", "1", "sign", "s"};
    /**
     * Every request passed to the proxied sendReq, plus the marker "openWXApp", in call order;
     * tests read it by index.
     */
    private final List<Object> sent = new ArrayList<>();
    /**
     * Returned by the proxied sendReq; false makes the SDK report that WeChat could not be
     * launched.
     */
    private boolean sendOk = true;

    @Before
    public void setUp() throws Exception {
        Rn.reset();
        // Resets every static field of WeixinApi, booleans to false and all others to null, so
        // that no SDK proxy or other state from an earlier test carries over.
        for (Field f : WeixinApi.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? false : null);
            }
        }
    }

    /** WeChat present: the app's own SDK instance, except that it says installed and records what is sent. */
    private void present() throws Exception {
        // Builds the RN context and module first, then keeps the instance getWxSdk returns so that
        // every method the proxy does not handle is passed through to it.
        Rn.api();
        IWXAPI real = WeixinApi.getWxSdk();
        Field f = WeixinApi.class.getDeclaredField("m_iwxapi");
        f.setAccessible(true);
        // The proxy replaces m_iwxapi by reflection: it reports WeChat installed, records
        // openWXApp and sendReq calls, and runs the SDK's own checkArgs on each request so that an
        // invalid request fails the test.
        f.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "isWXAppInstalled": return true;
                case "openWXApp": sent.add("openWXApp"); return true;
                case "sendReq": sent.add(a[0]); assertTrue(((BaseReq) a[0]).checkArgs()); return sendOk;
                default: return m.invoke(real, a);
            }
        }));
    }

    /**
     * Returns a new array of a followed by the extra pairs; a itself, such as PREPAY, is left
     * unchanged.
     */
    private static Object[] with(Object[] a, Object... more) {
        List<Object> l = new ArrayList<>(Arrays.asList(a));
        l.addAll(Arrays.asList(more));
        return l.toArray();
    }

    /**
     * kv alternates key and value: a String value is put as a string, and any other value must be
     * a Number and is put as a double, so "type", 1 becomes 1.0. The call is posted with key "k"
     * and path "/weixin/" + api, then the main looper is idled. The reference stays null while the
     * answer waits for WeChat.
     */
    private static AtomicReference<WritableMap> call(String api, Object... kv) {
        WritableMap p = Arguments.createMap();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof String) p.putString((String) kv[i], (String) kv[i + 1]);
            else p.putDouble((String) kv[i], ((Number) kv[i + 1]).doubleValue());
        }
        AtomicReference<WritableMap> r = new AtomicReference<>();
        Rn.api().postMessage("k", "/weixin/" + api, p, a -> r.set((WritableMap) a[0]));
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    /** WeChat answers as it does: an intent from WeChat to the entry activity carrying the SDK's response bundle. */
    private static Activity reply(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int ver = 638067200;
        Intent i = new Intent(Rn.context(), entry).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", ver)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, ver, "com.tencent.mm"));
        // setup() creates, starts and resumes the entry activity, so it handles the intent; tests
        // then check that it is finishing.
        return Robolectric.buildActivity(entry, i).setup().get();
    }

    private static void assertAnswer(int code, String msg, AtomicReference<WritableMap> r) {
        assertNotNull("no answer", r.get());
        assertEquals(code, r.get().getInt("code"));
        assertEquals(msg, r.get().getString("msg"));
    }

    /**
     * The launch-mini-program response; extMsg carries the JSON the mini program returns, and the
     * module reads code, errmsg and data from it.
     */
    private static WXLaunchMiniProgram.Resp mini(int err, String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = err;
        resp.extMsg = extMsg;
        return resp;
    }

    /**
     * present() is not called here, so isInstall answers false and each other api answers code 1
     * with the not-installed message, even when given valid share parameters.
     */
    @Test
    public void withoutWeChatEveryCallAnswersNotInstalled() {
        assertFalse(call("isInstall").get().getBoolean("data"));
        for (String api : new String[]{"openApp", "auth", "share", "pay", "miniProgramPay", "openWeb", "openMiniProgram"}) {
            assertAnswer(1, "微信未安装", call(api, "scene", "friend", "type", "text", "text", "t"));
        }
    }

    /**
     * With no scope given, auth sends scope snsapi_userinfo and state "wechat". Its answer is null
     * until the reply, which then carries code 0, an empty msg and the response's code, country,
     * state and url.
     */
    @Test
    public void authIsSentAndAnsweredThroughWXEntryActivity() throws Exception {
        present();
        AtomicReference<WritableMap> r = call("auth");
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("wechat", req.state);
        assertNull(r.get());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C1";
        resp.country = "CN";
        resp.state = "wechat";
        resp.url = "wx://u";
        assertTrue(reply(WXEntryActivity.class, resp).isFinishing());
        assertAnswer(0, "", r);
        ReadableMap data = r.get().getMap("data");
        assertEquals("C1", data.getString("code"));
        assertEquals("CN", data.getString("country"));
        assertEquals("wechat", data.getString("state"));
        assertEquals("wx://u", data.getString("url"));
    }

    /**
     * Scene "friend" maps to WXSceneSession; the answer only arrives once the reply reaches
     * WXEntryActivity.
     */
    @Test
    public void shareIsSentAndAnsweredThroughWXEntryActivity() throws Exception {
        present();
        AtomicReference<WritableMap> r = call("share", "scene", "friend", "type", "text", "text", "hi");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("hi", ((WXTextObject) req.message.mediaObject).text);
        assertNull(r.get());
        reply(WXEntryActivity.class, new SendMessageToWX.Resp());
        assertAnswer(0, "", r);
    }

    /**
     * The prepay fields are copied onto the PayReq; the reply goes through WXPayEntryActivity and
     * its prepayId comes back in data.
     */
    @Test
    public void prepayIsSentAndAnsweredThroughWXPayEntryActivity() throws Exception {
        present();
        AtomicReference<WritableMap> r = call("pay", PREPAY);
        PayReq req = (PayReq) sent.get(0);
        assertEquals("wxa|pa|P1|Sign=WXPay|n|1|s", String.join("|", req.appId, req.partnerId, req.prepayId,
                req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        assertNull(r.get());
        PayResp resp = new PayResp();
        resp.prepayId = "P1";
        assertTrue(reply(WXPayEntryActivity.class, resp).isFinishing());
        assertAnswer(0, "微信付成功", r);
        assertEquals("P1", r.get().getMap("data").getString("prepayId"));
    }

    /**
     * pre_entrustweb_id is form-encoded ("a b&c" becomes "a+b%26c") and appended with "&" because
     * the path already holds "?". extData marks the launch as contract_sign, and the code, errmsg
     * and data in extMsg become the answer's code, msg and data.
     */
    @Test
    public void contractSigningGoesThroughMiniProgramAndIsAnswered() throws Exception {
        present();
        AtomicReference<WritableMap> r = call("pay", "pre_entrustweb_id", "a b&c",
                "miniprogram_path", "pages/sign?x=1", "miniprogram_username", "gh_1");
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("gh_1", req.userName);
        assertEquals("pages/sign?x=1&pre_entrustweb_id=a+b%26c", req.path);
        assertEquals("{\"type\":\"contract_sign\"}", req.extData);
        assertNull(r.get());
        reply(WXEntryActivity.class, mini(0, "{\"type\":\"contract_sign\",\"code\":0,\"errmsg\":\"ok\",\"data\":\"d\"}"));
        assertAnswer(0, "ok", r);
        assertEquals("d", r.get().getString("data"));
    }

    /**
     * Resuming any activity while a prepay payment still has no reply answers it with 20001 and
     * the cancelled message.
     */
    @Test
    public void paymentStillPendingWhenAnActivityResumesAnswers20001() throws Exception {
        present();
        AtomicReference<WritableMap> r = call("pay", PREPAY);
        assertNull(r.get());
        Robolectric.buildActivity(Activity.class).setup();
        assertAnswer(20001, "支付已取消", r);
    }

    /**
     * Two queued bodies serve the two http downloads: the image and the webpage thumb. The data:
     * URLs are decoded without the network. Because the downloads finish later, await polls until
     * five requests are recorded. A 404 then answers code 1 with the HTTP status, and nothing is
     * sent.
     */
    @Test
    public void shareBuildsEachMessageTypeForEachScene() throws Exception {
        present();
        MockWebServer server = new MockWebServer();
        byte[] png = Base64.decode(PNG, Base64.DEFAULT);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String http = server.url("/a.png").toString();
        try {
            call("share", "scene", "timeline", "type", "image", "url", "data:image/png;base64," + PNG);
            call("share", "scene", "friend", "type", "image", "url", http);
            call("share", "scene", "friend", "type", "webpage", "title", "T", "url", "https://x/p", "description", "D");
            call("share", "scene", "friend", "type", "webpage", "title", "T", "url", "https://x/p", "thumb", http);
            call("share", "scene", "friend", "type", "miniprogram", "title", "T", "url", "https://x/p", "userName", "gh_2",
                    "pagePath", "pages/a", "thumb", "data:image/png;base64," + PNG, "withShareTicket", "1", "miniProgramType", "2");
            assertNotNull(Rn.await(() -> sent.size() == 5 ? sent : null));
            server.enqueue(new MockResponse().setResponseCode(404));
            AtomicReference<WritableMap> gone = call("share", "scene", "friend", "type", "image", "url", http);
            Rn.await(gone::get);
            assertAnswer(1, "图片下载失败：HTTP 404", gone);
            assertEquals(5, sent.size());
        } finally {
            server.shutdown();
        }
        // The data: image goes out first, while the order of the downloaded shares depends on
        // their downloads, so the loop sorts the requests by media type rather than by index.
        SendMessageToWX.Req[] reqs = sent.toArray(new SendMessageToWX.Req[0]);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, reqs[0].scene);
        assertTrue(((WXImageObject) reqs[0].message.mediaObject).imageData.length > 0);
        WXMediaMessage web = null, thumbed = null, card = null;
        for (SendMessageToWX.Req req : reqs) {
            WXMediaMessage.IMediaObject o = req.message.mediaObject;
            if (o instanceof WXImageObject && req != reqs[0]) {
                assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
                assertTrue(((WXImageObject) o).imageData.length > 0);
            } else if (o instanceof WXWebpageObject) {
                if (req.message.thumbData == null) web = req.message; else thumbed = req.message;
            } else if (o instanceof WXMiniProgramObject) {
                card = req.message;
            }
        }
        assertEquals("https://x/p", ((WXWebpageObject) web.mediaObject).webpageUrl);
        assertEquals("T|D", web.title + "|" + web.description);
        assertTrue(thumbed.thumbData.length > 0);
        WXMiniProgramObject mp = (WXMiniProgramObject) card.mediaObject;
        assertEquals("gh_2|pages/a|https://x/p", mp.userName + "|" + mp.path + "|" + mp.webpageUrl);
        // withShareTicket "1" gives true and miniProgramType "2" gives MINIPROGRAM_TYPE_PREVIEW;
        // the data: thumb is sent byte for byte.
        assertTrue(mp.withShareTicket);
        assertEquals(WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW, mp.miniprogramType);
        assertArrayEquals(png, card.thumbData);

        sent.clear();
        // An unknown scene and a missing scene both answer code 1 at once, and no request is sent.
        assertAnswer(1, "不合法的scene参数qq", call("share", "scene", "qq", "type", "text", "text", "t"));
        assertAnswer(1, "缺少scene参数", call("share", "type", "text", "text", "t"));
        assertTrue(sent.isEmpty());
    }

    /**
     * Without "?", the contract id is joined with "?". Leaving out miniprogram_username falls back
     * to a prepay PayReq. When sendReq fails, both paths answer code 1 at once. A later resume
     * leaves that answer unchanged, because the call is no longer pending.
     */
    @Test
    public void payRulesAndAFailedSendAnswersOneAtOnce() throws Exception {
        present();
        call("pay", "pre_entrustweb_id", "e1", "miniprogram_path", "pages/sign", "miniprogram_username", "gh_1");
        assertEquals("pages/sign?pre_entrustweb_id=e1", ((WXLaunchMiniProgram.Req) sent.get(0)).path);
        call("pay", with(PREPAY, "pre_entrustweb_id", "e1", "miniprogram_path", "pages/sign"));
        assertTrue("incomplete contract parameters pay by prepay", sent.get(1) instanceof PayReq);

        sendOk = false;
        AtomicReference<WritableMap> prepay = call("pay", PREPAY);
        assertAnswer(1, "未成功启动微信支付", prepay);
        AtomicReference<WritableMap> sign = call("pay", "pre_entrustweb_id", "e1",
                "miniprogram_path", "pages/sign", "miniprogram_username", "gh_1");
        assertAnswer(1, "未成功启动微信签约小程序", sign);
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, sign.get().getInt("code"));
    }

    /**
     * openApp and openWeb answer as soon as they are sent. miniProgramPay maps the number 1 to
     * MINIPROGRAM_TYPE_TEST and openMiniProgram maps the string "2" to PREVIEW, and both stay
     * unanswered until a reply arrives.
     */
    @Test
    public void otherCallsSendTheirRequests() throws Exception {
        present();
        assertAnswer(0, "", call("openApp"));
        assertEquals("openWXApp", sent.get(0));
        assertAnswer(0, "跳转成功", call("openWeb", "url", "https://x/w"));
        assertEquals("https://x/w", ((OpenWebview.Req) sent.get(1)).url);
        assertNull(call("miniProgramPay", "userName", "gh_3", "path", "pages/p", "type", 1, "data", "{}").get());
        WXLaunchMiniProgram.Req pay = (WXLaunchMiniProgram.Req) sent.get(2);
        assertEquals("gh_3|pages/p|{}", pay.userName + "|" + pay.path + "|" + pay.extData);
        assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST, pay.miniprogramType);
        assertNull(call("openMiniProgram", "userName", "gh_4", "pagePath", "pages/o", "type", "2").get());
        WXLaunchMiniProgram.Req open = (WXLaunchMiniProgram.Req) sent.get(3);
        assertEquals("gh_4|pages/o", open.userName + "|" + open.path);
        assertEquals(WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW, open.miniprogramType);
    }

    /**
     * WeChat's errCode and errStr become code and msg: auth denied gives -4, user cancel gives
     * 20001 with a fixed message, sent failed gives -3, and a pay ERR_COMM gives -1 with errStr
     * appended, still returning prepayId.
     */
    @Test
    public void weChatAnswersMapToCodes() throws Exception {
        present();
        AtomicReference<WritableMap> r = call("auth", "scope", "snsapi_base");
        assertEquals("snsapi_base", ((SendAuth.Req) sent.get(0)).scope);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        auth.errStr = "denied";
        reply(WXEntryActivity.class, auth);
        assertAnswer(-4, "denied", r);

        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        r = call("share", "scene", "friend", "type", "text", "text", "t");
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        reply(WXEntryActivity.class, share);
        assertAnswer(20001, "用户取消操作", r);
        r = call("share", "scene", "friend", "type", "text", "text", "t");
        share.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        share.errStr = "sent failed";
        reply(WXEntryActivity.class, share);
        assertAnswer(-3, "sent failed", r);

        r = call("pay", PREPAY);
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_COMM;
        pay.errStr = "bad";
        pay.prepayId = "P1";
        reply(WXPayEntryActivity.class, pay);
        assertAnswer(-1, "微信支付失败：bad", r);
        assertEquals("P1", r.get().getMap("data").getString("prepayId"));

        // For mini program payments, code and msg come from extMsg's code and errmsg. A user
        // cancel gives 20001 whatever extMsg holds. For contract signing, extMsg's code 7 wins
        // over the ERR_COMM errCode.
        r = call("miniProgramPay", "userName", "gh_3", "path", "pages/p", "type", 0);
        reply(WXEntryActivity.class, mini(0, "{\"type\":\"payment\",\"code\":0,\"errmsg\":\"paid\",\"data\":\"d\"}"));
        assertAnswer(0, "paid", r);
        r = call("miniProgramPay", "userName", "gh_3", "path", "pages/p", "type", 0);
        reply(WXEntryActivity.class, mini(BaseResp.ErrCode.ERR_USER_CANCEL, "{\"type\":\"payment\"}"));
        assertAnswer(20001, "用户取消操作", r);
        r = call("pay", "pre_entrustweb_id", "e", "miniprogram_path", "p", "miniprogram_username", "gh_1");
        reply(WXEntryActivity.class, mini(BaseResp.ErrCode.ERR_COMM, "{\"type\":\"contract_sign\",\"code\":7,\"errmsg\":\"no\",\"data\":\"x\"}"));
        assertAnswer(7, "no", r);

        // openMiniProgram returns extMsg unparsed as data.extraData, and a null extMsg still
        // answers code 0.
        r = call("openMiniProgram", "userName", "gh_4", "pagePath", "pages/o");
        reply(WXEntryActivity.class, mini(0, "{\"k\":1}"));
        assertAnswer(0, "", r);
        assertEquals("{\"k\":1}", r.get().getMap("data").getString("extraData"));
        r = call("openMiniProgram", "userName", "gh_4", "pagePath", "pages/o");
        reply(WXEntryActivity.class, mini(0, null));
        assertAnswer(0, "", r);
    }
}
