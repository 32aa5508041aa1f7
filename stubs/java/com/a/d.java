/*
 * Stand-in for the image module's target (obfuscated as com.a.d), which can't be had here: told
 * of the loaded picture, of a failure, and before the load starts.
 */
package com.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface d {
    void a(Bitmap bitmap, p.d from);

    void a(Exception e, Drawable errorDrawable);

    void a(Drawable placeHolderDrawable);
}
