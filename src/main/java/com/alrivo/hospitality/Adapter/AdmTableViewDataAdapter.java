/*
 * Shows TableProperties rows in a RecyclerView with a 1-based number, name and code, and lets the
 * user delete or edit each one against the local tables table through SQLHelper. onBindViewHolder
 * stores each row's item in the holder's feed field, which the handlers read when clicked. Delete
 * runs after a "Ya" confirmation; edit opens a dialog prefilled from feed whose "Simpan" button
 * runs a parameterized update and dismisses only on success. Both paths raise Util.needReloadTable
 * instead of changing dataSet.
 */
package com.alrivo.hospitality.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.TableProperties;
import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.R;

import java.util.ArrayList;

/**
 * Lists tables with delete and in-dialog edit. Each adapter keeps its own list, and its context is
 * replaced by each onCreateViewHolder call.
 */
public class AdmTableViewDataAdapter extends RecyclerView.Adapter<AdmTableViewDataAdapter.ViewHolder> {

    /**
     * Kept by reference; getItemCount and onBindViewHolder read it directly, so list changes are
     * the caller's to make and report.
     */
    private ArrayList<TableProperties> dataSet;
    /**
     * Overwritten by every onCreateViewHolder with the parent's context; the edit dialog's
     * inflater comes from it.
     */
    private Context context;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGES = "message";
    private static final String TAG_POSTS = "posts";

    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Item last bound to this holder, null before the first bind; both handlers read it at
         * click time.
         */
        private TableProperties feed;
        private TextView tvName;
        public FloatingActionButton fabTableDelete;
        public FloatingActionButton fabTableEdit;
        public TextView tvNum;
        public TextView tvCode;
        /**
         * One SQLHelper per holder, created on the row view's context and used by both delete and
         * update.
         */
        SQLHelper dbHelper;

        private ViewHolder(View itemView) {
            super(itemView);
            dbHelper = new SQLHelper(itemView.getContext());
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvNum = (TextView) itemView.findViewById(R.id.tvNum);
            tvCode = (TextView) itemView.findViewById(R.id.tvCode);
            fabTableDelete = (FloatingActionButton) itemView.findViewById(R.id.fabTableDelete);
            fabTableEdit = (FloatingActionButton) itemView.findViewById(R.id.fabTableEdit);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            fabTableDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(v.getContext())
                            .setMessage("Apakah ingin menghapus Table ini ?")
                            .setCancelable(false)
                            .setNegativeButton("Tidak", null)
                            .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each confirmed delete opens a connection and closes it right
                                    // after the statement.
                                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                                    Log.d("Deleting", "Table dihapus");
                                    // Matches on tables_id using the bound item's id at the moment
                                    // "Ya" is pressed.
                                    db.execSQL("delete from tables where tables_id = '"+feed.getId()+"';");
                                    db.close();
                                    Log.d("Delete","data deleted");
                                    // Signals that the list needs reloading; this adapter's
                                    // dataSet still holds the deleted item.
                                    Util.needReloadTable = true;
                                }
                            })
                            .setTitle("Hapus Table")
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            });

            fabTableEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builderSingle;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builderSingle = new AlertDialog.Builder(v.getContext());
                    } else {
                        builderSingle = new AlertDialog.Builder(v.getContext());
                    }
                    // Inflates with the adapter's context rather than the clicked view's context.
                    LayoutInflater lyi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent; setView attaches it to the dialog.
                    View view = lyi.inflate(R.layout.dlg_table_add, null);
                    // The code field is the view with id etPassOld and the name field is etPassNew
                    // in dlg_table_add.
                    EditText etTableCode = (EditText) view.findViewById(R.id.etPassOld);
                    EditText etTableName = (EditText) view.findViewById(R.id.etPassNew);

                    builderSingle.setTitle("Ubah Table")
                            .setMessage("Isikan data dengan benar.")
                            .setCancelable(false)
                            .setView(view)
                            .setNegativeButton("Batal", null)
                            .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .create();

                    // Prefilled from feed each time the edit button is pressed.
                    etTableCode.setText(feed.getCode());
                    etTableName.setText(feed.getName());

                    AlertDialog dialog = builderSingle.create();
                    dialog.show();

                    // Replaces the positive button's handler so the dialog stays open on error.
                    // getButton returns the button only after show(); called earlier it gives
                    // null.
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v2) {
                            // A connection is opened per "Simpan" press; both the success and the
                            // error branch close it.
                            SQLiteDatabase db = dbHelper.getReadableDatabase();
                            try {
                                Log.d("Table","updating table.");
                                String sql = "update tables set tables_code = ?, tables_name = ? where tables_id = ?;";
                                // Values are bound as arguments, so quotes typed into the fields
                                // don't end the SQL strings; the id is passed as text.
                                db.execSQL(sql, new Object[]{etTableCode.getText().toString(), etTableName.getText().toString(), String.valueOf(feed.getId())});
                                db.close();
                                Log.d("Table","data updated.");
                                Snackbar.make(v2, "Table telah diupdate.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                Util.needReloadTable = true;
                                // Dismissed only after the update succeeds, so a failed save
                                // leaves the entered text in place.
                                dialog.dismiss();
                            } catch (Exception e) {
                                db.close();
                                // On failure the dialog stays open and the exception message is
                                // shown as a Snackbar from the clicked button.
                                Snackbar.make(v2, "Error: " + e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        }
                    });
                }
            });
        }
    }

    public AdmTableViewDataAdapter(ArrayList<TableProperties> data) {
        this.dataSet = data;
    }

    @Override
    public AdmTableViewDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context= parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_table_adm, parent, false);
        // Each holder creation reloads the saved "to_id" key into Util.uTempId with a default of
        // -1.
        Util.uTempId = Util.LoadKey(context,"to_id",-1);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdmTableViewDataAdapter.ViewHolder holder, int position) {

        TableProperties feedItem = dataSet.get(position);
        holder.tvName.setText(feedItem.getName());
        // Numbers rows from 1, so position 2 shows "3.".
        holder.tvNum.setText(String.format("%d.", position+1));
        holder.tvCode.setText(feedItem.getCode());
        // Stored last so the handlers act on the item now displayed.
        holder.feed = feedItem;
    }


    @Override
    public int getItemCount() {
        // Row count follows dataSet's size at call time.
        return dataSet.size();
    }
}
