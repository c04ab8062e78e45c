package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bitmap work of BitmapLoadTask and BitmapCropTask: decode a Uri sampled to a size, show it as
 * its EXIF orientation says, crop by the crop window's corners, resize and save.
 */
public final class BitmapCropUtils {

	private BitmapCropUtils() {
	}

	// region: Load

	/**
	 * Decodes the image of a Uri, sampled by the smallest power of two that makes it fit in
	 * reqWidth x reqHeight (0 = no limit on that side).
	 */
	public static CropOutput loadBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options bounds = decodeBounds(context, uri);
		int sampleSize = 1;
		while ((reqWidth > 0 && ceil(bounds.outWidth, sampleSize) > reqWidth)
				|| (reqHeight > 0 && ceil(bounds.outHeight, sampleSize) > reqHeight)) {
			sampleSize *= 2;
		}
		return new CropOutput(decode(context, uri, sampleSize), sampleSize);
	}

	/**
	 * Reads what the load needs of the source: the given bitmap (decoded from the Uri) turned as
	 * its EXIF orientation says, the sample size it was decoded by and the degrees it was turned.
	 * The bitmap passed in is recycled when a turned copy replaces it.
	 */
	public static SourceInfo readSourceInfo(Bitmap bitmap, Context context, Uri uri) throws IOException {
		BitmapFactory.Options bounds = decodeBounds(context, uri);
		ExifInterface exif = readExif(context, uri);
		int sampleSize = 1;
		// The first power of two by which a decoder (rounding down or up) gives the bitmap's size.
		while (sampleSize < bounds.outWidth && !(sampled(bounds.outWidth, sampleSize, bitmap.getWidth())
				&& sampled(bounds.outHeight, sampleSize, bitmap.getHeight()))) {
			sampleSize *= 2;
		}
		Bitmap shown = orient(bitmap, exif);
		if (shown != bitmap) {
			bitmap.recycle();
		}
		return new SourceInfo(shown, sampleSize, exif.getRotationDegrees());
	}

	// endregion

	// region: Crop

	/**
	 * Crops the image of a Uri. The crop points are in the coordinates of a sampleWidth x
	 * sampleHeight picture of the source as shown (EXIF orientation applied), e.g. the bitmap the
	 * load gave; 0 means the source's own size. The source is decoded sampled by the largest power
	 * of two that keeps the crop at least reqWidth x reqHeight (0 = full size).
	 */
	public static CropOutput cropFromUri(Context context, Uri uri, float[] cropPoints, int rotation,
			int sampleWidth, int sampleHeight, boolean fixAspect, int maxWidth, int maxHeight,
			int reqWidth, int reqHeight, boolean flipHorizontally, boolean flipVertically) throws IOException {
		BitmapFactory.Options bounds = decodeBounds(context, uri);
		ExifInterface exif = readExif(context, uri);
		boolean turned = exif.getRotationDegrees() % 180 != 0;
		int width = turned ? bounds.outHeight : bounds.outWidth;
		int height = turned ? bounds.outWidth : bounds.outHeight;
		float[] points = scale(cropPoints, sampleWidth > 0 ? (float) width / sampleWidth : 1,
				sampleHeight > 0 ? (float) height / sampleHeight : 1);
		float[] box = rotatedBox(points, rotation);
		int sampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0 && (box[2] - box[0]) / (sampleSize * 2) >= reqWidth
				&& (box[3] - box[1]) / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		Bitmap decoded = decode(context, uri, sampleSize);
		Bitmap shown = orient(decoded, exif);
		CropOutput output = cropBitmap(shown, scale(points, (float) shown.getWidth() / width,
				(float) shown.getHeight() / height), rotation, fixAspect, maxWidth, maxHeight,
				flipHorizontally, flipVertically);
		if (shown != decoded) {
			shown.recycle();
		}
		decoded.recycle();
		return new CropOutput(output.bitmap, sampleSize);
	}

	/**
	 * Crops the crop window out of a bitmap into a new bitmap. The window's corners (x0,y0 ...
	 * x3,y3, in the order top-left, top-right, bottom-right, bottom-left as shown) are in the
	 * bitmap's coordinates; the bitmap is shown turned by rotation degrees (clockwise), so the
	 * window is the box around the corners turned by rotation, and the result is turned with it.
	 * With fixAspect the result keeps the window's own aspect ratio, centred in that box. Then the
	 * result is flipped as asked and scaled down, if needed, to fit in maxWidth x maxHeight (0 = no
	 * limit). Parts of the window outside the bitmap stay transparent.
	 */
	public static CropOutput cropBitmap(Bitmap bitmap, float[] cropPoints, int rotation, boolean fixAspect,
			int maxWidth, int maxHeight, boolean flipHorizontally, boolean flipVertically) {
		float[] box = rotatedBox(cropPoints, rotation);
		float left = box[0], top = box[1], width = box[2] - box[0], height = box[3] - box[1];
		if (fixAspect) {
			float[] p = rotate(cropPoints, rotation);
			float side1 = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
			float side2 = (float) Math.hypot(p[4] - p[2], p[5] - p[3]);
			float aspect = Math.abs(p[2] - p[0]) >= Math.abs(p[3] - p[1]) ? side1 / side2 : side2 / side1;
			if (width > height * aspect) {
				left += (width - height * aspect) / 2;
				width = height * aspect;
			} else {
				top += (height - width / aspect) / 2;
				height = width / aspect;
			}
		}
		int outWidth = Math.max(1, Math.round(width));
		int outHeight = Math.max(1, Math.round(height));
		float stepX = width / outWidth, stepY = height / outHeight;
		// The output pixel (u, v) comes from the turned-frame point (x0 + u * dx, y0 + v * dy),
		// turned back by -rotation into the bitmap.
		float x0 = flipHorizontally ? left + width : left, dx = flipHorizontally ? -stepX : stepX;
		float y0 = flipVertically ? top + height : top, dy = flipVertically ? -stepY : stepY;
		double angle = Math.toRadians(rotation);
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		int sourceWidth = bitmap.getWidth(), sourceHeight = bitmap.getHeight();
		int[] source = new int[sourceWidth * sourceHeight];
		bitmap.getPixels(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] pixels = new int[outWidth * outHeight];
		for (int v = 0; v < outHeight; v++) {
			for (int u = 0; u < outWidth; u++) {
				float x = x0 + (u + 0.5f) * dx, y = y0 + (v + 0.5f) * dy;
				int sx = (int) Math.floor(x * cos + y * sin), sy = (int) Math.floor(y * cos - x * sin);
				if (sx >= 0 && sy >= 0 && sx < sourceWidth && sy < sourceHeight) {
					pixels[v * outWidth + u] = source[sy * sourceWidth + sx];
				}
			}
		}
		Bitmap cropped = Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
		float fit = Math.min(maxWidth > 0 ? (float) maxWidth / outWidth : 1, maxHeight > 0 ? (float) maxHeight / outHeight : 1);
		if (fit < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(outWidth * fit)),
					Math.max(1, Math.round(outHeight * fit)), true);
			cropped.recycle();
			cropped = scaled;
		}
		return new CropOutput(cropped, 1);
	}

	// endregion

	// region: Resize and save

	/**
	 * Resizes a bitmap to reqWidth x reqHeight as the option says: NONE keeps it; SAMPLING halves it
	 * while both sides stay at least the requested ones; RESIZE_INSIDE shrinks it, keeping its
	 * aspect, to fit inside; RESIZE_FIT scales it, keeping its aspect, to fit inside touching one
	 * side; RESIZE_EXACT makes it exactly that size. A size of 0 keeps the bitmap. The bitmap passed
	 * in is recycled when a new one is returned.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
		if (bitmap == null || reqWidth <= 0 || reqHeight <= 0 || options == null) {
			return bitmap;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		float fit = Math.min((float) reqWidth / width, (float) reqHeight / height);
		int newWidth = width, newHeight = height;
		switch (options) {
			case SAMPLING:
				while (newWidth / 2 >= reqWidth && newHeight / 2 >= reqHeight) {
					newWidth /= 2;
					newHeight /= 2;
				}
				break;
			case RESIZE_INSIDE:
				if (fit < 1) {
					newWidth = Math.max(1, Math.round(width * fit));
					newHeight = Math.max(1, Math.round(height * fit));
				}
				break;
			case RESIZE_FIT:
				newWidth = Math.max(1, Math.round(width * fit));
				newHeight = Math.max(1, Math.round(height * fit));
				break;
			case RESIZE_EXACT:
				newWidth = reqWidth;
				newHeight = reqHeight;
				break;
			default:
				break;
		}
		if (newWidth == width && newHeight == height) {
			return bitmap;
		}
		Bitmap resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		bitmap.recycle();
		return resized;
	}

	/** Writes the bitmap to the Uri in the given format and quality. */
	public static void saveBitmap(Context context, Bitmap bitmap, Uri uri, CompressFormat compressFormat,
			int compressQuality) throws IOException {
		try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
			if (out == null || !bitmap.compress(compressFormat, compressQuality, out)) {
				throw new IOException("Failed to save the bitmap to " + uri);
			}
		}
	}

	// endregion

	// region: Helpers

	private static BitmapFactory.Options decodeBounds(Context context, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = open(context, uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("Failed to decode the image of " + uri);
		}
		return options;
	}

	private static Bitmap decode(Context context, Uri uri, int sampleSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap;
		try (InputStream in = open(context, uri)) {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		}
		if (bitmap == null) {
			throw new IOException("Failed to decode the image of " + uri);
		}
		return bitmap;
	}

	private static ExifInterface readExif(Context context, Uri uri) throws IOException {
		try (InputStream in = open(context, uri)) {
			return new ExifInterface(in);
		}
	}

	private static InputStream open(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("Cannot open " + uri);
		}
		return in;
	}

	/** The bitmap as its EXIF orientation says it is shown (turned, then mirrored), or itself. */
	private static Bitmap orient(Bitmap bitmap, ExifInterface exif) {
		if (exif.getRotationDegrees() == 0 && !exif.isFlipped()) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		return cropBitmap(bitmap, new float[] {0, 0, w, 0, w, h, 0, h}, exif.getRotationDegrees(), false,
				0, 0, exif.isFlipped(), false).bitmap;
	}

	private static int ceil(int size, int sampleSize) {
		return (size + sampleSize - 1) / sampleSize;
	}

	private static boolean sampled(int size, int sampleSize, int result) {
		return size / sampleSize == result || ceil(size, sampleSize) == result;
	}

	private static float[] scale(float[] points, float scaleX, float scaleY) {
		float[] scaled = new float[points.length];
		for (int i = 0; i < points.length; i++) {
			scaled[i] = points[i] * (i % 2 == 0 ? scaleX : scaleY);
		}
		return scaled;
	}

	/** The points turned clockwise by degrees about the origin. */
	private static float[] rotate(float[] points, int degrees) {
		double angle = Math.toRadians(degrees);
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		float[] turned = new float[points.length];
		for (int i = 0; i < points.length; i += 2) {
			turned[i] = points[i] * cos - points[i + 1] * sin;
			turned[i + 1] = points[i] * sin + points[i + 1] * cos;
		}
		return turned;
	}

	/** left, top, right, bottom of the points turned by degrees. */
	private static float[] rotatedBox(float[] points, int degrees) {
		float[] p = rotate(points, degrees);
		float[] box = {p[0], p[1], p[0], p[1]};
		for (int i = 2; i < p.length; i += 2) {
			box[0] = Math.min(box[0], p[i]);
			box[1] = Math.min(box[1], p[i + 1]);
			box[2] = Math.max(box[2], p[i]);
			box[3] = Math.max(box[3], p[i + 1]);
		}
		return box;
	}

	// endregion

	// region: Result classes

	/** A decoded or cropped bitmap and the sample size its source was decoded by. */
	public static final class CropOutput {

		public final Bitmap bitmap;

		public final int sampleSize;

		public CropOutput(Bitmap bitmap, int sampleSize) {
			this.bitmap = bitmap;
			this.sampleSize = sampleSize;
		}
	}

	/** A loaded bitmap as it is shown, the sample size it was decoded by and the degrees it was turned. */
	public static final class SourceInfo {

		public final Bitmap bitmap;

		public final int sampleSize;

		public final int degreesRotated;

		public SourceInfo(Bitmap bitmap, int sampleSize, int degreesRotated) {
			this.bitmap = bitmap;
			this.sampleSize = sampleSize;
			this.degreesRotated = degreesRotated;
		}
	}

	// endregion
}
