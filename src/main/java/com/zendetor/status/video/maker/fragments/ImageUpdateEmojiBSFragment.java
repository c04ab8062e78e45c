/*
 * Shows the emoji strings of a resource array in a five-column grid inside a bottom sheet, and
 * reports the tapped one through OnEmojiListener before the sheet is dismissed. setupDialog builds
 * the content view, loads the emojis array and attaches EmojiAdapter. The adapter reads that same
 * array for the item count and for binding, and each holder's click handler indexes it again by
 * position. onDestroy clears a static flag on ImageUpdateActivity.
 */
package com.zendetor.status.video.maker.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.ImageUpdateActivity;

/**
 * Bottom sheet with a grid of the emoji of R.array.image_update_emoji. Tapping one passes it to
 * the listener and closes the sheet.
 */
public class ImageUpdateEmojiBSFragment extends BottomSheetDialogFragment {

    public RecyclerView rvEmoji;
    /**
     * Filled in setupDialog before the adapter is attached, and the adapter assumes it is already
     * set.
     */
    public String[] emojis;
    private OnEmojiListener mEmojiListener;

    /**
     * May be left unset; a tap then only dismisses the sheet.
     */
    public void setEmojiListener(OnEmojiListener emojiListener) {
        mEmojiListener = emojiListener;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent because the dialog, not a view group, takes ownership of it
        // through setContentView.
        View contentView = View.inflate(getContext(), R.layout.image_update_emoji_sheet, null);
        dialog.setContentView(contentView);
        emojis = getResources().getStringArray(R.array.image_update_emoji);
        rvEmoji = contentView.findViewById(R.id.rv_update_emoji);
        // Five columns: with 12 emojis the grid has three rows, the last holding two.
        rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rvEmoji.setAdapter(new EmojiAdapter());
    }

    @Override
    public void onDestroy() {
        // As in the sticker sheet: the emoji button opens the sheet again once it is gone.
        ImageUpdateActivity.emojiFragment = false;
        super.onDestroy();
    }

    public interface OnEmojiListener {
        void onEmojiSelected(String emoji);
    }

    /**
     * Inner, not static, so it reads the fragment's emojis and mEmojiListener directly.
     */
    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_update_emoji_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            holder.tv_emoji.setText(emojis[position]);
        }

        @Override
        public int getItemCount() {
            return emojis.length;
        }

        public class EmojiViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_emoji;

            public EmojiViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_emoji = itemView.findViewById(R.id.tv_update_emoji);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mEmojiListener != null) {
                            // getLayoutPosition is read at click time, not at bind time, so a
                            // recycled holder reports the emoji it currently shows.
                            mEmojiListener.onEmojiSelected(emojis[getLayoutPosition()]);
                        }
                        dismiss();
                    }
                });
            }
        }
    }
}
