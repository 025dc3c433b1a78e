/*
 * Lets the admin manage menu items, tables and waiters in one RecyclerView, whose adapter ReadData
 * replaces with the selected tab's rows from the database. The floating button adds to the tab on
 * show. Menu items go through DlgStockAddActivity after Util.uTempId is set; tables and waiters go
 * through an inline dialog that runs an insert. Swiping down, selecting a tab, saving an add
 * dialog, and resuming with a reload flag set all call ReadData. The options menu opens
 * DataActivity or logs out.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.alrivo.hospitality.Adapter.AdmStockViewDataAdapter;
import com.alrivo.hospitality.Adapter.AdmTableViewDataAdapter;
import com.alrivo.hospitality.Adapter.AdmWaiterViewDataAdapter;
import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.StockProperties;
import com.alrivo.hospitality.Properties.TableProperties;
import com.alrivo.hospitality.Properties.WaiterProperties;
import com.alrivo.hospitality.Utils.Util;

import java.util.ArrayList;

/**
 * The admin's screen: the menu items, the tables and the waiters, a tab each over one list, with
 * an add button for the list on show.
 */
public class MainAdminActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * These positions follow the order of the addTab calls in onCreate; reordering the tabs needs
     * these values changed with them.
     */
    private static final int TAB_STOCK = 0;
    private static final int TAB_TABLE = 1;
    private static final int TAB_WAITER = 2;

    private SQLHelper dbHelper;
    private TabLayout tabs;
    private RecyclerView rvList;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_admin);

        dbHelper = new SQLHelper(this);
        rvList = (RecyclerView) findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("Menu"));
        tabs.addTab(tabs.newTab().setText("Meja"));
        tabs.addTab(tabs.newTab().setText("Waiter"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ReadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab is read at click time, so one listener serves every tab and adds to
                // whichever list is on show.
                switch (tabs.getSelectedTabPosition()) {
                    case TAB_STOCK:
                        // 0 puts the dialog in insert mode
                        Util.uTempId = 0;
                        // The list is not reloaded here; onResume reloads it once a reload flag
                        // has been set.
                        startActivity(new Intent(MainAdminActivity.this, DlgStockAddActivity.class));
                        break;
                    case TAB_TABLE:
                        // As in the table adapter's edit dialog, etPassOld is the code and
                        // etPassNew the name.
                        AddDialog("Tambah Table", R.layout.dlg_table_add, R.id.etPassOld, R.id.etPassNew,
                                "insert into tables (tables_code, tables_name) values (?, ?)");
                        break;
                    case TAB_WAITER:
                        // user_type is fixed to 'waiter' inside the SQL, so only the name and
                        // password come from the dialog, and this button only creates waiters.
                        AddDialog("Tambah Waiter", R.layout.dlg_waiter_add, R.id.etWaiterName, R.id.etWaiterPass,
                                "insert into user (name, pass, user_type) values (?, ?, 'waiter')");
                        break;
                }
            }
        });

        // The first tab added was selected before the listener was attached, so no selection event
        // fires for it. This call fills the list for the starting tab, the menu items.
        ReadData();
    }

    /**
     * The stock dialog and the adapters' edits and deletes set the reload flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are cleared together, and one reload covers either of them because ReadData
        // reads only the tab on show. A flag meant for another tab is cleared as well, but that
        // tab is read afresh anyway when it is selected.
        if (Util.needReloadStock || Util.needReloadTable) {
            Util.needReloadStock = false;
            Util.needReloadTable = false;
            ReadData();
        }
    }

    @Override
    public void onRefresh() {
        ReadData();
        // ReadData runs synchronously on the main thread, so the refresh spinner can be stopped
        // right after it.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the list of the selected tab as the database holds it.
     */
    private void ReadData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cur;
        // Any position other than the table or waiter tab, including -1 when no tab is selected,
        // falls through to the stock list.
        switch (tabs.getSelectedTabPosition()) {
            case TAB_TABLE:
                ArrayList<TableProperties> tables = new ArrayList<TableProperties>();
                // Each case sorts by name and builds a new list and a new adapter, rather than
                // updating the ones on show.
                cur = db.rawQuery("select * from tables order by tables_name", null);
                while (cur.moveToNext()) {
                    TableProperties table = new TableProperties(cur.getString(cur.getColumnIndex("tables_name")),
                            cur.getString(cur.getColumnIndex("tables_code")));
                    table.setId(cur.getInt(cur.getColumnIndex("tables_id")));
                    tables.add(table);
                }
                rvList.setAdapter(new AdmTableViewDataAdapter(tables));
                break;
            case TAB_WAITER:
                ArrayList<WaiterProperties> waiters = new ArrayList<WaiterProperties>();
                cur = db.rawQuery("select * from user where user_type = 'waiter' order by name", null);
                while (cur.moveToNext()) {
                    WaiterProperties waiter = new WaiterProperties();
                    waiter.setId(cur.getInt(cur.getColumnIndex("id")));
                    waiter.setName(cur.getString(cur.getColumnIndex("name")));
                    waiter.setPass(cur.getString(cur.getColumnIndex("pass")));
                    waiters.add(waiter);
                }
                rvList.setAdapter(new AdmWaiterViewDataAdapter(waiters));
                break;
            default:
                ArrayList<StockProperties> stocks = new ArrayList<StockProperties>();
                cur = db.rawQuery("select * from stock order by name", null);
                while (cur.moveToNext()) {
                    StockProperties stock = new StockProperties(cur.getString(cur.getColumnIndex("name")),
                            cur.getString(cur.getColumnIndex("code")));
                    stock.setId(cur.getInt(cur.getColumnIndex("id")));
                    stock.setPrice(cur.getDouble(cur.getColumnIndex("price")));
                    stock.setImage(cur.getString(cur.getColumnIndex("img")));
                    stocks.add(stock);
                }
                rvList.setAdapter(new AdmStockViewDataAdapter(stocks));
                break;
        }
        // cur is assigned in every branch of the switch, so this single close covers whichever
        // query ran.
        cur.close();
    }

    /**
     * A dialog on the given layout whose two fields are inserted with the given SQL.
     */
    private void AddDialog(String title, int layout, int firstId, int secondId, final String sql) {
        // The view is inflated with a null parent because the AlertDialog gives it a container
        // through setView.
        View view = getLayoutInflater().inflate(layout, null);
        final EditText first = (EditText) view.findViewById(firstId);
        final EditText second = (EditText) view.findViewById(secondId);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setNegativeButton("Batal", null)
                .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The two field values are bound in order to the SQL's two placeholders,
                        // first field then second; an empty field is stored as an empty string.
                        dbHelper.getWritableDatabase().execSQL(sql,
                                new Object[]{first.getText().toString(), second.getText().toString()});
                        // Reloading after the insert shows the new row at once, in its sorted
                        // place.
                        ReadData();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_data:
                startActivity(new Intent(this, DataActivity.class));
                return true;
            case R.id.action_logout:
                LoginActivity.Logout(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
