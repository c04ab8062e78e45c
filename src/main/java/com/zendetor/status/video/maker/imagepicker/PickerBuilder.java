/*
 * Collects the picker options into an Intent aimed at PickerActivity and starts it. The
 * constructor stores the MIME types; each setter writes one extra at once and returns this for
 * chaining. Filters instead gather in a list that forResult writes only at launch. forResult
 * starts the activity from the stored Activity, so the result arrives in that activity's
 * onActivityResult with the given request code.
 */
package com.zendetor.status.video.maker.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.zendetor.status.video.maker.media.filter.ImageSizeLimit;

import java.util.ArrayList;
import java.util.Set;

/**
 * Options of one picker session, carried to PickerActivity as intent extras. Unset options keep
 * the picker's defaults: the manifest theme, no numbers, one image, three columns, no camera tile,
 * a preview on tap, and every chosen type.
 */
public class PickerBuilder {

    private final Activity activity;
    private final Intent intent;
    /**
     * Passed as a Serializable extra; each ImageSizeLimit is Serializable too.
     */
    private final ArrayList<ImageSizeLimit> filters = new ArrayList<>();

    /**
     * Package-private, so instances come from ImagePicker.choose. The set becomes an ArrayList
     * because Intent stores string array lists; the picker only tests membership, so order does
     * not matter.
     */
    PickerBuilder(Activity activity, Set<String> mimeTypes) {
        this.activity = activity;
        intent = new Intent(activity, PickerActivity.class);
        intent.putStringArrayListExtra(PickerActivity.EXTRA_MIME_TYPES, new ArrayList<>(mimeTypes));
    }

    /**
     * A value of 0 leaves the manifest theme, since PickerActivity applies only a non-zero theme.
     */
    public PickerBuilder theme(int theme) {
        intent.putExtra(PickerActivity.EXTRA_THEME, theme);
        return this;
    }

    public PickerBuilder countable(boolean countable) {
        intent.putExtra(PickerActivity.EXTRA_COUNTABLE, countable);
        return this;
    }

    public PickerBuilder maxSelectable(int maxSelectable) {
        intent.putExtra(PickerActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
        return this;
    }

    public PickerBuilder spanCount(int spanCount) {
        intent.putExtra(PickerActivity.EXTRA_SPAN_COUNT, spanCount);
        return this;
    }

    public PickerBuilder addFilter(ImageSizeLimit filter) {
        filters.add(filter);
        return this;
    }

    public PickerBuilder capture(boolean capture) {
        intent.putExtra(PickerActivity.EXTRA_CAPTURE, capture);
        return this;
    }

    public PickerBuilder showPreview(boolean showPreview) {
        intent.putExtra(PickerActivity.EXTRA_SHOW_PREVIEW, showPreview);
        return this;
    }

    public PickerBuilder showSingleMediaType(boolean showSingleMediaType) {
        intent.putExtra(PickerActivity.EXTRA_SINGLE_MEDIA_TYPE, showSingleMediaType);
        return this;
    }

    public void forResult(int requestCode) {
        // Written here rather than in addFilter, so filters added after any other option are still
        // included.
        intent.putExtra(PickerActivity.EXTRA_FILTERS, filters);
        activity.startActivityForResult(intent, requestCode);
    }
}
