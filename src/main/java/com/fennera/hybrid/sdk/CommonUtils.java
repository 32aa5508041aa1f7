/*
 * Static helpers for an ad SDK. They resolve and cache an advertising ID and trade it for a
 * server-issued au_id, build the default request parameter map, count per-key daily frequencies,
 * read location, IP and permissions, fetch pages over HTTP, and show push notifications. getAdId
 * stores the ADID, or a random UUID, and then calls onConnectGetAUID_API. That call needs
 * SECRET_KEY in preferences first and sends the AES-encrypted ADID. The methods share state only
 * through PrefUtil keys, such as Key.ADID, Key.AUID, their *_GET_TIME timestamps and
 * Key.AT_FREQUENCY_DATA, plus the WebView cookie store.
 */
package com.fennera.hybrid.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fennera.hybrid.core.AesUtil;
import com.fennera.hybrid.core.BitmapLoader;
import com.fennera.hybrid.core.DateUtil;
import com.fennera.hybrid.core.SdkLog;
import com.fennera.hybrid.core.AdRequest;
import com.fennera.hybrid.core.PrefUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every method is static, and anything that must persist between calls is kept in
 * PrefUtil preferences or the global CookieManager.
 */
public class CommonUtils {

   /*
   Advertising ID 를 가져오는 순서
    1. AdvertisingID
    2. 가져올 수 없거나 광고 추적이 제한된 경우 랜덤으로 만들어진 ID 를 저장
 */

   public static void getAdId(Context context){
      // The stored ID is read before the background task runs, so each later branch can compare
      // against it and clear Key.AUID_GET_TIME when the ID changes, which forces a new au_id
      // request.
      String currentAdId = PrefUtil.getString2(context, "Key.ADID");
      SdkLog.debug("user adid :::" + currentAdId);

      //Ad ID 최신 데이터를 유지하고 있으므로, 2주에 한번씩만 재측정
      String adidGetTime = PrefUtil.getString2(context, "Key.ADID_GET_TIME");
      // 1209600000 ms is 14 days. If the stored fetch time is inside that window, the ADID is not
      // read again, but onConnectGetAUID_API is still called and applies its own cache check.
      // Example: stored time T and now T+86400000 (one day) gives a difference below the limit, so
      // the method returns early.
      if(!TextUtils.isEmpty(adidGetTime)){
         try{
            long getTime = Long.parseLong(adidGetTime);

            if(System.currentTimeMillis() - getTime < 1209600000L){
               onConnectGetAUID_API(context); // ADID 가 존재하면, 2주쿨로 AUID API 호출만 해줌
               return;
            }
         }catch (Exception e){
            // An unparsable timestamp is reset to "0" and control falls through to a fresh fetch;
            // on the next call, 0 parses and the difference is far outside the window.
            PrefUtil.putString(context, "Key.ADID_GET_TIME", "0");
            e.printStackTrace();
         }
      }

      //백그라운드 스레드에서 Ad ID 획득 과정 처리
      AsyncTask.execute(new Runnable() {
         @Override
         public void run() {
            // Advertising ID 가져오기
            try{
               if(context == null || context.getApplicationContext() == null) return;

               AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
               // A real ID is stored only when tracking is not limited; otherwise, and on any
               // exception below, a random UUID is stored in its place.
               if(adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                  // Clearing Key.AUID_GET_TIME to "" makes the cache test in onConnectGetAUID_API
                  // fail, so the au_id is requested again for the new ID.
                  if (!TextUtils.equals(currentAdId, adInfo.getId())) {
                     // 기존 ADID 와 다르다면 auid 요청 시간 초기화
                     PrefUtil.putString(context, "Key.AUID_GET_TIME", "");
                  }

                  PrefUtil.putString(context, "Key.ADID_GET_TIME", String.valueOf(System.currentTimeMillis()));

                  PrefUtil.putString(context, "Key.ADID", adInfo.getId());

               } else {
                  // null 이거나 광고 추적이 제한된 경우 랜덤 생성한다.
                  String adId = UUID.randomUUID().toString();
                  if(adId != null) {
                     if (!TextUtils.equals(currentAdId, adId)){
                        // 기존 ADID 와 다르다면 auid 요청 시간 초기화
                        PrefUtil.putString(context, "Key.AUID_GET_TIME", "");
                     }

                     PrefUtil.putString(context, "Key.ADID_GET_TIME", String.valueOf(System.currentTimeMillis()));

                     PrefUtil.putString(context, "Key.ADID", adId);
                  }
               }
            } catch (Exception e) {
               // exception 으로 빠진 경우에도 랜덤 ID 를 생성해서 저장
               String adId = UUID.randomUUID().toString();

               if(adId != null){
                  if (!TextUtils.equals(currentAdId, adId)) {
                     // 기존 ADID 와 다르다면 auid 요청 시간 초기화
                     PrefUtil.putString(context, "Key.AUID_GET_TIME", "");
                  }

                  PrefUtil.putString(context, "Key.ADID_GET_TIME", String.valueOf(System.currentTimeMillis()));

                  PrefUtil.putString(context, "Key.ADID", adId);
               }
            } finally {
               // The finally block runs the au_id request in every path: real ID, UUID fallback or
               // exception fallback. It runs after Key.ADID has been written, so the request reads
               // the value just stored.
               onConnectGetAUID_API(context);
            }
         }
      });
   }

   //auid 요청
   public static void onConnectGetAUID_API(final Context context){
      /**
       * auid(query key : au_id) 를 받아와 저장한다.
       * 요청 파라미터 : mcid=패키지값, mb_secret=암호화(adid=광고아이디)
       */
      //AUID 요청하기 전에 암호화 키 값이 있어야 한다.
      String secretKey = PrefUtil.getString2(context, "SECRET_KEY");
      // Without the key there is nothing to encrypt mb_secret with, so no au_id is requested and
      // no stored value changes.
      if(TextUtils.isEmpty(secretKey)) return; // secretKey 가 없다면 함수 종료.

      //2주 캐시 적용 : AUID 최신 데이터를 유지하고 있으므로, 2주에 한번씩만 재측정
      String auidGetTime = PrefUtil.getString2(context, "Key.AUID_GET_TIME");
      String savedAuid = PrefUtil.getString2(context, "Key.AUID");

      // The cache applies only when both the timestamp and a saved au_id are non-empty; a missing
      // au_id forces a request even inside the 14-day window.
      if(!TextUtils.isEmpty(auidGetTime) && !TextUtils.isEmpty(savedAuid)){
         try{
            long getTime = Long.parseLong(auidGetTime);

            if(System.currentTimeMillis() - getTime < 1209600000L){
               return;
            }
         }catch (Exception e){
            // Same reset as for the ADID timestamp: a bad value becomes "0", and this call goes on
            // to request.
            PrefUtil.putString(context, "Key.AUID_GET_TIME", "0");
            e.printStackTrace();
         }
      }

      SdkLog.debug("onConnectGetAUID_API 호출");

      try{
         final String adId = PrefUtil.getString2(context, "Key.ADID");
         // mb_secret is the query string "adid=<stored ADID>" encrypted with SECRET_KEY. The same
         // value is reused in the WebView URL, so the server receives identical parameters twice.
         final String mbSecret = AesUtil.encrypt("adid="+adId, secretKey);

         // The WebView must be created on the main looper; the runnable then hands the network
         // request to a plain thread.
         Handler handler = new Handler(Looper.getMainLooper()); // 메인쓰레드에서 webview 를 생성해야됨.

         handler.post(new Runnable() {
            @Override
            public void run() {
               // The WebView is never attached to a layout. It exists only to load the au_id URL,
               // so that the server's cookies land in the shared CookieManager store read below.
               final WebView webView = new WebView(context.getApplicationContext());
               final WebSettings ws = webView.getSettings();
               ws.setJavaScriptEnabled(true);

               android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

               // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21, hence
               // the version guard; accepting cookies in general applies on all versions.
               cookieManager.setAcceptCookie(true);
               // 혼합 콘텐츠 및 서드파티 쿠키 허용
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                  cookieManager.setAcceptThirdPartyCookies(webView, true);
               }

               new Thread(){
                  @Override
                  public void run() {
                     // The package name has every dot replaced literally, e.g. "com.foo.app"
                     // becomes "com_foo_app".
                     String mcid = context.getApplicationContext().getPackageName().replace(".", "_");

                     Map<String, String> params = new HashMap<>();
                     params.put("mcid", mcid);
                     params.put("mb_secret", mbSecret);

                     try {
                        // enqueue runs the callbacks on OkHttp's background thread, so any WebView
                        // work inside them has to be posted back to the main looper.
                        AdRequest.sendGet(context, Url.DOMAIN_PROTOCOL + "www.adserver.example/servlet/auid", params).enqueue(new Callback() {
                           @Override
                           public void onResponse(Call r, Response res) throws IOException {
                              // On an unsuccessful response, nothing is stored and no timestamp is
                              // written, so the next call asks again.
                              if(res == null || !res.isSuccessful() || res.body() == null) {
                                 // api call error
                                 SdkLog.debug("ERROR", "error => " + res.message());
                                 res.close();
                                 return;
                              }

                              // The body can be read only once and must be read before res.close()
                              // below.
                              final String body = res.body().string();
                              try {
                                 JSONObject obj = new JSONObject(body);

                                 // The response is expected as {"data":{"au_id":"..."}}. A missing
                                 // key throws JSONException, which is caught below, so stored
                                 // values stay as they were, but the WebView load and cookie check
                                 // still run.
                                 String auid = obj.getJSONObject("data").getString("au_id");
                                 if(!TextUtils.isEmpty(auid)) {
                                    // A changed au_id clears Key.MCOVER_CLICKED; the cookie check
                                    // below can set it back to true, but only on its first run.
                                    if (!TextUtils.equals(PrefUtil.getString2(context, "Key.AUID"), auid)) {
                                       //AUID 값이 달라졌으면, 기존 Clicked 플래그를 false 로 변경
                                       PrefUtil.putBoolean(context, "Key.MCOVER_CLICKED", false);
                                    }

                                    PrefUtil.putString(context, "Key.AUID", auid);
                                    // The timestamp is updated only when a non-empty au_id
                                    // arrives, so an empty value means a retry on the next call.
                                    PrefUtil.putString(context, "Key.AUID_GET_TIME", String.valueOf(System.currentTimeMillis()));
                                 }

                                 SdkLog.debug("get auid :::" + auid);

                              } catch (Exception e) {
                                 e.printStackTrace();
                              }

                              /*
                                 받아온 auid 를 기반으로 웹뷰에서 api 를 호출해서 쿠키를 생성한다.
                               */
                              res.close();

                              // The same URL is loaded in the WebView so that the server's
                              // response cookies are stored in the WebView cookie store, not only
                              // seen by the OkHttp request.
                              android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());

                              handler.post(new Runnable() {
                                 @Override
                                 public void run() {
                                    webView.loadUrl(Url.DOMAIN_PROTOCOL + "www.adserver.example/servlet/auid"+"?mcid="+mcid+"&mb_secret="+mbSecret);
                                 }
                              });

                              android.os.Handler handlerCookie = new android.os.Handler(Looper.getMainLooper());

                              // The cookie read is posted for 1000 ms after the load was posted,
                              // not tied to page completion; loadUrl itself returns at once.
                              handlerCookie.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                    //쿠키값을 다시 읽어서 설정해주는 코드
                                    try{
                                       String url = "http://www.adserver.example/test/cookie.jsp";   //쿠키를 확인할 URL
                                       android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                                       CookieSyncManager.createInstance(context);
                                       // getCookie returns the whole cookie header for that URL,
                                       // in the form "a=1; b=2". Each cookie in it is written back
                                       // after session cookies are removed.
                                       String cookies = cookieManager.getCookie(url);

                                       cookieManager.removeSessionCookie();

                                       if (cookies != null) {
                                          for (String cookie : cookies.split("; ")) {
                                             cookieManager.setCookie(url, cookie);
                                          }
                                       }
                                       // CookieSyncManager.getInstance throws
                                       // IllegalStateException unless createInstance has run,
                                       // which is why createInstance is called above before any
                                       // cookie work.
                                       CookieSyncManager.getInstance().sync();

                                       //쿠키에 iAge2, iGender2 가 설정되어있는지 여부 확인 (최초 1회만)
                                       boolean isCookieCheckProcessed = PrefUtil.getBoolean2(context, "Key.FIRST_COOKIE_CHECK");

                                       // Key.FIRST_COOKIE_CHECK limits the iAge2/iGender2 check to
                                       // one run while that preference stays true. It is set
                                       // before the cookies are examined, so a failure later in
                                       // this block does not bring the check back.
                                       if(isCookieCheckProcessed) return;

                                       PrefUtil.putBoolean(context, "Key.FIRST_COOKIE_CHECK", true);

                                       // Either name is enough to set the clicked flag. contains
                                       // is a plain substring match, so a cookie named e.g.
                                       // "iAge2x" also counts.
                                       if(TextUtils.isEmpty(cookies)
                                            || (!cookies.contains("iAge2") && !cookies.contains("iGender2"))) {
                                          SdkLog.debug("iAge2, iGender2 가 쿠키에 존재안함!!!!!!!!!");
                                          return;
                                       }

                                       SdkLog.debug("iAge2, iGender2 가 쿠키에 존재!!!!!!!!!");
                                       PrefUtil.putBoolean(context, "Key.MCOVER_CLICKED", true);
                                    }catch (Exception e){
                                       e.printStackTrace();
                                    }
                                 }
                              }, 1000L);
                           }

                           @Override
                           public void onFailure(Call r, IOException e) {
                              // A transport failure is only logged; no timestamp is written, so
                              // the next call retries.
                              SdkLog.debug("ERROR", "error => " + e.toString());
                           }
                        });

                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }.start();
            }
         });
      }catch (Exception e){
         e.printStackTrace();
      }
   }

   public static Map<String, String> getDefaultParams(Context context){
      //날짜가 바뀌면 AT 빈도수 데이터 리셋
      String today = DateUtil.getCurrentDate().split(" ")[0];
      String lastSaveDay = PrefUtil.getString2(context, "Key.RUNNING_SAVE_DATE");
      // An empty stored day (first run) or one that differs from today clears the frequency data
      // and saves today, so setApFrequency's counts cover a single day. today is the part of
      // DateUtil's value before the first space.
      if("".equals(lastSaveDay) || !today.equals(lastSaveDay)){
         PrefUtil.putString(context, "Key.AT_FREQUENCY_DATA", ""); //AT 빈도수 데이터 리셋
         PrefUtil.putString(context, "Key.RUNNING_SAVE_DATE", today); //실행 날짜 저장
      }

      // m is what gets returned. If anything in the try block throws, the early return hands back
      // m as it stands, which lacks sdk_version and the other fixed entries.
      Map<String, String> m = new HashMap<>();

      try{
         Map<String, String> defaultMap = new HashMap<String, String>();
         defaultMap.put("pkg", context.getPackageName());
         defaultMap.put("adid", PrefUtil.getString2(context, "Key.ADID"));
         defaultMap.put("ua", PrefUtil.getString2(context, "USER_AGENT"));

         // 위도, 경도 추가
         GpsInfo gps = getGeoLocation(context);
         // Missing location values are sent as "0" rather than left empty.
         defaultMap.put("geo_lat", TextUtils.isEmpty(gps.lat) ? "0" : gps.lat);
         defaultMap.put("geo_lon", TextUtils.isEmpty(gps.lon) ? "0" : gps.lon);
         defaultMap.put("geo_type", TextUtils.isEmpty(gps.type) ? "0" : gps.type);
         defaultMap.put("model", Build.MODEL);
         defaultMap.put("os", "ao");
         defaultMap.put("osv", Build.VERSION.RELEASE);

         //통신사
         TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
         defaultMap.put("carrier", manager.getNetworkOperatorName());

         // 연결 타입 : wifi 는 2, 그 외는 3
         ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo infos = connectivityManager.getActiveNetworkInfo();
         // connection_type and ip are added only when a network is connected or connecting;
         // otherwise both keys are absent.
         boolean isConnected = infos != null ? infos.isConnectedOrConnecting() : false;

         if(isConnected){
            defaultMap.put("connection_type"
                    , (infos.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "3"));

            //단말에 할당된 IPv4 주소
            String ip = CommonUtils.getLocalIpAddress();
            defaultMap.put("ip", ip);
         }
         // When encryption is on and a key exists, all device fields are packed into a single
         // mb_secret value. Otherwise defaultMap itself becomes m, and the entries after the try
         // block are added to it.
         if (Key.isEncryption && !TextUtils.isEmpty(PrefUtil.getString2(context, "SECRET_KEY"))) {
            // Example: HashMap.toString gives "{a=1, b=2}", stripping the braces gives "a=1, b=2",
            // and replacing ", " gives "a=1&b=2". The order follows HashMap iteration, values are
            // not URL-encoded, and a value that itself contains ", " is split the same way.
            String param = defaultMap.toString().substring(1, defaultMap.toString().length() - 1).replaceAll(", ", "&");

            String mb_secret = AesUtil.encrypt(param, PrefUtil.getString2(context, "SECRET_KEY"));

            m.put("mb_secret", mb_secret);

         }else{
            m = defaultMap;
         }

      }catch (Exception e){
         e.printStackTrace();
         return m;
      }

      // These entries are added in both branches; in encrypted mode they travel in clear text
      // beside mb_secret.
      m.put("sdk_version", "1");
      // fbAt is "" when no frequency data has been recorded since the last daily reset.
      m.put("fbAt", getAtFrequency(context));

      m.put("bntype", "99");
      m.put("cntsr", "5");
      m.put("cntad", "5");
      m.put("au_id", PrefUtil.getString2(context, "Key.AUID"));
      m.put("deviceInfo", "android");
      m.put("increaseViewCnt", "false");

      return m;
   }

   /**
    * 저장된 at 빈도수 데이터를 json 문자열로 반환
    * @param context
    * @return
    */
   public static String getAtFrequency(Context context){
      String tmp = PrefUtil.getString2(context, "Key.AT_FREQUENCY_DATA");
      JSONObject jo = null;

      // Nothing stored yields "", which getDefaultParams sends as fbAt.
      if(TextUtils.isEmpty(tmp)) return "";

      try {
         jo = new JSONObject(tmp);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return jo.toString();
   }

   /**
    * key 의 빈도수를 1 증가시켜 저장
    * @param key
    */
   public static void setApFrequency(Context context, String key){
      // Example: with {"a":2} stored, key "a" gives {"a":3} and key "b" gives {"a":2,"b":1}. A
      // stored value that is not an int makes getInt throw JSONException, and then nothing is
      // saved.
      Map<String, Integer> aps = new HashMap<>();
      //기존 데이터가 있으면 가져오기
      String tmp = PrefUtil.getString2(context, "Key.AT_FREQUENCY_DATA");
      JSONObject jo = null;

      try {
         if(TextUtils.isEmpty(tmp)){
            jo = new JSONObject();
         }else{
            jo = new JSONObject(tmp);
         }

         Iterator<String> itr = jo.keys();
         while(itr.hasNext()){
            String name = itr.next();

            int val = jo.getInt(name);
            aps.put(name, val);
         }

         if(aps.containsKey(key)){
            aps.put(key, aps.get(key)+1);
         }else{
            aps.put(key, 1);
         }

         //json 객체 보완
         Set<Map.Entry<String, Integer>> s = aps.entrySet();
         // Every entry is written back into the parsed object, but only the incremented key
         // actually changes value.
         for(Map.Entry<String, Integer> entry : s){
            jo.put(entry.getKey(), entry.getValue());
         }

         //AT 빈도수 데이터 저장
         PrefUtil.putString(context, "Key.AT_FREQUENCY_DATA", jo.toString());
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   // querystring에서 원하는 parameter 가져오는 도우미 함수
   public static String getParameter(String sUrl, String paramName) {
      //Uri.parse : URI에서 객체를 생성함.
      Uri uri = Uri.parse(sUrl);
      //아래 함수로 간단하게 querystring 의 파라미터를 알 수 있다.
      return uri.getQueryParameter(paramName);
   }


   /**
    * 역할 : 단말에 할당된 내부 IP 중 loopback 이 아닌 첫 IPv4 주소를 획득하기 위해 만든 함수.
    * 리턴 : string (없으면 빈 문자열)
    */
   public static String getLocalIpAddress()
   {
      try
      {
         // Interfaces are scanned in the order the system returns them, and the first qualifying
         // address wins; a SocketException, or no match, yields "".
         for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
         {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
            {
               InetAddress inetAddress = enumIpAddr.nextElement();
               // Exclude LoopBack and non IPv4 address
               if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
               {
                  return inetAddress.getHostAddress();
               }
            }
         }
      }
      catch (SocketException ex)
      {
         ex.toString();
      }
      return "";
   }

   //geo location info
   public static class GpsInfo{
      /**
       * Fields default to "" so callers can test them with isEmpty; getDefaultParams turns "" into
       * "0" and does not use country.
       */
      public String lat = ""; //위도
      public String lon = ""; //경도
      public String type = ""; //위치정보 제공 소스. 1:gps, 2:network
      public String country = ""; //국가정보
   }

   @SuppressLint("MissingPermission")
   public static GpsInfo getGeoLocation(Context context) {
      GpsInfo info = new GpsInfo();
      // country is set before the permission check, so it is filled even when location is not; for
      // example, a Korean locale gives "KOR".
      info.country = context.getResources().getConfiguration().locale.getISO3Country();

      //api 23 부터는 동적 permission 확인이 필요하다.
      boolean isFinePermission = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
      boolean isCoarsePermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

      //대략적인 위치정보(cell id, wi-fi...)를 우선사용할 경우, ACCESS_COARSE_LOCATION 권한 필요. 더욱 정확한 위치정보(gps, sensor...)를 필요한 경우는 ACCESS_FINE_LOCATION 권한 필요
      if(isFinePermission){
      }else if(isCoarsePermission){
      }else{
         // With neither location permission granted, only country is returned.
         return info;
      }

      try {
         // Get the location manager
         LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

         // Only the last cached location of an enabled provider is read; no new fix is requested,
         // so lat and lon stay "" when a provider has nothing cached.
         boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
         boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

         Location location = null;

         if (isGPSEnabled == false && isNetworkEnabled == false) {
            // no provider is enabled
            return info;
         } else {
            // First get location from GPS Provider
            if (isGPSEnabled) {
               // GPS is tried first (type "1"), then network (type "2"); the first non-null
               // location is returned.
               if (location == null) {
                  SdkLog.debug("GPS Enabled", "GPS Enabled");
                  if (locationManager != null) {
                     location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                     if (location != null) {
                        info.lat = location.getLatitude() + "";
                        info.lon = location.getLongitude() + "";
                        info.type = "1";
                        return info;
                     }
                  }
               }
            }

            if (isNetworkEnabled) {
               SdkLog.debug("Network", "Network");
               if (locationManager != null) {
                  location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                  if (location != null) {
                     info.lat = location.getLatitude() + "";
                     info.lon = location.getLongitude() + "";
                     info.type = "2";
                     return info;
                  }
               }
            }
         }
      } catch (Exception e) {
         // Any exception, e.g. a SecurityException from getLastKnownLocation, returns info with
         // only country set, because lat, lon and type are assigned together just before
         // returning.
         SdkLog.error(e.fillInStackTrace());
         return info;
      }
      return info;
   }


   /**
    * get permission from Manifest
    * */
   public static boolean hasPermission(Context context, String permission) {
      // Below API 23, permissions are granted at install, so finding the permission in the
      // manifest's requested list counts as granted; from 23 on, the runtime grant state is
      // checked instead.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // Android M 미만 버전
         try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
               for (String p : info.requestedPermissions) {
                  if (p.equals(permission)) {
                     return true;
                  }
               }
            } else {
               return false;
            }
         } catch (Exception e) {
            e.toString();
         }

         return false;
      } else { // Android M 이상 버전
         int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
         if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Example: "1234567" becomes "1,234,567" and "-1234" becomes "-1,234". Text that does not parse
    * as a long, such as "12a" or a value too large for a long, comes back unchanged. num must be
    * non-null, since equals is called on it.
    */
   public static String getCommaNumeric(String num) {
      String comma = "";
      if (num.equals("")) {
         return comma;
      }
      long longNum = 0;
      try {
         longNum = Long.parseLong(num);
      } catch (Exception e) {
         return num;
      }
      DecimalFormat df = new DecimalFormat("###,###");
      return df.format(longNum);
   }



   /**
    단말 고유 ID(Android ID) 를 읽지만, 항상 빈 문자열을 반환한다.
    */
   public static String getDeviceUniqueID(Context context) {
      try {
         try {
            //단말 고유번호
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

         } catch (Exception e) {
            System.out.println(e.toString());
         }
      } catch (Throwable t) {
      }
      return "";
   }

   /**
    * Issues a GET with 5-second connect and read timeouts and appends "\n" after every line, so
    * the result always ends with a newline when any line was read. Errors are swallowed, and
    * whatever was read so far, possibly "", is returned.
    */
   public static String getHtml(String sUrl_) {
      StringBuilder sb = new StringBuilder();
      HttpURLConnection connection = null;
      InputStreamReader in = null;
      BufferedReader br = null;
      try {
         //URL 설정하고 접속하기
         URL url = new URL(sUrl_);
         connection = (HttpURLConnection)url.openConnection(); //접속
         connection.setConnectTimeout(5000);
         connection.setReadTimeout(5000);

         //데이터 읽기
         in = new InputStreamReader(connection.getInputStream());
         br = new BufferedReader(in); //웹페이지 소스
         String line = null;

         while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (connection != null) {
            try {
               connection.disconnect();
            } catch (Exception ignore) {
            }
         }
         if (in != null) {
            try {
               in.close();
            } catch (Exception ignore) {
            }
         }
         if (br != null) {
            try {
               br.close();
            } catch (Exception ignore) {
            }
         }
      }

      return sb.toString();
   }

   /**
    * The body matches getHtml: the request method is left at HttpURLConnection's default, GET, and
    * no request body is written.
    */
   public static String postData(String sUrl_) {
      StringBuilder sb = new StringBuilder();
      HttpURLConnection connection = null;
      InputStreamReader in = null;
      BufferedReader br = null;
      try {
         //URL 설정하고 접속하기
         URL url = new URL(sUrl_);
         connection = (HttpURLConnection)url.openConnection(); //접속
         connection.setConnectTimeout(5000);
         connection.setReadTimeout(5000);

         //데이터 읽기
         in = new InputStreamReader(connection.getInputStream());
         br = new BufferedReader(in); //웹페이지 소스
         String line = null;

         while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (connection != null) {
            try {
               connection.disconnect();
            } catch (Exception ignore) {
            }
         }
         if (in != null) {
            try {
               in.close();
            } catch (Exception ignore) {
            }
         }
         if (br != null) {
            try {
               br.close();
            } catch (Exception ignore) {
            }
         }
      }

      return sb.toString();
   }

   // json array 값을 셔플
   public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
      Random rnd = new Random();
      // An in-place Fisher–Yates shuffle that mutates and returns the same array. For length 3:
      // i=2 swaps with j in 0..2, i=1 with j in 0..1, and i=0 always has j=0, a no-op.
      for (int i = array.length() - 1; i >= 0; i--) {
         int j = rnd.nextInt(i + 1);
         // Simple swap
         Object object = array.get(j);
         array.put(j, array.get(i));
         array.put(i, object);
      }
      return array;
   }

   /**
    * True for anything Double.parseDouble accepts, such as "1e3", " 5 " (it trims) or "NaN". A
    * null value throws NullPointerException, which this catch does not handle.
    */
   public static boolean isNumber(String value) {
      boolean bRet = true;
      try {
         Double.parseDouble(value);
      } catch (NumberFormatException e) {
         bRet = false;
      }
      return bRet;
   }


   /**
    푸시 알림 표시 (이미지는 별도 스레드에서 로드)
    */
   public static void sendNotification(final Context context, final String title, final String body, final String openUrl, final String fileUrl) {
      // The image load runs on this new thread. If load throws, no notification is shown; if it
      // returns null, showPushMessage shows a text-only notification.
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               final Bitmap bitmap = BitmapLoader.load(fileUrl);
               showPushMessage(context, title, body, openUrl, bitmap);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }).start();
   }

   //푸시메시지 보여주는 함수
   private static void showPushMessage(Context context, String pushTitle, String pushMessage, String pushURL, Bitmap m_bitmap) {
      //전송된 메시지 표시
      int appiconid = context.getApplicationInfo().icon;
      Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), appiconid);
      String bigText = "";
      if(!TextUtils.isEmpty(pushMessage)){
         // The HTML-stripped text is used only as the big-picture summary; setContentText below
         // gets the raw pushMessage.
         bigText = Html.fromHtml(pushMessage).toString();
      }
      //전송된 url 링크를 직접 사용
      Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(pushURL));
      in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // FLAG_ONE_SHOT lets the PendingIntent be sent only once; tapping opens pushURL with
      // ACTION_VIEW.
      PendingIntent pe = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_ONE_SHOT);

      Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

      String channelId = "fennera_hybrid_id";

      // The group and channel are created on every call, but re-creating an existing channel id
      // does not reset its user-changed settings. The group id equals the channel id.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(channelId, "hybrid_noti");
         notificationManager.createNotificationChannelGroup(notificationChannelGroup);
         // Notification Channel 설정
         NotificationChannel channel = new NotificationChannel(channelId, "hybrid_noti", NotificationManager.IMPORTANCE_HIGH);
         channel.setDescription("");
         channel.setGroup(channelId);
         channel.enableLights(true);
         channel.setLightColor(Color.GREEN);
         channel.enableVibration(true);
         channel.setVibrationPattern(new long[]{100, 200, 100, 200});
         channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
         notificationManager.createNotificationChannel(channel);
      }

      // Below API 26 the compat builder ignores channelId, so the same builder works on all
      // versions.
      NotificationCompat.Builder notificationBuilder =
              new NotificationCompat.Builder(context, channelId)
                      .setSmallIcon(appiconid)   //앱 아이콘이 작게 보이기
                      .setContentTitle(pushTitle)
                      .setContentText(pushMessage)
                      .setAutoCancel(true)
                      .setSound(soundUri)
                      .setContentIntent(pe);

      //Image 추가
      if(m_bitmap != null) {
         // An image adds both a large icon and an expanded big-picture style whose summary is the
         // stripped text.
         notificationBuilder.setLargeIcon(m_bitmap);
         NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle();
         bps.setBigContentTitle(pushTitle); //setSummaryText 의 상위에 나옴.
         bps.setSummaryText(bigText);
         bps.bigPicture(m_bitmap);

         notificationBuilder.setStyle(bps);
      }

      int uniquedPushId = 0;    //항상 같은 id 이므로 push 를 표시할때마다 이전 알림이 교체됨.
      notificationManager.notify(uniquedPushId, notificationBuilder.build());
   }
}
