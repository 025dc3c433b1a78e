/*
 * Routes the app on launch. With no saved username it opens LoginActivity; otherwise it opens
 * MainAdminActivity when the stored login type is "admin" and MainActivity for any other type,
 * then finishes itself. onStart sets isPassOK, which onResume reads: when true, onResume builds
 * CHECK_URL from the stored host and runs PrefetchData. That task checks for a network, probes the
 * URL, sends an empty JSON object by PUT and reads its "success" field. It combines the outcome
 * with the stored show-login flag and saved password into alwaysLogin, which onPostExecute uses to
 * choose between LoginActivity and MainActivity.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.alrivo.hospitality.Utils.HttpRequest;
import com.alrivo.hospitality.Utils.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    public SharedPreferences sharedPreferences;
    public String SERVER = "";
    public String CHECK_URL = "";
    /**
     * Starts true, so any PrefetchData path that never assigns it, such as an unreachable site or
     * an exception, ends on the login screen.
     */
    public Boolean alwaysLogin = true;
    /**
     * Becomes true when the stored "showLogin" preference is exactly "Yes".
     */
    public Boolean showLogin = true;
    public TextView tvStatus;
    public String userType;
    /**
     * Key of the integer in the server's JSON reply that must equal 1 for the check to pass.
     */
    private static final String TAG_SUCCESS = "success";
    /**
     * Written in onStart and read in onResume, which the lifecycle runs after onStart.
     */
    public boolean isPassOK = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        tvStatus = (TextView)findViewById(R.id.tvLoading);

    }

    @Override
    protected void onStart() {
        super.onStart();
        String username = Util.LoadKey(this, "username", "");
        // Any non-empty saved username counts as a logged-in user.
        isPassOK = !username.equals("");
        if(!isPassOK){
            Intent i = new Intent(SplashScreen.this, LoginActivity.class);
            SplashScreen.this.startActivity(i);
            finish();
        }else{
            userType = Util.LoadKey(this, "loginas", "");
            // Only the exact value "admin" opens the admin screen; an empty or any other value
            // opens MainActivity.
            if(userType.equals("admin")){
                Intent i = new Intent(SplashScreen.this, MainAdminActivity.class);
                SplashScreen.this.startActivity(i);
            }else{
                Intent i = new Intent(SplashScreen.this, MainActivity.class);
                SplashScreen.this.startActivity(i);
            }
            finish();
        }
    }

    /**
     * When a user is saved, builds the check URL from the stored host
     * and starts the server check.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(isPassOK){
            SERVER = Util.LoadKey(this, "host", "");
            CHECK_URL = "http://"+SERVER+"/olcheck.php";
            new PrefetchData().execute();
        }

    }

    /**
     * True when either the Wi-Fi or the mobile network reports connected; a network type the
     * device lacks is simply skipped.
     */
    public boolean CheckInternet( Context context){
        ConnectivityManager connect = null;
        connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiwan = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobilewan = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // a device may lack one of the network types, in which case its info is null
        if ((wifiwan != null && wifiwan.isConnected()) || (mobilewan != null && mobilewan.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests CHECK_URL, so onResume must set that field before PrefetchData calls this; only a
     * connected active network plus a 200 reply returns true, and exceptions return false.
     */
    public boolean isURLReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL(CHECK_URL);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(5000);
                urlc.connect();
                int code = urlc.getResponseCode();
                urlc.disconnect();
                if (code == HttpURLConnection.HTTP_OK) {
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
     * Async Task that checks the server and decides whether the login screen is needed
     */
    private class PrefetchData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            HttpRequest req = null;
            try {
                // wait may only be called while holding the object's monitor, so the task locks
                // itself; each wait(850) below then pauses the background thread for up to 850 ms.
                synchronized (this) {

                    if(!CheckInternet(SplashScreen.this)){
                        alwaysLogin = true;
                        result = null;
                    }else{
                        // An empty stored host means no server is configured, so the login screen
                        // is forced without any request and result stays null.
                        if(SERVER.equals("")){
                            alwaysLogin = true;
                        }else{
                            boolean isConnected = isURLReachable(SplashScreen.this);
                            // alwaysLogin is not assigned on this path, so it keeps its earlier
                            // value, true by default.
                            if(!isConnected){
                                result = "Site not connected.";
                            }else{
                                result = "Site connected.";
                                req = new HttpRequest(CHECK_URL)
                                        .addHeader("Content-Type", "application/json");
                                JSONObject json = new JSONObject();
                                // The PUT body is the empty object "{}"; only the HTTP status and
                                // the reply's success field are used.
                                int statusCode = req.put(json.toString());
                                if(HttpURLConnection.HTTP_OK == statusCode){
                                    JSONObject data = req.getJSONObjectResponse();
                                    // getInt throws JSONException when the field is missing or not
                                    // a number; the catch below prints it and leaves alwaysLogin
                                    // unchanged.
                                    int sucs = data.getInt(TAG_SUCCESS);
                                    if(sucs == 1){
                                        // Worked case: showLogin "No" with a non-empty saved
                                        // userpass makes alwaysLogin false and opens MainActivity;
                                        // "Yes", or an empty userpass, forces LoginActivity.
                                        showLogin = Util.LoadKey(SplashScreen.this,"showLogin","No").equals("Yes");
                                        wait(850);
                                        if(showLogin){
                                            alwaysLogin = true;
                                        }else{
                                            String savePass = Util.LoadKey(SplashScreen.this, "userpass", "");
                                            publishProgress("Check Login...");
                                            wait(850);
                                            if(!savePass.equals("")){
                                                alwaysLogin = false;
                                            }else{
                                                alwaysLogin = true;
                                            }
                                        }
                                    }else{
                                        alwaysLogin = true;
                                        result = "Parse Error or Site Down.";
                                    }
                                }else{
                                    // A non-200 status leaves alwaysLogin at its prior value.
                                    result = "Error Connection.";
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Also closed when the request or the reply's parsing threw.
                if (req != null) {
                    req.close();
                }
            }
            return result;
        }

        private void publishProgress(String checkLogin) {
            super.onProgressUpdate(checkLogin);
        }

        /**
         * onPostExecute called after finishing doInBackground method
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(alwaysLogin){
                Intent i = new Intent(SplashScreen.this, LoginActivity.class);
                SplashScreen.this.startActivity(i);
            }else{
                Intent i = new Intent(SplashScreen.this, MainActivity.class);
                SplashScreen.this.startActivity(i);
            }
            SplashScreen.this.finish();
        }
    }
}
