package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

/**
 * Task to crop an image, given as a Bitmap or a Uri, on a background thread.
 */
public final class BitmapCropTask extends AsyncTask<Void, Void, BitmapCropTask.CropResult> {
  
	// region: Fields and Consts

	/** Use a WeakReference to ensure the ImageView can be garbage collected */
	public final WeakReference<CropImageView> viewRef;

	/** The Android context to use to save the cropped bitmap */
	public final Context context;

	/** The source Bitmap to crop */
	public final Bitmap bitmap;

	/** The URI of the original image if source is URI */
	public final Uri sourceUri;
	
	/** The points to crop the bitmap with */
	public final float[] cropPoints;
	
	public final int rotation;
	
	public final boolean fixAspect;

	public final int maxWidth;

	public final int maxHeight;
	
	/**
	 * Sample sizes are only used when cropping from sourceUri; the bitmap constructor sets them to
	 * 0.
	 */
	public final int sampleWidth;
	
	public final int sampleHeight;
	
	public final int reqWidth;
	
	public final int reqHeight;
	
	public final boolean flipHorizontally;

	public final boolean flipVertically;
	
	/**
	 * Applied with reqWidth and reqHeight when the cropped bitmap is resized, in both source
	 * paths.
	 */
	public final CropImageView.RequestSizeOptions requestSizeOptions;
	
	/** The Android URI to save the cropped image to, if any */
	public final Uri outputUri;
	
	public final CompressFormat compressFormat;
	
	public final int compressQuality;

	// endregion

	public BitmapCropTask(
			CropImageView cropImageView,
			Bitmap bitmap,
			float[] cropPoints,
			int rotation,
			boolean fixAspect,
			int maxWidth,
			int maxHeight,
			int reqWidth,
			int reqHeight,
			boolean flipHorizontally,
			boolean flipVertically,
			CropImageView.RequestSizeOptions requestSizeOptions,
			Uri saveUri,
			CompressFormat compressFormat,
			int compressQuality)
	{
		this.viewRef = new WeakReference<CropImageView>(cropImageView);
		// The context is taken now, so the background work needs no strong reference to the view.
		this.context = cropImageView.getContext();
		this.bitmap = bitmap;
		this.cropPoints = cropPoints;
		// Exactly one source is set. doInBackground picks the Uri path first, then the bitmap
		// path.
		this.sourceUri = null;
		this.rotation = rotation;
		this.fixAspect = fixAspect;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.flipHorizontally = flipHorizontally;
		this.flipVertically = flipVertically;
		this.requestSizeOptions = requestSizeOptions;
		this.outputUri = saveUri;
		this.compressFormat = compressFormat;
		this.compressQuality = compressQuality;
		this.sampleWidth = 0;
		this.sampleHeight = 0;
	}
	
	public BitmapCropTask(
			CropImageView cropImageView,
			Uri sourceUri,
			float[] cropPoints,
			int rotation,
			int sampleWidth,
			int sampleHeight,
			boolean fixAspect,
			int maxWidth,
			int maxHeight,
			int reqWidth,
			int reqHeight,
			boolean flipHorizontally,
			boolean flipVertically,
			CropImageView.RequestSizeOptions requestSizeOptions,
			Uri saveUri,
			CompressFormat compressFormat,
			int compressQuality)
	{
		this.viewRef = new WeakReference<CropImageView>(cropImageView);
		this.context = cropImageView.getContext();
		this.sourceUri = sourceUri;
		this.cropPoints = cropPoints;
		this.rotation = rotation;
		this.fixAspect = fixAspect;
		this.maxWidth = maxWidth;
		this.sampleWidth = sampleWidth;
		this.sampleHeight = sampleHeight;
		this.maxHeight = maxHeight;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		this.flipHorizontally = flipHorizontally;
		this.flipVertically = flipVertically;
		this.requestSizeOptions = requestSizeOptions;
		this.outputUri = saveUri;
		this.compressFormat = compressFormat;
		this.compressQuality = compressQuality;
		this.bitmap = null;
	}

	// region: Task methods

	/**
	 * Crop the bitmap in the background.
	 */
	@Override
	public CropResult doInBackground(Void... params) {
		try {
			// A task cancelled before it starts returns null, and onPostExecute ignores null.
			if (!isCancelled()) {
				
				BitmapCropUtils.CropOutput output;
				if (sourceUri != null) {
					output = BitmapCropUtils.cropFromUri(context, sourceUri, cropPoints,
							rotation, sampleWidth, sampleHeight, fixAspect, maxWidth, maxHeight, reqWidth,
							reqHeight, flipHorizontally, flipVertically);
				} else if (bitmap != null) {
					output = BitmapCropUtils.cropBitmap(bitmap, cropPoints,
							rotation, fixAspect, maxWidth, maxHeight,
							flipHorizontally, flipVertically);
				} else {
					// With neither a Uri nor a bitmap, the result has a null bitmap and sample
					// size 1.
					return new CropResult((Bitmap) null, 1);
				}

				Bitmap bitmap = BitmapCropUtils.resizeBitmap(output.bitmap, reqWidth, reqHeight, requestSizeOptions);
				
				// Without an output Uri, the resized bitmap goes back to the caller, who then owns
				// it.
				if (outputUri == null) {
					return new CropResult(bitmap, output.sampleSize);
				}  
				
				BitmapCropUtils.saveBitmap(context, bitmap, outputUri, compressFormat, compressQuality);
				// After saving, only the Uri is returned, so the bitmap is freed here.
				if (bitmap != null) {
					bitmap.recycle();
				}
				return new CropResult(outputUri, output.sampleSize);
			}
			return null;
		}
		catch (Exception e) {
			// Any exception becomes a result carrying the error, with no bitmap or Uri.
			return new CropResult(e, outputUri != null);
		}
	}

	/**
	 * Once complete, see if ImageView is still around and set bitmap.
	 */
	@Override
	public void onPostExecute(CropResult result) {
		if (result != null) {
			boolean completed = false;
			// The result is handed over only if the task was not cancelled and the view still
			// exists.
			if (!isCancelled()) {
				CropImageView cropImageView = viewRef.get();
				if (cropImageView != null) {
					completed = true;
					cropImageView.onImageCroppingAsyncComplete(result);
				}
			}
			if (!completed && result.bitmap != null) {
				// no view took the result, so free the bitmap
				if (result.bitmap != null) {
					result.bitmap.recycle();
				}
			}
		}
	}
	
	// endregion
	
	// region: Result class

	/**
	 * The result of the async cropping.
	 */
	public static final class CropResult {
		
		/** The cropped bitmap */
		public final Bitmap bitmap;
		
		/** The Android uri of the cropped image if was given */
		public final Uri uri;
		
		/** The error that occured during async bitmap cropping. */
		public final Exception error;

		/** The sample size of the cropped image. */
		public final int sampleSize;

		public CropResult(Bitmap bitmap, int sampleSize) {
			this.bitmap = bitmap;
			this.uri = null;
			this.error = null;
			this.sampleSize = sampleSize;
		}

		public CropResult(Uri uri, int sampleSize) {
			this.bitmap = null;
			this.uri = uri;
			this.error = null;
			this.sampleSize = sampleSize;
		}

		public CropResult(Exception error, boolean isSave) {
			this.bitmap = null;
			this.uri = null;
			this.error = error;
			this.sampleSize = 1;
		}
	}
	
	// endregion
	
}
