/*
 * Checks which screen the app opens at launch: launch() finds the launcher activity through the
 * package manager, runs it through create and start, then reads the first activity it started, and
 * each test saves a given user, or none, before comparing that screen's class.
 */
package com.alrivo.hospitality;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrivo.hospitality.meaforhospitality.LoginActivity;
import com.alrivo.hospitality.meaforhospitality.MainActivity;
import com.alrivo.hospitality.meaforhospitality.MainAdminActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the manifest's launcher, from the launcher intent, to the screen it opens.
 * `mvn test -Dtest=StartTest` starts the app in Robolectric and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity as a phone would and returns the activity it opens. */
    static Class<?> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the launch intent the package manager reports, so the test follows the manifest's
        // launcher entry rather than a fixed class.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> splash = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(splash, launcher).create().start();
        // Resume is skipped when the activity already finished during create or start, as a device
        // would skip it.
        if (!controller.get().isFinishing()) {
            controller.resume();
        }
        // Takes the first activity this one started; if it started none, next is null and the next
        // line throws.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        System.out.println(splash.getSimpleName() + " opened " + next.getComponent().getShortClassName());
        return Class.forName(next.getComponent().getClassName());
    }

    @Test
    public void withoutSavedUserOpensLogin() throws Exception {
        // No user is saved first, so launch is expected to route to login.
        assertEquals(LoginActivity.class, launch());
    }

    @Test
    public void savedAdminOpensAdminScreen() throws Exception {
        AppTesting.saveUser(1, "admin", "admin", "admin");
        assertEquals(MainAdminActivity.class, launch());
    }

    @Test
    public void savedWaiterOpensOrderScreen() throws Exception {
        AppTesting.saveUser(2, "ani", "secret", "waiter");
        assertEquals(MainActivity.class, launch());
    }
}
