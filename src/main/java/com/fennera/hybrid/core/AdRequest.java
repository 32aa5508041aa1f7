package com.fennera.hybrid.core;

import android.content.Context;

import com.httpmodule.ac;
import com.httpmodule.af;
import com.httpmodule.ag;
import com.httpmodule.ai;
import com.httpmodule.ao;
import com.httpmodule.k;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AdRequest {

    public static final af jsonMediaType = af.a("application/json; charset=utf-8");

    /**
     * HTTP GET
     *
     * @param context
     * @param url
     * @param map
     * @return
     */
    public static k sendGet(final Context context, final String url, final Map<String, String> map) {

        // 타임아웃 60초 설정
        final ag.a bulider = new ag.a();
        bulider.a(60L, TimeUnit.SECONDS);
        bulider.b(60L, TimeUnit.SECONDS);
        bulider.c(60L, TimeUnit.SECONDS);

        ag client = bulider.a();
        ac.a httpUrlBuilder = ac.e(url).n();
        // Add query parameters
        if (map != null) {
            for (Map.Entry<String, String> param: map.entrySet()) {
                httpUrlBuilder.a(param.getKey(), param.getValue());
            }
        }

        ai.a requestBuilder = new ai.a();
        requestBuilder.b("User-Agent", "Android");
        requestBuilder.b("Content-Type", "application/json");
        requestBuilder.b("Accept", "application/json");

        ai request = requestBuilder
                .a(httpUrlBuilder.c())
                .a();

        return client.a(context, request);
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
    public static k sendPostJson(final Context context, final String url, final Map<String, String> map, String json) {
        // 타임아웃 60초 설정
        final ag.a bulider = new ag.a();
        bulider.a(60L, TimeUnit.SECONDS);
        bulider.b(60L, TimeUnit.SECONDS);
        bulider.c(60L, TimeUnit.SECONDS);

        ag client = bulider.a();

        final JSONObject jsonObject = new JSONObject();
        if (map != null) {
            try {
                for (Map.Entry<String, String> param : map.entrySet()) {
                    jsonObject.put(param.getKey(), param.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ao requestBody = ao.a(jsonMediaType, jsonObject.toString());

        ai.a requestBuilder = new ai.a();
        requestBuilder.b("Content-Type", "application/json; charset=utf-8");
        requestBuilder.b("Accept", "application/json");

        ai request = requestBuilder
                .a(url)
                .a(requestBody)
                .a();

        return client.a(context, request);
    }

}
