/*
 * Tests voice recognition through /voiceRecognize/start and /stop and the RecognizeNuiImpl
 * recognizer beneath them. A start call answers once through its callback when recognition ends.
 * Interim results go to JS as events whose URL is the path joined to the call key. The test drives
 * the engine by feeding events to the last callback NativeNui received, while the audio source
 * counts reads to show the microphone was polled. The expires argument sets a countdown in seconds
 * that ends the session, only one session may run at a time, and two custom shadows make the
 * microphone or the engine fail so their error codes can be checked.
 */
package com.ralrario.insapp.rn.api;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.os.Looper.getMainLooper;
import static com.alibaba.idst.nui.Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT;
import static com.alibaba.idst.nui.Constants.NuiEvent.EVENT_SENTENCE_END;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.media.AudioRecord;

import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.NativeNui;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSModuleRecorder;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.meldara.support.voice.recognize.config.ALiRecognizeConfig;
import com.meldara.support.voice.recognize.impl.RecognizeNuiImpl;
import com.meldara.support.voice.utils.ThreadUtil;
import com.ralrario.foundation.useragent.UserAgent;
import com.ralrario.insapp.rn.main.RNHomeActivity;
import com.ralrario.insapp.testing.Rn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizeApiTest {
    private static final String START = "/voiceRecognize/start";
    /**
     * Receives the callback answer of the latest start, which is its final, complete result.
     */
    private final AtomicReference<WritableMap> end = new AtomicReference<>();
    /**
     * Counts audio reads, showing the recorder was actually polled.
     */
    private final AtomicInteger reads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Rn.reset();
        // Cleared so the wait in running() sees the callback from this test's engine, not an
        // earlier one.
        NativeNui.lastCallback = null;
        // Each read reports the full requested length, so the recorder always has data to deliver.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int len, boolean blocking) {
                reads.incrementAndGet();
                return len;
            }
        });
    }

    @Test
    public void startSendsInterimResultsAndTheCountdownSendsTheLast() throws Exception {
        launch(true);
        // With expires 2 the countdown is 2000 ms; idling 1999 ms leaves it one millisecond short,
        // so the next events still arrive as interim answers.
        String url = running("2", "tok-1");
        JSONObject init = new JSONObject(NativeNui.lastInitParams);
        assertEquals("tok-1", init.getString("token"));
        assertEquals(UserAgent.getUserAgent(Rn.context()), init.getString("device_id"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        feed(EVENT_SENTENCE_END, "你好。");
        // The first partial is replaced by the sentence that ends, so answer 1 holds only that
        // sentence.
        check(Rn.await(() -> answer(url, 1)), 0, "你好。", false);
        feed(EVENT_ASR_PARTIAL_RESULT, "再");
        // A later partial is appended to the finished sentence rather than replacing it.
        check(Rn.await(() -> answer(url, 2)), 0, "你好。再", false);
        assertTrue(reads.get() > 0);
        // The last millisecond fires the countdown, which answers through the callback with the
        // accumulated text and complete set to true.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        check(Rn.await(end::get), 0, "你好。再", true);
    }

    @Test
    public void stopEndsTheRunningRecognitionOnce() {
        launch(true);
        running("60", "t");
        // Stop answers 0 and ends the session with its last text; a second stop finds no session
        // and answers 100201.
        assertEquals(0, stop());
        check(Rn.await(end::get), 0, "好", true);
        assertEquals(100201, stop());
    }

    @Test
    public void startChecksArgumentsActivityPermissionAndOneAtATime() {
        // A missing expires, a non-numeric expires and an empty token each answer 100105.
        for (ReadableMap bad : new ReadableMap[]{args(null, "t"), args("ten", "t"), args("60", "")}) {
            assertEquals(100105, Rn.post(START, bad).getInt("code"));
        }
        // With no activity built yet, start answers 400101.
        assertEquals(400101, Rn.post(START, args("60", "t")).getInt("code"));
        RNHomeActivity activity = launch(false);
        // Without microphone permission start answers 100104 and asks for RECORD_AUDIO with
        // request code 1001.
        assertEquals(100104, Rn.post(START, args("60", "t")).getInt("code"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        running("60", "t");
        // A second start while one is running answers 100102.
        assertEquals(100102, Rn.post(START, args("60", "t")).getInt("code"));
        assertEquals(0, stop());
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aStartErrorAnswers100101AndTheNextRecognitionRunsAndStops() {
        launch(true);
        // An AudioRecord constructor that throws makes start answer 100101; the next start then
        // runs and stops, so the failed start left no session.
        BusyMicrophone.busy = true;
        assertEquals(100101, Rn.post(START, args("60", "t")).getInt("code"));
        BusyMicrophone.busy = false;
        NativeNui.lastCallback = null;
        running("60", "t");
        assertEquals(0, stop());
    }

    @Test
    @Config(shadows = RefusingEngine.class, instrumentedPackages = "com.alibaba.idst.nui")
    public void anEngineThatFailsToInitialiseAnswers100101AndLeavesNoRunningSession() {
        launch(true);
        // Repeating the call shows the failure left no running session, which would otherwise
        // answer 100102.
        for (int i = 0; i < 2; i++) {
            WritableMap answer = Rn.post(START, args("60", "t"));
            assertEquals(100101, answer.getInt("code"));
            assertTrue(answer.getString("msg"), answer.getString("msg").contains("240004"));
        }
    }

    @Test
    public void oneRecognizerRunsTwiceOnAFreshRecorderAndReleasesItsEarlierEngine() {
        // Drives the recognizer directly with a config built for token t, without going through
        // the bridge.
        RecognizeNuiImpl recognizer = new RecognizeNuiImpl(RuntimeEnvironment.getApplication());
        recognizer.config(ALiRecognizeConfig.Companion.builder("t", 0).build());
        List<Integer> codes = new CopyOnWriteArrayList<>();
        NativeNui first = null;
        for (int i = 1; i <= 2; i++) {
            AtomicReference<Boolean> started = new AtomicReference<>();
            recognizer.start(m -> Unit.INSTANCE, () -> { started.set(true); return Unit.INSTANCE; },
                    s -> Unit.INSTANCE, (r, code, m) -> { codes.add(code); return Unit.INSTANCE; });
            Rn.await(started::get);
            // Keeps the engine of the first run so it can be checked after the second run.
            first = first == null ? ReflectionHelpers.getField(recognizer, "nui_instance") : first;
            recognizer.finish((code, m) -> Unit.INSTANCE);
            int sessions = i;
            // Waits until each finish has reported its code before the next run starts.
            Rn.await(() -> codes.size() == sessions ? codes : null);
        }
        assertEquals(List.of(0, 0), codes);
        assertTrue(reads.get() > 0);
        // The first run's engine answers setParams with 240011, the test's sign that it was
        // released.
        assertEquals(240011, first.setParams("{}"));
        AtomicReference<Thread> ran = new AtomicReference<>();
        // The task handed to runOnUiThread must run on the main looper's thread.
        ThreadUtil.Companion.runOnUiThread(() -> ran.set(Thread.currentThread()));
        assertEquals(getMainLooper().getThread(), Rn.await(ran::get));
    }

    /** An engine whose initialisation fails, as it does when a parameter it needs is missing. */
    @Implements(NativeNui.class)
    public static class RefusingEngine {
        /**
         * Returns the failure code without starting the engine.
         */
        @Implementation
        protected int initialize(INativeNuiCallback callback, String parameters, Constants.LogLevel level, boolean saveLog) {
            return 240004;
        }
    }

    /**
     * Makes AudioRecord construction throw while busy is set, and otherwise runs the real
     * constructor so recording works.
     */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        /**
         * Static, because each AudioRecord gets its own shadow instance, so the test sets the flag
         * on the class.
         */
        static boolean busy;
        @RealObject
        AudioRecord real;

        @Implementation
        protected void __constructor__(int source, int rate, int channels, int format, int size) {
            if (busy) {
                throw new IllegalStateException("microphone busy");
            }
            // Calls the real five-argument constructor with the same values.
            Shadow.invokeConstructor(AudioRecord.class, real, from(int.class, source), from(int.class, rate),
                    from(int.class, channels), from(int.class, format), from(int.class, size));
        }
    }

    /**
     * Grants RECORD_AUDIO before building the activity only when asked, so one test can check the
     * permission request.
     */
    private static RNHomeActivity launch(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        }
        return Robolectric.buildActivity(RNHomeActivity.class).setup().get();
    }

    /**
     * A null expires leaves the key out entirely, which differs from passing an empty string.
     */
    private static ReadableMap args(String expires, String token) {
        WritableMap map = Arguments.createMap();
        if (expires != null) {
            map.putString("expires", expires);
        }
        map.putString("token", token);
        return map;
    }

    /** Starts as JS does and feeds a partial result until recognition runs and sends it on. */
    private String running(String expires, String token) {
        // A nanoTime key keeps each start's event URL distinct from any earlier one in the same
        // test.
        String key = "v" + System.nanoTime();
        Rn.api().postMessage(key, START, args(expires, token), a -> end.set((WritableMap) a[0]));
        String url = START + ":" + key;
        // Waits for the engine to register its callback, then feeds the partial on each poll until
        // the first event for this URL appears.
        Rn.await(() -> NativeNui.lastCallback);
        check(Rn.await(() -> {
            feed(EVENT_ASR_PARTIAL_RESULT, "好");
            return answer(url, 0);
        }), 0, "好", false);
        return url;
    }

    private static int stop() {
        return Rn.post("/voiceRecognize/stop", Arguments.createMap()).getInt("code");
    }

    private static void feed(Constants.NuiEvent event, String text) {
        AsrResult result = new AsrResult();
        // Wraps the text as payload.result in the JSON response carried by the result.
        result.allResponse = "{\"payload\":{\"result\":\"" + text + "\"}}";
        NativeNui.lastCallback.onNuiEventCallback(event, 0, 0, null, result);
    }

    /**
     * Returns the data of the event with the given index among those for one URL, or null while
     * fewer have arrived, which suits Rn.await.
     */
    private static ReadableMap answer(String url, int index) {
        List<ReadableMap> answers = new ArrayList<>();
        for (JSModuleRecorder.Call call : Rn.context().getJSRecorder().getCalls("RCTDeviceEventEmitter", "emit")) {
            ReadableMap params = (ReadableMap) call.args[1];
            if (url.equals(params.getString("url"))) {
                answers.add(params.getMap("data"));
            }
        }
        return answers.size() > index ? answers.get(index) : null;
    }

    /**
     * Checks the code, the accumulated result text and whether the answer is the final one.
     */
    private static void check(ReadableMap answer, int code, String result, boolean complete) {
        assertEquals(code, answer.getInt("code"));
        assertEquals(result, answer.getMap("data").getString("result"));
        assertEquals(complete, answer.getMap("data").getBoolean("complete"));
    }
}
