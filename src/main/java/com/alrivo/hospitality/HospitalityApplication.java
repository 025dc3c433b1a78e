/*
 * Builds the app's startup state from saved keys: a DataSetting with a local flag and, when that
 * flag is 0, a host, and a User restored from the stored id, name, password and login type. The
 * restored user becomes loginUser only when its name is non-empty; otherwise loginUser stays null
 * until setLoginUser is called.
 */
package com.alrivo.hospitality;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.Model.DataSetting;
import com.alrivo.hospitality.meaforhospitality.Model.User;

public class HospitalityApplication extends Application {

    private static final int SCHEMA_VERSION = 0;
    private static final String TAG = "HospitalityAplication";

    /**
     * Any Context maps to the one Application instance through getApplicationContext.
     */
    public static HospitalityApplication getInstance(Context aContext) {
        return (HospitalityApplication) aContext.getApplicationContext();
    }

    private User loginUser;
    private DataSetting dataSetting;

    @Override
    public void onCreate() {
        super.onCreate();
        start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    public User getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }

    private void start(){
        DataSetting setting = new DataSetting();
        setting.setData(Util.LoadKey(this, "dataLocal", -1));
        // The flag defaults to -1, so with no saved value the host is never read.
        if (setting.getData() == 0) {
            setting.setHost(Util.LoadKey(this, "dataHost", ""));
        }
        this.dataSetting = setting;

        User user = new User();
        user.setId(Util.LoadKey(this, "userid", -1));
        user.setName(Util.LoadKey(this, "username", ""));
        user.setPass(Util.LoadKey(this, "userpass", ""));
        user.setUser_type(Util.LoadKey(this, "loginas", ""));

        // The name defaults to "", so a device with no saved username has no login user.
        if (!user.getName().isEmpty()) {
            setLoginUser(user);
        }
    }
}
