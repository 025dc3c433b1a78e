/*
 * Lists tables as numbered rows and returns the tapped table to the activity that started the
 * screen. onCreateViewHolder stores the parent context and also loads the "to_id" key into a
 * shared static field. onBindViewHolder records which table each holder shows. The row click reads
 * that table to build the result, and for this the context must be an Activity.
 */
package com.alrivo.hospitality.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.TableProperties;
import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.R;

import java.util.ArrayList;

public class TableViewDataAdapter extends RecyclerView.Adapter<TableViewDataAdapter.ViewHolder> {
    /**
     * Each adapter keeps its own list and context.
     */
    private ArrayList<TableProperties> dataSet;

    private Context context;

    public TableViewDataAdapter(ArrayList<TableProperties> dataSet) {
        this.dataSet = dataSet;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        public TextView tvNum;
        public TextView tvCode;
        public FloatingActionButton fabTableDelete;
        public FloatingActionButton fabTableEdit;
        private TableProperties feed;

        /**
         * Each holder opens its own SQLHelper from the item view's context.
         */
        SQLHelper dbHelper;

        private ViewHolder(View itemView) {
            super(itemView);
            dbHelper = new SQLHelper(itemView.getContext());
            this.tvName = (TextView) itemView.findViewById(R.id.tvName);
            this.tvNum = (TextView) itemView.findViewById(R.id.tvNum);
            this.tvCode = (TextView) itemView.findViewById(R.id.tvCode);
            this.fabTableDelete = (FloatingActionButton) itemView.findViewById(R.id.fabTableDelete);
            this.fabTableEdit = (FloatingActionButton) itemView.findViewById(R.id.fabTableEdit);

            // Return the selected table to the calling activity
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller gets the table's id, code and name under these extra keys, along
                    // with RESULT_OK. The activity is then finished.
                    Intent output = new Intent();
                    output.putExtra("tables_id", feed.getId());
                    output.putExtra("tables_code", feed.getCode());
                    output.putExtra("tables_name", feed.getName());
                    ((Activity) context).setResult(Activity.RESULT_OK, output);
                    ((Activity) context).finish();
                }
            });
        }
    }

    @Override
    public TableViewDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_table, parent, false);
        // Runs on every holder creation and reads "to_id" into the static Util.uTempId, passing -1
        // to LoadKey.
        Util.uTempId = Util.LoadKey(context, "to_id", -1);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int listPosition) {
        TableProperties f = dataSet.get(listPosition);
        holder.tvName.setText(f.getName());
        // Numbering starts at 1, so the first table shows as "1.".
        holder.tvNum.setText(String.format("%d.", listPosition + 1));
        holder.tvCode.setText(f.getCode());
        // The click listener reads feed, so a recycled holder returns the table it is currently
        // bound to.
        holder.feed = f;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
