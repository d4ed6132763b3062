package com.brimevel.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Helper to load, recycle and reuse bitmaps
 * 
 */
public class ImageLoader {

	/**
	 * Caches bitmaps by resource id and by file name so the same image is decoded once and can be
	 * recycled together later.
	 */
	public static final String TAG = "ImageLoader";
	private SparseArray<Bitmap> bitmapsForImagesWithIds;
	private Map<String, Bitmap> bitmapsForImagesWithNames;
	private Context context;
	/**
	 * Joined to the image name by plain concatenation, so it needs its own trailing separator.
	 */
	private String localStorageImagesPath;
	private boolean searchInAssets;

	public ImageLoader(Context context, String localStorageImagesPath) {
		super();
		this.localStorageImagesPath = localStorageImagesPath;
		this.context = context;
		// Asset lookup stays off until setSearchInAssets(true) is called.
		searchInAssets = false;
	}

	/**
	 * Load and set view background with int's referenced image with the
	 * FIT_XY ScaleType.
	 * 
	 * @param id
	 *            : int referencing the image
	 * @param imageView
	 *            : ImageView to set
	 * 
	 * @see {@link
	 * 		ImageLoader#loadNinePatchBackground(int id, ImageView imageView,
	 *      ScaleType scaleType)} for more informations
	 * @return
	 */
	public boolean loadNinePatchBackground(int id, ImageView imageView) {
		// Same as the three-argument form with FIT_XY scaling.
		return loadNinePatchBackground(id, imageView, ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Load and set view background with int's referenced image if the background
	 * is not a nine patch : load a normal bitmap.
	 * 
	 * @param id
	 *            : int referencing the image
	 * @param imageView
	 *            : ImageView to set
	 * @param scaleType
	 *            : ScaleType set on the ImageView
	 * 
	 * @return True if the background image could be set. False otherwise
	 */
	public boolean loadNinePatchBackground(int id, ImageView imageView,
			ImageView.ScaleType scaleType) {
		Bitmap bitmap;
		byte[] chunk;
		NinePatchDrawable backgroundNinepatch;
		Drawable backgrounDrawable;
		Log.i("ImageLoader", "loadNinePatchBackground(int, View)");
		try {
			// Goes through the id cache, so a bitmap decoded here is shared with every other view
			// loaded with the same id.
			bitmap = getBitmap(id, imageView);
			if (bitmap == null) {
				return false;
			}

			// Get the "chunks" from the above Bitmap
			chunk = bitmap.getNinePatchChunk();
			// A bitmap with no valid nine-patch chunk is shown stretched as an ordinary image.
			if (NinePatch.isNinePatchChunk(chunk)) {
				// Create a new NinePatchDrawable from the above Bitmap
				backgroundNinepatch = new NinePatchDrawable(
						context.getResources(), bitmap, chunk, new Rect(), null);
				backgrounDrawable = backgroundNinepatch;
			} else {
				// Not a nine patch : use a plain BitmapDrawable
				backgrounDrawable = new BitmapDrawable(bitmap);
			}
			imageView.setImageDrawable(backgrounDrawable);
			imageView.setScaleType(scaleType);
			// The top-left pixel colours the area the scaled image leaves uncovered.
			imageView.setBackgroundColor(bitmap.getPixel(0, 0));

			return true;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory");
			return false;
		}
	}

	/**
	 * Load and set view background with int's referenced image if the background
	 * is not a nine patch : load a normal bitmap.
	 * 
	 * @param id
	 *            : int referencing the image
	 * @param imageView
	 *            : View to set
	 * 
	 * @return True if the background image could be set. False otherwise
	 */
	public boolean loadNinePatchBackground(int id, View imageView) {
		Bitmap bitmap;
		byte[] chunk;
		NinePatchDrawable backgroundNinepatch;
		Drawable backgrounDrawable;
		Log.i("ImageLoader", "loadNinePatchBackground(int, View)");
		try {
			bitmap = getBitmap(id, imageView);
			if (bitmap == null) {
				return false;
			}

			// Get the "chunks" from the above Bitmap
			chunk = bitmap.getNinePatchChunk();
			if (NinePatch.isNinePatchChunk(chunk)) {
				// Create a new NinePatchDrawable from the above Bitmap
				backgroundNinepatch = new NinePatchDrawable(
						context.getResources(), bitmap, chunk, new Rect(), null);
				backgrounDrawable = backgroundNinepatch;
			} else {
				// Not a nine patch : use a plain BitmapDrawable
				backgrounDrawable = new BitmapDrawable(bitmap);
			}
			// Unlike the ImageView form, this sets the background and does not touch scale type or
			// colour.
			imageView.setBackground(backgrounDrawable);
			return true;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory");
			return false;
		}
	}

	/**
	 * Load and set view background with string's referenced image. Here String
	 * corresponds to a file in the local storage images path, or in the assets
	 * folder if searching in assets is enabled
	 * 
	 * @param name
	 *            : String, name of the image
	 * @param imageView
	 *            : View to set
	 * 
	 * @return
	 */
	public boolean loadImageBackground(String name, View imageView) {
		Bitmap bitmap;
		BitmapDrawable imageDrawable;
		Log.i("ImageLoader", "loadImageBackground(String, View)");
		try {
			bitmap = getBitmapWithName(name, imageView);

			// Returns false when the named file is missing from the local path and, if enabled,
			// from assets.
			if (bitmap == null) {
				return false;
			}

			imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
			imageView.setBackground(imageDrawable);
			return true;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory");
			return false;
		}
	}

	public boolean loadImageBackground(int id, View imageView) {
		Bitmap bitmap;
		BitmapDrawable imageDrawable;
		// Log text names the String overload although this one takes an id.
		Log.i("ImageLoader", "loadImageBackground(String, View)");
		try {
			bitmap = getBitmap(id, imageView);

			if (bitmap == null) {
				return false;
			}

			imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
			imageView.setBackground(imageDrawable);
			return true;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory");
			return false;
		}
	}

	/**
	 * Load and set view src with int's referenced image.
	 * 
	 * @param id
	 *            : int referencing a resource in drawable folder
	 * @param imageView
	 *            : ImageView to set
	 * 
	 * @return
	 */
	public boolean loadImageSource(int id, ImageView imageView) {
		Bitmap bitmap;
		BitmapDrawable imageDrawable;
		Log.i("ImageLoader", "loadImageSource(int, ImageView)");
		try {
			bitmap = getBitmap(id, imageView);
			// No null check, unlike loadImageBackground; a failed decode still yields true with an
			// empty drawable.
			imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
			imageView.setImageDrawable(imageDrawable);
			return true;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory");
			return false;
		}
	}

	public boolean loadImageSource(int id, ImageView imageView, boolean round) {
		Bitmap bitmap;
		BitmapDrawable imageDrawable;
		Log.i("ImageLoader", "loadImageSource(int, ImageView, boolean)");
		try {
			bitmap = getBitmap(id, imageView);

			if (round)
				bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 100);

			imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
			imageView.setImageDrawable(imageDrawable);
			return true;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory");
			return false;
		}
	}

	/**
	 * Load and set view src with string's referenced image.
	 * 
	 * @param name
	 *            : File's name, referencing a file in the local storage images
	 *            path
	 * @param imageView
	 *            : ImageView to set
	 * 
	 * @see {@link ImageLoader#loadImageSource(String, ImageView, boolean)}
	 * @return
	 */
	public boolean loadImageSource(String name, ImageView imageView) {

		return loadImageSource(name, imageView, false);
	}

	/**
	 * Not wrapped in an OutOfMemoryError catch, so that error reaches the caller here.
	 */
	public boolean loadImageSource(String name, ImageView imageView,
			boolean round) {
		Bitmap bitmap;
		BitmapDrawable imageDrawable;
		Log.i("ImageLoader", "loadImageSource(String, ImageView, boolean");
		bitmap = getBitmapWithName(name, imageView);
		if (bitmap == null) {
			return false;
		}

		if (round)
			bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 100);

		imageDrawable = new BitmapDrawable(context.getResources(), bitmap);
		imageView.setImageDrawable(imageDrawable);
		return true;
	}

	/**
	 * Returns the cached bitmap for a given int res id
	 * 
	 */
	public Bitmap getBitmap(int id) {

		// Cache lookup only; null before any bitmap has been cached by id, because the array is
		// created lazily.
		return bitmapsForImagesWithIds == null ? null : bitmapsForImagesWithIds.get(id);
	}

	/**
	 * Load a bitmap from a given int res id. Check if bitmap already exists in
	 * the bitmapsForImagesWithIds map before loading it from resources. Add a
	 * new entry in the bitmapsForImagesWithIds map if needed.
	 * 
	 * @param id
	 *            : int linked to the resource
	 * @return
	 */
	private Bitmap getBitmap(int id, View view) throws OutOfMemoryError {
		Bitmap bitmap;

		// Lazy creation means both caches stay null until the first load or addBitmap.
		if (bitmapsForImagesWithIds == null) {
			bitmapsForImagesWithIds = new SparseArray<Bitmap>();
			bitmap = null;
		} else {
			bitmap = bitmapsForImagesWithIds.get(id);
		}

		if (bitmap == null) {
			bitmap = BitmapUtils.loadToViewFromResource(context.getResources(),
					id, view);
			// Stored even when decoding returned null, so the same id is retried on each call
			// since a null entry counts as a miss.
			bitmapsForImagesWithIds.append(id, bitmap);
		} else {
			Log.i(TAG, "Bitmap reused");
		}

		return bitmap;
	}

	/**
	 * Load a bitmap from a given string. Check if bitmap already exists in the
	 * bitmapsForImagesWithNames map before loading it from file. Add a new
	 * entry in the bitmapsForImagesWithNames map if needed. The file is looked
	 * up in the local storage images path, then in the assets folder if
	 * searching in assets is enabled
	 * 
	 * @param name
	 *            : String name of the file
	 * @return
	 */
	private Bitmap getBitmapWithName(String name, View view)
			throws OutOfMemoryError {
		Bitmap bitmap;
		if (bitmapsForImagesWithNames == null) {
			bitmapsForImagesWithNames = new HashMap<String, Bitmap>();
			bitmap = null;
		} else {
			bitmap = bitmapsForImagesWithNames.get(name);
		}

		if (bitmap == null) {
			bitmap = BitmapUtils.loadToViewFromFile(localStorageImagesPath
					+ name, view);
			// The local file wins over an asset with the same name.
			if (bitmap == null && searchInAssets) {
				bitmap = BitmapUtils.loadToViewFromAssets(name, view);
			}
			// Only successful loads are cached, so a missing image is looked up again each time.
			if (bitmap != null) {
				bitmapsForImagesWithNames.put(name, bitmap);
			}
		} else {
			Log.i(TAG, "Bitmap reused");
		}

		return bitmap;
	}

	// RECYCLERS

	public void recycleAllImages() {
		Log.i("ImageLoader", "recycleAllImages()");
		recycleAllImagesWithIds();
		recycleAllImagesWithNames();

		// Invite garbage collector to do its job
		System.gc();
	}

	public void recycleAllImagesWithIds() {

		Log.i("ImageLoader", "recycleAllImagesWithIds()");

		Bitmap tmp;
		int size;

		if (bitmapsForImagesWithIds != null) {
			size = bitmapsForImagesWithIds.size();
			for (int i = 0; i < size; i++) {
				tmp = bitmapsForImagesWithIds.valueAt(i);
				if (tmp != null && !tmp.isRecycled()) {
					tmp.recycle();
				}
			}
			// Cleared after recycling so no later lookup returns a recycled bitmap.
			bitmapsForImagesWithIds.clear();
		}
	}

	public void recycleAllImagesWithNames() {
		Log.i("ImageLoader", "recycleAllImagesWithNames()");

		if (bitmapsForImagesWithNames != null) {
			for (Bitmap tmp : bitmapsForImagesWithNames.values()) {
				if (tmp != null && !tmp.isRecycled()) {
					tmp.recycle();
				}
			}
			bitmapsForImagesWithNames.clear();
		}
	}

	public void recycleImagesWithIdsInList(Set<Integer> ids) {

		Log.i("ImageLoader", "recycleImagesWithIdsInList()");

		Bitmap tmp;

		if (bitmapsForImagesWithIds != null && ids != null) {

			for (int id : ids) {

				tmp = bitmapsForImagesWithIds.get(id);

				if (tmp != null && !tmp.isRecycled()) {
					tmp.recycle();
					// An entry whose bitmap is null or already recycled is left in the cache.
					bitmapsForImagesWithIds.remove(id);
				}
			}

		}
	}

	public void recycleImagesWithIdsNotInList(Set<Integer> ids) {

		Log.i("ImageLoader", "recycleImagesWithIdsNotInList()");

		Bitmap tmp;

		if (bitmapsForImagesWithIds != null && ids != null) {

			// Iterates from the end because removing an entry shifts the indices of those after
			// it.
			for (int i = bitmapsForImagesWithIds.size() - 1; i >= 0; i--) {

				int id = bitmapsForImagesWithIds.keyAt(i);

				if (!ids.contains(id)) {
					tmp = bitmapsForImagesWithIds.valueAt(i);
					if (tmp != null && !tmp.isRecycled()) {
						tmp.recycle();
					}
					// Removed even if already recycled, unlike the in-list variant.
					bitmapsForImagesWithIds.remove(id);
				}

			}
		}
	}

	public void recycleImagesWithNamesInList(Set<String> names) {

		Log.i("ImageLoader", "recycleImagesWithNamesInList()");

		Bitmap tmp;

		if (bitmapsForImagesWithNames != null && names != null) {

			for (String name : names) {
				if (bitmapsForImagesWithNames.keySet().contains(name)) {
					tmp = bitmapsForImagesWithNames.get(name);
					if (tmp != null && !tmp.isRecycled()) {
						tmp.recycle();
						// Same as the id variant: null or already recycled entries stay cached.
						bitmapsForImagesWithNames.remove(name);
					}
				}
			}
		}
	}

	public void recycleImagesWithNamesNotInList(Set<String> names) {

		Log.i("ImageLoader", "recycleImagesWithNamesNotInList()");

		Bitmap tmp;

		if (bitmapsForImagesWithNames != null && names != null) {

			// Remove through the iterator to avoid concurrent modification
			Iterator<String> keys = bitmapsForImagesWithNames.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();

				if (!names.contains(key)) {
					tmp = bitmapsForImagesWithNames.get(key);
					if (tmp != null && !tmp.isRecycled()) {
						tmp.recycle();
					}
					keys.remove();
				}
			}
		}
	}

	/**
	 * Replaces any bitmap cached under that id without recycling it.
	 */
	public void addBitmap(int id, Bitmap bitmap) {
		if (bitmapsForImagesWithIds == null) {
			bitmapsForImagesWithIds = new SparseArray<Bitmap>();
		}
		bitmapsForImagesWithIds.put(id, bitmap);
	}

	public void addBitmap(String name, Bitmap bitmap) {
		if (bitmapsForImagesWithNames == null) {
			bitmapsForImagesWithNames = new HashMap<String, Bitmap>();
		}
		bitmapsForImagesWithNames.put(name, bitmap);
	}

	// region Getters Setters

	public SparseArray<Bitmap> getBitmapsForImagesWithIds() {
		// Returns the live cache, not a copy; changes made by the caller affect later lookups.
		return bitmapsForImagesWithIds;
	}

	public Map<String, Bitmap> getBitmapsForImagesWithNames() {
		return bitmapsForImagesWithNames;
	}

	public Context getContext() {
		return context;
	}

	public String getLocalStorageImagesPath() {
		return localStorageImagesPath;
	}

	public void setBitmapsForImagesWithIds(
			SparseArray<Bitmap> bitmapsForImagesWithIds) {
		this.bitmapsForImagesWithIds = bitmapsForImagesWithIds;
	}

	public void setBitmapsForImagesWithNames(
			Map<String, Bitmap> bitmapsForImagesWithNames) {
		this.bitmapsForImagesWithNames = bitmapsForImagesWithNames;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setLocalStorageImagesPath(String localStorageImagesPath) {
		this.localStorageImagesPath = localStorageImagesPath;
	}

	public void setSearchInAssets(boolean searchInAssets) {
		this.searchInAssets = searchInAssets;
	}

	// endregion
}
