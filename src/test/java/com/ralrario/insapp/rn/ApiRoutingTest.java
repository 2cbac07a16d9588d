/*
 * Tests how the React Native bridge module routes postMessage calls by path. An unknown path
 * answers code 1, and a registered synchronous API answers through the callback. The meta APIs
 * report which paths exist, while an asynchronous API answers through a device event instead. Each
 * test starts from Rn.reset, and the callback slot holds the first argument the module passed
 * back.
 */
package com.ralrario.insapp.rn;

import static org.junit.Assert.*;

import android.content.ClipboardManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSModuleRecorder;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ralrario.insapp.MainApplication;
import com.ralrario.insapp.rn.utils.NotificationUtil;
import com.ralrario.insapp.testing.Rn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiRoutingTest {
    /**
     * Stays null when an API answers by event rather than callback, which the async test asserts.
     */
    private final Object[] callback = new Object[1];

    @Before
    public void setUp() throws Exception {
        Rn.reset();
    }

    private ReadableMap post(String key, String path, Map<String, Object> payload) {
        // Rn.await gets a supplier that returns null until the callback has filled the slot.
        Rn.api().postMessage(key, path, Arguments.makeNativeMap(payload), args -> callback[0] = args[0]);
        return Rn.await(() -> (ReadableMap) callback[0]);
    }

    private static List<JSModuleRecorder.Call> events() {
        // Every event sent to JS through RCTDeviceEventEmitter.emit, as recorded by the context's
        // JS recorder.
        return Rn.context().getJSRecorder().getCalls("RCTDeviceEventEmitter", "emit");
    }

    @Test
    public void unknownPathAnswersOne() {
        WritableMap answer = Rn.post("/nothing/here", Arguments.createMap());
        assertEquals(1, answer.getInt("code"));
    }

    @Test
    public void registeredPathRunsItsApiAndAnswersThroughCallback() {
        ReadableMap answer = post("k", "/system/setClipboard", Map.of("type", "text", "data", "hi"));
        assertEquals(0, answer.getInt("code"));
        ClipboardManager clipboard = MainApplication.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A synchronous answer must not also be emitted as an event.
        assertTrue(events().isEmpty());
    }

    @Test
    public void metaHasAndList() {
        assertTrue(Rn.post("/meta/has", Arguments.makeNativeMap(Map.of("api", "/system/getClipboard")))
                .getBoolean("data"));
        assertFalse(Rn.post("/meta/has", Arguments.makeNativeMap(Map.of("api", "/system/none")))
                .getBoolean("data"));
        assertEquals(1, Rn.post("/meta/has", Arguments.createMap()).getInt("code"));
        ReadableArray list = Rn.post("/meta/list", Arguments.createMap()).getArray("data");
        List<Object> apis = ((JavaOnlyArray) list).toArrayList();
        assertTrue(apis.containsAll(List.of("/meta/has", "/system/getClipboard", "/voiceRecognize/start")));
    }

    @Test
    public void asyncApiAnswersThroughEventAndThrowingApiAnswersOne() {
        Rn.api().postMessage("k1", "/voiceRecognize/start", Arguments.createMap(), args -> callback[0] = args[0]);
        // The start API answers by event, so the test waits for the first emit rather than the
        // callback.
        JSModuleRecorder.Call event = Rn.await(() -> events().isEmpty() ? null : events().get(0));
        assertNull(callback[0]);
        assertEquals(NotificationUtil.EVENT_NAME, event.args[0]);
        ReadableMap params = (ReadableMap) event.args[1];
        // The event URL joins the path and the caller's key with a colon, so JS can match the
        // event to its call.
        assertEquals("/voiceRecognize/start:k1", params.getString("url"));
        // An empty argument map gets 100105, the same code VoiceRecognizeApiTest expects for bad
        // start arguments.
        assertEquals(100105, params.getMap("data").getInt("code"));

        // A type the clipboard API rejects is answered through the callback with code 1 and a
        // message ending in the rejected type.
        ReadableMap thrown = post("k2", "/system/setClipboard", Map.of("type", "image"));
        assertEquals(1, thrown.getInt("code"));
        assertEquals("不合法的typeimage", thrown.getString("msg"));
    }
}
