/*
 * These Robolectric tests check logging in and out. Each login attempt builds a fresh
 * LoginActivity, types a name and a password, and clicks the login button. Each test then checks
 * which screen was started, whether the login screen finished, the four saved keys, and the
 * logged-in user held by HospitalityApplication. A logout, from either the admin or the waiter
 * screen, must clear all of these and return to the login screen.
 */
package com.alrivo.hospitality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.EditText;

import com.alrivo.hospitality.Utils.Util;
import com.alrivo.hospitality.meaforhospitality.LoginActivity;
import com.alrivo.hospitality.meaforhospitality.MainActivity;
import com.alrivo.hospitality.meaforhospitality.MainAdminActivity;
import com.alrivo.hospitality.meaforhospitality.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Both the saved keys and the HospitalityApplication instance are reached through this
     * application context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private LoginActivity login(String name, String pass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        ((EditText) activity.findViewById(R.id.etPass)).setText(pass);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    private void assertSaved(int id, String name, String pass, String type) {
        // The defaults passed here are what a cleared login reads back as, so assertSaved(-1, "",
        // "", "") checks that a logout erased every key.
        assertEquals(id, Util.LoadKey(app, "userid", -1));
        assertEquals(name, Util.LoadKey(app, "username", ""));
        assertEquals(pass, Util.LoadKey(app, "userpass", ""));
        assertEquals(type, Util.LoadKey(app, "loginas", ""));
    }

    @Test
    public void seededAdminLogsInToAdminScreen() {
        LoginActivity activity = login("admin", "admin");
        // The seeded admin row (name admin, password admin, id 1) leads to the admin screen.
        AppTesting.nextStarted(activity, MainAdminActivity.class);
        assertTrue(activity.isFinishing());
        assertSaved(1, "admin", "admin", "admin");
        assertEquals("admin", HospitalityApplication.getInstance(app).getLoginUser().getName());
    }

    @Test
    public void waiterLogsInToOrderScreen() {
        // insert returns the new row's id, and the login must save that id.
        int id = AppTesting.insert("user", "name", "ani", "pass", "secret", "user_type", "waiter");
        LoginActivity activity = login("ani", "secret");
        AppTesting.nextStarted(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
        assertSaved(id, "ani", "secret", "waiter");
    }

    @Test
    public void wrongPasswordOrEmptyFieldLogsNobodyIn() {
        // The three cases are a wrong password, an empty name and an empty password.
        String[][] attempts = {{"admin", "wrong"}, {"", "admin"}, {"admin", ""}};
        for (String[] attempt : attempts) {
            LoginActivity activity = login(attempt[0], attempt[1]);
            // No screen is started, and the login screen stays open for each failed attempt.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            // With an empty name the error is on the name field; otherwise it is on the password
            // field.
            EditText field = activity.findViewById(attempt[0].isEmpty() ? R.id.etName : R.id.etPass);
            assertNotNull(field.getError());
        }
        // After all three attempts nothing is saved and no user is held.
        assertEquals("", Util.getUsername(app));
        assertNull(HospitalityApplication.getInstance(app).getLoginUser());
    }

    @Test
    public void logoutFromEitherScreenReturnsToLogin() throws Exception {
        AppTesting.saveUser(1, "admin", "admin", "admin");
        // The admin screen is built directly, with the saved login standing in for a real one.
        logout(Robolectric.buildActivity(MainAdminActivity.class).setup().get());

        AppTesting.loginWaiter("ani");
        MainActivity waiterScreen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the order screen first asks to switch Bluetooth on
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(waiterScreen).getNextStartedActivity().getAction());
        logout(waiterScreen);

        // After both logouts, launching the app leads back to LoginActivity.
        assertEquals(LoginActivity.class, StartTest.launch());
    }

    private void logout(Activity screen) {
        // clickMenuItem is true only if the screen handled the logout item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_logout));
        AppTesting.nextStarted(screen, LoginActivity.class);
        assertTrue(screen.isFinishing());
        assertSaved(-1, "", "", "");
        assertNull(HospitalityApplication.getInstance(app).getLoginUser());
    }
}
