/*
 * Stand-in for the image module's request (the type com.a.p.a(String) returns), which can't be had
 * here. Hands on to Picasso 2.5.2's RequestCreator.
 */
package com.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class t {
    /** Picasso holds a target weakly: each is kept here until it is told the outcome. */
    private static final Set<Target> PENDING = Collections.synchronizedSet(new HashSet<Target>());

    private final RequestCreator creator;

    t(RequestCreator creator) {
        this.creator = creator;
    }

    /** Resizes the picture to the view it goes into. */
    public t a() {
        creator.fit();
        return this;
    }

    /** Crops the picture to fill that size. */
    public t d() {
        creator.centerCrop();
        return this;
    }

    public void a(ImageView view) {
        creator.into(view);
    }

    public void a(final com.a.d target) {
        Target holder = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                PENDING.remove(this);
                target.a(bitmap, p.d.valueOf(from.name()));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                PENDING.remove(this);
                target.a(new IOException("Picture failed to load"), errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                target.a(placeHolderDrawable);
            }
        };
        PENDING.add(holder);
        creator.into(holder);
    }
}
