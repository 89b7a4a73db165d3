/*
 * Robolectric tests that open each device screen (lights, RGB strips, curtains, valves, cooling,
 * thermostat and IR remotes) from a home tile or a room cell, act on it, and check both what its
 * grid draws and the statuses read back through gw. Most tests follow the same path: open the
 * screen, tap a cell or a child screen's button, waitFor the model field in program to change,
 * assert the request or status, hand the child's result back with back(), then check that the
 * parent's cell icon was redrawn. Cell helpers build a fresh adapter view for every read, so they
 * always reflect the adapter's current data. pos and roomPos turn a pin name or id into a grid
 * position through the lists in program. The error tests run one action twice, first under an HTTP
 * 500 reply and then under a wrong password.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.Desktop.actRooms;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteSplit;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.ActRemoteTv;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.actRemoteIROther;
import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.irController;
import com.dravavik.bms.bmsv4_mrsmart.Light.actChangeRGB;
import com.dravavik.bms.bmsv4_mrsmart.Light.actLight;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelOutput_Device;
import com.dravavik.bms.bmsv4_mrsmart.Package.actManagePin;
import com.dravavik.bms.bmsv4_mrsmart.Parde.actCtrlParde;
import com.dravavik.bms.bmsv4_mrsmart.Parde.actParde;
import com.dravavik.bms.bmsv4_mrsmart.ShirBarghi.actShirBarghi;
import com.dravavik.bms.bmsv4_mrsmart.Termoostat.actTermoostat;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class DevicesTest extends AppTest {

    /** Taps a home tile and returns the screen it opens once the gateway answered. */
    private static <T extends Activity> T open(MainActivity main, int tile, Class<T> cls) {
        // The click only triggers the request; the target screen is started later, so the loop
        // polls peekNextStartedActivity, which leaves the intent queued for nextFromApp to build
        // as cls.
        main.findViewById(tile).performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return nextFromApp(cls);
    }

    private static void tap(GridView g, int i) {
        // Runs pending main-looper work first, so replies to earlier taps and adapter updates are
        // applied before this click. The click uses a freshly built view for cell i, with i passed
        // as both position and id.
        idle();
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
    }

    /** Drawable resource of grid cell i. */
    private static int icon(GridView g, int i) {
        // Each call inflates a new cell view, so the icon follows the adapter's current data and
        // not a stale on-screen view. getCreatedFromResId yields the R.drawable id that the
        // assertions compare against.
        ImageView v = g.getAdapter().getView(i, null, g).findViewById(R.id.imgicon);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String label(GridView g, int i) {
        // Reads the label from a freshly built cell view, like icon.
        return ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.lblLabel)).getText().toString();
    }

    /** Position of a pin in the light / cooling list. */
    private static int pos(String name) {
        // A linear scan of program._gridPackagePin by Name, whose index is used directly as the
        // grid position. With duplicate names the first match wins. An unknown name fails the
        // test; the -1 is never reached in use.
        for (int i = 0; i < program._gridPackagePin.size(); i++)
            if (program._gridPackagePin.get(i).Name.equals(name)) return i;
        fail("no pin " + name);
        return -1;
    }

    private static int roomPos(int pinId) {
        // Scans the open room's Pin entries, skips those with a null tblPackage_Pin, and matches
        // on the pin id. A missing id fails the test.
        for (int i = 0; i < program._tmpGroupRoom.Pin.length; i++)
            if (program._tmpGroupRoom.Pin[i].tblPackage_Pin != null && program._tmpGroupRoom.Pin[i].tblPackage_Pin.id == pinId) return i;
        fail("no pin " + pinId);
        return -1;
    }

    /** The child's result delivered to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        // Delivers the child's own start intent and result code, with null data, to the parent as
        // an activity result. idle() then runs the parent's result handling, so the parent's grid
        // is redrawn before the caller asserts on icons.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
        idle();
    }

    private static View key(Activity a, String tag) {
        // Finds a view by tag anywhere in the window. Colour swatches are tagged with hex strings
        // such as "00FF00", and remote keys with strings such as "5".
        return a.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Rooms tab, then the room at index i. */
    private static actRooms room(int i) {
        MainActivity main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_favorites);
        waitFor(() -> main.findViewById(R.id.gridRooms) != null && ((GridView) main.findViewById(R.id.gridRooms)).getCount() == 2);
        tap(main.findViewById(R.id.gridRooms), i);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return nextFromApp(actRooms.class);
    }

    /** The action once against an HTTP 500 reply (the screen shows failToast, null: no toast) and once against wrong credentials (its data error toast). */
    private static void onErrorReplies(Runnable action, String failToast) {
        // Saved so the wrong password set below can be restored for later steps.
        String password = program.password;
        // Clears earlier toasts, so a message from before this call cannot satisfy the first wait.
        ShadowToast.reset();
        gw.errorStatus = 500;
        action.run();
        // The progress dialog must be closed as well, so the action has finished and is not merely
        // in flight. With failToast null, only the dialog is awaited and the assertion below then
        // requires that no toast appeared.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && (failToast == null || failToast.equals(toast())));
        assertEquals(failToast, toast());
        // The second round sends a normal status but a wrong password. Toasts are not reset in
        // between, so this wait relies on the data-error text differing from failToast.
        gw.errorStatus = 0;
        program.password = "wrong";
        action.run();
        waitFor(() -> "در دریافت اطلاعات خطای رخ داده است".equals(toast()));
        program.password = password;
    }

    @Test
    public void D1_lights() {
        // The lights grid lists all 13 light pins. The icons show on/off, and RGB pins use their
        // own rgb_on/rgb_off drawables.
        GridView g = open(startMain(), R.id.lnrlighting, actLight.class).findViewById(R.id.gridLight);
        assertEquals(13, g.getAdapter().getCount());
        assertEquals("لوستر سالن", label(g, pos("لوستر سالن")));
        assertEquals(R.drawable.light_on, icon(g, pos("لوستر سالن")));
        assertEquals(R.drawable.light_off, icon(g, pos("هالوژن سالن")));
        assertEquals(R.drawable.rgb_on, icon(g, pos("نوار RGB سالن")));
        assertEquals(R.drawable.rgb_off, icon(g, pos("RGB اتاق خواب")));
    }

    @Test
    public void D2_toggleLight() {
        GridView g = open(startMain(), R.id.lnrlighting, actLight.class).findViewById(R.id.gridLight);
        // The halogen starts off (see D1), so this tap turns it on, and the home summary count
        // goes from 4 to 5 of 13. The wait is on the static MainDesktop label because it is the
        // last thing updated.
        tap(g, pos("هالوژن سالن"));
        waitFor(() -> MainDesktop.lblLight.getText().toString().startsWith("5 "));
        assertEquals("1", gw.status(102));
        assertEquals(R.drawable.light_on, icon(g, pos("هالوژن سالن")));
        assertEquals("5 ابزار فعال از 13 ابزار", MainDesktop.lblLight.getText().toString());
        // Tapping the chandelier, which starts on, turns it off: status "0" for pin 101 and the
        // count back to 4.
        tap(g, pos("لوستر سالن"));
        waitFor(() -> MainDesktop.lblLight.getText().toString().startsWith("4 "));
        assertEquals("0", gw.status(101));
        assertEquals(R.drawable.light_off, icon(g, pos("لوستر سالن")));
    }

    @Test
    public void D3_refreshLights() {
        actLight.dialog = null; // as after a fresh start: no light toggled yet
        actLight a = open(startMain(), R.id.lnrlighting, actLight.class);
        GridView g = a.findViewById(R.id.gridLight);
        // The status changes on the gateway side only, so just the refresh can make the icon turn
        // on.
        gw.setStatus(103, "1");
        a.btnRedresh_click(null);
        waitFor(() -> icon(g, pos("چراغ خواب")) == R.drawable.light_on);
        // Exactly one POST to the light list in the whole test, opening included, so a refresh
        // issues a single list request.
        assertEquals(1, gw.requests().stream().filter(r -> r.equals("POST /Light/api/lightlist/")).count());
    }

    @Test
    public void D4_rgbColour() {
        actLight a = open(startMain(), R.id.lnrlighting, actLight.class);
        GridView g = a.findViewById(R.id.gridLight);
        tap(g, pos("RGB اتاق خواب"));
        actChangeRGB rgb = next(a, actChangeRGB.class);
        ((CheckBox) rgb.findViewById(R.id.chksendtoall)).setChecked(true);
        rgb.SetstaticCol_click(key(rgb, "00FF00"));
        waitFor(() -> "0;255;0".equals(program._gridPackagePin.get(pos("RGB اتاق خواب")).Status));
        assertEquals("0;255;0", gw.status(202));
        assertEquals("0;255;0", gw.status(201));
        rgb.btnCancel_Onclick(null);
        back(a, rgb);
        assertEquals(R.drawable.rgb_on, icon(g, pos("RGB اتاق خواب")));
    }

    @Test
    public void D5_editPinFromLights() {
        // Pre-sets delay_time 7 on pin 102, the halogen, so the editor must load it from the
        // gateway rather than use a default.
        gw.call("/OutputDevice/api/tblpackagepin/editlight", Map.of("id", "102", "delay_time", "7"));
        actLight a = open(startMain(), R.id.lnrlighting, actLight.class);
        GridView g = a.findViewById(R.id.gridLight);
        int i = pos("هالوژن سالن");
        g.getOnItemLongClickListener().onItemLongClick(g, null, i, i);
        actManagePin p = next(a, actManagePin.class);
        assertEquals("7", text(p, R.id.delay_time));
        assertEquals("2", text(p, R.id.txtOrder));
        ((EditText) p.findViewById(R.id.txtName)).setText("هالوژن");
        p.btnSave_click(null);
        waitFor(p::isFinishing);
        assertEquals("/OutputDevice/api/tblpackagepin/editlight", gw.lastPath());
        // Only the name was edited, yet the saved form still carries delay_time 7, so saving
        // resubmits the loaded fields unchanged.
        assertEquals("7", gw.lastForm().get("delay_time"));
        back(a, p);
        assertEquals("هالوژن", label(g, pos("هالوژن")));
        // After back(), both the grid label and the in-memory pin carry the edited values.
        assertEquals(7, program._gridPackagePin.get(pos("هالوژن")).delay_time);
    }

    @Test
    public void D6_curtains() {
        // Creates a package on port 11 and then switches it to curtain mode 3 with a name, giving
        // the curtain screen a second entry at index 1.
        gw.call("/OutputDevice/api/newpack", Map.of("port", "11", "AddrDevice", "اتاق خواب", "mode", "1"));
        gw.call("/OutputDevice/api/tblpackage/edit/11", Map.of("packmode", "3", "packname", "پرده اتاق خواب"));
        actParde p = open(startMain(), R.id.lnrrahati, actParde.class);
        GridView g = p.findViewById(R.id.gridLight);
        assertEquals(2, g.getAdapter().getCount());
        assertEquals("پرده اتاق خواب", label(g, 1));
        // a recycled cell shows and acts on its own curtain
        View cell = g.getAdapter().getView(1, g.getAdapter().getView(0, null, g), g);
        assertEquals("پرده اتاق خواب", ((TextView) cell.findViewById(R.id.lblLabel)).getText().toString());
        assertEquals("11,0", cell.findViewById(R.id.lblLabel).getTag());
        tap(g, 1);
        actCtrlParde c = next(p, actCtrlParde.class);
        // Closing sets the first pin of that package to "1"; the wait reads it from
        // program._gridOutputDevice.
        c.btnClose_click(null);
        waitFor(() -> "1".equals(program._gridOutputDevice.get(1).Pin[0].Status));
        assertEquals("1", gw.status(program._gridOutputDevice.get(1).Pin[0].id));
        c.btncans_click(null);
        back(p, c);
        // After back() only the acted-on curtain shows curtain_on; curtain 0 stays off.
        assertEquals(R.drawable.curtain_on, icon(g, 1));
        assertEquals(R.drawable.curtain_off, icon(g, 0));
    }

    @Test
    public void D7_valves() {
        actShirBarghi s = open(startMain(), R.id.lnrshir, actShirBarghi.class);
        // Opening the valve screen ends with a GET of the valve list.
        assertEquals("GET /ShirBarghi/api/shirlist/", gw.requests().get(gw.requests().size() - 1));
        GridView g = s.findViewById(R.id.gridLight);
        assertEquals(2, g.getAdapter().getCount());
        assertEquals(R.drawable.valve_on, icon(g, 0));
        assertEquals(R.drawable.valve_off, icon(g, 1));
        // Cell 1 starts off and cell 0 on, so each tap flips its valve, which is read back as pins
        // 1001 and 701.
        tap(g, 1);
        waitFor(() -> icon(g, 1) == R.drawable.valve_on);
        assertEquals("1", gw.status(1001));
        tap(g, 0);
        waitFor(() -> icon(g, 0) == R.drawable.valve_off);
        assertEquals("0", gw.status(701));
    }

    @Test
    public void D8_thermostat() {
        gw.call("/OutputDevice/api/tblpackagepin/edit/502", Map.of("mode", "1")); // a semi-smart cooler key stays listed
        irController ir = open(startMain(), R.id.lnrboroodati, irController.class);
        GridView g = ir.findViewById(R.id.gridIR);
        tap(g, pos("ترموستات سالن"));
        // The thermostat opens showing current temperature 24 and set point 26.
        actTermoostat t = next(ir, actTermoostat.class);
        assertEquals("24", text(t, R.id.txttemp));
        assertEquals("26", text(t, R.id.txttempSetted));
        t.btnInc_click(null);
        t.btnInc_click(null);
        t.btnMode_click(null);
        t.findViewById(R.id.btnMode).performLongClick(); // heat
        t.btnOKIR_click(null);
        // After the button presses, the status saved locally must equal what gw.status(301) holds.
        waitFor(() -> "3,26,0,26".equals(program._gridPackagePin.get(pos("ترموستات سالن")).Status));
        assertEquals("3,26,0,26", gw.status(301));
        gw.setStatus(301, "1,21,1,18");   // set on the thermostat itself
        // The refresh reads the status the gateway now holds. Its set point 18 comes back shown
        // and stored as 19, while the current temperature 21 and the cool colour are taken from
        // the reply as sent.
        t.btnRefresh_click(null);
        waitFor(() -> text(t, R.id.txttempSetted).equals("19"));
        assertEquals("21", text(t, R.id.txttemp));
        assertEquals(Color.BLUE, ((ColorDrawable) t.findViewById(R.id.lnrm1).getBackground()).getColor());   // cool
        assertEquals("1,21,1,19", program._gridPackagePin.get(pos("ترموستات سالن")).Status);
        // Saving from the thermostat neither adds nor drops rows in the cooling list, which still
        // holds 5 pins.
        assertEquals(5, program._gridPackagePin.size());
        t.btnCansIR_click(null);
        back(ir, t);
        assertEquals(R.drawable.termoostat_on, icon(g, pos("ترموستات سالن")));
    }

    @Test
    public void D9_coolingList() {
        irController ir = open(startMain(), R.id.lnrboroodati, irController.class);
        GridView g = ir.findViewById(R.id.gridIR);
        // 5 cooling items, with their own split, motor and pump drawables.
        assertEquals(5, g.getAdapter().getCount());
        assertEquals(R.drawable.split_on, icon(g, pos("کولر گازی سالن")));
        assertEquals(R.drawable.mottor_on, icon(g, pos("موتور کولر")));
        assertEquals(R.drawable.ab_off, icon(g, pos("پمپ آب")));
        tap(g, pos("پمپ آب"));
        waitFor(() -> icon(g, pos("پمپ آب")) == R.drawable.ab_on);
        assertEquals("1", gw.status(501));
        // The toggle's form carries result "broodati" when sent from the cooling list; D11 sees
        // "roompin" from a room.
        assertEquals("broodati", gw.lastForm().get("result"));
    }

    @Test
    public void D10_splitRemote() {
        gw.call("/OutputDevice/api/tblpackagepin/edit/502", Map.of("mode", "1")); // a semi-smart cooler key stays listed
        irController ir = open(startMain(), R.id.lnrboroodati, irController.class);
        GridView g = ir.findViewById(R.id.gridIR);
        tap(g, pos("کولر گازی سالن"));
        ActRemoteSplit s = next(ir, ActRemoteSplit.class);
        assertEquals("25", text(s, R.id.txttemp)); // seed 23 = cool, 25 °C, low
        assertEquals(View.VISIBLE, s.findViewById(R.id.lnrcool).getVisibility());
        for (int i = 0; i < 6; i++) s.btntempin_click(null); // stops at 30
        s.btnmode_click(null);
        s.btnfan_click(null);
        s.btnOKIR_click(null);
        // By the split code (temp-16) + mode*14 + fan*70, the seed 23 decodes to 25 °C, mode 1,
        // fan 0. Six increments stop at 30, so (30-16) = 14; one mode press gives mode 2 (+28) and
        // one fan press gives fan 1 (+70), and 14+28+70 = 112.
        waitFor(() -> "112".equals(program._gridPackagePin.get(pos("کولر گازی سالن")).Status));
        assertEquals("112", gw.status(401));
        assertEquals(5, program._gridPackagePin.size());
        s.btnCansIR_click(null);
        back(ir, s);
        tap(g, pos("کولر گازی سالن"));
        ActRemoteSplit again = next(ir, ActRemoteSplit.class);
        // Reopening decodes 112 back to 30 °C, with the mode and fan panels of the stored code
        // visible.
        assertEquals("30", text(again, R.id.txttemp));
        assertEquals(View.VISIBLE, again.findViewById(R.id.lnrdry).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.lnrmed).getVisibility());
    }

    @Test
    public void D11_tvAndOtherRemotes() {
        actRooms r = room(0);
        GridView g = r.findViewById(R.id.gridRoomPins);
        assertEquals(R.drawable.multi_off, icon(g, roomPos(402)));
        tap(g, roomPos(402));
        ActRemoteTv tv = next(r, ActRemoteTv.class);
        tv.btnSend_click(key(tv, "5"));
        waitFor(() -> "5".equals(program._tmpGroupRoom.Pin[roomPos(402)].tblPackage_Pin.Status));
        assertEquals("5", gw.status(402));
        tv.finish();
        back(r, tv);
        assertEquals(R.drawable.multi_on, icon(g, roomPos(402)));
        tap(g, roomPos(403));
        actRemoteIROther o = next(r, actRemoteIROther.class);
        o.btnSend_click(key(o, "3"));
        waitFor(() -> "3".equals(program._tmpGroupRoom.Pin[roomPos(403)].tblPackage_Pin.Status));
        assertEquals("3", gw.status(403));
        assertEquals("roompin", gw.lastForm().get("result"));
    }

    /** Split codes at both ends and off: (temp-16) + mode*14 + fan*70 read back as sent. */
    @Test
    public void splitCodeEdgesAndOff() {
        // 196 = (30-16) + 3*14 + 2*70 = 14 + 42 + 140.
        gw.setStatus(401, "196"); // 30 °C, heat, high
        irController ir = open(startMain(), R.id.lnrboroodati, irController.class);
        GridView g = ir.findViewById(R.id.gridIR);
        tap(g, pos("کولر گازی سالن"));
        ActRemoteSplit s = next(ir, ActRemoteSplit.class);
        assertEquals("30", text(s, R.id.txttemp));
        assertEquals(View.VISIBLE, s.findViewById(R.id.lnrhear).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.lnrhigh).getVisibility());
        // Power off makes the split store and send "0".
        s.btntpower_click(null);
        s.btnOKIR_click(null);
        waitFor(() -> "0".equals(program._gridPackagePin.get(pos("کولر گازی سالن")).Status));
        s.btnCansIR_click(null);
        back(ir, s);
        assertEquals(R.drawable.split_off, icon(g, pos("کولر گازی سالن")));
        tap(g, pos("کولر گازی سالن"));
        ActRemoteSplit off = next(ir, ActRemoteSplit.class);
        assertEquals(View.INVISIBLE, off.findViewById(R.id.txttemp).getVisibility());
        off.btntempin_click(null); // ignored while off
        off.btntpower_click(null);
        // Powering on from off shows 17 and sends "1": (17-16) + 0*14 + 0*70 = 1.
        assertEquals("17", text(off, R.id.txttemp));
        off.btnOKIR_click(null);
        waitFor(() -> "1".equals(program._gridPackagePin.get(pos("کولر گازی سالن")).Status));
        assertEquals("1", gw.status(401));
    }

    /** Learning from the pin editor: the split remote re-sends the stored code; "0" means nothing was received, wrong credentials no access. */
    @Test
    public void learnFromPinEditor() {
        startMain();
        // actManagePin finds its pin through the position and subposition extras in
        // program._gridOutputDevice, so that list is first reloaded from the package list.
        program._gridOutputDevice.clear();
        program._gridOutputDevice.addAll(Arrays.asList(new Gson().fromJson(gw.call("/OutputDevice/api/tblpackage/", null), ModelOutput_Device[].class)));
        int m = 0;
        while (program._gridOutputDevice.get(m).id != 4) m++;
        Intent in = new Intent(app(), actManagePin.class).putExtra("PinId", 401).putExtra("position", m).putExtra("subposition", 0);
        actManagePin p = Robolectric.buildActivity(actManagePin.class, in).setup().get();
        p.btnLearnIR_click(null);
        ActRemoteSplit s = next(p, ActRemoteSplit.class);
        assertEquals(View.VISIBLE, s.findViewById(R.id.btnlearn).getVisibility());
        s.btnLearnIR_click(null);
        waitFor(() -> "کد جدید با موفقیت ذخیره شد".equals(toast()));
        assertEquals("/IR/api/learnIR/", gw.lastPath());
        // The split learn posts the stored code 23 as its status and gets the success toast.
        assertEquals("23", gw.lastForm().get("status"));
        // With learning set to fail, the TV key "5" is still posted but gets the code-not-received
        // toast.
        gw.irLearnFails = true;
        ((Spinner) p.findViewById(R.id.sprMode)).setSelection(1);
        p.btnLearnIR_click(null);
        ActRemoteTv tv = next(p, ActRemoteTv.class);
        tv.btnSend_click(key(tv, "5"));
        waitFor(() -> "کد جدید دریافت نشد".equals(toast()));
        assertEquals("5", gw.lastForm().get("status"));
        ((Spinner) p.findViewById(R.id.sprMode)).setSelection(2);
        p.btnLearnIR_click(null);
        actRemoteIROther o = next(p, actRemoteIROther.class);
        // With a wrong password, each of the three learn paths must show the access toast. The
        // reset inside the loop keeps a previous round's toast from satisfying the next wait.
        program.password = "wrong"; // a learn the gateway refused is no success
        for (Runnable learn : new Runnable[] {() -> s.btnLearnIR_click(null), () -> tv.btnSend_click(key(tv, "6")), () -> o.btnSend_click(key(o, "3"))}) {
            ShadowToast.reset();
            learn.run();
            waitFor(() -> "دسترسی امکان پذیر نیست".equals(toast()));
        }
    }

    /** A colour set from a room comes back as that room, also for a light that two rooms hold. */
    @Test
    public void rgbFromRoomRedrawsThatRoom() {
        // Saves pins 103, 202, 901, 902 and 201 into room 2, so 201 is held by two rooms. Room
        // index 1 opened below is room 2.
        gw.call("/rooms/api/SavePinInRoom", Map.of("roomid", "2", "tblpackage", "0", "tblpackagepin", "103,202,901,902,201,0"));
        actRooms r = room(1);
        GridView g = r.findViewById(R.id.gridRoomPins);
        tap(g, roomPos(202));
        actChangeRGB rgb = next(r, actChangeRGB.class);
        // Blue "0000FF" becomes "0;0;255".
        rgb.SetstaticCol_click(key(rgb, "0000FF"));
        waitFor(() -> "0;0;255".equals(program._tmpGroupRoom.Pin[roomPos(202)].tblPackage_Pin.Status));
        assertEquals("0;0;255", gw.status(202));
        rgb.btnCancel_Onclick(null);
        back(r, rgb);
        assertEquals(R.drawable.rgb_on, icon(g, roomPos(202)));
        tap(g, roomPos(201));
        actChangeRGB both = next(r, actChangeRGB.class);
        // Yellow "FFFF00" becomes "255;255;0" for the light that two rooms share.
        both.SetstaticCol_click(key(both, "FFFF00"));
        waitFor(() -> "255;255;0".equals(program._tmpGroupRoom.Pin[roomPos(201)].tblPackage_Pin.Status));
        both.btnCancel_Onclick(null);
        back(r, both);
        // After both colour changes the open room is still id 2 with its 5 cells, so the reply did
        // not switch to the other room holding pin 201.
        assertEquals(2, program._tmpGroupRoom.id);
        assertEquals(5, g.getAdapter().getCount());
    }

    @Test
    public void lightsOnErrorReplies() {
        actLight a = open(startMain(), R.id.lnrlighting, actLight.class);
        GridView g = a.findViewById(R.id.gridLight);
        // A failed light toggle shows the access toast for HTTP 500, and the grid keeps all 13
        // lights.
        onErrorReplies(() -> tap(g, pos("هالوژن سالن")), "دسترسی امکان پذیر نیست");
        assertEquals(13, g.getAdapter().getCount());
        tap(g, pos("RGB اتاق خواب"));
        actChangeRGB rgb = next(a, actChangeRGB.class);
        // The colour screen shows "HTTP 500" itself, and the light list keeps its size.
        onErrorReplies(() -> rgb.SetstaticCol_click(key(rgb, "00FF00")), "HTTP 500");
        assertEquals(13, program._gridPackagePin.size());
        rgb.btnCancel_Onclick(null);
        back(a, rgb);
    }

    @Test
    public void valvesAndCurtainsOnErrorReplies() {
        MainActivity main = startMain();
        actShirBarghi s = open(main, R.id.lnrshir, actShirBarghi.class);
        GridView g = s.findViewById(R.id.gridLight);
        // Valve and curtain failures show no toast on HTTP 500 (failToast null), and the valve
        // icon stays off.
        onErrorReplies(() -> tap(g, 1), null);
        assertEquals(R.drawable.valve_off, icon(g, 1));
        actParde p = open(main, R.id.lnrrahati, actParde.class);
        tap(p.findViewById(R.id.gridLight), 0);
        actCtrlParde c = next(p, actCtrlParde.class);
        onErrorReplies(() -> c.btnClose_click(null), null);
        // Only the seeded curtain package is present here; D6's extra package is not.
        assertEquals(1, program._gridOutputDevice.size());
    }

    @Test
    public void coolingOnErrorReplies() {
        irController ir = open(startMain(), R.id.lnrboroodati, irController.class);
        GridView g = ir.findViewById(R.id.gridIR);
        // A failed pump toggle shows the panel-unreachable toast, and the pump icon stays off.
        onErrorReplies(() -> tap(g, pos("پمپ آب")), "امکان دسترسی به پنل وجود ندارد");
        assertEquals(R.drawable.ab_off, icon(g, pos("پمپ آب")));
        tap(g, pos("ترموستات سالن"));
        actTermoostat t = next(ir, actTermoostat.class);
        onErrorReplies(() -> t.btnOKIR_click(null), "دسترسی امکان پذیر نیست");
        t.btnCansIR_click(null);
        back(ir, t);
        tap(g, pos("کولر گازی سالن"));
        ActRemoteSplit s = next(ir, ActRemoteSplit.class);
        onErrorReplies(() -> s.btnOKIR_click(null), "دسترسی امکان پذیر نیست");
        // Failed thermostat and split saves leave the cooling list at 5 pins.
        assertEquals(5, program._gridPackagePin.size());
    }

    @Test
    public void remotesOnErrorReplies() {
        actRooms r = room(0);
        GridView g = r.findViewById(R.id.gridRoomPins);
        tap(g, roomPos(402));
        ActRemoteTv tv = next(r, ActRemoteTv.class);
        onErrorReplies(() -> tv.btnSend_click(key(tv, "5")), "دسترسی امکان پذیر نیست");
        tv.finish();
        back(r, tv);
        tap(g, roomPos(403));
        actRemoteIROther o = next(r, actRemoteIROther.class);
        onErrorReplies(() -> o.btnSend_click(key(o, "3")), "دسترسی امکان پذیر نیست");
        // After both failed sends the TV remote's room cell still shows multi_off.
        assertEquals(R.drawable.multi_off, icon(g, roomPos(402)));
    }
}
