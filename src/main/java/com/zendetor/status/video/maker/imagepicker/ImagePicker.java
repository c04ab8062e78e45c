package com.zendetor.status.video.maker.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.Set;

/**
 * Entry of the image picker: from(activity).choose(PickerHelper.ofImage()) gives a PickerBuilder,
 * whose forResult opens PickerActivity. The activity's onActivityResult reads the paths of the
 * chosen images with obtainPathResult, in the order they were chosen.
 */
public class ImagePicker {

    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker from(Activity activity) {
        return new ImagePicker(activity);
    }

    public PickerBuilder choose(Set<String> mimeTypes) {
        return new PickerBuilder(activity, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }
}
