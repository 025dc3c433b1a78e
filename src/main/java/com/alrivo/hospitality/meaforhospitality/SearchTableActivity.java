/*
 * Lists every row of the tables table, ordered by tables_name, in a RecyclerView. The data is read
 * once when the screen is created and never reloaded. This activity's own code handles no
 * selection and returns no result; the up arrow just finishes.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.alrivo.hospitality.Adapter.TableViewDataAdapter;
import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.TableProperties;

import java.util.ArrayList;

public class SearchTableActivity extends AppCompatActivity {
    private RecyclerView.Adapter tableAdapter;
    private ArrayList<TableProperties> tables;
    private SQLHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_table);
        getSupportActionBar().setTitle("Pilih Meja");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbHelper = new SQLHelper(this);
        initControls();
    }

    private void initControls() {
        RecyclerView TableRecycler = (RecyclerView) findViewById(R.id.my_recycler_view);
        tables = new ArrayList<TableProperties>();
        TableRecycler.setHasFixedSize(true);
        TableRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this list instance, and ReadData fills it before notifying the adapter.
        tableAdapter = new TableViewDataAdapter(tables);
        TableRecycler.setAdapter(tableAdapter);
        ReadData();
    }

    /**
     * Maps each row's tables_name, tables_code and tables_id columns into a TableProperties
     * object. The do-while runs only after moveToFirst on a non-empty cursor, so an empty table
     * leaves the list empty.
     */
    private void ReadData(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cur = db.rawQuery("select * from tables order by tables_name", null);
        tables.clear();
        if(cur.getCount()>0){
            cur.moveToFirst();
            do{
                String name = cur.getString(cur.getColumnIndex("tables_name"));
                String code = cur.getString(cur.getColumnIndex("tables_code"));
                int id = cur.getInt(cur.getColumnIndex("tables_id"));
                TableProperties table = new TableProperties(name,code);
                table.setId(id);
                tables.add(table);
            }while(cur.moveToNext());
        }
        cur.close();
        tableAdapter.notifyDataSetChanged();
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
