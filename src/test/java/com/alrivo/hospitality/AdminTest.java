/*
 * These Robolectric tests drive the admin screen through its own views and dialogs, then check
 * both the visible list and the database. The setup saves an admin login and brings
 * MainAdminActivity to the resumed state. Helpers idle the main looper before reading RecyclerView
 * rows or pressing buttons, so queued UI work has run first. Menu items are edited in
 * DlgStockAddActivity, which the screen starts and the test then follows into a real activity.
 * Tables and waiters are edited in dialogs shown over the screen. Each database check opens its
 * own connection through AppTesting and runs raw SQL.
 */
package com.alrivo.hospitality;

import static com.alrivo.hospitality.AppTesting.db;
import static com.alrivo.hospitality.AppTesting.follow;
import static com.alrivo.hospitality.AppTesting.idle;
import static com.alrivo.hospitality.AppTesting.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.DataActivity;
import com.alrivo.hospitality.meaforhospitality.DlgStockAddActivity;
import com.alrivo.hospitality.meaforhospitality.MainAdminActivity;
import com.alrivo.hospitality.meaforhospitality.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The admin's screen: the menu, table and waiter lists, their adds, edits and deletes, and the
 * menu item dialog's rules and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Kept so tests can pause and resume the same screen instance; the list reload on resume is
     * exercised that way.
     */
    private ActivityController<MainAdminActivity> controller;
    private MainAdminActivity admin;

    @Before
    public void openAdmin() {
        // These Util fields are static, so they outlive any one activity; they are reset so each
        // test starts with no reload pending and no chosen id.
        Util.needReloadStock = false;
        Util.needReloadTable = false;
        Util.uTempId = 0;
        // Saved before the activity is built, so the screen starts as if the login screen had just
        // let an admin in (id 1, the seeded row).
        AppTesting.saveUser(1, "admin", "admin", "admin");
        // setup() runs create, start and resume, so the list and the add button are on screen
        // before the test touches them.
        controller = Robolectric.buildActivity(MainAdminActivity.class).setup();
        admin = controller.get();
    }

    /** The rows on show, each as "code name" (for waiters the code column is the password). */
    private List<String> rows() {
        // Idling first lets pending adapter updates and layout run;
        // findViewHolderForAdapterPosition returns null for a row not laid out yet, and the next
        // line would then throw.
        idle();
        RecyclerView rv = admin.findViewById(R.id.rvList);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // A menu item M1 Soto gives "M1 Soto"; a waiter named ani with password rahasia gives
            // "rahasia ani".
            rows.add(text(row, R.id.tvCode) + " " + text(row, R.id.tvName));
        }
        return rows;
    }

    private View row(int position, int button) {
        // Called only for its idle, so the holder at that position exists before its button is
        // looked up.
        rows();
        RecyclerView rv = admin.findViewById(R.id.rvList);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(button);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * One RecyclerView serves all three lists: tab 0 shows menu items, tab 1 tables and tab 2
     * waiters, and the add button opens that tab's form.
     */
    private void tab(int i) {
        ((TabLayout) admin.findViewById(R.id.tabs)).getTabAt(i).select();
    }

    private void clickFab() {
        admin.findViewById(R.id.fab).performClick();
        idle();
    }

    private void resumeAdmin() {
        // Pausing and then resuming runs onResume again; the menu tests show that this is where a
        // pending Util.needReloadStock is consumed and the list refreshed.
        controller.pause().resume();
        idle();
    }

    private static void fill(Window window, int id, String text) {
        ((EditText) window.findViewById(id)).setText(text);
    }

    /**
     * Rows end with ";" and columns are joined by a space, so two rows of code and name read "M1
     * Soto;M2 Bakso;". An empty result is "", and the connection is closed before returning.
     */
    private static String query(String sql) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i == 0 ? "" : " ").append(c.getString(i));
            }
            out.append(";");
        }
        c.close();
        db.close();
        return out.toString();
    }

    /** Fills and saves the menu item dialog. */
    private static DlgStockAddActivity save(DlgStockAddActivity dlg, String code, String name, String price) {
        fill(dlg.getWindow(), R.id.etStockCode, code);
        fill(dlg.getWindow(), R.id.etStockName, name);
        fill(dlg.getWindow(), R.id.etStockPrice, price);
        dlg.findViewById(R.id.btnSimpan).performClick();
        idle();
        // The same dialog is returned, so callers can use isFinishing: true means the form was
        // accepted and closed, false means it was refused and left open.
        return dlg;
    }

    private DlgStockAddActivity openStock() {
        // Each call takes the next intent the admin screen started and asserts its class, so it
        // must follow the click that opened the form.
        return follow(admin, DlgStockAddActivity.class);
    }

    /** Presses a button (android.R.id.button1 = positive) of the dialog on show. */
    private static Dialog press(int button) {
        // Only the latest dialog is found, so the dialog to press must be the last one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void menuItemsAreAddedEditedAndDeletedFromTheList() {
        // A fresh database holds no menu items, so the first tab starts empty.
        assertEquals(Arrays.asList(), rows());
        clickFab();
        // The new item passes the form's checks, and the form closes.
        assertTrue(save(openStock(), "M1", "Soto", "15000").isFinishing());
        // Saving only marks the stock list as stale; the list is not rebuilt until the screen
        // resumes.
        assertTrue(Util.needReloadStock);
        resumeAdmin();
        // Resuming consumes the flag and reloads the list.
        assertFalse(Util.needReloadStock);
        assertEquals(Arrays.asList("M1 Soto"), rows());

        row(0, R.id.fabTableEdit).performClick();
        DlgStockAddActivity dlg = openStock();
        View form = dlg.getWindow().getDecorView();
        // The edit form is filled from the stored row, with the price shown as a double: 15000
        // reads "15000.0".
        assertEquals("M1 Soto 15000.0", text(form, R.id.etStockCode) + " " + text(form, R.id.etStockName)
                + " " + text(form, R.id.etStockPrice));
        assertTrue(save(dlg, "M2", "Soto Ayam", "17500").isFinishing());
        resumeAdmin();
        assertEquals(Arrays.asList("M2 Soto Ayam"), rows());
        // The stored price reads back as 17500, without the ".0" the form showed.
        assertEquals("M2 Soto Ayam 17500;", query("select code, name, price from stock"));

        row(0, R.id.fabTableDelete).performClick();
        // button2 is the negative choice; the item must survive it.
        press(android.R.id.button2);
        assertEquals("M2;", query("select code from stock"));
        row(0, R.id.fabTableDelete).performClick();
        // The positive choice removes the row from the database at once, but the list on screen
        // still shows it until the screen resumes.
        press(android.R.id.button1);
        assertEquals("", query("select code from stock"));
        resumeAdmin();
        assertEquals(Arrays.asList(), rows());
    }

    @Test
    public void tablesAreAddedEditedAndDeletedFromTheList() {
        // The table form reuses the etPassOld and etPassNew fields for the table's code and name.
        tab(1);
        clickFab();
        Dialog add = ShadowDialog.getLatestDialog();
        fill(add.getWindow(), R.id.etPassOld, "T1");
        fill(add.getWindow(), R.id.etPassNew, "Meja 1");
        press(android.R.id.button1);
        // The new table shows without a resume, unlike a new menu item.
        assertEquals(Arrays.asList("T1 Meja 1"), rows());

        row(0, R.id.fabTableEdit).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog is filled with the table's code.
        assertEquals("T1", text(edit.getWindow().getDecorView(), R.id.etPassOld));
        fill(edit.getWindow(), R.id.etPassNew, "Meja Satu");
        // The dialog closes on the positive button, but the new name shows only after the resume
        // that follows.
        assertFalse(press(android.R.id.button1).isShowing());
        resumeAdmin();
        assertEquals(Arrays.asList("T1 Meja Satu"), rows());

        row(0, R.id.fabTableDelete).performClick();
        press(android.R.id.button1);
        // Rows deleted here are dropped from the list by calling onRefresh directly rather than by
        // resuming.
        admin.onRefresh();
        assertEquals(Arrays.asList(), rows());
        // The query returns "", so no table row is left in the database.
        assertEquals("", query("select * from tables"));
    }

    @Test
    public void waitersAreAddedEditedAndDeletedFromTheList() {
        tab(2);
        clickFab();
        Dialog add = ShadowDialog.getLatestDialog();
        fill(add.getWindow(), R.id.etWaiterName, "ani");
        fill(add.getWindow(), R.id.etWaiterPass, "rahasia");
        press(android.R.id.button1);
        // Waiter rows show the password where other lists show a code.
        assertEquals(Arrays.asList("rahasia ani"), rows());
        // id > 1 skips the seeded admin, so only the new waiter is checked; it is stored with
        // user_type waiter.
        assertEquals("ani rahasia waiter;", query("select name, pass, user_type from user where id > 1"));

        row(0, R.id.fabTableEdit).performClick();
        idle();
        fill(ShadowDialog.getLatestDialog().getWindow(), R.id.etWaiterPass, "baru");
        press(android.R.id.button1);
        resumeAdmin();
        assertEquals(Arrays.asList("baru ani"), rows());

        row(0, R.id.fabTableDelete).performClick();
        press(android.R.id.button1);
        resumeAdmin();
        assertEquals(Arrays.asList(), rows());
        // Only the seeded admin is left, so deleting the waiter removed that one user row.
        assertEquals("admin;", query("select name from user"));
    }

    @Test
    public void optionsMenuOpensTheDataScreen() {
        // clickMenuItem is true only when the screen handled the item; follow then asserts that
        // DataActivity was the one started.
        assertTrue(shadowOf(admin).clickMenuItem(R.id.action_data));
        follow(admin, DataActivity.class);
    }

    @Test
    public void menuItemWithAnotherItemsCodeOrNameIsRefused() {
        insert("stock", "code", "M1", "name", "Soto", "price", 15000);
        insert("stock", "code", "M2", "name", "Bakso", "price", 12000);
        // Rows inserted straight into the database need onRefresh to show; the later-inserted M2
        // then comes first.
        admin.onRefresh();
        assertEquals(Arrays.asList("M2 Bakso", "M1 Soto"), rows());

        clickFab();
        // The code M1 is taken, so the form stays open and puts the error on the code field, even
        // though the name is new.
        DlgStockAddActivity dlg = save(openStock(), "M1", "Mie", "9000");
        assertFalse(dlg.isFinishing());
        assertEquals("Kode atau nama sudah ada.", ((EditText) dlg.findViewById(R.id.etStockCode)).getError().toString());
        // A new code with a taken name (Bakso) is refused as well, and neither attempt adds a row.
        assertFalse(save(dlg, "M3", "Bakso", "9000").isFinishing());
        assertEquals("M1 Soto;M2 Bakso;", query("select code, name from stock order by id"));

        // Row 1 is M1 Soto, given the order shown above.
        row(1, R.id.fabTableEdit).performClick();
        // Renaming M1 to Bakso clashes with M2's name, so nothing is saved.
        dlg = save(openStock(), "M1", "Bakso", "15000");
        assertFalse(dlg.isFinishing());
        // Taking M2's code is refused too, and the query shows both rows unchanged.
        assertFalse(save(dlg, "M2", "Soto", "15000").isFinishing());
        assertEquals("M1 Soto 15000;M2 Bakso 12000;", query("select code, name, price from stock order by id"));
        // its own code and name are no clash
        assertTrue(save(dlg, "M1", "Soto", "16000").isFinishing());
        assertEquals("M1 Soto 16000;M2 Bakso 12000;", query("select code, name, price from stock order by id"));
    }

    @Test
    public void pickedGalleryPictureIsStoredWithTheItem() throws Exception {
        // The cache file stands in for a picture the gallery returns by file Uri.
        File png = new File(admin.getCacheDir(), "pick.png");
        writePng(new FileOutputStream(png));

        clickFab();
        DlgStockAddActivity dlg = openStock();
        // Option 1 of the photo list starts a pick from the media store's external images; option
        // 0 is the camera.
        Intent pick = addPhoto(dlg, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Hands the pick's result to the form, as the system would when the gallery returns.
        shadowOf(dlg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        assertTrue(save(dlg, "M1", "Soto", "15000").isFinishing());
        // The img column holds a file path; the ";" added by query is stripped.
        File img = new File(query("select img from stock").replace(";", ""));
        assertTrue(img.isFile());
        // The stored path lies in a Hospitality folder under the app's external files dir, not at
        // the cache file the picture came from.
        assertEquals(new File(admin.getExternalFilesDir(null), "Hospitality"), img.getParentFile());

        // an edit without a new picture keeps it
        resumeAdmin();
        row(0, R.id.fabTableEdit).performClick();
        assertTrue(save(openStock(), "M1", "Soto Ayam", "15000").isFinishing());
        // The edit saved a new name but left img as it was.
        assertEquals(img.getPath() + " Soto Ayam;", query("select img, name from stock"));
    }

    /** Writes a 1x1 PNG and closes the stream. */
    private static void writePng(OutputStream out) throws Exception {
        out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
        out.close();
    }

    /** Picks option `item` of the dialog's Add Photo! list and returns the intent it started. */
    private static Intent addPhoto(DlgStockAddActivity dlg, int item) {
        dlg.findViewById(R.id.ibPict).performClick();
        idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click goes through the list with the option's own view, as a tap on that option
        // would.
        options.performItemClick(options.getAdapter().getView(item, null, options), item, item);
        idle();
        // This takes the intent from the queue of activities started for a result, so each call
        // returns the one this click started.
        return shadowOf(dlg).getNextStartedActivityForResult().intent;
    }

    /**
     * Native graphics lets the written PNG decode to real pixels, which the preview width check
     * relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takenPhotoIsStoredWithTheItem() throws Exception {
        PackageManager pm = admin.getPackageManager();
        // A camera feature and an activity answering ACTION_IMAGE_CAPTURE in the default category
        // are registered, so the capture intent resolves as on a device with a camera app.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(pm).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(camera, filter);

        clickFab();
        DlgStockAddActivity dlg = openStock();
        Intent capture = addPhoto(dlg, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes the photo where the app asked
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(admin.getContentResolver().openOutputStream(output));
        // The camera's result carries no data; the form has to find the photo at the output Uri it
        // chose itself.
        shadowOf(dlg).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        // The preview now holds the decoded one-pixel image.
        assertEquals(1, ((ImageView) dlg.findViewById(R.id.ivPict)).getDrawable().getIntrinsicWidth());
        assertTrue(save(dlg, "M1", "Soto", "15000").isFinishing());
        assertPhotoStored();

        // the next item's photo, while the camera is in front the system ends the app's process
        clickFab();
        // The form is built from the started intent by hand, not by follow, so its controller can
        // take it through stop, state saving and destroy.
        ActivityController<DlgStockAddActivity> before = Robolectric.buildActivity(DlgStockAddActivity.class,
                AppTesting.nextStarted(admin, DlgStockAddActivity.class)).setup();
        capture = addPhoto(before.get(), 0);
        Bundle saved = new Bundle();
        // The state saved here is all that survives the process ending; the bundle is later passed
        // to the new instance.
        before.pause().stop().saveInstanceState(saved).destroy();
        Field path = DlgStockAddActivity.class.getDeclaredField("imageStoragePath");
        path.setAccessible(true);
        // Clearing the static field leaves the saved bundle as the only place to find where the
        // photo went.
        path.set(null, null); // static fields are gone with the process
        writePng(admin.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The form is rebuilt with the same intent and restored from the bundle, then given the
        // camera's result.
        dlg = Robolectric.buildActivity(DlgStockAddActivity.class, before.get().getIntent()).setup(saved).get();
        shadowOf(dlg).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(save(dlg, "M2", "Bakso", "12000").isFinishing());
        assertPhotoStored();
    }

    /** The last item's img is the photo's own file, in the app's pictures folder. */
    private void assertPhotoStored() {
        // order by id desc limit 1 picks the item saved last.
        File img = new File(query("select img from stock order by id desc limit 1").replace(";", ""));
        // The stored path is the pictures folder under the app's external files dir plus the
        // photo's own file name.
        assertEquals(new File(admin.getExternalFilesDir(Environment.DIRECTORY_PICTURES), img.getName()), img);
        assertTrue(img.length() > 0);
    }
}
