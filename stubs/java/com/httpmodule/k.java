/*
 * Stand-in for the HTTP module's call (obfuscated as com.httpmodule.k), which can't be had here.
 * Hands on to OkHttp's Call.
 */
package com.httpmodule;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class k {
    private final Call call;

    k(Call call) {
        this.call = call;
    }

    /** Sends the request; the callback runs later on one of OkHttp's threads. */
    public void a(final l callback) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                callback.a(k.this, new aj(response));
            }

            @Override
            public void onFailure(Call c, IOException e) {
                callback.a(k.this, e);
            }
        });
    }
}
