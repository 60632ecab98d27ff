/*
 * Checks ImageLogo with native graphics: a file or a drawable resource becomes 4 bytes per pixel
 * of the target screen, stored blue, green, red; a missing file gives false.
 */
package com.ts.logoset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLogoTest {

	@Test
	public void getLogoScalesAFileToTheScreenInBlueGreenRed() throws Exception {
		LogoSetMainActivityTest.picture("target/logo-test.png", 400, 240, Color.rgb(10, 20, 30));
		ImageLogo logo = new ImageLogo(RuntimeEnvironment.getApplication(), 800, 480);

		assertTrue(logo.getLogo("target/logo-test.png"));
		// 800 * 480 * 4 = 1,536,000 bytes, sized by the target screen rather than the 400x240
		// source.
		assertEquals(800 * 480 * 4, logo.getDataSize());
		// copyOfRange stops before its end index, so this takes the first three bytes of the last
		// pixel, expected as 30, 20, 10 for Color.rgb(10, 20, 30).
		byte[] last = Arrays.copyOfRange(logo.getData(), logo.getDataSize() - 4, logo.getDataSize() - 1);
		assertEquals(Arrays.toString(new byte[] {30, 20, 10}), Arrays.toString(last));
		assertFalse(logo.getLogo("target/no-such-picture.png"));
	}

	@Test
	public void getLogoReadsAResource() {
		ImageLogo logo = new ImageLogo(RuntimeEnvironment.getApplication());

		assertTrue(logo.getLogo(R.drawable.set_boot_rect_dn));
		// With no size given, the screen is expected to be 1024x600.
		assertEquals(1024 * 600 * 4, logo.getDataSize());
		assertEquals(Arrays.toString(new byte[] {0x60, 0x60, 0x60}), Arrays.toString(Arrays.copyOf(logo.getData(), 3)));
	}

	@Test
	public void sampleSizeFollowsTheSmallerSideAndRoundsUp() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.outWidth = 4096;
		opts.outHeight = 2400;
		// The smaller side gives 2400 / 600 = 4.
		assertEquals(4, ImageLogo.computeSampleSize(opts, 600, 1024 * 600));
		opts.outWidth = 1800;
		opts.outHeight = 1800;
		// 1800 / 600 is 3, which is expected to round up to 4; with -1 only the side decides.
		assertEquals(4, ImageLogo.computeSampleSize(opts, 600, -1));
		// A 200 x 200 pixel limit raises the same picture's sample to 16.
		assertEquals(16, ImageLogo.computeSampleSize(opts, 600, 200 * 200));
	}
}
