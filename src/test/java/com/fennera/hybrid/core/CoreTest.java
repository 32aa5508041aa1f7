/*
 * Exercises the core helpers under Robolectric. AdRequest's GET and JSON POST calls and AdHelper's
 * impression post run against TestServer; AdHelper's network, density and browser helpers run
 * against shadowed system services; AesUtil, DateUtil, PrefUtil and SdkLog are called directly.
 * The request tests read each answer from a blocking queue that the OkHttp callbacks fill, then
 * inspect what TestServer recorded in arrival order. The URLs name the ad server host, but
 * TestServer's proxy setting sends them to its local MockWebServer.
 */
package com.fennera.hybrid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.fennera.hybrid.sdk.TestServer;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void getPostAndImpression() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer("/get", "got");
            final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("a", "1");
            params.put("b", "x y&z");
            // The value "x y&z" checks that the space and the ampersand are encoded, so that the
            // server decodes the value back unchanged.
            AdRequest.sendGet(context, "http://www.adserver.example/get", params).enqueue(new Callback() {
                public void onResponse(Call call, Response response) throws IOException {
                    bodies.add(response.isSuccessful() + " " + response.body().string());
                }
                public void onFailure(Call call, IOException e) {
                    bodies.add(e.toString());
                }
            });
            // poll waits up to 5 s for the callback; on timeout it yields null, which fails the
            // assertion.
            assertEquals("true got", bodies.poll(5, TimeUnit.SECONDS));
            HttpUrl url = TestServer.url(server.take());
            assertEquals("1", url.queryParameter("a"));
            assertEquals("x y&z", url.queryParameter("b"));

            AdRequest.sendPostJson(context, "http://www.adserver.example/post", Collections.singletonMap("k", "v"), "json")
                    .enqueue(new Callback() {
                        public void onResponse(Call call, Response response) throws IOException {
                            bodies.add(response.isSuccessful() + " " + response.message());
                        }
                        public void onFailure(Call call, IOException e) {
                            bodies.add(e.toString());
                        }
                    });
            // No answer is registered for /post, so TestServer replies 404. OkHttp still calls
            // onResponse, with isSuccessful false and the status message "Client Error".
            assertEquals("false Client Error", bodies.poll(5, TimeUnit.SECONDS));
            RecordedRequest post = server.take();
            assertEquals("POST", post.getMethod());
            assertTrue(post.getHeader("Content-Type").startsWith("application/json"));
            // The one-entry map is sent as the JSON object {"k":"v"}.
            assertEquals("{\"k\":\"v\"}", post.getBody().readUtf8());

            // Given "K1&&&extra", the test expects info "K1-1-1-1" in the JSON body, along with
            // adGubun ST.
            AdHelper.sendAdImpression(context, "http://www.adserver.example/servlet/u/VIEW", "K1&&&extra");
            String impression = server.take().getBody().readUtf8();
            assertTrue(impression, impression.contains("\"info\":\"K1-1-1-1\""));
            assertTrue(impression, impression.contains("\"adGubun\":\"ST\""));
        }
    }

    @Test
    public void deviceHelpers() {
        assertTrue(AdHelper.isNetworkAvailable(context));
        // A null active network stands for no connection, which isNetworkAvailable reports as
        // false.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(AdHelper.isNetworkAvailable(context));

        context.getResources().getDisplayMetrics().density = 2.5f;
        // At density 2.5, 10 dp converts to 25 px.
        assertEquals(25, AdHelper.convertDpToPx2(context, 10));

        AdHelper.openBrowser(context, "http://shop.example/a");
        Intent plain = shadowOf(context).getNextStartedActivity();
        assertEquals("http://shop.example/a", plain.getDataString());
        // With no browser resolved, the intent names no package and the system chooses the
        // handler.
        assertNull(plain.getPackage());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.android.chrome";
        // Once something resolves a plain VIEW intent, openBrowser pins the next intent to that
        // app's package.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com")), browser);
        AdHelper.openBrowser(context, "http://shop.example/b");
        Intent chosen = shadowOf(context).getNextStartedActivity();
        assertEquals("http://shop.example/b", chosen.getDataString());
        assertEquals("com.android.chrome", chosen.getPackage());
    }

    @Test
    public void valueHelpers() throws Exception {
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The expected value is AES-CBC with PKCS5 padding, using the key bytes as both key and
        // IV, written as lowercase hex. AesUtil.encrypt must match it exactly.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(key.getBytes("UTF-8")));
        StringBuilder expected = new StringBuilder();
        for (byte b : cipher.doFinal("adid=x".getBytes("UTF-8"))) {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), AesUtil.encrypt("adid=x", key));

        // getCurrentDate separates hours and minutes with a dash, not a colon.
        assertTrue(DateUtil.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}-\\d{2}"));

        // Missing preferences read as the empty string, false and 0 through these getters.
        assertEquals("", PrefUtil.getString2(context, "none"));
        assertFalse(PrefUtil.getBoolean2(context, "none"));
        assertEquals(0L, PrefUtil.getLong2(context, "none"));

        SdkLog.debug("hidden");
        SdkLog.setEnabled(true);
        SdkLog.debug("shown");
        SdkLog.setEnabled(false);
        // Only the message logged while logging was enabled reaches tag MHSDK, at DEBUG level. The
        // setEnabled(false) call restores the disabled state the test started with.
        assertEquals(1, ShadowLog.getLogsForTag("MHSDK").size());
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("MHSDK").get(0).type);
    }
}
