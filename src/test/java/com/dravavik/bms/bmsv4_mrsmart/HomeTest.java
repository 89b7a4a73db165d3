package com.dravavik.bms.bmsv4_mrsmart;

import android.content.Context;
import android.widget.TextView;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.User.fragLogin;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    @Test
    public void H1_start() {
        MainActivity main = startMain();
        assertEquals("خانه آزمایشی", text(main, R.id.txtSelectedGateway));
        assertEquals("4 ابزار فعال از 13 ابزار", MainDesktop.lblLight.getText().toString());
        assertEquals("3 ابزار فعال از 5 ابزار", MainDesktop.lblroodati.getText().toString());
        List<String> shown = texts(main.getWindow().getDecorView());
        assertTrue(shown.contains("لوستر سالن"));
        assertTrue(shown.contains("شب بخیر"));
        Robolectric.buildService(SocketService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> gw.pushConnections() > 0);
    }

    @Test
    public void H1_refusedCredentialsShowLogin() {
        app().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof fragLogin);
        assertEquals(null, program.Username);
    }
}
