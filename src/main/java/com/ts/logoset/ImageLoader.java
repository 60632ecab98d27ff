package com.ts.logoset;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads pictures into ImageViews on a pool of worker threads, keeping the decoded bitmaps in a
 * memory cache by path. The bitmap always reaches the view later through the UI thread's queue,
 * and only while the view still waits for that path.
 */
public class ImageLoader {

	/** The order in which waiting loads are taken: FIFO oldest first, LIFO newest first. */
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private final Type mType;
	private final LinkedBlockingDeque<Runnable> mTasks = new LinkedBlockingDeque<Runnable>();
	private final LruCache<String, Bitmap> mCache;
	// Only its sampled decode is used, which needs no context.
	private final ImageLogo mLogo = new ImageLogo(null);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String path, Bitmap bm) {
				return bm.getByteCount();
			}
		};
		for (int i = 0; i < threadCount; i++) {
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							(mType == Type.LIFO ? mTasks.takeLast() : mTasks.takeFirst()).run();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			});
			worker.setDaemon(true);
			worker.start();
		}
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null)
			mInstance = new ImageLoader(threadCount, type);
		return mInstance;
	}

	/**
	 * The view is not measured yet when this is called, so the decode is sampled towards the size
	 * in its layout params.
	 */
	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap bm = mCache.get(path);
		if (bm != null) {
			show(path, imageView, bm);
			return;
		}
		final ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		mTasks.add(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = mLogo.getBitmapFromFile(path, lp.width, lp.height);
				if (bm != null) {
					mCache.put(path, bm);
					show(path, imageView, bm);
				}
			}
		});
	}

	private void show(final String path, final ImageView imageView, final Bitmap bm) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (path.equals(imageView.getTag()))
					imageView.setImageBitmap(bm);
			}
		});
	}
}
