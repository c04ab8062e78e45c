/*
 * Fetches the list of frame image URLs for the current video size and shows them in a horizontal
 * list through FrameAdaptor, after a leading empty entry. FetchFramesTask queues one Volley
 * request. Its response handler rebuilds the whole list and adapter, and a request or parse
 * failure hides the progress bar and shows the retry button. Retry checks connectivity and the
 * public key again before sending a new request.
 */
package com.zendetor.status.video.maker.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zendetor.status.video.maker.R;
import com.zendetor.status.video.maker.adaptors.FrameAdaptor;

import com.zendetor.status.video.maker.models.FrameDataModel;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener; onClick tells the retry button apart by reference.
 */
public class CreateVideoMenuFrameFragment extends Fragment implements View.OnClickListener {
    public ArrayList<FrameDataModel> frameDataModels;
    public FrameDataModel frameDataModel;
    public FrameAdaptor frameAdaptor;
    public RecyclerView rv_frame;
    public ProgressBar pb_frame;
    public Button btn_retry;
    public View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.screen_createvideo_menu_frame, container, false);
        findViewById();
        setOnClickListener();


        // An empty public key is handled as offline, so no request is sent until a retry finds a
        // key set.
        if (AppConstants.publicKey.equals("")) {
            AppUtils.showNoInternet(getActivity());
            pb_frame.setVisibility(View.INVISIBLE);
            btn_retry.setVisibility(View.VISIBLE);
        } else {
            new FetchFramesTask().execute();
        }
        return view;
    }

    private void findViewById() {
        rv_frame = view.findViewById(R.id.rcv_frame);
        pb_frame = view.findViewById(R.id.pb_frame);
        btn_retry = view.findViewById(R.id.btn_retry);
        rv_frame.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void setOnClickListener() {
        btn_retry.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_retry) {
            // AppConstants.isOnline is read right after checkConnection. An empty key still goes
            // down the offline path, with both the notice and a dialog.
            AppUtils.checkConnection(getActivity());
            if (AppConstants.isOnline) {
                if (AppConstants.publicKey.equals("")) {
                    AppUtils.showNoInternet(getActivity());
                    pb_frame.setVisibility(View.INVISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    alertDialog.setPositiveButton("Ok", (dialog, which) -> {
                    });
                    alertDialog.create().show();

                } else {
                    pb_frame.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.INVISIBLE);
                    // Each retry starts a new task and request. If an earlier request is still in
                    // flight, its response also rebuilds the list, and whichever response arrives
                    // last sets the adapter.
                    new FetchFramesTask().execute();
                }
            } else {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setPositiveButton("Ok", (dialog, which) -> {
                });
                alertDialog.create().show();
            }
        }
    }

    /**
     * doInBackground only queues the request and returns. Volley delivers both listeners on the
     * main thread, where they update the views.
     */
    public class FetchFramesTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            // The queue is stopped once its request is done.
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.addRequestFinishedListener(request -> queue.stop());
            // 1080 and 1920 give "size=1080x1920".
            String url = "http://videapi.example/api/v1/frames?size=" + AppConstants.videoWidth + "x" + AppConstants.videoHeight;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A fresh list for each response, so a retry never appends to the
                                // previous one.
                                frameDataModels = new ArrayList<>();

                                // First entry is the empty "no frame" option
                                frameDataModel = new FrameDataModel();
                                frameDataModel.setUrl("");
                                frameDataModels.add(frameDataModel);

                                // A missing "data" key, or a decoded value that is not a JSON
                                // array, throws into the catch and shows retry.
                                String data = AppUtils.decodeResponse(response.getString("data"));

                                JSONArray jsonArray = new JSONArray(data);

                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                                    frameDataModel = new FrameDataModel();
                                    // Each server object must have a "frameurl" string; a single
                                    // missing key drops the whole response into the catch.
                                    frameDataModel.setUrl(jsonObject.getString("frameurl"));
                                    frameDataModels.add(frameDataModel);
                                }
                                frameAdaptor = new FrameAdaptor(getActivity(), frameDataModels);
                                rv_frame.setAdapter(frameAdaptor);
                                rv_frame.refreshDrawableState();
                                // Hidden only after the adapter is set. An empty server array
                                // still shows the single empty entry.
                                pb_frame.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                pb_frame.setVisibility(View.INVISIBLE);
                                btn_retry.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any list set by an earlier response stays in place.
                            pb_frame.setVisibility(View.INVISIBLE);
                            btn_retry.setVisibility(View.VISIBLE);
                        }
                    });
            queue.add(jsonObjectRequest);
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
        }

    }
}
