package com.alrivo.hospitality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alrivo.hospitality.DB.SQLHelper;
import com.alrivo.hospitality.Utils.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Helpers the tests share: the app's database, a saved user, following a started activity, and
 * waiting for work that runs off the main thread.
 */
public final class AppTesting {
    private AppTesting() {
    }

    public static SQLiteDatabase db() {
        return new SQLHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Inserts a row and returns its id. Keys and values alternate. */
    public static int insert(String table, Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return (int) db().insert(table, null, values);
    }

    /** Saves a logged-in user as the login screen does. */
    public static void saveUser(int id, String name, String pass, String type) {
        Util.SaveKey(RuntimeEnvironment.getApplication(), "userid", id);
        Util.SaveKey(RuntimeEnvironment.getApplication(), "username", name);
        Util.SaveKey(RuntimeEnvironment.getApplication(), "userpass", pass);
        Util.SaveKey(RuntimeEnvironment.getApplication(), "loginas", type);
    }

    /** Adds a waiter to the database, saves it as the logged-in user and returns its id. */
    public static int loginWaiter(String name) {
        int id = insert("user", "name", name, "pass", "secret", "user_type", "waiter");
        saveUser(id, name, "secret", "waiter");
        return id;
    }

    /** The next activity that `from` started, which must be of class `type`. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that `from` started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(from, type)).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
