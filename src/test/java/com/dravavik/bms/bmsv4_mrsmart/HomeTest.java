/*
 * Robolectric tests of the main screen: the startup summaries, login, bottom and landscape
 * navigation, theme switching, favourites, voice commands, elevator and alarm, switching between
 * gateways, and push events from SocketService. Local helpers build a fresh adapter cell after
 * idle(), read a view's ColorDrawable colour, return the fragment in R.id.container once pending
 * transactions have run, and collect the texts of posted notifications. Tests that need push
 * events call startSocket and then wait on the connection indicator colour, on the connection
 * count, or on a notification text. The preference file "bmsv4mrsmart" holds the password and
 * theme that MainActivity reads, so tests write it with commit() before building the activity.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.RecognizerIntent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.BottomBarFragment;
import com.dravavik.bms.bmsv4_mrsmart.Desktop.Frag_rooms;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteSplit;
import com.dravavik.bms.bmsv4_mrsmart.Light.actChangeRGB;
import com.dravavik.bms.bmsv4_mrsmart.Light.actLight;
import com.dravavik.bms.bmsv4_mrsmart.Reports.actReports;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actAddGateway;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actAlarm;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actGateWayList;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actGateway;
import com.dravavik.bms.bmsv4_mrsmart.Setting.frag_setting;
import com.larswerkman.holocolorpicker.ColorPicker;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.User.fragLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gateway.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    @Test
    public void H1_start() {
        // The start shows the selected gateway's name, the light and cooling counts, and a pin and
        // a scenario name somewhere in the window. Once the socket starts, the indicator turns
        // green with exactly one push connection.
        MainActivity main = startMain();
        assertEquals("خانه آزمایشی", text(main, R.id.txtSelectedGateway));
        assertEquals("4 ابزار فعال از 13 ابزار", MainDesktop.lblLight.getText().toString());
        assertEquals("3 ابزار فعال از 5 ابزار", MainDesktop.lblroodati.getText().toString());
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("لوستر سالن"));
        assertTrue(shown.contains("شب بخیر"));
        startSocket();
        waitFor(() -> color(MainDesktop.lnrsocketstatus) == Color.GREEN && gw.pushConnections() == 1);
    }

    @Test
    public void H1_refusedCredentialsShowLogin() {
        // commit() writes synchronously, so the wrong password is stored before MainActivity reads
        // it. Refused credentials then show fragLogin and leave program.Username null.
        app().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof fragLogin);
        assertEquals(null, program.Username);
    }

    // ---------------------------------------------------------------- issue 4: H2-H14

    private static int icon(View v, int id) {
        // The R.drawable id of the image in view v, for comparing against R.drawable constants.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View cell(Activity a, int gridId, int i) {
        // idle() first, so adapter updates from pending replies are applied before the cell is
        // built.
        idle();
        GridView g = a.findViewById(gridId);
        return g.getAdapter().getView(i, null, g);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int color(View v) {
        // Requires a ColorDrawable background; any other drawable makes the cast throw.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static Fragment shown(MainActivity main) {
        // idle() lets pending fragment transactions commit before the container is read.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> notifications() {
        List<String> out = new ArrayList<>();
        // EXTRA_TEXT is read from every posted notification; String.valueOf turns a missing text
        // into "null" instead of throwing.
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            out.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return out;
    }

    private static boolean notified(String text) {
        // A prefix match, so a notification whose text carries more after the expected words still
        // counts.
        return notifications().stream().anyMatch(t -> t.startsWith(text));
    }

    @Test
    public void H2_bottomNavigation() {
        MainActivity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        // Each bottom item must put its own fragment class into the container.
        nav.setSelectedItemId(R.id.action_favorites);
        assertTrue(shown(main) instanceof Frag_rooms);
        nav.setSelectedItemId(R.id.action_recents);
        assertTrue(shown(main) instanceof BottomBarFragment);
        nav.setSelectedItemId(R.id.action_setting);
        assertTrue(shown(main) instanceof frag_setting);
        nav.setSelectedItemId(R.id.action_nearby);
        assertTrue(shown(main) instanceof MainDesktop);
    }

    @Test
    @Config(qualifiers = "land")
    public void H2_landscapeSideButtons() {
        MainActivity main = startMain();
        // The three arrays are parallel. After clicking button i, fragment i is shown, and only
        // label i is visible.
        int[] buttons = {R.id.imgroom, R.id.imgsenario, R.id.imgsettine, R.id.imghome};
        int[] labels = {R.id.lblroom, R.id.lblsenario, R.id.lblsetting, R.id.lblhome};
        Class<?>[] frags = {Frag_rooms.class, BottomBarFragment.class, frag_setting.class, MainDesktop.class};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(frags[i], shown(main).getClass());
            for (int l : labels) assertEquals(l == labels[i], main.findViewById(l).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void H3_theme() {
        MainActivity main = startMain();
        // Theme starts true; the loop finds the theme tile by name and assumes it exists.
        assertTrue(MainActivity.Theme);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_setting);
        idle();
        int i = 0;
        while (!program._gridSetting.get(i).Name.equals("تغییر تم نرم افزار")) i++;
        View tile = cell(main, R.id.gridSetting, i);
        ((GridView) main.findViewById(R.id.gridSetting)).performItemClick(tile, i, i);
        // The tap stores theme "0", finishes the activity and starts a new MainActivity, after
        // which Theme is false.
        assertEquals("0", app().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE).getString("theme", null));
        assertTrue(main.isFinishing());
        next(main, MainActivity.class);
        assertFalse(MainActivity.Theme);
    }

    @Test
    public void H4_login() {
        app().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(main) instanceof fragLogin);
        ((TextView) main.findViewById(R.id.txtUserName)).setText("admin");
        ((TextView) main.findViewById(R.id.txtpassword)).setText("bad");
        main.findViewById(R.id.btnlogin).performClick();
        // Bad credentials keep the login fragment up and show the wrong-credentials toast.
        waitFor(() -> "نام کاربری یا کلمه عبور اشتباه است".equals(toast()));
        assertTrue(shown(main) instanceof fragLogin);
        ((TextView) main.findViewById(R.id.txtpassword)).setText("GATEWAY_PASSWORD");
        main.findViewById(R.id.btnlogin).performClick();
        waitFor(() -> "ورود با موفقیت انجام شد".equals(toast()));
        assertTrue(gw.requests().contains("POST /User/api/Login/"));
        waitFor(() -> shown(main) instanceof MainDesktop && MainDesktop.lblLight.getText().toString().contains("از"));
        // A successful login shows the desktop with its counts and stores the entered password in
        // preferences.
        assertEquals("GATEWAY_PASSWORD", app().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE).getString("password", null));
    }

    @Test
    public void H4_leaveWhileLoggingIn() {
        app().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shown(c.get()) instanceof fragLogin);
        // Crashes are collected from here on. The 500 ms reply delay lets the activity be
        // destroyed while the login is in flight, and the 1200 ms pause lets the late reply arrive
        // after destroy without any crash.
        List<Throwable> crashes = watchCrashes();
        gw.replyDelayMs = 500;
        c.get().findViewById(R.id.btnlogin).performClick();
        c.pause().stop().destroy();
        pause(1200);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void H5_homeSummary() {
        // Pin 102 on and the alarm armed before start make the light count 5 and the alarm tile
        // amber rgb(255,182,42). The desktop also shows 6 favourites and 3 scenarios, with the
        // first scenario named.
        gw.setStatus(102, "1");
        gw.call("/Alarm/api/setstatus", Map.of("IsAlarm", "1"));
        MainActivity main = startMain();
        assertEquals("5 ابزار فعال از 13 ابزار", MainDesktop.lblLight.getText().toString());
        assertEquals("3 ابزار فعال از 5 ابزار", MainDesktop.lblroodati.getText().toString());
        assertEquals(Color.rgb(255, 182, 42), color(MainDesktop.lnrAlarmStatus));
        assertEquals(6, ((GridView) main.findViewById(R.id.gridFavorite)).getAdapter().getCount());
        assertEquals(3, ((GridView) main.findViewById(R.id.gridSenardesktop)).getAdapter().getCount());
        assertEquals("شب بخیر", text(cell(main, R.id.gridSenardesktop, 0), R.id.lblLabel));
    }

    @Test
    public void H6_connectionIndicator() throws Exception {
        startMain();
        startSocket();
        waitFor(() -> color(MainDesktop.lnrsocketstatus) == Color.GREEN);
        // Kept so the test can check that the old socket is closed once the indicator turns red.
        java.net.Socket first = SocketService.socket;
        gw.stop();
        waitFor(() -> color(MainDesktop.lnrsocketstatus) == Color.RED);
        assertTrue(first.isClosed());
        for (int i = 0; i < 10; i++) {   // failed connects keep it red
            Thread.sleep(50);
            idle();
            assertEquals(Color.RED, color(MainDesktop.lnrsocketstatus));
        }
        // With no connection, calling the elevator shows the panel-unreachable toast.
        MainDesktop.lnrAsansor.performClick();
        waitFor(() -> "امکان دسترسی به پنل وجود ندارد".equals(toast()));
    }

    @Test
    public void H7_toggleFavourite() {
        MainActivity main = startMain();
        GridView fav = main.findViewById(R.id.gridFavorite);
        // Favourite 0 is a light: tapping it turns pin 101 off through changerele. Favourite 3 is
        // a valve that goes through changeshir. Icons are polled on fresh cells.
        fav.performItemClick(cell(main, R.id.gridFavorite, 0), 0, 0);
        waitFor(() -> "0".equals(gw.status(101)));
        assertEquals("/Light/api/changerele/", gw.lastPath());
        waitFor(() -> icon(cell(main, R.id.gridFavorite, 0), R.id.imgiconfavorite) == R.drawable.light_off);
        fav.performItemClick(cell(main, R.id.gridFavorite, 3), 3, 3);
        waitFor(() -> "0".equals(gw.status(701)));
        assertEquals("/ShirBarghi/api/changeshir/", gw.lastPath());
        waitFor(() -> icon(cell(main, R.id.gridFavorite, 3), R.id.imgiconfavorite) == R.drawable.valve_off);
    }

    @Test
    public void H8_favouriteRgbAndSplit() {
        MainActivity main = startMain();
        GridView fav = main.findViewById(R.id.gridFavorite);
        fav.performItemClick(cell(main, R.id.gridFavorite, 1), 1, 1);
        actChangeRGB rgb = next(main, actChangeRGB.class);
        ((ColorPicker) rgb.findViewById(R.id.picker)).setColor(Color.BLACK);
        rgb.btnChange_Onclick(null);
        waitFor(() -> "0;0;0".equals(program._gridFavorite[1].tblPackage_Pin.Status));   // the reply reached the app
        assertEquals("0;0;0", gw.status(201));
        rgb.btnCancel_Onclick(null);
        home.pause().resume();
        assertEquals(R.drawable.rgb_off, icon(cell(main, R.id.gridFavorite, 1), R.id.imgiconfavorite));
        fav.performItemClick(cell(main, R.id.gridFavorite, 2), 2, 2);
        ActRemoteSplit split = next(main, ActRemoteSplit.class);
        split.btntpower_click(null);
        // Power off on the favourite split sends "0", with the success toast.
        split.btnOKIR_click(null);
        waitFor(() -> "0".equals(program._gridFavorite[2].tblPackage_Pin.Status) && "تغییرات با موفقیت اعمال گردید".equals(toast()));
        assertEquals("0", gw.status(401));
        split.btnCansIR_click(null);
        home.pause().resume();
        assertEquals(R.drawable.split_off, icon(cell(main, R.id.gridFavorite, 2), R.id.imgiconfavorite));
    }

    private static void say(MainActivity main, String words) {
        // Clicking the microphone must start a speech-recognition intent; the heard text is then
        // returned as a one-element result list with RESULT_OK.
        main.findViewById(R.id.imgsound).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> heard = new ArrayList<>(List.of(words));
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
    }

    @Test
    public void H9_voiceCommands() {
        MainActivity main = startMain();
        // A light name followed by the on word turns pin 103 on, and the count rises to 5.
        say(main, "چراغ خواب روشن");
        waitFor(() -> MainDesktop.lblLight.getText().toString().startsWith("5 "));
        assertEquals("1", gw.status(103));
        assertEquals("اجرای دستور روشنایی", text(main, R.id.txtSoundDesc));
        // The off command posts the name and status "0" as its form, and the count falls to 4.
        say(main, "لوستر سالن خاموش");
        waitFor(() -> MainDesktop.lblLight.getText().toString().startsWith("4 "));
        assertEquals(Map.of("text", "لوستر سالن", "status", "0"), gw.lastForm());
        // The scenario phrase goes to runsenario, and the scenario's effect raises the light count
        // back to 5.
        say(main, "سناریو ورود به خانه");
        waitFor(() -> MainDesktop.lblLight.getText().toString().startsWith("5 "));
        assertEquals("/sounddetection/api/runsenario/", gw.lastPath());
        assertEquals("اجرای سناریو", text(main, R.id.txtSoundDesc));
        // Unknown phrases, whether two words or one, show command-not-found and send no request at
        // all.
        int sent = gw.requests().size();
        say(main, "سلام دنیا");
        assertEquals("دستور یافت نشد", text(main, R.id.txtSoundDesc));
        say(main, "سلام");
        assertEquals("دستور یافت نشد", text(main, R.id.txtSoundDesc));
        assertEquals(sent, gw.requests().size());
    }

    @Test
    public void H10_elevator() {
        startMain();
        startSocket();
        // The elevator call shows its toast at once, and the arrival notification comes later over
        // the push socket.
        MainDesktop.lnrAsansor.performClick();
        waitFor(() -> "آسانسور احضار شد".equals(toast()));
        waitFor(() -> notified("آسانسور به طبقه ی شما رسید"));
    }

    @Test
    public void H11_alarmFromHome() {
        MainActivity main = startMain();
        // The alarm tile is red while disarmed.
        assertEquals(Color.RED, color(MainDesktop.lnrAlarmStatus));
        MainDesktop.lnrAlarm.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).peekNextStartedActivity();
        actAlarm alarm = next(main, actAlarm.class);
        ((Switch) alarm.findViewById(R.id.chkAlarm)).setChecked(true);
        alarm.btnok_click(null);
        waitFor(alarm::isFinishing);
        // The regex extracts the single IsAlarm character from the getstatus JSON, which confirms
        // the switch was saved.
        assertEquals("1", gw.call("/Alarm/api/getstatus", null).replaceAll(".*\"IsAlarm\":\"(.)\".*", "$1"));
        // Handing the alarm screen's result back to main repaints the tile amber.
        shadowOf(main).receiveResult(started, shadowOf(alarm).getResultCode(), null);
        assertEquals(Color.rgb(255, 182, 42), color(MainDesktop.lnrAlarmStatus));
    }

    @Test
    public void H12_gateways() throws Exception {
        // A second Gateway on ports 8180 and 8183 with pin 101 off, so the switch can be seen as 3
        // lights on instead of 4.
        Gateway gw2 = new Gateway();
        try {
            gw2.start(8180);
            gw2.startPush(8183);
            gw2.setStatus(101, "0");
            MainActivity main = startMain();
            ServiceController<SocketService> socket = startSocket();
            main.findViewById(R.id.btnaddgateway).performClick();
            actAddGateway add = next(main, actAddGateway.class);
            // Saving with no name is refused with a toast.
            add.btnSave_click(null);
            assertEquals("نام گیت وی انتخاب نشده است", toast());
            int[] ids = {R.id.txtname, R.id.txtlocalip, R.id.txtptpip, R.id.txtlocalport, R.id.txtptpport};
            String[] values = {"ویلا", "127.0.0.1", "127.0.0.1", "80", "8180"};
            for (int i = 0; i < ids.length; i++) ((TextView) add.findViewById(ids[i])).setText(values[i]);
            ((RadioButton) add.findViewById(R.id.radinternet)).setChecked(true);
            add.btnSave_click(null);
            assertTrue(add.isFinishing());

            main.findViewById(R.id.btn_gatewaysetting).performClick();
            actGateWayList list = next(main, actGateWayList.class);
            assertEquals(2, ((GridView) list.findViewById(R.id.gridgateway)).getAdapter().getCount());
            // The list shows both gateways: the current one with no colour filter, the other
            // tinted.
            assertEquals(null, ((ImageView) cell(list, R.id.gridgateway, 0).findViewById(R.id.imgicon)).getColorFilter());
            assertNotNull(((ImageView) cell(list, R.id.gridgateway, 1).findViewById(R.id.imgicon)).getColorFilter());
            GridView g = list.findViewById(R.id.gridgateway);
            g.performItemClick(cell(list, R.id.gridgateway, 1), 1, 1);
            actGateway edit = next(list, actGateway.class);
            assertEquals("ویلا", text(edit, R.id.txtname));
            // Making the new gateway the default restarts MainActivity against it, and its lights
            // show 3 of 13.
            edit.btnDefault_click(null);

            MainActivity main2 = next(edit, MainActivity.class);
            assertEquals("ویلا", text(main2, R.id.txtSelectedGateway));
            waitFor(() -> MainDesktop.lblLight.getText().toString().contains("از"));
            assertEquals("3 ابزار فعال از 13 ابزار", MainDesktop.lblLight.getText().toString());
            assertEquals("127.0.0.1:8180", program.ip);
            // The service is restarted with the intent the switch queued, and it must connect to
            // the second gateway's push port.
            socket.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
            waitFor(() -> gw2.pushConnections() > 0);
        } finally {
            // Stopped in finally so the second gateway's ports are freed even when an assertion
            // fails.
            gw2.stop();
        }
    }

    @Test
    public void H13_pushStatusAndEvents() {
        MainActivity main = startMain();
        // The lights screen is opened before the socket starts, so later push updates must redraw
        // an open grid.
        main.findViewById(R.id.lnrlighting).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        actLight lights = next(main, actLight.class);
        // Two scenarios run before the socket connects. On connect the backlog gives one
        // two-message notification and stores lastid "2".
        gw.call("/Senario/api/execsenario", Map.of("id", "1"));
        gw.call("/Senario/api/execsenario", Map.of("id", "2"));
        startSocket();
        waitFor(() -> notified("شما 2 پیام جدید دارید."));
        assertEquals("2", app().getSharedPreferences("bmsv4socket", Context.MODE_PRIVATE).getString("lastid", null));
        int p = 0;
        while (program._gridPackagePin.get(p).id != 102) p++;
        final int at = p;
        // A live status change for pin 102 redraws its cell as on, with tag "102,1".
        gw.setStatus(102, "1");
        waitFor(() -> icon(cell(lights, R.id.gridLight, at), R.id.imgicon) == R.drawable.light_on);
        assertEquals("102,1", cell(lights, R.id.gridLight, at).findViewById(R.id.lblLabel).getTag());
        // Arming the alarm and running a scenario while connected each give their own
        // notification.
        gw.call("/Alarm/api/setstatus", Map.of("IsAlarm", "1"));
        waitFor(() -> notified("سیستم اعلام سرقت فعال شد"));
        gw.call("/Senario/api/execsenario", Map.of("id", "1"));
        waitFor(() -> notified("سناریو اجرا شد"));
    }

    @Test
    public void H14_reportsFromNotification() throws Exception {
        startMain();
        SocketService service = startSocket().get();
        // The service's foreground notification opens the reports screen. It lists 3 reports, and
        // the first label shows its time and date in brackets.
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        actReports reports = nextFromApp(actReports.class);
        waitFor(() -> ((GridView) reports.findViewById(R.id.gridReports)).getAdapter() != null);
        assertEquals(3, ((GridView) reports.findViewById(R.id.gridReports)).getAdapter().getCount());
        assertEquals("دزدگیر ( 09:15  2024/01/02 )", text(cell(reports, R.id.gridReports, 0), R.id.lblLabel));
    }
}
