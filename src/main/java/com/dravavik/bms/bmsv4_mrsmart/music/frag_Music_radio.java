/*
 * Shows a grid of radio stations and, when one is tapped, asks the controller at program.ip to
 * play that station's stream. onCreateView seeds the shared program._gridRadio list and binds it
 * to the grid. Each tap opens a progress dialog, stores the station's URL in the formBody field,
 * and calls run, which sends an authenticated POST. run's asynchronous callback closes the dialog
 * on the UI thread, whether the request succeeds or fails.
 */
package com.dravavik.bms.bmsv4_mrsmart.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dravavik.bms.bmsv4_mrsmart.Model.Model_radio;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class frag_Music_radio extends Fragment {

    GridView gridView1;
    /**
     * Built by the click handler just before run reads it; run sends a POST while it is set and a
     * GET otherwise.
     */
    RequestBody formBody;
    /**
     * Opened by a tap and closed only from run's network callback.
     */
    ProgressDialog dialog;
    boolean IsSend = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag__music_radio, container, false);

        // The station list is a shared static list that outlives this view, so seeding it only
        // when it is empty stops each new view from adding the three stations again.
        if (program._gridRadio.size() == 0) {
            Model_radio radio = new Model_radio();
            radio.Name = "رادیو جوان";
            radio.Icon = R.drawable.radio_javan;
            radio.Streamurl = "http://altcdn.iranseda.ir:1935/channel-live/smil:r-javan/playlist.m3u8";
            program._gridRadio.add(radio);

            radio = new Model_radio();
            radio.Name = "رادیو فردا";
            radio.Icon = R.drawable.radio_farda;
            radio.Streamurl = "http://stream.radiojar.com/cp13r2cpn3quv";
            program._gridRadio.add(radio);

            radio = new Model_radio();
            radio.Name = "رادیو ایران";
            radio.Icon = R.drawable.radio_farda;
            radio.Streamurl = "http://altcdn.iranseda.ir:1935/channel-live/smil:r-iran/playlist.m3u8";
            program._gridRadio.add(radio);
        }

        gridView1 = (GridView) view.findViewById(R.id.gridLocalMusic);
        // The adapter reads the same shared list, so the grid shows exactly the seeded stations.
        Grid_music_radio adapter = new Grid_music_radio(getActivity(), program._gridRadio);
        gridView1.setAdapter(adapter);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is indeterminate and stays up until the OkHttp callback in run hides
                // and dismisses it.
                dialog = ProgressDialog.show(getContext(), "", "Playing ...", true);
                // The only form field is the tapped station's stream URL, sent as "url"; position
                // indexes the same list that backs the adapter.
                formBody = new FormBody.Builder()
                        .add("url", program._gridRadio.get(position).Streamurl)
                        .build();
                try {
                    // run only builds and enqueues the call, so network errors reach onFailure
                    // rather than this catch.
                    run("http://" + program.ip + "/music/api/radioplay", "Playing");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Sends one request with HTTP Basic credentials from program.Username and program.password,
     * using whatever body formBody holds at call time.
     */
    void run(String url, final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String credential = Credentials.basic(program.Username, program.password);
        Request request;
        if (formBody != null) {
            request = new Request.Builder().url(url).post(formBody).header("Authorization", credential).build();
        } else {
            request = new Request.Builder().url(url).header("Authorization", credential).build();
        }
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, so dialog and
        // toast work is posted to the UI thread, and skipped when the fragment has no activity.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "دسترسی امکان پذیر نیست", Toast.LENGTH_SHORT).show();
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
                call.cancel();
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body and closes the response, which frees the
                // connection; toString would only describe the object and read nothing.
                response.body().string();//don't use .toString
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                    }
                });
            }
        });
    }

}
