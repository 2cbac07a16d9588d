/*
 * Tests the /file/shareFile API. It downloads the file at the given URL into the app's external
 * files directory and starts a send intent carrying a FileProvider content URI to a fixed package.
 * A local MockWebServer serves each download. Storage permission decides whether the call runs at
 * once or is parked until the permission result arrives. A failed download or a missing URL
 * answers code 1 and starts no activity.
 */
package com.ralrario.insapp.rn.api;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static com.ralrario.insapp.rn.api.SystemApiTest.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReadableMap;
import com.ralrario.insapp.rn.main.RNHomeActivity;
import com.ralrario.insapp.testing.Rn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FileApiTest {
    /**
     * The only permission granted or denied here, and the exact array the parked call must
     * request.
     */
    private static final String[] STORAGE = {READ_MEDIA_IMAGES};
    private final MockWebServer server = new MockWebServer();
    private RNHomeActivity home;

    @Before
    public void setUp() throws Exception {
        Rn.reset();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Port 0 lets the system pick a free port; url() builds addresses against it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        home = Robolectric.buildActivity(RNHomeActivity.class).setup().get();
        Rn.api();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private static File download(String name) {
        // The expected download location: the external files directory root, named by the URL's
        // last path segment.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    }

    private static AtomicReference<ReadableMap> send(String url) {
        AtomicReference<ReadableMap> answer = new AtomicReference<>();
        // Returns at once with an empty reference that the callback fills later, so a test can
        // check that a call is still parked.
        Rn.api().postMessage("k", "/file/shareFile", map("url", url), a -> answer.set((ReadableMap) a[0]));
        return answer;
    }

    private void assertSharedToWechat(String name, String body) throws Exception {
        assertArrayEquals(body.getBytes(), Files.readAllBytes(download(name).toPath()));
        // The next started activity must be ACTION_SEND to the fixed package, with a content URI
        // from the FileProvider authority whose last segment is the file name.
        Intent share = shadowOf(home).getNextStartedActivity();
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND + " com.tencent.mm content com.ralrario.foundation.fileProvider " + name,
                share.getAction() + " " + share.getComponent().getPackageName() + " " + uri.getScheme() + " "
                        + uri.getAuthority() + " " + uri.getLastPathSegment());
    }

    @Test
    public void downloadsAndSharesToWechatFriend() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        server.enqueue(new MockResponse().setBody("report body"));
        // The query string is dropped from the saved name: /docs/report.pdf?v=2 is stored as
        // report.pdf.
        assertEquals(0, Rn.post("/file/shareFile", map("url", url("/docs/report.pdf?v=2"))).getInt("code"));
        assertSharedToWechat("report.pdf", "report body");
    }

    @Test
    public void failedDownloadOrNoUrlAnswersOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        File stale = download("gone.txt");
        // A stale file sits at the target path; after the 404 download it must be gone, so old
        // content is never shared.
        Files.write(stale.toPath(), "old".getBytes());
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals(1, Rn.post("/file/shareFile", map("url", url("/gone.txt"))).getInt("code"));
        assertFalse(stale.exists());
        // With no url key the API also answers 1.
        assertEquals(1, Rn.post("/file/shareFile", map()).getInt("code"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionCallIsParkedThenResumedOrRefused() throws Exception {
        // Without permission the call is held: the API requests storage with code 10009 and the
        // callback stays empty.
        AtomicReference<ReadableMap> parked = send(url("/a.txt"));
        Rn.await(() -> shadowOf(home).getLastRequestedPermission());
        assertEquals(10009, shadowOf(home).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertNull(parked.get());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        server.enqueue(new MockResponse().setBody("resumed"));
        // Delivering the grant through the activity resumes the parked call, which then downloads
        // and shares.
        home.onRequestPermissionsResult(10009, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, Rn.await(parked::get).getInt("code"));
        assertSharedToWechat("a.txt", "resumed");

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        AtomicReference<ReadableMap> refused = send(url("/b.txt"));
        Rn.await(() -> shadowOf(home).getLastRequestedPermission());
        // A denial answers 1 without downloading, so the server has seen only the first request.
        home.onRequestPermissionsResult(10009, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, Rn.await(refused::get).getInt("code"));
        assertEquals(1, server.getRequestCount());
    }
}
