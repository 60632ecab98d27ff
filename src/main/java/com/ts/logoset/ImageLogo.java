/*
 * Decodes an image from a resource or a file and then scales it to a fixed target size. getLogo
 * repacks the pixels into a 4-bytes-per-pixel buffer, which callers read through getData and
 * getDataSize; getImg and getImgBitmap only decode. The target defaults to 1024x600, and the
 * constructor may override each side within a range before the buffers are sized once from it.
 * Each decode first reads only the image bounds. calcOpts then turns those bounds into a sample
 * size, rounded to a power of two or a multiple of eight, for the real decode.
 */
package com.ts.logoset;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

class ImageLogo {
    /***
     * The tag for print log.
     */
    private static final String TAG = "ImageLogo";

	public ImageLogo(Context context) {
		this.setDefaultWh();

		createBuf();
		mContext = context;
	}

	public ImageLogo(Context context, int width, int height) {
		mContext = context;

		setDefaultWh();

		// Each side is accepted or rejected on its own, so 4000x480 gives 1024x480.
		if (width >= 320 && width <= 3000) {
			mWidth = width;
		}

		if (height >= 240 && height <= 2000) {
			mHeight = height;
		}

		// Buffers are allocated only after the size is final, since their lengths come from mWidth
		// and mHeight.
		createBuf();
	}

	private void setDefaultWh() {
		mWidth = 1024;
		mHeight = 600;
	}

	private void createBuf() {
		mBuf = new byte[mWidth * mHeight * 4];// 4 bytes per pixel
		mRgbData = new int[mWidth * mHeight];// ARGB
	}

	public byte[] getData() {
		return mBuf;
	}

	/**
	 * Stays 0 until a getLogo call succeeds.
	 */
	public int getDataSize() {
		return mBufSize;
	}

	public boolean getLogo(int id) {
		Bitmap bmp = getBitmapFromRes(id, mWidth, mHeight);
		return getPixels(bmp);
	}

	public boolean getLogo(String filepath) {
		Bitmap bmp = getBitmapFromFile(filepath, mWidth, mHeight);
		return getPixels(bmp);
	}

    public Drawable getImg(String filepath) {
        Drawable d = null;
        Bitmap bmp = getBitmapFromFile(filepath, mWidth, mHeight);
        if (bmp != null) {
            d = new BitmapDrawable(bmp);
        }

        return d;
    }

    public Bitmap getImgBitmap(String filepath) {
        Bitmap bmp = getBitmapFromFile(filepath, mWidth, mHeight);

        return bmp;
    }

	private boolean getPixels(Bitmap bitmap) {
		boolean bRet = false;

		if (bitmap != null) {
			// A sampled decode is rarely exactly the target size, so the bitmap is stretched to
			// fit it without keeping its aspect ratio.
			if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
				Matrix matrix = new Matrix();

				matrix.postScale((float) mWidth / bitmap.getWidth(), (float) mHeight /
                bitmap.getHeight());

				bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);

				// If the scaled size still differs from the target, nothing is copied and false is
				// returned.
				if (bitmap.getWidth() == mWidth
						&& bitmap.getHeight() == mHeight) {
				} else {
                    Log.e(TAG, "Get bmp logo error!");
					return false;
				}
			}

			bitmap.getPixels(mRgbData, 0, mWidth, 0, 0,  mWidth, mHeight);

			mBufSize = mWidth * mHeight * 4; // 4 bytes per pixel

			int p = 0;
			// Each ARGB int fills bytes 0 to 2 of its 4-byte slot with blue, green and red, so
			// 0xFF112233 gives 0x33, 0x22, 0x11.
			for (int i = 0; i < (mBufSize / 4); i++) {

				mBuf[p + 0] = (byte) (mRgbData[i] & 0xff);//blue
				mBuf[p + 1] = (byte) ((mRgbData[i] >> 8) & 0xff);//green
				mBuf[p + 2] = (byte) ((mRgbData[i] >> 16) & 0xff);//red

				p += 4;
			}

			bRet = true;
		}

		return bRet;
	}

	public Bitmap getBitmapFromFile(String filepath, int width, int height) {

		Bitmap bitmap = null;

		if (filepath != null) {
			Options opts = null;
			// Without a positive size, opts stays null and the file decodes at full size.
			if (width > 0 && height > 0) {
				opts = new Options();
				opts.inJustDecodeBounds = true;
				// BitmapFactory.Options this object allows you to access
				// uncompressed image
				// meta-data before loading the image in memory in order to
				// check the
				// port size.
				bitmap = BitmapFactory.decodeFile(filepath, opts);

				// The bounds pass decodes no pixels, so bitmap is still null here. calcOpts reads
				// outWidth and outHeight and switches the options to a real, sampled decode.
				calcOpts(opts, width, height);
			}

			try {
				// OutOfMemoryError is caught, so an image that is too large yields null instead of
				// ending the process.
				bitmap = BitmapFactory.decodeFile(filepath, opts);
			} catch (OutOfMemoryError e) {

				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public Bitmap getBitmapFromRes(int resid, int width, int height) {
		Resources r = mContext.getResources();
		Bitmap bitmap = null;
		Options opts = null;
		if (width > 0 && height > 0) {
			opts = new Options();
			// BitmapFactory.Options this object allows you to access
			// uncompressed image
			// meta-data before loading the image in memory in order to
			// check the
			// port size.
			opts.inJustDecodeBounds = true;

			bitmap = BitmapFactory.decodeResource(r, resid, opts);

			this.calcOpts(opts, width, height);
		}

		try {
			bitmap = BitmapFactory.decodeResource(r, resid, opts);
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
		}

		return bitmap;
	}

	public void calcOpts(Options opts, int width, int height) {

		this.mOriginalWidth = opts.outWidth;
		this.mOriginalHeight = opts.outHeight;

		int minSideLength = Math.min(width, height);
		// Both limits come from the target, so 1024x600 gives a shortest side of 600 and a pixel
		// budget of 614400.
		opts.inSampleSize = this.computeSampleSize(opts, minSideLength, width
				* height);
		opts.inJustDecodeBounds = false;
		opts.inPurgeable = true;
	}

	public static int computeSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Steps up to 8 round up to a power of two and larger ones up to a multiple of 8, so 3
		// becomes 4 and 9 becomes 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeInitialSampleSize(Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound;
		if (maxNumOfPixels == -1) {
			lowerBound = 1;
		} else {
			// This is the smallest step that keeps the pixel count within budget: 4096x2400 with a
			// budget of 614400 gives ceil(sqrt(16)) = 4.
			lowerBound = (int) Math
					.ceil(Math.sqrt(w * h / maxNumOfPixels));
		}

		int upperBound;
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			// This is the largest step that keeps both sides at least minSideLength: 4096x2400
			// with 600 gives min(6, 4) = 4, which decodes to exactly 1024x600.
			upperBound = (int) Math.min(Math.floor(w / minSideLength),
					Math.floor(h / minSideLength));
		}

		// When a shortest side is given and the bounds do not conflict, the upper step wins.
		// Otherwise lowerBound is used, which may leave a side below minSideLength.
		if (upperBound >= lowerBound) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				return 1;
			} else if (minSideLength != -1) {
				return upperBound;
			}
		}

		return lowerBound;
	}

	/**
	 * Both arrays are sized for the target; mRgbData is scratch space used by getPixels.
	 */
	public byte[] mBuf;
	public int[] mRgbData;
	private Context mContext;
	/**
	 * Source image size, recorded by calcOpts from the bounds pass.
	 */
	private int mOriginalWidth;
	private int mOriginalHeight;
	private int mWidth;
	private int mHeight;
	private int mBufSize;
}
