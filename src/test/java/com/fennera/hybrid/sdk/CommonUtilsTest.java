/*
 * Checks CommonUtils against TestServer and shadowed Android services. It covers how getAdId
 * chains into the AUID request and a once-per-install cookie check, the 14-day caching of both
 * ids, the default request parameters with and without the secret key, the daily ad counters,
 * notifications, page fetching, location and formatting helpers. Each test gets a fresh TestServer
 * in setUp and closes it in tearDown, so the proxy properties never outlive a test. Much of the
 * work runs on other threads or the main looper, so the tests wait with waitFor, await or short
 * sleeps before reading preferences.
 */
package com.fennera.hybrid.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fennera.hybrid.sdk.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.CookieManager;

import com.fennera.hybrid.core.AesUtil;
import com.fennera.hybrid.core.PrefUtil;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    /** AesUtil keeps the first key it is given, so every test uses this one. */
    static final String KEY = "0123456789abcdef";
    /**
     * One day in milliseconds, used to place saved times 13 or 15 days in the past.
     */
    private static final long DAY = 86400000L;

    private final Application context = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Missing keys read as the empty string, so the isEmpty checks below stand for absence.
     */
    private String pref(String key) {
        return PrefUtil.getString2(context, key);
    }

    @Test
    public void adIdThenAuidThenCookieCheck() throws Exception {
        // SECRET_KEY must be set for the AUID request to go out. MCOVER_CLICKED starts true to
        // show that a fresh AUID clears it.
        PrefUtil.putString(context, "SECRET_KEY", KEY);
        PrefUtil.putBoolean(context, "Key.MCOVER_CLICKED", true);
        server.answer("/servlet/auid", "{\"data\":{\"au_id\":\"AU1\"}}");
        // With this cookie present, the cookie check ends with MCOVER_CLICKED true, as asserted
        // once FIRST_COOKIE_CHECK is set.
        CookieManager.getInstance().setCookie("http://www.adserver.example/test/cookie.jsp", "iAge2=30");

        CommonUtils.getAdId(context);
        HttpUrl url = TestServer.url(server.await("/servlet/auid"));
        String adid = pref("Key.ADID");
        // The generated advertising id has 36 characters, the length of a canonical UUID string.
        assertEquals(36, adid.length());
        assertFalse(pref("Key.ADID_GET_TIME").isEmpty());
        // mcid is the package name with dots replaced by underscores. mb_secret is "adid=" plus
        // the id, encrypted with the secret key.
        assertEquals("com_fennera_hybrid_sdk", url.queryParameter("mcid"));
        assertEquals(AesUtil.encrypt("adid=" + adid, KEY), url.queryParameter("mb_secret"));
        waitFor(() -> !pref("Key.AUID_GET_TIME").isEmpty());   // written after the AUID
        assertEquals("AU1", pref(Key.AUID));
        assertFalse(pref("Key.AUID_GET_TIME").isEmpty());
        assertFalse(PrefUtil.getBoolean2(context, "Key.MCOVER_CLICKED"));   // a new AUID clears it

        waitFor(() -> PrefUtil.getBoolean2(context, Key.FIRST_COOKIE_CHECK));
        assertTrue(PrefUtil.getBoolean2(context, "Key.MCOVER_CLICKED"));

        // The cookie is checked once per install: the second AUID answer leaves the flag alone.
        PrefUtil.putString(context, "Key.AUID_GET_TIME", "");
        PrefUtil.putBoolean(context, "Key.MCOVER_CLICKED", false);
        // Clearing AUID_GET_TIME makes the stored AUID stale, so this call requests a new one.
        CommonUtils.onConnectGetAUID_API(context);
        server.await("/servlet/auid");
        waitFor(() -> !pref("Key.AUID_GET_TIME").isEmpty());
        // The sleep and the idle give any repeated cookie check time to run; the flag must stay
        // false afterwards.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(PrefUtil.getBoolean2(context, "Key.MCOVER_CLICKED"));
    }

    @Test
    public void fourteenDayCachesAndNoRequestWithoutSecretKey() throws Exception {
        PrefUtil.putString(context, "Key.ADID", "A1");
        // An id 13 days old is inside the 14-day window, so getAdId keeps A1 and the check can
        // follow at once.
        PrefUtil.putString(context, "Key.ADID_GET_TIME", String.valueOf(System.currentTimeMillis() - 13 * DAY));
        CommonUtils.getAdId(context);
        assertEquals("A1", pref("Key.ADID"));

        PrefUtil.putString(context, "Key.ADID_GET_TIME", String.valueOf(System.currentTimeMillis() - 15 * DAY));
        CommonUtils.getAdId(context);
        // At 15 days the id is replaced off the calling thread, hence the wait.
        waitFor(() -> !pref("Key.ADID").equals("A1"));
        assertNotEquals("A1", pref("Key.ADID"));
        Thread.sleep(200);
        // No SECRET_KEY is stored yet, so renewing the ADID sends no AUID request.
        assertEquals(0, server.count());

        PrefUtil.putString(context, "SECRET_KEY", KEY);
        PrefUtil.putString(context, Key.AUID, "AU0");
        PrefUtil.putString(context, "Key.AUID_GET_TIME", String.valueOf(System.currentTimeMillis() - 13 * DAY));
        CommonUtils.onConnectGetAUID_API(context);
        // A 13-day-old AUID is fresh and nothing is posted to the main looper. At 15 days the call
        // posts work, so the looper is no longer idle.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        PrefUtil.putString(context, "Key.AUID_GET_TIME", String.valueOf(System.currentTimeMillis() - 15 * DAY));
        CommonUtils.onConnectGetAUID_API(context);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void defaultParamsPlainThenEncrypted() throws Exception {
        PrefUtil.putString(context, "Key.ADID", "A1");
        // A connected WIFI network maps to connection_type "2".
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Map<String, String> plain = CommonUtils.getDefaultParams(context);
        assertEquals(context.getPackageName(), plain.get("pkg"));
        assertEquals("A1", plain.get("adid"));
        assertEquals("0", plain.get("geo_lat"));
        assertEquals("ao", plain.get("os"));
        assertEquals("2", plain.get("connection_type"));
        assertTrue(plain.containsKey("ip"));
        assertEquals("1", plain.get("sdk_version"));

        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PrefUtil.putString(context, "SECRET_KEY", KEY);
        // Once a secret key is stored, pkg and adid no longer appear as plain entries. mb_secret
        // is lowercase hex in whole 16-byte AES blocks, 32 hex digits each.
        Map<String, String> secret = CommonUtils.getDefaultParams(context);
        assertTrue(secret.get("mb_secret").matches("([0-9a-f]{32})+"));
        assertFalse(secret.containsKey("pkg"));
        assertFalse(secret.containsKey("adid"));
        assertEquals("android", secret.get("deviceInfo"));
        PrefUtil.putString(context, "SECRET_KEY", "");
        // With the key cleared and no active network, connection_type is left out rather than sent
        // empty.
        assertFalse(CommonUtils.getDefaultParams(context).containsKey("connection_type"));
    }

    @Test
    public void atCountsKeptWithinTheDayAndResetOnANewDate() {
        // Setting the save date to today keeps the counts that follow.
        PrefUtil.putString(context, "Key.RUNNING_SAVE_DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        CommonUtils.setApFrequency(context, "a");
        CommonUtils.setApFrequency(context, "a");
        CommonUtils.setApFrequency(context, "b");
        // fbAt is a JSON object of per-key counts: two calls for a and one for b give
        // {"a":2,"b":1}.
        assertEquals("{\"a\":2,\"b\":1}", CommonUtils.getDefaultParams(context).get("fbAt"));

        PrefUtil.putString(context, "Key.RUNNING_SAVE_DATE",
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - DAY)));
        // A save date of yesterday makes the counters read as reset, both in fbAt and in
        // getAtFrequency.
        assertEquals("", CommonUtils.getDefaultParams(context).get("fbAt"));
        assertEquals("", CommonUtils.getAtFrequency(context));
    }

    @Test
    public void notificationWithPictureAndNoneWhenThePictureFails() throws Exception {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // TestServer answers paths under /img/ with a 40x20 PNG, so the picture loads and the
        // notification uses BigPictureStyle.
        CommonUtils.sendNotification(context, "T", "<b>B</b>", "http://shop.example/p", "http://www.adserver.example/img/n.png");
        waitFor(() -> shadowOf(manager).getNotification(0) != null);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("fennera_hybrid_id", notification.getChannelId());
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // Tapping the notification opens the link passed as the third argument.
        assertEquals("http://shop.example/p", shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        manager.cancelAll();
        // /missing.png is not under /img/, so the server answers 404 and no notification is
        // posted.
        CommonUtils.sendNotification(context, "T", "B", "http://shop.example/p", "http://www.adserver.example/missing.png");
        // take() waits until the picture request arrives, and the sleep then gives the failed load
        // time to end before the check.
        server.take();
        Thread.sleep(500);
        assertNull(shadowOf(manager).getNotification(0));
    }

    @Test
    public void pageTextAndEmptyOnFailure() {
        server.answer("/page", "line1\nline2");
        // Both readers append a newline after every line, including the last.
        assertEquals("line1\nline2\n", CommonUtils.getHtml("http://www.adserver.example/page"));
        assertEquals("line1\nline2\n", CommonUtils.postData("http://www.adserver.example/page"));
        // An unknown path gets a 404, which getHtml turns into an empty string.
        assertEquals("", CommonUtils.getHtml("http://www.adserver.example/none"));
    }

    @Test
    public void deviceHelpers() {
        assertFalse(CommonUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        // Without the permission, the location comes back empty rather than failing.
        assertEquals("", CommonUtils.getGeoLocation(context).lat);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(CommonUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(127.0);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        CommonUtils.GpsInfo gps = CommonUtils.getGeoLocation(context);
        assertEquals("37.5", gps.lat);
        assertEquals("127.0", gps.lon);
        // With only the network provider enabled, the fix reports type "2".
        assertEquals("2", gps.type);

        String ip = CommonUtils.getLocalIpAddress();
        // The address depends on the machine, so the test accepts either an empty string or a
        // dotted IPv4 address outside 127.
        assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
        assertEquals("2", CommonUtils.getParameter("http://a.example/b?x=1&y=2", "y"));
        // A missing query parameter gives null, not an empty string.
        assertNull(CommonUtils.getParameter("http://a.example/b?x=1", "y"));
        // Under Robolectric the device id comes back empty.
        assertEquals("", CommonUtils.getDeviceUniqueID(context));
    }

    @Test
    public void valueHelpers() throws Exception {
        // getCommaNumeric groups digits by thousands and keeps a leading minus. It returns
        // non-numeric or empty input unchanged.
        assertEquals("1,234,567", CommonUtils.getCommaNumeric("1234567"));
        assertEquals("-1,234", CommonUtils.getCommaNumeric("-1234"));
        assertEquals("12a", CommonUtils.getCommaNumeric("12a"));
        assertEquals("", CommonUtils.getCommaNumeric(""));
        // isNumber accepts exponent notation but not grouping commas.
        assertTrue(CommonUtils.isNumber("1e3"));
        assertFalse(CommonUtils.isNumber("1,000"));
        JSONArray array = new JSONArray("[1,2,3,4,5]");
        // The array is shuffled in place and the same object is returned.
        assertTrue(array == CommonUtils.shuffleJsonArray(array));
        int sum = 0;
        for (int i = 0; i < array.length(); i++) {
            sum += 1 << array.getInt(i);
        }
        // Summing 1 << value gives 2+4+8+16+32 = 62 only when each of 1 to 5 is still present
        // exactly once, whatever the order.
        assertEquals(62, sum);
    }
}
