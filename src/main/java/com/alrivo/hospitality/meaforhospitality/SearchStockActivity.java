/*
 * Lets the user pick stock items for a transaction. Every row of the stock table is loaded in name
 * order into a list, and the search box filters that list through the adapter's filter as the user
 * types or submits. Each loaded item carries the transaction id passed in as the "transId" extra,
 * or 0 when it is absent. The Done button finishes with RESULT_OK and an intent that has no
 * extras.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.alrivo.hospitality.Adapter.StockViewDataAdapter;
import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.StockProperties;

import java.util.ArrayList;

public class SearchStockActivity extends AppCompatActivity {
    private StockViewDataAdapter adapter;
    private ArrayList<StockProperties> stocks;
    private SQLHelper dbHelper;
    private SearchView searchView;
    private int transId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_stock);
        getSupportActionBar().setTitle("Pilih Stock");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbHelper = new SQLHelper(this);
        initControls();
    }

    private void initControls() {
        transId = getIntent().getIntExtra("transId", 0);
        searchView = (SearchView)findViewById(R.id.searchView);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // The listener is registered before the adapter is assigned. Its callbacks only run on
        // user input, and by then initControls has set the adapter. Returning false leaves
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        // The adapter is given this list instance, and ReadData refills it in place before
        // notifying the adapter.
        stocks = new ArrayList<StockProperties>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StockViewDataAdapter(stocks);
        recyclerView.setAdapter(adapter);
        ReadData();

        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result intent is empty: the caller learns only that Done was pressed.
                Intent ret = new Intent();
                setResult(RESULT_OK, ret);
                finish();
            }
        });
    }

    private void ReadData(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cur = db.rawQuery("select * from stock order by name", null);
        stocks.clear();
        // The do-while runs only after moveToFirst on a non-empty cursor, so an empty stock table
        // leaves the list empty.
        if(cur.getCount()>0){
            cur.moveToFirst();
            do{
                String name = cur.getString(cur.getColumnIndex("name"));
                String code = cur.getString(cur.getColumnIndex("code"));
                Double price = cur.getDouble(cur.getColumnIndex("price"));
                String image = cur.getString(cur.getColumnIndex("img"));
                int id = cur.getInt(cur.getColumnIndex("id"));
                StockProperties stock = new StockProperties(name,code);
                stock.setId(id);
                stock.setPrice(price);
                stock.setImage(image);
                // Every stock row gets the same transaction id from the launching intent.
                stock.setTransId(transId);
                stocks.add(stock);
            }while(cur.moveToNext());
        }
        cur.close();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
