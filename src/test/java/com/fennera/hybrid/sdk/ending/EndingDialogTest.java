/*
 * Covers EndingDialog from end to end against TestServer. It tests loading from
 * /servlet/<unit>/AD, showing the first ad with a formatted title and price, the VIEW impression
 * post, and the click and close events. It also covers the rules for a missing unit id, empty or
 * broken answers, no network, and the age of the cached answer. Every callback becomes a string in
 * the events queue, and next() runs the main looper until one arrives, so assertions read events
 * in the order the dialog reported them. showCached shows a dialog from data stored under
 * Key.ENDING_CACHE_DATA and then clears the events.
 */
package com.fennera.hybrid.sdk.ending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.hybrid.core.PrefUtil;
import com.fennera.hybrid.sdk.Key;
import com.fennera.hybrid.sdk.R;
import com.fennera.hybrid.sdk.TestServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndingDialogTest {
    /**
     * One ad whose name is URL-encoded with + for the space, with a plain-digit price and a
     * picture under /img/, which TestServer answers with a PNG.
     */
    private static final String ADS = "{\"data\":[{\"p_key\":\"P1\",\"p_name\":\"%EC%8B%A0%EB%B0%9C+A\","
            + "\"p_price\":\"1234567\",\"p_img\":\"http://www.adserver.example/img/1.png\","
            + "\"drc_link\":\"http://shop.example/go?id=1\"}]}";

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final iFenneraEndingPopupCallback listener = new iFenneraEndingPopupCallback() {
        // A success carries an empty message, so it reads "loaded true " with a trailing space.
        public void onLoadedAdInfo(boolean isAdFill, String errMsg) { events.add("loaded " + isAdFill + " " + errMsg); }
        public void onClickEvent(Key.ENDING_KEYCODE keyCode) { events.add(keyCode.name()); }
        public void onOpened() { events.add("opened"); }
        public void onClosed() { events.add("closed"); }
    };
    private TestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Runs the looper until an event is queued, for up to about 10 s, and returns null if none
     * came.
     */
    private String next() throws InterruptedException {
        TestServer.waitFor(() -> !events.isEmpty());
        return events.poll();
    }

    private EndingDialog dialog() {
        return new EndingDialog(activity, listener).setUnitId("u1").build();
    }

    private EndingDialog showCached(EndingDialog dialog, String data) {
        PrefUtil.putString(activity, Key.ENDING_CACHE_DATA, data);
        dialog.show();
        // idle() runs the posted open work, so its events are cleared along with the rest.
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        return dialog;
    }

    @Test
    public void loadsShowsCountsAndClicks() throws Exception {
        server.answer("/servlet/u1/AD", ADS);
        PrefUtil.putString(activity, Key.AUID, "AU9");
        EndingDialog dialog = dialog();
        dialog.loadAd();
        assertEquals("loaded true ", next());
        assertTrue(dialog.isLoaded());
        RecordedRequest request = server.take();
        // The request line holds the full URL because the request reached TestServer through the
        // proxy setting.
        assertTrue(request.getRequestLine(), request.getRequestLine().startsWith("GET http://www.adserver.example/servlet/u1/AD?"));
        assertEquals("ST", TestServer.url(request).queryParameter("adGubun"));
        // The load asks for ST ads, five of them.
        assertEquals("5", TestServer.url(request).queryParameter("cnt"));

        dialog.show();
        assertEquals("opened", next());
        assertTrue(dialog.isShowing());
        assertEquals("신발 A", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
        // The title arrives URL-decoded, and the price gets thousands separators plus the 원
        // suffix.
        assertEquals("1,234,567원", ((TextView) dialog.findViewById(R.id.t_price)).getText().toString());

        // The impression is sent after the dialog opens, with info made of the p_key followed by
        // -1-1-1.
        RecordedRequest view = server.await("/servlet/u1/VIEW");
        assertEquals("POST http://www.adserver.example/servlet/u1/VIEW HTTP/1.1", view.getRequestLine());
        assertTrue(view.getBody().readUtf8().contains("\"info\":\"P1-1-1-1\""));
        assertNotNull(((ImageView) dialog.findViewById(R.id.t_img)).getDrawable());

        dialog.findViewById(R.id.t_img).performClick();
        assertEquals("ADCLICK", events.poll());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The click link gets the stored AUID appended as au_id.
        assertEquals("http://shop.example/go?id=1&au_id=AU9", browser.getDataString());

        // The ok button reports CLOSE and then the closed callback.
        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals("CLOSE", events.poll());
        assertEquals("closed", events.poll());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadRulesUnitIdNoFillNetworkAndCacheAge() throws Exception {
        server.answer("/servlet/u2/AD", "{\"data\":[]}");
        // build() saves the type chosen with setType to preferences. Without a unit id, no request
        // is sent.
        EndingDialog noUnit = new EndingDialog(activity, listener).setType(Key.ENDING_TYPE.SHORTCUT).build();
        assertEquals("SHORTCUT", PrefUtil.getString2(activity, Key.ENDING_POPUP_TYPE));
        noUnit.loadAd();
        // The failure is reported late: there is no event by 6200 ms, and Empty UnitId has arrived
        // by 6400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6200));
        assertNull(events.poll());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("loaded false Empty UnitId", events.poll());
        assertEquals(0, server.count());

        // A unit id passed to loadAd works without setUnitId, and an empty data array is reported
        // as No fill.
        noUnit.loadAd("u2");
        assertEquals("loaded false No fill", next());
        assertFalse(noUnit.isLoaded());

        server.answer("/servlet/u1/AD", ADS);
        EndingDialog dialog = dialog();
        PrefUtil.putString(activity, Key.ENDING_CACHE_DATA, ADS);
        // A cached answer 3,000,000 ms (50 minutes) old is fresh, so this load sends no request.
        // At 3,700,000 ms, just over an hour, it is stale and fetched again, which makes the
        // server count 2.
        PrefUtil.putLong(activity, Key.ENDING_CACHE_DATA_TIME, System.currentTimeMillis() - 3000000L);
        dialog.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        PrefUtil.putLong(activity, Key.ENDING_CACHE_DATA_TIME, System.currentTimeMillis() - 3700000L);
        dialog.loadAd();
        assertEquals("loaded true ", next());
        assertEquals(2, server.count());                  // u2, then only the hour-old cache

        // With no active network the load fails before any request and reports noConnectNetwork.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dialog().loadAd();
        assertEquals("loaded false noConnectNetwork", next());
    }

    @Test
    public void failedLoadsAreReportedAndNotCached() throws Exception {
        server.answer("/servlet/bad/AD", "<html>busy</html>");
        EndingDialog dialog = new EndingDialog(activity, listener).setUnitId("bad").build();
        dialog.loadAd();
        // A non-JSON body is reported with the parse exception's text and leaves the dialog not
        // loaded.
        assertTrue(next().startsWith("loaded false org.json.JSONException"));
        assertFalse(dialog.isLoaded());

        new EndingDialog(activity, listener).setUnitId("missing").build().loadAd();
        // An unregistered unit gets TestServer's 404, reported by its status message.
        assertEquals("loaded false Client Error", next());

        // Binding and then closing a socket yields a local port with nothing listening. Pointing
        // the proxy there makes the next load fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        dialog().loadAd();
        assertTrue(next().startsWith("loaded false java.net.ConnectException"));
    }

    @Test
    public void showWithoutDataAndEachWayOfClosing() throws Exception {
        dialog().show();
        // show() without data reports a failed load instead of opening.
        assertEquals("loaded false Empty Ad data.. please load() first", events.poll());

        // Cached data holding only a name is enough to show the dialog.
        String cached = "{\"data\":[{\"p_name\":\"a\"}]}";
        // Both close buttons report the CANCLE key code, followed by closed.
        for (int id : new int[] {R.id.closeBtn, R.id.top_close}) {
            EndingDialog dialog = showCached(dialog(), cached);
            assertTrue(dialog.isShowing());
            dialog.findViewById(id).performClick();
            assertEquals("CANCLE", events.poll());
            assertEquals("closed", events.poll());
            assertFalse(dialog.isShowing());
        }
        EndingDialog dialog = showCached(dialog(), cached);
        // The back press also counts as a cancel.
        dialog.onBackPressed();
        assertEquals("CANCLE", events.poll());
        assertEquals("closed", events.poll());

        dialog = showCached(dialog(), cached);
        dialog.close();
        // The second close() adds no event, so closed is reported only once.
        dialog.close();
        assertEquals("closed", events.poll());
        assertNull(events.poll());

        // Built without a listener, the dialog's ok button finishes the host activity.
        dialog = showCached(new EndingDialog(activity).setUnitId("u1").build(), cached);
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
