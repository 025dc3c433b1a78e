/*
 * Checks a name and password against the user table. The found user is saved both as stored keys
 * through Util.SaveKey and as the application's login user, and the login screen is then replaced
 * by the screen for that user's type. Logout overwrites the same keys, clears the login user and
 * restarts this screen in a fresh task. The options menu leads to SettingsActivity.
 */
package com.alrivo.hospitality.meaforhospitality;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.HospitalityApplication;
import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.Model.User;

/**
 * Logs in a user of the user table and opens the admin screen for an admin, the order screen for
 * a waiter. The user is saved under userid, username, userpass and loginas.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText etName, etPass;
    private SQLHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        dbHelper = new SQLHelper(this);
        etName = (EditText) findViewById(R.id.etName);
        etPass = (EditText) findViewById(R.id.etPass);

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Login();
            }
        });
    }

    /**
     * An empty field stops the login with an error on that field. The name is checked first, so
     * only one of the two errors shows at a time.
     */
    private void Login() {
        String name = etName.getText().toString();
        String pass = etPass.getText().toString();
        if (name.isEmpty()) {
            etName.setError("Nama belum diisi !");
            return;
        }
        if (pass.isEmpty()) {
            etPass.setError("Password belum diisi !");
            return;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Name and password are bound as query arguments. If several rows match, the first row
        // decides the id and the user type.
        Cursor c = db.rawQuery("select * from user where name = ? and pass = ?", new String[]{name, pass});
        if (!c.moveToFirst()) {
            c.close();
            etPass.setError("Nama atau password salah.");
            return;
        }
        int id = c.getInt(c.getColumnIndex("id"));
        String userType = c.getString(c.getColumnIndex("user_type"));
        c.close();

        Util.SaveKey(this, "userid", id);
        Util.SaveKey(this, "username", name);
        Util.SaveKey(this, "userpass", pass);
        Util.SaveKey(this, "loginas", userType);
        User user = new User();
        user.setId(id);
        user.setName(name);
        user.setPass(pass);
        user.setUser_type(userType);
        HospitalityApplication.getInstance(this).setLoginUser(user);

        // Any user_type other than admin, for example waiter, opens MainActivity.
        if (userType.equals("admin")) {
            startActivity(new Intent(this, MainAdminActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // finish removes the login screen, so Back from the next screen does not return to it.
        finish();
    }

    /**
     * Forgets the saved user and goes back to the login screen.
     */
    public static void Logout(Activity activity) {
        // The four keys used at login are overwritten, with -1 for the id and empty strings for
        // the rest, rather than removed.
        Util.SaveKey(activity, "userid", -1);
        Util.SaveKey(activity, "username", "");
        Util.SaveKey(activity, "userpass", "");
        Util.SaveKey(activity, "loginas", "");
        HospitalityApplication.getInstance(activity).setLoginUser(null);

        Intent i = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back after logout
        // cannot reach the earlier screens.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
        activity.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; other items go to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
