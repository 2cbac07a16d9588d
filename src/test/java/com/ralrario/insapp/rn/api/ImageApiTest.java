/*
 * Tests the /image/storage API, which saves an image from a base64 data URI or an HTTP URL to the
 * gallery through MediaStore as a JPEG under Pictures. Setup serves downloads from a local
 * MockWebServer and reports ample free space through StatFs. It also makes bitmap decoding reject
 * invalid data and captures bytes written to the first three image content URIs. Bad sources,
 * failed downloads and low free space answer non-zero codes.
 */
package com.ralrario.insapp.rn.api;

import static com.ralrario.insapp.rn.api.SystemApiTest.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.react.bridge.ReadableMap;
import com.ralrario.insapp.testing.Rn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ImageApiTest {
    private final MockWebServer server = new MockWebServer();
    private ShadowContentResolver resolver;
    private ByteArrayOutputStream saved;
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        Rn.reset();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // 100,000 blocks on every count; the low-space test lowers these to 100 to trigger the
        // warning.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
        // Makes decoding of non-image bytes fail, so the data URI holding plain text is rejected.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Inserts are expected at ids 1 to 3 under the images URI; each supplier replaces saved
        // with a fresh stream for that row.
        for (int i = 1; i < 4; i++) {
            resolver.registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i),
                    () -> saved = new ByteArrayOutputStream());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A small 4x3 RGB PNG built with ImageIO serves as valid input for both sources.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private int store(String src, String referer) {
        // Cleared so a store that writes nothing cannot pass on a previous image's bytes.
        saved = null;
        return Rn.post("/image/storage", map("src", src, "referer", referer)).getInt("code");
    }

    private void assertSavedJpeg() {
        // Reads the columns of the latest insert.
        ContentValues v = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
        assertEquals("image/jpeg Pictures", v.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE) + " "
                + v.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        // The saved bytes must start with FF D8, the JPEG start-of-image marker, showing the PNG
        // was re-encoded.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(saved.toByteArray(), 2));
    }

    @Test
    public void savesDataUriAndHttpImageToGallery() throws Exception {
        assertEquals(0, store("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP), ""));
        assertSavedJpeg();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        assertEquals(0, store(server.url("/p/a.png").toString(), "https://ref.example/page"));
        assertSavedJpeg();
        // The referer argument is sent as the download's Referer header.
        assertEquals("https://ref.example/page", server.takeRequest().getHeader("Referer"));
    }

    @Test
    public void badSourcesAnswerCodes() {
        // Empty src answers 1, a non-HTTP scheme 1001, undecodable data 1 and a 404 download 1,
        // and none of them inserts a row.
        assertEquals(1, store("", ""));
        assertEquals(1001, store("ftp://host/a.png", ""));
        assertEquals(1, store("data:image/png;base64," + Base64.encodeToString("no image".getBytes(), Base64.NO_WRAP), ""));
        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals(1, store(server.url("/gone.png").toString(), ""));
        assertEquals(0, resolver.getInsertStatements().size());
    }

    @Test
    public void lowFreeSpaceWarnsAndAnswersOne() {
        ShadowStatFs.registerStats("/", 100, 100, 100);
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Free space is checked before the source: the ftp URL, which answers 1001 with enough
        // space, answers 1 here.
        Rn.api().postMessage("k", "/image/storage", map("src", "ftp://x", "referer", ""), answer::set);
        Rn.await(() -> ShadowToast.getLatestToast());
        // The toast must show the app's low-space message exactly.
        assertEquals("空间不足，无法保存图片，请及时清理空间", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ReadableMap) Rn.await(answer::get)[0]).getInt("code"));
    }
}
