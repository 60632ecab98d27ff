package com.ts.logoset;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ImageUtils {

	/**
	 * Writes bm, scaled to w x h, to path as an uncompressed 24-bit BMP: the 54-byte header, then
	 * the rows bottom-up in blue, green, red order, each padded to a multiple of 4 bytes.
	 */
	public static void file2Bmp(Bitmap bm, String path, int w, int h) {
		if (bm.getWidth() != w || bm.getHeight() != h)
			bm = Bitmap.createScaledBitmap(bm, w, h, true);
		int rowSize = (w * 3 + 3) / 4 * 4;
		int imageSize = rowSize * h;
		ByteBuffer buf = ByteBuffer.allocate(54 + imageSize).order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte) 'B').put((byte) 'M').putInt(54 + imageSize).putInt(0).putInt(54);
		buf.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24);
		buf.putInt(0).putInt(imageSize).putInt(0).putInt(0).putInt(0).putInt(0);
		int[] row = new int[w];
		for (int y = h - 1; y >= 0; y--) {
			bm.getPixels(row, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				buf.put((byte) row[x]).put((byte) (row[x] >> 8)).put((byte) (row[x] >> 16));
			}
			buf.position(buf.position() + rowSize - w * 3);
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(buf.array());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
