/*
 * Browses the folders and audio files on a USB drive served by a networked music server, and
 * controls playback there. Every action puts its form data in the shared formBody field and then
 * calls run, which sends an authenticated OkHttp request in the background. Each response is
 * handled on the UI thread and parsed either as a folder listing or as a status record. Both kinds
 * end in SetStatusToLabel, which sets the position, length, volume and play state; a one-second
 * timer then moves the shown position forward between server polls. The current folder lives in
 * program.MusicCurrentPathUSB and the grid entries in program._gridMusic, both static state held
 * in program.
 */
package com.dravavik.bms.bmsv4_mrsmart.music;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_MusicFiles;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_MusicList;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_MusicStatus;
import com.dravavik.bms.bmsv4_mrsmart.R;
import com.dravavik.bms.bmsv4_mrsmart.program;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class frag_music_usb extends Fragment {
    /**
     * Payload for the next run call, set just before each call. Null makes run send a plain GET
     * instead of a POST. run reads it while building the request, before it returns, so writing a
     * new value later does not change a request already queued.
     */
    RequestBody formBody;
    GridView gridView1;
    TextView lblSoundPerson , lbltime , lbllength,lblFileNames;
    ImageButton btnPause, btnPlay,btnprev ,btnnext;
    SeekBar SeekSound , SeekTime;
    boolean IsSend = false;
    Handler handler;
    /**
     * Playback state copied from the server's status. While false, the timer neither advances the
     * position nor polls.
     */
    Boolean IsPlaying = false;
    /**
     * Position and track length in whole seconds. SeekTime uses the same unit, and set_time is
     * sent the position times 1000.
     */
    int timePlaying = 0;
    int LenPlaying = 0;
    /**
     * Only the most recent progress dialog is kept here. run's callbacks dismiss whatever this
     * field points to when the response or failure arrives.
     */
    ProgressDialog dialog;
    Timer timer;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

        final View rootview= inflater.inflate(R.layout.fragment_frag_music_usb, container, false);

        // Created on the UI thread, so Runnables posted to it from the timer thread run where the
        // widgets may be touched.
        handler = new Handler();

        timer = new Timer();

        // Advance the playback position locally every second; refresh from the server once the track ends
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Worked example: length 185 and position 184 becomes 185, and the label
                        // reads "3:5" (185 / 60 = 3, mod 5), with no zero padding. On the next
                        // tick the position equals the length, so the else branch runs instead.
                        if (timePlaying < LenPlaying && IsPlaying) {
                            timePlaying = timePlaying + 1;
                            SeekTime.setProgress(timePlaying);
                            if (timePlaying != 0)
                                lbltime.setText(String.valueOf(timePlaying / 60) + ":" + mod(timePlaying, 60));
                            else
                                lbltime.setText("0:0");
                        } else{
                            // LenPlaying > 0 stops polling when nothing is loaded. At the end of a
                            // playing track this polls once per tick until the server reports a
                            // new length, a new position or a non-playing state.
                            if (LenPlaying > 0 && IsPlaying) {
                                update();
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);

        lbltime = rootview.findViewById(R.id.lbltime);
        lbllength = rootview.findViewById(R.id.lbllenght);
        lblFileNames = rootview.findViewById(R.id.lblFileName);
        btnPause = rootview.findViewById(R.id.btnPause);
        btnPlay = rootview.findViewById(R.id.btnPlay);
        btnprev = rootview.findViewById(R.id.btnprev);
        btnnext = rootview.findViewById(R.id.btnnext);






        gridView1 =  rootview.findViewById(R.id.gridLocalMusic);




        // Mode values come from the listing built in onResponse: 0 is a folder, 1 a playable file,
        // 2 the back entry.
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = "";
                if(program._gridMusic.get(position).Mode == 0) {
                    dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
                    // An empty current path means the drive root, so no separator is added. With
                    // current path "Music" and a click on "Rock", the path becomes "Music/Rock".
                    if (!program.MusicCurrentPathUSB.equals("")) {
                        path = program.MusicCurrentPathUSB + "/";
                    }
                    path +=program._gridMusic.get(position).Name;
                    // The current folder is changed before the listing comes back, so if the
                    // request fails it already names the new folder.
                    program.MusicCurrentPathUSB = path;
                    formBody = new FormBody.Builder()
                            .add("path", path)
                            .build();
                    try {
                        run("http://"+program.ip+"/music/api/USBGetFileInfo","filelist");
                    } catch (IOException e) {
                       e.printStackTrace();
                    }
                }else if(program._gridMusic.get(position).Mode == 1){
                    if (!program.MusicCurrentPathUSB.equals("")) {
                        path = program.MusicCurrentPathUSB + "/";
                    }
                    // Opening a file leaves the current folder as it is. With folder "Music",
                    // clicking "a.mp3" sends path "Music/" and filename "Music/a.mp3".
                    formBody = new FormBody.Builder()
                            .add("path", path)
                            .add("filename",path+program._gridMusic.get(position).Name)
                            .build();
                    lblFileNames.setText(program._gridMusic.get(position).Name);
                    dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
                    try {
                        run("http://"+program.ip+"/music/api/usbplay","status");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    }else if(program._gridMusic.get(position).Mode == 2){
                    // Moves up one level by dropping the last segment: "Music/Rock" becomes
                    // "Music", and "Music", which has no separator, becomes the root "".
                    if (program.MusicCurrentPathUSB.indexOf("/") == -1)
                        program.MusicCurrentPathUSB = "";
                    else
                        program.MusicCurrentPathUSB = program.MusicCurrentPathUSB.substring(0, program.MusicCurrentPathUSB.lastIndexOf("/")).toString();
                    formBody = new FormBody.Builder()
                            .add("path", program.MusicCurrentPathUSB)
                            .build();
                    dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
                    try {
                        run("http://"+program.ip+"/music/api/USBGetFileInfo","filelist");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        final ImageButton imgSoundLevel  = rootview.findViewById(R.id.imgSoundLevel);
        imgSoundLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageButton btnSoundControl = rootview.findViewById(R.id.btnSoundControl);
        btnSoundControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        SeekSound = rootview.findViewById(R.id.seekSound);
        SeekSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Icon bands are 0–32 low, 33–65 medium and 66 and up high. They also change when
                // SetStatusToLabel sets the progress, not only when the user drags.
                if (progress  < 33)
                    imgSoundLevel.setImageResource(R.drawable.sound_level_low);
                else if (progress  >= 33 && progress  < 66)
                    imgSoundLevel.setImageResource(R.drawable.sound_level_med);
                else if (progress  >= 66)
                    imgSoundLevel.setImageResource(R.drawable.sound_level_high);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The volume goes to the server only when the thumb is released, so one request is
                // made per drag rather than one per step.
                formBody = new FormBody.Builder()
                        .add("volume", String.valueOf(seekBar.getProgress()) )
                        .build();
                try {
                    run("http://"+program.ip+"/music/api/set_volume","status");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        SeekTime = rootview.findViewById(R.id.progressBar);
        SeekTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar counts seconds, and the server is sent milliseconds: releasing at 90
                // sends "90000".
                formBody = new FormBody.Builder()
                        .add("time", String.valueOf(seekBar.getProgress() * 1000) )
                        .build();
                try {
                    run("http://"+program.ip+"/music/api/set_time","status");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });




        // The first listing uses the folder kept in program, so reopening the fragment shows the
        // last folder visited rather than the root.
        formBody = new FormBody.Builder()
                .add("path", program.MusicCurrentPathUSB)
                .build();
        dialog= ProgressDialog.show(getContext(), "", "Updating...", true);
        try {
            run("http://"+program.ip+"/music/api/USBGetFileInfo","filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }


        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null form makes run send a GET. The play button calls the pause endpoint. Any
                // opt other than "filelist" is parsed as a status record, so "play" and "pause"
                // differ only in the dialog text.
                formBody =null;
                dialog= ProgressDialog.show(getContext(), "", "Playing ...", true);
                try {
                    run("http://"+program.ip+"/music/api/pause","play");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formBody =null;
                dialog= ProgressDialog.show(getContext(), "", "Pausing ...", true);
                try {
                    run("http://"+program.ip+"/music/api/pause","pause");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        btnprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formBody =null;
                dialog= ProgressDialog.show(getContext(), "", "Prev ...", true);
                try {
                    run("http://"+program.ip+"/music/api/prev","pause");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formBody =null;
                dialog= ProgressDialog.show(getContext(), "", "Next ...", true);
                try {
                    run("http://"+program.ip+"/music/api/next","pause");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });



        return  rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks once the views are gone. A cancelled Timer cannot be scheduled again,
        // which is why onCreateView makes a new one each time.
        timer.cancel();
    }

    /**
     * Requests a fresh status after a 300 ms pause. The sleep runs on the calling thread, which on
     * the timer path is the UI thread, since the timer posts there first.
     */
    public void update(){
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        formBody =null;
        try {
            run("http://"+program.ip+"/music/api/getstatus","status");
        } catch (IOException e) {
            e.printStackTrace();
        }



    }

    /**
     * Builds a new client for each call and adds a Basic Authorization header from program's
     * credentials. It sends a POST when formBody is set and a GET otherwise, then queues the call.
     * opt only picks how the reply body is parsed.
     */
    void run(String uri,final String opt) throws IOException {
        final OkHttpClient okHttpClient = new OkHttpClient();
        String credential = Credentials.basic(program.Username, program.password);
        Request request;
        if(formBody != null) {
            request = new Request.Builder().url(uri)
                    .post(formBody)
                    .header("Authorization", credential).build();
        } else
        {
            request = new Request.Builder().url(uri)
                    .header("Authorization", credential).build();
        }
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity returns null once the fragment is detached, and then no toast is
                // shown and the dialog is left as it is.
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
                // The body is read here on OkHttp's background thread, because reading it is
                // network I/O. Only the finished string is handed to the UI thread.
                final String myResponse = response.body().string();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                        // The grid is rebuilt in a fixed order: a back entry (Mode 2) only when
                        // not at the root, then all folders (Mode 0), then all files (Mode 1).
                        // This order is what the position-based lookup in the click handler
                        // indexes into.
                        if(opt.equals("filelist")){
                            Gson gson = new GsonBuilder().create();
                            try {
                                Model_MusicList musicList = gson.fromJson(myResponse, Model_MusicList.class);
                                program._gridMusic.clear();
                                if (!program.MusicCurrentPathUSB.equals("")) {
                                    Model_MusicFiles data = new Model_MusicFiles();
                                    data.Mode = 2;
                                    data.Name = "بازگشت";
                                    data.title = "بازگشت";
                                    program._gridMusic.add(data);
                                }
                                for (int i = 0; i < musicList.folders.length; i++) {
                                    Model_MusicFiles data = new Model_MusicFiles();
                                    data.Mode = 0;
                                    data.Name = musicList.folders[i].toString();
                                    data.title = musicList.folders[i].toString();
                                    program._gridMusic.add(data);
                                }


                                for (int i = 0; i < musicList.files.length; i++) {
                                    Model_MusicFiles data = new Model_MusicFiles();
                                    data.Mode = 1;
                                    data.Name = musicList.files[i].toString();
                                    data.title = musicList.files[i].toString();
                                    program._gridMusic.add(data);
                                }


                                // A new adapter is set on each listing so the grid shows the
                                // rebuilt shared list.
                                gridView1.setAdapter(new Grid_music_local(getActivity(), program._gridMusic));
                                // status[0] must be a comma-separated record of position, length,
                                // volume, state and name. With fewer than five fields, or an empty
                                // status array, the indexing throws, and the catch below shows the
                                // error toast instead.
                                String[] parts = musicList.status[0].split(",");
                                 SetStatusToLabel(parts[0],parts[1],parts[2],parts[3],parts[4]);
                            }catch (Exception ex){
                                Toast.makeText(getContext(), "خطایی در بخش موسیقی رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Gson gson = new GsonBuilder().create();

                            try {
                                Model_MusicStatus musicStatus = gson.fromJson(myResponse, Model_MusicStatus.class);
                                // Same record format as in the listing reply. A parse or index
                                // failure also lands in the catch and shows the toast.
                                String[] parts = musicStatus.status[0].split(",");
                                SetStatusToLabel(parts[0],parts[1],parts[2],parts[3],parts[4]);
                            }catch (Exception ex){
                                Toast.makeText(getContext(), "خطایی در بخش موسیقی رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }



    /**
     * Integer.valueOf throws on non-numeric fields, and the callers' catch handles that. Example:
     * "75,200,40,State.Playing,song" shows 1:15 of 3:20, volume 40 with the medium icon, and the
     * pause button. Only the exact string "State.Playing" counts as playing. Any other state shows
     * the play button and stops the local tick.
     */
    private void SetStatusToLabel(String time,String Length,String SoundLevel,String Status,String Name){
        timePlaying = Integer.valueOf(time);
        LenPlaying = Integer.valueOf(Length);
        SeekSound.setMax(100);
        SeekSound.setProgress(Integer.valueOf(SoundLevel));
        SeekTime.setMax(Integer.valueOf(Length));
        SeekTime.setProgress(Integer.valueOf(time));
        lblFileNames.setText(Name);
        String timeText = (!time.equals("0"))?String.valueOf(Integer.valueOf(time) / 60) + ":" + mod(Integer.valueOf(time),60) : "0:0";

        String lengthText = (!Length.equals("0"))?String.valueOf(Integer.valueOf(Length) / 60) + ":" + mod(Integer.valueOf(Length),60) : "0:0";

        lbltime.setText(timeText);
        lbllength.setText(lengthText);
        if(Status.equals("State.Playing")){
            btnPlay.setVisibility(View.GONE);
            btnPause .setVisibility(View.VISIBLE);
            IsPlaying = true;
        }else{
            btnPause .setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
            IsPlaying = false;
        }

    }

    /**
     * Unlike %, the result is kept between 0 and y-1 for positive y: mod(-5, 60) is 55, while -5 %
     * 60 is -5.
     */
    private  int mod(int x, int y)
    {
        int result = x % y;
        return result < 0? result + y : result;
    }
}
