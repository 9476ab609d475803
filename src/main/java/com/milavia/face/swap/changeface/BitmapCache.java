/*
 * Keeps one process-wide, memory-bounded cache of decoded bitmaps keyed by file path and fills
 * image views in a pager or a grid from it. Both display methods look the path up first and, on a
 * hit, set the bitmap and notify the adapter. On a miss they show a placeholder and start an
 * AsyncTask that records the path in loadingPaths, decodes the file off the UI thread, stores the
 * result, and then updates the view and adapter. The only way to get an instance is getInstance,
 * whose first call fixes the sizes used later.
 */
package com.milavia.face.swap.changeface;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public final class BitmapCache {
	static BitmapCache instance;
	private LruCache<String, Bitmap> bitmapCache;
	private ArrayList<String> loadingPaths;
	int maxDimension;
	int displaySize;
	Animation loadingAnimation;
	ImageStorage fileLoader;
	Context context;
	/**
	 * White stroke paint used by decodeScaled to frame each scaled pager bitmap.
	 */
	Paint paint = new Paint();

	private BitmapCache(int cacheSize, final Context context,
			int maxDimension, int displaySize) {
		paint.setColor(Color.WHITE);

		float thicknessInDp = 12;
		Resources r = context.getResources();
		float density = r.getDisplayMetrics().density;
		// Converts 12 dp to pixels; at density 2 the stroke is 24 px wide.
		paint.setStrokeWidth(thicknessInDp * density);
		paint.setStyle(Paint.Style.STROKE);
		this.context = context;
		this.maxDimension = maxDimension;
		this.displaySize=displaySize;
		this.bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts 4 bytes per pixel, so entries are weighed in bytes like cacheSize. A
				// 1000x500 bitmap counts as 2,000,000.
				return value.getWidth() * value.getHeight() * 4;
			}
		};
		this.loadingPaths = new ArrayList<String>();
		loadingAnimation = AnimationUtils.loadAnimation(context,
				R.anim.rotateanim);
		this.fileLoader = new ImageStorage(context);
	}

	public static BitmapCache getInstance(Context context, int maxDimension,
			int displaySize) {
		// Only the first call builds the cache, so maxDimension and displaySize passed on later
		// calls are ignored.
		if (instance == null) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// an eighth of the app's memory class, in bytes
			int cacheSize = am.getMemoryClass() * 1024 * 1024 / 8;
			InstanceHolder holder = InstanceHolder.getInstance();
			instance = new BitmapCache(cacheSize, context, maxDimension,
					displaySize);
			// Also publishes the new instance through the holder's cache field.
			holder.cache = instance;
		}
		return instance;
	}

	private Bitmap getCachedBitmap(String key) {
		Bitmap cachedRef = null;
		Log.d("temp", "key " + key);
		// A null path is answered with the launcher icon decoded from resources instead of a cache
		// lookup, so it is never loaded or cached.
		if (key == null) {
			cachedRef = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
		} else
			cachedRef = this.bitmapCache.get(key);
		return cachedRef;
	}

	public final void display(String path, ImageView imageTarget,
			Context context, ImagePagerAdapter adapter, ViewPager pager) {
		// Replaces the stored context, which decodeScaled later reads for screen density.
		this.context = context;
		Bitmap b = getCachedBitmap(path);
		if (b != null) {
			Log.i("cache", "bitmap foud " + b);
			imageTarget.setPadding(2,2,2,2);
			imageTarget.setImageBitmap(b);
			pager.invalidate();
			adapter.notifyDataSetChanged();
		} else {
			Log.i("cache", "bitmap not foud ,loading it");
			// The spinner drawable keeps its own size.
			imageTarget.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			imageTarget.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			imageTarget.setImageResource(R.drawable.loading);
			imageTarget.startAnimation(loadingAnimation);

			// The task reports back through the adapter and pager, and stops the spinner only if
			// decoding succeeds.
			new PagerLoadTask(path, adapter, imageTarget, pager).execute();

		}
	}

	public final void displayInAdapter(String path, ImageView imageTarget,
			Context context, ImageGridAdapter adapter) {
		// Shows the default face at once, so a recycled view never keeps an old image while the
		// new one loads.
		imageTarget.setImageResource(R.drawable.face_default);
		this.context = context;
		Log.i("isscrool", "isscrolling");
		Bitmap b = getCachedBitmap(path);
		if (b != null) {
			Log.i("cache", "bitmap foud " + b);
			imageTarget.setImageBitmap(b);
			adapter.notifyDataSetChanged();
		} else {

			Log.i("cache", "bitmap not foud ,loading it");
			new AdapterLoadTask(path, adapter, imageTarget).execute();
		}
	}

	private final class AdapterLoadTask extends AsyncTask {
		private ImageGridAdapter adapter;
		private ImageView view;
		private String path;

		public AdapterLoadTask(String path, ImageGridAdapter adapter, ImageView view) {
			this.adapter = adapter;
			this.view = view;
			this.path = path;
		}

		@Override
		protected final void onPreExecute() {
			loadingPaths.add(this.path);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return loadBitmap();
		}

		private final Bitmap loadBitmap() {
			Bitmap val = null;
			try {
				Log.i("cache", "searching for path " + path);
				File f = new File(path);

				// Splits the path into its parent directory, with a trailing separator, and the
				// file name, the two arguments ImageStorage.loadBitmap takes.
				val = ImageStorage.loadBitmap(
						f.getParent() + File.separator,
						f.getName());

				Log.i("cache", "bitmap foud in loading " + val);
				if (val != null) {
					// If another task cached this path first, that bitmap stays in the cache and
					// this one is only returned.
					if (getCachedBitmap(path) == null)
						bitmapCache.put(path, val);
				}
			} catch (Exception e) {
				e.printStackTrace();
				val = null;
			}
			return val;
		}

		@Override
		protected final void onPostExecute(Object param) {
			Bitmap val = (Bitmap) param;
			loadingPaths.remove(path);
			// Runs even when loading failed, so a null result clears the default face from the
			// view.
			view.setImageBitmap(val);
			if (val != null) {

				adapter.notifyDataSetChanged();
			}
		}
	}

	private final class PagerLoadTask extends AsyncTask {
		private ImagePagerAdapter adapter;
		private ImageView view;
		private String path;
		private ViewPager pager;

		public PagerLoadTask(String path, ImagePagerAdapter adapter, ImageView view,
				ViewPager pager) {
			this.adapter = adapter;
			this.view = view;
			this.path = path;
			this.pager = pager;
		}

		@Override
		protected final void onPreExecute() {
			loadingPaths.add(this.path);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return loadBitmap();
		}

		private final Bitmap loadBitmap() {
			Bitmap val = null;
			try {
				Log.i("cache", "searching for path " + path);
				// Targets 90% of maxDimension; with maxDimension 1000 the limit is 900.
				val = decodeScaled(path, (int)(maxDimension*.9f));
				Log.i("cache", "bitmap foud in loading " + val);
				if (val != null) {
					if (getCachedBitmap(path) == null)
						bitmapCache.put(path, val);
				}
			} catch (Exception e) {
				e.printStackTrace();
				val = null;
			}
			return val;
		}

		@Override
		protected final void onPostExecute(Object param) {
			Bitmap val = (Bitmap) param;
			loadingPaths.remove(path);

			Log.i("cache", "on post param val is " + val);

			if (val != null) {

				view.clearAnimation();
				view.setImageBitmap(val);
				pager.invalidate();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Decodes the full file, then shrinks it when either side reaches scale and draws the stroke
	 * border on the result. Images below scale on both sides are returned at full size with no
	 * border. Returns null if the file can't be decoded or any step throws.
	 */
	final Bitmap decodeScaled(String path, int scale) {
		Bitmap b = null;
		float density = context.getResources().getDisplayMetrics().density;
		File f = new File(path);
		BitmapFactory.Options op = new BitmapFactory.Options();

		try {
			b = BitmapFactory.decodeFile(f.getAbsolutePath(), op);
			if (b != null) {
				int width = b.getWidth();
				int height = b.getHeight();
				float factor = 1.0f;
				// The factor follows the width whenever the width reaches scale, and the height
				// only otherwise. With scale 900, 500x1000 gives 0.9 and 1800x1200 gives 0.5.
				if (width >= scale || height >= scale) {
					if (width >= scale) {
						factor = scale * 1.0f / (width * 1.0f);
					} else {
						factor = scale * 1.0f / (height * 1.0f);
					}
					if (width * factor <= 0)
						factor = 1.0f;
					if (height * factor <= 0)
						factor = 1.0f;
					// Each side also loses 20/density px. At density 2, 1800x1200 with factor 0.5
					// becomes (int)(900-10) by (int)(600-10), i.e. 890x590.
					b = Bitmap.createScaledBitmap(b, (int) (width * factor
							- 20 / density), (int) (height * factor - 20 / density),
							false);
					Canvas c = new Canvas(b);
					
					// The rectangle runs along the bitmap edges, so about half the stroke width
					// lies inside the image as a frame.
					c.drawRect(0, 0, b.getWidth(), b.getHeight(), paint);

				}

				Log.i("cache", "found photo " + b);
			} else
				Log.i("cache", "found photo null");
		} catch (Exception e) {
			e.printStackTrace();
			b = null;
			Log.i("cache", "found photo null 2");
		}
		return b;
	}
}
