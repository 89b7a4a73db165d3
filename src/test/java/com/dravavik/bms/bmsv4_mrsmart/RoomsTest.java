/*
 * Drives the rooms tab, the room screen, and the room and favourite editors through Robolectric,
 * then checks both what they show and what gw records. The helpers read a grid cell by drawing its
 * adapter view and collecting its TextView texts, so cells are found by their shown text rather
 * than their position. Screens started by another are reached in three steps: wait for the
 * recorded intent with started, take the activity with next, and hand its result back with
 * receiveResult. This is needed because Robolectric only records started activities. Failures are
 * forced with gw.errorStatus or a wrong program.password; fails and failedSaves set these back
 * before returning.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.actRooms;
import com.dravavik.bms.bmsv4_mrsmart.Parde.actCtrlParde;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectAllPin;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectFavoritePin;
import com.dravavik.bms.bmsv4_mrsmart.Selecter.actSelectIcon;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actAddGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actFavorite;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actGroupRooms;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actRemoveFavorite;
import com.dravavik.bms.bmsv4_mrsmart.Setting.actRemovePinFromRoom;
import com.dravavik.bms.bmsv4_mrsmart.Termoostat.actTermoostat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoomsTest extends AppTest {

    /** Texts of every TextView of grid cell i, drawn by its adapter. */
    static List<String> cell(GridView g, int i) {
        // getView with a null convertView builds a fresh view on each call, so the texts follow
        // the adapter's current data even if the grid has not laid out again. Texts come
        // depth-first in child order; a new room cell reads ["3", "آشپزخانه", "0 ابزار"], as R3
        // asserts.
        List<String> out = new ArrayList<>();
        collect(g.getAdapter().getView(i, null, g), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        // Any TextView subclass, such as EditText or Button, is counted. A ViewGroup is walked
        // child by child, and a view can be both.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Index of the first cell showing the text. */
    static int find(GridView g, String text) {
        // Matches whole TextView texts, not substrings, and returns the lowest matching index, so
        // with two cells showing the same text the earlier one is used.
        for (int i = 0; i < g.getAdapter().getCount(); i++) if (cell(g, i).contains(text)) return i;
        throw new AssertionError("no cell " + text);
    }

    static void tap(GridView g, int i) {
        // Idling first runs pending main-looper work, such as adapter updates and posted replies,
        // before the click. The click gets a freshly drawn view, with the position passed as both
        // position and id.
        idle();
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
    }

    static int icon(GridView g, int i, int id) {
        // Returns the resource id the ImageView's drawable was created from. The view found by id
        // is cast to ImageView, so any other view type throws.
        return shadowOf(((ImageView) g.getAdapter().getView(i, null, g).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits until the screen (or a fragment in it) starts an activity and returns its intent, left in place for next(). */
    static Intent started(Activity a) {
        // peek leaves the intent on the stack, so that next() can still take it afterwards.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity();
    }

    static GridView grid(Activity a, int id) {
        // Waits until the grid exists and has an adapter, since the grid can be present before its
        // adapter is set.
        waitFor(() -> a.findViewById(id) != null && ((GridView) a.findViewById(id)).getAdapter() != null);
        return a.findViewById(id);
    }

    static GridView tab(MainActivity main, int item, int gridId) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        return grid(main, gridId);
    }

    /** Taps a Settings tile by its shown name and returns the intent of the screen it starts. */
    static Intent settingsTile(MainActivity main, String name) {
        GridView g = tab(main, R.id.action_setting, R.id.gridSetting);
        tap(g, find(g, name));
        // started only waits. getNextStartedActivity then removes the intent from the stack and
        // returns it, so the caller can build the screen from it.
        started(main);
        return shadowOf(main).getNextStartedActivity();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Picks the cells showing the texts in actSelectAllPin / actSelectFavoritePin and saves. */
    static void selectAndSave(Activity sel, String... names) {
        GridView g = grid(sel, R.id.gridIcon);
        // Each name is tapped once, so a cell that is already selected would be toggled. Any
        // activity that is not an actSelectAllPin is cast to actSelectFavoritePin on save.
        for (String n : names) tap(g, find(g, n));
        if (sel instanceof actSelectAllPin) ((actSelectAllPin) sel).btnSave_click(null);
        else ((actSelectFavoritePin) sel).btnSave_click(null);
        // The selector finishing is the sign that the save was accepted.
        waitFor(sel::isFinishing);
    }

    @Test
    public void R1_roomsList() {
        MainActivity main = startMain();
        GridView g = tab(main, R.id.action_favorites, R.id.gridRooms);
        // The gateway data holds two rooms. Cell 0 shows the living room with 11 devices, and cell
        // 1 the bedroom with 4; the icons are checked by index.
        assertEquals(2, g.getAdapter().getCount());
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("سالن", "11 ابزار", "اتاق خواب", "4 ابزار")));
        assertEquals(R.drawable.settingroom, icon(g, 0, R.id.grid_item_image));
        assertEquals(R.drawable.bedroom, icon(g, 1, R.id.grid_item_image));
    }

    /** Home → rooms tab → the first room (the living room). */
    static actRooms openLivingRoom() {
        MainActivity main = startMain();
        tap(tab(main, R.id.action_favorites, R.id.gridRooms), 0);
        started(main);
        return next(main, actRooms.class);
    }

    @Test
    public void R1_leaveWhileLoading() {
        MainActivity main = startMain();
        List<Throwable> crashes = watchCrashes();
        // Replies are delayed by 500 ms, and the home activity in home is torn down while the
        // rooms request is still open. After 1.2 seconds, watchCrashes must have caught nothing.
        gw.replyDelayMs = 500;
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_favorites);
        home.pause().stop().destroy();
        pause(1200);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void R2_roomToggleRefused() {
        actRooms room = openLivingRoom();
        GridView pins = grid(room, R.id.gridRoomPins);
        // First a 500 status, then a wrong password. Each must show its own toast, and afterwards
        // pin 101 must still read "1" with the light_on icon.
        gw.errorStatus = 500;
        tap(pins, find(pins, "لوستر سالن"));
        waitFor(() -> "امکان دسترسی به پنل وجود ندارد".equals(toast()));
        gw.errorStatus = 0;
        program.password = "wrong";
        tap(pins, find(pins, "لوستر سالن"));
        waitFor(() -> "در دریافت اطلاعات خطای رخ داده است".equals(toast()));
        assertEquals("1", gw.status(101));
        assertEquals(R.drawable.light_on, icon(pins, find(pins, "لوستر سالن"), R.id.imgicon));
    }

    @Test
    public void R2_controlRoom() {
        actRooms room = openLivingRoom();
        assertEquals("سالن", text(room, R.id.txtSelectedGateway));
        GridView pins = grid(room, R.id.gridRoomPins);
        // relay: on -> off
        tap(pins, find(pins, "لوستر سالن"));
        // Checks cell 0, which assumes the chandelier is the first cell of the room grid.
        waitFor(() -> icon(pins, 0, R.id.imgicon) == R.drawable.light_off);
        assertEquals("0", gw.status(101));
        assertEquals("roompin", gw.lastForm().get("result"));
        // valve module: open -> closed
        int valve = find(pins, "شیر آب اصلی");
        tap(pins, valve);
        waitFor(() -> icon(pins, valve, R.id.imgicon) == R.drawable.valve_off);
        assertEquals("0", gw.status(701));
        // thermostat: one degree up, sent for the room
        tap(pins, find(pins, "ترموستات سالن"));
        // ti is kept so that the thermostat's result can be handed back to the room screen
        // afterwards.
        Intent ti = started(room);
        actTermoostat t = next(room, actTermoostat.class);
        assertEquals("24", text(t, R.id.txttemp));
        t.btnInc_click(null);
        t.btnOKIR_click(null);
        waitFor(() -> shadowOf(t).getResultCode() == Activity.RESULT_OK);
        // After one step up and OK, gw.status(301) must read exactly this string, and the form
        // must carry result "roompin" with room id 1.
        assertEquals("2,25,1,26", gw.status(301));
        assertEquals("roompin", gw.lastForm().get("result"));
        assertEquals("1", gw.lastForm().get("roomid"));
        // receiveResult plays the part of onActivityResult for the room screen.
        shadowOf(room).receiveResult(ti, shadowOf(t).getResultCode(), null);
        // curtain: close, the room grid follows on return
        int curtain = find(pins, "پرده سالن");
        assertEquals(R.drawable.curtain_off, icon(pins, curtain, R.id.imgicon));
        tap(pins, curtain);
        Intent ci = started(room);
        actCtrlParde p = next(room, actCtrlParde.class);
        p.btnClose_click(null);
        // Waits until both hold: status 601 reads "1", and the curtain screen has set RESULT_OK.
        waitFor(() -> "1".equals(gw.status(601)) && shadowOf(p).getResultCode() == Activity.RESULT_OK);
        shadowOf(room).receiveResult(ci, Activity.RESULT_OK, null);
        // The room grid redraws the curtain cell as curtain_on only after RESULT_OK is handed
        // back.
        assertEquals(R.drawable.curtain_on, icon(pins, curtain, R.id.imgicon));
    }

    @Test
    public void R3_addEditDeleteRoom() {
        MainActivity main = startMain();
        GridView g = tab(main, R.id.action_favorites, R.id.gridRooms);
        // add, with an icon from the picker
        main.findViewById(R.id.lnrAddPackage).performClick();
        Intent ai = started(main);
        actAddGroupRooms add = next(main, actAddGroupRooms.class);
        type(add, R.id.txtGroupName, "آشپزخانه");
        type(add, R.id.txtComment, "طبقه همکف");
        add.btnSelIcon_click(null);
        Intent ii = started(add);
        actSelectIcon pick = next(add, actSelectIcon.class);
        GridView icons = grid(pick, R.id.gridIcon);
        tap(icons, find(icons, "آشپزخانه"));
        // The picker's result code and intent go back to the editor, which then shows the chosen
        // icon name in txticon.
        shadowOf(add).receiveResult(ii, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("آشپزخانه", text(add, R.id.txticon));
        add.btnAddGroup_Click(null);
        waitFor(add::isFinishing);
        assertEquals("گروه اتاق افزوده شد", toast());
        // On RESULT_OK the main screen reloads the rooms. The count goes from 2 to 3, and the new
        // room, id 3, is cell 2.
        shadowOf(main).receiveResult(ai, Activity.RESULT_OK, null);
        assertEquals(3, g.getAdapter().getCount());
        assertEquals(List.of("3", "آشپزخانه", "0 ابزار"), cell(g, 2));
        assertEquals(R.drawable.kitchen, icon(g, 2, R.id.grid_item_image));
        // edit: long-press opens the editor filled in
        g.getOnItemLongClickListener().onItemLongClick(g, null, 2, 2);
        ai = started(main);
        actAddGroupRooms edit = next(main, actAddGroupRooms.class);
        assertEquals("آشپزخانه", text(edit, R.id.txtGroupName));
        // its devices go to the new room, which stays at its place in the list the gateway returns
        edit.btnAddItem_Click(null);
        Intent si = started(edit);
        selectAndSave(next(edit, actSelectAllPin.class), "چراغ خواب");
        // Once the pin selector has saved and RESULT_OK is handed back, the editor's device
        // counter reads 1.
        shadowOf(edit).receiveResult(si, Activity.RESULT_OK, null);
        assertEquals("1", text(edit, R.id.txtcountdargah));
        type(edit, R.id.txtGroupName, "آشپزخانه باز");
        edit.btnAddGroup_Click(null);
        waitFor(edit::isFinishing);
        assertEquals("گروه اتاق ویرایش شد", toast());
        shadowOf(main).receiveResult(ai, Activity.RESULT_OK, null);
        assertTrue(cell(g, 2).contains("آشپزخانه باز"));
        // delete
        g.getOnItemLongClickListener().onItemLongClick(g, null, 2, 2);
        ai = started(main);
        actAddGroupRooms del = next(main, actAddGroupRooms.class);
        del.btnDelGroup_Click(null);
        waitFor(del::isFinishing);
        assertEquals("گروه اتاق حذف شد", toast());
        // The delete must be the last request gw recorded, sent as DELETE with room id 3.
        assertEquals("DELETE /rooms/api/DeletetblGroupRooms/3", gw.requests().get(gw.requests().size() - 1));
        shadowOf(main).receiveResult(ai, Activity.RESULT_OK, null);
        assertEquals(2, g.getAdapter().getCount());
        // Queries the room list again through gw.call to confirm that the deleted room is gone
        // there too.
        assertFalse(gw.call("/rooms/api/getRooms", null).contains("آشپزخانه"));
    }

    @Test
    public void R3_roomFieldsChecked() {
        MainActivity main = startMain();
        tab(main, R.id.action_favorites, R.id.gridRooms);
        main.findViewById(R.id.lnrAddPackage).performClick();
        started(main);
        actAddGroupRooms add = next(main, actAddGroupRooms.class);
        type(add, R.id.txtComment, "بدون نام");
        add.btnAddGroup_Click(null);
        assertEquals("نام گروه وارد نشده است", toast());
        type(add, R.id.txtGroupName, "انباری");
        add.btnAddGroup_Click(null);
        assertEquals("آیکون انتخاب نشده است", toast());
        // the icon field takes no typing: a tap opens the picker
        EditText icon = add.findViewById(R.id.txticon);
        // Neither focus flag may be set, so the icon can only come from the picker.
        assertFalse(icon.isFocusable() || icon.isFocusableInTouchMode());
        icon.performClick();
        Intent ii = started(add);
        actSelectIcon pick = next(add, actSelectIcon.class);
        pick.onBackPressed();                                   // back from the picker: still no icon
        // Back leaves the picker without a chosen icon; whatever it returns leaves txticon empty
        // and keeps the editor open.
        shadowOf(add).receiveResult(ii, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("", text(add, R.id.txticon));
        assertFalse(add.isFinishing());
        // Neither check sent a create request.
        assertTrue(gw.requests().stream().noneMatch(r -> r.contains("CreatetblGroupRooms")));
    }

    @Test
    public void R4_assignDevicesToRoom() {
        MainActivity main = startMain();
        GridView g = tab(main, R.id.action_favorites, R.id.gridRooms);
        g.getOnItemLongClickListener().onItemLongClick(g, null, 1, 1);
        Intent ei = started(main);
        actAddGroupRooms edit = next(main, actAddGroupRooms.class);
        assertEquals("4", text(edit, R.id.txtcountdargah));
        edit.btnAddItem_Click(null);
        Intent si = started(edit);
        actSelectAllPin sel = next(edit, actSelectAllPin.class);
        GridView pins = grid(sel, R.id.gridIcon);
        List<Integer> had = new ArrayList<>();
        // Indexes in program._gridAllPin match grid positions. This collects the pins already
        // selected for room 2, four of them according to the counter.
        for (int i = 0; i < program._gridAllPin.size(); i++) if (program._gridAllPin.get(i).IsSelect) had.add(i);
        // Tapping each selected pin again deselects it, leaving the selection empty.
        for (int i : had) tap(pins, i);                         // every pin of the room taken off: nothing to save
        sel.btnSave_click(null);
        assertEquals("هیچ پین انتخاب نشده است", toast());
        // Reselects the same pins, so the failed saves in failedSaves are tried with a non-empty
        // selection.
        for (int i : had) tap(pins, i);
        failedSaves(sel);
        selectAndSave(sel, "آشپزخانه", "شیر باغچه");
        // The saved form must carry these exact tblpackagepin and tblpackage strings, with the two
        // added pins making six in all.
        assertEquals("103,104,202,901,902,0", gw.lastForm().get("tblpackagepin"));
        assertEquals("10,0", gw.lastForm().get("tblpackage"));
        shadowOf(edit).receiveResult(si, Activity.RESULT_OK, null);
        assertEquals("6", text(edit, R.id.txtcountdargah));
        edit.btnCancel_Click(null);
        // Even after cancel, handing back RESULT_CANCELED still shows the new count of 6 in the
        // rooms grid.
        shadowOf(main).receiveResult(ei, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("2", "اتاق خواب", "6 ابزار"), cell(g, 1));
        String room2 = gw.call("/rooms/api/getRoomPins/2", null);
        assertTrue(room2.contains("آشپزخانه") && room2.contains("شیر باغچه"));
    }

    /** Taps the shown room cell in actGroupRooms and returns its slots, now visible. */
    static ViewGroup openRoom(GridView g, int i) {
        idle();
        // getChildAt takes an on-screen index, hence the subtraction of the first visible
        // position. The click must go to the view actually shown, because only that instance has
        // its lnrSub expanded.
        View room = g.getChildAt(i - g.getFirstVisiblePosition());
        g.performItemClick(room, i, i);
        ViewGroup slots = room.findViewById(R.id.lnrSub);
        assertTrue(slots.isShown());
        return slots;
    }

    @Test
    public void R5_roomPinManager() {
        MainActivity main = startMain();
        // The activity is built from the intent that settingsTile returned, and kept in a
        // controller so the test can pause and resume it around child screens.
        ActivityController<actGroupRooms> ctl = Robolectric.buildActivity(actGroupRooms.class, settingsTile(main, "مدیریت اتاق ها")).setup();
        actGroupRooms ga = ctl.get();
        GridView g = grid(ga, R.id.gridGroupRooms);
        assertTrue(cell(g, 1).containsAll(List.of("اتاق خواب", "4", "چراغ خواب", "افزودن")));
        // tapping the room shows its slots; a pin slot removes the pin
        ViewGroup slots = openRoom(g, 1);
        slots.getChildAt(0).performClick();
        // Pauses the room manager while the child screen runs. The grid is then checked after
        // resume, where it shows the reduced count of 3 with the bedroom lamp gone.
        ctl.pause();
        actRemovePinFromRoom rem = next(ga, actRemovePinFromRoom.class);
        assertEquals("چراغ خواب", text(rem, R.id.devMac));
        rem.btnok_click(null);
        waitFor(rem::isFinishing);
        assertEquals("عملیات با موفقیت انجام شد", toast());
        ctl.resume();
        assertTrue(cell(g, 1).contains("3"));
        assertFalse(cell(g, 1).contains("چراغ خواب"));
        // the add slot, after the last pin, opens the pin picker
        slots = openRoom(g, 1);
        // The add slot is the fourth child, after the three pins left; its second child holds the
        // label.
        assertEquals("افزودن", ((TextView) ((ViewGroup) slots.getChildAt(3)).getChildAt(1)).getText().toString());
        slots.getChildAt(3).performClick();
        ctl.pause();
        selectAndSave(next(ga, actSelectAllPin.class), "چراغ خواب", "پارکینگ");
        ctl.resume();
        assertTrue(cell(g, 1).containsAll(List.of("5", "چراغ خواب", "پارکینگ")));
    }

    @Test
    public void R6_favourites() {
        MainActivity main = startMain();
        actFavorite fav = Robolectric.buildActivity(actFavorite.class, settingsTile(main, "لیست علاقه مندی ها")).setup().get();
        GridView g = grid(fav, R.id.gridIcon);
        // Six favourites at the start.
        assertEquals(6, g.getAdapter().getCount());
        // add two
        fav.btnSave_click(null);
        Intent si = started(fav);
        selectAndSave(next(fav, actSelectFavoritePin.class), "چراغ خواب", "شیر باغچه");
        shadowOf(fav).receiveResult(si, Activity.RESULT_OK, null);
        assertEquals(8, g.getAdapter().getCount());
        // The two new favourites are appended as cells 6 and 7, in the reverse of the order they
        // were tapped.
        assertTrue(cell(g, 6).contains("شیر باغچه") && cell(g, 7).contains("چراغ خواب"));
        // remove the first
        tap(g, 0);
        Intent ri = started(fav);
        actRemoveFavorite rem = next(fav, actRemoveFavorite.class);
        assertEquals("لوستر سالن", text(rem, R.id.devMac));
        rem.btnok_click(null);
        waitFor(rem::isFinishing);
        shadowOf(fav).receiveResult(ri, Activity.RESULT_OK, null);
        assertEquals(7, g.getAdapter().getCount());
        assertFalse(cell(g, 0).contains("لوستر سالن"));
        // the home strip shows the new list
        GridView strip = tab(main, R.id.action_nearby, R.id.gridFavorite);
        // The home favourites strip shows the same list. Removing the first entry shifts each
        // later one down by one, so cells 6 and 7 appear as 5 and 6.
        waitFor(() -> strip.getAdapter().getCount() == 7);
        assertTrue(cell(strip, 5).contains("شیر باغچه") && cell(strip, 6).contains("چراغ خواب"));
        assertFalse(cell(strip, 0).contains("لوستر سالن"));
    }

    @Test
    public void R6_nothingChosenNotSaved() {
        MainActivity main = startMain();
        actFavorite fav = Robolectric.buildActivity(actFavorite.class, settingsTile(main, "لیست علاقه مندی ها")).setup().get();
        fav.btnSave_click(null);
        // No wait is needed here; the selector's start intent is already recorded when
        // btnSave_click returns.
        actSelectFavoritePin sel = next(fav, actSelectFavoritePin.class);
        grid(sel, R.id.gridIcon);
        sel.btnSave_click(null);
        assertEquals("هیچ پین انتخاب نشده است", toast());
        assertFalse(sel.isFinishing());
        assertTrue(gw.requests().stream().noneMatch(r -> r.contains("SaveFavorite")));
        // Selects one cell, so the save passes the empty check and failedSaves reaches gw.
        tap(grid(sel, R.id.gridIcon), 0);
        failedSaves(sel);
    }

    /** A save answered with an error status, then with the wrong-credentials text, keeps the selector open. */
    static void failedSaves(Activity sel) {
        // The current password is saved here and restored at the end, so later steps of the
        // calling test run with it.
        String password = program.password;
        for (int i = 0; i < 2; i++) {
            gw.errorStatus = i == 0 ? 500 : 0;
            if (i == 1) program.password = "wrong";
            // The toast is reset in each round, so the wait sees only this round's toast. A 500
            // status and a wrong password each give their own text.
            org.robolectric.shadows.ShadowToast.reset();
            if (sel instanceof actSelectAllPin) ((actSelectAllPin) sel).btnSave_click(null);
            else ((actSelectFavoritePin) sel).btnSave_click(null);
            waitFor(() -> toast() != null);
            assertEquals(i == 0 ? "دسترسی امکان پذیر نیست" : "در دریافت اطلاعات خطای رخ داده است", toast());
            assertFalse(sel.isFinishing());
        }
        program.password = password;
    }

    /** A server error, then a refused login: the screen says so and stays; nothing is taken as the reply. */
    static void fails(Activity a, Runnable send) {
        // Each of the two sends must show its toast while a stays open. errorStatus is cleared
        // before the second send, and the password is set back after it.
        gw.errorStatus = 500;
        send.run();
        waitFor(() -> "دسترسی امکان پذیر نیست".equals(toast()));
        gw.errorStatus = 0;
        program.password = "wrong";
        send.run();
        waitFor(() -> "در دریافت اطلاعات خطای رخ داده است".equals(toast()));
        program.password = "GATEWAY_PASSWORD";
        assertFalse(a.isFinishing());
    }

    @Test
    public void R7_failedReplies() {
        MainActivity main = startMain();
        GridView g = tab(main, R.id.action_favorites, R.id.gridRooms);
        g.getOnItemLongClickListener().onItemLongClick(g, null, 1, 1);
        started(main);
        actAddGroupRooms edit = next(main, actAddGroupRooms.class);
        type(edit, R.id.txtGroupName, "اتاق مهمان");
        fails(edit, () -> edit.btnAddGroup_Click(null));
        // After both failures, the room's name in program._gridGroupRooms is unchanged.
        assertEquals("اتاق خواب", program._gridGroupRooms[1].name);
        // the pin selector counts each chosen pin once, however often its cell is drawn
        edit.btnAddItem_Click(null);
        actSelectAllPin sel = next(edit, actSelectAllPin.class);
        GridView pins = grid(sel, R.id.gridIcon);
        for (int i = 0; i < pins.getAdapter().getCount(); i++) if (program._gridAllPin.get(i).IsSelect) tap(pins, i);
        sel.btnSave_click(null);
        assertEquals("هیچ پین انتخاب نشده است", toast());
        // The empty selection sent no save request at all.
        assertTrue(gw.requests().stream().noneMatch(r -> r.contains("SavePinInRoom")));

        actFavorite fav = Robolectric.buildActivity(actFavorite.class, settingsTile(main, "لیست علاقه مندی ها")).setup().get();
        tap(grid(fav, R.id.gridIcon), 0);
        actRemoveFavorite rem = next(fav, actRemoveFavorite.class);
        fails(rem, () -> rem.btnok_click(null));
        // The failed removals leave all six favourites in program._gridFavorite.
        assertEquals(6, program._gridFavorite.length);

        actGroupRooms ga = Robolectric.buildActivity(actGroupRooms.class, settingsTile(main, "مدیریت اتاق ها")).setup().get();
        openRoom(grid(ga, R.id.gridGroupRooms), 1).getChildAt(0).performClick();
        actRemovePinFromRoom rp = next(ga, actRemovePinFromRoom.class);
        fails(rp, () -> rp.btnok_click(null));
        // The failed pin removals leave the bedroom with its four pins.
        assertEquals(4, program._gridGroupRooms[1].Pin.length);
    }
}
