package com.zendetor.status.video.maker.imagepicker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The sets of MIME types that ImagePicker.choose takes.
 */
public class PickerHelper {

    public static Set<String> ofImage() {
        return new HashSet<>(Arrays.asList("image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp"));
    }
}
