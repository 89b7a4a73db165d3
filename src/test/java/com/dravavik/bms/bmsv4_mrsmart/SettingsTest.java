/*
 * Exercises the settings tiles of MainActivity under Robolectric against the test gateway. The
 * tiles are date and time with Persian-to-Gregorian conversion, network, access point, module
 * activation, alarm, P2P, license, GPIO, SIM card, update, users, Wi-Fi accessories and reboot,
 * plus their failure toasts. The field main holds one MainActivity per test: tap() starts it on
 * first use and switches to the settings tab, so every later tile lookup in that test reuses it. A
 * typical test opens a tile's screen, edits fields through the small helpers and saves. It then
 * reads the change back with a direct gateway call to see what was stored.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Help.actHelp;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Alarm;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actAlarm;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actConnectToWifi;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actDateTime;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actHelpSMS;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actLicense;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actNetwork;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actPTP;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actRebootConfirm;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actSimCard;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actWifiAccessory;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actWifiList;
import com.dravavik.bms.bmsv4_mrsmart.User.actAddUser;
import com.dravavik.bms.bmsv4_mrsmart.User.actManageUser;
import com.dravavik.bms.bmsv4_mrsmart.User.actUser;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.time.TimePickerDialog;
import com.tomerrosenfeld.customanalogclockview.CustomAnalogClock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * Null until the first tap() in a test, then reused by every later tile lookup in that test.
     */
    MainActivity main;

    /** Home → Settings tab → taps the tile with this label (tiles are found by label, not by place). */
    void tap(String label) {
        // Started lazily so tests that open several tiles, or the same tile again, share one home
        // screen.
        if (main == null) {
            main = startMain();
            ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_setting);
            idle();
        }
        GridView grid = main.findViewById(R.id.gridSetting);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            // The label must match exactly; the first tile that matches is clicked.
            if (((TextView) v.findViewById(R.id.lblLabel)).getText().toString().equals(label)) {
                grid.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** The screen the tile opens (after its request to the gateway, if it makes one). */
    <T extends Activity> T tile(String label, Class<T> cls) {
        tap(label);
        // peekNextStartedActivity only looks, so the intent is still there for next() to take.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, cls);
    }

    /**
     * Works for both EditText and plain TextView fields, since EditText is a TextView.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * CompoundButton covers both checkboxes and switches.
     */
    static void check(Activity a, int id, boolean on) {
        ((CompoundButton) a.findViewById(id)).setChecked(on);
    }

    static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    static void waitToast(String t) {
        // The toast text must match exactly, not just contain the string.
        waitFor(() -> t.equals(toast()));
    }

    static String get(String path) {
        // Sends an empty form, for reading state back from the gateway.
        return gw.call(path, Map.of());
    }

    static void ok(android.app.DialogFragment f) {
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's callback update the screen before the test reads it.
        idle();
    }

    /** Picks a Persian date (month 0 = Farvardin) in the screen's date dialog. */
    static void pickDate(actDateTime a, int y, int m, int d) {
        a.btnGetDate_click(null);
        idle();
        // The date dialog uses the same tag as the time dialog.
        DatePickerDialog p = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        p.getYearPicker().setValue(y);
        p.getMonthPicker().setValue(m);
        p.getDayPicker().setValue(d);
        ok(p);
    }

    @Test
    public void T1_dateTime() {
        actDateTime a = tile("تاریخ و زمان", actDateTime.class);
        // Automatic update starts on, which hides the manual date row until it is unchecked.
        assertTrue(checked(a, R.id.IsAuto));
        assertEquals(View.GONE, a.findViewById(R.id.lnrDate).getVisibility());
        check(a, R.id.IsAuto, false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnrDate).getVisibility());
        // Month 0 = Farvardin, so this is 1 Farvardin 1403. It is shown as a Wednesday and sent as
        // 2024-03-20.
        pickDate(a, 1403, 0, 1);
        assertEquals("چهارشنبه 1 فروردین 1403", text(a, R.id.txtdate));
        a.btnGetTime_click(null);
        idle();
        TimePickerDialog t = (TimePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        t.getHourPicker().setValue(12);
        t.getMinutePicker().setValue(5);
        ok(t);
        // Five minutes on the dial is 5 × 6 = 30 degrees.
        assertEquals(30f, ((CustomAnalogClock) a.findViewById(R.id.analog_clock)).getMinuteHandAngle(), 0.01);
        a.btnOK_click(null);
        waitFor(a::isFinishing);
        Map<String, String> f = gw.lastForm();
        assertEquals("/DateTime/api/savechange/", gw.lastPath());
        // The month is padded to two digits ("03") but the minute is not ("5"). IsAutoUpdate is
        // false because the box was unchecked.
        assertEquals(List.of("2024", "03", "20", "12", "5", "false"),
                List.of(f.get("year"), f.get("month"), f.get("day"), f.get("hour"), f.get("minute"), f.get("IsAutoUpdate")));
        String now = get("/DateTime/api/getdatetime/");
        // The gateway stores the month as the number 3, without the padding of the form.
        assertTrue(now, now.contains("\"year\":2024,\"month\":3,\"day\":20,\"hour\":12,\"minute\":5"));
    }

    @Test
    public void T1_persianGregorian() {
        // {Persian y, m (0-based), d, Gregorian date sent, how the screen shows that gateway date when reopened}
        String[][] cases = {{"1403", "11", "30", "2025-03-20", "پنجشنبه 30 اسفند 1403"}, {"1404", "0", "1", "2025-03-21", "جمعه 1 فروردین 1404"},
                {"1399", "11", "30", "2021-03-20", "شنبه 30 اسفند 1399"}, {"1402", "9", "11", "2024-01-01", "دوشنبه 11 دی 1402"},
                {"1403", "6", "1", "2024-09-22", "یکشنبه 1 مهر 1403"}};
        for (String[] c : cases) {
            // Saving finishes the screen, so the tile is opened again for each case.
            actDateTime a = tile("تاریخ و زمان", actDateTime.class);
            check(a, R.id.IsAuto, false);
            pickDate(a, Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
            a.btnOK_click(null);
            waitFor(a::isFinishing);
            // The cases include the last day of a Persian year and the first of the next
            // (2025-03-20, 2025-03-21). They also include 11 Dey 1402, which falls on a Gregorian
            // new year, 2024-01-01.
            assertEquals(c[3], gw.lastForm().get("year") + "-" + gw.lastForm().get("month") + "-" + gw.lastForm().get("day"));
            // Reopening shows the date read back from the gateway, with its weekday.
            assertEquals(c[4], text(tile("تاریخ و زمان", actDateTime.class), R.id.txtdate));
        }
    }

    @Test
    public void T2_network() {
        actNetwork a = tile("شبکه", actNetwork.class);
        // Fields are filled from the gateway when the screen opens.
        assertEquals("255.255.255.0", text(a, R.id.txtnetmask));
        assertEquals("SmartHome", text(a, R.id.txtssid));
        assertEquals("192.168.50.100", text(a, R.id.txtdhcpend));
        type(a, R.id.txtssid, "ویلا");
        check(a, R.id.chkHideSSID, true);
        a.btnok_click(null);
        // A network save answers with the reboot note instead of the usual success text.
        waitToast("تغییرات پس از ریبوت اعمال خواهد شد");
        assertTrue(a.isFinishing());
        String net = get("/Network/api/GetNetworkInfo");
        // The netmask was left alone and keeps its value.
        assertTrue(net, net.contains("\"hotspot_ssid\":\"ویلا\"") && net.contains("\"IsHideSSID\":true") && net.contains("\"netmask\":\"255.255.255.0\""));
    }

    @Test
    public void T3_wifiAp() {
        actWifiList l = tile("اتصال به AP", actWifiList.class);
        ListView list = l.findViewById(R.id.lstWIFIList);
        // The list fills once the scan reply arrives, so the test waits for all three entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        actConnectToWifi c = next(l, actConnectToWifi.class);
        assertEquals("Neighbor_5G", text(c, R.id.txtssid));
        type(c, R.id.txtpassword, "1234");
        c.bntconncet_click(null);
        // A four-character password is refused on the phone, with no request made.
        assertEquals("Invalid Password", toast());
        assertFalse(gw.requests().stream().anyMatch(r -> r.contains("ConnectToAP")));
        type(c, R.id.txtpassword, "12345");
        c.bntconncet_click(null);
        waitToast("تغییرات پس از ریبوت اعمال خواهد شد");
        // A five-character password is sent, and the form holds only the ssid and the password.
        assertEquals(Map.of("ssid", "Neighbor_5G", "password", "12345"), gw.lastForm());
    }

    @Test
    public void T4_activateModule() {
        // This tile sends its request at once and opens no screen.
        tap("فعال سازی ماژول");
        waitToast("عملیات با موفقیت انجام شد");
        assertEquals("/nrflib/api/SetBusy", gw.lastPath());
    }

    @Test
    public void T5_alarm() {
        actAlarm a = tile("دزدگیر", actAlarm.class);
        assertFalse(checked(a, R.id.chkAlarm));
        assertEquals("30", text(a, R.id.txtdelay));
        assertEquals("09121111111", text(a, R.id.txtphone2));
        check(a, R.id.chkAlarm, true);
        type(a, R.id.txtdelay, "45");
        a.btnok_click(null);
        waitToast("عملیات با موفقیت انجام شد");
        String s = get("/Alarm/api/getstatus/");
        // The gateway keeps IsAlarm as the string "1" but the delay as the number 45.
        assertTrue(s, s.contains("\"IsAlarm\":\"1\"") && s.contains("\"alarm_delay\":45"));
        // The app's cached alarm model is updated too, not only the gateway.
        assertEquals("1", program._tmpAlarm.IsAlarm);
    }

    @Test
    public void T6_p2p() {
        actPTP a = tile("P2P", actPTP.class);
        assertTrue(checked(a, R.id.chkActive));
        assertEquals("home", text(a, R.id.txtuser));
        assertEquals("10001", text(a, R.id.txtstartport));
        assertEquals("متصل", text(a, R.id.txtstatus));
        check(a, R.id.chkActive, false);
        type(a, R.id.txtuser, "villa");
        a.btnok_click(null);
        waitToast("عملیات با موفقیت انجام شد");
        String s = get("/p2p/api/getstatus/");
        assertTrue(s, s.contains("\"p2p_user\":\"villa\"") && s.contains("\"p2p_Status\":0"));
        // With P2P turned off, p2p_Status is 0, and the reopened screen shows the not-connected
        // text.
        assertEquals("متصل نیست", text(tile("P2P", actPTP.class), R.id.txtstatus));
    }

    @Test
    public void T7_license() {
        actLicense a = tile("License", actLicense.class);
        assertEquals("00:11:22:33:44:55", text(a, R.id.txtmac));
        assertEquals("127.0.0.1", text(a, R.id.txtaddress));
        // The license field stays empty when the gateway has none.
        assertEquals("", text(a, R.id.txtlicense));
    }

    @Test
    public void T8_gpio() {
        actGpio a = tile("GPIO", actGpio.class);
        assertTrue(checked(a, R.id.chkgpio1));
        assertEquals(1, ((Spinner) a.findViewById(R.id.spnmode2)).getSelectedItemPosition());
        a.btncans_click(null);
        // This button reads both pins from the gateway into a toast without saving anything.
        waitToast("GPIO1 : 0    GPIO2 : 1");
        a.btnhelp_click(null);
        // The help screen is opened, and the GPIO screen below it is used again afterwards.
        next(a, actHelp.class);
        check(a, R.id.chkgpio2, true);
        ((Spinner) a.findViewById(R.id.spnmode1)).setSelection(2);
        a.btnok_click(null);
        waitToast("عملیات با موفقیت انجام شد");
        String s = get("/GPIO/api/getstatus/");
        // Mode position 2 and the checked second pin are stored as GPIO1Mode 2 and IsGPIO2 true.
        assertTrue(s, s.contains("\"GPIO1Mode\":2,\"IsGPIO2\":true"));
    }

    @Test
    public void T8_gpioRefused() {
        actGpio a = tile("GPIO", actGpio.class);
        gw.errorStatus = 500;
        a.btnok_click(null);
        waitToast("دسترسی امکان پذیر نیست");
        // A refused save keeps the screen open so the user can retry.
        assertFalse(a.isFinishing());
        gw.errorStatus = 0;
        program.password = "wrong";
        a.btncans_click(null);
        // With a wrong password, the read button shows the error text instead of the pin states.
        waitToast("در دریافت اطلاعات خطای رخ داده است");
    }

    @Test
    public void T9_simCard() {
        actSimCard a = tile("سیم کارت", actSimCard.class);
        assertEquals("09123456789", text(a, R.id.txtSimNum));
        assertEquals("آماده", text(a, R.id.txtStatus));
        type(a, R.id.txtCredit, "");   // as before a reading: the buttons must fill them
        type(a, R.id.txtAnten, "");
        a.btngetsharzh(null);
        // Each button makes its own request and fills only its own field when the reply arrives.
        waitFor(() -> text(a, R.id.txtCredit).equals("25000"));
        a.btnGetAnten(null);
        waitFor(() -> text(a, R.id.txtAnten).equals("18"));
        a.btnhelp_click(null);
        assertTrue(text(next(a, actHelpSMS.class), R.id.txtHelp).contains("1234*1"));
        Model_Alarm alarm = program._tmpAlarm;
        type(a, R.id.txtSimNum, "09350000000");
        check(a, R.id.chksmsimeni, true);
        a.btnok_click(null);
        waitToast("عملیات با موفقیت انجام شد");
        // Saving the SIM settings leaves the cached alarm object as the same instance.
        assertSame(alarm, program._tmpAlarm);
        // The cached SIM model takes the new number.
        assertEquals("09350000000", program._tmpSimCard.simnumber);
        String s = get("/SimCard/api/getstatus/");
        assertTrue(s, s.contains("\"simnumber\":\"09350000000\"") && s.contains("\"smsImeni\":\"1\""));
    }

    @Test
    public void T10_update() {
        actUpdate a = tile("بروزرسانی", actUpdate.class);
        assertEquals("4.0.1", text(a, R.id.txtcurrentversion));
        assertEquals("4.1.0", text(a, R.id.txtlastversion));
        assertEquals("12 MB", text(a, R.id.txtfilesize));
        a.btnUpdate_click(null);
        waitToast("عملیات بروزرسانی بعد از راه اندازی مجدد اعمال می شود");
        // A successful update request finishes the screen.
        assertTrue(a.isFinishing());
        // After the update the gateway reports 4.1.0 as its current version.
        assertTrue(get("/update/api/checkUpdate").contains("\"current_version\":\"4.1.0\""));
    }

    @Test
    public void T10_upToDate() {
        // Updates the gateway directly first, so the current and latest versions match when the
        // screen opens.
        assertEquals("update successfully", gw.call("/update/api/update", Map.of("version", "4.1.0")));
        actUpdate a = tile("بروزرسانی", actUpdate.class);
        assertEquals("4.1.0", text(a, R.id.txtcurrentversion));
        a.btnUpdate_click(null);
        assertEquals("امکان بروزرسانی وجود ندارد", toast());
        // The single update request counted is the direct call above; the button sent none.
        assertEquals(1, gw.requests().stream().filter(r -> r.contains("/update/api/update")).count());
    }

    /** The users list as shown: "username first_name" per cell. */
    static List<String> users(actUser u) {
        GridView g = u.findViewById(R.id.gridUser);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            View v = g.getAdapter().getView(i, null, g);
            out.add(((TextView) v.findViewById(R.id.lblLabel)).getText() + " " + ((TextView) v.findViewById(R.id.lblUsername)).getText());
        }
        return out;
    }

    /** Opens the add screen (position -1) or the user at that position from the users list. */
    static <T extends Activity> T open(actUser u, int position, Class<T> cls) {
        // Any negative position opens the add screen.
        if (position < 0) u.btnAddUser_Click(null);
        else {
            GridView g = u.findViewById(R.id.gridUser);
            g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
        }
        // The screen is built from the intent actUser started and taken through create, start and
        // resume.
        return Robolectric.buildActivity(cls, shadowOf(u).peekNextStartedActivity()).setup().get();
    }

    /** Waits for the screen opened for a result to finish and hands its result to the users list. */
    static void done(actUser u, Activity a) {
        waitFor(a::isFinishing);
        // The result carries only the code, with no data; it is matched to the intent that actUser
        // started.
        shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivity(), shadowOf(a).getResultCode(), null);
    }

    @Test
    public void T11_users() {
        actUser u = tile("مدیریت کاربران", actUser.class);
        assertEquals(List.of("admin مدیر", "ali علی"), users(u));
        actAddUser add = open(u, -1, actAddUser.class);
        type(add, R.id.txtUserName, "sara");
        type(add, R.id.txtName, "سارا");
        type(add, R.id.txtMobile, "09122222222");
        type(add, R.id.txtpass, "abcd");
        type(add, R.id.txtpassrepear, "abce");
        add.btnSave_click(null);
        // A mismatched repeat is refused on the phone, before any request.
        assertEquals("کلمه عبور یکسان نمی باشد", toast());
        type(add, R.id.txtpassrepear, "abcd");
        add.btnSave_click(null);
        done(u, add);
        // Once the add screen's result comes back, the list reloads with the new user at the end.
        assertEquals(List.of("admin مدیر", "ali علی", "sara سارا"), users(u));

        actManageUser m = open(u, 2, actManageUser.class);
        assertEquals("09122222222", text(m, R.id.txtMobile));
        type(m, R.id.txtName, "سارا احمدی");
        // Changing the password needs the current one, here the password set when the user was
        // added.
        type(m, R.id.txtoldpass, "abcd");
        type(m, R.id.txtpass, "wxyz");
        type(m, R.id.txtpassrepear, "wxyz");
        m.btnSave_click(null);
        done(u, m);
        assertEquals(List.of("admin مدیر", "ali علی", "sara سارا احمدی"), users(u));

        m = open(u, 1, actManageUser.class);
        type(m, R.id.txtoldpass, "1234");
        // Deleting a user also needs that user's current password.
        m.btnDel_click(null);
        done(u, m);
        assertEquals(List.of("admin مدیر", "sara سارا احمدی"), users(u));
        // The new password works for login, so the edit reached the gateway.
        assertEquals("login successfully", gw.call("/User/api/Login/", Map.of("username", "sara", "password", "wxyz")));
    }

    /**
     * The add screen checks the name, then the username, then the password repeat, all before any
     * request. A duplicate username is refused by the gateway.
     */
    @Test
    public void T11_addUserChecks() {
        actAddUser a = open(tile("مدیریت کاربران", actUser.class), -1, actAddUser.class);
        a.btnSave_click(null);
        assertEquals("نام کاربر وارد نشده است", toast());
        type(a, R.id.txtName, "علی دوم");
        a.btnSave_click(null);
        assertEquals("نام کاربری وارد نشده است", toast());
        type(a, R.id.txtUserName, "ali");
        type(a, R.id.txtpass, "5678");
        a.btnSave_click(null);
        assertEquals("کلمه عبور وارد نشده است", toast());
        // None of the refused saves above sent a request.
        assertFalse(gw.requests().stream().anyMatch(r -> r.contains("UserSave")));
        type(a, R.id.txtpassrepear, "5678");
        a.btnSave_click(null);
        waitToast("نام کاربری تکراری می باشد");
        assertFalse(a.isFinishing());
        // The cached user list still holds two users after the refused save.
        assertEquals(2, program._GridUser.length);
    }

    @Test
    public void T11_manageUserChecks() {
        actUser u = tile("مدیریت کاربران", actUser.class);
        actManageUser m = open(u, 1, actManageUser.class);
        type(m, R.id.txtName, "");
        m.btnSave_click(null);
        assertEquals("نام کاربر وارد نشده است", toast());
        type(m, R.id.txtName, "علی");
        m.btnSave_click(null);
        // The current password is required even when only the name changes.
        assertEquals("کلمه عبور فعلی وارد نشده است", toast());
        type(m, R.id.txtoldpass, "wrong");
        type(m, R.id.txtpass, "9999");
        type(m, R.id.txtpassrepear, "9999");
        m.btnSave_click(null);
        // A wrong current password is refused by the gateway, not by the screen.
        waitToast("کلمه عبور قبلی صحیح نمی باشد");
        type(m, R.id.txtoldpass, "1234");
        type(m, R.id.txtUserName, "admin");
        m.btnSave_click(null);
        // Renaming to an existing username is refused as a duplicate.
        waitToast("نام کاربری تکراری می باشد");
        assertFalse(m.isFinishing());
        // Counted so the test can show that the delete attempt below sends nothing.
        int sent = gw.requests().size();
        m = open(u, 0, actManageUser.class);
        type(m, R.id.txtoldpass, "GATEWAY_PASSWORD");
        m.btnDel_click(null);
        // The user at position 0, admin, cannot be deleted; the screen refuses without a request.
        assertEquals("امکان حذف وجود ندارد", toast());
        assertEquals(sent, gw.requests().size());
        // Every save was refused, so ali's password is still the old one.
        assertEquals("login successfully", gw.call("/User/api/Login/", Map.of("username", "ali", "password", "1234")));
    }

    @Test
    public void T11_userSavesRefused() {
        actUser u = tile("مدیریت کاربران", actUser.class);
        actAddUser add = open(u, -1, actAddUser.class);
        type(add, R.id.txtUserName, "sara");
        type(add, R.id.txtName, "سارا");
        type(add, R.id.txtpass, "abcd");
        type(add, R.id.txtpassrepear, "abcd");
        // Both screens are open before the gateway starts failing.
        actManageUser m = open(u, 1, actManageUser.class);
        type(m, R.id.txtoldpass, "1234");
        type(m, R.id.txtpass, "9999");
        type(m, R.id.txtpassrepear, "9999");
        gw.errorStatus = 500;
        add.btnSave_click(null);
        waitToast("دسترسی امکان پذیر نیست");
        ShadowToast.reset();
        m.btnSave_click(null);
        waitToast("دسترسی امکان پذیر نیست");
        gw.errorStatus = 0;
        program.password = "wrong";
        add.btnSave_click(null);
        waitToast("در دریافت اطلاعات خطای رخ داده است");
        // Neither screen finishes on a failed save.
        assertFalse(add.isFinishing() || m.isFinishing());
        // The cached user list keeps its two users after the refused saves.
        assertEquals(2, program._GridUser.length);
    }

    @Test
    public void T12_wifiAccessory() {
        actWifiAccessory a = tile("تجهیزات WIFI", actWifiAccessory.class);
        assertTrue(checked(a, R.id.chkIsMaster));
        assertFalse(checked(a, R.id.chkisRepeater));
        check(a, R.id.chkisRepeater, true);
        a.btnok_click(null);
        waitToast("عملیات با موفقیت انجام شد");
        // This setting is read from a path without the /api segment the other tiles use.
        String s = get("/ngvwifisettinglist");
        assertTrue(s, s.contains("\"IsMaster\":true") && s.contains("\"Repeater\":true"));
    }

    @Test
    public void T13_reboot() {
        actRebootConfirm a = tile("راه اندازی مجدد", actRebootConfirm.class);
        a.btnreoot_click(null);
        waitFor(a::isFinishing);
        assertEquals("/update/api/reboot", gw.lastPath());
    }

    @Test
    public void T14_failedReplies() {
        // Crash watching starts first, so the late reply at the end is covered as well.
        List<Throwable> crashes = watchCrashes();
        // the settings tiles: a refused login, a server error, leaving while the reply is on its way
        actAlarm a = tile("دزدگیر", actAlarm.class);
        program.password = "wrong";
        // With a wrong password the network tile only shows the error text and opens no screen.
        tap("شبکه");
        waitToast("در دریافت اطلاعات خطای رخ داده است");
        a.btnok_click(null);
        // Clearing after the click works because the reply comes later; the wait then needs a new
        // toast with the same text.
        ShadowToast.reset();
        waitToast("در دریافت اطلاعات خطای رخ داده است");
        program.password = "GATEWAY_PASSWORD";
        gw.errorStatus = 500;
        tap("شبکه");
        // A 500 status on opening a tile gives a different text from the one for a refused save.
        waitToast("امکان دسترسی وجود ندارد");
        a.btnok_click(null);
        waitToast("دسترسی امکان پذیر نیست");
        assertFalse(a.isFinishing());
        // The refused alarm saves leave the cached alarm off.
        assertEquals("0", program._tmpAlarm.IsAlarm);
        ShadowToast.reset();
        tile("اتصال به AP", actWifiList.class);
        waitToast("دسترسی امکان پذیر نیست");
        program.password = "wrong";
        gw.errorStatus = 0;
        tile("اتصال به AP", actWifiList.class);
        waitToast("در دریافت اطلاعات خطای رخ داده است");
        program.password = "GATEWAY_PASSWORD";
        gw.replyDelayMs = 500;
        tap("شبکه");
        home.pause().stop().destroy();
        // Waiting 1200 ms outlasts the 500 ms reply delay, so the reply arrives after the home
        // activity is destroyed.
        pause(1200);
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void T14_wifiAccessoryNotSaved() {
        actWifiAccessory a = tile("تجهیزات WIFI", actWifiAccessory.class);
        check(a, R.id.chkisRepeater, true);
        gw.errorStatus = 500;
        a.btnok_click(null);
        waitToast("دسترسی امکان پذیر نیست");
        gw.errorStatus = 0;
        program.password = "wrong";
        ShadowToast.reset();
        a.btnok_click(null);
        // On this screen a wrong password shows the refused text, not the error text that other
        // screens show.
        waitToast("دسترسی امکان پذیر نیست");
        assertFalse(a.isFinishing());
        // Neither refused save reached the gateway, so Repeater is still false.
        assertTrue(get("/ngvwifisettinglist").contains("\"Repeater\":false"));
    }
}
