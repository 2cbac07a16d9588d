/*
 * Exercises the foundation utilities inside a Robolectric app: StoreUtil's preference and
 * file-cache storage, SystemInfo's manifest and device readings, DiskStatus and StringUtils
 * formatting, and ThreadUtil and LogUtil threading and logging. Rn.background() runs before each
 * test; the SystemInfo test asserts that device data starts out empty and becomes readable only
 * after AppConfig.changeAppInBackground(true).
 */
package com.ralrario.foundation.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import com.ralrario.foundation.common.AppConfig;
import com.ralrario.foundation.utils.StoreUtil.StorageType;
import com.ralrario.insapp.testing.Rn;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class FoundationUtilsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Rn.background();
    }

    @Test
    public void storeKeepsPreferencesAndFileCache() {
        StoreUtil.set(app, "k", "v");
        assertEquals("v", StoreUtil.get(app, "k"));
        // Writing null is expected to clear the key, and a cleared key reads back as the empty
        // string, not null.
        StoreUtil.set(app, "k", null);
        assertEquals("", StoreUtil.get(app, "k"));
        // A null context or null key is expected to be ignored on write and to read as empty, so
        // the cleared value stays empty.
        StoreUtil.set(null, "k", "v");
        assertEquals("", StoreUtil.get(app, "k") + StoreUtil.get(null, "k") + StoreUtil.get(app, null));

        // The key holds a slash and a colon, characters that have meaning in file paths. Writing
        // null afterwards is expected to leave the file value in place, and on reading the
        // carriage return and the trailing newline are gone.
        StoreUtil.set(app, "a/b:c", "x\r\ny\n", StorageType.FILE_CACHE);
        StoreUtil.set(app, "a/b:c", null, StorageType.FILE_CACHE);
        assertEquals("x\ny", StoreUtil.get(app, "a/b:c", StorageType.FILE_CACHE));
        // The preference and file-cache stores are separate: the file-cache key is empty in
        // preferences, and a file key never written reads as empty.
        assertEquals("", StoreUtil.get(app, "a/b:c") + StoreUtil.get(app, "none", StorageType.FILE_CACHE));
    }

    @Test
    public void systemInfoReadsManifestAndGatesDeviceDataInBackground() {
        SystemInfo info = SystemInfo.INSTANCE;
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The first part is the standard MD5 hex digest of "abc"; the empty input must add nothing
        // to the string before the space.
        assertEquals("900150983cd24fb0d6963f7d28e17f72 1.2.0", info.md5("abc") + info.md5("") + " " + info.getVersion(app));
        // Before the gate opens, market and IMEI both come back empty.
        assertEquals("", info.getMarket(app) + info.getMachineImei(app));
        AppConfig.changeAppInBackground(true);
        assertEquals("insai", info.getMarket(app) + info.getMachineImei(app));
        // The IMEI is set only after an empty read, and the next read returns it, so an empty
        // result is not cached.
        phone.setImei("861234");
        assertEquals("861234", info.getMachineImei(app));
        Rn.background();
        // Changing the IMEI here has no effect: the read below still returns 861234, so a
        // non-empty IMEI is expected to be cached.
        phone.setImei("999");
        assertEquals("insai 861234", info.getMarket(app) + " " + info.getMachineImei(app));
    }

    @Test
    public void textFormatting() {
        DiskStatus d = DiskStatus.INSTANCE;
        // Below 1024 the byte count stays a grouped number with no unit; above it the size is
        // divided by 1024 and truncated. 5000000 / 1024 / 1024 is about 4.77, giving 4MiB, and 2L
        // << 30 = 2,147,483,648 bytes gives 2,048MiB, so this size gets no GiB step.
        assertEquals("1,023 1KiB 4MiB 2,048MiB", d.formatSize(1023) + " " + d.formatSize(1024) + " " + d.formatSize(5000000) + " " + d.formatSize(2L << 30));
        StringUtils s = StringUtils.INSTANCE;
        // randomInt(16) must give a non-negative value below 10^16, that is, at most 16 decimal
        // digits.
        long n = s.randomInt(16);
        assertTrue(n >= 0 && n < 10_000_000_000_000_000L);
        // A wrapper whose external cache directory is null forces getDiskCacheDir to fall back to
        // the internal cache directory.
        Context noExternalCache = new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        assertEquals(app.getCacheDir().getPath(), d.getDiskCacheDir(noExternalCache));
        // wipeAllSpecialSymbol is expected to drop the dot, the space, the full-width punctuation
        // and brackets and the newline, keeping only the letters. strToBinstr followed by
        // arrayToString must give back the original Chinese text, and arrayToString(null) adds
        // nothing.
        assertEquals("abcd 语音", s.wipeAllSpecialSymbol("a.b c！\n【d】") + " " + s.arrayToString(s.strToBinstr("语音")) + s.arrayToString(null));
    }

    @Test
    public void threadsAndLogs() {
        String[] where = new String[3];
        // The three tasks should land on three different threads: submit on a pool whose threads
        // are named DoubleRecordThread-, switchThread on RxJava's io scheduler, whose threads are
        // named RxCachedThreadScheduler, and switchMainThread on the test's own Robolectric main
        // thread.
        ThreadUtil.Companion.submit(() -> where[0] = Thread.currentThread().getName());
        ThreadUtil.Companion.switchThread(() -> where[1] = Thread.currentThread().getName());
        ThreadUtil.Companion.switchMainThread(() -> {
            where[2] = Thread.currentThread().getName();
            return null;
        });
        // The check gives null until all three tasks have stored their thread names, and true
        // after that.
        Rn.await(() -> where[0] != null && where[1] != null && where[2] != null ? true : null);
        assertTrue(where[0].startsWith("DoubleRecordThread-") && where[1].startsWith("RxCachedThreadScheduler"));
        assertEquals(Thread.currentThread().getName(), where[2]);

        // LogUtil.d is expected to write nothing for this tag in this build, while print below
        // logs.
        LogUtil.d("t12", "release builds log nothing");
        assertTrue(ShadowLog.getLogsForTag("t12").isEmpty());
        // A 7000-character message is split into 3072-character chunks: 3072 + 3072 + 856 = 7000,
        // so three entries. Each chunk is followed by " ;" and the calling stack frame, which is
        // why the index of " ;" equals the chunk length.
        LogUtil.INSTANCE.print("t12", "a".repeat(7000));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("t12");
        assertEquals(3, logs.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i < 2 ? 3072 : 856, logs.get(i).msg.indexOf(" ;"));
            assertTrue(logs.get(i).msg.contains("at " + getClass().getName() + ".threadsAndLogs("));
        }
    }
}
