/*
 * Replaces ImageView.setImageURI for Robolectric tests: a file URI is decoded from its path with
 * BitmapFactory and set as a bitmap, and any other URI, null included, goes to ImageView's own
 * method through a reflector.
 */
package com.teltano.games.legacy.games.cook;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the device's picture decoder behind ImageView.setImageURI: Robolectric's
 * ImageDecoder cannot read the file descriptor a file:// URI is opened with, so the file is
 * decoded from its path instead (the same picture a device shows). Other URIs keep the real code.
 */
@Implements(ImageView.class)
public class FileUriImageViewShadow extends ShadowView {

    /**
     * Robolectric injects the ImageView this shadow stands behind.
     */
    @RealObject
    private ImageView imageView;

    @Implementation
    protected void setImageURI(Uri uri) {
        // A null URI fails this check and so goes to the real method.
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        } else {
            // @Direct makes the reflector call ImageView's own implementation rather than this
            // shadow again, which would recurse forever.
            reflector(ImageViewReflector.class, imageView).setImageURI(uri);
        }
    }

    @ForType(ImageView.class)
    interface ImageViewReflector {
        @Direct
        void setImageURI(Uri uri);
    }
}
