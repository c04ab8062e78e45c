package app.crop.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.lang.ref.WeakReference;

/**
 * Task to load an image from a Uri on a background thread, sized to the screen.
 */
public final class BitmapLoadTask extends AsyncTask<Void, Void, BitmapLoadTask.LoadResult> {
	
	// region: Fields and Consts
	
	/** Use a WeakReference to ensure the ImageView can be garbage collected */
	public final WeakReference<CropImageView> viewRef;
	
	/** The Android context to load the image with */
	public final Context context;

	/** The Android URI that this task is currently loading */
	public final Uri sourceUri;
	
	/** The width to load the image for */
	public final int reqWidth;
	
	/** The height to load the image for */
	public final int reqHeight;
		
	// endregion
	
	public BitmapLoadTask(CropImageView cropImageView, Uri uri) {
		sourceUri = uri;
		this.viewRef = new WeakReference<CropImageView>(cropImageView);
		this.context = cropImageView.getContext();
		DisplayMetrics metrics = cropImageView.getResources().getDisplayMetrics();
		// On dense screens the requested size shrinks by the density. For example, 1080x1920 at
		// density 3 gives 360x640. Density 1 or less keeps full pixels.
		double densityAdj = metrics.density > 1 ? 1 / metrics.density : 1;
		reqWidth = (int) (metrics.widthPixels * densityAdj);
		reqHeight = (int) (metrics.heightPixels * densityAdj);
	}
  
	/** The Android URI that this task is currently loading */
	public Uri getSourceUri() {
		return sourceUri;
	}
	
  // region: Task methods
	
  /** 
   * Decode image in background.
   * @param params ignored
   * @return the decoded bitmap data
   */
	@Override
	public LoadResult doInBackground(Void... params) {
		try {
			if (!isCancelled()) {
				BitmapCropUtils.CropOutput output = BitmapCropUtils.loadBitmap(context, sourceUri, reqWidth, reqHeight);
				
		    // Checked again after the decode, so a cancellation during it yields null.
		    if (!isCancelled()) {
		    	BitmapCropUtils.SourceInfo input = BitmapCropUtils.readSourceInfo(output.bitmap, context, sourceUri);
		      
		      return new LoadResult(sourceUri, input.bitmap, input.degreesRotated,
		      		input.sampleSize);
				}
			}
			
			return null;
		}
		catch (Exception e) {
			// Any failure gives a result with a null bitmap, which onPostExecute passes on like a
			// success.
			return new LoadResult(sourceUri, e);
		}
	}

	/** 
	 * Once complete, see if ImageView is still around and set bitmap.
	 * @param result the image data to set, null bitmap in result indicates an error, 
	 * check error in result
	 */
	@Override
	public void onPostExecute(LoadResult result) {
		if (result != null) {
			boolean completed = false;
			if (!isCancelled()) {
				CropImageView cropImageView = viewRef.get();
				if (cropImageView != null) {
					completed = true;
					cropImageView.onSetImageUriAsyncComplete(result);
				}
			}
			// A bitmap no view accepted is freed here.
			if (!completed && result.bitmap != null) {
				// no view took the result, so free the bitmap
				result.bitmap.recycle();
			}
		}
	}
	
	// endregion
	
	// region: Result class

	/**
	 * The result of the async loading.
	 */
	public static final class LoadResult {
		
		/** The loaded bitmap */
		public final Bitmap bitmap;
		
		/** The URI of the original source */
		public final Uri uri;
		
		/** The error that occured during async bitmap loading. */
		public final Exception error;

		/** The degrees the image was rotated */
		public final int degreesRotated;
		
		/** The sample size the image was loaded by. */
		public final int sampleSize;

		public LoadResult(Uri uri, Bitmap bitmap, int degreesRotated, int sampleSize) {
			this.uri = uri;
			this.bitmap = bitmap;
			this.degreesRotated = degreesRotated;
			this.sampleSize = sampleSize;
			this.error = null;
		}

		public LoadResult(Uri uri, Exception error) {
			this.uri = uri;
			this.bitmap = null;
			this.degreesRotated = 0;
			// Error results carry zero rotation and sample size 0.
			this.sampleSize = 0;
			this.error = error;
		}
	}
	
	// endregion
}
