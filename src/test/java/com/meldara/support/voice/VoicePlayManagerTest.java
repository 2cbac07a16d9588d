/*
 * Exercises VoicePlayManager with a Robolectric media player and a hand-driven speech engine. The
 * fake IBroadcast records each request and keeps its count and result callbacks, so a test decides
 * how many sentences are coming and delivers each sentence or error itself. The PlayerCallback
 * turns each player event into a line in events or progress, and the tests compare those lines in
 * order. Looper time is advanced by hand, so the idle calls set the progress, pause and finish
 * points.
 */
package com.meldara.support.voice;

import static com.meldara.support.voice.VoiceCommon.PlayType.PLAY_FILE;
import static com.meldara.support.voice.VoiceCommon.PlayType.PLAY_TEXT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.meldara.support.voice.play.IBroadcast;
import com.meldara.support.voice.play.PlayDataBean;
import com.meldara.support.voice.play.PlayerCallback;
import com.meldara.support.voice.play.impl.PlayMediaImpl;
import com.meldara.support.voice.utils.ToolUtil;
import com.ralrario.insapp.testing.Rn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayManagerTest {
    /**
     * Copy-on-write lists let the test thread read them while callbacks add to them.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> progress = new CopyOnWriteArrayList<>();
    private final VoicePlayManager manager = new VoicePlayManager();
    private File file;
    private Function1<? super Integer, Unit> count;
    private Function3<? super PlayDataBean, ? super Integer, ? super String, Unit> result;

    private final PlayerCallback callback = new PlayerCallback() {
        public void onAddEnqueue(String text, String id) { events.add("enqueue " + text); }
        public void onPlayStart() { events.add("start"); }
        public void onPlayProgress(String word, int index) { progress.add(word + index); }
        public void onPlayNext(String text, String id, int all) { events.add("next " + text); }
        public void onPlayPause() { events.add("pause"); }
        public void onPlayResume() { events.add("resume"); }
        public void onPlayWait(String msg) { events.add("wait"); }
        public void onResult(int code, String msg) { events.add("result " + code); }
    };

    private final IBroadcast broadcast = new IBroadcast() {
        public void broadcast(String content, Function1<? super Integer, Unit> playCount, float speed,
                Function3<? super PlayDataBean, ? super Integer, ? super String, Unit> onResult) {
            events.add("tts " + content + " " + speed);
            count = playCount;
            result = onResult;
        }
        public void cancel() { events.add("cancel"); }
    };

    @Before
    public void setUp() throws IOException {
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice.mp3");
        Files.write(file.toPath(), "voice-1".getBytes());
        // The player knows the media by the content of the file whose descriptor it is given.
        DataSource.setFileDescriptorTransform((fd, offset) -> new Scanner(new FileInputStream(fd)).next());
        // MediaInfo gives the file a 1000 ms duration and no preparation delay; the idle times in
        // the tests are measured against that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("voice-1"), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void start(String type, String data, float speed) {
        start(type, data, speed, new PlayMediaImpl());
    }

    private void start(String type, String data, float speed, PlayMediaImpl player) {
        // For file play, the third DataBean value is the text that the enqueue and next events
        // report.
        manager.start(new VoicePlayManager.DataBean(type, data, "0123456789"), speed, broadcast, player, callback);
    }

    private void playFile() {
        start(PLAY_FILE, file.getPath(), 1f);
        idle(0);
    }

    private PlayDataBean bean(String text) {
        return new PlayDataBean(file, text, 1f, text, false, PLAY_TEXT);
    }

    @Test
    public void playsAFileWithProgressPauseResumeAndFinish() {
        playFile();
        // At 500 ms, half the file has played, so progress has started and the finish is still
        // ahead.
        idle(500);
        assertEquals("012345", Rn.await(() -> progress.isEmpty() ? null : progress.get(0)));
        manager.pause();
        // Time spent paused is not played: 500 ms before the pause plus 600 ms after the resume
        // passes the 1000 ms length, so result 0 only comes after resume.
        idle(2000);
        manager.resume();
        idle(600);
        assertEquals(List.of("start", "enqueue 0123456789", "next 0123456789", "pause", "resume", "result 0"), events);
    }

    /** The device's player: stop() in the idle or error state throws, as MediaPlayer's native side does. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void _stop() {
            if (getState() == State.IDLE || getState() == State.ERROR) throw new IllegalStateException();
            super._stop();
        }
    }

    @Test
    @Config(shadows = DevicePlayer.class)
    public void stopTextThroughTheBroadcastQueueLimitAndBroadcastFailure() {
        playFile();
        // Stop reports 6001 and then cancels the speech engine; the resume after it adds no event.
        manager.stop();
        manager.resume();
        assertEquals(List.of("start", "enqueue 0123456789", "next 0123456789", "result 6001", "cancel"), events);

        events.clear();
        // Speed 2 reaches the engine as 4.0, and speed 1 further down reaches it as 0.0.
        start(PLAY_TEXT, "hello", 2f);
        count.invoke(1);
        result.invoke(bean("ab"), 0, "");
        idle(0);
        // With a count of 1, the second sentence is enqueued but ends the play with 6006 instead
        // of being played.
        result.invoke(bean("cd"), 0, "");
        assertEquals(List.of("tts hello 4.0", "start", "enqueue ab", "next ab", "enqueue cd", "result 6006"), events);

        events.clear();
        start(PLAY_TEXT, "hi", 1f);
        count.invoke(2);
        // An engine error after the count has arrived stops the started play (6001, cancel) and
        // then passes the engine's own 4001 on.
        result.invoke(bean("x"), 4001, "tts failed");
        assertEquals(List.of("tts hi 0.0", "start", "result 6001", "cancel", "result 4001"), events);

        // The speech engine fails before play.
        events.clear();
        start(PLAY_TEXT, "no", 1f);
        // With no count yet there is no play to stop, so only the cancel and the engine's code
        // follow.
        result.invoke(bean("x"), 4001, "tts failed");
        assertEquals(List.of("tts no 0.0", "cancel", "result 4001"), events);
    }

    @Test
    public void onePlayerPlaysAgainAfterAFailureAndAfterAFinishedPlay() {
        PlayMediaImpl player = new PlayMediaImpl();
        start(PLAY_TEXT, "hello", 1f, player);
        count.invoke(1);
        result.invoke(bean("ab"), 0, "");
        idle(0);
        result.invoke(bean("cd"), 0, "");
        // The same player must play the file through to result 0 twice: first after the 6006
        // failure above, then after its own finished play.
        for (int i = 0; i < 2; i++) {
            events.clear();
            progress.clear();
            start(PLAY_FILE, file.getPath(), 1f, player);
            idle(500);
            assertEquals("012345", Rn.await(() -> progress.isEmpty() ? null : progress.get(0)));
            idle(600);
            assertEquals(List.of("start", "enqueue 0123456789", "next 0123456789", "result 0"), events);
        }
    }

    @Test
    public void pauseAndResumeWhileWaitingForTheNextSentenceReplayNothing() {
        start(PLAY_TEXT, "hello", 1f);
        count.invoke(2);
        result.invoke(bean("ab"), 0, "");
        // After 1100 ms the one-second sentence has finished and the second has not arrived, so
        // the manager reports wait.
        idle(1100);
        manager.pause();
        // Pause and resume during the wait are only reported and nothing is replayed; the next
        // sentence then continues without a new start.
        manager.resume();
        idle(1100);
        result.invoke(bean("cd"), 0, "");
        idle(1100);
        assertEquals(List.of("tts hello 0.0", "start", "enqueue ab", "next ab", "wait", "pause", "resume",
                "enqueue cd", "next cd", "result 0"), events);
    }

    @Test
    public void speedBandsTextSplittingAndPunctuation() {
        // Each pair is a real speed and the value expected for the engine; 0.59 and 2.51, just
        // outside 0.6 to 2.5, both give 0.
        float[][] speeds = {{0.6f, -2f}, {0.7f, -1.5f}, {0.9f, -0.5f}, {1.1f, 0.5f}, {1.3f, 1.33f}, {2f, 4f}, {2.5f, 6f}, {0.59f, 0f}, {2.51f, 0f}};
        for (float[] s : speeds) {
            assertEquals(s[1], VoicePlayManager.Companion.getTTSVoiceRealToArg(s[0]), 0.001f);
        }
        String a = "天".repeat(30) + "，", b = "地".repeat(90) + "。";
        // The leading surrogate pair becomes one space. Pieces end after 。 and ，, and the
        // following 。！ is carried into the next piece. A run of 90 characters is cut at 80, with
        // the rest keeping its 。, and the unpunctuated tail ok! stays whole.
        assertEquals(List.of(" 你好。", "。！" + a, "地".repeat(80), "地".repeat(10) + "。", "ok!"),
                ToolUtil.INSTANCE.split("\uD83D\uDE00你好。。！" + a + b + "ok!"));
        // ASCII punctuation, full-width punctuation and the space are all removed, while letters
        // and Han characters stay.
        assertEquals("abc你好", VoiceCommon.INSTANCE.clearPunctuation("a,b c!你、好？"));
    }
}

