/*
 * Stand-in for the HTTP module's client (obfuscated as com.httpmodule.ag) and its builder, which
 * can't be had here. Hands on to OkHttp's OkHttpClient.
 */
package com.httpmodule;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class ag {
    private final OkHttpClient client;

    private ag(OkHttpClient client) {
        this.client = client;
    }

    /** Prepares the request as a call; nothing is sent until k.a(l). */
    public k a(Context context, ai request) {
        return new k(client.newCall(request.request));
    }

    public static final class a {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** Connect timeout. */
        public a a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** Read timeout. */
        public a b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** Write timeout. */
        public a c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public ag a() {
            return new ag(builder.build());
        }
    }
}
