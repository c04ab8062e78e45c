/*
 * Robolectric tests of BitmapLoadTask and BitmapCropTask against one CropImageView. Each test
 * writes its input into the cache directory and runs the task through run, which waits for the
 * background work and then drains the main looper so the result reaches the view. Each test then
 * checks both the returned result and the view's drawable. The crop cases use a small grid whose
 * pixel colours encode their own coordinates, so each output pixel shows which source pixel it
 * came from.
 */
package app.crop.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImageView.RequestSizeOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapCropTasksTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final CropImageView view = new CropImageView(context);

	private Uri file(String name) {
		return Uri.fromFile(new File(context.getCacheDir(), name));
	}

	private Uri write(String name, Bitmap bitmap, CompressFormat format) throws Exception {
		try (OutputStream out = new FileOutputStream(file(name).getPath())) {
			bitmap.compress(format, 100, out);
		}
		return file(name);
	}

	/**
	 * get() waits only for the background work. Idling the main looper then runs the task's
	 * main-thread completion, which is what sets the view's drawable.
	 */
	private <R> R run(AsyncTask<Void, Void, R> task) throws Exception {
		R result = task.execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/**
	 * Callers use this only after a task has put a bitmap into the view.
	 */
	private Bitmap shown() {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Crops the window over pixels x 1..4, y 1..2 of a 6x4 bitmap whose pixel (x, y) is rgb(x, y, 0). */
	private Bitmap crop(int rotation, boolean fixAspect, boolean flipH, boolean flipV, RequestSizeOptions option, int req) throws Exception {
		Bitmap grid = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 4; y++) {
				grid.setPixel(x, y, Color.rgb(x, y, 0));
			}
		}
		// Window corners in source pixels, clockwise from the top-left: (1, 1) to (5, 3), a 4 by 2
		// window.
		float[] points = {1, 1, 5, 1, 5, 3, 1, 3};
		return run(new BitmapCropTask(view, grid, points, rotation, fixAspect, 0, 0, req, req, flipH, flipV,
				option, null, null, 0)).bitmap;
	}

	@Test
	public void loadsPictureSampledToFitScreenAndTurnedByExif() throws Exception {
		// The screen is 320x470 at density 1.
		Uri uri = write("big.jpg", Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888), CompressFormat.JPEG);
		// EXIF orientation 6 means the picture must be turned 90 degrees clockwise to show
		// upright.
		ExifInterface exif = new ExifInterface(uri.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		BitmapLoadTask.LoadResult result = run(new BitmapLoadTask(view, uri));
		// Sampling by 4 reduces 1000x800 to 250x200, and the 90 degree turn swaps that to 200 wide
		// by 250 high.
		assertEquals(4, result.sampleSize);
		assertEquals(90, result.degreesRotated);
		assertEquals(200, result.bitmap.getWidth());
		assertEquals(250, result.bitmap.getHeight());
		assertSame(result.bitmap, shown());
	}

	@Test
	public void unreadableUriGivesErrorAndNoBitmap() throws Exception {
		BitmapLoadTask.LoadResult result = run(new BitmapLoadTask(view, file("missing.png")));
		// A failed load reports through error and leaves the view without a drawable.
		assertNotNull(result.error);
		assertNull(result.bitmap);
		assertNull(view.getDrawable());
	}

	@Test
	public void cropsBitmapByPointsTurnedAndFlippedIntoView() throws Exception {
		Bitmap plain = crop(0, false, false, false, RequestSizeOptions.NONE, 0);
		assertSame(plain, shown());
		assertEquals(4, plain.getWidth());
		assertEquals(2, plain.getHeight());
		// Pixel (0, 0) is source (1, 1) and pixel (3, 1) is source (4, 2), the window's first and
		// last pixels.
		assertEquals(Color.rgb(1, 1, 0), plain.getPixel(0, 0));
		assertEquals(Color.rgb(4, 2, 0), plain.getPixel(3, 1));
		// Clockwise: the window's bottom-left comes to the top-left.
		Bitmap turned = crop(90, false, false, false, RequestSizeOptions.NONE, 0);
		// Turning the 4x2 window gives a result 2 pixels wide.
		assertEquals(2, turned.getWidth());
		assertEquals(Color.rgb(1, 2, 0), turned.getPixel(0, 0));
		assertEquals(Color.rgb(1, 1, 0), turned.getPixel(1, 0));
		// A horizontal flip brings source (4, 1) to the top-left, and a vertical flip brings
		// source (1, 2).
		assertEquals(Color.rgb(4, 1, 0), crop(0, false, true, false, RequestSizeOptions.NONE, 0).getPixel(0, 0));
		assertEquals(Color.rgb(1, 2, 0), crop(0, false, false, true, RequestSizeOptions.NONE, 0).getPixel(0, 0));
		// Turned by 45 degrees the box around the window is square; a fixed aspect keeps 2:1.
		assertEquals(4, crop(45, false, false, false, RequestSizeOptions.NONE, 0).getHeight());
		// Each side of the bounding box is (4 + 2) times cos 45 degrees, about 4.2 pixels, which
		// gives height 4. With the fixed aspect the height stays 2, as for the unturned window.
		assertEquals(2, crop(45, true, false, false, RequestSizeOptions.NONE, 0).getHeight());
	}

	@Test
	public void requestSizeOptionResizesCrop() throws Exception {
		// NONE ignores the requested size: the width stays 4 with 3 asked.
		assertEquals(4, crop(0, false, false, false, RequestSizeOptions.NONE, 3).getWidth());
		// SAMPLING with 1 asked halves the 4-wide crop to 2.
		assertEquals(2, crop(0, false, false, false, RequestSizeOptions.SAMPLING, 1).getWidth());
		// RESIZE_INSIDE shrinks the crop to fit 3 but never enlarges it: with 8 asked it stays 4
		// wide.
		assertEquals(3, crop(0, false, false, false, RequestSizeOptions.RESIZE_INSIDE, 3).getWidth());
		assertEquals(4, crop(0, false, false, false, RequestSizeOptions.RESIZE_INSIDE, 8).getWidth());
		// RESIZE_FIT enlarges the crop to fit 8x8 while keeping 2:1, giving 8x4.
		Bitmap fit = crop(0, false, false, false, RequestSizeOptions.RESIZE_FIT, 8);
		assertEquals(8, fit.getWidth());
		assertEquals(4, fit.getHeight());
		// RESIZE_EXACT gives exactly the requested 3x3, dropping the 2:1 ratio, and that bitmap is
		// what the view shows.
		Bitmap exact = crop(0, false, false, false, RequestSizeOptions.RESIZE_EXACT, 3);
		assertEquals(3, exact.getWidth());
		assertEquals(3, exact.getHeight());
		assertSame(exact, shown());
	}

	@Test
	public void cropsUriToOutputUriInFormatAndQuality() throws Exception {
		Bitmap noise = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// A fixed seed gives the same noise on each run. Random pixels compress poorly as JPEG, so
		// the quality setting shows in the file size. OR-ing in 0xff000000 makes every pixel
		// opaque.
		Random random = new Random(1);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				noise.setPixel(x, y, random.nextInt() | 0xff000000);
			}
		}
		Uri source = write("source.png", noise, CompressFormat.PNG);
		// Points on a 20x15 picture of the source: the window is 20x10 pixels of the source.
		float[] points = {5, 5, 15, 5, 15, 10, 5, 10};
		long[] sizes = new long[2];
		for (int quality : new int[] {10, 90}) {
			Uri out = file("out" + quality + ".jpg");
			BitmapCropTask.CropResult result = run(new BitmapCropTask(view, source, points, 0, 20, 15, false,
					0, 0, 0, 0, false, false, RequestSizeOptions.NONE, out, CompressFormat.JPEG, quality));
			assertEquals(out, result.uri);
			// Writing to an output URI returns that URI and no bitmap, and gives the view no
			// drawable.
			assertNull(result.bitmap);
			byte[] bytes = Files.readAllBytes(new File(out.getPath()).toPath());
			// 0xFF 0xD8 is the JPEG start-of-image marker.
			assertEquals((byte) 0xFF, bytes[0]);
			assertEquals((byte) 0xD8, bytes[1]);
			assertEquals(20, BitmapFactory.decodeFile(out.getPath()).getWidth());
			// quality / 90 maps 10 to slot 0 and 90 to slot 1.
			sizes[quality / 90] = bytes.length;
		}
		assertTrue(sizes[0] < sizes[1]);
		assertNull(view.getDrawable());
		// The output folder does not exist, so the write fails: error is set and no URI is
		// returned.
		BitmapCropTask.CropResult failed = run(new BitmapCropTask(view, source, points, 0, 20, 15, false,
				0, 0, 0, 0, false, false, RequestSizeOptions.NONE, file("no/dir/out.jpg"), CompressFormat.JPEG, 90));
		assertNotNull(failed.error);
		assertNull(failed.uri);
	}
}
