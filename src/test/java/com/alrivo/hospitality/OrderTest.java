/*
 * These Robolectric tests walk the waiter's order flow through MainActivity and the screens it
 * starts for a result. The setup logs in a waiter and seeds one table and two menu items. order()
 * then writes drafts and sent orders straight into trans and trans_item. The helpers stand in for
 * the system: follow builds the child screen from the intent MainActivity started, and deliver
 * returns the child's result. Dialog and popup helpers pick the latest one shown, so every step
 * clicks and idles before the next one looks. Each test checks the screen, the values the screen
 * computes and the rows the database holds.
 */
package com.alrivo.hospitality;

import static com.alrivo.hospitality.AppTesting.db;
import static com.alrivo.hospitality.AppTesting.idle;
import static com.alrivo.hospitality.AppTesting.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.MainActivity;
import com.alrivo.hospitality.meaforhospitality.OrderDetailActivity;
import com.alrivo.hospitality.meaforhospitality.R;
import com.alrivo.hospitality.meaforhospitality.SearchStockActivity;
import com.alrivo.hospitality.meaforhospitality.SearchTableActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The waiter's order flow: taking an order, sending it, and the sent orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * These are the ids of the logged-in waiter and the single seeded table; order() attaches
     * every row it writes to them.
     */
    private int waiter, table;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Both fields are static, so they are cleared here to keep an earlier test's service or
        // flag from changing the flow.
        Util.mService = null;
        Util.fromDetail = false;
        waiter = AppTesting.loginWaiter("ani");
        table = insert("tables", "tables_code", "M1", "tables_name", "Meja 1");
        // In a fresh database these get stock ids 1 (Nasi Goreng) and 2 (Es Teh); order() and the
        // SQL checks rely on those ids.
        insert("stock", "code", "A1", "name", "Nasi Goreng", "price", 12500);
        insert("stock", "code", "B1", "name", "Es Teh", "price", 8000);
    }

    /** The waiter's screen; it asks on start to enable Bluetooth, which is left off. */
    private MainActivity main(boolean history) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The Bluetooth request is taken off the queue here, so later reads of the
        // started-for-result queue see only the app's own screens.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(history ? 1 : 0).select();
        idle();
        return main;
    }

    /** Starts the activity `from` started for a result, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // This reads the queue of activities started for a result, because MainActivity waits for
        // a result from the screens it opens.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what `child` finished with back to the activity that started it. */
    private static void deliver(Activity main, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own intent is passed back as the request, with the result code and data it
        // finished with, as the system would deliver them.
        shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static View row(Activity a, int rvId, int position) {
        idle();
        return ((RecyclerView) a.findViewById(rvId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity a, int rvId) {
        idle();
        return ((RecyclerView) a.findViewById(rvId)).getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    private static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    /** Chooses `itemId` in the popup menu shown last. */
    private static void choose(int itemId) {
        // The popup menu is a ListView of MenuItems in the latest popup window. The item is found
        // by id and clicked by position, so its order in the menu does not matter.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** Confirms the alert dialog shown last ("Ya"). */
    private static void confirm() {
        click(((AlertDialog) getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** In the quantity dialog shown last: types the quantity and the note and taps Simpan. */
    private static Dialog saveQty(String qty, String note) {
        Dialog d = getLatestDialog();
        ((EditText) d.findViewById(R.id.etQty)).setText(qty);
        ((EditText) d.findViewById(R.id.etNote)).setText(note);
        click(d.findViewById(R.id.simpan));
        return d;
    }

    /** The quantity dialog shown last stays open, with an error, on each of these quantities. */
    private static void refused(String... zeros) {
        // Each string is typed into the latest quantity dialog, and the dialog must stay open with
        // an error on the quantity field.
        for (String zero : zeros) {
            Dialog d = saveQty(zero, "");
            assertTrue(d.isShowing());
            assertNotNull(((EditText) d.findViewById(R.id.etQty)).getError());
        }
    }

    /** Taps Kirim and sends with the customer's name. */
    private static AlertDialog send(MainActivity main, String name) {
        click(main.findViewById(R.id.btnSimpan));
        // The send dialog reuses the etNote field for the customer's name.
        AlertDialog d = (AlertDialog) getLatestDialog();
        ((EditText) d.findViewById(R.id.etNote)).setText(name);
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        return d;
    }

    private static String one(String sql) {
        // stringForQuery returns the first column of the first row, read as a string.
        return DatabaseUtils.stringForQuery(db(), sql, null);
    }

    /** An order with lines of (stock id, qty): sent (status 1), cancelled (0), or the waiter's draft (-1, no number). */
    private int order(String number, int status, int... lines) {
        // A draft gets no number and no note, while a sent or cancelled order gets its number and
        // the note Budi.
        int id = number == null ? insert("trans", "t_type", "order", "t_status", status, "user_id", waiter, "tables_id", table)
                : insert("trans", "t_type", "order", "t_number", number, "t_status", status, "user_id", waiter, "tables_id", table, "note", "Budi");
        for (int i = 0; i < lines.length; i += 2) {
            // Lines come as pairs: order(null, -1, 2, 4) is a draft with Es Teh at quantity 4.
            // Stock 1 is priced 12500 and any other id 8000, matching the seeded items.
            insert("trans_item", "t_id", id, "stock_id", lines[i], "stock_name", "", "qty", lines[i + 1], "price", lines[i] == 1 ? 12500 : 8000);
        }
        return id;
    }

    private static String numbers(MainActivity main) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count(main, R.id.rvOrders); i++) {
            // Numbers are joined with spaces in list order, so three orders read like "12 2 1".
            sb.append(' ').append(text(row(main, R.id.rvOrders, i), R.id.tvNumber));
        }
        return sb.toString().trim();
    }

    @Test
    public void takesSendsAndShowsOrders() {
        MainActivity main = main(false);
        click(main.findViewById(R.id.fab)); // no table yet: the table comes first, then the menu
        SearchTableActivity tables = follow(main, SearchTableActivity.class);
        // Row 0 is Meja 1, the only table.
        row(tables, R.id.my_recycler_view, 0).performClick();
        deliver(main, tables);
        assertEquals("Meja 1", text(main, R.id.tvMejaNama));
        SearchStockActivity stock = follow(main, SearchStockActivity.class);
        row(stock, R.id.my_recycler_view, 1).performClick(); // Nasi Goreng, sorted by name
        Dialog d = getLatestDialog();
        click(d.findViewById(R.id.btnAdd));
        // The quantity starts at "0.0", so two taps make it 2, and that text is saved.
        click(d.findViewById(R.id.btnAdd));
        // The dialog closes once it accepts the quantity.
        assertFalse(saveQty(text(d, R.id.etQty), "pedas").isShowing());
        row(stock, R.id.my_recycler_view, 0).performClick(); // Es Teh
        saveQty("1", "");
        click(stock.findViewById(R.id.btnDone));
        deliver(main, stock);
        assertEquals(2, count(main, R.id.rvList));
        View line = row(main, R.id.rvList, 0);
        assertEquals("Nasi Goreng", text(line, R.id.txtOName));
        assertEquals("2", text(line, R.id.txtOQty));
        assertEquals("pedas", text(line, R.id.txtOKet));
        // 2 × 12500 + 1 × 8000 = 33000, shown with a dot as the thousands separator; the item
        // count is 2 + 1 = 3.
        assertEquals("33.000", text(main, R.id.tvTotal));
        assertEquals("3", text(main, R.id.tvItem));

        assertFalse(send(main, "Budi").isShowing());
        // This is the first sent order in the database, so it gets number 1.
        assertEquals("Pesanan No: 1 telah disimpan.", text(getLatestDialog(), android.R.id.message));
        assertEquals("1|Budi|" + table, one("select t_number || '|' || note || '|' || tables_id from trans where t_status = 1"));
        // After the send the screen holds a new, empty draft.
        assertEquals(0, count(main, R.id.rvList)); // a new draft

        // the next order: the table from the search icon, then the menu without asking again
        click(main.findViewById(R.id.ivSearchTable));
        tables = follow(main, SearchTableActivity.class);
        row(tables, R.id.my_recycler_view, 0).performClick();
        deliver(main, tables);
        // Choosing a table from the search icon does not open the menu by itself, unlike the add
        // button on a draft with no table.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        click(main.findViewById(R.id.fab));
        stock = follow(main, SearchStockActivity.class);
        row(stock, R.id.my_recycler_view, 0).performClick();
        saveQty("2", "");
        click(stock.findViewById(R.id.btnDone));
        deliver(main, stock);
        // Two Es Teh at 8000 each give 16000.
        assertEquals("16.000", text(main, R.id.tvTotal));

        // the sent order's detail, from the history; its lines are read-only there
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        click(row(main, R.id.rvOrders, 0));
        choose(R.id.popup_hdetail);
        // The detail is built before the order screen pauses and is set up before the order screen
        // stops, in the order a real screen switch takes.
        ActivityController<OrderDetailActivity> detail = Robolectric.buildActivity(OrderDetailActivity.class, AppTesting.nextStarted(main, OrderDetailActivity.class));
        controller.pause();
        Activity shown = detail.setup().get();
        controller.stop();
        assertEquals("1", text(shown, R.id.tvNumber));
        assertEquals("Budi", text(shown, R.id.tvNote));
        assertEquals("Meja 1", text(shown, R.id.tvMejaNama));
        assertEquals("33.000", text(shown, R.id.tvTotal));
        assertEquals("3", text(shown, R.id.tvItem));
        assertEquals(2, count(shown, R.id.rvList));
        line = row(shown, R.id.rvList, 1);
        assertEquals("Es Teh", text(line, R.id.txtOName));
        // The line has no click listener, so it cannot be edited from the detail.
        assertFalse(line.hasOnClickListeners());
        detail.pause().stop().destroy();

        // The draft with Es Teh is still there, and its line still opens the edit menu.
        controller.restart().start().resume(); // back on the order screen: the draft, editable
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        assertEquals("Es Teh", text(row(main, R.id.rvList, 0), R.id.txtOName));
        click(row(main, R.id.rvList, 0));
        choose(R.id.popup_edit);
        // Batal closes the edit dialog and changes nothing.
        click(getLatestDialog().findViewById(R.id.batal));
        send(main, "Citra");
        // The second sent order takes number 2, one past the highest so far.
        assertEquals("2", one("select t_number from trans where note = 'Citra' and t_status = 1"));
    }

    @Test
    public void refusesAZeroQuantity() {
        // order() always sets a table, so this draft already has one.
        int draft = order(null, -1, 2, 4);
        MainActivity main = main(false);
        click(main.findViewById(R.id.fab)); // the draft has a table: straight to the menu
        SearchStockActivity stock = follow(main, SearchStockActivity.class);
        row(stock, R.id.my_recycler_view, 1).performClick();
        // A new line's dialog starts at "0.0"; "0.0", "0" and an empty field are each refused.
        assertEquals("0.0", text(getLatestDialog(), R.id.etQty));
        refused("0.0", "0", "");
        // Nasi Goreng (stock id 1) was never added.
        assertEquals("0", one("select count(*) from trans_item where stock_id = 1"));

        click(row(main, R.id.rvList, 0)); // editing the line Es Teh, 4
        choose(R.id.popup_edit);
        refused("0.0", "0");
        // The refused edits left the stored quantity at 4.
        assertEquals(4, Double.parseDouble(one("select qty from trans_item where t_id = " + draft)), 0);
        assertFalse(saveQty("3", "dingin").isShowing());
        assertEquals(3, Double.parseDouble(one("select qty from trans_item where t_id = " + draft)), 0);
        // The line's note is read back from its stock_name column.
        assertEquals("dingin", one("select stock_name from trans_item where t_id = " + draft));
        assertEquals("3", text(row(main, R.id.rvList, 0), R.id.txtOQty));
    }

    @Test
    public void deletesALineAndThenAllLines() {
        int sent = order("1", 1, 1, 1);
        // Sent order 1 has Nasi Goreng × 1. The draft has Nasi Goreng × 2, Es Teh × 1 and Es Teh ×
        // 3.
        int draft = order(null, -1, 1, 2, 2, 1, 2, 3);
        MainActivity main = main(false);
        click(row(main, R.id.rvList, 1));
        choose(R.id.popup_delete);
        confirm();
        assertEquals(2, count(main, R.id.rvList));
        // Deleting row 1 removed the quantity-1 line, leaving 2 + 3 = 5 on the draft.
        assertEquals(5, Double.parseDouble(one("select sum(qty) from trans_item where t_id = " + draft)), 0);

        click(row(main, R.id.rvList, 0));
        choose(R.id.popup_delete_all);
        confirm();
        assertEquals(0, count(main, R.id.rvList));
        assertEquals("0", one("select count(*) from trans_item where t_id = " + draft));
        // Deleting all lines cleared only the draft; the sent order's line remains.
        assertEquals("1", one("select count(*) from trans_item where t_id = " + sent));
        Dialog last = getLatestDialog();
        click(main.findViewById(R.id.btnSimpan)); // nothing left to send
        // With no lines left, Kirim opens no dialog, so the latest dialog is still the earlier
        // one.
        assertEquals(last, getLatestDialog());
    }

    @Test
    public void sendingNeedsANameAndTakesTheNextNumber() {
        order("9", 1);
        order("10", 1);
        // The next number comes from the numbers' values, not their text: 9 and 10 are taken, so
        // the draft gets 11.
        int draft = order(null, -1, 1, 1);
        AlertDialog kirim = send(main(false), "");
        assertTrue(kirim.isShowing());
        assertNotNull(((EditText) kirim.findViewById(R.id.etNote)).getError());
        // Without a name the send is refused: the dialog stays open with an error, and the draft
        // keeps status -1.
        assertEquals("-1", one("select t_status from trans where id = " + draft));

        ((EditText) kirim.findViewById(R.id.etNote)).setText("Dewi");
        click(kirim.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(kirim.isShowing());
        assertEquals("11|1|Dewi", one("select t_number || '|' || t_status || '|' || note from trans where id = " + draft));
    }

    @Test
    public void historyFindsAnOrderByNumber() throws Exception {
        order("2", 1);
        order("12", 1);
        order("1", 1);
        order("3", 0);
        order(null, -1);
        MainActivity main = main(true);
        // The cancelled order 3 and the draft are left out, and the sent orders are listed by
        // number, highest first.
        assertEquals("12 2 1", numbers(main));
        SearchView search = main.findViewById(R.id.searchView);
        search.setQuery("12", false);
        // The search filters off the main thread, so the looper is idled until the list reaches
        // the expected size. A query matches every number that contains it: "12" finds only 12,
        // while "2" finds 12 and 2.
        AppTesting.idleUntil(() -> count(main, R.id.rvOrders) == 1);
        assertEquals("12", numbers(main));
        search.setQuery("2", true);
        AppTesting.idleUntil(() -> count(main, R.id.rvOrders) == 2);
        assertEquals("12 2", numbers(main));
    }

    private static void cancel(MainActivity main, int position) {
        click(row(main, R.id.rvOrders, position));
        choose(R.id.popup_hcancel);
        confirm();
    }

    @Test
    public void cancellingAnOrderTakesItOffTheList() throws Exception {
        order("1", 1);
        int second = order("2", 1);
        order("12", 1);
        order("21", 1);
        MainActivity main = main(true);
        // Position 0 is order 21, the highest number, so cancelling it leaves "12 2 1".
        cancel(main, 0);
        assertEquals("12 2 1", numbers(main));

        // cancelled from a search's results, it is gone when the search is cleared too
        SearchView search = main.findViewById(R.id.searchView);
        search.setQuery("2", false);
        AppTesting.idleUntil(() -> count(main, R.id.rvOrders) == 2);
        // In the results for "2" (12, 2), position 1 is order 2; its status becomes 0.
        cancel(main, 1);
        assertEquals("0", one("select t_status from trans where id = " + second));
        search.setQuery("", false);
        AppTesting.idleUntil(() -> count(main, R.id.rvOrders) > 1);
        // Clearing the search reloads the full list without order 2.
        assertEquals("12 1", numbers(main));

        // a cancel that the database refuses says so, and the order stays
        db().execSQL("create trigger refuse before update on trans begin select raise(abort, 'refused'); end");
        cancel(main, 0);
        // The cancel shows a toast starting "Error: refused" and leaves the list unchanged.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: refused"));
        assertEquals("12 1", numbers(main));
    }

    @Test
    public void plusAndMinusTakeWhatTheQuantityFieldHolds() {
        int draft = order(null, -1, 2, 4);
        MainActivity main = main(false);
        click(main.findViewById(R.id.fab));
        SearchStockActivity stock = follow(main, SearchStockActivity.class);
        row(stock, R.id.my_recycler_view, 1).performClick();
        Dialog d = getLatestDialog();
        ((EditText) d.findViewById(R.id.etQty)).setText(".");
        click(d.findViewById(R.id.btnSub));
        // Minus on a field holding just "." leaves "1".
        assertEquals("1", text(d, R.id.etQty));

        click(row(main, R.id.rvList, 0)); // editing the line Es Teh, 4
        choose(R.id.popup_edit);
        d = getLatestDialog();
        ((EditText) d.findViewById(R.id.etQty)).setText("2.5");
        click(d.findViewById(R.id.btnAdd));
        // Plus adds one to the typed 2.5, giving 3.5.
        assertEquals("3.5", text(d, R.id.etQty));
        ((EditText) d.findViewById(R.id.etQty)).setText("999");
        click(d.findViewById(R.id.btnAdd));
        click(d.findViewById(R.id.btnAdd));
        assertFalse(saveQty(text(d, R.id.etQty), "").isShowing());
        // From 999, two taps of plus give 1001, which is saved with no upper limit.
        assertEquals(1001, Double.parseDouble(one("select qty from trans_item where t_id = " + draft)), 0);
    }
}
