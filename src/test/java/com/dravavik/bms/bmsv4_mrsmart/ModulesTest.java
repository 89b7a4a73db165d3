/*
 * Robolectric tests that drive the Settings screens for command modules (actOutputDevice) and 433
 * receivers (actAskRec) against the simulated gateway `gw`, checking the requests sent, the toasts
 * shown and the redrawn grids. Each test starts the main activity and opens a settings tile
 * through `tile`. It then opens child screens, fills their spinners and fields with `pick` and
 * `type`, presses their buttons and waits for them to finish. Finally it hands their results back
 * to the parent with `back`, which also proves the parent rebuilt its grid. The fixture data the
 * assertions rely on holds ten modules and four receivers, and grid positions follow that order.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Ir_Controller.actRemoteIROther;
import com.dravavik.bms.bmsv4_mrsmart.Package.actAddPackage;
import com.dravavik.bms.bmsv4_mrsmart.Package.actManagePackage;
import com.dravavik.bms.bmsv4_mrsmart.Package.actManagePin;
import com.dravavik.bms.bmsv4_mrsmart.Package.actOutputDevice;
import com.dravavik.bms.bmsv4_mrsmart.Package.actRemoveMulti;
import com.dravavik.bms.bmsv4_mrsmart.Setting.ActAddAsk;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actAskRec;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actRemoveAsk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModulesTest extends AppTest {
    /**
     * The main activity started by the latest `tile` call; `modules` and `receivers` take the
     * intent it started from here.
     */
    private MainActivity main;
    /**
     * Controller of the module screen, kept so P3 can pause and resume it and make it reload its
     * grid.
     */
    private ActivityController<actOutputDevice> outCtl;

    /**
     * Clears the static selection flags on `program` and actOutputDevice before every test, so
     * each module screen starts out of select mode; the P5 tests assert on what select mode
     * toggles.
     */
    @Before
    public void resetSelect() {
        program.IsSelect = false;
        program.IsSelAll = false;
        actOutputDevice.IsUpdate = false;
    }

    /** Home → Settings tab → the tile named; returns after the tile's request was answered. */
    private void tile(String name) {
        // A fresh main activity is started on every call, so the helpers below always act on the
        // latest `main`.
        main = startMain();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_setting);
        // Idling after the tab switch lets the settings fragment attach and fill gridSetting
        // before it is read.
        idle();
        GridView g = main.findViewById(R.id.gridSetting);
        // Adapter positions are matched by the names in program._gridSetting, which assumes both
        // lists share one order; if no name matches, nothing is clicked and the wait below runs
        // out.
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            if (program._gridSetting.get(i).Name.equals(name)) g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        // Only peeks, so the started intent stays queued for the caller: `modules` takes it with
        // getNextStartedActivity, `receivers` leaves it for `next`.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
    }

    /** Settings tile "ماژول های فرمان" → actOutputDevice. */
    private actOutputDevice modules() {
        tile("ماژول های فرمان");
        // Builds actOutputDevice from the intent `main` started and runs it through setup, so the
        // screen gets the same extras it would on a device.
        outCtl = Robolectric.buildActivity(actOutputDevice.class, shadowOf(main).getNextStartedActivity()).setup();
        return outCtl.get();
    }

    /**
     * The idle after lookup lets any pending adapter change land before callers read getAdapter().
     */
    private static GridView grid(Activity a, int id) {
        GridView g = a.findViewById(id);
        idle();
        return g;
    }

    /** A cell of the module list as the grid shows it, opened (tapped) when open is true. */
    private View module(actOutputDevice out, int position, boolean open) {
        GridView g = grid(out, R.id.gridView1);
        // getView with a null convertView inflates a fresh cell from the current adapter, so it
        // shows current data rather than an old recycled view.
        View v = g.getAdapter().getView(position, null, g);
        // Tapping a cell is what expands its lnrSub pin row; P1 asserts the row becomes visible.
        if (open) g.performItemClick(v, position, position);
        return v;
    }

    /**
     * Slot k is the k-th child of the cell's lnrSub row; the tests treat child 0 of a slot as the
     * pin icon and child 1 as the pin name.
     */
    private static View slot(View moduleCell, int k) {
        return ((ViewGroup) moduleCell.findViewById(R.id.lnrSub)).getChildAt(k);
    }

    /**
     * Reads the resource id the drawable was built from, so an icon can be compared with values
     * such as R.drawable.light_on and light_off.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Joins every module label with a trailing '|', e.g. modules A and B give "A|B|", so endsWith
     * and contains checks anchor on whole names.
     */
    private static String names(actOutputDevice out) {
        StringBuilder b = new StringBuilder();
        GridView g = grid(out, R.id.gridView1);
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            b.append(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.grid_item_label)).getText()).append('|');
        return b.toString();
    }

    /** Hands the finished child's result back to the screen that started it, as Android does; its grid is redrawn. */
    private static void back(Activity parent, Intent started, Activity child) {
        // The child must already be finishing. Its result code and intent are delivered to the
        // parent together with the original request intent, as Android does on return. The grid is
        // gridLight for actAskRec and gridView1 otherwise. A new adapter object shows the parent
        // rebuilt its grid in response.
        assertTrue(child.isFinishing());
        GridView g = parent.findViewById(parent instanceof actAskRec ? R.id.gridLight : R.id.gridView1);
        Object shown = g.getAdapter();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertNotSame(shown, g.getAdapter());
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls, Intent[] started) {
        // Records the intent `from` started before `next` consumes it, so it can later go to
        // `back` as the request; `started` is a one-element array used as an out-parameter.
        started[0] = shadowOf(from).peekNextStartedActivity();
        return next(from, cls);
    }

    private static void pick(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        // Idling lets the spinner's selection listener run; P2 relies on it to change the search
        // button's label.
        idle();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void P1_switchPin() {
        actOutputDevice out = modules();
        // Fixture order that later positions depend on: 0 is the first module, 3 the IR
        // controller, 6 the seventh, and 8 and 9 the last two.
        assertEquals("R7 سالن|RGB|ترموستات|کنترلر IR|کلید کولر آبی|پرده سالن|شیر آب اصلی|اسپیکر|کلید لمسی ۴ پل|شیر باغچه|", names(out));
        View cell = module(out, 0, true);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.lnrSub).getVisibility());
        // Slot 1 of module 0 is its second pin, whose icon starts in the off state.
        ImageView pin = (ImageView) ((ViewGroup) slot(cell, 1)).getChildAt(0);
        assertEquals(R.drawable.light_off, icon(pin));
        pin.performClick();
        // The click sends its request in the background, so the test waits until the in-memory
        // model shows "1" before checking the gateway, where this pin is 102.
        waitFor(() -> "1".equals(program._gridOutputDevice.get(0).Pin[1].Status));
        assertEquals("OutputDevice", gw.lastForm().get("result"));
        assertEquals("1", gw.status(102));
        assertEquals(R.drawable.light_on, icon(pin));
        // A second click toggles the pin back; both the gateway status and the icon change only
        // after the reply, so both are polled.
        pin.performClick();
        waitFor(() -> "0".equals(gw.status(102)) && icon(pin) == R.drawable.light_off);
    }

    @Test
    public void P2_addModule() {
        actOutputDevice out = modules();
        out.btnAddPackage_Click(null);
        Intent[] started = new Intent[1];
        actAddPackage add = open(out, actAddPackage.class, started);
        // Port position 1 is the manual-entry mode, which requires port and address, as
        // P2_threeWaysByButtonTextAndReplies shows.
        pick(add, R.id.spinnerport, 1);
        pick(add, R.id.spinner, 8);
        pick(add, R.id.spinnertouchmode, 4);
        type(add, R.id.txtport, "20");
        type(add, R.id.txtaddress, "B7");
        add.btnSearch_click(add.findViewById(R.id.btnsearch));
        waitFor(add::isFinishing);
        assertEquals("دسگاه خروجی افزوده شد", toast());
        // Device-type position 8 is sent as mode 12, so spinner positions are not mode values.
        assertEquals("12", gw.lastForm().get("mode"));
        back(out, started[0], add);
        // The added module is appended and named after its type plus the port typed, here 20.
        assertTrue(names(out).endsWith("|شیر باغچه|کلید کولر آبی 20|"));
    }

    @Test
    public void P2_threeWaysByButtonTextAndReplies() {
        actOutputDevice out = modules();
        Intent[] started = new Intent[1];
        out.btnAddPackage_Click(null);
        actAddPackage add = open(out, actAddPackage.class, started);
        Button b = add.findViewById(R.id.btnsearch);
        // Idle so the default selection handler has set the button label before it is read.
        idle();
        // With the default port selection the button is in listen mode and posts to adddevice with
        // IsAsk=1.
        assertEquals("گوش به خط", b.getText().toString());
        add.btnSearch_click(b);
        waitFor(add::isFinishing);
        assertEquals("POST /OutputDevice/api/adddevice", gw.requests().get(gw.requests().size() - 1));
        assertEquals("1", gw.lastForm().get("IsAsk"));
        back(out, started[0], add);
        assertTrue(names(out).endsWith("|پکیج R2 11|"));

        out.btnAddPackage_Click(null);
        add = open(out, actAddPackage.class, started);
        b = add.findViewById(R.id.btnsearch);
        // Port position 0 switches the button to search mode, which sends port 0 to newdevice.
        pick(add, R.id.spinnerport, 0);
        assertEquals("جستجو", b.getText().toString());
        add.btnSearch_click(b);
        waitFor(add::isFinishing);
        assertEquals("0", gw.lastForm().get("port"));
        assertTrue(gw.lastPath().startsWith("/OutputDevice/api/newdevice"));
        back(out, started[0], add);
        assertTrue(names(out).endsWith("|پکیج R2 11|پکیج R7 12|"));

        // Third pass: this search finds nothing and only a toast is shown, with the screen left
        // open.
        out.btnAddPackage_Click(null);
        actAddPackage again = open(out, actAddPackage.class, started);
        Button b2 = again.findViewById(R.id.btnsearch);
        pick(again, R.id.spinnerport, 0);
        again.btnSearch_click(b2);
        waitFor(() -> "هیچ دستگاهی یافت نشد".equals(toast()));
        // Position 1 switches the button to add mode, which checks port and then address locally.
        // The unchanged request count shows both checks run before any request is sent.
        pick(again, R.id.spinnerport, 1);
        assertEquals("افزودن", b2.getText().toString());
        int sent = gw.requests().size();
        again.btnSearch_click(b2);
        assertEquals("پورت وارد نشده", toast());
        type(again, R.id.txtport, "3");
        again.btnSearch_click(b2);
        assertEquals("آدرس وارد نشده", toast());
        assertEquals(sent, gw.requests().size());
        type(again, R.id.txtaddress, "C1");
        // With both filled, the gateway reports port 3 as already in use, so the screen stays open
        // and the list keeps 12 modules (10 from the fixture plus the two added).
        again.btnSearch_click(b2);
        waitFor(() -> "شماره پورت موجود می باشد".equals(toast()));
        assertFalse(again.isFinishing());
        assertEquals(12, program._gridOutputDevice.size());
    }

    @Test
    public void P3_editPinAndLearnIR() {
        actOutputDevice out = modules();
        // Slot 2 of module 0 is tapped directly, which opens actManagePin for that pin.
        slot(module(out, 0, true), 2).performClick();
        actManagePin pin = next(out, actManagePin.class);
        assertEquals("چراغ خواب", text(pin, R.id.txtName));
        type(pin, R.id.txtName, "چراغ مطالعه");
        type(pin, R.id.txtOrder, "9");
        type(pin, R.id.delay_time, "5");
        ((CheckBox) pin.findViewById(R.id.chkActive)).setChecked(false);
        pick(pin, R.id.sprMode, 1);
        pin.btnSave_click(null);
        waitFor(pin::isFinishing);
        assertEquals("ویرایش انجام شد", toast());
        assertEquals("PUT", gw.lastMethod());
        assertEquals("/OutputDevice/api/tblpackagepin/edit/103", gw.lastPath());
        // Shows the fields sent: the unchecked box becomes IsActivePin=false, and mode position 1
        // becomes mode=1.
        assertEquals("{id=103, delay_time=5, IsActivePin=false, Order=9, name=چراغ مطالعه, mode=1, res=output}", gw.lastForm().toString());
        Object shown = grid(out, R.id.gridView1).getAdapter();
        // A pause/resume cycle makes the module screen reload; the new adapter object shows it
        // did.
        outCtl.pause().resume();
        assertNotSame(shown, grid(out, R.id.gridView1).getAdapter());
        assertEquals("چراغ مطالعه", ((TextView) ((ViewGroup) slot(module(out, 0, false), 2)).getChildAt(1)).getText().toString());

        // Module 3's pin screen shows the lnrLearn section. Learning opens actRemoteIROther with
        // IsLearn=1 and the pin id 403.
        slot(module(out, 3, true), 2).performClick();
        pin = next(out, actManagePin.class);
        assertEquals(View.VISIBLE, pin.findViewById(R.id.lnrLearn).getVisibility());
        pin.btnLearnIR_click(null);
        actRemoteIROther remote = next(pin, actRemoteIROther.class);
        assertEquals(1, remote.getIntent().getIntExtra("IsLearn", 0));
        assertEquals(403, remote.getIntent().getIntExtra("id", 0));
        // A bare view tagged "7" takes the place of a remote key; the tag is sent as the code
        // status together with the pin id.
        View key = new View(remote);
        key.setTag("7");
        remote.btnSend_click(key);
        waitFor(() -> "کد جدید با موفقیت ذخیره شد".equals(toast()));
        assertEquals("{status=7, id=403}", gw.lastForm().toString());
    }

    @Test
    public void P4_renameAndDeleteModule() {
        actOutputDevice out = modules();
        GridView g = grid(out, R.id.gridView1);
        Intent[] started = new Intent[1];
        // The grid's long-click listener is called directly; position 6 opens actManagePackage for
        // that module.
        g.getOnItemLongClickListener().onItemLongClick(g, module(out, 6, false), 6, 6);
        actManagePackage pack = open(out, actManagePackage.class, started);
        assertEquals("شیر آب اصلی", text(pack, R.id.txtName));
        assertEquals(View.VISIBLE, pack.findViewById(R.id.lnrmode).getVisibility());
        type(pack, R.id.txtName, "شیر حیاط");
        pick(pack, R.id.spnMode, 0);
        pack.btnSave_click(null);
        waitFor(pack::isFinishing);
        assertEquals("ویرایش انجام شد", toast());
        // Position 6 maps to package id 7, i.e. id = position + 1 in the fixture.
        assertEquals("PUT /OutputDevice/api/tblpackage/edit/7", gw.lastMethod() + " " + gw.lastPath());
        assertEquals("{packmode=0, packname=شیر حیاط}", gw.lastForm().toString());
        back(out, started[0], pack);
        assertTrue(names(out).contains("|شیر حیاط|"));

        // Deleting the package at position 2 (id 3) also removes its pin 301 on the gateway.
        g.getOnItemLongClickListener().onItemLongClick(g, module(out, 2, false), 2, 2);
        pack = open(out, actManagePackage.class, started);
        pack.btnDel_click(null);
        waitFor(pack::isFinishing);
        assertEquals("حذف انجام شد", toast());
        assertEquals("DELETE /OutputDevice/api/tblpackage/delete/3", gw.lastMethod() + " " + gw.lastPath());
        assertEquals(null, gw.status(301));
        back(out, started[0], pack);
        assertEquals("R7 سالن|RGB|کنترلر IR|کلید کولر آبی|پرده سالن|شیر حیاط|اسپیکر|کلید لمسی ۴ پل|شیر باغچه|", names(out));
    }

    @Test
    public void P5_deleteSeveral() {
        actOutputDevice out = modules();
        // Entering select mode and ticking cells 8 and 9 marks packages 9 and 10 for deletion.
        out.selectfordel(out.findViewById(R.id.imgselect));
        ((CheckBox) module(out, 8, false).findViewById(R.id.chkselectingrid)).performClick();
        ((CheckBox) module(out, 9, false).findViewById(R.id.chkselectingrid)).performClick();
        Intent[] started = new Intent[1];
        out.btnDellpackage(null);
        actRemoveMulti del = open(out, actRemoveMulti.class, started);
        // Selected ids are joined with trailing commas and sent as a single id field.
        assertEquals("9,10,", text(del, R.id.devName));
        del.btnok_click(null);
        waitFor(del::isFinishing);
        assertEquals("{id=9,10,}", gw.lastForm().toString());
        assertEquals(null, gw.status(901));
        assertEquals(null, gw.status(1001));
        back(out, started[0], del);
        // Once the result comes back, the screen has left select mode.
        assertFalse(program.IsSelect);
        assertEquals("R7 سالن|RGB|ترموستات|کنترلر IR|کلید کولر آبی|پرده سالن|شیر آب اصلی|اسپیکر|", names(out));
    }

    @Test
    public void P5_selectModeSelectAllAndBack() {
        actOutputDevice out = modules();
        View imgselect = out.findViewById(R.id.imgselect);
        // The first toggle enters select mode: the delete bar replaces the add bar and unchecked
        // boxes appear. Deleting with nothing ticked only shows a toast and starts no screen.
        out.selectfordel(imgselect);
        assertEquals(View.VISIBLE, out.findViewById(R.id.lnrDelete).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.lnrAddPackage).getVisibility());
        CheckBox chk = module(out, 0, false).findViewById(R.id.chkselectingrid);
        assertEquals(View.VISIBLE, chk.getVisibility());
        assertFalse(chk.isChecked());
        out.btnDellpackage(null);
        assertEquals("هیچ دستگاهی انتخاب نشده است", toast());

        // A second toggle while in select mode ticks every module, so ids 1 to 10 are listed;
        // btnno closes the confirm screen without a request.
        out.selectfordel(imgselect);
        assertTrue(((CheckBox) module(out, 9, false).findViewById(R.id.chkselectingrid)).isChecked());
        out.btnDellpackage(null);
        actRemoveMulti del = next(out, actRemoveMulti.class);
        assertEquals("1,2,3,4,5,6,7,8,9,10,", text(del, R.id.devName));
        del.btnno_click(null);

        // A third toggle leaves select mode and clears IsSelect on every module model.
        out.selectfordel(imgselect);
        assertEquals(View.VISIBLE, out.findViewById(R.id.lnrAddPackage).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.lnrDelete).getVisibility());
        assertEquals(View.GONE, module(out, 0, false).findViewById(R.id.chkselectingrid).getVisibility());
        for (int i = 0; i < 10; i++) assertFalse(program._gridOutputDevice.get(i).IsSelect);
        // Counting "packname" keys in the raw list reply confirms the gateway still holds all ten
        // modules after the cancel.
        assertEquals(10, gw.call("/OutputDevice/api/tblpackage/", null).split("\"packname\"").length - 1);
    }

    @Test
    public void P5_failedRepliesKeepScreensOpen() {
        // All four screens are opened first and kept alive; each loop round sends from one of them
        // in turn.
        actOutputDevice out = modules();
        out.btnAddPackage_Click(null);
        actAddPackage add = next(out, actAddPackage.class);
        GridView g = grid(out, R.id.gridView1);
        g.getOnItemLongClickListener().onItemLongClick(g, module(out, 6, false), 6, 6);
        actManagePackage pack = next(out, actManagePackage.class);
        slot(module(out, 0, true), 2).performClick();
        actManagePin pin = next(out, actManagePin.class);
        out.selectfordel(out.findViewById(R.id.imgselect));
        ((CheckBox) module(out, 9, false).findViewById(R.id.chkselectingrid)).performClick();
        out.btnDellpackage(null);
        actRemoveMulti del = next(out, actRemoveMulti.class);
        Activity[] screens = {add, pack, pin, del};
        Runnable[] sends = {() -> add.btnSearch_click(add.findViewById(R.id.btnsearch)), () -> pack.btnDel_click(null),
                () -> pin.btnSave_click(null), () -> del.btnok_click(null)};
        // Rounds 0 to 3 get HTTP 500 and rounds 4 to 7 a wrong password, so each screen (i % 4)
        // meets each kind of failure once.
        for (int i = 0; i < 8; i++) {
            gw.errorStatus = i < 4 ? 500 : 0;                   // an error status, then the wrong-credentials text
            if (i == 4) program.password = "wrong";
            // Toasts are reset so the check in rounds 4 to 7 sees only this round's toast.
            org.robolectric.shadows.ShadowToast.reset();
            int sent = gw.requests().size();
            sends[i % 4].run();
            // The request count must grow, then a 400 ms pause lets the reply be handled before
            // the screen is checked.
            waitFor(() -> gw.requests().size() > sent);
            pause(400);
            if (i >= 4) assertEquals("در دریافت اطلاعات خطای رخ داده است", toast());
            assertFalse(screens[i % 4].isFinishing());
        }
        // Neither failed delete nor failed save changed the model: there are still ten modules,
        // and the pin keeps its old name.
        assertEquals(10, program._gridOutputDevice.size());
        assertEquals("چراغ خواب", program._gridOutputDevice.get(0).Pin[2].Name);
    }

    /** Settings tile "گیرنده ۴۳۳" → actAskRec. */
    private actAskRec receivers() {
        tile("گیرنده ۴۳۳");
        // Unlike `modules`, no controller is kept, since no receiver test pauses the screen.
        return next(main, actAskRec.class);
    }

    /**
     * Same '|'-joined form as `names`, but over gridLight's lblname labels.
     */
    private static String askLabels(actAskRec rec) {
        StringBuilder b = new StringBuilder();
        GridView g = grid(rec, R.id.gridLight);
        for (int i = 0; i < g.getAdapter().getCount(); i++)
            b.append(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.lblname)).getText()).append('|');
        return b.toString();
    }

    private static actRemoveAsk tapAsk(actAskRec rec, int position, Intent[] started) {
        GridView g = grid(rec, R.id.gridLight);
        // Tapping a receiver opens actRemoveAsk, and its request intent is recorded for `back`.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
        return open(rec, actRemoveAsk.class, started);
    }

    @Test
    public void P6_receivers433() {
        actAskRec rec = receivers();
        // Each label is the type followed by the name in parentheses, for the four fixture
        // receivers.
        assertEquals("ریموت روشنایی (ریموت سالن )|چشمی دزدگیر (چشمی راهرو )|مگنت درب و پنجره (مگنت درب ورودی )|سنسور دود (سنسور دود آشپزخانه )|", askLabels(rec));
        Intent[] started = new Intent[1];
        rec.btnAddask_Click(null);
        ActAddAsk add = open(rec, ActAddAsk.class, started);
        // Type position 11 is sent as mode 11.
        pick(add, R.id.spinnerport, 11);
        add.btnSearch_click(null);
        waitFor(add::isFinishing);
        assertEquals("عملیات با موفقیت انجام شد", toast());
        assertEquals("11", gw.lastForm().get("mode"));
        back(rec, started[0], add);
        // The new fifth receiver gets a default name built from its number, 5.
        assertTrue(askLabels(rec).endsWith("|سنسور تشخیص حرکت  (دستگاه 5 )|"));

        // Position 4 is the receiver just added; after the edit, its label keeps the type and
        // shows the new name.
        actRemoveAsk edit = tapAsk(rec, 4, started);
        assertEquals("سنسور تشخیص حرکت", text(edit, R.id.devName));
        type(edit, R.id.devnam, "حرکت پذیرایی");
        edit.btnedit_click(null);
        waitFor(edit::isFinishing);
        back(rec, started[0], edit);
        assertTrue(askLabels(rec).endsWith("|سنسور تشخیص حرکت  (حرکت پذیرایی )|"));

        // Deleting position 0 sends id 1, and the rest shift up by one.
        actRemoveAsk del = tapAsk(rec, 0, started);
        del.btnok_click(null);
        waitFor(del::isFinishing);
        assertEquals("{id=1}", gw.lastForm().toString());
        back(rec, started[0], del);
        assertEquals("چشمی دزدگیر (چشمی راهرو )|مگنت درب و پنجره (مگنت درب ورودی )|سنسور دود (سنسور دود آشپزخانه )|سنسور تشخیص حرکت  (حرکت پذیرایی )|", askLabels(rec));
    }

    @Test
    public void P6_learnRepliesAndChecks() {
        actAskRec rec = receivers();
        Intent[] started = new Intent[1];
        rec.btnAddask_Click(null);
        ActAddAsk add = open(rec, ActAddAsk.class, started);
        // Waits until the reply has filled the light spinner, which the save below needs.
        waitFor(() -> ((Spinner) add.findViewById(R.id.spinnerlight)).getAdapter() != null);
        // First the gateway reports no signal, then a code it treats as already stored; both leave
        // the screen open.
        gw.askNoSignal = true;
        add.btnSearch_click(null);
        waitFor(() -> "کد جدید دریافت نشد".equals(toast()));
        gw.askNoSignal = false;
        gw.askNextCode = "A1B2C3";
        add.btnSearch_click(null);
        waitFor(() -> "کد تکراری می باشد".equals(toast()));
        assertFalse(add.isFinishing());
        // Choosing light 1 succeeds: the form carries mode 0 and that light's id, and _GridASK
        // grows from 4 to 5.
        pick(add, R.id.spinnerlight, 1);
        add.btnSearch_click(null);
        waitFor(add::isFinishing);
        assertEquals("{mode=0, LightId=" + program._gridPackagePin.get(1).id + "}", gw.lastForm().toString());
        assertEquals(5, program._GridASK.length);
        back(rec, started[0], add);

        actRemoveAsk edit = tapAsk(rec, 0, started);
        // An empty name is refused locally; the unchanged request count shows nothing was sent.
        type(edit, R.id.devnam, "");
        int sent = gw.requests().size();
        edit.btnedit_click(null);
        assertEquals("نام سنسسور انتخاب نشده است", toast());
        assertEquals(sent, gw.requests().size());
    }

    @Test
    public void P7_receiverFailedReplies() {
        actAskRec rec = receivers();
        Intent[] started = new Intent[1];
        // A wrong password while ActAddAsk loads its lists gives the data error toast, yet the
        // screen stays usable.
        program.password = "wrong";
        rec.btnAddask_Click(null);
        ActAddAsk add = open(rec, ActAddAsk.class, started);
        waitFor(() -> "در دریافت اطلاعات خطای رخ داده است".equals(toast()));
        program.password = "GATEWAY_PASSWORD";
        pick(add, R.id.spinnerport, 11);
        // HTTP 500 and a wrong password produce two different toasts, and neither closes the
        // screen.
        gw.errorStatus = 500;
        add.btnSearch_click(null);
        waitFor(() -> "دسترسی امکان پذیر نیست".equals(toast()));
        gw.errorStatus = 0;
        program.password = "wrong";
        add.btnSearch_click(null);
        waitFor(() -> "در دریافت اطلاعات خطای رخ داده است".equals(toast()));
        assertFalse(add.isFinishing());
        add.btnCancel_click(null);
        // The parent gets RESULT_CANCELED with no data, as after a cancel.
        shadowOf(rec).receiveResult(started[0], Activity.RESULT_CANCELED, null);

        actRemoveAsk del = tapAsk(rec, 0, started);
        gw.errorStatus = 500;
        del.btnok_click(null);
        waitFor(() -> "دسترسی امکان پذیر نیست".equals(toast()));
        gw.errorStatus = 0;
        del.btnok_click(null);
        waitFor(() -> "در دریافت اطلاعات خطای رخ داده است".equals(toast()));
        program.password = "GATEWAY_PASSWORD";
        assertFalse(del.isFinishing());
        // No failed delete removed a receiver; the count stays at the fixture's four.
        assertEquals(4, program._GridASK.length);
    }
}
