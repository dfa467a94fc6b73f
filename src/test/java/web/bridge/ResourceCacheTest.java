/*
 * Checks the started app's WebView client against a local HTTP server. A resource under the
 * web-mobile path must be fetched once with its bytes and MIME type, and served again with the
 * same bytes after the server has stopped. index.html and main.js must be left to the WebView,
 * which the client signals by returning null.
 */
package web.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.veltevio.game.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    @Test
    public void cacheDomainResourcesAreFetchedKeptAndServedFromTheCache() throws Exception {
        byte[] body = "{\"skin\":1}".getBytes(StandardCharsets.UTF_8);
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port on the loopback address, and hits counts every
        // request the server answers.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort() + "/web-mobile/";

        WebView web = AppDriver.start().webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The second argument of AppDriver.request is false here and true only for index.html
        // below.
        WebResourceResponse fetched = client.shouldInterceptRequest(web, AppDriver.request(base + "res/skin.json", false));
        assertEquals("application/json", fetched.getMimeType());
        assertArrayEquals(body, read(fetched.getData()));
        // The server is stopped before the second request, so that response can only come from a
        // copy the client kept. A hits value of 1 shows the server was asked once.
        server.stop(0);

        WebResourceResponse cached = client.shouldInterceptRequest(web, AppDriver.request(base + "res/skin.json", false));
        assertArrayEquals(body, read(cached.getData()));
        assertEquals(1, hits.get());

        // A null response means the client hands these loads back to the WebView instead of
        // answering them itself.
        assertNull(client.shouldInterceptRequest(web, AppDriver.request(base + "index.html", true)));
        assertNull(client.shouldInterceptRequest(web, AppDriver.request(base + "main.js", false)));
        assertEquals(1, hits.get());
    }

    /**
     * Reads the whole stream and closes it, which also closes the response's data stream.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
