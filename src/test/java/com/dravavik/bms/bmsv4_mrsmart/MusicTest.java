/*
 * Robolectric tests of the music player and the Bluetooth setting, run against the simulated
 * gateway `gw`. Player tests open the music tile, switch the player's bottom bar between the
 * local, USB, radio and Bluetooth fragments, and compare grid rows and labels with the gateway's
 * raw player status string. Bluetooth tests reach actBluetooth through the Settings grid and drive
 * pairing, adding and removal. The current music paths and the radio list in `program` are cleared
 * before each test so folder state does not carry over. The home activity is destroyed after each
 * test so no fragment keeps updating.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.music.actBluetooth;
import com.dravavik.bms.bmsv4_mrsmart.music.actRemoveBTDevice;
import com.dravavik.bms.bmsv4_mrsmart.music.frag_Music_radio;
import com.dravavik.bms.bmsv4_mrsmart.music.frag_music_bluetooth;
import com.dravavik.bms.bmsv4_mrsmart.music.frag_music_local;
import com.dravavik.bms.bmsv4_mrsmart.music.frag_music_usb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicTest extends AppTest {
    /**
     * Label of the row that leads up one folder; it is the first row of any subfolder listing.
     */
    static final String BACK = "بازگشت";

    @Before
    public void freshPlayer() {
        program.MusicCurrentPath = "";
        program.MusicCurrentPathUSB = "";
        program._gridRadio.clear();
    }

    /** The user leaves the app: the tabs' views go, and their clocks with them. */
    @After
    public void closeApp() {
        // Nulling `home` after destroying it keeps a test that already tore it down from
        // destroying it twice.
        if (home != null) home.pause().stop().destroy();
        home = null;
    }

    /** Home → music tile; returns the view of the source fragment shown in the player once it is of that class. */
    static View openTab(MainActivity main, Class<? extends Fragment> cls) {
        // Fragment transactions commit later, so this polls until the player slot holds the
        // requested class before returning its view.
        waitFor(() -> cls.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frag_con_music)));
        return main.getSupportFragmentManager().findFragmentById(R.id.frag_con_music).getView();
    }

    static View openPlayer(MainActivity main) {
        main.findViewById(R.id.lnrmusic).performClick();
        // The local fragment is the one shown when the player opens; M2_musicPlayer asserts that
        // action_recents is selected.
        return openTab(main, frag_music_local.class);
    }

    static View tab(MainActivity main, int item, Class<? extends Fragment> cls) {
        ((BottomNavigationView) main.findViewById(R.id.music_navigation)).setSelectedItemId(item);
        return openTab(main, cls);
    }

    static List<String> rows(GridView g) {
        // An empty list is returned while the grid has no adapter, so waitRows can poll before
        // data arrives.
        List<String> out = new ArrayList<>();
        if (g.getAdapter() != null)
            for (int i = 0; i < g.getAdapter().getCount(); i++)
                out.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.lblLabel)).getText().toString());
        return out;
    }

    static void waitRows(GridView g, String... expected) {
        // Exact match, order included, via List equality.
        waitFor(() -> rows(g).equals(List.of(expected)));
    }

    static void tap(GridView g, String label) {
        int i = rows(g).indexOf(label);
        // Fails with the label as message when no row carries it.
        assertTrue(label, i >= 0);
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void drag(View v, int id, int progress) {
        SeekBar s = v.findViewById(id);
        s.setProgress(progress);
        // setProgress alone does not fire onStopTrackingTouch, and the screen reacts on release,
        // so the listener is called by hand.
        shadowOf(s).getOnSeekBarChangeListener().onStopTrackingTouch(s);
    }

    static String player() {
        // Raw status reply from the gateway, read without going through the UI.
        return gw.call("/music/api/getstatus", null);
    }

    static boolean playing(View v) {
        // Playing means Pause shown and Play gone; any other mix counts as not playing.
        return v.findViewById(R.id.btnPause).getVisibility() == View.VISIBLE && v.findViewById(R.id.btnPlay).getVisibility() == View.GONE;
    }

    static ActivityController<actBluetooth> openBluetoothSetting(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_setting);
        idle();
        GridView settings = main.findViewById(R.id.gridSetting);
        int i = 0;
        while (!program._gridSetting.get(i).Name.equals("بلوتوث")) i++;
        settings.performItemClick(settings.getAdapter().getView(i, null, settings), i, i);
        // Unlike peeking, this takes the intent off the queue, then checks it targets actBluetooth
        // before building the screen with it.
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(actBluetooth.class.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(actBluetooth.class, in).setup();
    }

    @Test
    public void M1_bluetoothSpeaker() {
        // The adapter name is set before start so the name label and the add request can be
        // matched against it.
        BluetoothAdapter.getDefaultAdapter().setName("Pixel Test");
        MainActivity main = startMain();
        ActivityController<actBluetooth> c = openBluetoothSetting(main);
        actBluetooth a = c.get();
        GridView g = a.findViewById(R.id.gridLocalMusic);
        assertEquals("Pixel Test", text(a, R.id.txtnamevamac));
        waitRows(g, "Galaxy S10", "iPhone");

        a.findViewById(R.id.btnadd).performClick();
        waitFor(() -> "عملیات با موفقیت انجام شد".equals(toast()));
        assertEquals("Pixel Test", gw.lastForm().get("name"));
        // pairing happens in the system settings (another app); back from there the list is read again
        a.findViewById(R.id.btnpari).performClick();
        Intent pair = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.settings.bluetooth.BluetoothSettings", pair.getComponent().getClassName());
        // The full stop and restart cycle, as on return from system settings, makes the screen
        // reload, and the newly paired device appears.
        c.pause().stop().restart().start().resume();
        waitRows(g, "Galaxy S10", "iPhone", "Pixel Test");

        tap(g, "iPhone");
        // Tapping a device opens the removal screen showing that device's MAC.
        actRemoveBTDevice rm = next(a, actRemoveBTDevice.class);
        assertEquals("AA:BB:CC:DD:EE:02", text(rm, R.id.devMac));
        rm.btnok_click(null);
        waitFor(rm::isFinishing);
        shadowOf(a).receiveResult(rm.getIntent(), shadowOf(rm).getResultCode(), null);
        waitRows(g, "Galaxy S10", "Pixel Test");
        assertFalse(gw.call("/music/api/get_bluetooth_paireddevice", null).contains("iPhone"));

        // Play hands off to an external music player by intent action.
        a.findViewById(R.id.btnplay).performClick();
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void M1_unreachableGatewayToastNoCrash() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run; the finally
        // block puts the old handler back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            MainActivity main = startMain();
            // With the gateway stopped, every request from the Bluetooth screen fails to connect.
            gw.stop();
            actBluetooth a = openBluetoothSetting(main).get();
            waitFor(() -> "دسترسی امکان پذیر نیست".equals(toast()));
            // An extra 500 ms gives a late background failure time to surface before `crashes` is
            // checked.
            long end = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(List.of(), crashes);
            assertFalse(a.isFinishing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void M1_bluetoothRefused() {
        MainActivity main = startMain();
        // HTTP 500 on both the initial load and the add gives the access toast; a wrong password
        // on the reload gives the music-section error toast.
        gw.errorStatus = 500;
        ActivityController<actBluetooth> c = openBluetoothSetting(main);
        waitFor(() -> "دسترسی امکان پذیر نیست".equals(toast()));
        ShadowToast.reset();
        c.get().findViewById(R.id.btnadd).performClick();
        waitFor(() -> "دسترسی امکان پذیر نیست".equals(toast()));
        gw.errorStatus = 0;
        program.password = "wrong";
        c.get().findViewById(R.id.btnpari).performClick();
        c.pause().stop().restart().start().resume();
        waitFor(() -> "خطایی در بخش موسیقی رخ داده است".equals(toast()));
    }

    @Test
    public void M2_tabsRefusedOrLeft() {
        MainActivity main = startMain();
        waitRows(openPlayer(main).findViewById(R.id.gridLocalMusic), "Pop", "Classic", "intro.mp3");
        gw.errorStatus = 500;
        tab(main, R.id.action_nearby, frag_music_bluetooth.class);
        waitFor(() -> "دسترسی امکان پذیر نیست".equals(toast()));
        gw.errorStatus = 0;
        program.password = "wrong";
        // Going through radio and back to the Bluetooth tab makes it load again, this time with
        // the wrong password.
        tab(main, R.id.action_radio, frag_Music_radio.class);
        tab(main, R.id.action_nearby, frag_music_bluetooth.class);
        waitFor(() -> "خطایی در بخش موسیقی رخ داده است".equals(toast()));
        // each tab's reply comes after the user moved on
        program.password = "GATEWAY_PASSWORD";
        List<Throwable> crashes = watchCrashes();
        // Every reply now arrives 2 s late, after the user has moved on. Destroying home and then
        // waiting 3 s lets all late replies land on views that are already gone, and no crash may
        // follow.
        gw.replyDelayMs = 2000;
        tab(main, R.id.action_favorites, frag_music_usb.class);
        GridView stations = tab(main, R.id.action_radio, frag_Music_radio.class).findViewById(R.id.gridLocalMusic);
        tap(stations, "رادیو جوان");
        tab(main, R.id.action_nearby, frag_music_bluetooth.class);
        tab(main, R.id.action_recents, frag_music_local.class);
        home.pause().stop().destroy();
        home = null;
        pause(3000);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void M2_musicPlayer() {
        MainActivity main = startMain();
        View v = openPlayer(main);
        assertEquals(R.id.action_recents, ((BottomNavigationView) main.findViewById(R.id.music_navigation)).getSelectedItemId());
        GridView g = v.findViewById(R.id.gridLocalMusic);
        waitRows(g, "Pop", "Classic", "intro.mp3");
        // Opening the player lists the root folder exactly once.
        assertEquals(1, gw.requests().stream().filter(r -> r.endsWith("/music/api/GetFileInfo")).count());
        tap(g, "Pop");
        waitRows(g, BACK, "song1.mp3", "song2.mp3");
        tap(g, "song2.mp3");
        // Times are minutes:seconds with no padding: a length of 185 s shows as "3:5".
        waitFor(() -> text(v, R.id.lbllenght).equals("3:5") && playing(v));
        assertEquals("song2.mp3", text(v, R.id.lblFileName));

        // Next and previous step through the files of the current folder.
        v.findViewById(R.id.btnnext).performClick();
        waitFor(() -> text(v, R.id.lblFileName).equals("song1.mp3"));
        assertEquals("3:30", text(v, R.id.lbllenght));
        v.findViewById(R.id.btnprev).performClick();
        waitFor(() -> text(v, R.id.lblFileName).equals("song2.mp3"));
        v.findViewById(R.id.btnPause).performClick();
        waitFor(() -> !playing(v));
        assertTrue(player().contains("State.Paused,song2.mp3"));

        // Status fields are time, length, volume, state and file. Volume 80 is set while paused,
        // and dragging to 100 s shows "1:40" (60 + 40).
        drag(v, R.id.seekSound, 80);
        waitFor(() -> player().contains(",80,State.Paused"));
        drag(v, R.id.progressBar, 100);
        waitFor(() -> text(v, R.id.lbltime).equals("1:40"));
        assertTrue(player().startsWith("{\"status\":[\"100,185,80,"));

        View usb = tab(main, R.id.action_favorites, frag_music_usb.class);
        waitRows(usb.findViewById(R.id.gridLocalMusic), "Podcasts", "usb_track.mp3");

        View radio = tab(main, R.id.action_radio, frag_Music_radio.class);
        GridView stations = radio.findViewById(R.id.gridLocalMusic);
        waitRows(stations, "رادیو جوان", "رادیو فردا", "رادیو ایران");
        // Tapping a station makes the gateway report that station's stream address as playing.
        tap(stations, "رادیو ایران");
        waitFor(() -> player().contains("State.Playing,http://altcdn.iranseda.ir:1935/channel-live/smil:r-iran/playlist.m3u8"));

        View bt = tab(main, R.id.action_nearby, frag_music_bluetooth.class);
        waitRows(bt.findViewById(R.id.gridLocalMusic), "Galaxy S10", "iPhone");
        // The Bluetooth tab shows this phone's adapter name.
        assertEquals(BluetoothAdapter.getDefaultAdapter().getName(), text(bt, R.id.txtnamevamac));

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_nearby);
        // Choosing a main bottom-bar item leaves the music section, and MainDesktop takes the
        // container.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainDesktop);
    }

    @Test
    public void folderNavigationWithBackRow() {
        MainActivity main = startMain();
        View v = openPlayer(main);
        GridView g = v.findViewById(R.id.gridLocalMusic);
        waitRows(g, "Pop", "Classic", "intro.mp3");
        tap(g, "Classic");
        waitRows(g, BACK, "Bach", "Mozart.mp3");
        tap(g, "Bach");
        waitRows(g, BACK, "air.mp3");
        // The listing request sends the folder path without a trailing slash.
        assertEquals("Classic/Bach", gw.lastForm().get("path"));
        tap(g, "air.mp3");
        waitFor(() -> text(v, R.id.lbllenght).equals("4:0"));
        // Playing sends the folder with a trailing slash and the filename as a path relative to
        // the root.
        assertEquals(Map.of("path", "Classic/Bach/", "filename", "Classic/Bach/air.mp3"), gw.lastForm());
        assertTrue(player().contains("State.Playing,air.mp3"));
        tap(g, BACK);
        waitRows(g, BACK, "Bach", "Mozart.mp3");
        // At the root the back row is gone and the current path is empty again.
        tap(g, BACK);
        waitRows(g, "Pop", "Classic", "intro.mp3");
        assertEquals("", program.MusicCurrentPath);
    }

    @Test
    public void statusStringIntoLabels() {
        MainActivity main = startMain();
        View v = openPlayer(main);
        waitRows(v.findViewById(R.id.gridLocalMusic), "Pop", "Classic", "intro.mp3");
        // nothing loaded: "0,0,50,State.Stopped,-"
        assertEquals("0:0", text(v, R.id.lbltime));
        assertEquals("0:0", text(v, R.id.lbllenght));
        assertEquals("-", text(v, R.id.lblFileName));
        // Volume 50 also comes from the default status.
        assertEquals(50, ((SeekBar) v.findViewById(R.id.seekSound)).getProgress());
        assertFalse(playing(v));

        // another phone left Mozart paused at 65 s of 300, volume 30
        gw.call("/music/api/play", Map.of("path", "Classic/", "filename", "Classic/Mozart.mp3"));
        // Player state is set straight on the gateway, as another phone would; switching to USB
        // and back makes the local tab read the status again.
        gw.call("/music/api/set_time", Map.of("time", "65000"));
        gw.call("/music/api/set_volume", Map.of("volume", "30"));
        gw.call("/music/api/pause", null);
        tab(main, R.id.action_favorites, frag_music_usb.class);
        View v2 = tab(main, R.id.action_recents, frag_music_local.class);
        waitFor(() -> text(v2, R.id.lblFileName).equals("Mozart.mp3"));
        // 65 s shows as "1:5" and 300 s as "5:0"; the seek bar's max is the length in seconds and
        // its progress the current time.
        assertEquals("1:5", text(v2, R.id.lbltime));
        assertEquals("5:0", text(v2, R.id.lbllenght));
        SeekBar time = v2.findViewById(R.id.progressBar);
        assertEquals(300, time.getMax());
        assertEquals(65, time.getProgress());
        assertEquals(30, ((SeekBar) v2.findViewById(R.id.seekSound)).getProgress());
        assertFalse(playing(v2));

        v2.findViewById(R.id.btnPlay).performClick();
        waitFor(() -> playing(v2));
        assertTrue(player().contains("State.Playing,Mozart.mp3"));

        // the tab left behind keeps no clock running
        View v3 = tab(main, R.id.action_favorites, frag_music_usb.class);
        // The USB tab shows the same file, which confirms it has read the status.
        waitFor(() -> text(v3, R.id.lblFileName).equals("Mozart.mp3"));
        String left = text(v2, R.id.lbltime);
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        // While the file plays, the left tab's time label stays frozen for 1.5 s, so its timer
        // stopped when the tab was left.
        assertEquals(left, text(v2, R.id.lbltime));
    }
}
