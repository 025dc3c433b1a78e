/*
 * Shows a list of StockProperties in a RecyclerView, one row per item with its 1-based number,
 * name, code, price with dot grouping and an image loaded through Glide. onBindViewHolder stores
 * each row's item in the holder's feed field, and the two button handlers read feed when clicked.
 * Delete asks for confirmation, removes the matching row from the stock table through SQLHelper
 * and raises Util.needReloadStock, leaving dataSet unchanged. Edit copies the item into Util
 * statics and Intent extras and opens DlgStockAddActivity.
 */
package com.alrivo.hospitality.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Properties.StockProperties;
import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.DlgStockAddActivity;
import com.alrivo.hospitality.meaforhospitality.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

/**
 * Lists stock rows with delete and edit buttons. Each adapter keeps its own list and the most
 * recent parent context.
 */
public class AdmStockViewDataAdapter extends RecyclerView.Adapter<AdmStockViewDataAdapter.ViewHolder> {

    /**
     * Held by reference from the constructor; getItemCount and onBindViewHolder read it directly,
     * so the caller makes any changes to the list and must notify the adapter of them.
     */
    private ArrayList<StockProperties> dataSet;
    /**
     * Set from the parent in each onCreateViewHolder and used by Glide and the edit Intent, so it
     * is null until the first holder exists.
     */
    private Context context;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGES = "message";
    private static final String TAG_POSTS = "posts";

    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Item bound last by onBindViewHolder; the click handlers read it when clicked, so after
         * recycling they act on the row currently shown.
         */
        private StockProperties feed;
        private TextView tvName;
        public FloatingActionButton fabTableDelete;
        public FloatingActionButton fabTableEdit;
        public TextView tvNum;
        public TextView tvCode;
        public TextView tvPrice;
        public ImageView ivPict;
        /**
         * Each holder opens its own SQLHelper on the row view's context.
         */
        SQLHelper dbHelper;

        private ViewHolder(View itemView) {
            super(itemView);
            dbHelper = new SQLHelper(itemView.getContext());
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvNum = (TextView) itemView.findViewById(R.id.tvNum);
            tvCode = (TextView) itemView.findViewById(R.id.tvCode);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            ivPict = (ImageView) itemView.findViewById(R.id.ivPict);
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
                                    // A new connection for each confirmed delete, closed right
                                    // after the statement.
                                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                                    Log.d("Deleting", "Stock dihapus id: "+String.valueOf(feed.getId()));
                                    db.execSQL("delete from stock where id = '"+feed.getId()+"';");
                                    db.close();
                                    Log.d("Delete","data deleted");
                                    // Only a flag is raised; dataSet and the displayed rows stay
                                    // as they are until code reading Util.needReloadStock rebuilds
                                    // the list.
                                    Util.needReloadStock = true;
                                }
                            })
                            .setTitle("Hapus")
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            });

            fabTableEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and image go both into Util statics and into extras, so
                    // DlgStockAddActivity can read them either way.
                    Util.uTempId = feed.getId();
                    Util.uTempImg = feed.getImage();
                    // Starts from the adapter's context, which is the parent from the latest
                    // onCreateViewHolder call.
                    Intent intent = new Intent(context, DlgStockAddActivity.class);
                    intent.putExtra("id",feed.getId());
                    intent.putExtra("img",feed.getImage());
                    intent.putExtra("code",feed.getCode());
                    intent.putExtra("name",feed.getName());
                    intent.putExtra("price",feed.getPrice());
                    context.startActivity(intent);
                }
            });
        }
    }

    public AdmStockViewDataAdapter(ArrayList<StockProperties> data) {
        this.dataSet = data;
    }

    @Override
    public AdmStockViewDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context= parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stock_adm, parent, false);
        // Every holder creation reloads the saved "to_id" key into Util.uTempId, default -1, so a
        // value put there by an edit click lasts only until RecyclerView next creates a holder,
        // for example while scrolling.
        Util.uTempId = Util.LoadKey(context,"to_id",-1);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdmStockViewDataAdapter.ViewHolder holder, int position) {

        StockProperties feedItem = dataSet.get(position);
        holder.tvName.setText(feedItem.getName());
        // Numbers rows from 1: position 0 shows "1.".
        holder.tvNum.setText(String.format("%d.", position+1));
        holder.tvCode.setText(feedItem.getCode());
        // The pattern has no fraction digits and groups by three; with '.' as separator, 1250000
        // prints as "1.250.000" and 1500.6 as "1.501", since DecimalFormat rounds half-even by
        // default.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        holder.tvPrice.setText(formatter.format(feedItem.getPrice()));
        Glide.with(context).load(feedItem.getImage()).into(holder.ivPict);
        // Set after the views are filled, so the handlers see the item whose data is now
        // displayed.
        holder.feed = feedItem;
    }

    public static Bitmap getBitmapFromByte(byte[] image) {
        // Decodes the whole array; BitmapFactory returns null for bytes that are not a decodable
        // image, and a null array throws.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
