/*
 * Checks ImageWorker's memory and disk caches against a local HTTP server that answers every path
 * with the same blank PNG and counts the requests. setUp shrinks the memory cache to room for one
 * image and gives each test a fresh ImageFetcher, cache and ImageView. load() starts a request and
 * waits on the main looper for its callback. A hit in memory calls back inside loadImage itself, a
 * hit on disk calls back later, and only a real fetch raises the counter.
 */
package com.baseproject.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageWorkerTest {

    /**
     * Raised on the server thread for each request, so it tells a real download from a cache hit.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private String base;
    private ImageWorker worker;
    private ImageView imageView;

    @Before
    public void setUp() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 150x150 ARGB image decodes to 150 × 150 × 4 = 90,000 bytes, the size the cache
        // arithmetic below relies on.
        ImageIO.write(new BufferedImage(150, 150, BufferedImage.TYPE_INT_ARGB), "png", png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                downloads.incrementAndGet();
                exchange.sendResponseHeaders(200, image.length);
                OutputStream out = exchange.getResponseBody();
                out.write(image);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";

        Application application = RuntimeEnvironment.getApplication();
        // a 1 MB memory class leaves 128 kB of memory cache: one 150x150 bitmap (90 kB), not two
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1);
        ImageWorker.setInsampleSize(1);
        worker = new ImageFetcher(application, 0);
        worker.setImageCache(ImageCache.findOrCreateCache(application, "test-images"));
        worker.setImageFadeIn(false);
        imageView = new ImageView(application);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Loads url and returns what the callback got, waiting for it unless it must come at once. */
    private Bitmap load(String url, boolean atOnce) throws InterruptedException {
        final List<Bitmap> loaded = new ArrayList<Bitmap>();
        worker.loadImage(url, imageView, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                loaded.add(bitmap);
            }
        });
        // Up to 500 rounds of 10 ms, about five seconds, each running what is queued on the main
        // looper. With atOnce the loop never runs, so the callback must already have come during
        // loadImage.
        for (int i = 0; i < 500 && !atOnce && loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, loaded.size());
        return loaded.get(0);
    }

    @Test
    public void aLoadedImageComesFromMemoryAtOnceTheNextTime() throws Exception {
        Bitmap first = load(base + "a.png", false);
        assertNotNull(first);
        // The same Bitmap instance, given at once and with no second request, can only have come
        // from memory.
        assertSame(first, load(base + "a.png", true));
        assertEquals(1, downloads.get());
    }

    @Test
    public void anImageEvictedFromMemoryComesFromDiskWithoutDownload() throws Exception {
        load(base + "b.png", false);
        // The second 90 kB bitmap does not fit beside the first in 128 kB, so b.png leaves memory.
        load(base + "c.png", false);
        assertEquals(2, downloads.get());

        final List<Bitmap> atOnce = new ArrayList<Bitmap>();
        worker.loadImage(base + "b.png", imageView, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                atOnce.add(bitmap);
            }
        });
        assertTrue("b.png should have left the memory cache", atOnce.isEmpty());
        // Cancels the load started for this view before load() starts another on the same view.
        ImageWorker.cancelWork(imageView);

        assertNotNull(load(base + "b.png", false));
        // Still two downloads: the second load of b.png was served from the disk cache.
        assertEquals(2, downloads.get());
    }
}
