/*
 * Lists the device's images from MediaStore in a grid, lets the user choose up to a limit, and
 * returns the chosen file paths to the caller. onCreate reads the session options from the extras
 * that PickerBuilder wrote, and loadImages then fills paths once. selected holds indexes into
 * paths; toggle, preview, the adapter and updateDone all read or change it. Done maps those
 * indexes to paths in choosing order and finishWith returns them. A camera capture instead saves
 * the returned bitmap under app storage and returns that single path.
 */
package com.zendetor.status.video.maker.imagepicker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.media.filter.ImageSizeLimit;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The picker screen that PickerBuilder opens: a grid of the device's images (MediaStore), newest
 * first, that have one of the chosen types and pass every filter. A tap chooses or unchooses an
 * image, after a preview when showPreview is set; countable numbers the chosen images in the order
 * they were chosen; no more than maxSelectable can be chosen. Done returns RESULT_OK with their
 * paths, back returns RESULT_CANCELED. With capture, the first tile takes a photo with the
 * camera and returns it.
 */
public class PickerActivity extends AppCompatActivity {

    public static final String EXTRA_MIME_TYPES = "extra_mime_types";
    public static final String EXTRA_THEME = "extra_theme";
    public static final String EXTRA_COUNTABLE = "extra_countable";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_SPAN_COUNT = "extra_span_count";
    public static final String EXTRA_FILTERS = "extra_filters";
    public static final String EXTRA_CAPTURE = "extra_capture";
    public static final String EXTRA_SHOW_PREVIEW = "extra_show_preview";
    public static final String EXTRA_SINGLE_MEDIA_TYPE = "extra_single_media_type";
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    public int CaptureRequestCode = 1;

    public RecyclerView rv_picker_images;
    public TextView tv_picker_done;
    public PickerAdaptor pickerAdaptor;
    // the listed images, and the indexes of the chosen ones in the order they were chosen
    public ArrayList<String> paths = new ArrayList<>();
    /**
     * Holds Integer indexes into paths, not positions in the grid. Its order drives both the
     * countable badges and the order of the returned paths.
     */
    public ArrayList<Integer> selected = new ArrayList<>();
    private boolean countable;
    private boolean capture;
    private boolean showPreview;
    private int maxSelectable;
    private int spanCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The theme must be set before the window and the layout are made.
        int theme = intent.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        countable = intent.getBooleanExtra(EXTRA_COUNTABLE, false);
        // With a value of 0 or below, toggle refuses every addition, because selected.size() >=
        // maxSelectable already holds at size 0.
        maxSelectable = intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        // Must be at least 1: it is both the grid's column count and the divisor of the tile
        // height.
        spanCount = intent.getIntExtra(EXTRA_SPAN_COUNT, 3);
        capture = intent.getBooleanExtra(EXTRA_CAPTURE, false);
        showPreview = intent.getBooleanExtra(EXTRA_SHOW_PREVIEW, true);

        findViewById(R.id.iv_picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        });
        tv_picker_done = findViewById(R.id.tv_picker_done);
        tv_picker_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosenPaths = new ArrayList<>();
                // Iterates in choosing order: tapping the images at indexes 4 and then 1 returns
                // paths 4 then 1.
                for (int index : selected) {
                    chosenPaths.add(paths.get(index));
                }
                finishWith(chosenPaths);
            }
        });
        rv_picker_images = findViewById(R.id.rv_picker_images);
        rv_picker_images.setLayoutManager(new GridLayoutManager(this, spanCount));
        // paths is filled once here, before the adapter exists, and nothing in this class changes
        // it later, so the indexes in selected stay valid.
        loadImages(intent);
        pickerAdaptor = new PickerAdaptor();
        rv_picker_images.setAdapter(pickerAdaptor);
        // Starts with Done disabled, since nothing is chosen yet.
        updateDone();
    }

    @SuppressWarnings("unchecked")
    private void loadImages(Intent intent) {
        ArrayList<String> mimeTypes = intent.getStringArrayListExtra(EXTRA_MIME_TYPES);
        // Null when no filters were passed; the size check below is then skipped and every image
        // of a listed type is kept.
        ArrayList<ImageSizeLimit> filters = (ArrayList<ImageSizeLimit>) intent.getSerializableExtra(EXTRA_FILTERS);
        // A single media type reads the images table alone; otherwise every media file is read and
        // kept by its type.
        Uri table = intent.getBooleanExtra(EXTRA_SINGLE_MEDIA_TYPE, false)
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        // The numeric column indexes read below follow this projection: 1 is DATA, 2 MIME_TYPE, 3
        // SIZE, 4 WIDTH and 5 HEIGHT. Rows come newest first by DATE_MODIFIED.
        Cursor cursor = getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT}, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        // A null cursor leaves paths empty, so the grid shows only the camera tile, if that is
        // enabled.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // The files table also returns non-image media; those rows, and images of types
            // outside the chosen set, are skipped here.
            if (!mimeTypes.contains(cursor.getString(2))) {
                continue;
            }
            int width = cursor.getInt(4);
            int height = cursor.getInt(5);
            // The store may not know the size yet: read it from the file.
            if (width == 0 || height == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // inJustDecodeBounds reads only the header into outWidth and outHeight. If the
                // file cannot be decoded, both come back as -1, so any limit with a minimum of 0
                // or more rejects it.
                BitmapFactory.decodeFile(path, options);
                width = options.outWidth;
                height = options.outHeight;
            }
            boolean passes = true;
            if (filters != null) {
                for (ImageSizeLimit filter : filters) {
                    // Every filter must accept the image, and the && stops calling filters once
                    // one fails. With limits of 100x100 and 500x500, a 300x300 image passes the
                    // first, fails the second and is dropped.
                    passes = passes && filter.accepts(width, height, cursor.getLong(3));
                }
            }
            if (passes) {
                paths.add(path);
            }
        }
        cursor.close();
    }

    private void preview(final int index) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        Glide.with(this).load(new File(paths.get(index))).into(imageView);
        new AlertDialog.Builder(this)
                .setView(imageView)
                .setPositiveButton(selected.contains(index) ? "Unselect" : "Select", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggle(index);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void toggle(int index) {
        if (selected.contains(index)) {
            // Integer.valueOf makes this remove the element with that value, not the element at
            // that position. From [5, 2], removing 2 leaves [5], whereas remove(2) by position
            // would be out of range.
            selected.remove(Integer.valueOf(index));
        } else if (selected.size() >= maxSelectable) {
            Toast.makeText(this, "You can only select up to " + maxSelectable + " images", Toast.LENGTH_SHORT).show();
            // At the limit nothing changes, so the grid and Done are left as they are.
            return;
        } else {
            selected.add(index);
        }
        // A full refresh is needed because unchoosing one image renumbers every image chosen after
        // it: from [7, 3, 9], dropping 7 turns the badges of 3 and 9 into 1 and 2.
        pickerAdaptor.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // Done is disabled while nothing is chosen, so its handler never sends an empty list.
        tv_picker_done.setEnabled(!selected.isEmpty());
        tv_picker_done.setText(selected.isEmpty() ? "Done" : "Done (" + selected.size() + ")");
    }

    private void finishWith(ArrayList<String> chosenPaths) {
        Intent data = new Intent();
        // The same key that ImagePicker.obtainPathResult reads.
        data.putStringArrayListExtra(ImagePicker.EXTRA_RESULT_SELECTION_PATH, chosenPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera returns a small Bitmap under "data"; it is saved and returned as the choice.
        if (requestCode == CaptureRequestCode && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            // A millisecond timestamp names the file inside the app's external pictures folder.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".png");
            AppUtils.saveBitmap(bitmap, file.getPath());
            ArrayList<String> chosenPaths = new ArrayList<>();
            chosenPaths.add(file.getPath());
            // Returns only the captured image, ignoring the current selection and maxSelectable.
            finishWith(chosenPaths);
        }
    }

    public class PickerAdaptor extends RecyclerView.Adapter<PickerAdaptor.MyViewHolder> {

        @Override
        public int getItemCount() {
            // The camera tile takes position 0, shifting every image one position after its index
            // in paths.
            return paths.size() + (capture ? 1 : 0);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(PickerActivity.this).inflate(R.layout.item_picker_image, parent, false);
            // Square tiles: the screen width shared by the columns.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Tiles are square by height: a 1080-pixel-wide screen with 3 columns gives
            // 360-pixel-tall tiles.
            v.getLayoutParams().height = metrics.widthPixels / spanCount;
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            if (capture && position == 0) {
                // Clears any Glide load left on a recycled holder, so a late image cannot replace
                // the camera icon.
                Glide.with(PickerActivity.this).clear(holder.iv_picker_image);
                holder.iv_picker_image.setScaleType(ImageView.ScaleType.CENTER);
                holder.iv_picker_image.setImageResource(android.R.drawable.ic_menu_camera);
                holder.tv_picker_check.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CaptureRequestCode);
                    }
                });
                return;
            }
            // With the camera tile, position 1 maps to index 0.
            final int index = position - (capture ? 1 : 0);
            holder.iv_picker_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(PickerActivity.this).load(new File(paths.get(index))).into(holder.iv_picker_image);
            // indexOf gives the choosing order, or -1 when the image is not chosen, which hides
            // the badge. With countable set, the second chosen image shows "2".
            int order = selected.indexOf(index);
            holder.tv_picker_check.setVisibility(order >= 0 ? View.VISIBLE : View.GONE);
            holder.tv_picker_check.setText(countable ? String.valueOf(order + 1) : "\u2713");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With preview on, the choice happens only through the dialog's button;
                    // otherwise the tap toggles it at once.
                    if (showPreview) {
                        preview(index);
                    } else {
                        toggle(index);
                    }
                }
            });
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_picker_image;
            public TextView tv_picker_check;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                iv_picker_image = itemView.findViewById(R.id.iv_picker_image);
                tv_picker_check = itemView.findViewById(R.id.tv_picker_check);
            }
        }
    }
}
