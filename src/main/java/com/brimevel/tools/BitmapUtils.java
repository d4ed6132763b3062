/*
 * Decodes images from resources, files and assets in two passes. The first pass reads only the
 * bounds, and the second decodes with a power-of-two inSampleSize from calculateInSampleSize. The
 * loadToView methods take the target size from a view through viewWidth and viewHeight. A size of
 * 0 turns subsampling off. Separate helpers round the corners of an existing bitmap or rescale it.
 */
package com.brimevel.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding and transforms. Images are decoded subsampled to the size they are shown at, so
 * large pictures do not fill the memory; every loader returns null when the image cannot be read.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Decodes a drawable resource for the given view's size (full size if the view has no size
     * yet).
     */
    public static Bitmap loadToViewFromResource(Resources res, int resId, View view) {
        return createBitmapFromResource(res, resId, viewWidth(view), viewHeight(view));
    }

    /**
     * Decodes an image file for the given view's size; null if the file does not exist.
     */
    public static Bitmap loadToViewFromFile(String path, View view) {
        return createBitmapFromFile(path, viewWidth(view), viewHeight(view));
    }

    /**
     * Decodes an image of the app's assets for the given view's size; null if there is no such
     * asset.
     */
    public static Bitmap loadToViewFromAssets(String name, View view) {
        int reqWidth = viewWidth(view), reqHeight = viewHeight(view);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes the asset stream, so the asset is opened a second time for
            // the real decode; try-with-resources closes both streams.
            try (InputStream in = view.getContext().getAssets().open(name)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = view.getContext().getAssets().open(name)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            Log.d(TAG, "No asset " + name);
            return null;
        }
    }

    /**
     * Decodes a drawable resource subsampled so that it still covers reqWidth x reqHeight; a size
     * of 0 or less means no limit on that side.
     */
    public static Bitmap createBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the call returns no bitmap and only fills outWidth and
        // outHeight for the size calculation.
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Decodes an image file subsampled so that it still covers reqWidth x reqHeight; null if the
     * file does not exist or is not an image.
     */
    public static Bitmap createBitmapFromFile(String path, int reqWidth, int reqHeight) {
        // The check keeps a missing path or a folder away from decodeFile; a file that exists but
        // is not an image still decodes to null.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Copy of the bitmap with its corners rounded by the given radius in pixels (a radius of half
     * the side or more gives a circle or a stadium).
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 gives the output an alpha channel, so the cut-off corners can be transparent
        // whatever the source format.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so everything outside the mask drawn next stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // The black never shows: the SRC_IN draw below uses only the alpha of this shape.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // Only the pixels inside the rounded rectangle keep the picture.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The same rect as source and destination copies the bitmap at its own size, pixel for
        // pixel.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Copy of the bitmap scaled to exactly newWidth x newHeight.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Width and height are scaled separately, so a different aspect ratio stretches the image;
        // true turns on filtering for smoother results.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Both sides must stay at least the requested size. Example: a 4000x3000 image for a
        // 1000x750 view has halves 2000x1500. At 1, 1500>=750 and 2000>=1000 give 2. At 2,
        // 750>=750 and 1000>=1000 give 4. At 4, 375<750 stops, so 4 is returned and the image
        // decodes at 1000x750. Bounds that are not positive, as after a failed first pass, keep
        // the result at 1.
        int inSampleSize = 1;
        // A side of 0 or less means no limit, and the full image is decoded.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        final int halfHeight = options.outHeight / 2;
        final int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A null view, or one not yet measured and laid out, reports 0 here, which leads to full-size
     * decoding.
     */
    private static int viewWidth(View view) {
        return view == null ? 0 : view.getWidth();
    }

    private static int viewHeight(View view) {
        return view == null ? 0 : view.getHeight();
    }
}
