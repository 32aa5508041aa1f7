/*
 * Small static Android helpers for an ad SDK: convert dp to pixels, check connectivity, open a URL
 * in the device's default browser and report an ad impression. None of them keeps state between
 * calls. sendAdImpression builds a field map and passes it to AdRequest.sendPostJson, then
 * enqueues the returned call, so the response arrives later on an OkHttp thread and is only
 * logged. convertDpToPx2 and sendAdImpression catch their failures and log them through SdkLog,
 * while isNetworkAvailable and most openBrowser branches let exceptions reach the caller.
 */
package com.fennera.hybrid.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AdHelper {
    /*
     * convertDpToPx2        : dp를 픽셀로 변환
     * */
    public static int convertDpToPx2(Context context, int dp) {
        // Stays 0 if reading the display metrics throws, so callers get a zero size instead of an
        // exception.
        int pixel = 0;
        try {
            DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
            // Scales by density and truncates: 16 dp at density 2.625 gives 42, while 3 dp at
            // 2.625 gives 7.875, cast down to 7.
            pixel = (int) (dp * metrics.density);
        } catch (Exception e) {
            SdkLog.error("convertDpToPx() Exception!", e);
        }
        return pixel;
    }

    /*
     * isNetworkAvailable       : 인터넷 연결 상태 체크
     * */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which falls through to false.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as available, so true can come back before
        // traffic can flow.
        if (network != null && network.isConnectedOrConnecting()) { //인터넷이 연결되어 있다면
            return true; //true 반환
        } else {
            return false; //아니라면 false 반환
        }
    }

    /*
    * 기본 브라우저로 URL 열기
    * */
    public static void openBrowser(Context context, String mUrl) {
        if (context == null) {
            return;
        }

        // 0 : naver, 1 : chrome, 2 : samsung, 3 : daum
        ArrayList<String> displayBrowserApp = new ArrayList<String>(Arrays.asList("com.nhn.android.search", "com.android.chrome", "com.sec.android.app.sbrowser", "net.daum.android.daum"));
        String browserApp = "";

        // Probes with a generic https URL to learn which app handles web links by default, without
        // launching anything.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i, 0);

        if (resolveInfo != null) {
            if (resolveInfo.activityInfo != null) {
                if (resolveInfo.activityInfo.applicationInfo != null) {
                    String browserPackageName = resolveInfo.activityInfo.applicationInfo.packageName;
                    // A blank package, or the package android (the system chooser shown when no
                    // default is set), means there is no single default browser, so the URL goes
                    // out as an unbound view intent.
                    if (TextUtils.isEmpty(browserPackageName) || browserPackageName.equalsIgnoreCase("android")) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(mUrl));
                        // NEW_TASK is required because context need not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        try {
                            SdkLog.debug("getBrowserPackageName :::" + browserPackageName + " ::" + mUrl);
                            if (TextUtils.isEmpty(browserPackageName) || browserPackageName.equalsIgnoreCase("android")) {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.setData(Uri.parse(mUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                // 기본 브라우저 패키지를 지정해서 연다
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                                // Pinning the package sends the URL straight to the default
                                // browser found by the probe.
                                intent.setPackage(browserPackageName);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            // If the pinned launch throws, for example because that browser cannot
                            // handle this URL, retries as an unbound view intent.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(mUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(mUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(mUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // When nothing resolves, still tries an unbound view intent, which throws
            // ActivityNotFoundException to the caller if no app can open the URL.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(mUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Synchronized on the class, so only building and enqueuing the request are serialized; the
     * network call runs later on OkHttp's thread.
     */
    public static synchronized void sendAdImpression(Context context, String clickUrl, final String data) {
        String impressionData = data;
        // Drops everything from the last &&& onward: a9&&&x&&&y becomes a9&&&x, and data without
        // the marker is sent whole.
        if (data.contains("&&&")) {
            int idx = data.lastIndexOf("&&&");
            impressionData = data.substring(0, idx);
        }

        Map<String, String> map = new HashMap();
        // Formats the date with the device's default locale and time zone.
        map.put("viewDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        map.put("adGubun", "ST");
        map.put("productType", "banner");
        // Appends a fixed suffix, so abc is sent as abc-1-1-1.
        map.put("info", impressionData + "-1-1-1");

        try {
            AdRequest.sendPostJson(context, clickUrl, map, "json").enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status or missing body ends here, after closing the response to
                    // release its connection.
                    if (response == null || !response.isSuccessful() || response.body() == null) {
                        SdkLog.debug("ERROR", "error => " + response.message());
                        response.close();
                        return;
                    }

                    // Reading the body consumes it; the text is used only in the debug log.
                    final String responseStr = response.body().string();
                    SdkLog.debug("ad_impression_data : " + data + "  :  " + responseStr);

                    response.close();
                }

                @Override
                public void onFailure(Call call, IOException exception) {
                    SdkLog.debug("ERROR", "error => " +  exception.toString());
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

}
