/*
 * Lets the user lay text, emoji and image stickers over a picture, then saves the combined picture
 * and opens CreateVideoActivity. onCreate links the views, copies the incoming picture into the
 * working file AppConstants.IMAGE_PATH, loads that file as the sticker view's background, and sets
 * the view's aspect ratio from AppConstants. Text and emoji are drawn by text2bitmap, trimmed by
 * CropBitmapTransparency and added as TextStickers. Picked stickers are fetched by Glide, trimmed
 * the same way and added as BitmapStickers; both kinds are centred by a translation matrix. Next
 * snapshots the sticker view, and a worker thread writes the snapshot over the same static
 * IMAGE_PATH before the next screen starts.
 */
package com.zendetor.status.video.maker.activities;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ironsource.mediationsdk.IronSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.TextStyleBuilder;
import ja.burhanrashid52.photoeditor.ViewType;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.fragments.ImageUpdateEmojiBSFragment;
import com.zendetor.status.video.maker.fragments.ImageUpdateStickerBSFragment;
import com.zendetor.status.video.maker.fragments.ImageUpdateTextEditorDialogFragment;
import com.zendetor.status.video.maker.sticker.BitmapSticker;
import com.zendetor.status.video.maker.sticker.Sticker;
import com.zendetor.status.video.maker.sticker.TextSticker;
import com.zendetor.status.video.maker.sticklib.StickerSeriesView;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageUpdateActivity extends AppCompatActivity implements OnPhotoEditorListener {
    public PhotoEditorView photoEditorView;
    public PhotoEditor photoEditor;
    /**
     * Static guards for the three pickers: each click handler opens its dialog only while its flag
     * is false, and sets the flag to true before showing it.
     */
    public static boolean stickerFragment = false;
    public static boolean textFragment = false;
    public static boolean emojiFragment = false;
    public ConstraintLayout stickerViewBorderLayout;

    public ImageUpdateEmojiBSFragment imageUpdateEmojiBSFragment = new ImageUpdateEmojiBSFragment();
    public ImageUpdateStickerBSFragment imageUpdateStickerBSFragment = new ImageUpdateStickerBSFragment();
    public LinearLayout ll_text, ll_emoji, ll_sticker;
    public TextView tv_text, tv_emoji, tv_sticker;
    public ImageView iv_text, iv_emoji, iv_sticker;
    public Dialog mDialog;
    public ImageView toolbar_back;
    public StickerSeriesView stickerview;
    public TextView tv_next;
    private final String TAG = ImageUpdateActivity.class.getSimpleName() + "-->";
    /**
     * One pixel size used both to measure text in getDimention and to draw it in text2bitmap, so
     * the bitmap is sized for the text it holds.
     */
    public int textSize = AppUtils.dp(50);

    /**
     * Wraps an already trimmed bitmap in a sticker and centres it in the sticker view with a pure
     * translation matrix.
     */
    private void addImageSticker(Bitmap bitmap) {
        Sticker s = new BitmapSticker(bitmap);
        stickerview.setStick(s);

        // The halves use integer division before the float cast; a 1080-wide view and a 400-wide
        // bitmap give x = 540 - 200 = 340.
        float x = (float) (stickerview.getWidth() / 2) - (float) (bitmap.getWidth() / 2);
        float y = (float) (stickerview.getHeight() / 2) - (float) (bitmap.getHeight() / 2);
        float[] values = {
                1f, 0f, x,
                0f, 1f, y,
                0f, 0f, 1f
        };
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        // The same translation becomes both the base and the current matrix, and it is applied to
        // the start and end points before the redraw.
        s.baseMatrix.set(matrix);
        s.currentMatrix.set(matrix);
        stickerview.applyMatrix(matrix, s.startPoints, s.bounds);
        stickerview.applyMatrix(matrix, s.endPoints, s.bounds);
        stickerview.invalidate();
    }

    /**
     * Renders the text to a bitmap and trims its transparent margin before centring, so the
     * centring uses the trimmed size and not the padded canvas.
     */
    private void addTextSticker(String text, Integer color) {
        Bitmap bitmap = text2bitmap(text, color);
        bitmap = CropBitmapTransparency(bitmap);

        // TextSticker also keeps the source string next to the rendered bitmap.
        Sticker s = new TextSticker(bitmap, text);
        stickerview.setStick(s);

        float x = (float) (stickerview.getWidth() / 2) - (float) (bitmap.getWidth() / 2);
        float y = (float) (stickerview.getHeight() / 2) - (float) (bitmap.getHeight() / 2);
        float[] values = {
                1f, 0f, x,
                0f, 1f, y,
                0f, 0f, 1f
        };
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        s.baseMatrix.set(matrix);
        s.currentMatrix.set(matrix);
        stickerview.applyMatrix(matrix, s.startPoints, s.bounds);
        stickerview.applyMatrix(matrix, s.endPoints, s.bounds);
        stickerview.invalidate();
    }

    /**
     * Copies pixels through a memory-mapped temporary file under ROOT_DIR, recycles the source,
     * and reloads the pixels into a new bitmap of the same size and config, which
     * Bitmap.createBitmap(width, height, config) returns mutable.
     */
    public static Bitmap convertToMutable(Bitmap imgIn) {
        try {
            //this is the file going to use temporally to save the bytes.
            // This file will not be a image, it will store the raw image data.
            File file = new File(AppConstants.ROOT_DIR + File.separator + "temp.tmp");

            //Open an RandomAccessFile
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            //Copy the byte to the file
            FileChannel channel = randomAccessFile.getChannel();
            // The mapping holds the whole pixel buffer: an ARGB_8888 bitmap 100 wide has 400 row
            // bytes, so 50 rows map 20000 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            //recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the imgIn to be released

            //Create a new bitmap to load the bitmap again.
            imgIn = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer moved the buffer position to the end, so it is rewound before the
            // pixels are read back.
            map.position(0);
            //load it back from temporary
            imgIn.copyPixelsFromBuffer(map);
            //close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();

            // delete the temp file
            file.delete();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // If any exception is caught, it is printed and the bitmap that imgIn refers to at that
        // point is returned.
        return imgIn;
    }

    /**
     * Shows the working file as the sticker view's background, so it must run after takePicture
     * has written IMAGE_PATH; Glide loads it asynchronously and the view redraws when it arrives.
     */
    private void fillImage() {
        Glide.with(this).load(new File(AppConstants.IMAGE_PATH)).into(new CustomTarget<Drawable>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                stickerview.setBackground(resource);
                stickerview.invalidate();
            }
        });
    }

    /**
     * The picture comes from MainActivity as the extra BitmapImage (camera) or BitmapImagePath
     * (picker). It is written to a working file in TEMP_DIR, IMAGE_PATH, which Next overwrites
     * with the composed picture; the user's own file is never touched. Each opening gets a new
     * name: Glide keys its cache by path, so a reused name would show the previous picture.
     */
    private void takePicture() {
        File dir = new File(AppConstants.TEMP_DIR);
        dir.mkdirs();
        AppConstants.IMAGE_PATH = new File(dir, "edit_" + System.currentTimeMillis() + ".png").getAbsolutePath();
        Bitmap bitmap = getIntent().getParcelableExtra("BitmapImage");
        String path = getIntent().getStringExtra("BitmapImagePath");
        // A bitmap extra wins over a path extra; with neither, no working file is written.
        if (bitmap != null) {
            AppUtils.saveBitmap(bitmap, AppConstants.IMAGE_PATH);
        } else if (path != null) {
            try {
                // REPLACE_EXISTING lets the copy succeed even if the target name already exists.
                Files.copy(new File(path).toPath(), new File(AppConstants.IMAGE_PATH).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view field; setOnClickListener, resetMenuColor and setRatio dereference these,
     * so it has to run before them.
     */
    private void findViewById() {
        ll_text = findViewById(R.id.ll_text);
        ll_emoji = findViewById(R.id.ll_emoji);
        ll_sticker = findViewById(R.id.ll_sticker);

        photoEditorView = findViewById(R.id.photoEditorView);
        tv_next = findViewById(R.id.tv_next);
        toolbar_back = findViewById(R.id.toolbar_back);
        iv_text = findViewById(R.id.iv_text);
        iv_emoji = findViewById(R.id.iv_emoji);
        iv_sticker = findViewById(R.id.iv_sticker);

        tv_text = findViewById(R.id.tv_text);
        tv_emoji = findViewById(R.id.tv_emoji);
        tv_sticker = findViewById(R.id.tv_sticker);
        stickerview = findViewById(R.id.stickerview);
        stickerViewBorderLayout = findViewById(R.id.stickerViewBorderLayout);
    }

    /**
     * Estimates the pixel size of possibly multi-line text: the width is that of the longest line
     * and the height is one line's height times the line count.
     */
    private int[] getDimention(String input, int textSize) {

        // Initialise height and width variables
        int _rows = 0, _cols = 0;

        // Get an array from the string
        String[] words = input.split("\n");

        // Get the length of the Array
        int length = words.length;

        // Find the longest line
        int maxi = 0;
        int maxIndex = 0;
        String word;

        // Lines are compared by character count, not measured width, and the strict comparison
        // keeps the first of equally long lines; for "Hi\nHello", "Hello" is measured.
        for (int i = 0; i < length; i++) {
            if (maxi < words[i].length()) {
                maxIndex = i;
                maxi = words[i].length();
            }
        }
        word = words[maxIndex];

        int bounds[] = new int[2];

        // Initialize Paint and it's properties
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);

        // create a rect for holding measurements
        Rect rect = new Rect();
        // measure the text
        mTextPaint.getTextBounds(word, 0, word.length(), rect);

        // Get the bounds of the text
        _cols = rect.width();
        // getTextBounds returns tight glyph bounds for that one line; with a 60 px line, two lines
        // give 120.
        _rows = rect.height() * length;
        bounds[0] = _cols;
        bounds[1] = _rows;

        return bounds;
    }

    private void loadBanner() {
        // Requests a banner for this screen's zone and places it in ll_image_banner once it is
        // ready; clicks and failures are ignored.
        AdMostView admostView = new AdMostView(this, "ADMOST_IMAGE_UPDATE_BANNER_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String zoneId, int width_dp, View view) {
                LinearLayout ll_banner = findViewById(R.id.ll_image_banner);
                ll_banner.removeAllViews();
                // A View can have only one parent and addView throws otherwise, so the banner is
                // detached from any earlier container first.
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeAllViews();
                }
                ll_banner.addView(view);
            }

            @Override
            public void onClick(String networkName) {

            }

            @Override
            public void onFail(int errorCode) {
            }

        }, null);
        admostView.load();
    }

    /**
     * Puts all three menu entries back to white before setMenu highlights the tapped one, and sets
     * the sticker view's frame status to true.
     */
    private void resetMenuColor() {
        iv_text.setColorFilter(getColor(R.color.colorWhite));
        iv_emoji.setColorFilter(getColor(R.color.colorWhite));
        iv_sticker.setColorFilter(getColor(R.color.colorWhite));

        tv_text.setTextColor(getColor(R.color.colorWhite));
        tv_emoji.setTextColor(getColor(R.color.colorWhite));
        tv_sticker.setTextColor(getColor(R.color.colorWhite));

        stickerview.setFrameStutas(true);
    }

    /**
     * Builds the PhotoEditor over photoEditorView and registers this activity as its listener,
     * which is how onEditTextChangeListener gets called.
     */
    private void setEditor() {
        PhotoEditor.Builder builder = new PhotoEditor.Builder(this, photoEditorView);
        builder.setPinchTextScalable(true); // set flag to make text scalable when pinch

        photoEditor = builder.build(); // build photo editor sdk

        photoEditor.setOnPhotoEditorListener(this);
    }

    /**
     * Tints every TextView child's text and every ImageView child's icon of the tapped entry
     * orange; other child types are left alone.
     */
    private void setMenu(LinearLayout ll_menu) {
        for (int i = 0; i < ll_menu.getChildCount(); i++) {
            if (ll_menu.getChildAt(i) instanceof TextView)
                ((TextView) ll_menu.getChildAt(i)).setTextColor(getColor(R.color.colorOrangeMenu));
            else if (ll_menu.getChildAt(i) instanceof ImageView)
                ((ImageView) ll_menu.getChildAt(i)).setColorFilter(getColor(R.color.colorOrangeMenu));
        }
    }

    private void setOnClickListener() {
        ll_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMenuColor();
                setMenu((LinearLayout) view);
                // Setting the flag before showing stops a second tap from opening another editor
                // dialog.
                if (!textFragment) {
                    textFragment = true;
                    ImageUpdateTextEditorDialogFragment imageUpdateTextEditorDialogFragment = ImageUpdateTextEditorDialogFragment.show(ImageUpdateActivity.this);
                    imageUpdateTextEditorDialogFragment.setOnTextEditorListener(new ImageUpdateTextEditorDialogFragment.OnTextEditorListener() {
                        @Override
                        public void onTextEntered(String text, int colorCode) {
                            addTextSticker(text, colorCode);
                        }

                    });
                }
            }
        });
        ll_emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMenuColor();
                setMenu((LinearLayout) view);
                if (!emojiFragment) {
                    emojiFragment = true;
                    imageUpdateEmojiBSFragment.show(getSupportFragmentManager(), imageUpdateEmojiBSFragment.getTag());
                }
            }
        });
        // The emoji listener is registered once here, before the fragment is ever shown; emoji
        // carry no colour, so text2bitmap draws them in black.
        imageUpdateEmojiBSFragment.setEmojiListener(new ImageUpdateEmojiBSFragment.OnEmojiListener() {
            @Override
            public void onEmojiSelected(String emoji) {
                addTextSticker(emoji, null);
            }
        });
        ll_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMenuColor();
                setMenu((LinearLayout) view);
                if (!stickerFragment) {
                    stickerFragment = true;
                    imageUpdateStickerBSFragment.show(getSupportFragmentManager(), imageUpdateStickerBSFragment.getTag());
                }
            }
        });
        imageUpdateStickerBSFragment.setStickerListener(new ImageUpdateStickerBSFragment.StickerSelectListener() {
            @Override
            public void onStickerSelected(String sticker) {
                // The picked sticker string is handed to Glide as the load source and decoded as a
                // Bitmap.
                Glide.with(ImageUpdateActivity.this).asBitmap().load(sticker).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Trimmed like text stickers, so the sticker is centred by its visible
                        // pixels.
                        addImageSticker(CropBitmapTransparency(resource));
                    }
                });
            }
        });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The frame status is set to true and the view redrawn before its drawing cache is
                // built for the snapshot.
                stickerview.setFrameStutas(true);
                stickerview.invalidate();

                final AlertDialog.Builder builder = new AlertDialog.Builder(ImageUpdateActivity.this);
                builder.setView(R.layout.dialog_loading);
                builder.setCancelable(false);
                mDialog = builder.create();
                mDialog.show();

                TextView tv_message = mDialog.findViewById(R.id.tv_message);
                tv_message.setText("Processing Image...");

                // The snapshot is drawn here on the UI thread, which owns the view; the worker
                // only saves it.
                stickerview.setDrawingCacheEnabled(true);
                stickerview.buildDrawingCache();
                // createBitmap copies the cache, so the saved image is separate from the view's
                // drawing cache.
                final Bitmap snapshot = Bitmap.createBitmap(stickerview.getDrawingCache());
                Thread  thread = new Thread(new Runnable() {
                    public void run() {
                        AppUtils.saveBitmap(snapshot, AppConstants.IMAGE_PATH);
                        Intent intent = new Intent(ImageUpdateActivity.this, CreateVideoActivity.class);
                        startActivity(intent);
                        showInterstitial();
                        mDialog.cancel();
                    }
                });
                thread.start();
            }
        });

        // Back from the toolbar shows or preloads an interstitial and closes this screen without
        // saving.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitial();
                finish();
            }
        });
    }

    /**
     * Turns the two numbers into a ConstraintLayout ratio string for the sticker view, for example
     * 9 and 16 give "9:16".
     */
    private void setRatio(int ratioWidth, int ratioHeight) {
        ConstraintSet set = new ConstraintSet();
        set.clone(stickerViewBorderLayout);
        set.setDimensionRatio(stickerview.getId(), ratioWidth + ":" + ratioHeight);
        set.applyTo(stickerViewBorderLayout);
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
     * setStatusBarColor to take effect.
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getColor(R.color.colorGrey));
    }

    /**
     * Draws text into a transparent ARGB_8888 bitmap through an off-screen TextView. The canvas is
     * twice the estimated width and height to leave room for TextView padding and line spacing
     * that the tight glyph bounds leave out; for example 200 x 60 becomes 400 x 120.
     * CropBitmapTransparency later removes the unused margin.
     */
    private Bitmap text2bitmap(String pStr, Integer color) {
        int dimention[] = getDimention(pStr, this.textSize);     // dimention[0] is the width, dimention[1] the height
        int plusHeight = 2, plusWidth = 2;
        TextView myTextView = new TextView(this);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        myTextView.setLayoutParams(lp);
        myTextView.setText(pStr);
        myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        myTextView.setBackgroundColor(Color.TRANSPARENT);
        if (color!=null)
            myTextView.setTextColor(color);
        else
            myTextView.setTextColor(Color.BLACK);
        myTextView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(dimention[0] * plusWidth, dimention[1] * plusHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The TextView is never attached to a window, so it is measured exactly to the canvas size
        // and laid out by hand before its drawing cache can be read.
        myTextView.measure(
                View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
        myTextView.layout(0, 0, myTextView.getMeasuredWidth(), myTextView.getMeasuredHeight());
        canvas.drawBitmap(myTextView.getDrawingCache(), 0, 0, new Paint());
        myTextView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Scans every pixel and returns the smallest sub-bitmap holding all pixels whose alpha is
     * above zero; the alpha is the top byte of the ARGB int. If opaque pixels span x 10..19 and y
     * 5..7, the result is 10 x 3 starting at (10, 5). A bitmap that is fully transparent gives
     * null.
     */
    public Bitmap CropBitmapTransparency(Bitmap bitmap) {
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int alpha = (bitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }

        // The bounds start inverted (min at the size, max at -1) and stay that way only when no
        // visible pixel was found.
        if ((maxX < minX) || (maxY < minY)) {
            return null;
        }

        return Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the screen first; the interstitial is requested afterwards.
        super.onBackPressed();
        showInterstitial();
    }

    /**
     * The order matters: views are bound before listeners and the ratio use them, and the picture
     * is written before fillImage loads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_update);
        setStatusBarColor();
        loadBanner();
        findViewById();
        setOnClickListener();
        takePicture();
        fillImage();
        setRatio(AppConstants.RATIO_WIDTH, AppConstants.RATIO_HEIGHT);
        setEditor();
    }

    /**
     * PhotoEditor callback for editing existing text: it reopens the text dialog with the current
     * text and colour and writes the result back into the same view with only the colour set in
     * the style.
     */
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {
        ImageUpdateTextEditorDialogFragment textEditorDialogFragment = ImageUpdateTextEditorDialogFragment.show(this, text, colorCode);
        textEditorDialogFragment.setOnTextEditorListener(new ImageUpdateTextEditorDialogFragment.OnTextEditorListener() {
            @Override
            public void onTextEntered(String text, int colorCode) {
                TextStyleBuilder styleBuilder = new TextStyleBuilder();
                styleBuilder.withTextColor(colorCode);
                photoEditor.editText(rootView, text, styleBuilder);
            }
        });
    }

    /**
     * The remaining PhotoEditor callbacks are required by OnPhotoEditorListener and do nothing
     * here.
     */
    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {

    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {

    }

    @Override
    public void onTouchSourceImage(MotionEvent event) {

    }

    /**
     * Shows an interstitial if one is loaded; otherwise it starts a load so a later call can show
     * it.
     */
    public void showInterstitial() {
        if (IronSource.isInterstitialReady())
            IronSource.showInterstitial();
        else
            IronSource.loadInterstitial();
    }
}
