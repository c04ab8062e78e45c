/*
 * Shows a dialog with a text field and a row of colour swatches, and reports the text and its
 * colour through OnTextEditorListener when Done is tapped. The static show methods pack the
 * starting text and colour into the fragment arguments and add the fragment under TAG.
 * onViewCreated reads those arguments back, builds one swatch per COLORS entry and wires Done.
 * setColor keeps colorCode and the field's text colour in step, so Done sends whichever colour was
 * set last. onDestroy clears a static flag on ImageUpdateActivity.
 */
package com.zendetor.status.video.maker.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.ImageUpdateActivity;
import com.zendetor.status.video.maker.utils.AppUtils;

/**
 * Dialog to enter a text and choose its colour. Done hands a text that is not blank to the
 * listener; the dialog closes either way.
 */
public class ImageUpdateTextEditorDialogFragment extends DialogFragment {
    /**
     * Used as the fragment manager tag in show.
     */
    public static final String TAG = ImageUpdateTextEditorDialogFragment.class.getSimpleName();
    private static final String EXTRA_TEXT = "extra_text";
    private static final String EXTRA_COLOR = "extra_color";
    /**
     * Swatches are added left to right in this order.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};

    public EditText et_text;
    public int colorCode;
    private OnTextEditorListener mTextEditorListener;

    /**
     * Starts with an empty text in white.
     */
    public static ImageUpdateTextEditorDialogFragment show(AppCompatActivity activity) {
        return show(activity, "", Color.WHITE);
    }

    /**
     * Arguments outlive re-creation of the fragment by the framework, unlike fields set on the
     * instance. The fragment is returned so the caller can set the listener; the listener is only
     * read when Done is tapped, so setting it after show is enough.
     */
    public static ImageUpdateTextEditorDialogFragment show(AppCompatActivity activity, String text, int colorCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        args.putInt(EXTRA_COLOR, colorCode);
        ImageUpdateTextEditorDialogFragment fragment = new ImageUpdateTextEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(OnTextEditorListener textEditorListener) {
        mTextEditorListener = textEditorListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_update_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_text = view.findViewById(R.id.et_update_text);
        et_text.setText(requireArguments().getString(EXTRA_TEXT));
        // Must come after et_text is found, because setColor writes the text colour to it.
        setColor(requireArguments().getInt(EXTRA_COLOR));

        LinearLayout ll_colors = view.findViewById(R.id.ll_update_text_colors);
        for (int color : COLORS) {
            View colorView = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dp(32), AppUtils.dp(32));
            lp.setMargins(AppUtils.dp(4), 0, AppUtils.dp(4), 0);
            colorView.setLayoutParams(lp);
            colorView.setBackgroundColor(color);
            // Each lambda captures its own loop value, so every swatch applies its own colour.
            colorView.setOnClickListener(v -> setColor(color));
            ll_colors.addView(colorView);
        }

        view.findViewById(R.id.tv_update_text_done).setOnClickListener(v -> {
            String text = et_text.getText().toString();
            // A blank entry such as "   " is dropped, but a non-blank text is sent untrimmed, so "
            // hi " arrives with its spaces.
            if (mTextEditorListener != null && !text.trim().isEmpty()) {
                mTextEditorListener.onTextEntered(text, colorCode);
            }
            dismiss();
        });
    }

    /**
     * Sole writer of colorCode, called once for the starting colour and then on each swatch tap.
     */
    private void setColor(int color) {
        colorCode = color;
        et_text.setTextColor(color);
    }

    @Override
    public void onDestroy() {
        // As in the sticker sheet: the text button opens the dialog again once it is gone.
        ImageUpdateActivity.textFragment = false;
        super.onDestroy();
    }

    public interface OnTextEditorListener {
        void onTextEntered(String text, int colorCode);
    }
}
