/*
 * Shows rows of the user table limited to user_type 'waiter' as WaiterProperties in a
 * RecyclerView, each with a 1-based number, the name and, in the tvCode view, the password.
 * onBindViewHolder stores the item in the holder's feed field, and both button handlers read it at
 * click time. Delete removes the row after confirmation; edit opens a dialog prefilled with name
 * and password whose "Simpan" button runs a parameterized update and closes only on success. Both
 * raise Util.needReloadTable rather than changing dataSet.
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
import com.alrivo.hospitality.Properties.WaiterProperties;
import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.R;

import java.util.ArrayList;

/**
 * Lists users of type 'waiter' with delete and in-dialog edit. Each adapter keeps its own list,
 * and its context is replaced by each onCreateViewHolder call.
 */
public class AdmWaiterViewDataAdapter extends RecyclerView.Adapter<AdmWaiterViewDataAdapter.ViewHolder> {

    /**
     * Kept by reference from the constructor and read directly by getItemCount and
     * onBindViewHolder, so the caller makes and reports any list changes.
     */
    private ArrayList<WaiterProperties> dataSet;
    /**
     * Replaced on each onCreateViewHolder by the parent's context; the edit handler takes its
     * LayoutInflater from it.
     */
    private Context context;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGES = "message";
    private static final String TAG_POSTS = "posts";

    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Item last bound to this holder; null until onBindViewHolder runs, then read by the
         * handlers when clicked.
         */
        private WaiterProperties feed;
        private TextView tvName;
        public FloatingActionButton fabTableDelete;
        public FloatingActionButton fabTableEdit;
        public TextView tvNum;
        public TextView tvCode;
        /**
         * Own SQLHelper per holder, on the row view's context, shared by the delete and update
         * paths.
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
                            .setMessage("Apakah ingin menghapus Waiter ini ?")
                            .setCancelable(false)
                            .setNegativeButton("Tidak", null)
                            .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Connection opened per confirmed delete and closed right
                                    // after it.
                                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                                    Log.d("Deleting", "Waiter dihapus");
                                    // The user_type condition limits the delete to waiter rows, so
                                    // a matching id of another user type is left alone.
                                    db.execSQL("delete from user where id = '"+feed.getId()+"' and user_type = 'waiter';");
                                    db.close();
                                    Log.d("Delete","Waiter deleted");
                                    // Raises the same Util.needReloadTable flag as the table
                                    // adapter; dataSet keeps the deleted waiter until the list is
                                    // rebuilt.
                                    Util.needReloadTable = true;
                                }
                            })
                            .setTitle("Hapus Waiter/ess")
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
                    // Inflated with no parent; setView attaches it to the dialog.
                    View view = lyi.inflate(R.layout.dlg_waiter_add, null);
                    EditText etWaiterName = (EditText) view.findViewById(R.id.etWaiterName);
                    EditText etWaiterPass = (EditText) view.findViewById(R.id.etWaiterPass);

                    builderSingle.setTitle("Ubah Waiter")
                            .setMessage("Isikan data dengan benar.")
                            .setCancelable(false)
                            .setView(view)
                            .setNegativeButton("Batal", null)
                            .setPositiveButton("Simpan", new DialogInterface.OnClickListener() {
                                // Even empty, this listener makes the builder add the positive
                                // button that getButton retrieves after show.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .create();

                    // Both fields are refilled from feed on every edit press, so unsaved text from
                    // an earlier dialog isn't kept.
                    etWaiterName.setText(feed.getName());
                    etWaiterPass.setText(feed.getPass());

                    AlertDialog dialog = builderSingle.create();
                    dialog.show();

                    // Replaces the positive button's handler so the dialog stays open on error.
                    // getButton returns the button only after show(); called earlier it gives
                    // null.
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v2) {
                            // A connection per "Simpan" press, closed on both the success and the
                            // error branch.
                            SQLiteDatabase db = dbHelper.getReadableDatabase();
                            try {
                                Log.d("Waiter","updating Waiter.");
                                // Values are bound as arguments; the user_type filter keeps the
                                // update to waiter rows, and the id goes in as text.
                                String sql = "update user set name = ?, pass = ? where id = ? and user_type = 'waiter';";
                                db.execSQL(sql, new Object[]{etWaiterName.getText().toString(), etWaiterPass.getText().toString(), String.valueOf(feed.getId())});
                                db.close();
                                Log.d("Waiter","Waiter updated.");
                                Snackbar.make(v2, "Waiter telah diupdate.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                // Same flag as the delete path; dismissing follows, so the dialog
                                // closes only after a successful update.
                                Util.needReloadTable = true;
                                dialog.dismiss();
                            } catch (Exception e) {
                                db.close();
                                // On an exception the dialog stays open with the typed values and
                                // the message appears in a Snackbar.
                                Snackbar.make(v2, "Error: " + e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            }
                        }
                    });
                }
            });
        }
    }

    public AdmWaiterViewDataAdapter(ArrayList<WaiterProperties> data) {
        this.dataSet = data;
    }

    @Override
    public AdmWaiterViewDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context= parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_waiter_adm, parent, false);
        // Each holder creation loads the saved "to_id" key into Util.uTempId, -1 when absent.
        Util.uTempId = Util.LoadKey(context,"to_id",-1);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdmWaiterViewDataAdapter.ViewHolder holder, int position) {

        WaiterProperties feedItem = dataSet.get(position);
        holder.tvName.setText(feedItem.getName());
        // 1-based numbering: position 4 shows "5.".
        holder.tvNum.setText(String.format("%d.", position+1));
        // The tvCode view carries the password here.
        holder.tvCode.setText(feedItem.getPass());
        // Stored after the views are filled so the handlers act on the displayed item.
        holder.feed = feedItem;
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
