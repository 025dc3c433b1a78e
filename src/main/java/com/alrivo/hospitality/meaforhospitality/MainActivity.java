/*
 * Shows the waiter's order-taking fragment and a history list of sent orders, and two tabs toggle
 * which of the two views is visible. The history is read from the trans table whenever its tab is
 * selected, or when the screen resumes with it on show. The search box filters the history through
 * the adapter's filter. Logout is in the options menu.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alrivo.hospitality.Adapter.OrderViewDataAdapter;
import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.OrderProperties;

import java.util.ArrayList;

/**
 * The waiter's screen, in two tabs: the order being taken (FragmentOrder) and the sent orders,
 * newest first, with a search by order number.
 */
public class MainActivity extends AppCompatActivity implements FragmentOrder.OnFragmentInteractionListener {
    private SQLHelper dbHelper;
    private ArrayList<OrderProperties> orders;
    private OrderViewDataAdapter adapter;
    private SearchView searchView;
    private View orderContainer, historyPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dbHelper = new SQLHelper(this);
        orderContainer = findViewById(R.id.orderContainer);
        historyPanel = findViewById(R.id.historyPanel);
        // The fragment is added only on a fresh start. After a recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.orderContainer, FragmentOrder.newInstance("", ""))
                    .commit();
        }

        // ReadOrders clears and refills this same list instance rather than making a new one, then
        // runs the filter again.
        orders = new ArrayList<OrderProperties>();
        RecyclerView rvOrders = (RecyclerView) findViewById(R.id.rvOrders);
        rvOrders.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderViewDataAdapter(orders);
        rvOrders.setAdapter(adapter);

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both a submit and every text change run the filter again. Returning false leaves
                // the SearchView's default handling in place.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("Pesanan"));
        tabs.addTab(tabs.newTab().setText("Riwayat"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the second tab added, the history. Selecting it hides the order
                // container and loads the orders; position 0 does the reverse without loading
                // anything.
                boolean history = tab.getPosition() == 1;
                orderContainer.setVisibility(history ? View.GONE : View.VISIBLE);
                historyPanel.setVisibility(history ? View.VISIBLE : View.GONE);
                if (history) {
                    ReadOrders();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history is reloaded only while it is on show, so returning to this screen with the
        // history open shows the database's current orders.
        if (historyPanel.getVisibility() == View.VISIBLE) {
            ReadOrders();
        }
    }

    /**
     * Loads the sent orders, newest first, and filters them again by the current search.
     */
    private void ReadOrders() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only rows with t_type 'order' and t_status 1 are listed. t_number is TEXT, so it is cast
        // to integer for the sort: as text in descending order "9" would come before "10", while
        // as integers 10 comes first.
        Cursor cur = db.rawQuery("select * from trans where t_type = 'order' and t_status = 1 "
                + "order by cast(t_number as integer) desc", null);
        orders.clear();
        while (cur.moveToNext()) {
            OrderProperties order = new OrderProperties(cur.getString(cur.getColumnIndex("t_number")),
                    cur.getString(cur.getColumnIndex("t_date")),
                    cur.getString(cur.getColumnIndex("note")));
            order.setId(cur.getInt(cur.getColumnIndex("id")));
            orders.add(order);
        }
        cur.close();
        // The current query is applied again, so a reload keeps the search the user typed; an
        // empty query is passed through the same way.
        adapter.getFilter().filter(searchView.getQuery());
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            LoginActivity.Logout(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
