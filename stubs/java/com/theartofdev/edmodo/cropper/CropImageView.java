// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served by
// any registry): an ImageView that shows what the crop tasks of app.crop.task hand it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.crop.task.BitmapCropTask;
import app.crop.task.BitmapLoadTask;

public class CropImageView extends ImageView {

    /** RequestSizeOptions: how the cropped bitmap is sized to the requested width and height. */
    public enum j_2 {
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

    /** onSetImageUriAsyncComplete: shows the loaded bitmap. */
    public void n(BitmapLoadTask.LoadResult result) {
        if (result.bitmap != null) {
            setImageBitmap(result.bitmap);
        }
    }

    /** onImageCroppingAsyncComplete: shows the cropped bitmap. */
    public void m(BitmapCropTask.CropResult result) {
        if (result.bitmap != null) {
            setImageBitmap(result.bitmap);
        }
    }
}
