/*
 * Browses a remote music folder tree and controls playback on a server over HTTP. Each user action
 * first puts an optional form body into the shared formBody field and then calls run. run sends an
 * authenticated OkHttp request asynchronously; on the UI thread it either rebuilds the grid from a
 * folder and file listing ("filelist") or only applies the returned status. SetStatusToLabel turns
 * a five-field status string into seek bar positions, time labels and play/pause button
 * visibility, and sets timePlaying, LenPlaying and IsPlaying. A one-second timer then advances
 * that clock locally until the track length is reached, and then fetches status again. The open
 * folder is kept in program.MusicCurrentPath and the grid entries in program._gridMusic, both
 * static state of program.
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

public class frag_music_local extends Fragment {
    TextView lbltime, lbllength, lblSoundPerson, lblFileNames;
    ImageButton btnPlay, btnPause, btnprev, btnnext;
    SeekBar SeekTime, SeekSound;
    boolean IsSend = false;
    Boolean IsPlaying = false;
    /**
     * Playback position and track length in seconds, taken from the last status and then advanced
     * by the timer; SeekTime uses the same unit, so its progress equals timePlaying.
     */
    int timePlaying = 0, LenPlaying = 0;
    Handler handler;
    /**
     * Body for the next request. run POSTs it when non-null and sends a GET when null, so every
     * caller sets or clears it just before calling run.
     */
    RequestBody formBody;
    /**
     * Holds the progress dialog shown before a request; run's callbacks dismiss whatever dialog is
     * held here when the response or failure arrives.
     */
    ProgressDialog dialog;
    GridView gridView1;
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_music_local, container, false);

        // Created on the UI thread, so runnables posted to it from the timer thread may touch
        // views.
        handler = new Handler();
        // Advance the local play clock every second; resync with the server once the track ends
        timer = new Timer();
        // The first tick comes a second after scheduling, and the views it reads are bound further
        // down in this same call, so they are set by then.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                // TimerTask runs on the timer's own thread; all view and field updates are posted
                // to the UI handler.
                handler.post(new Runnable() {
                    public void run() {
                        // Example: a status of 75 of 200 seconds while playing makes each tick add
                        // one second, giving 76, then 77, and the label reads 1:16 (76 / 60 = 1,
                        // 76 mod 60 = 16); seconds are not zero-padded, so 61 shows 1:1.
                        if (timePlaying < LenPlaying && IsPlaying) {
                            timePlaying++;
                            SeekTime.setProgress(timePlaying);
                            if (timePlaying != 0)
                                lbltime.setText(String.valueOf(timePlaying / 60) + ":" + String.valueOf(mod(timePlaying, 60)));
                            else
                                lbltime.setText("0:0");
                        } else {
                            // Once the local clock reaches the length while still marked playing,
                            // status is requested again; this repeats on each tick until a status
                            // comes back with a time below the length or a non-playing state.
                            if (LenPlaying > 0 && IsPlaying) {
                                update();
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);

        lbltime = (TextView) view.findViewById(R.id.lbltime);
        lbllength = (TextView) view.findViewById(R.id.lbllenght);
        lblFileNames = (TextView) view.findViewById(R.id.lblFileName);

        btnPause = (ImageButton) view.findViewById(R.id.btnPause);
        btnPlay = (ImageButton) view.findViewById(R.id.btnPlay);
        btnprev = (ImageButton) view.findViewById(R.id.btnprev);
        btnnext = (ImageButton) view.findViewById(R.id.btnnext);

        gridView1 = (GridView) view.findViewById(R.id.gridLocalMusic);
        // Dispatches on the clicked entry's Mode, with position indexing program._gridMusic in the
        // order built by run: 0 opens a folder, 1 plays a file, 2 goes up one level.
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Opening a folder appends its name to the shared path, with a slash only when not
                // at the root: "" then "Rock" gives "Rock", then "Rock/80s". The path changes
                // before the listing arrives, so it has already changed if the request fails.
                if (program._gridMusic.get(position).Mode == 0) {
                    dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
                    if (!program.MusicCurrentPath.equals("")) {
                        program.MusicCurrentPath = program.MusicCurrentPath + "/";
                    }
                    program.MusicCurrentPath = program.MusicCurrentPath + program._gridMusic.get(position).Name;
                    formBody = new FormBody.Builder()
                            .add("path", program.MusicCurrentPath)
                            .build();
                    try {
                        run("http://" + program.ip + "/music/api/GetFileInfo","filelist");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (program._gridMusic.get(position).Mode == 1) {
                    // Playing a file sends the folder path with a trailing slash (empty at the
                    // root) and the full relative name, for example path "Rock/" and filename
                    // "Rock/a.mp3"; the shared path itself is left as is.
                    String CurrnetPath = "";
                    if (!program.MusicCurrentPath.equals("")) {
                        CurrnetPath = program.MusicCurrentPath + "/";
                    }
                    formBody = new FormBody.Builder()
                            .add("path", CurrnetPath)
                            .add("filename", CurrnetPath + program._gridMusic.get(position).Name)
                            .build();
                    // Shown at once; the status that comes back replaces it with the server's
                    // filename field.
                    lblFileNames.setText(program._gridMusic.get(position).Name);
                    dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
                    try {
                        run("http://" + program.ip + "/music/api/play","status");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (program._gridMusic.get(position).Mode == 2) {
                    // Going up drops the last path segment: "Rock/80s" becomes "Rock", and a path
                    // with no slash becomes the root.
                    if (program.MusicCurrentPath.indexOf("/") == -1) {
                        program.MusicCurrentPath = "";
                    } else {
                        program.MusicCurrentPath = program.MusicCurrentPath.substring(0, program.MusicCurrentPath.lastIndexOf("/")).toString();
                    }
                    formBody = new FormBody.Builder()
                            .add("path", program.MusicCurrentPath)
                            .build();
                    dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
                    try {
                        run("http://" + program.ip + "/music/api/GetFileInfo","filelist");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        final ImageButton imgSoundLevel = (ImageButton) view.findViewById(R.id.imgSoundLevel);
        imgSoundLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ImageButton btnSoundControl = (ImageButton) view.findViewById(R.id.btnSoundControl);
        btnSoundControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        SeekSound = (SeekBar) view.findViewById(R.id.seekSound);
        SeekSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Picks one of three icons: below 33 low, 33 to 65 medium, 66 and above high. It
                // runs for user drags and also for SetStatusToLabel's setProgress, so the icon
                // follows server-reported volume too.
                if (progress < 33) {
                    imgSoundLevel.setImageResource(R.drawable.sound_level_low);
                } else if (progress >= 33 && progress < 66) {
                    imgSoundLevel.setImageResource(R.drawable.sound_level_med);
                } else if (progress >= 66) {
                    imgSoundLevel.setImageResource(R.drawable.sound_level_high);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only once the drag ends, as the bar's 0 to 100 value (max is set
                // to 100 in SetStatusToLabel).
                formBody = new FormBody.Builder()
                        .add("volume", String.valueOf(seekBar.getProgress()))
                        .build();
                try {
                    run("http://" + program.ip + "/music/api/set_volume","status");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        SeekTime = (SeekBar) view.findViewById(R.id.progressBar);
        SeekTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Server expects the position in milliseconds
                formBody = new FormBody.Builder()
                        .add("time", String.valueOf(seekBar.getProgress() * 1000))
                        .build();
                // The reply is handled as a status, so the labels and local clock resync to the
                // position the server reports.
                try {
                    run("http://" + program.ip + "/music/api/set_time","status");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });


        // Initial listing of the folder last stored in program.MusicCurrentPath, so reopening this
        // fragment resumes there; the dialog is shown first so the callback has one to dismiss.
        formBody = new FormBody.Builder()
                .add("path", program.MusicCurrentPath)
                .build();
        dialog = ProgressDialog.show(getContext(), "", "Updating...", true);
        try {
            run("http://" + program.ip + "/music/api/GetFileInfo","filelist");
        } catch (IOException e) {
            e.printStackTrace();
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null body makes run send a GET; the command passed is not "filelist", so the
                // reply is read as a status.
                formBody = null;
                dialog = ProgressDialog.show(getContext(), "", "Playing ...", true);
                try {
                    run("http://" + program.ip + "/music/api/pause","play");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formBody = null;
                dialog = ProgressDialog.show(getContext(), "", "Pausing ...", true);
                try {
                    run("http://" + program.ip + "/music/api/pause","pause");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        btnprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formBody = null;
                dialog = ProgressDialog.show(getContext(), "", "Prev ...", true);
                try {
                    run("http://" + program.ip + "/music/api/prev","pause");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formBody = null;
                dialog = ProgressDialog.show(getContext(), "", "Next ...", true);
                try {
                    run("http://" + program.ip + "/music/api/next","pause");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the per-second task so it no longer posts updates to widgets of a destroyed view;
        // onCreateView starts a new timer each time it runs.
        timer.cancel();
    }

    /**
     * Waits 300 ms, then asks for the current status with a GET. Its only caller here is the timer
     * tick running on the UI handler, so the wait happens on the UI thread.
     */
    public void update() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        formBody = null;
        try {
            run("http://" + program.ip + "/music/api/getstatus","status");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new OkHttpClient for each call and adds HTTP Basic credentials from
     * program.Username and program.password. The call is enqueued, so run returns at once and
     * results arrive in the callback. command picks the handling: "filelist" rebuilds the grid and
     * applies its status, any other value only applies status.
     */
    void run(final String url,final String command) throws IOException {
        OkHttpClient client = new OkHttpClient();

        Request request;
        String credential = Credentials.basic(program.Username, program.password);
        if (formBody != null) {
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", credential)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .header("Authorization", credential)
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Callbacks run off the UI thread; getActivity is null once the fragment is
                // detached, and then the toast and dialog dismissal are skipped.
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
                // IsSend is reset only on failure; nothing in this class reads it.
                IsSend = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, and only the resulting string is handed
                // to the UI thread.
                final String myResponse = response.body().string();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.hide();
                        dialog.dismiss();
                        if (command.equals("filelist")) {
                            Gson gson = new GsonBuilder().create();
                            try {
                                Model_MusicList data = gson.fromJson(myResponse, Model_MusicList.class);
                                // Rebuilds the shared list in display order: a back entry (Mode 2)
                                // only when not at the root, then folders (Mode 0), then files
                                // (Mode 1). Grid clicks index this same list by position, so this
                                // order decides what each cell does.
                                program._gridMusic.clear();
                                if (!program.MusicCurrentPath.equals("")) {
                                    Model_MusicFiles model = new Model_MusicFiles();
                                    model.Mode = 2;
                                    model.Name = "بازگشت";
                                    model.title = "بازگشت";
                                    program._gridMusic.add(model);
                                }
                                for (int i = 0; i < data.folders.length; i++) {
                                    Model_MusicFiles model = new Model_MusicFiles();
                                    model.Mode = 0;
                                    model.Name = data.folders[i].toString();
                                    model.title = data.folders[i].toString();
                                    program._gridMusic.add(model);
                                }
                                for (int i = 0; i < data.files.length; i++) {
                                    Model_MusicFiles model = new Model_MusicFiles();
                                    model.Mode = 1;
                                    model.Name = data.files[i].toString();
                                    model.title = data.files[i].toString();
                                    program._gridMusic.add(model);
                                }

                                // The adapter is set before the status is parsed, so a malformed
                                // status still leaves the new listing on screen with only an error
                                // toast.
                                gridView1.setAdapter(new Grid_music_local(getActivity(), program._gridMusic));
                                // The first status element is split on commas into time, length,
                                // volume, state and file name, for example
                                // "75,200,40,State.Playing,a.mp3"; a missing array or fewer than
                                // five fields throws and is caught below.
                                String[] parts = data.status[0].split(",");
                                SetStatusToLabel(parts[0], parts[1], parts[2], parts[3], parts[4]);
                            } catch (Exception ex) {
                                Toast.makeText(getContext(), "خطایی در بخش موسیقی رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Gson gson = new GsonBuilder().create();
                            try {
                                // Replies to play, pause, prev, next, volume, seek and status
                                // requests all share this layout, a status array whose first
                                // element has the five fields.
                                Model_MusicStatus data = gson.fromJson(myResponse, Model_MusicStatus.class);
                                String[] parts = data.status[0].split(",");
                                SetStatusToLabel(parts[0], parts[1], parts[2], parts[3], parts[4]);
                            } catch (Exception ex) {
                                Toast.makeText(getContext(), "خطایی در بخش موسیقی رخ داده است", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    private void SetStatusToLabel(String time, String length, String sound, String Status, String filename) {

        // Integer.valueOf throws NumberFormatException on non-numeric text; the callers' catch
        // turns that into a toast, and fields set before the throw keep their new values.
        timePlaying = Integer.valueOf(time);
        LenPlaying = Integer.valueOf(length);

        SeekSound.setMax(100);
        SeekSound.setProgress(Integer.valueOf(sound));
        // The bar's max is the length in seconds, so the timer's one-per-second increments move it
        // directly.
        SeekTime.setMax(Integer.valueOf(length));
        SeekTime.setProgress(Integer.valueOf(time));
        lblFileNames.setText(filename);
        String TimeCurrent;
        // Formats minutes:seconds without padding: 200 gives 3:20 and 65 gives 1:5. The check
        // matches the exact text "0" only; "00" goes through the arithmetic and also gives 0:0.
        if (!time.equals("0")) {
            TimeCurrent = String.valueOf(Integer.valueOf(time) / 60) + ":" + String.valueOf(mod(Integer.valueOf(time), 60));
        } else {
            TimeCurrent = "0:0";
        }

        String TimeLenght;
        if (!length.equals("0")) {
            TimeLenght = String.valueOf(Integer.valueOf(length) / 60) + ":" + String.valueOf(mod(Integer.valueOf(length), 60));
        } else {
            TimeLenght = "0:0";
        }

        lbltime.setText(TimeCurrent);
        lbllength.setText(TimeLenght);
        // Only the exact state "State.Playing" counts as playing; any other value shows the play
        // button and stops the local clock.
        if (Status.equals("State.Playing")) {
            btnPlay.setVisibility(View.GONE);
            btnPause.setVisibility(View.VISIBLE);
            IsPlaying = true;
        } else {
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
            IsPlaying = false;
        }
    }

    /**
     * Remainder kept within 0 to y-1 even for negative x: mod(-5, 60) gives -5 + 60 = 55, where -5
     * % 60 is -5; for non-negative times it equals %.
     */
    private int mod(int x, int y) {
        int result = x % y;
        return result < 0 ? result + y : result;
    }
}
