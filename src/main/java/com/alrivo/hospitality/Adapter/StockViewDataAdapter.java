/*
 * Shows stock items in a searchable list and lets the user set a quantity and note for each item
 * in the current transaction. onCreateViewHolder captures the context and an SQLHelper, and every
 * click dialog uses both. onBindViewHolder fills a row from filterDataSet and stores the bound
 * item in the holder. A row tap opens a dialog that first reads any existing trans_item row for
 * that transaction and stock id. Saving then inserts a new row or updates that one. ValueFilter
 * replaces filterDataSet with name matches, and getItemCount and binding follow whatever list it
 * last published.
 */
package com.alrivo.hospitality.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.StockProperties;
import com.alrivo.hospitality.Utils.CustomToast;
import com.alrivo.hospitality.meaforhospitality.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class StockViewDataAdapter extends RecyclerView.Adapter<StockViewDataAdapter.ViewHolder> implements Filterable {
    private ValueFilter valueFilter;
    private OnItemClicked onClick;
    /**
     * Each adapter keeps its own lists and context.
     */
    private ArrayList<StockProperties> dataSet;
    /**
     * The list that is actually displayed; it starts as the same list object as dataSet and is
     * later swapped for filter results.
     */
    private ArrayList<StockProperties> filterDataSet;
    /**
     * Set on each onCreateViewHolder call; Glide and the quantity dialog use it, so it must be set
     * before any binding or click.
     */
    private Context context;

    /**
     * Recreated on every onCreateViewHolder call; all holders share the most recent instance.
     */
    SQLHelper dbHelper;

    private interface OnItemClicked {
        void onItemClick(StockProperties feed);
    }

    public StockViewDataAdapter(ArrayList<StockProperties> dataSet) {
        // Because both fields point to one list, changes to the caller's list show up until the
        // first filter result replaces filterDataSet.
        this.dataSet = dataSet;
        this.filterDataSet = this.dataSet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stock, parent, false);
        this.dbHelper = new SQLHelper(v.getContext());

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int listPosition) {
        // Rows come from the filtered list, so listPosition indexes filter results and the shown
        // number counts from 1 within them.
        StockProperties f = filterDataSet.get(listPosition);
        holder.tvName.setText(f.getName());
        holder.tvNum.setText(String.format("%d.", listPosition + 1));
        holder.tvCode.setText(f.getCode());

        // Grouping by dots with no fraction digits, so a price of 1250000 shows as "1.250.000".
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        DecimalFormatSymbols decimalsymbol = new DecimalFormatSymbols();
        decimalsymbol.setGroupingSeparator('.');
        decimalsymbol.setDecimalSeparator(',');
        decimalFormat.setDecimalFormatSymbols(decimalsymbol);
        holder.tvPrice.setText(decimalFormat.format(f.getPrice()));

        Glide.with(context).load(f.getImage()).into(holder.ivPict);

        // The click listener reads fp when the row is tapped, so a recycled holder always acts on
        // the item it was last bound to.
        holder.fp = f;
    }

    public void setOnClick(OnItemClicked onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getItemCount() {
        return filterDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        public TextView tvNum;
        public TextView tvCode;
        public TextView tvPrice;
        public ImageView ivPict;
        private StockProperties fp;

        private ViewHolder(View itemView) {
            super(itemView);
            this.tvName = (TextView) itemView.findViewById(R.id.tvName);
            this.tvNum = (TextView) itemView.findViewById(R.id.tvNum);
            this.tvCode = (TextView) itemView.findViewById(R.id.tvCode);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            this.ivPict = (ImageView) itemView.findViewById(R.id.ivPict);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Built fresh on every tap, so each dialog has its own views and button
                    // listeners.
                    View layout = LayoutInflater.from(context).inflate(R.layout.view_order_ubah_qty, null);

                    final Dialog dialog;
                    // Uses the Material light alert theme on API 21 and later and the default
                    // dialog theme on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                       dialog = new Dialog(context);
                    }
                    dialog.setContentView(layout);
                    final EditText qty = (EditText) layout.findViewById(R.id.etQty);
                    final EditText ket = (EditText) layout.findViewById(R.id.etNote);
                    final ImageView btnSub = (ImageView) layout.findViewById(R.id.btnSub);
                    final ImageView btnAdd = (ImageView) layout.findViewById(R.id.btnAdd);
                    // Decides whether Save inserts a new trans_item row or updates the existing
                    // one.
                    boolean itemExists = false;
                    double dbQty = 0.0;
                    String dbKet = "";

                    SQLiteDatabase db;
                    db = dbHelper.getReadableDatabase();

                    // Load the quantity and note already stored for this item in the current transaction
                    try {
                        Cursor cr = db.rawQuery("select * from trans_item where t_id = '"+fp.getTransId()+"' and stock_id = '"+String.valueOf(fp.getId())+"' ",null);
                        // Only the first matching row is read; its stock_name column holds the
                        // note entered in this dialog.
                        if (cr.getCount() > 0) {
                            cr.moveToFirst();
                            dbQty = cr.getDouble(cr.getColumnIndex("qty"));
                            dbKet = cr.getString(cr.getColumnIndex("stock_name"));
                            itemExists = true;
                        }
                        cr.close();
                    } catch (Exception e) {
                        Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        // If the lookup fails, the item is treated as new, so Save will insert a
                        // row.
                        itemExists = false;
                    }

                    // Cursor.getString can return null for a NULL column, and then the note field
                    // is left empty.
                    if (dbKet != null) ket.setText(dbKet);
                    qty.setText(String.valueOf(dbQty));
                    qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                    qty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Accepts digits and a decimal point but no sign, so the quantity cannot be
                    // typed as negative.
                    qty.setKeyListener(DigitsKeyListener.getInstance(false,true));

                    btnSub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DecimalFormat decimalFormat = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));
                            String aQty = qty.getText().toString();
                            // Double.valueOf would throw on an empty string or a lone point, so
                            // both are read as 0.
                            if (aQty.equals("") || aQty.equals(".")) aQty = "0";
                            double curQty = Double.valueOf(aQty);
                            curQty = curQty - 1;
                            if (curQty < 0) curQty = 1;
                            // The text keeps the fraction and has no grouping, so 2.6 minus 1 is
                            // shown as "1.6" and parses again on the next tap.
                            qty.setText(decimalFormat.format(curQty));
                        }
                    });
                    btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // US symbols keep the point as the decimal separator, so 1.5 becomes
                            // "2.5" and Double.valueOf can parse it again.
                            DecimalFormat decimalFormat = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));
                            String aQty = qty.getText().toString();
                            // Same guard as the minus button: empty text or a lone point starts
                            // from 0, so a first tap gives "1".
                            if (aQty.equals("") || aQty.equals(".")) aQty = "0";
                            Double curQty = Double.valueOf(aQty);
                            curQty = curQty + 1;
                            qty.setText(decimalFormat.format(curQty));
                        }
                    });

                    dialog.setCancelable(true);
                    dialog.setTitle(fp.getName());
                    // Copied into an effectively final local so the Save listener can read it; it
                    // keeps the state found when the dialog opened.
                    boolean finalItemExists = itemExists;
                    ((Button) dialog.findViewById(R.id.batal)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    ((Button) dialog.findViewById(R.id.simpan)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String qt = qty.getText().toString();
                            String keter = ket.getText().toString();
                            // Empty input or a lone point counts as "0", which is refused below and
                            // keeps the dialog open.
                            if (qt.equals("") || qt.equals(".")) qt = "0";

                            // A zero quantity sets an error on the field and leaves the dialog
                            // open. Values such as "0.0" also count as zero here.
                            if (Double.valueOf(qt) == 0) {
                                qty.setError("Jumlah tidak boleh 0 (nol).");
                                qty.requestFocus();
                            } else {
                                SQLiteDatabase dbx;
                                dbx = dbHelper.getReadableDatabase();
                                try {
                                    if (!finalItemExists) {
                                        // The new row stores the item id, the note in stock_name,
                                        // the item's current price, the quantity text and the
                                        // transaction id.
                                        ContentValues cv = new ContentValues();
                                        cv.put("stock_id", fp.getId());
                                        cv.put("stock_name", keter);
                                        cv.put("price", fp.getPrice());
                                        cv.put("qty", qt);
                                        cv.put("t_id", fp.getTransId());
                                        dbx.insert("trans_item", null, cv);
                                        new CustomToast().Show_Toast(context, v,"Item telah ditambahkan ke pesanan.");
                                    } else {
                                        // Only quantity and note change; the price stored when the
                                        // row was inserted is kept.
                                        dbx.execSQL("update trans_item set qty = ?, stock_name = ? " +
                                                    "where t_id = ? and stock_id = ?",
                                                    new Object[]{qt, keter, String.valueOf(fp.getTransId()), String.valueOf(fp.getId())});
                                        new CustomToast().Show_Toast(context, v,"Item telah diupdate ke pesanan.");
                                    }

                                    dbx.close();
                                    // The dialog closes only when the write completes; on an
                                    // exception a toast is shown and the dialog stays open.
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    @SuppressLint("DefaultLocale")
    private class ValueFilter extends Filter {

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<StockProperties> filterList = new ArrayList<StockProperties>();
                for (int i = 0; i < dataSet.size(); i++) {
                    if (( dataSet.get(i).getName().toUpperCase() )
                            .contains(constraint.toString().toUpperCase())) {
                        // Matching items are copied into new objects carrying name, code, id,
                        // image, price and transaction id, so the filtered list does not share
                        // item objects with dataSet.
                        StockProperties p = new StockProperties(dataSet.get(i).getName(), dataSet.get(i).getCode());
                        p.setId(dataSet.get(i).getId());
                        p.setImage(dataSet.get(i).getImage());
                        p.setPrice(dataSet.get(i).getPrice());
                        p.setTransId(dataSet.get(i).getTransId());
                        filterList.add(p);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = dataSet.size();
                // Returns the original list object, so after clearing the filter filterDataSet is
                // again the same list as dataSet.
                results.values = dataSet;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread and swaps the displayed list, then redraws every row so the
            // numbering restarts from 1.
            filterDataSet = (ArrayList<StockProperties>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily, and the same filter instance is returned on every later call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }
}
