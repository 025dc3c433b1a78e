/*
 * Lists orders in a RecyclerView with a filter on the order number; tapping a row opens a popup to
 * open the order detail screen or to cancel the order. dataSet holds the full list, and
 * filterDataSet holds the rows on screen: either the same list object as dataSet, or a list of
 * copies built by ValueFilter. Binding, counting and the tap handler all read filterDataSet, so
 * positions always refer to the displayed rows. Cancelling sets the order's t_status to 0 in the
 * trans table and then removes the order from both lists.
 */
package com.alrivo.hospitality.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.OrderProperties;
import com.alrivo.hospitality.Properties.StockProperties;
import com.alrivo.hospitality.meaforhospitality.OrderDetailActivity;
import com.alrivo.hospitality.meaforhospitality.R;

import java.util.ArrayList;

public class OrderViewDataAdapter extends RecyclerView.Adapter<OrderViewDataAdapter.ViewHolder> implements Filterable{

    /**
     * The full, unfiltered list; the filter always searches this one.
     */
    private ArrayList<OrderProperties> dataSet;
    /**
     * The rows on screen; publishResults replaces it.
     */
    private ArrayList<OrderProperties> filterDataSet;
    private Context context;
    SQLHelper dbHelper;
    private OnItemClicked onClick;

    private interface OnItemClicked {
        void onItemClick(StockProperties item);
    }

    /**
     * Both fields start as the same list object, so before any filter runs, a removal from one is
     * a removal from the other.
     */
    public OrderViewDataAdapter(ArrayList<OrderProperties> dataSet) {
        this.dataSet = dataSet;
        this.filterDataSet = dataSet;
    }

    @Override
    public OrderViewDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the parent; the popup, dialog and detail intent all use it.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_orders, parent, false);
        dbHelper = new SQLHelper(context);
        return new OrderViewDataAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderViewDataAdapter.ViewHolder holder, int position) {

        // Reads from the displayed list, so numbering follows the filtered order.
        OrderProperties mfeed = filterDataSet.get(position);
        holder.tvNumber.setText(mfeed.getNumber());
        // Position 0 shows "1.".
        holder.tvNum.setText(String.format("%d.", (position+1)));
        holder.tvDate.setText(mfeed.getDate());
        // The menu actions read this order's id.
        holder.feed = mfeed;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvNumber;
        public TextView tvNum, tvDate, tvNote;
        private OrderProperties feed;

        private ViewHolder(final View itemView) {
            super(itemView);
            this.tvNumber  = (TextView) itemView.findViewById(R.id.tvNumber);
            this.tvNum  = (TextView) itemView.findViewById(R.id.tvNum);
            this.tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            this.tvNote = (TextView) itemView.findViewById(R.id.tvNote);
            // Every row is tappable, unlike the order-line rows in the other adapter.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position and item come from the displayed list at tap time, and the cancel action
            // removes that same index later.
            final int pos = getAdapterPosition();
            final OrderProperties fp = filterDataSet.get(pos);

            // The popup is anchored to the order number label.
            PopupMenu menuPopup = new PopupMenu(context, tvNumber);
            menuPopup.inflate(R.menu.option_horder);

            menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()){
                        case R.id.popup_hdetail :
                            // The detail screen receives the order id under the extra key "id".
                            Intent detailIntent = new Intent(context, OrderDetailActivity.class);
                            detailIntent.putExtra("id", feed.getId());
                            context.startActivity(detailIntent);
                            break;
                        case R.id.popup_hcancel :
                            // Non-cancelable confirmation; only "Ya" cancels the order.
                            new AlertDialog.Builder(context)
                                    .setMessage("Yakin ingin membatalkan transaksi ini ?")
                                    .setCancelable(false)
                                    .setNegativeButton("Tidak", null)
                                    .setPositiveButton("Ya",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    SQLiteDatabase db1 = dbHelper.getReadableDatabase();
                                                    try {
                                                        // The order stays in the trans table with t_status
                                                        // set to 0; it is not deleted. The lists change only
                                                        // if this update succeeds.
                                                        db1.execSQL("update trans SET t_status = 0 where id = '" + String.valueOf(feed.getId()) + "'");
                                                        db1.close();
                                                        // While a filter is active the displayed list is a
                                                        // copy, so dataSet loses the order as well.
                                                        filterDataSet.remove(pos);
                                                        // When no filter is active, both fields are the same
                                                        // list, so the order was already removed above and
                                                        // the loop removes only other entries with the same
                                                        // id.
                                                        for (int i = 0; i < dataSet.size(); i++) {
                                                            if (dataSet.get(i).getId() == fp.getId()) dataSet.remove(i);
                                                        }
                                                        // A full rebind renumbers the remaining rows.
                                                        notifyDataSetChanged();

                                                    } catch (Exception e) {
                                                        Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            })
                                    .setTitle("Hapus")
                                    .setIcon(R.mipmap.ic_launcher)
                                    .show();
                            break;
                    }
                    return false;
                }
            });

            menuPopup.show();

        }
    }



    @Override
    public int getItemCount() {
        // The count is taken from the displayed list, not the full one.
        return filterDataSet.size();
    }

    private ValueFilter valueFilter;

    @Override
    public Filter getFilter() {
        // The filter is created on the first call and reused afterwards.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    @SuppressLint("DefaultLocale")
    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A non-empty constraint is matched case-insensitively as a substring of the order
            // number, e.g. "ab" matches "ORD-AB12". Each match is copied with its number, date,
            // note and id.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<OrderProperties> filterList = new ArrayList<>();
                for (int i = 0; i < dataSet.size(); i++) {
                    if ((dataSet.get(i).getNumber().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        OrderProperties op = new OrderProperties(dataSet.get(i).getNumber(),
                                dataSet.get(i).getDate(),
                                dataSet.get(i).getNote());
                        op.setId(dataSet.get(i).getId());
                        filterList.add(op);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty constraint returns dataSet itself, so the display goes back to
                // sharing the full list.
                results.count = dataSet.size();
                results.values = dataSet;
            }
            return results;

        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Replaces the displayed list and redraws it; getItemCount and onBindViewHolder read
            // the new list from here on.
            filterDataSet = (ArrayList<OrderProperties>) results.values;
            notifyDataSetChanged();
        }
    }

    public void setOnClick(OnItemClicked onClick) {
        this.onClick = onClick;
    }

}
