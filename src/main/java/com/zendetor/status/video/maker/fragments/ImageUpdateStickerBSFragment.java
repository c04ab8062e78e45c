/*
 * Shows a bottom sheet with a three-column grid of stickers fetched from a remote endpoint and
 * reports the tapped sticker's URL to a registered listener. setupDialog builds the sheet and
 * starts the first fetch when AppConstants.publicKey is non-empty; otherwise it shows the retry
 * button, whose handler checks connectivity and the key again before fetching. StickerFetchTask
 * queues a Volley request whose callbacks fill the shared stickerDataModels list and attach a new
 * StickerAdapter, which reads that list for its count, images and clicks. A sticker tap, or
 * dragging the sheet to hidden, dismisses the fragment.
 */
package com.zendetor.status.video.maker.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.activities.ImageUpdateActivity;
import com.zendetor.status.video.maker.models.StickerDataModel;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUpdateStickerBSFragment extends BottomSheetDialogFragment {

    public RecyclerView rvSticker;
    public StickerDataModel stickerDataModel;
    private StickerSelectListener mStickerListener;
    /**
     * Ties the sheet's drag state to the fragment's lifecycle, so a sheet swiped fully down is
     * dismissed rather than left as a hidden dialog.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View view, float v) { }

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };
    public ArrayList<StickerDataModel> stickerDataModels;
    public ProgressBar pb_sticker;
    public Button btn_retry;

    /*
     * Convert string of emoji to emoji icon.
     * methods used -
     *   1 -> convertEmoji(String codeString) -> To convert string of emoji to emoji icon.
     *   2 -> getEmojiByUnicode(int unicode) -> To get emojiCode as String.
     * */

    private String convertEmoji(String codeString) {
        String emoji = "";
        try {
            // substring(2) drops the first two characters and reads the rest as hex; for example
            // "U+1F600" gives "1F600", which is 0x1F600. A string with non-hex digits hits the
            // catch and returns "".
            int codeInHex = Integer.parseInt(codeString.substring(2), 16);
            emoji = getEmojiByUnicode(codeInHex);
        } catch (NumberFormatException e) { }
        return emoji;
    }

    private String getEmojiByUnicode(int unicode) {
        // Character.toChars returns two UTF-16 chars for a code point above 0xFFFF, such as
        // 0x1F600, so the String may have length 2.
        return new String(Character.toChars(unicode));
    }

    private void setOnClickListener() {
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.checkConnection(getActivity());
                // Connectivity is checked before the key. While publicKey is empty no request
                // starts and the retry button stays visible.
                if (AppConstants.isOnline){
                    if(AppConstants.publicKey.equals("")){
                        AppUtils.showNoInternet(getActivity());
                        pb_sticker.setVisibility(View.INVISIBLE);
                        btn_retry.setVisibility(View.VISIBLE);
                        // Both failure paths only show an informational dialog whose Ok button
                        // does nothing beyond closing it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Info");
                        builder.setMessage("Internet not available, Cross check your internet connectivity and try again");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }else {
                        // The progress bar is shown and retry hidden before the fetch starts; the
                        // task's success and error callbacks reverse this.
                        pb_sticker.setVisibility(View.VISIBLE);
                        btn_retry.setVisibility(View.INVISIBLE);
                        new StickerFetchTask().execute();
                    }
                }else {
                    // When offline, visibility is left unchanged, so the retry button stays
                    // visible for another attempt.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Info");
                    builder.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {}
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Clears the activity's static stickerFragment flag whenever this fragment is destroyed,
        // whether it was dismissed by a tap or a swipe.
        ImageUpdateActivity.stickerFragment = false;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The listener may be null or set after the sheet opens; the item click checks it at tap time.
     */
    public void setStickerListener(StickerSelectListener stickerListener) {
        mStickerListener = stickerListener;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The parent of the inflated view is the bottom-sheet container that the dialog supplies;
        // its CoordinatorLayout params carry the BottomSheetBehavior used to attach the hide
        // callback.
        View contentView = View.inflate(getContext(), R.layout.sticker_bottom_sheet, null);
        dialog.setContentView(contentView);
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        rvSticker = contentView.findViewById(R.id.rvSticker);
        pb_sticker = contentView.findViewById(R.id.pb_sticker);
        pb_sticker.setVisibility(View.VISIBLE);
        btn_retry = contentView.findViewById(R.id.btn_retry);
        setOnClickListener();
        // Three columns: twelve stickers fill four rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvSticker.setLayoutManager(gridLayoutManager);

        // The first fetch starts here, during dialog setup, so results may arrive while the sheet
        // is still animating in.
        if(AppConstants.publicKey.equals("")){
            AppUtils.showNoInternet(getActivity());
            pb_sticker.setVisibility(View.INVISIBLE);
            btn_retry.setVisibility(View.VISIBLE);
        }else {
            new StickerFetchTask().execute();
        }
    }

    public interface StickerSelectListener {
        void onStickerSelected(String name);
    }

    /**
     * Holds no data of its own: the count, the image URLs and the click lookups all read the
     * fragment's stickerDataModels field at call time.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_sticker, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            // Glide loads each URL asynchronously into the recycled ImageView, replacing any
            // earlier request on that view.
            Glide.with(getContext())
                    .load(stickerDataModels.get(position).getUrl())
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return stickerDataModels.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;

            public StickerViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.sticker_image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mStickerListener != null) {
                            // getLayoutPosition maps the tapped row back to the list; the URL, not
                            // a name, is passed to onStickerSelected.
                            StickerDataModel sticker = stickerDataModels.get(getLayoutPosition());
                            mStickerListener.onStickerSelected(sticker.getUrl());
                        }
                        // The sheet closes on every tap, even when no listener is set.
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * The real work happens in Volley callbacks. doInBackground only queues the request and
     * returns null at once, so nothing reaches onPostExecute. Each run builds a new RequestQueue,
     * which stops once its request is done.
     */
    public class StickerFetchTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {
            // getActivity() supplies the context for the queue; Volley delivers the response and
            // error callbacks on the main thread, which lets them touch the views directly.
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.addRequestFinishedListener(request -> queue.stop());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    "https://stickers.example/api/v1/stickers", null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A new list replaces the field before parsing, so a response with
                                // an empty array yields an adapter with zero items and no retry
                                // button.
                                stickerDataModels = new ArrayList<>();
                                String enc_data = response.getString("data");
                                // The "data" field is passed through AppUtils.decodeResponse, and
                                // the result must be a JSON array of objects, each with a
                                // "stickerurl" string.
                                String res = AppUtils.decodeResponse(enc_data);
                                JSONArray jsonArray = new JSONArray(res);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    stickerDataModel = new StickerDataModel();
                                    stickerDataModel.setUrl(jsonArray.getJSONObject(i).getString("stickerurl"));
                                    stickerDataModels.add(stickerDataModel);
                                }
                                StickerAdapter stickerAdapter = new StickerAdapter();
                                rvSticker.setAdapter(stickerAdapter);
                                pb_sticker.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                pb_sticker.setVisibility(View.INVISIBLE);
                                btn_retry.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pb_sticker.setVisibility(View.INVISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                }
            });
            queue.add(jsonObjectRequest);
            return null;
        }
    }

}
