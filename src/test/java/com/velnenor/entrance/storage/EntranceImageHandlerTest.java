/*
 * Checks that EntranceImageHandler fetches an image over HTTP, scales it to the requested box and
 * keeps a copy on disk that a later handler reads after the server has stopped. A PNG built in
 * memory is served by the JDK's HttpServer on a free loopback port. load turns the handler's
 * asynchronous callback into a blocking call with a latch. Each handler is destroyed before the
 * next one is made, and the server is stopped between the two loads, so only the disk cache can
 * answer the second load.
 */
package com.velnenor.entrance.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The plain platform Application replaces the app's own class, so none of the app's startup code
 * runs in this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntranceImageHandlerTest {

    @Test
    public void loadsOverHttpThenFromDiskCacheWithServerStopped() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the red pixels survive the round trip exactly.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 asks the system for a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            // The length sent is the exact body size; closing the exchange then ends the response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
        Context context = RuntimeEnvironment.getApplication();

        // Both handlers use the same files directory, which is what lets the second handler find
        // the first one's stored image.
        EntranceImageHandler handler = new EntranceImageHandler(context, context.getFilesDir(), false, true);
        assertFitted(load(handler, url));
        handler.destroy();
        server.stop(0);

        // A new handler has an empty memory cache, so this comes from the disk cache.
        handler = new EntranceImageHandler(context, context.getFilesDir(), false, true);
        // The server has stopped by now, so a true result can only come from what was stored on
        // disk.
        assertTrue(handler.imageDownloaded(url));
        assertFitted(load(handler, url));
        handler.destroy();
    }

    private static Bitmap load(EntranceImageHandler handler, String url) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Bitmap> bitmap = new AtomicReference<Bitmap>();
        // The box is 100x100 with a null client object. Only the background-thread callback is
        // used, so the result does not depend on the main looper being run.
        handler.loadImageAsync(url, 100, 100, null, new EntranceImageHandler.EntranceImageListener() {
            @Override
            public void onImageLoadedBGThread(String requestedUrl, EntranceImage image, Object clientObject) {
                bitmap.set(image.getBitmap());
                done.countDown();
            }

            @Override
            public void onImageLoadedMainThread(String requestedUrl, EntranceImage image, Object clientObject) {
            }
        });
        // Waits up to 10 s for the callback; a timeout fails the test.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return bitmap.get();
    }

    /** The 400x200 image fits the 100x100 box as 100x50 and keeps its pixels. */
    private static void assertFitted(Bitmap bitmap) {
        assertNotNull(bitmap);
        // Fitting 400x200 into 100x100 divides both sides by 4, giving 100x50. The centre pixel is
        // therefore at (50, 25).
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(50, 25));
    }
}
