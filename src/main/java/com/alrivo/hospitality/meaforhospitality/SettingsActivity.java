/*
 * Lets the user edit a server host and a show-login flag, both stored as strings in the private
 * "settings" preferences file, and test whether that host answers. The lifecycle methods load the
 * stored values into the views when the screen starts or resumes, and write the views back when it
 * pauses or stops, so edits survive leaving the screen. The check button runs CheckConnection off
 * the main thread. That task first asks CheckInternet for a connected Wi-Fi or mobile network,
 * then asks isURLReachable for an HTTP 200 from the typed host, and shows the resulting word in
 * the status text.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class SettingsActivity extends Activity {
    public SharedPreferences sharedPreferences;
    private CheckBox cbAlwaysLogin;

    private EditText etServer;
    /**
     * Static, so the last loaded or saved host is shared by every instance of this activity; it is
     * refreshed from preferences on each start and resume.
     */
    private static String host;
    /**
     * Holds the stored flag text; only the exact string "Yes" checks the box, any other value
     * unchecks it.
     */
    private String alwaysLogin;

    private TextView tvStatus;
    private ProgressDialog pDialog;
    /**
     * Set by checkInternetConnection as a side effect and also returned by it.
     */
    private boolean isFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        etServer = (EditText)findViewById(R.id.etSettingServer);
        cbAlwaysLogin = (CheckBox)findViewById(R.id.cbShowLogin);
        tvStatus = (TextView)findViewById(R.id.tvName);

        Button btnCheck = (Button) findViewById(R.id.btnCheck);
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created per click because an AsyncTask instance can be executed
                // only once.
                new CheckConnection().execute();
            }
        });


    }

    /**
     * Sends a HEAD request and reports the outcome as text instead of throwing: status 200 gives
     * "URL Exist", any other status "URL not Exists", an unresolvable host the "UnkownHost" prefix
     * plus the exception text, and any other failure (bad URL, failed cast, I/O error) the
     * exception's own text.
     */
    public String checkURLExists(String URLName) {
        String result;
        try {
            URLConnection openConnection = new URL(URLName).openConnection();
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection httpUrlConn = (HttpURLConnection) openConnection;
            httpUrlConn.setRequestMethod("HEAD");
            int responseCode = httpUrlConn.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK)
            {
                result = "URL Exist";
            }
            else
            {
                result = "URL not Exists";
            }
        }
        catch (UnknownHostException e)
        {
            result = "UnkownHost" + ": " + e.toString();
        }
        catch (Exception e)
        {
            result = e.toString();
        }
        return result;
    }

    /**
     * Same HEAD probe as checkURLExists but returns a boolean: true only for status 200, while any
     * exception is printed and yields false.
     */
    public static boolean isURLexists(String aURLStr) {
        boolean isExists = false;
        try
        {
            // setFollowRedirects is static, so it affects HttpURLConnection objects created after
            // this call anywhere in the process; a redirect then arrives as a non-200 code and
            // counts as missing.
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = (HttpURLConnection) new URL(aURLStr).openConnection();
            con.setRequestMethod("HEAD");
            if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                isExists = true;
            }
            else
            {
                isExists = false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return isExists;
    }

    public boolean isURLReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        Log.wtf("isURLReachable","url");
        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL("http://" + etServer.getText().toString());
                Log.wtf("url", String.valueOf(url));
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                // The 5000 ms limit applies to opening the connection; no read timeout is set
                // here.
                urlc.setConnectTimeout(5000);
                urlc.connect();
                int code = urlc.getResponseCode();
                urlc.disconnect();
                if (code == HttpURLConnection.HTTP_OK) {
                    Log.wtf("Connection", "Success !");
                    return true;
                } else {
                    return false;
                }
            } catch (MalformedURLException e1) {
                return false;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Looks only at the currently active network and requires it to be both available and
     * connected; getActiveNetworkInfo is queried anew for each test.
     */
    public boolean checkInternetConnection() {

        // get Connectivity Manager object to check connection
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()&&cm.getActiveNetworkInfo().isConnected() ) {
            Log.d( "Internet Present", "" );
            isFound = true;
        } else {
            Log.d( "Internet Not Present", "" );
            isFound = false;
        }
        return isFound;
    }

    /**
     * Checks the Wi-Fi and mobile networks by type and returns true if either is connected,
     * whichever of them is the active one.
     */
    public boolean CheckInternet( Context context){
        ConnectivityManager connect = null;
        connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiwan = connect
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobilewan = connect
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // a device may lack one of the network types, in which case its info is null
        if ((wifiwan != null && wifiwan.isConnected()) || (mobilewan != null && mobilewan.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows "connecting..." on the UI thread, computes one of "Available", "Not Available" or "No
     * Connection" in the background, then writes that word into the same TextView.
     */
    public class CheckConnection extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvStatus.setText("connecting...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            String hasil;
            boolean isConnected = CheckInternet(SettingsActivity.this);
            // Without a Wi-Fi or mobile connection the host probe is skipped entirely.
            if(isConnected){
                boolean isURLReach;
                isURLReach = isURLReachable(SettingsActivity.this);
                if(isURLReach){
                    hasil = "Available";
                }else{
                    hasil = "Not Available";
                }

            }else{
                hasil = "No Connection";
            }
            return hasil;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            tvStatus.setText(result);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The defaults matter on first run: "" leaves the host field empty and "No" leaves the box
        // unchecked.
        host = LoadKey("host","");
        etServer.setText(host);
        alwaysLogin = LoadKey("showLogin","No");
        if(alwaysLogin.equals("Yes")) cbAlwaysLogin.setChecked(true);
        else cbAlwaysLogin.setChecked(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the loading done in onStart, so the views are refreshed again whenever the
        // screen regains focus.
        host = LoadKey("host","");
        etServer.setText(host);
        alwaysLogin = LoadKey("showLogin","No");
        if(alwaysLogin.equals("Yes")) cbAlwaysLogin.setChecked(true);
        else cbAlwaysLogin.setChecked(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the views back each time the screen loses focus; onStop repeats the same writes.
        host = etServer.getText().toString();
        SaveKey("host",host);
        if(cbAlwaysLogin.isChecked()){
            SaveKey("showLogin","Yes");
        }else{
            SaveKey("showLogin","No");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        host = etServer.getText().toString();
        SaveKey("host",host);
        if(cbAlwaysLogin.isChecked()){
            SaveKey("showLogin","Yes");
        }else{
            SaveKey("showLogin","No");
        }
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously, so a
     * following LoadKey in this process already sees the new value.
     */
    public void SaveKey( String key, String value){
        sharedPreferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.apply();
    }

    /**
     * Returns def when the key is absent; both helpers reopen the same "settings" file on every
     * call and keep it in sharedPreferences.
     */
    public String LoadKey( String key, String def){
        sharedPreferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
        String value = sharedPreferences.getString(key,def);
        return value;
    }
}
