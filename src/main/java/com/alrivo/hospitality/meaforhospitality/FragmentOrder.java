/*
 * Keeps one open order per waiter: it shows the order's table, items and totals, lets the waiter
 * pick a table and add stock items, then saves the order under a customer name and prints a ticket
 * over Bluetooth. ReadUser must run before ReadData, because ReadData's query uses the userId that
 * ReadUser sets. The orders list, transId and tableId are shared by the database reads, the button
 * handlers, onActivityResult and Print_Data. The table and stock searches report back through
 * onActivityResult, which updates the order row and reloads it. The Bluetooth adapter and service
 * live in static fields on Util, so a service created on an earlier visit is reused and only given
 * this fragment's Handler.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * Implements the swipe listener so that pulling the list down calls onRefresh, which reloads the
 * order from the database.
 */
public class FragmentOrder extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Request codes for the table and stock searches; they must differ from the Bluetooth request
     * codes 1 to 4, because every result arrives in the same onActivityResult switch.
     */
    private static final int RC_TABLE = 101;
    private static final int RC_STOCK = 102;

    private String mParam1;
    private String mParam2;

    /**
     * Used by ReadData's NumberFormat, so a total of 12500.0 is shown with that locale's grouping,
     * as "12.500".
     */
    public Locale locale = new Locale("id", "ID");
    /**
     * The same list instance is handed to the adapter, so ReadData clears and refills it in place
     * rather than replacing it; Print_Data also prints from it.
     */
    private ArrayList<ItemOrderProperties> orders;
    private RecyclerView.Adapter adapter;
    private TextView tvItem, tvTotal, tvMejaCode, tvMejaNama, mWaiter;
    private RecyclerView rvList;
    SwipeRefreshLayout swipeRefreshLayout;
    SQLHelper dbHelper;
    private ImageView ivSearchTable;
    private ImageButton btnScan;
    private OnFragmentInteractionListener mListener;
    /**
     * savedUserId comes from the stored "userid" key, or 0 if none is stored; userId changes only
     * when ReadUser finds a waiter row with that id, so it can stay 0.
     */
    private int savedUserId;
    private int userId;
    private String waiterName;
    /**
     * Recomputed from zero on every ReadData: the sum of qty times price, and the sum of
     * quantities.
     */
    private Double transTotal, transItem;
    /**
     * Stays -1 until ReadData finds or creates the open order; onActivityResult checks for -1 to
     * load the order before updating it.
     */
    private int transId = -1;
    /**
     * Zero or less means the order has no table yet, and the add button then goes through the
     * table search first.
     */
    private int tableId;
    /**
     * Set only when the add button had to ask for a table first, so a table result is followed by
     * the stock search; cleared once that search is started.
     */
    private boolean fromAddStock = false;
    /**
     * Set when the order is saved and read by Print_Data for the ticket header.
     */
    private String orderNum, custName;

    private static final String CHINESE = "GBK";
    private static final String THAI = "CP874";
    private static final String KOREAN = "EUC-KR";
    private static final String BIG5 = "BIG5";
    private static final int QR_WIDTH = 350;
    private static final int QR_HEIGHT = 350;

    // Message types sent from the BluetoothService Handler
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final int MESSAGE_TOAST = 5;
    private static final int MESSAGE_CONNECTION_LOST = 6;
    private static final int MESSAGE_UNABLE_CONNECT = 7;

    // Connection states reported by BluetoothService
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    // Request codes for the Bluetooth and image results
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CHOOSE_BMP = 3;
    /**
     * The camera result only shows a message when it is not RESULT_OK.
     */
    private static final int REQUEST_CAMER = 4;

    // Key names received from the BluetoothService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Layout Views
    private TextView mTitle;

    /**
     * Stores both strings in the argument bundle instead of in fields, because arguments are
     * restored when the system recreates the fragment.
     */
    public static FragmentOrder newInstance(String param1, String param2) {
        FragmentOrder fragment = new FragmentOrder();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; the two fields then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Only rows typed as waiter match; if no row matches, userId and waiterName keep their current
     * values, and the label is set from whatever waiterName holds.
     */
    private void ReadUser() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from user where user_type = 'waiter' and id = '" + String.valueOf(savedUserId) + "'", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            userId = c.getInt(c.getColumnIndex("id"));
            waiterName = c.getString(c.getColumnIndex("name"));
        }

        c.close();
        mWaiter.setText(waiterName);
    }

    /**
     * Loads the waiter's open order, meaning t_status '-1', with its table, item rows and totals.
     * If none exists it inserts one and calls itself again; the new row matches the same query, so
     * the second call takes the loading branch. When several open orders exist, only the first row
     * returned is used.
     */
    private void ReadData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor c = db.rawQuery("select * from trans left join tables on tables.tables_id = trans.tables_id where t_type = 'order' and user_id = " + String.valueOf(userId) + " and t_status = '-1'", null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                transId = c.getInt(c.getColumnIndex("id"));
                tableId = c.getInt(c.getColumnIndex("tables_id"));
                // A table id of zero or less means no table has been chosen, so both labels show a
                // dash.
                if (tableId > 0) {
                    tvMejaNama.setText(c.getString(c.getColumnIndex("tables_name")));
                    tvMejaCode.setText(c.getString(c.getColumnIndex("tables_code")));
                } else {
                    tvMejaNama.setText("-");
                    tvMejaCode.setText("-");
                }
                // This closes the order cursor before the variable is reused for the item query.
                c.close();

                // trans_item.id is aliased to ti_id because the join with stock adds a second id
                // column, so a plain "id" lookup could not tell the two apart.
                String sql = "select trans_item.id as ti_id, * from trans_item left outer join stock on stock.id = trans_item.stock_id where t_id = '" + transId + "' order by trans_item.id";
                c = db.rawQuery(sql, null);
                // The list and both sums are reset before the loop, so repeated refreshes do not
                // add the same rows twice.
                orders.clear();
                transTotal = 0.0;
                transItem = 0.0;

                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    int ti_id = c.getInt(c.getColumnIndex("ti_id"));
                    String stock_code = c.getString(c.getColumnIndex("code"));
                    String stock_name = c.getString(c.getColumnIndex("name"));
                    String stock_img = c.getString(c.getColumnIndex("img"));
                    Double qty = c.getDouble(c.getColumnIndex("qty"));
                    Double price = c.getDouble(c.getColumnIndex("price"));
                    // The note is read from the stock_name column of the joined row.
                    String note = c.getString(c.getColumnIndex("stock_name"));

                    ItemOrderProperties order = new ItemOrderProperties(stock_name, stock_code);
                    order.setId(ti_id);
                    order.settId(transId);
                    order.setQty(qty);
                    order.setPrice(price);
                    order.setImg(stock_img);
                    order.setNote(note);
                    // For example, qty 2 at price 15000 adds 30000 to the total, 2 to the item
                    // count, and sets a subtotal of 30000 on the row.
                    transTotal += qty * price;
                    transItem += qty;
                    order.setSubtotal(qty * price);
                    orders.add(order);
                }

                NumberFormat fmt = NumberFormat.getNumberInstance(locale);
                tvTotal.setText(fmt.format(transTotal));
                tvItem.setText(fmt.format(transItem));
                // A full refresh is needed because the list held by the adapter was changed in
                // place.
                adapter.notifyDataSetChanged();
            } else {
                // The new row has the open status '-1' and this waiter's id, which is exactly what
                // the query above looks for.
                db.execSQL("insert into trans (t_type, user_id, t_status) values ('order', '" + userId + "', '-1')");
                ReadData();
            }

            // This closes whichever cursor is current: the item cursor after loading, or the empty
            // first cursor on the insert path.
            c.close();
        } catch (Exception e) {
            // Failures are shown in a Snackbar and logged, not thrown; the list and labels keep
            // whatever they showed before.
            Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), "Error: " + e.getMessage(), Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            Log.d("Order", "Error: " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_orders, container, false);

        dbHelper = new SQLHelper(v.getContext());
        // Defaults to 0 when no user id has been stored.
        savedUserId = Util.LoadKey(getContext(), "userid", 0);

        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        tvTotal = (TextView) v.findViewById(R.id.tvTotal);
        tvItem = (TextView) v.findViewById(R.id.tvItem);
        tvMejaCode = (TextView) v.findViewById(R.id.tvMejaCode);
        tvMejaNama = (TextView) v.findViewById(R.id.tvMejaNama);
        mWaiter = (TextView) v.findViewById(R.id.mWaiter);
        ivSearchTable = (ImageView) v.findViewById(R.id.ivSearchTable);
        rvList = (RecyclerView) v.findViewById(R.id.rvList);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

        // The list and adapter must exist before the ReadData call below, since ReadData clears
        // the list and notifies the adapter.
        orders = new ArrayList<ItemOrderProperties>();
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ItemOrderViewDataAdapter(orders, getContext());
        rvList.setAdapter(adapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(rvList.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_text_element));
        rvList.addItemDecoration(itemDecoration);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // ReadUser goes first because ReadData's query filters on the userId it sets.
        ReadUser();
        ReadData();

        ivSearchTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain table change, never followed by the stock search.
                fromAddStock = false;
                Intent i = new Intent(getContext(), SearchTableActivity.class);
                startActivityForResult(i, RC_TABLE);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no table, the table search is opened with fromAddStock set;
                // onActivityResult then saves the table and opens the stock search. With a table,
                // the stock search opens at once.
                if (tableId <= 0) {
                    fromAddStock = true;
                    Intent i = new Intent(getContext(), SearchTableActivity.class);
                    i.putExtra("transId", transId);
                    startActivityForResult(i, RC_TABLE);
                } else {
                    Intent i = new Intent(getContext(), SearchStockActivity.class);
                    i.putExtra("transId", transId);
                    startActivityForResult(i, RC_STOCK);
                }
            }
        });

        Button btnSimpan = (Button) v.findViewById(R.id.btnSimpan);
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no items the button does nothing, so an empty order can't be saved.
                if (orders.size() != 0) {
                    AlertDialog.Builder addDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        addDialog = new AlertDialog.Builder(getContext());
                    } else {
                        addDialog = new AlertDialog.Builder(getContext());
                    }

                    LayoutInflater inflaterDlg = getActivity().getLayoutInflater();
                    View dlgLayout = inflaterDlg.inflate(R.layout.dlg_address, null);

                    addDialog.setTitle("Kirim")
                            .setMessage("Yakin pesanan sudah lengkap dan benar ?")
                            .setCancelable(false)
                            .setView(dlgLayout)
                            .setNegativeButton("Batal", null)
                            .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .create();
                    // The dialog's text field holds the customer name, which becomes the order's
                    // note.
                    final EditText etNote = (EditText) dlgLayout.findViewById(R.id.etNote);

                    // The positive button is looked up after show(), when the dialog's buttons
                    // exist, and its click listener is then replaced.
                    final AlertDialog mAlertDialog = addDialog.create();
                    mAlertDialog.show();
                    // Own click handler keeps the dialog open while the name is missing
                    Button btnOK = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean valid = true;
                            // An empty name marks the field with an error and leaves the dialog
                            // open.
                            if (etNote.getText().toString().isEmpty()) {
                                valid = false;
                                etNote.setError("Nama Pemesan belum diisi !");
                            }

                            if (valid) {
                                SQLiteDatabase db = dbHelper.getReadableDatabase();
                                custName = etNote.getText().toString();

                                try {
                                    int lastNumber = 0;
                                    int kodeNumber = 0;
                                    // The next order number is the highest completed order number,
                                    // cast to an integer, plus one: if the highest is 41 the new
                                    // number is 42, and if there is none it is 1.
                                    Cursor c = db.rawQuery("select cast(t_number as integer) nomor from trans where t_type = 'order'" +
                                            "and t_status = 1 order by nomor desc limit 1", null);
                                    if (c.getCount() > 0) {
                                        c.moveToFirst();
                                        lastNumber = Integer.valueOf(c.getString(c.getColumnIndex("nomor")));
                                        kodeNumber = lastNumber + 1;
                                    } else {
                                        kodeNumber = 1;
                                    }

                                    orderNum = String.valueOf(kodeNumber);
                                    // Setting t_status to 1 takes the row out of ReadData's
                                    // open-order query, so the next ReadData creates a fresh open
                                    // order for the waiter.
                                    db.execSQL("update trans set t_number = ?, t_status = 1, t_date = datetime('now'), note = ? where id = ?",
                                            new Object[]{orderNum, custName, String.valueOf(transId)});
                                    c.close();

                                    // Printing comes before ReadData because it reads the orders
                                    // list, which ReadData then replaces with the new, empty
                                    // order.
                                    Print_Data(orderNum);

                                    new AlertDialog.Builder(getContext())
                                            .setMessage("Pesanan No: " + String.valueOf(kodeNumber) + " telah disimpan.")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            })
                                            .setTitle("Informasi Pesan")
                                            .setIcon(R.mipmap.ic_launcher)
                                            .show();
                                    ReadData();
                                } catch (Exception e) {
                                    Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), "Error: " + e.getMessage(), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    Log.d("Order", "Error: " + e.getMessage());
                                }

                                // The dialog is dismissed whether the save succeeded or failed.
                                mAlertDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });

        // Bluetooth
        mTitle = (TextView) v.findViewById(R.id.mTitle);

        btnScan = (ImageButton) v.findViewById(R.id.btnScan);
        // Kept on Util so that onStart, onActivityResult and other screens share one adapter.
        Util.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so the scan button is hidden.
        if (Util.mBluetoothAdapter == null) {
            Toast.makeText(getContext(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
            mTitle.setText("BT not available");
            btnScan.setVisibility(View.GONE);
        }

        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // DeviceListActivity returns the chosen device address, which
                // REQUEST_CONNECT_DEVICE handles in onActivityResult.
                Intent serverIntent = new Intent(getContext(), DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
        });

        return v;
    }

    // The Handler that gets information back from the BluetoothService
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        // Receives the messages the Bluetooth service posts to this fragment's Handler and updates
        // the title, the scan button and the toasts to match.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // While connected the scan button is disabled, and Print_Test sends its
                        // commands to the printer.
                        case STATE_CONNECTED:
                            mTitle.setText(R.string.title_connected_to);
                            mTitle.append(Util.mConnectedDeviceName);
                            btnScan.setEnabled(false);
                            Print_Test();
                            break;
                        case STATE_CONNECTING:
                            mTitle.setText(R.string.title_connecting);

                            break;
                        case STATE_LISTEN:
                        // Listening and idle are both shown as not connected, and the scan button
                        // is enabled again.
                        case STATE_NONE:
                            mTitle.setText(R.string.title_not_connected);
                            btnScan.setEnabled(true);
                            break;
                    }
                    break;
                case MESSAGE_CONNECTION_LOST:
                    Toast.makeText(getContext(), "Device connection was lost",
                            Toast.LENGTH_SHORT).show();

                    btnScan.setEnabled(true);
                    break;
                case MESSAGE_UNABLE_CONNECT:
                    Toast.makeText(getContext(), "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    try {
                        // The name is kept on Util so the connected title can append it.
                        Util.mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                        Toast.makeText(getContext(), "Connected to " + Util.mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }


                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(getContext(), msg.getData().getString(TOAST),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is dropped for every request code but the enable-Bluetooth
        // prompt, which answers without one; the stock search then does not refresh here.
        if (data == null && requestCode != REQUEST_ENABLE_BT) {
            return;
        }
        switch (requestCode) {
            case RC_TABLE:
                if (resultCode == Activity.RESULT_OK) {
                    // -1 means the search returned no table id, and nothing is changed.
                    int tblId = data.getIntExtra("tables_id", -1);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    if (tblId != -1) {
                        // If no order is loaded yet, ReadData finds or creates it first so the
                        // update below has a real row id.
                        if (transId == -1) {
                            ReadData();
                        }

                        try {
                            db.execSQL("update trans set tables_id = '" + String.valueOf(tblId) + "' where id = '" + String.valueOf(transId) + "'");
                            // The database is closed here and obtained again from the helper by
                            // the ReadData call below.
                            db.close();

                            ReadData();
                            // This finishes the add-button path: with the table now saved, the
                            // stock search opens for the same order.
                            if (fromAddStock) {
                                Intent i = new Intent(getContext(), SearchStockActivity.class);
                                i.putExtra("transId", transId);
                                startActivityForResult(i, RC_STOCK);
                                fromAddStock = false;
                            }
                        } catch (Exception e) {
                            Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), "Error: " + e.getMessage(), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    }
                }
                break;
            case RC_STOCK:
                // The order is reloaded whatever the result code, so items the stock search added
                // show up.
                ReadData();
                break;
            default:
                // Request codes that are not the table or stock searches are treated as Bluetooth
                // or image results.
                switch (requestCode) {
                    case REQUEST_CONNECT_DEVICE:
                        // When DeviceListActivity returns with a device to connect
                        if (resultCode == Activity.RESULT_OK) {
                            try {
                                // Get the device MAC address
                                String address = data.getExtras()
                                        .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                                // Get the BLuetoothDevice object
                                if (BluetoothAdapter.checkBluetoothAddress(address)) {
                                    BluetoothDevice device = Util.mBluetoothAdapter.getRemoteDevice(address);
                                    // Attempt to connect to the device
                                    if (Util.mService != null) {
                                        Util.mService.connect(device);
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    case REQUEST_ENABLE_BT:
                        // When the request to enable Bluetooth returns
                        if (resultCode == Activity.RESULT_OK) {
                            // Bluetooth is now enabled, so set up a session
                            InitBluetoothService();

                        } else {
                            // User did not enable Bluetooth or an error occured
                            Toast.makeText(getContext(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                            mTitle.setText("Bluetooth not enabled.");
                            // The scan button is disabled because no connection can be made while
                            // Bluetooth is off.
                            btnScan.setEnabled(false);
                        }
                        break;
                    case REQUEST_CHOOSE_BMP:
                        if (resultCode == Activity.RESULT_OK) {
                            Uri selectedImageUri = data.getData();
                            //MEDIA GALLERY
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            Cursor cursor = getContext().getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);
                            cursor.close();

                            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                            // The first decode reads only the image size, so the sample size can
                            // be chosen before the pixels are loaded.
                            bfOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(picturePath, bfOptions);
                            bfOptions.inJustDecodeBounds = false;
                            // Uses integer division: a width of 3000 gives a sample size of 3000 /
                            // 1200 = 2, and widths up to 1200 keep the full size.
                            if (bfOptions.outWidth > 1200)
                                bfOptions.inSampleSize = bfOptions.outWidth / 1200;

                            BitmapFactory.decodeFile(picturePath, bfOptions);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.msg_statev1), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case REQUEST_CAMER:
                        if (resultCode != Activity.RESULT_OK) {
                            Toast.makeText(getContext(), getText(R.string.camer), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * The new service reports to mHandler and is stored on Util, so later visits reuse it instead
     * of making another.
     */
    private void InitBluetoothService() {
        // Initialize the BluetoothService to perform bluetooth connections
        Util.mService = new BluetoothService(getContext(), mHandler);
    }

    @Override
    public void onStart() {
        super.onStart();
        // If BT is not on, request that it be enabled.
        // InitBluetoothService() will then be called during onActivityResult

        if (Util.mBluetoothAdapter != null) {
            // When Bluetooth is off, the service is created only after the enable request returns
            // RESULT_OK.
            if (!Util.mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                // Otherwise, setup the session
            } else {
                // A service created earlier is kept and not replaced; it reports to this screen now.
                if (Util.mService == null) {
                    InitBluetoothService();
                } else {
                    Util.mService.setHandler(mHandler);
                }
            }
        } else {
            // Without an adapter the title says so and the scan button is hidden.
            mTitle.setText(getResources().getString(R.string.bt_not_present));
            btnScan.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.

        if (Util.mService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (Util.mService.getState() == STATE_NONE) {
                // Start the Bluetooth services
                Util.mService.start();
            }
        }

        // Reloads each time the screen resumes, so changes made in the search activities are
        // shown.
        ReadData();
    }

    /**
     * Forwards the uri to the host activity, but only while it is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed can't call an activity that has been detached.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // ReadData runs on this thread and finishes first, so the spinner stops only after the
        // list is refilled.
        ReadData();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Expects Util.mService to be set. Text is sent as GBK bytes only while connected; otherwise a
     * not-connected toast is shown, and an empty string sends nothing.
     */
    private void SendDataString(String data) {

        if (Util.mService.getState() != STATE_CONNECTED) {
            Toast.makeText(getContext(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!data.isEmpty()) {
            try {
                Util.mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same connection check as SendDataString, but the bytes are written as they are.
     */
    private void SendDataByte(byte[] data) {

        if (Util.mService.getState() != STATE_CONNECTED) {
            Toast.makeText(getContext(), R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        Util.mService.write(data);
    }

    /**
     * Sent as soon as the service reports a connection, using the PrinterCommand helpers for cut
     * and init.
     */
    private void Print_Test() {
        SendDataByte(PrinterCommand.POS_Set_Cut(1));
        SendDataByte(PrinterCommand.POS_Set_PrtInit());
    }

    /**
     * Returns without printing or any message when there is no service or it isn't connected, so
     * the order is still saved. The Command arrays are shared and changed in place, so each byte
     * is set again before the array is sent.
     */
    private void Print_Data(String id) {
        if (Util.mService == null) {
            return;
        }
        if (Util.mService.getState() != STATE_CONNECTED) {
            return;
        }

        SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // java.sql.Date still holds the full millisecond time, so the pattern's hours, minutes and
        // seconds are filled in.
        Date today = new Date(System.currentTimeMillis());
        String dateTime = dtFormat.format(today) + "\n";
        StringBuilder sb = new StringBuilder();
        sb.append("No. Order : " + id + "\n");
        sb.append("Waiter    : " + waiterName + "\n");
        sb.append("Pelanggan : " + custName + "\n");
        sb.append("Meja      : " + tvMejaNama.getText() + "\n");

        try {
            // The align command is sent with whatever its third byte holds at this point; the size
            // and align bytes are then set and sent in turn before the header text.
            SendDataByte(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0x11;
            SendDataByte(Command.GS_ExclamationMark);
            Command.ESC_Align[2] = 0;
            SendDataByte(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0x00;
            SendDataByte(Command.GS_ExclamationMark);
            SendDataByte(sb.toString().getBytes("GBK"));


            sb = new StringBuilder();

            sb.append("Jml  Nama                       \n");
            sb.append("================================\n");
            SendDataByte(sb.toString().getBytes("GBK"));
            int totalItem = 0;
            for (int i = 0; i < orders.size(); i++) {
                ItemOrderProperties vp = orders.get(i);
                double qty = vp.getQty();

                // The quantity is printed in three places with no decimals, so qty 2.0 with name
                // "Teh" becomes "  2  Teh".
                String isi = String.format("%3.0f  %s\n", vp.getQty(), vp.getName());
                SendDataByte(isi.getBytes("GBK"));

                // Compound assignment casts each sum back to int, so quantities 1.5 and 1.5 give 1
                // and then 2.
                totalItem += qty;
            }

            sb = new StringBuilder();
            sb.append("================================\n");
            SendDataByte(sb.toString().getBytes("GBK"));
            SendDataByte(String.format("Item      : %d\n", totalItem).getBytes("GBK"));

            // The align byte is set to 2 before the date line and stays at 2 in the shared array
            // until another caller changes it.
            Command.ESC_Align[2] = 2;
            SendDataByte(Command.ESC_Align);
            // Goes through SendDataString, which encodes as GBK and checks the connection again.
            SendDataString(dateTime);
            // The feed uses 48 as its argument, and GS_V_m_n is sent last, after the date.
            SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(48));
            SendDataByte(Command.GS_V_m_n);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

}
