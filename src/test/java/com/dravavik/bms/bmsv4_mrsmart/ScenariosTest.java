/*
 * Drives the scenario screens end to end under Robolectric against the test gateway gw inherited
 * from AppTest. The tests cover listing scenarios on the home tab, creating timed, sensor-event
 * and manual ones, editing, deleting and running them, and the toasts shown when the gateway
 * refuses a request or the login fails. Each test starts MainActivity and opens child screens
 * through the static helpers at the end, which find grid cells by their shown text. back() then
 * hands each finished screen's result to its parent. Saved forms are read from gw.lastForm() and
 * gw.lastPath(), so those checks must come right after the save that produced them.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteSplit;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteTv;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.actRemoteIROther;
import com.dravavik.bms.bmsv4_mrsmart.Light.actChangeRGB;
import com.dravavik.bms.bmsv4_mrsmart.Light.actLight;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectPinSenario;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectSensor;
import com.dravavik.bms.bmsv4_mrsmart.Senario.ActAddCommand;
import com.dravavik.bms.bmsv4_mrsmart.Senario.ActManageSenario;
import com.dravavik.bms.bmsv4_mrsmart.Senario.actAddSenario;
import com.dravavik.bms.bmsv4_mrsmart.Senario.actExecuteSenario;
import com.dravavik.bms.bmsv4_mrsmart.Senario.actRemoveCommand;
import com.dravavik.bms.bmsv4_mrsmart.Termoostat.actTermoostat;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScenariosTest extends AppTest {

    /**
     * Checks two scenarios as the list renders them: a timed one shows hour:minute and a
     * seven-character day mask, here all ones, and an event one shows its sensor's name in place
     * of the time.
     */
    @Test
    public void S1_list() {
        MainActivity main = startMain();
        scenarios(main);
        // Texts are gathered from the whole window, so the check does not depend on which view
        // holds them.
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("شب بخیر"));
        assertTrue(shown.contains("ساعت : 23:30 در روزهای : 1111111"));
        assertTrue(shown.contains("اجرا به صورت دستی توسط کاربر"));
        assertTrue(shown.contains("رویداد : چشمی راهرو در روزهای : 1111111"));
    }

    /**
     * Covers three ways the scenarios tab can fail to load: a 500 status, a rejected password, and
     * a slow reply that arrives after the home activity is gone.
     */
    @Test
    public void S1_listRefusedOrLeft() {
        MainActivity main = startMain();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        gw.errorStatus = 500;
        tabs.setSelectedItemId(R.id.action_recents);
        waitFor(() -> "امکان دسترسی به پنل وجود ندارد".equals(toast()));
        gw.errorStatus = 0;
        program.password = "wrong";
        // Leaving for settings and coming back selects the scenarios tab anew, so it requests the
        // list again with the wrong password.
        tabs.setSelectedItemId(R.id.action_setting);
        tabs.setSelectedItemId(R.id.action_recents);
        waitFor(() -> "در دریافت اطلاعات خطای رخ داده است".equals(toast()));
        // Crash watching starts before the delayed request, so anything thrown by its late reply
        // is caught.
        List<Throwable> crashes = watchCrashes();
        gw.replyDelayMs = 500;
        tabs.setSelectedItemId(R.id.action_setting);
        tabs.setSelectedItemId(R.id.action_recents);
        home.pause().stop().destroy();
        // Waiting 1200 ms outlasts the 500 ms reply delay, so the reply lands after destroy().
        pause(1200);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void S2_createTimed() {
        MainActivity main = startMain();
        actAddSenario a = add(main, "صبح بخیر");
        a.btnGetdate_click(null);
        // Pending fragment transactions must run first, or the dialog is not attached yet and the
        // lookup by tag finds nothing.
        a.getFragmentManager().executePendingTransactions();
        // The time dialog is registered under the tag "Datepickerdialog", although it picks a
        // time.
        TimePickerDialog t = (TimePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        t.getHourPicker().setValue(7);
        t.getMinutePicker().setValue(5);
        ((AlertDialog) t.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Hour and minute are joined without zero padding: 7 and 5 give "7:5", and the form sends
        // the same string.
        assertEquals("7:5", text(a, R.id.txtTime));
        ((CheckBox) a.findViewById(R.id.chk0)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.chk3)).setChecked(true);
        ActAddCommand c = addCommands(a, "لوستر سالن", "نوار RGB سالن", "پرده سالن");
        GridView rows = c.findViewById(R.id.gridtools);
        tap(rows, row(rows, "لوستر سالن"));                 // a relay command toggles روشن -> خاموش
        c.btnok_click(null);
        back(a, c);
        // Three commands were picked, yet the grid counts 4, because position 0 is the add entry
        // that addCommands taps.
        assertEquals(4, ((GridView) a.findViewById(R.id.gridCommand)).getAdapter().getCount());
        a.btnSave_click(null);
        // Saving is asynchronous, so the test waits for the screen to finish before it reads the
        // toast and the form.
        waitFor(a::isFinishing);
        assertEquals("عملیات با موفقیت انجام شد", toast());
        Map<String, String> f = gw.lastForm();
        assertEquals("/Senario/api/savesenario", gw.lastPath());
        assertEquals("7:5", f.get("time"));
        assertEquals("0", f.get("mode"));
        // One character per checkbox in order: chk0 and chk3 checked give 1 at positions 0 and 3,
        // so "1001000".
        assertEquals("1001000", f.get("dayweek"));
        // A timed scenario sends the literal string "null" as its sensor id.
        assertEquals("null", f.get("sensorid"));
        // Pin commands have three comma-separated fields each. They are joined by "|" and the list
        // ends in "|0". The toggled lamp carries خاموش in its third field. The curtain is sent
        // separately in packCommand.
        assertEquals("101,0,خاموش|201,0;0;0,خاموش|0", f.get("packpin"));
        assertEquals("6,1,بستن پرده|0", f.get("packCommand"));
        // Returning to MainActivity reloads the scenario list, which now holds the new entry.
        resume();
        List<String> shown = cells(main.findViewById(R.id.gridSenario));
        assertTrue(shown.contains("صبح بخیر"));
        assertTrue(shown.contains("ساعت : 7:5 در روزهای : 1001000"));
    }

    @Test
    public void S2_createEventWithSensorAndEditors() {
        MainActivity main = startMain();
        actAddSenario a = add(main, "ورود از درب");
        ((Spinner) a.findViewById(R.id.spnsenMode)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnrSensor).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lnrTime).getVisibility());
        // Registers another input device directly on the gateway, so the sensor picker shows it at
        // position 4.
        gw.call("/InputDevice/api/newdevice", Map.of("mode", "11"));
        assertEquals("سنسور تشخیص حرکت (دستگاه 5 )", pickSensor(a, 4));
        // A second pick replaces the first; the form later sends the sensor id 3 of this one.
        assertEquals("مگنت درب و پنجره (مگنت درب ورودی )", pickSensor(a, 2));
        ((CheckBox) a.findViewById(R.id.chk6)).setChecked(true);

        // Each of these devices opens its own editor screen when tapped, unlike the relay, which
        // toggles in place.
        ActAddCommand c = addCommands(a, "RGB اتاق خواب", "ترموستات سالن", "کولر گازی سالن", "تلویزیون", "سینمای خانگی");
        GridView rows = c.findViewById(R.id.gridtools);
        tap(rows, 0);
        actChangeRGB rgb = next(c, actChangeRGB.class);
        rgb.getWindow().getDecorView().findViewWithTag("0000FF").performClick();   // fixed colour blue
        back(c, rgb);
        tap(rows, 1);
        actTermoostat th = next(c, actTermoostat.class);
        th.btnInc_click(null);
        th.btnMode_click(null);
        th.btnOKIR_click(null);
        back(c, th);
        tap(rows, 2);
        ActRemoteSplit split = next(c, ActRemoteSplit.class);
        split.btntpower_click(null);
        split.btntempin_click(null);
        split.btnOKIR_click(null);
        back(c, split);
        tap(rows, 3);
        ActRemoteTv tv = next(c, ActRemoteTv.class);
        tv.getWindow().getDecorView().findViewWithTag("14").performClick();
        back(c, tv);
        tap(rows, 4);
        actRemoteIROther other = next(c, actRemoteIROther.class);
        other.getWindow().getDecorView().findViewWithTag("3").performClick();
        back(c, other);
        c.btnok_click(null);
        back(a, c);

        a.btnSave_click(null);
        waitFor(a::isFinishing);
        Map<String, String> f = gw.lastForm();
        assertEquals("1", f.get("mode"));
        // The id comes from the last sensor picked, not the first.
        assertEquals("3", f.get("sensorid"));
        assertEquals("0000001", f.get("dayweek"));
        // An event scenario sends an empty time.
        assertEquals("", f.get("time"));
        // With no non-pin commands, packCommand holds only the closing "0".
        assertEquals("0", f.get("packCommand"));
        // Editor entries repeat their value as the third field in place of a label. The blue tag
        // "0000FF" becomes the channels 0;0;255.
        assertEquals("202,0;0;255,حالت خودکار|301,1;26;1,1;26;1|401,2,2|402,14,14|403,3,3|0", f.get("packpin"));
        resume();
        assertTrue(cells(main.findViewById(R.id.gridSenario)).contains("رویداد : مگنت درب ورودی در روزهای : 0000001"));
    }

    /**
     * Saving checks, in order, the name, the time, the days, a sensor in event mode, and at least
     * one command. Each failing check shows its toast and stops before any request.
     */
    @Test
    public void S2_saveChecksAndManualPacking() {
        MainActivity main = startMain();
        actAddSenario a = add(main, "");
        a.btnSave_click(null);
        assertEquals("نام سناریو وارد نشده است", toast());
        ((EditText) a.findViewById(R.id.txtSenarioName)).setText("آبیاری");
        a.btnSave_click(null);
        assertEquals("ساعت اجرا وارد نشده است", toast());
        // Calls the time callback directly instead of going through the dialog.
        a.onTimeSet(null, 21, 0);
        a.btnSave_click(null);
        assertEquals("هیچ روزی جهت اجرا انتخاب نشده است", toast());
        ((CheckBox) a.findViewById(R.id.chk2)).setChecked(true);
        ((Spinner) a.findViewById(R.id.spnsenMode)).setSelection(1);
        idle();
        a.btnSave_click(null);
        assertEquals("هیچ سنسوری انتخاب نشده است", toast());
        ((Spinner) a.findViewById(R.id.spnsenMode)).setSelection(2);
        idle();
        a.btnSave_click(null);
        assertEquals("هیج دستوری ثبت نشده است", toast());
        // None of the five refused saves reached the gateway.
        assertFalse(gw.requests().stream().anyMatch(r -> r.contains("savesenario")));

        ActAddCommand c = addCommands(a, "شیر آب اصلی", "شیر باغچه");
        GridView rows = c.findViewById(R.id.gridtools);
        tap(rows, 1);                                        // a valve command toggles بستن -> باز کردن
        c.btnok_click(null);
        back(a, c);
        ((EditText) a.findViewById(R.id.txtDelay)).setText("20");   // under 30 seconds: no delay
        a.btnSave_click(null);
        waitFor(a::isFinishing);
        Map<String, String> f = gw.lastForm();
        assertEquals("2", f.get("mode"));
        assertEquals("0", f.get("delay"));
        // Both valves go to packCommand with their toggled labels, and packpin is left with only
        // "0".
        assertEquals("7,1,بستن شیر|10,0,باز کردن شیر|0", f.get("packCommand"));
        assertEquals("0", f.get("packpin"));
    }

    /**
     * A long tap opens the manage screen filled from the chosen scenario. The test edits and saves
     * it, then deletes a second scenario.
     */
    @Test
    public void S3_editRemoveCommandAndDelete() {
        MainActivity main = startMain();
        GridView list = scenarios(main);
        longTap(list, row(list, "شب بخیر"));
        ActManageSenario m = next(main, ActManageSenario.class);
        assertEquals("شب بخیر", text(m, R.id.txtSenarioName));
        assertEquals("23:30", text(m, R.id.txtTime));
        assertTrue(((CheckBox) m.findViewById(R.id.chk6)).isChecked());
        GridView cmds = m.findViewById(R.id.gridCommand);
        // Three commands plus the add entry at position 0.
        assertEquals(4, cmds.getAdapter().getCount());
        // Position 1 is the first command; tapping it opens the removal screen for that command.
        tap(cmds, 1);
        actRemoveCommand r = next(m, actRemoveCommand.class);
        assertEquals("لوستر سالن", text(r, R.id.devid));
        assertEquals("خاموش", text(r, R.id.devName));
        r.btnok_click(null);
        back(m, r);
        assertEquals(3, cmds.getAdapter().getCount());
        ((EditText) m.findViewById(R.id.txtSenarioName)).setText("شب آرام");
        m.btnSave_click(null);
        waitFor(m::isFinishing);
        assertEquals("عملیات با موفقیت انجام شد", toast());
        Map<String, String> f = gw.lastForm();
        assertEquals("/Senario/api/editsenario", gw.lastPath());
        assertEquals("1", f.get("id"));
        assertEquals("23:30", f.get("time"));
        // After the lamp entry is removed, one pin entry is left.
        assertEquals("102,0,خاموش|0", f.get("packpin"));
        assertEquals("6,1,بستن پرده|0", f.get("packCommand"));
        resume();
        assertTrue(cells(list).contains("شب آرام"));

        longTap(list, row(list, "ورود به خانه"));
        ActManageSenario d = next(main, ActManageSenario.class);
        d.btndel_click(null);
        waitFor(d::isFinishing);
        assertEquals("/Senario/api/remsenario", gw.lastPath());
        resume();
        List<String> shown = cells(list);
        assertFalse(shown.contains("ورود به خانه"));
        // Deleting one scenario leaves the others in place.
        assertTrue(shown.contains("هشدار حرکت"));
    }

    /**
     * Runs a scenario from the home strip once the socket link is up, then checks that the pin
     * states change and that a notification is posted.
     */
    @Test
    public void S4_runFromHomeStrip() {
        MainActivity main = startMain();
        startSocket();
        // The home screen's socket status view turns green once the connection is open, so the
        // test waits for that colour.
        waitFor(() -> ((ColorDrawable) MainDesktop.lnrsocketstatus.getBackground()).getColor() == Color.GREEN);
        GridView strip = main.findViewById(R.id.gridSenardesktop);
        tap(strip, 0);
        actExecuteSenario x = next(main, actExecuteSenario.class);
        assertEquals("شب بخیر", text(x, R.id.devName));
        assertEquals("3", text(x, R.id.devMac));
        x.btnok_click(null);
        waitFor(x::isFinishing);
        assertEquals("سناریو انتحابی با موفقیت اجرا گردید", toast());
        assertEquals("/Senario/api/execsenario", gw.lastPath());
        // Pin states as the gateway holds them after the run.
        assertEquals("0", gw.status(101));
        assertEquals("1", gw.status(601));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("سناریو اجرا شد")));

        main.findViewById(R.id.lnrlighting).performClick();           // the lights list shows the chandelier off
        // The lights screen starts only after its data arrives, so the test waits for the start
        // before taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        actLight l = next(main, actLight.class);
        GridView lights = l.findViewById(R.id.gridLight);
        // A fresh cell is built for the chandelier row, and its icon's source resource is
        // compared.
        View cell = lights.getAdapter().getView(row(lights, "لوستر سالن"), null, lights);
        assertEquals(R.drawable.light_off, shadowOf(((ImageView) cell.findViewById(R.id.imgicon)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Opens the execute, manage and add screens together, then makes each send fail in turn. Every
     * failure must leave its screen open, and the manage screen must still save once the gateway
     * recovers.
     */
    @Test
    public void S5_failedRepliesKeepScreensOpen() {
        MainActivity main = startMain();
        // Kept so the real password can be restored after the loop.
        String password = program.password;
        tap(main.findViewById(R.id.gridSenardesktop), 0);
        actExecuteSenario x = next(main, actExecuteSenario.class);
        GridView list = scenarios(main);
        longTap(list, row(list, "شب بخیر"));
        ActManageSenario m = next(main, ActManageSenario.class);
        actAddSenario a = add(main, "آبیاری");
        a.onTimeSet(null, 21, 0);
        ((CheckBox) a.findViewById(R.id.chk2)).setChecked(true);
        ActAddCommand c = addCommands(a, "لوستر سالن", "ترموستات سالن");
        GridView rows = c.findViewById(R.id.gridtools);         // a pick no command fits takes none from the pick before it
        // Only the thermostat's own cell, positions [row, row + 1), is searched for روشن.
        assertFalse(cells(rows, row(rows, "ترموستات سالن"), row(rows, "ترموستات سالن") + 1).contains("روشن"));
        c.btnok_click(null);
        back(a, c);
        Activity[] screens = {x, m, a};
        Runnable[] sends = {() -> x.btnok_click(null), () -> m.btnSave_click(null), () -> a.btnSave_click(null)};
        // For i = 0..2 each screen sends with status 500. For i = 3 the password is wrong and the
        // execute screen still shows the refused text. For i = 4 and 5 the manage and add screens
        // show the error text.
        for (int i = 0; i < 6; i++) {
            gw.errorStatus = i < 3 ? 500 : 0;                   // an error status, then the wrong-credentials text
            if (i == 3) program.password = "wrong";
            // Clearing earlier toasts makes the wait below see only the one from this send.
            org.robolectric.shadows.ShadowToast.reset();
            sends[i % 3].run();
            waitFor(() -> toast() != null);
            assertEquals(i <= 3 ? "دسترسی امکان پذیر نیست" : "در دریافت اطلاعات خطای رخ داده است", toast());
            assertFalse(screens[i % 3].isFinishing());
        }
        program.password = password;
        gw.errorStatus = 500;                                    // the device list of the command picker
        org.robolectric.shadows.ShadowToast.reset();
        // Tapping the add entry again opens a second command screen on top of the add screen.
        tap(a.findViewById(R.id.gridCommand), 0);
        ActAddCommand more = next(a, ActAddCommand.class);
        more.btnaddDargah_click(null);
        next(more, actSelectPinSenario.class);
        waitFor(() -> toast() != null);
        assertEquals("دسترسی امکان پذیر نیست", toast());
        gw.errorStatus = 0;
        // The manage screen stayed open through its failures, so the same screen can save now.
        m.btnSave_click(null);
        waitFor(m::isFinishing);
        assertEquals("عملیات با موفقیت انجام شد", toast());
    }

    /** Home → Scenarios tab (portrait bottom navigation), waiting for the list from the gateway. */
    static GridView scenarios(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_recents);
        // The grid exists only once the tab is shown, and its adapter is set only after the list
        // arrives, so the test waits for both.
        waitFor(() -> main.findViewById(R.id.gridSenario) != null && ((GridView) main.findViewById(R.id.gridSenario)).getAdapter() != null);
        return main.findViewById(R.id.gridSenario);
    }

    /** Scenarios tab → add → actAddSenario with the name typed. */
    static actAddSenario add(MainActivity main, String name) {
        scenarios(main);
        main.findViewById(R.id.lnrAddPackage).performClick();
        actAddSenario a = next(main, actAddSenario.class);
        ((EditText) a.findViewById(R.id.txtSenarioName)).setText(name);
        return a;
    }

    /** Commands row "add" → ActAddCommand → add devices → actSelectPinSenario: picks the named devices and saves. */
    static ActAddCommand addCommands(Activity parent, String... names) {
        // Position 0 of the commands grid is the add entry.
        tap(parent.findViewById(R.id.gridCommand), 0);
        ActAddCommand c = next(parent, ActAddCommand.class);
        c.btnaddDargah_click(null);
        actSelectPinSenario p = next(c, actSelectPinSenario.class);
        GridView pins = p.findViewById(R.id.gridIcon);
        waitFor(() -> pins.getAdapter() != null);
        // Each name is tapped once, at the first cell that shows it.
        for (String n : names) tap(pins, row(pins, n));
        p.btnSave_click(null);
        back(c, p);
        return c;
    }

    /** Sensor picker of the scenario screen: taps the sensor at the position and returns the sensor line shown. */
    static String pickSensor(actAddSenario a, int position) {
        a.btnSelSensor_click(null);
        // The picker is started asynchronously, so the test waits until it has been started before
        // taking it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        actSelectSensor s = next(a, actSelectSensor.class);
        tap(s.findViewById(R.id.gridLight), position);
        back(a, s);
        return text(a, R.id.txtSensor);
    }

    /** The result of a finished screen handed back to the screen that started it. */
    static void back(Activity parent, Activity child) {
        // Only a finished screen has a result to hand back.
        assertTrue(child.isFinishing());
        // The child's own intent stands in as the request, and its result code and data are passed
        // to the parent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The user comes back to MainActivity from the screens it started. */
    void resume() {
        // Pausing and resuming the home controller runs MainActivity's resume path, which reloads
        // what it shows.
        home.pause().resume();
        idle();
    }

    static void tap(GridView g, int i) {
        idle();
        // A new cell view is built for the position, and the position doubles as the item id;
        // idling before and after lets pending work run.
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        idle();
    }

    static void longTap(GridView g, int i) {
        idle();
        // The long-click listener is called directly, so the grid must have one set.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(i, null, g), i, i);
        idle();
    }

    /** Position of the grid cell that shows the text. */
    static int row(GridView g, String text) {
        // Cells are tried in order, and the first one that contains the text wins.
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (cells(g, i, i + 1).contains(text)) return i;
        throw new AssertionError("no cell " + text);
    }

    /** Texts of every cell of a grid, scrolled into view or not. */
    static List<String> cells(GridView g) {
        return cells(g, 0, g.getAdapter().getCount());
    }

    /**
     * Covers the half-open range [from, to) of adapter positions, building each cell without
     * scrolling.
     */
    static List<String> cells(GridView g, int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i < to; i++) collect(g.getAdapter().getView(i, null, g), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // Walks the view tree depth first; a view counts once as a TextView and is then searched
        // as a group if it is one.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
