/*
 * Shows the lines of one order in a RecyclerView and lets the user delete one line, delete every
 * line of the order, or edit a line's quantity and note, writing each change to the trans_item
 * table through SQLHelper. onCreateViewHolder inflates a row and creates the SQLHelper that the
 * row actions use later, and onBindViewHolder fills the row and stores the bound item in its
 * holder. When Util.fromDetail is false, tapping a row opens a popup menu whose choices lead to a
 * confirmation or edit dialog. On success each action changes the database first, then the
 * in-memory list or item, then redraws the adapter. The list given to the constructor is modified
 * in place, so the caller sees the removals.
 */
package com.alrivo.hospitality.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.ItemOrderProperties;
import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ItemOrderViewDataAdapter extends RecyclerView.Adapter<ItemOrderViewDataAdapter.ViewHolder> {

    private OnItemClicked onClick;
    /**
     * Each adapter keeps its own list and context: the order screen and the order detail screen
     * show their own lines side by side.
     */
    private ArrayList<ItemOrderProperties> list;
    private Context context;
    /**
     * Stays null until the first holder is created, and each new holder replaces it with a fresh
     * SQLHelper. The row actions read it only after a row exists, so it is set by then.
     */
    SQLHelper dbHelper;

    private interface OnItemClicked {
        void onItemClick(ItemOrderProperties item);
    }

    /**
     * Keeps a reference to the caller's list, not a copy. The context is used for the popup menus,
     * dialogs and toasts opened from row taps.
     */
    public ItemOrderViewDataAdapter(ArrayList<ItemOrderProperties> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ItemOrderViewDataAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_order, parent, false);
        dbHelper = new SQLHelper(view.getContext());
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemOrderProperties feeds = list.get(position);
        // The pattern has no fraction digits, so values are rounded to whole numbers and grouped
        // with the default locale's separator, e.g. a price of 15000 shows as "15,000".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        // Row numbers are 1-based: position 0 shows "1".
        holder.tNo.setText(String.valueOf(position+1));
        holder.tName.setText(feeds.getName());
        holder.tQty.setText(formatter.format(feeds.getQty()));
        holder.tPrice.setText(formatter.format(feeds.getPrice()));
        holder.tKet.setText(feeds.getNote());
        // The total is computed from the unrounded values, e.g. qty 1.5 × price 12000 = 18000
        // shows "18,000", while the quantity cell itself shows the rounded value.
        double total = feeds.getQty()*feeds.getPrice();
        holder.tTotal.setText(formatter.format(total));
        // The delete and edit actions read this item's id and t_id, and the edit action updates it
        // in place.
        holder.feed = feeds;

    }

    public void setOnClick(OnItemClicked onClick) {
        this.onClick = onClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Labels for number, name, quantity, price, row total and note, filled in
         * onBindViewHolder.
         */
        TextView tName, tKet, tTotal, tPrice, tQty, tNo;
        ItemOrderProperties feed;

        ViewHolder(View v) {
            super(v);
            tName = v.findViewById(R.id.txtOName);
            tQty = v.findViewById(R.id.txtOQty);
            tNo = v.findViewById(R.id.txtONum);
            tPrice = v.findViewById(R.id.txtOPrice);
            tTotal = v.findViewById(R.id.txtOTotal);
            tKet = v.findViewById(R.id.txtOKet);
            // Items are read-only when shown from the order detail screen
            if(Util.fromDetail == false) {
                v.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

            // Position at tap time; the single-delete action later removes this index from the
            // list.
            final int pos = getAdapterPosition();
            final ItemOrderProperties fp = list.get(pos);
            // The popup is anchored to the name label of the tapped row.
            PopupMenu menuPopup = new PopupMenu(context, tName);
            menuPopup.inflate(R.menu.option_item_order);

            menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Only three menu ids are handled; any other choice does nothing.
                    switch (item.getItemId()){
                        case R.id.popup_delete :
                            // The dialog is not cancelable, so only its buttons close it, and only
                            // "Ya" deletes; the null negative listener just dismisses.
                            new AlertDialog.Builder(context)
                                    .setMessage("Yakin ingin menghapus item ini ?")
                                    .setCancelable(false)
                                    .setNegativeButton("Tidak", null)
                                    .setPositiveButton("Ya",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    SQLiteDatabase db1 = dbHelper.getReadableDatabase();
                                                    try {
                                                        // Deletes the table row with this item's id. The
                                                        // list and screen change only if execSQL succeeds;
                                                        // if it throws, a toast shows the message and the
                                                        // list is left as it was.
                                                        db1.execSQL("delete from trans_item where id = '" + String.valueOf(feed.getId()) + "'");
                                                        db1.close();
                                                        list.remove(pos);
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
                        // Deletes every trans_item row that shares this item's t_id, after
                        // confirmation.
                        case R.id.popup_delete_all :
                            new AlertDialog.Builder(context)
                                    .setMessage("Yakin ingin menghapus semua item ini ?")
                                    .setCancelable(false)
                                    .setNegativeButton("Batal",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Cancelling closes the dialog and leaves both the
                                                    // table and the list unchanged.
                                                    dialog.cancel();
                                                }
                                            })
                                    .setTitle("Konfirmasi hapus")
                                    .setPositiveButton("Ya",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    SQLiteDatabase db2 = dbHelper.getReadableDatabase();
                                                    try {
                                                        db2.execSQL("delete from trans_item where t_id = '" + String.valueOf(feed.gettId()) + "'");
                                                        db2.close();
                                                        // After the delete succeeds, every entry in the list
                                                        // is cleared, whatever its t_id.
                                                        list.clear();
                                                        notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            })
                                    .setIcon(R.mipmap.ic_launcher)
                                    .show();
                            break;
                        case R.id.popup_edit :
                            LayoutInflater li1 = LayoutInflater.from(context);
                            View promptsView = li1.inflate(R.layout.view_order_ubah_qty, null);
                            final Dialog dialog;
                            // Devices on API 21 or later get the Material light alert theme; older
                            // ones use the default dialog theme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                            } else {
                                dialog = new Dialog(context);
                            }

                            dialog.setContentView(promptsView);

                            final EditText qty = promptsView.findViewById(R.id.etQty);
                            final EditText ket = promptsView.findViewById(R.id.etNote);
                            ImageView btnSub = promptsView.findViewById(R.id.btnSub);
                            ImageView btnAdd = promptsView.findViewById(R.id.btnAdd);

                            // The fields start with the line's current note and quantity; the
                            // quantity is written with String.valueOf, without the grouping used
                            // in the row.
                            ket.setText(fp.getNote());
                            qty.setText(String.valueOf(fp.getQty()));
                            qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                            qty.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            // Accepts digits and a decimal point but no sign, so the field can
                            // never hold a negative number.
                            qty.setKeyListener(DigitsKeyListener.getInstance(false,true));

                            btnSub.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Locale.US keeps a point as the decimal separator, matching
                                    // what Double.valueOf parses on the next tap or on save.
                                    DecimalFormat formatter = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));
                                    String fquantity = qty.getText().toString();
                                    // An empty field or a lone point counts as 0.
                                    if(fquantity.equals("") || fquantity.equals(".")){
                                        fquantity = "0";
                                    }
                                    // One is subtracted; a result below zero is reset to 1. For
                                    // example "0" gives -1 and shows "1", "0.5" gives -0.5 and
                                    // shows "1", while "1" gives 0 and shows "0", which save then
                                    // rejects.
                                    Double curQty = Double.valueOf(fquantity) - 1;
                                    if (curQty < 0) {curQty = 1D;}
                                    // The result keeps its fraction and has no grouping, e.g. 2.5 - 1
                                    // shows as "1.5", so the next tap parses it again.
                                    qty.setText(formatter.format(curQty));
                                }
                            });

                            btnAdd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same Locale.US formatting as the minus button, so both
                                    // buttons leave text that parses again.
                                    DecimalFormat formatter = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));
                                    String fquantity = qty.getText().toString();
                                    if(fquantity.equals("") || fquantity.equals(".")){
                                        fquantity = "0";
                                    }
                                    // Adds one, so an empty field gives "1". The result is shown
                                    // like the minus button's.
                                    Double curQty = Double.valueOf(fquantity) + 1;
                                    qty.setText(formatter.format(curQty));
                                }
                            });

                            // Back or an outside tap closes the dialog without saving.
                            dialog.setCancelable(true);
                            // The dialog title is the line's item name.
                            dialog.setTitle(fp.getName());

                            ((Button) dialog.findViewById(R.id.batal)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cancel button closes the dialog without writing
                                    // anything.
                                    dialog.dismiss();
                                }
                            });
                            ((Button) dialog.findViewById(R.id.simpan)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both values are read as raw strings; the quantity string is
                                    // stored exactly as typed, e.g. "2.5".
                                    String tQty = qty.getText().toString();
                                    String tKet = ket.getText().toString();
                                    // An empty quantity or a lone point is treated as "0" and
                                    // rejected by the next check.
                                    if (tQty.equals("") || tQty.equals(".")){
                                        tQty = "0";
                                    }
                                    // A quantity of zero, such as "0" or "0.0", is rejected; the
                                    // dialog stays open with an error on the field.
                                    if (Double.valueOf(tQty) == 0){
                                        qty.setError("Jumlah tidak boleh 0 (nol).");
                                        qty.requestFocus();
                                    }
                                    else {
                                        int duration = Toast.LENGTH_SHORT;

                                        // The parameters are bound through placeholders. The note
                                        // text is written to the stock_name column of the line
                                        // with this item's id.
                                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                                        try {
                                            db.execSQL("update trans_item set qty = ?, stock_name = ? where id = ?",
                                                    new Object[]{tQty, tKet, String.valueOf(feed.getId())});
                                            db.close();
                                            // The in-memory item gets the same values as the
                                            // table, and the full rebind refreshes its quantity
                                            // and total. The dialog is dismissed only after a
                                            // successful write; on an exception it stays open and
                                            // a toast shows the error.
                                            feed.setQty(Double.valueOf(tQty));
                                            feed.setNote(tKet);
                                            notifyDataSetChanged();
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            Toast.makeText(context, "Error: " + e.getMessage(), duration).show();
                                        }


                                    }
                                }
                            });
                            // The dialog is shown only after all its listeners are attached.
                            dialog.show();
                            break;
                    }
                    // Returning false does not mark the menu click as consumed, even when one of
                    // the choices above handled it.
                    return false;
                }
            });
            menuPopup.show();
        }
    }

}
