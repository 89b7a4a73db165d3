/*
 * Runs the app's home screen and light list over a local Moquette MQTT broker, and checks that a
 * gateway row with a four-digit P2P port keeps the app on HTTP instead. startRemote first brings
 * up everything the app will connect to: the broker, gw.start and gw.startMqtt, the default
 * gateway row, and the bound Paho MqttService. Only then does it build MainActivity and start the
 * MQTTService that the activity asked for. The broker and the Paho controller live in static
 * fields so that stopRemote can shut them down after every test. Both fields are nulled
 * afterwards, so a test that never entered remote mode stops nothing.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.Light.actLight;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Gateway;
import com.dravavik.bms.bmsv4_mrsmart.Setting.DBHelper;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote mode (job Q1): the app reaches the stand-in through an MQTT broker on 127.0.0.1:1883. */
public class RemoteTest extends AppTest {
    /**
     * Set by startRemote and cleared by stopRemote; stays null in tests that do not start remote
     * mode, which stopRemote checks before use.
     */
    static Server broker;
    static ServiceController<MqttService> paho;

    /**
     * The host's part of remote mode: the broker, the stand-in on it (and on HTTP 1001), a default gateway row in
     * internet mode with a five-digit P2P port, Paho's MqttService bound for bindService; then MainActivity and the
     * MQTTService it asked for, idled until the home summary came through the broker.
     */
    static MainActivity startRemote() throws Exception {
        Properties p = new Properties();
        p.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        p.setProperty(IConfig.PORT_PROPERTY_NAME, "1883");
        // Only the plain TCP listener on 1883 is opened; the websocket listener is switched off.
        p.setProperty(IConfig.WEB_SOCKET_PORT_PROPERTY_NAME, "disabled");
        p.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        // With persistence off, the broker keeps its state in memory only, so the new Server built
        // in the next test starts empty.
        p.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        p.setProperty(IConfig.NETTY_MAX_BYTES_PROPERTY_NAME, "1000000");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        gw.start(1001);
        gw.startMqtt("tcp://127.0.0.1:1883");
        // "10001" is the five-digit port; Q1_fourDigitP2pPortStaysOnHttp uses "1001" and shows the
        // app staying on HTTP.
        useInternetRow("10001");
        paho = Robolectric.buildService(MqttService.class).create();
        // Robolectric does not perform real binding, so the binder from the created MqttService is
        // registered for that component here. It must be done before the activity is built, or the
        // app's bindService call finds nothing.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MqttService.class), paho.get().onBind(new Intent()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records the start intent that the activity sent. The test takes that
        // intent from getNextStartedService and creates and starts MQTTService itself, with start
        // id 1.
        Robolectric.buildService(MQTTService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // The home light summary is filled only once the home data has come through the broker.
        // The checked text is part of the summary asserted in Q1, so an empty label keeps the wait
        // going.
        waitFor(() -> MainDesktop.lblLight.getText().toString().contains("از"));
        return main;
    }

    /** Adds a gateway row in internet mode (P2P address 127.0.0.1) and makes it the default. */
    static void useInternetRow(String ptpport) {
        DBHelper db = new DBHelper(app());
        db.insertGateway("خانه از راه دور", "127.0.0.1", "127.0.0.1", "80", ptpport, 1);
        // The row just inserted is taken to be the last one that getAllGateway returns. Its id is
        // stored under "defgid" so that the app opens on this gateway.
        List<Model_Gateway> rows = db.getAllGateway();
        // commit writes synchronously, so the preference is in place before MainActivity reads it.
        app().getSharedPreferences("bmsv4mrsmart", Context.MODE_PRIVATE).edit()
                .putString("defgid", String.valueOf(rows.get(rows.size() - 1).id)).commit();
    }

    static void stopRemote() {
        // The Paho service is destroyed before the broker stops; each step is skipped when its
        // field is null.
        if (paho != null) paho.destroy();
        if (broker != null) broker.stopServer();
        paho = null;
        broker = null;
    }

    @After
    public void stopBroker() {
        stopRemote();
    }

    @Test
    public void Q1_remoteLights() throws Exception {
        MainActivity main = startRemote();
        assertEquals("خانه از راه دور", text(main, R.id.txtSelectedGateway));
        assertEquals("4 ابزار فعال از 13 ابزار", MainDesktop.lblLight.getText().toString());
        assertTrue(texts(main.getWindow().getDecorView()).contains("شب بخیر"));
        assertTrue(gw.requests().contains("MQTT-PATH /rooms/api/getV1Desktop"));

        main.findViewById(R.id.lnrlighting).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        actLight lights = next(main, actLight.class);
        GridView grid = lights.findViewById(R.id.gridLight);
        idle();
        assertEquals(13, grid.getAdapter().getCount());
        assertTrue(texts(lights.getWindow().getDecorView()).contains("لوستر سالن"));
        int i = 0;
        while (program._gridPackagePin.get(i).id != 102) i++;
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // Both must hold: gw.status(102) reads "1", and the home summary has moved from 4 to 5
        // active devices.
        waitFor(() -> "1".equals(gw.status(102)) && MainDesktop.lblLight.getText().toString().startsWith("5 "));
        assertEquals("MQTT", gw.lastMethod());
        // The cell is drawn again from the adapter after the reply, so its icon reflects the new
        // state.
        ImageView icon = ((GridView) lights.findViewById(R.id.gridLight)).getAdapter().getView(i, null, grid).findViewById(R.id.imgicon);
        assertEquals(R.drawable.light_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // an empty light list (e.g. a cleared retained message) leaves the list as it is
        MqttClient other = new MqttClient("tcp://127.0.0.1:1883", "test-publisher", new MemoryPersistence());
        other.connect();
        other.publish("ESPTK/10001/gwx/Light/api/lightlist/", new byte[0], 0, false);
        other.disconnect();
        pause(1500);
        assertEquals(13, program._gridPackagePin.size());
    }

    @Test
    public void Q1_fourDigitP2pPortStaysOnHttp() throws Exception {
        // Calls startMain, not startRemote, so no broker runs. With the four-digit port "1001",
        // the app has to choose SocketService, leave program.IsMQTT false, and request the home
        // data path.
        gw.start(1001);
        useInternetRow("1001");
        MainActivity main = startMain();
        assertEquals("خانه از راه دور", text(main, R.id.txtSelectedGateway));
        assertEquals(false, program.IsMQTT);
        assertEquals(SocketService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(gw.requests().stream().anyMatch(r -> r.endsWith(" /rooms/api/getV1Desktop")));
    }
}
