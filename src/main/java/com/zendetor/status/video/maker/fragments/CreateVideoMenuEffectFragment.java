/*
 * Loads a list of effects from a web API and shows them through EffectAdaptor in a horizontal
 * RecyclerView. onCreateView inflates and wires the views, then starts LoadEffectsTask unless
 * AppConstants.publicKey is empty. The task only queues a Volley GET request. Its success callback
 * rebuilds effectDataModels, sets a new adapter and hides the progress bar. On any network or
 * parse failure, the callbacks hide the bar and show the retry button. Retry checks connectivity
 * and the key again, then either shows an info dialog or starts a fresh task.
 */
package com.zendetor.status.video.maker.fragments;

import android.content.DialogInterface;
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
import com.zendetor.status.video.maker.adaptors.EffectAdaptor;
import com.zendetor.status.video.maker.models.EffectModel;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateVideoMenuEffectFragment extends Fragment implements View.OnClickListener {

    public View view;
    public RecyclerView rv_effect;
    public ArrayList<EffectModel> effectDataModels;
    public EffectModel effectDataModel;
    public EffectAdaptor effectAdaptor;
    public ProgressBar pb_effect;
    /**
     * Shown when a load fails or cannot start, and hidden while a load is running.
     */
    public Button btn_retry_effect;


    private void findViewById() {
        rv_effect = view.findViewById(R.id.rv_effect);
        pb_effect = view.findViewById(R.id.pb_effect);
        btn_retry_effect = view.findViewById(R.id.btn_retry_effect);

        // Horizontal and not reversed, so effects run left to right in list order.
        rv_effect.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
    }

    private void setOnClickListener() {
        btn_retry_effect.setOnClickListener(this);
    }

    /**
     * doInBackground returns as soon as the request is queued, so onPostExecute always receives
     * null. The load result arrives later through the Volley listeners, which Volley calls on the
     * main thread by default, so they can update views.
     */
    public class LoadEffectsTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {


            // A new request queue is created on every load, including retries, and stopped once
            // its request is done.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            // 720 and 1280 give size=720x1280.
            String URL = "http://api.example/api/v1/effects?size=" + AppConstants.videoWidth + "x" + AppConstants.videoHeight;
            // The null body makes this a plain GET. The reply must be a JSON object with a string
            // field named data, or getString throws into the catch below.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // Rebuilt from scratch on each response, so a retry does not add
                                // duplicate entries.
                                effectDataModels = new ArrayList<>();

                                // first entry stands for "no effect"
                                effectDataModel = new EffectModel();
                                effectDataModel.setEffectUrl("");
                                effectDataModels.add(effectDataModel);

                                String data = response.getString("data");
                                // The "data" field is turned into JSON array text by
                                // AppUtils.decodeResponse before parsing.
                                data = AppUtils.decodeResponse(data);
                                JSONArray jsonArray = new JSONArray(data);

                                // Each array element must be an object with a string effecturl. A
                                // missing key throws into the catch, so no adapter is set for that
                                // response.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    effectDataModel = new EffectModel();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    effectDataModel.setEffectUrl(jsonObject.getString("effecturl"));
                                    effectDataModels.add(effectDataModel);
                                }

                                // The adapter is replaced with one built from the new list instead
                                // of being notified of changes.
                                effectAdaptor = new EffectAdaptor(getActivity(), effectDataModels);
                                rv_effect.setAdapter(effectAdaptor);
                                rv_effect.refreshDrawableState();
                                pb_effect.setVisibility(View.INVISIBLE);


                            } catch (Exception e) {
                                // Any failure while decoding, parsing or building the list ends
                                // here. The user sees the same screen as after a network error:
                                // the progress bar is hidden and retry is visible.
                                e.printStackTrace();
                                pb_effect.setVisibility(View.INVISIBLE);
                                btn_retry_effect.setVisibility(View.VISIBLE);

                            }
                        }
                    }, new Response.ErrorListener() {
                // Volley calls this for network failures and error replies, instead of onResponse.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // display error
                    pb_effect.setVisibility(View.INVISIBLE);
                    btn_retry_effect.setVisibility(View.VISIBLE);

                }
            });

            // adding json object request to request queue
            requestQueue.add(jsonObjectRequest);


            return null;
        }

        /**
         * Adds nothing to the superclass; the fetched data is handled in the Volley listeners.
         */
        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    @Override
    public void onClick(View v) {
        if (v == btn_retry_effect) {
            // The branch below reads AppConstants.isOnline as it stands after this call.
            AppUtils.checkConnection(getActivity());
            if (AppConstants.isOnline) {

                // An empty publicKey is handled like no connection: the no-internet screen and a
                // dialog are shown, and no request is made.
                if (AppConstants.publicKey.equals("")) {
                    AppUtils.showNoInternet(getActivity());
                    pb_effect.setVisibility(View.INVISIBLE);
                    btn_retry_effect.setVisibility(View.VISIBLE);

                    // The Ok handler is empty, so pressing it only closes the dialog.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("Info");
                    alertDialogBuilder.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                } else {
                    // The progress bar shows and retry hides before the task starts. An invisible
                    // button takes no taps, so no second load can start until this one fails.
                    pb_effect.setVisibility(View.VISIBLE);
                    btn_retry_effect.setVisibility(View.INVISIBLE);
                    new CreateVideoMenuEffectFragment.LoadEffectsTask().execute();
                }


            } else {

                // Offline: only a dialog is shown, and the progress bar and retry button keep
                // their current visibility.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Info");
                alertDialogBuilder.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();


            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be looked up before any task starts, because its callbacks use rv_effect,
        // pb_effect and btn_retry_effect.
        view = inflater.inflate(R.layout.fragment_createvideomenu_effect, container, false);
        findViewById();
        setOnClickListener();


        // On first display an empty publicKey skips loading and leaves only the retry button.
        if (AppConstants.publicKey.equals("")) {
            AppUtils.showNoInternet(getActivity());
            pb_effect.setVisibility(View.INVISIBLE);
            btn_retry_effect.setVisibility(View.VISIBLE);
        } else {
            // Starts the first load with no connectivity check, unlike the retry path.
            new CreateVideoMenuEffectFragment.LoadEffectsTask().execute();
        }

        return view;
    }
}
