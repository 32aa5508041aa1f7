/*
 * Builds OkHttp calls for ad traffic: sendGet puts map entries into the URL query, and
 * sendPostJson puts them into a JSON object body. Each call creates a fresh client with 60-second
 * connect, read and write timeouts and returns an unstarted Call. The caller must execute or
 * enqueue that call and close the Response. jsonMediaType sets the content type of the POST body.
 */
package com.fennera.hybrid.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class AdRequest {

    /**
     * RequestBody.create encodes the JSON text using this media type's utf-8 charset.
     */
    public static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    /**
     * HTTP GET
     *
     * @param context
     * @param url
     * @param map
     * @return
     */
    public static Call sendGet(final Context context, final String url, final Map<String, String> map) {

        // 타임아웃 60초 설정
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);

        // Because a new client is built per request, no connection pool or dispatcher is shared
        // between calls.
        OkHttpClient client = builder.build();
        // HttpUrl.get throws IllegalArgumentException if url is not a valid http or https URL.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.get(url).newBuilder();
        // Add query parameters
        if (map != null) {
            for (Map.Entry<String, String> param: map.entrySet()) {
                httpUrlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.header("User-Agent", "Android");
        requestBuilder.header("Content-Type", "application/json");
        requestBuilder.header("Accept", "application/json");

        Request request = requestBuilder
                .url(httpUrlBuilder.build())
                .build();

        return client.newCall(request);
    }

    /**
     * HTTP POST Json
     *
     * @param context
     * @param url
     * @param map
     * @param json
     * @return
     */
    public static Call sendPostJson(final Context context, final String url, final Map<String, String> map, String json) {
        // 타임아웃 60초 설정
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        final JSONObject jsonObject = new JSONObject();
        // A null map sends the body {}.
        if (map != null) {
            // If one put throws, the loop stops and the request still goes out with the entries
            // added before it.
            try {
                for (Map.Entry<String, String> param : map.entrySet()) {
                    jsonObject.put(param.getKey(), param.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RequestBody requestBody = RequestBody.create(jsonMediaType, jsonObject.toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.header("Content-Type", "application/json; charset=utf-8");
        requestBuilder.header("Accept", "application/json");

        // Like HttpUrl.get in sendGet, url(String) throws IllegalArgumentException for an invalid
        // URL.
        Request request = requestBuilder
                .url(url)
                .post(requestBody)
                .build();

        return client.newCall(request);
    }

}
