/*
 * Runs a started Android service that keeps one MQTT connection to the gateway and turns incoming
 * messages into updates of shared app state and screens. onStartCommand reads the selected
 * gateway's host and topic port from the local database. On the first start it builds the client
 * in program.client, connects it and installs the message callback. Arriving messages are posted
 * to the main thread through the Handler, dispatched by topic, and either forwarded to MainDesktop
 * or applied to the shared program._gridPackagePin list before actLight is asked to refresh.
 * PublishMQTT is static, so other code can send commands through the same client.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.Light.actLight;
import com.dravavik.bms.bmsv4_mrsmart.Model.ModelTblpackagepin;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Gateway;
import com.dravavik.bms.bmsv4_mrsmart.Setting.DBHelper;

import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTService extends Service {
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    /**
     * Broker host, set by ReadData from the selected gateway row; the connection itself always
     * uses port 1883, whatever the port field holds.
     */
    public static String Ip = "";
    /**
     * A topic port, not the TCP port: it forms the ESPTK/<port>/ prefix used by both the
     * subscription and the PublishMQTT topics.
     */
    public static int port=0;
    private Context context;
    Handler handler;
    /**
     * Stops a second client from being built when startService is called again while the service
     * is alive; it is reset only in onCreate and onDestroy.
     */
    Boolean IsRun=false;

    @Override
    public void onCreate() {
        context=this;
        IsRun=false;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start, so a later start refreshes Ip and port without rebuilding the
        // existing client; PublishMQTT then uses the new port in its topics.
        ReadData();
        if(!IsRun) {
            // Created on the thread running onStartCommand, which for a service is the main
            // thread, so every runnable posted here and from the MQTT callbacks runs where views
            // may be touched.
            handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MainDesktop.setStatus(false);
                    }catch (Exception e){

                    }
                }
            });
            // connectToMQTT must run before Listener because it assigns program.client, which
            // Listener uses; connect only starts an asynchronous attempt whose result arrives in
            // the action listener.
            connectToMQTT();
            Listener();
            IsRun = true;
        }

        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // clears IsRun, so the next start builds a fresh client.
        return START_STICKY;
    }

    private void connectToMQTT() {

        // Each call makes a new random client id, and because clean session is set, no
        // subscription carries over; onSuccess has to subscribe again.
        String clientId = MqttClient.generateClientId();
        program.client = new MqttAndroidClient(this.getApplicationContext(), "tcp://" + Ip + ":1883",
                clientId);

        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        options.setUserName("admin");
        options.setPassword("MQTT_PASSWORD".toCharArray());
        try {
            program.client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        // Subscribes at QoS 0 to every topic under the port prefix, for example
                        // ESPTK/12345/# for port 12345, and messageArrived dispatches on these
                        // topics.
                        program.client.subscribe("ESPTK/" + String.valueOf(port) + "/#", 0);
                        if (program.IsMQTT) {
                            // The argument order is (payload, cmd), so this sends the text
                            // /rooms/api/getV1Desktop as the payload to ESPTK/<port>/command, with
                            // no suffix.
                            PublishMQTT("/rooms/api/getV1Desktop", "");
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MainDesktop.setStatus(true);
                                } catch (Exception e) {
                                }
                            }
                        });
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                    // A failed connect only marks the desktop status offline, and any exception
                    // from that UI call is swallowed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MainDesktop.setStatus(false);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    private void Listener() {
        program.client.setCallback(new MqttCallback() {
            /**
             * This method is called when the connection to the server is lost.
             */
            @Override
            public void connectionLost(Throwable cause) {
                // A lost connection only updates the status indicator; reconnecting is left to the
                // automatic reconnect option set in connectToMQTT.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MainDesktop.setStatus(false);
                        } catch (Exception r) {
                        }
                    }
                });
            }
            @Override
            public void messageArrived(final String topic, final MqttMessage message) throws Exception {

               // All handling is posted to handler, so parsing and every change to views and to
               // program._gridPackagePin run on the main thread, in arrival order.
               handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dispatch compares the topic with its first 15 characters dropped, so
                        // every arriving topic must be at least 15 characters long; how much of
                        // the ESPTK/<port>/ prefix this removes depends on how many digits the
                        // port has.
                        if (topic.substring(15).equals("rooms/api/getV1Desktop")) {
                            try {
                                // substring(14) keeps one more leading character than the
                                // comparison, so MainDesktop receives rooms/api/getV1Desktop with
                                // that character in front.
                                MainDesktop.handler.post(new MainDesktop.HanlerClass(topic.substring(14), String.valueOf(message)));
                            } catch (Exception e) {
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (topic.substring(15).equals(program.DeviceId + "/Light/api/lightlist/")) {
                            try {
                                // A light list addressed to this device's ANDROID_ID is not parsed
                                // here; it is forwarded to MainDesktop under the fixed key
                                // /Light/api/lightlist/.
                                MainDesktop.handler.post(new MainDesktop.HanlerClass("/Light/api/lightlist/", String.valueOf(message)));
                            } catch (Exception e) {
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else if (topic.substring(15).equals("/Light/api/lightlist/")) {
                            // The payload is a JSON array that replaces the shared light list;
                            // when Gson returns null, as it does for an empty payload, the list is
                            // left untouched.
                            Gson gson = new GsonBuilder().create();
                            ModelTblpackagepin arr[];
                            arr = gson.fromJson(String.valueOf(message), ModelTblpackagepin[].class);
                            if (arr == null) return;

                            // The list is cleared before refilling, so entries missing from the
                            // new array do not linger.
                            program._gridPackagePin.clear();
                            int onCount = 0;
                            for (int j = 0; j < arr.length; j++) {
                                program._gridPackagePin.add(arr[j]);
                                // An entry counts as on when its Status does not start with 0 and
                                // is not 0;0;0: for example, 1 and 1;0;0 count, while 0 and 0;0;0
                                // do not.
                                if (!arr[j].Status.substring(0, 1).equals("0") && !arr[j].Status.equals("0;0;0")) {
                                    onCount++;
                                }
                            }
                            // The label shows the on count followed by the total list size, and it
                            // writes straight into MainDesktop.lblLight.
                            MainDesktop.lblLight.setText(onCount + " ابزار فعال از " + program._gridPackagePin.size() + " ابزار");
                            try {
                                actLight.handler.post(new actLight.HanlerClass());
                            } catch (Exception e) {
                            }

                        } else if (topic.substring(15).equals("status")) {
                            try {
                                // The payload carries an id and a status array. The matching entry
                                // and up to three entries after it take array items 0 to 3 as
                                // their Status. For example, a match at index 5 with status
                                // [1,0,1] sets entries 5, 6 and 7 to 1, 0 and 1; the fourth write
                                // fails on getInt(3) and is swallowed.
                                JSONObject j = new JSONObject(String.valueOf(message));
                                for (int cnt = 0; cnt < program._gridPackagePin.size(); cnt++) {
                                    // Ids are compared as doubles, and only the first match is
                                    // updated because of the break below.
                                    if (program._gridPackagePin.get(cnt).id == j.getDouble("id")) {
                                        program._gridPackagePin.get(cnt).Status = String.valueOf(j.getJSONArray("status").getInt(0));
                                        try {
                                            // Each neighbour write has its own try, so a short
                                            // array or the end of the list skips only that write.
                                            program._gridPackagePin.get(cnt + 1).Status = String.valueOf(j.getJSONArray("status").getInt(1));
                                        } catch (Exception r) {
                                        }
                                        try {
                                            program._gridPackagePin.get(cnt + 2).Status = String.valueOf(j.getJSONArray("status").getInt(2));
                                        } catch (Exception r) {
                                        }
                                        try {
                                            program._gridPackagePin.get(cnt + 3).Status = String.valueOf(j.getJSONArray("status").getInt(3));
                                        } catch (Exception r) {
                                        }
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {

                                // The refresh is posted even when no id matched or the JSON failed
                                // to parse.
                                actLight.handler.post(new actLight.HanlerClass());

                            } catch (Exception e) {
                            }


                        }

                    }
                });
            }
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });

    }
    /**
     * Sends Text as the payload to ESPTK/<port>/command, with /cmd added when cmd is given, at QoS
     * 0 and not retained; for example, port 12345 and cmd x give ESPTK/12345/command/x.
     */
    public static void PublishMQTT(String Text,String cmd)
    {
        String topic="ESPTK/"+port+ "/command";
        // The check compares references; the "" literal passed from onSuccess is the same interned
        // string, so it adds no suffix.
        if(cmd!=""){   topic += "/"+cmd;  }
        try {
            // Publishes only while connected; otherwise the message is dropped without an error,
            // so callers get no sign that it was not sent.
            if (program.client!=null && program.client.isConnected()) {
                program.client.publish(topic, Text.getBytes(), 0, false);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }
    private void ReadData(){
        SharedPreferences settings = getSharedPreferences("bmsv4mrsmart", MODE_PRIVATE);
        DBHelper dbHelper = new DBHelper(MQTTService.this);
        ArrayList<Model_Gateway> arrayListG = dbHelper.getAllGateway();
        // defgid holds the chosen gateway id as text; 0, which is also the default, means fall
        // back to the first gateway returned by getAllGateway.
        int GatewayID = Integer.valueOf(settings.getString("defgid", "0"));
        if (GatewayID == 0) {
            GatewayID = Integer.valueOf(arrayListG.get(0).id);
        }
        Cursor rs = dbHelper.getData(GatewayID);
        rs.moveToFirst();
        // conmode 0 is local mode, where the topic port is fixed at 8080 and the host is local_ip.
        if (rs.getInt(rs.getColumnIndex("conmode")) == 0) {
            port = 8080;
            Ip = rs.getString(rs.getColumnIndex("local_ip"));
        }else{
            Ip = rs.getString(rs.getColumnIndex("p2p_ip"));
            // Otherwise the port is ptpport plus 3, unless the sum has more than four digits, in
            // which case ptpport itself is used. For example, 1001 gives 1004, but 9998 gives
            // 10001, which has five digits, so 9998 is kept. When MainActivity chooses MQTT,
            // ptpport already has five or more digits, so the port equals ptpport.
            port = Integer.valueOf(rs.getString(rs.getColumnIndex("ptpport")))+3;
            if(String.valueOf(port).length()>4){
                port= Integer.valueOf(rs.getString(rs.getColumnIndex("ptpport")));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the flag is cleared; program.client is not disconnected here.
        IsRun=false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }
}
