// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served by
// any registry): an ImageView that shows what the crop tasks of app.crop.task hand it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.crop.task.BitmapCropTask;
import app.crop.task.BitmapLoadTask;

public class CropImageView extends ImageView {

    /** How the cropped bitmap is sized to the requested width and height. */
    public enum RequestSizeOptions {
        NONE,
        SAMPLING,
        RESIZE_INSIDE,
        RESIZE_FIT,
        RESIZE_EXACT
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the loaded bitmap. */
    public void onSetImageUriAsyncComplete(BitmapLoadTask.LoadResult result) {
        if (result.bitmap != null) {
            setImageBitmap(result.bitmap);
        }
    }

    /** Shows the cropped bitmap. */
    public void onImageCroppingAsyncComplete(BitmapCropTask.CropResult result) {
        if (result.bitmap != null) {
            setImageBitmap(result.bitmap);
        }
    }
}
