/*
 * Drives LogoSetMainActivity under Robolectric on a 1024x600 landscape screen, using real picture
 * files at absolute paths, and checks the mode buttons, which files each mode lists, that a cell
 * shows its picture, and the BMP bytes an OK press writes. Every test starts through launch, which
 * waits for the searching layout to go away. idle both runs the main looper and sleeps, so results
 * that need real time can arrive.
 */
package com.ts.logoset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * The 1024x600 landscape screen matches the size folder in LOGOSET, and the listing tests expect
 * pictures of any other size to be left out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class LogoSetMainActivityTest {

	static final String LOGOSET = "/system/tsoem/logoset/1024x600/";
	static final String TSLOGO = "/system/tsoem/tslogo/";
	static final File LOGO_FILE = new File("target/logo.bin");

	@Before
	public void setUp() {
		// AtcLogo.writelogo writes to the file this property names, so the logo lands in
		// target/logo.bin, where the tests read it.
		System.setProperty("atclogo.file", LOGO_FILE.getPath());
		// Deleted first, so cancelWritesNothing can tell whether anything created it.
		LOGO_FILE.delete();
	}

	@After
	public void tearDown() {
		// The pictures live at these absolute paths, so they are removed to keep one test's files
		// out of the next test's scan.
		for (String dir : new String[] {"/system/tsoem", "/storage/usb1", "/storage/emulated"})
			delete(new File(dir));
	}

	@Test
	public void startShowsButtonsInModeZeroAndHidesExitBelow600() {
		LogoSetMainActivity activity = launch(new Intent());
		assertTrue(activity.findViewById(R.id.btn_ico_android).isSelected());
		assertFalse(activity.findViewById(R.id.btn_ico_search).isSelected());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ico_exit).getVisibility());
		assertTrue(activity.findViewById(R.id.setting_boot_grid) instanceof GridView);

		// With the hardware height at 480 the exit button is expected to be gone, while the first
		// launch without the override keeps it visible.
		ShadowSystemProperties.override("ro.forfan.hardware.height", "480");
		assertEquals(View.GONE, launch(new Intent()).findViewById(R.id.btn_ico_exit).getVisibility());
	}

	@Test
	public void localModeListsScreenSizePicturesOfBothFolders() throws Exception {
		picture(LOGOSET + "a.png", 1024, 600, Color.RED);
		picture(LOGOSET + "b.jpg", 1024, 600, Color.GREEN);
		picture(TSLOGO + "c.bmp", 1024, 600, Color.BLUE);
		picture(TSLOGO + "small.png", 100, 100, Color.RED);
		picture(TSLOGO + "android_9_logo.png", 1024, 600, Color.RED);
		picture(TSLOGO + "android_8_logo.png", 1024, 600, Color.RED);
		picture(TSLOGO + "sub/d.png", 1024, 600, Color.RED);
		Files.write(new File(TSLOGO + "notes.txt").toPath(), "text".getBytes());

		LogoSetMainActivity activity = launch(new Intent().putExtra("android_version", 9));
		// Only four of the files are expected: small.png is not 1024x600, android_8_logo.png does
		// not match version 9 from the intent, sub/d.png sits in a subfolder, and notes.txt is not
		// a picture.
		assertEquals(set(LOGOSET + "a.png", LOGOSET + "b.jpg", TSLOGO + "c.bmp", TSLOGO + "android_9_logo.png"), listed(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.searching_layout).getVisibility());
	}

	@Test
	public void searchListsPicturesUnderStorage() throws Exception {
		picture("/storage/usb1/e.png", 1024, 600, Color.RED);
		picture("/storage/usb1/big.png", 1280, 720, Color.RED);
		picture("/storage/emulated/0/f.jpeg", 1024, 600, Color.RED);
		LogoSetMainActivity activity = launch(new Intent());

		activity.findViewById(R.id.btn_ico_search).performClick();
		assertTrue(activity.findViewById(R.id.btn_ico_search).isSelected());
		assertFalse(activity.findViewById(R.id.btn_ico_android).isSelected());
		assertEquals(set("/storage/usb1/e.png", "/storage/emulated/0/f.jpeg"), listed(activity));
	}

	@Test
	public void cellShowsThePictureOnceLoaded() throws Exception {
		picture(LOGOSET + "thumb.png", 1024, 600, Color.YELLOW);
		final ImageView cell = firstCell(launch(new Intent()));
		// Passes once the cell holds a BitmapDrawable whose top-left pixel is the saved yellow.
		idle(() -> cell.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(0, 0) == Color.YELLOW);
	}

	@Test
	public void okWritesTheScreenSizeBmpToTheLogo() throws Exception {
		Bitmap bm = Bitmap.createBitmap(1024, 600, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		bm.setPixel(0, 599, Color.rgb(1, 2, 3)); // bottom left: the first pixel of a BMP
		save(bm, LOGOSET + "logo.png");
		LogoSetMainActivity activity = launch(new Intent());

		pressOnFirstCell(activity, AlertDialog.BUTTON_POSITIVE);
		idle(() -> ShadowToast.getLatestToast() != null);
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertEquals(activity.getString(R.string.updateok), message.getText().toString());

		byte[] logo = Files.readAllBytes(LOGO_FILE.toPath());
		// 1024 * 3 = 3072 bytes per row is already a multiple of 4, so no padding: 54 + 3072 * 600
		// = 1,843,254 bytes.
		assertEquals(54 + 1024 * 3 * 600, logo.length);
		assertEquals('B', logo[0]);
		// Offset 28 is bits per pixel: 14 bytes of file header, then header size at 14, width at
		// 18, height at 22 and planes at 26.
		assertEquals(24, logo[28]);
		// Bytes 54 to 59 are the first two pixels of the bottom row, blue first: the 1,2,3 pixel
		// as 3,2,1, then red as 0,0,255.
		assertEquals(Arrays.toString(new byte[] {3, 2, 1, 0, 0, (byte) 255}), Arrays.toString(Arrays.copyOfRange(logo, 54, 60)));
		assertEquals(Arrays.toString(new byte[] {0, 0, (byte) 255}), Arrays.toString(Arrays.copyOfRange(logo, logo.length - 3, logo.length)));
		// The same BMP bytes are expected in the picture folder under the name logo.png.
		assertTrue(Arrays.equals(logo, Files.readAllBytes(new File(LogoSetMainActivity.TS_PICTURE_Dir + "/logo.png").toPath())));
	}

	@Test
	public void okConvertsAPngAlreadyInThePictureFolder() throws Exception {
		// Search mode is expected to find this file, and OK must still turn the PNG into a BMP of
		// screen size.
		picture(LogoSetMainActivity.TS_PICTURE_Dir + "/logo.png", 1024, 600, Color.RED);
		LogoSetMainActivity activity = launch(new Intent());
		activity.findViewById(R.id.btn_ico_search).performClick();
		waitForScan(activity);

		pressOnFirstCell(activity, AlertDialog.BUTTON_POSITIVE);
		idle(() -> ShadowToast.getLatestToast() != null);
		byte[] logo = Files.readAllBytes(LOGO_FILE.toPath());
		assertEquals(54 + 1024 * 3 * 600, logo.length);
		assertEquals('B', logo[0]);
		assertEquals(Arrays.toString(new byte[] {0, 0, (byte) 255}), Arrays.toString(Arrays.copyOfRange(logo, 54, 57)));
	}

	@Test
	public void cancelWritesNothing() throws Exception {
		picture(LOGOSET + "logo.png", 1024, 600, Color.RED);
		pressOnFirstCell(launch(new Intent()), AlertDialog.BUTTON_NEGATIVE);
		// Real time first and then the looper, so a write started by the press would show up
		// before the checks.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LOGO_FILE.exists());
		assertFalse(new File(LogoSetMainActivity.TS_PICTURE_Dir + "/logo.png").exists());
	}

	@Test
	public void exitFinishes() {
		LogoSetMainActivity activity = launch(new Intent());
		activity.findViewById(R.id.btn_ico_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Starts the activity as the launcher does and waits for its first scan to end. */
	static LogoSetMainActivity launch(Intent intent) {
		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LogoSetMainActivity activity = Robolectric.buildActivity(LogoSetMainActivity.class, intent).setup().get();
		waitForScan(activity);
		return activity;
	}

	/**
	 * The searching layout going away marks the end of a scan, and idle fails the test if that
	 * takes more than 10 seconds.
	 */
	static void waitForScan(LogoSetMainActivity activity) {
		View loading = activity.findViewById(R.id.searching_layout);
		idle(() -> loading.getVisibility() == View.GONE);
	}

	static Set<String> listed(LogoSetMainActivity activity) {
		waitForScan(activity);
		// getSi().getPath(i) gives the path behind cell i; the paths go into a set, so their order
		// does not matter.
		LogoSetMainActivity.BootIconAdapter adapter = (LogoSetMainActivity.BootIconAdapter)
				((GridView) activity.findViewById(R.id.setting_boot_grid)).getAdapter();
		Set<String> paths = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			paths.add(adapter.getSi().getPath(i));
		return paths;
	}

	static ImageView firstCell(LogoSetMainActivity activity) {
		GridView grid = activity.findViewById(R.id.setting_boot_grid);
		idle(() -> grid.getChildCount() > 0);
		return grid.getChildAt(0).findViewById(R.id.setting_boot_img);
	}

	static void pressOnFirstCell(LogoSetMainActivity activity, int button) {
		GridView grid = activity.findViewById(R.id.setting_boot_grid);
		// Clicks position 0 with id 0, as a tap on the first cell would, and expects this to open
		// an alert dialog.
		grid.performItemClick(firstCell(activity), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** Runs the main looper until done holds, for 10 seconds at most. */
	static void idle(BooleanSupplier done) {
		// 500 rounds of 20 ms looper time plus 20 ms of sleep bound the wait at about 10 seconds;
		// the sleep gives other threads time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Checking once more after the loop makes a timeout fail the test rather than pass
		// silently.
		assertTrue(done.getAsBoolean());
	}

	static void picture(String path, int w, int h, int color) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		save(bm, path);
	}

	static void save(Bitmap bm, String path) throws Exception {
		// Bitmap.compress has no BMP format, so .bmp files go through file2Bmp at the bitmap's own
		// size.
		if (path.endsWith(".bmp")) {
			ImageUtils.file2Bmp(bm, path, bm.getWidth(), bm.getHeight());
			return;
		}
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// PNG for .png and JPEG for any other ending such as .jpg or .jpeg; the quality of 100
		// matters only for JPEG.
		bm.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	static Set<String> set(String... paths) {
		return new HashSet<String>(Arrays.asList(paths));
	}

	static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion
		// before the file itself is deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
