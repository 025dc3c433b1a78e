/*
 * Shows one saved order from the local SQLite database and prints an order slip on a Bluetooth
 * receipt printer. ReadData fills the header fields and the item list. It runs on create and again
 * on every resume, so the screen matches the database each time it comes forward. Bluetooth state
 * lives in static fields of Util (adapter, service, connected device name) that other screens
 * share. onStart either asks for Bluetooth to be enabled or creates or re-targets the service,
 * whose status messages come back through mHandler. Print_Data writes through SendDataByte and
 * SendDataString, which drop data unless the service is connected.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrivo.hospitality.Adapter.ItemOrderViewDataAdapter;
import com.alrivo.hospitality.Bluetooth.BluetoothService;
import com.alrivo.hospitality.Bluetooth.DeviceListActivity;
import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Printer.Command;
import com.alrivo.hospitality.Printer.PrinterCommand;
import com.alrivo.hospitality.Properties.ItemOrderProperties;
import com.alrivo.hospitality.Utils.Util;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderDetailActivity extends AppCompatActivity {
    /**
     * Holds -1 only until onCreate replaces it with the "id" extra, which becomes 0 when the extra
     * is missing.
     */
    private int transId = -1;

    /**
     * The adapter gets this same list instance, so ReadData clears and refills it in place and
     * then notifies the adapter; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<ItemOrderProperties> orders;
    private ItemOrderViewDataAdapter mAdapter;
    private TextView tvTotal, tvItem, tvMejaNama, tvDate, tvNumber, tvNote;
    private RecyclerView rvList;
    /**
     * custName and waiterName are set by ReadData from the first row of the order query and later
     * printed by Print_Data; they stay null if no order row is found.
     */
    private String custName;
    private String waiterName;

    /**
     * Used only for number formatting, where Indonesian grouping turns 30000 into "30.000".
     */
    public Locale locale = new Locale("id", "ID");
    SQLHelper dbHelper;
    /**
     * Both totals are reset to zero and rebuilt on each ReadData pass, so repeated reloads never
     * accumulate.
     */
    private Double transTotal, transItem;
    private ImageView ivSearchTable;

    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbHelper = new SQLHelper(this);

        transId = getIntent().getIntExtra("id",0);

        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvItem = (TextView) findViewById(R.id.tvItem);
        tvMejaNama = (TextView) findViewById(R.id.tvMejaNama);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        tvNote = (TextView) findViewById(R.id.tvNote);

        mTitle = (TextView)findViewById(R.id.mTitle);

        ivSearchTable = (ImageView) findViewById(R.id.ivSearchTable);

        rvList = (RecyclerView) findViewById(R.id.rvList);
        Button btnPrint = (Button) findViewById(R.id.btnCetak);

        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        orders = new ArrayList<ItemOrderProperties>();
        mAdapter = new ItemOrderViewDataAdapter(orders,this);
        rvList.setAdapter(mAdapter);

        final DividerItemDecoration itemDecorator = new DividerItemDecoration(rvList.getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(this, R.drawable.background_text_element));
        rvList.addItemDecoration(itemDecorator);

        // Loads the order before the print button is wired up; onResume loads it again right
        // after, so it is read twice on first display.
        ReadData(transId);

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prints with the order number that ReadData put into tvNumber, so the slip
                // matches what the screen shows.
                Print_Data(tvNumber.getText().toString());
            }
        });

        // Stored in Util so that onStart and onActivityResult see the same adapter. It is null on
        // devices without Bluetooth, and onStart then only shows a message.
        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Util.mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            mTitle.setText("BT not available");
        }
    }

    private void ReadData(int id){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try{
            Log.d("Order","Read Order...");
            // Only rows whose t_type is 'order' with this id match. The item join yields one row
            // per item, and only the first row is read for the header fields.
            Cursor cur = db.rawQuery("select * from trans " +
                    "left join user on user.id = trans.user_id " +
                    "left join tables on tables.tables_id = trans.tables_id " +
                    "left join trans_item ti on ti.t_id = trans.id "+
                    "where t_type = 'order' and trans.id = '"+String.valueOf(id)+"'", null);
            if(cur.getCount()>0){
                Log.d("Order","Order found !");
                cur.moveToFirst();
                // A null note shows and prints as "unsaved".
                if(!cur.isNull(cur.getColumnIndex("note"))){
                    custName = cur.getString(cur.getColumnIndex("note"));
                }else{
                    custName = "unsaved";
                }

                waiterName = cur.getString(cur.getColumnIndex("name"));
                tvMejaNama.setText(cur.getString(cur.getColumnIndex("tables_name")));
                tvNote.setText(custName);
                tvDate.setText(cur.getString(cur.getColumnIndex("t_date")));
                tvNumber.setText(cur.getString(cur.getColumnIndex("t_number")));

                Log.d("Order","Get Items...");
                // The header cursor is closed before the variable is reused for the item query.
                cur.close();
                // The ti_id alias keeps the item's own id apart from stock.id, since both are
                // named id under *. The outer join keeps items whose stock row is gone, leaving
                // their code and name null.
                cur = db.rawQuery("select trans_item.id as ti_id, * from trans_item left outer join stock on stock.id = trans_item.stock_id where t_id = '"+id+"' order by trans_item.id", null);
                orders.clear();
                transTotal = 0.0;
                transItem = 0.0;
                for(int i = 0;i<cur.getCount(); i++){
                    cur.moveToPosition(i);
                    int tiId = cur.getInt(cur.getColumnIndex("ti_id"));
                    String code = cur.getString(cur.getColumnIndex("code"));
                    String name = cur.getString(cur.getColumnIndex("name"));
                    String img = cur.getString(cur.getColumnIndex("img"));
                    Double qty = cur.getDouble(cur.getColumnIndex("qty"));
                    Double price = cur.getDouble(cur.getColumnIndex("price"));
                    ItemOrderProperties order = new ItemOrderProperties(name, code);
                    order.setId(tiId);
                    order.setQty(qty);
                    order.setPrice(price);
                    order.setImg(img);
                    // Example: qty 2 at price 15000 adds 30000 to the total and to the row
                    // subtotal, while transItem sums quantities, so 2 and 0.5 give 2.5.
                    transTotal = transTotal + (qty * price);
                    transItem = transItem + (qty);
                    order.setSubtotal(qty * price);
                    orders.add(order);
                }
                Log.d("Order","Get Items done.");
                NumberFormat formatRupiah = NumberFormat.getNumberInstance(locale);
                tvTotal.setText(formatRupiah.format(transTotal));
                tvItem.setText(formatRupiah.format(transItem));

                mAdapter.notifyDataSetChanged();
            }
            // Closes whichever cursor is current: the item cursor when the order was found,
            // otherwise the header cursor.
            cur.close();
        }catch(Exception e){
            // Any failure during the read ends up here and is shown in a snackbar and the log.
            // Fields already set keep their values.
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                    "Error: "+e.getMessage(), Snackbar.LENGTH_LONG) .setAction("Action", null).show();
            Log.d("Order","Error: "+e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch but the enable-Bluetooth prompt, which answers without an intent, reads
        // the result intent, so a null intent ends the others here.
        if (null == data && requestCode != Util.REQUEST_ENABLE_BT) {
            return;
        }

        switch (requestCode) {
            // The printer picked in DeviceListActivity, and the enable-Bluetooth prompt started
            // in onStart.
            case Util.REQUEST_CONNECT_DEVICE:
                if (resultCode == RESULT_OK) {
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // An address that fails the format check is dropped with no message, and
                    // nothing connects unless the service already exists.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothDevice device = Util.mBluetoothAdapter.getRemoteDevice(address);
                        // Attempt to connect to the device
                        if (Util.mService != null)
                            Util.mService.connect(device);
                    }
                }
                break;
            case Util.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    InitBluetoothService();
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                    mTitle.setText("Bluetooth not enabled.");
                }
                break;
            case Util.REQUEST_CHOSE_BMP:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String imagePath = c.getString(columnIndex);
                    int targetW = 1200;
                    c.close();
                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    // The first decode only measures the image, so the sample size can be picked
                    // before any pixels are loaded.
                    bmpFactoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);

                    bmpFactoryOptions.inJustDecodeBounds = false;
                    // The factor uses integer division: a width of 3000 gives 3000 / 1200 = 2.
                    // Widths of 1200 or less keep the default full size.
                    if (bmpFactoryOptions.outWidth > targetW ) {
                        bmpFactoryOptions.inSampleSize = bmpFactoryOptions.outWidth / targetW;
                    }

                    BitmapFactory.decodeFile(imagePath, bmpFactoryOptions);

                } else {
                    Toast.makeText(this, getString(R.string.msg_statev1),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case Util.REQUEST_CAMER:
                if (resultCode == RESULT_OK) {
                } else {
                    Toast.makeText(this, getText(R.string.camer),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Status messages from BluetoothService.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // For state changes, arg1 carries the service's new state.
                case Util.MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            mTitle.setText(R.string.title_connected_to);
                            mTitle.append(Util.mConnectedDeviceName);
                            // Print_Test runs on every transition into the connected state, not
                            // just the first one.
                            Print_Test();

                            break;
                        case BluetoothService.STATE_CONNECTING:
                            mTitle.setText(R.string.title_connecting);
                            break;
                        case BluetoothService.STATE_LISTEN:
                        case BluetoothService.STATE_NONE:
                            mTitle.setText(R.string.title_not_connected);
                            break;
                    }

                    break;

                case Util.MESSAGE_DEVICE_NAME:
                    // The name is stored in Util, and a later STATE_CONNECTED message appends it
                    // to the title.
                    Util.mConnectedDeviceName = msg.getData().getString(Util.DEVICE_NAME);
                    Toast.makeText(OrderDetailActivity.this, "Connected to "
                            + Util.mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case Util.MESSAGE_TOAST:
                    Toast.makeText(OrderDetailActivity.this, msg.getData().getString(Util.TOAST),
                            Toast.LENGTH_SHORT).show();
                    break;

                case Util.MESSAGE_CONNECTION_LOST:
                    Toast.makeText(OrderDetailActivity.this, "Device connection was lost",
                            Toast.LENGTH_SHORT).show();
                    break;
                case Util.MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(OrderDetailActivity.this, "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void InitBluetoothService() {
        // The service reports to this activity's handler. onStart creates one only when Util holds
        // none, and otherwise points the existing one at this handler.
        Util.mService = new BluetoothService(this, mHandler);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Without an adapter the title only reports that Bluetooth is absent, and no service is
        // created here.
        if (Util.mBluetoothAdapter != null) {
            if (!Util.mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The answer comes back in onActivityResult, and the service is created there.
                startActivityForResult(enableIntent, Util.REQUEST_ENABLE_BT);
            } else {
                if (Util.mService == null) {
                    InitBluetoothService();
                } else {
                    Util.mService.setHandler(mHandler);
                }
            }
        } else {
            mTitle.setText(getResources().getString(R.string.bt_not_present)
            );
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The lines of a sent order are read-only here, and stay editable on the order screen.
        Util.fromDetail = true;

        if (Util.mService != null) {
            // start() is called only when idle, so resuming never restarts a running service.
            if (Util.mService.getState() == BluetoothService.STATE_NONE) {
                Util.mService.start();
            }
        }

        // Reloads the order so that changes made on other screens show when this one comes back.
        ReadData(transId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag set in onResume once this screen is no longer in front.
        Util.fromDetail = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The up arrow simply finishes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void SendDataString(String data) {
        // Data is sent only while connected; otherwise it is dropped with a toast. Callers must
        // ensure Util.mService is non-null.
        if (Util.mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // An empty string sends nothing. Text is encoded as GBK before it is written.
        if (data.length() > 0) {
            try {
                Util.mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
        }
    }



    private void SendDataByte(byte[] data) {
        // Same check as SendDataString but with no length test, so the bytes go out exactly as
        // given. Util.mService must be non-null.
        if (Util.mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Util.mService.write(data);
    }


    private void Print_Test() {

        // Sends the cut command followed by printer init. It is called from the handler as soon as
        // the connection is made.
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());


    }

    // Prints the order slip: header, item quantities and names, item count and print time.
    private void Print_Data(String order_no) {

        // When there is no service or it is not connected, the click does nothing and shows no
        // message.
        if (Util.mService != null && Util.mService.getState() == BluetoothService.STATE_CONNECTED) {

            // The print time is taken from the device clock with the default locale, for example
            // "05/03/2024 14:07:09".
            SimpleDateFormat sdt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date now = new Date(System.currentTimeMillis());
            String time = sdt.format(now) + "\n";

            try {
                // Command.ESC_Align and Command.GS_ExclamationMark are shared static arrays. Each
                // value written into index 2 stays for later sends, so this first ESC_Align
                // carries whatever the previous print left there.
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2]=0x11;
                SendDataByte(Command.GS_ExclamationMark);
                Command.ESC_Align[2]=0;
                SendDataByte(Command.ESC_Align);
                Command.GS_ExclamationMark[2]=0x00;
                SendDataByte(Command.GS_ExclamationMark);
                // The header block combines the order number, the waiter and customer strings from
                // ReadData, and the table name shown on screen.
                String cetak = "No. Order : "+order_no+"\n"+"Waiter    : "+waiterName+"\n"+"Pelanggan : "+custName+"\n"+"Meja      : "+tvMejaNama.getText()+"\n";
                SendDataByte(cetak.getBytes("GBK"));
                cetak = "Jml  Nama                       \n";
                SendDataByte(cetak.getBytes("GBK"));
                cetak = "================================\n";
                SendDataByte(cetak.getBytes("GBK"));

                // totItem is an int, so each += narrows the double sum: quantities 2.0 then 1.5
                // give 2 and then 3. Each quantity is printed rounded half-up and padded to three
                // characters, so 1.5 prints as "  2".
                int totItem = 0;
                for(int i=0;i<orders.size(); i++){
                    ItemOrderProperties order = orders.get(i);

                    cetak = String.format("%3.0f  %s\n",order.getQty(),order.getName());
                    SendDataByte(cetak.getBytes("GBK"));
                    totItem += order.getQty();

                }


                cetak = "================================\n";
                SendDataByte(cetak.getBytes("GBK"));
                cetak = String.format("Item      : %d\n",totItem);
                SendDataByte(cetak.getBytes("GBK"));

                // Index 2 is set to 0x02 before the time line. That value is still in the array
                // when the next slip starts.
                Command.ESC_Align[2]=0x02;
                SendDataByte(Command.ESC_Align);
                SendDataString(time);
                // After the time line, paper is fed and GS_V_m_n closes the slip.
                SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));
                SendDataByte(Command.GS_V_m_n);



            } catch (UnsupportedEncodingException e) {
                // An encoding failure stops the slip partway through, and any bytes already sent
                // stay on the printer.
                e.printStackTrace();
            }
        }
    }

}
