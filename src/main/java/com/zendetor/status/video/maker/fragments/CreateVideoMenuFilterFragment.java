/*
 * Shows the horizontal list of video filters once every filter image in a server list is stored in
 * the app's private "filterimages" directory. FetchFiltersTask sends the request. Its response
 * handler marks each entry in the shared status array as on disk or pending, and starts a Glide
 * download for each pending one; that download's callback writes the PNG and sets the flag.
 * FilterStatusWaitTask polls that array on a pool thread. Once no flag is pending, it hides the
 * progress bar and calls filldata, which builds a fixed list of filter entries and gives it to
 * FilterAdaptor. A failed request, parse, download or write shows the retry button instead, and
 * retry cancels the waiter and starts both tasks again.
 */
package com.zendetor.status.video.maker.fragments;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.zendetor.status.video.maker.adaptors.FilterAdaptor;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendetor.status.video.maker.models.FilterDataModel;
import com.zendetor.status.video.maker.utils.AppConstants;
import com.zendetor.status.video.maker.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateVideoMenuFilterFragment extends Fragment {
    public ProgressBar pb_filter;
    /**
     * Rebuilt from scratch on each filldata call, so a second fill replaces the whole list handed
     * to the adapter.
     */
    public ArrayList<FilterDataModel> filterDataModels;
    /**
     * Reassigned for every entry in filldata; afterwards it holds the last entry added.
     */
    public FilterDataModel filterDataModel;
    public FilterAdaptor filterAdaptor;
    public RecyclerView rcv_filter;
    public Button btn_retry;
    public View view;
    /**
     * One flag per server entry, in server order: "1" means the image file is on disk and "0"
     * means it is still pending. It stays null until a response is parsed, and every parsed
     * response replaces it with a fresh array. Volatile, as the waiter reads it on its own thread.
     */
    public volatile String[] status;
    /**
     * The waiter now running. Each retry cancels it before starting a new one, and onDestroy
     * cancels it.
     */
    public FilterStatusWaitTask callFilldataAfterLoad;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view must be inflated before findViewById, which reads the child views through this
        // field.
        view = inflater.inflate(R.layout.screen_createvideo_menu_filter, container, false);
        findViewById();
        setOnClickListener();

        // An empty public key is handled as offline: no request is sent, and the retry button
        // replaces the progress bar.
        if (AppConstants.publicKey.equals("")) {
            AppUtils.showNoInternet(getActivity());
            pb_filter.setVisibility(View.INVISIBLE);
            btn_retry.setVisibility(View.VISIBLE);
        } else {
            new FetchFiltersTask().execute();
        }
        // Waits until every filter image is cached, then fills the list
        callFilldataAfterLoad = new FilterStatusWaitTask();
        // This also starts when no request was made. Status then stays null, so it keeps polling
        // until a retry or onDestroy cancels it; it runs on the pool so that it holds up no other
        // AsyncTask meanwhile.
        callFilldataAfterLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    /**
     * Must run before setOnClickListener and before any visibility change, since both use these
     * fields; the list gets a horizontal, non-reversed layout.
     */
    private void findViewById() {
        rcv_filter = view.findViewById(R.id.rcv_filter);
        pb_filter = view.findViewById(R.id.pb_filter);
        btn_retry = view.findViewById(R.id.btn_retry);
        rcv_filter.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void setOnClickListener() {
        // AppConstants.isOnline is read right after checkConnection. An empty public key is still
        // handled as offline and shows both the no-internet notice and a dialog.
        btn_retry.setOnClickListener(v -> {
            AppUtils.checkConnection(getActivity());
            if (AppConstants.isOnline) {
                if (AppConstants.publicKey.equals("")) {
                    AppUtils.showNoInternet(getActivity());
                    pb_filter.setVisibility(View.INVISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);

                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    // The Ok button only dismisses the dialog.
                    alertDialog.setPositiveButton("Ok", (dialog, which) -> {
                    });
                    alertDialog.create().show();

                } else {
                    pb_filter.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.INVISIBLE);
                    // Cancelling the previous waiter ends its poll loop at its next isCancelled
                    // check, before a new one is started on the pool.
                    callFilldataAfterLoad.cancel(true);
                    // The new fetch replaces status only once its response is parsed; until then
                    // the new waiter reads the old array.
                    new FetchFiltersTask().execute();
                    callFilldataAfterLoad = new FilterStatusWaitTask();
                    callFilldataAfterLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setPositiveButton("Ok", (dialog, which) -> {
                });
                alertDialog.create().show();
            }
        });
    }

    /**
     * doInBackground only builds and queues the request and then returns. Volley delivers both
     * listeners on the main thread, which is why they may change the views.
     */
    public class FetchFiltersTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            // A new request queue is created on every fetch, including each retry, and stopped
            // once its request is done.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            String url = "http://videapi.example/api/v1/imagefilters";
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The "data" string goes through AppUtils.decodeResponse and must
                                // then parse as a JSON array of objects. A missing key or any
                                // other shape throws into the catch below, which shows retry.
                                String data = AppUtils.decodeResponse(response.getString("data"));
                                JSONArray jsonArray = new JSONArray(data);
                                // Sized to the server list and filled with nulls, so the waiter
                                // keeps waiting until the loop has set every slot. An empty list
                                // gives a zero-length array, which the waiter takes as done.
                                status = new String[jsonArray.length()];
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(j);

                                    String url = jsonObject.getString("imagefilterurl");
                                    // The file name is the last path segment of the URL, so
                                    // ".../a/x.png" and ".../b/x.png" both map to the same x.png
                                    // file.
                                    String name = org.apache.commons.io.FilenameUtils.getName(url);
                                    ContextWrapper wrapper = new ContextWrapper(getActivity());
                                    // getDir creates the private directory when needed and returns
                                    // it, so every entry uses the same folder.
                                    File directory = wrapper.getDir("filterimages", Context.MODE_PRIVATE);
                                    final File file = new File(directory, name);
                                    // A file already on disk counts as cached, with no check of
                                    // its contents.
                                    if (file.exists()) {
                                        status[j] = "1";
                                    } else {
                                        status[j] = "0";
                                        // A final copy of j, because the anonymous callback below
                                        // can only capture effectively final locals.
                                        final int index = j;
                                        // Glide decodes the image to a Bitmap and calls back on
                                        // the main thread; only then can this index change from
                                        // "0".
                                        com.bumptech.glide.Glide.with(getActivity())
                                                .asBitmap()
                                                .load(url)
                                                .into(new CustomTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                        // A failed write leaves no partial file,
                                                        // which would count as cached.
                                                        try (FileOutputStream out = new FileOutputStream(file)) {
                                                            // compress can return false without throwing, so the
                                                            // explicit throw sends that case to the same
                                                            // cleanup. The quality of 100 has no effect for
                                                            // lossless PNG.
                                                            if (!resource.compress(Bitmap.CompressFormat.PNG, 100, out))
                                                                throw new java.io.IOException("not written: " + file);
                                                            out.flush();
                                                            // Set only after a successful compress and flush, so
                                                            // a "1" always follows a completed write.
                                                            status[index] = "1";
                                                        } catch (Exception e) {
                                                            // The slot stays "0", so the waiter keeps polling
                                                            // until a retry.
                                                            file.delete();
                                                            e.printStackTrace();
                                                            pb_filter.setVisibility(View.INVISIBLE);
                                                            btn_retry.setVisibility(View.VISIBLE);
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                                    }

                                                    @Override
                                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                        super.onLoadFailed(errorDrawable);
                                                        // A failed download leaves its slot at "0", so the
                                                        // list is not filled until a retry succeeds.
                                                        pb_filter.setVisibility(View.INVISIBLE);
                                                        btn_retry.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception e) {
                                // A failure after status was replaced leaves the later slots null,
                                // which keeps the waiter polling.
                                e.printStackTrace();
                                pb_filter.setVisibility(View.INVISIBLE);
                                btn_retry.setVisibility(View.VISIBLE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error leaves status as it was.
                            pb_filter.setVisibility(View.INVISIBLE);
                            btn_retry.setVisibility(View.VISIBLE);
                        }
                    }
            );
            requestQueue.add(jsonObjectRequest);
            // The null result is unused; this task defines no onPostExecute.
            return null;
        }

    }

    /**
     * Polls every 40 ms instead of being notified, so it finishes up to about one interval after
     * the last slot turns "1".
     */
    public class FilterStatusWaitTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            String stat;
            // The loop ends only when status is non-null and holds no null and no "0". ["1","1"]
            // and an empty list end it; ["1","0"] and ["1",null] keep it waiting, and so does a
            // null status.
            while (!isCancelled()) {
                // An empty stat means status is still null, which counts as not ready.
                stat = "";
                if (status != null) {
                    stat = "1";
                    for (String s : status) {
                        if (s == null) {
                            stat = "0";
                            break;
                        }
                        if (s.equals("0")) {
                            stat = "0";
                            break;
                        }
                        // Any value other than null, "0" or "1" leaves stat unchanged, so
                        // ["1","x"] also ends the wait.
                        if (s.equals("1")) {
                            stat = "1";
                        }
                    }
                }
                if (stat.equals("1")) break;
                try {
                    // cancel(true) can interrupt this sleep. The exception is only logged, and the
                    // loop then sees isCancelled and exits.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            pb_filter.setVisibility(View.INVISIBLE);
            filldata();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The waiter would otherwise poll on after the screen is gone.
        callFilldataAfterLoad.cancel(true);
    }

    private void filldata() {
        // Built from the fixed entries below, not from the server response. List order is display
        // order, and the ids are out of sequence: Neopan (25) sits between Moon (14) and 1914
        // (15).
        filterDataModels = new ArrayList<>();
        filterDataModel = new FilterDataModel();
        // Id 0, "None", is always the first entry.
        filterDataModel.id = 0;
        filterDataModel.name = "None";
        filterDataModels.add(filterDataModel);

        //Aglow
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 1;
        filterDataModel.name = "Aglow";
        filterDataModels.add(filterDataModel);
        //Zesty
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 2;
        filterDataModel.name = "Zesty";
        filterDataModels.add(filterDataModel);

        //Tepid
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 3;
        filterDataModel.name = "Tepid";
        filterDataModels.add(filterDataModel);

        //Charm
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 4;
        filterDataModel.name = "Charm";
        filterDataModels.add(filterDataModel);

        //Vintage
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 5;
        filterDataModel.name = "Vintage";
        filterDataModels.add(filterDataModel);

        //Fade
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 6;
        filterDataModel.name = "Fade";
        filterDataModels.add(filterDataModel);

        //Polar
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 8;
        filterDataModel.name = "Polar";
        filterDataModels.add(filterDataModel);

        //Wintry
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 9;
        filterDataModel.name = "Wintry";
        filterDataModels.add(filterDataModel);

        //Retro
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 10;
        filterDataModel.name = "Retro";
        filterDataModels.add(filterDataModel);

        //Fiery
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 11;
        filterDataModel.name = "Fiery";
        filterDataModels.add(filterDataModel);

        //Dazzle
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 12;
        filterDataModel.name = "Dazzle";
        filterDataModels.add(filterDataModel);

        //Lucid
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 13;
        filterDataModel.name = "Lucid";
        filterDataModels.add(filterDataModel);

        //Moon
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 14;
        filterDataModel.name = "Moon";
        filterDataModels.add(filterDataModel);

        //Neopan
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 25;
        filterDataModel.name = "Neopan";
        filterDataModels.add(filterDataModel);

        //1914
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 15;
        filterDataModel.name = "1914";
        filterDataModels.add(filterDataModel);

        //1971
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 16;
        filterDataModel.name = "1971";
        filterDataModels.add(filterDataModel);

        //Beauty
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 26;
        filterDataModel.name = "Beauty";
        filterDataModels.add(filterDataModel);

        //Candid
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 17;
        filterDataModel.name = "Candid";
        filterDataModels.add(filterDataModel);

        //Beryl
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 19;
        filterDataModel.name = "Beryl";
        filterDataModels.add(filterDataModel);

        //Cloudy
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 20;
        filterDataModel.name = "Cloudy";
        filterDataModels.add(filterDataModel);

        //Gloom
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 21;
        filterDataModel.name = "Gloom";
        filterDataModels.add(filterDataModel);

        //Sunset
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 22;
        filterDataModel.name = "Sunset";
        filterDataModels.add(filterDataModel);

        //Eclipse
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 23;
        filterDataModel.name = "Eclipse";
        filterDataModels.add(filterDataModel);

        //Vivid
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 24;
        filterDataModel.name = "Vivid";
        filterDataModels.add(filterDataModel);

        //Duotone
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 27;
        filterDataModel.name = "Duotone";
        filterDataModels.add(filterDataModel);

        //Perpetua
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 28;
        filterDataModel.name = "Perpetua";
        filterDataModels.add(filterDataModel);

        //Hipster
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 30;
        filterDataModel.name = "Hipster";
        filterDataModels.add(filterDataModel);

        //Pastel
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 31;
        filterDataModel.name = "Pastel";
        filterDataModels.add(filterDataModel);

        //Mellow
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 32;
        filterDataModel.name = "Mellow";
        filterDataModels.add(filterDataModel);

        //Expose
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 33;
        filterDataModel.name = "Expose";
        filterDataModels.add(filterDataModel);

        //Bright
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 34;
        filterDataModel.name = "Bright";
        filterDataModels.add(filterDataModel);

        //Forrest
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 35;
        filterDataModel.name = "Forrest";
        filterDataModels.add(filterDataModel);

        //Mountain
        filterDataModel = new FilterDataModel();
        filterDataModel.id = 29;
        filterDataModel.name = "Mountain";
        filterDataModels.add(filterDataModel);

        // A new adapter is created on each call instead of updating the old one.
        filterAdaptor = new FilterAdaptor(getActivity(), filterDataModels);
        rcv_filter.setAdapter(filterAdaptor);
    }
}
