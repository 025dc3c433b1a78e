/*
 * Holds app-wide static state and small helpers: Bluetooth references and handler message codes,
 * intent request codes, flags that screens use to signal reloads, and the id and image of the
 * stock item being edited. It also converts dp to pixels, shows snackbars, reads and writes the
 * private "settings" SharedPreferences, and rounds numbers up to a quarter. All fields are static,
 * so every activity reads and writes the same values; for example, DlgStockAddActivity reads
 * uTempId and sets needReloadStock.
 */
package com.alrivo.hospitality.Utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.alrivo.hospitality.Bluetooth.BluetoothService;

public class Util {
    public static BluetoothAdapter mBluetoothAdapter = null;
    public static BluetoothService mService = null;

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Message codes are distinct integers, so a handler can switch on a message's what field to
     * tell them apart.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;

    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    public static String mConnectedDeviceName = null;

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_CHOSE_BMP = 3;
    public static final int REQUEST_CAMER = 4;

    public static boolean fromDetail = false;

    /**
     * DlgStockAddActivity sets needReloadStock to true after a successful insert or update, so a
     * screen that reads it knows the stock list changed.
     */
    public static boolean needReloadStock = false;
    public static boolean needReloadTable = false;

    /**
     * When uTempId is above 0, DlgStockAddActivity updates the stock row with that id instead of
     * inserting. After an update it resets uTempId to 0 and uTempImg to "".
     */
    public static int uTempId;
    public static String uTempImg;


    /**
     * Multiplies by the screen density and rounds, e.g. 8 dp at density 2.0 gives 16 px and 10 dp
     * at density 1.5 gives 15 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showSnackBarMessage(View view, String text){
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
    }

    /**
     * The String and int overloads share the "settings" file. A key must be read with the overload
     * matching how it was saved, because SharedPreferences throws ClassCastException on a type
     * mismatch.
     */
    public static String LoadKey(Context context, String Key, String DefVal){
        SharedPreferences pref = context.getSharedPreferences("settings", context.MODE_PRIVATE);
        return pref.getString(Key, DefVal);
    }

    public static int LoadKey(Context context, String Key, int DefVal){
        SharedPreferences pref = context.getSharedPreferences("settings", context.MODE_PRIVATE);
        return pref.getInt(Key, DefVal);
    }

    public static void SaveKey(Context context, String Key, String Value){
        SharedPreferences pref = context.getSharedPreferences("settings", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(Key, Value);
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public static void SaveKey(Context context, String Key, int Value){
        SharedPreferences pref = context.getSharedPreferences("settings", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(Key, Value);
        editor.apply();
    }

    public static String getUsername(Context context) {
        // Returns "" when no username has been saved.
        return LoadKey(context, "username", "");
    }

    /**
     * Keeps the whole part and raises the fraction to the next quarter: "2.3" gives 2.5, "2.8"
     * gives 3.0 and "2.25" stays 2.25. A value that is not numeric makes Double.valueOf throw
     * NumberFormatException.
     */
    public static Double roundUpToQuarter(String _dbl) {
        final Double dbl = Double.valueOf(_dbl);
        final Double d = Math.floor(dbl);
        Double e = dbl-d;
        // A whole number gives a fraction of 0 and is returned unchanged. Because floor is used,
        // -1.3 gives fraction 0.7, which rounds to -1.25.
        if(e < 1 && e > 0) {
            if(e <= 0.25) {
                e = 0.25;
            } else if(e <= 0.50) {
                e = 0.50;
            } else if(e <= 0.75) {
                e = 0.75;
            } else {
                e = 1.0000;
            }
        }
        return d+e;
    }
}
