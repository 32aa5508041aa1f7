/*
 * Stand-in for the HTTP module's media type (obfuscated as com.httpmodule.af), which can't be had
 * here. Hands on to OkHttp's MediaType.
 */
package com.httpmodule;

import okhttp3.MediaType;

public final class af {
    final MediaType type;

    private af(MediaType type) {
        this.type = type;
    }

    public static af a(String type) {
        return new af(MediaType.get(type));
    }
}
