package com.fennera.hybrid.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** A MockWebServer that the JVM's proxy setting points the SDK's URLs at, answering by path. */
public class TestServer extends Dispatcher implements AutoCloseable {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> bodies = new ConcurrentHashMap<>();

    public TestServer() throws IOException {
        server.setDispatcher(this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Answers requests for this path with this body; any other path gets a 404. */
    public void answer(String path, String body) {
        bodies.put(path, body);
    }

    public RecordedRequest take() throws InterruptedException {
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    /** Runs the main looper, its clock 50 ms a step, until done, for up to 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** Runs the main looper and its clock until a request for this path arrives, for up to 10 s. */
    public RecordedRequest await(String path) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecordedRequest request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request != null && url(request).encodedPath().equals(path)) {
                return request;
            }
        }
        return null;
    }

    /** The whole URL the SDK asked for, as the proxied request line names it. */
    public static HttpUrl url(RecordedRequest request) {
        return HttpUrl.get(request.getRequestLine().split(" ")[1]);
    }

    public int count() {
        return server.getRequestCount();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = url(request).encodedPath();
        if (path.startsWith("/img/")) {
            return new MockResponse().setBody(new Buffer().write(png())).setHeader("Content-Type", "image/png");
        }
        String body = bodies.get(path);
        return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
    }

    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }
}
