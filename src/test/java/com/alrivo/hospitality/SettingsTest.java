package com.alrivo.hospitality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alrivo.hospitality.meaforhospitality.LoginActivity;
import com.alrivo.hospitality.meaforhospitality.R;
import com.alrivo.hospitality.meaforhospitality.SettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void hostAndChoiceSurviveLeavingAndReopening() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(shadowOf(login).clickMenuItem(R.id.action_settings));
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                AppTesting.nextStarted(login, SettingsActivity.class)).setup();
        ((EditText) settings.get().findViewById(R.id.etSettingServer)).setText("printer.local:8080");
        ((CheckBox) settings.get().findViewById(R.id.cbShowLogin)).setChecked(true);
        settings.pause().stop().destroy();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("printer.local:8080", ((EditText) again.findViewById(R.id.etSettingServer)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cbShowLogin)).isChecked());
    }

    @Test
    public void checkSaysWhetherTheHostAnswers() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("Available", check("127.0.0.1:" + server.getAddress().getPort()));
        } finally {
            server.stop(0);
        }

        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        assertEquals("Not Available", check("127.0.0.1:" + port));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertEquals("No Connection", check("127.0.0.1:" + port));
    }

    private String check(String host) throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSettingServer)).setText(host);
        activity.findViewById(R.id.btnCheck).performClick();
        final TextView status = activity.findViewById(R.id.tvName);
        AppTesting.idleUntil(() -> !status.getText().toString().equals("connecting..."));
        return status.getText().toString();
    }
}
