/*
 * Stand-in for the image module (obfuscated as com.a.p) that EndingDialog calls, which can't be had
 * here. Only the members the SDK calls; the work is handed on to Picasso 2.5.2.
 */
package com.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

public class p {
    private final Picasso picasso;

    private p(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Starts a request for the picture at url. */
    public t a(String url) {
        return new t(picasso.load(url));
    }

    /** Where a picture came from. */
    public enum d {
        MEMORY, DISK, NETWORK
    }

    public static class a {
        private final Picasso.Builder builder;

        public a(Context context) {
            builder = new Picasso.Builder(context);
        }

        /** The config pictures are decoded in. */
        public a a(Bitmap.Config config) {
            builder.defaultBitmapConfig(config);
            return this;
        }

        public p a() {
            return new p(builder.build());
        }
    }
}
