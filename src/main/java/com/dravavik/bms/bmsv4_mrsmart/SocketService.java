/*
 * A foreground service keeps a TCP connection to the configured gateway and turns the text it
 * sends into UI refreshes and notifications. onStartCommand reads the address through ReadData,
 * starts the loop in myTask once, and closes the socket when the address changed so that the loop
 * reconnects. The loop connects, sends the last stored event id, then reads blocks and posts each
 * one to the main-thread handler. Text containing '+' updates statuses in program._gridPackagePin
 * and asks the screens to redraw. Other text becomes an event notification whose id is saved for
 * the next handshake.
 */
package com.dravavik.bms.bmsv4_mrsmart;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.dravavik.bms.bmsv4_mrsmart.Desktop.MainDesktop;
import com.dravavik.bms.bmsv4_mrsmart.Desktop.actRooms;
import com.dravavik.bms.bmsv4_mrsmart.Light.actLight;
import com.dravavik.bms.bmsv4_mrsmart.Model.Model_Gateway;
import com.dravavik.bms.bmsv4_mrsmart.Reports.actReports;
import com.dravavik.bms.bmsv4_mrsmart.Setting.DBHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class SocketService extends Service {
    /**
     * Channel for the service's own foreground notification; createNotificationChannel registers
     * it with sound disabled on Android 8 and later.
     */
    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    Intent notificationIntent;
    /**
     * Built once in onStartCommand and attached to the foreground notifications, so tapping one
     * opens actReports.
     */
    PendingIntent pendingIntent;
    /**
     * Set by ReadData on each start command; the loop reads Ip and port at the start of every
     * connection attempt, so a change takes effect on the next reconnect.
     */
    public static String Ip = "";
    public static int port;
    /**
     * These are public and static so other code can reach the current connection; all three are
     * replaced on every reconnect and stay null until the first one succeeds.
     */
    public static Socket socket;
    public static OutputStream out;
    public static PrintWriter output;
    private Context context;
    /**
     * Guards the single start of backgroundThread, since a Thread can be started only once.
     */
    private boolean isRunning;
    private Thread backgroundThread;
    /**
     * Main-thread handler; the loop runs on the background thread, so it posts all UI and model
     * updates through this handler.
     */
    Handler handler;

    /**
     * Body of backgroundThread: an endless cycle of connect, read and reconnect.
     */
    private Runnable myTask = new Runnable() {
        @Override
        public void run() {
            // Each pass is one connection attempt; this loop has no exit condition.
            while (true) {
                // The indicator is cleared before each attempt, and any exception from
                // MainDesktop.setStatus is ignored.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MainDesktop.setStatus(false);
                        } catch (Exception ex) {
                        }

                    }
                });

                // Read on every attempt so that an id saved during the previous connection is the
                // one sent in the next handshake.
                final SharedPreferences myPref =
                        getSharedPreferences("bmsv4socket", MODE_PRIVATE);
                String sLastID = myPref.getString("lastid", "0");
                InputStream input = null;
                try {
                    InetSocketAddress isa = new InetSocketAddress(Ip, port);
                    socket = new Socket();
                    // Read timeout of 30 s: if the gateway sends nothing for that long, read
                    // throws SocketTimeoutException, an IOException, which ends the inner loop and
                    // forces a reconnect.
                    socket.setSoTimeout(30000);
                    socket.connect(isa);
                    Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setContentTitle("Smart Home")
                            .setSound(null)
                            .setContentIntent(pendingIntent)
                            .setContentText("ارتباط برقرار می باشد")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                            .build();
                    // Reusing id 1 replaces the service's current foreground notification with the
                    // connected text.
                    startForeground(1, notification);
                    out = socket.getOutputStream();
                    output = new PrintWriter(out);
                    // The handshake is the stored last event id as plain text with no terminator,
                    // or "0" when the stored value is empty.
                    if (sLastID.length() > 0) {
                        output.print(sLastID);
                    } else {
                        output.print("0");
                    }
                    output.flush();
                    // input is assigned only after every earlier step succeeded, so a null input
                    // below means the connect or the handshake failed.
                    input = socket.getInputStream();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (input == null) {
                    // The connect failed: the indicator stays "not connected" and the next try waits.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MainDesktop.setStatus(true);
                        } catch (Exception ex) {
                        }

                    }
                });
                // Socket.isConnected stays true once connected, even after close, so this loop
                // ends only through the breaks below.
                while (socket.isConnected()) {
                    // A fresh buffer for each read, because the posted Runnable reads it later on
                    // the main thread and a reused array could be overwritten by the next read
                    // first.
                    final byte[] buffer = new byte[2000];
                    try {
                        // read returns -1 at end of stream when the gateway closes the connection;
                        // the notification switches to the disconnected text and the loop
                        // reconnects.
                        if (input.read(buffer) <= 0) {
                            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                                    .setContentTitle("Smart Home")
                                    .setSound(null)
                                    .setContentText("ارتباط برقرار نمی باشد")
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentIntent(pendingIntent)
                                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                                    .build();
                            startForeground(1, notification);
                            break;
                        }

                    } catch (UnknownHostException e) {
                        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                                .setContentTitle("Smart Home")
                                .setSound(null)
                                .setContentText("ارتباط برقرار نمی باشد")
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentIntent(pendingIntent)
                                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                                .build();
                        startForeground(1, notification);
                        e.printStackTrace();
                    } catch (IOException e) {
                        // Covers read timeouts and the SocketException raised when onStartCommand
                        // closes the socket for a new address; both lead to a reconnect.
                        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                                .setContentTitle("Smart Home")
                                .setContentText("ارتباط برقرار نمی باشد")
                                .setSound(null)
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                                .build();
                        startForeground(1, notification);
                        e.printStackTrace();
                        break;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The string spans the whole 2000-byte buffer, so bytes past the read
                            // length appear as trailing zero characters.
                            receivedData = new String(buffer);
                            // Text containing '+' is a list of status records, each "id,status"
                            // followed by '+'.
                            if (receivedData.indexOf("+") > -1) {
                                String[] items = receivedData.split(Pattern.quote("+"));
                                // The last piece, after the final '+', is skipped: "12,1+13,0+"
                                // plus padding splits into three pieces, and only "12,1" and
                                // "13,0" are applied.
                                for (int i = 0; i < items.length - 1; i++) {
                                    String[] fields = items[i].split(",");
                                    // A record with fewer than two fields or a non-numeric id is
                                    // skipped without stopping the rest.
                                    if (fields.length < 2) {
                                        continue;
                                    }
                                    String Status = fields[1];
                                    int Id;
                                    try {
                                        Id = Integer.valueOf(fields[0]);
                                    } catch (NumberFormatException ex) {
                                        continue;
                                    }
                                    // Every entry with a matching id gets the status, not just the
                                    // first one.
                                    for (int k = 0; k < program._gridPackagePin.size(); k++) {
                                        if (program._gridPackagePin.get(k).id == Id) {
                                            program._gridPackagePin.get(k).Status = Status;
                                        }
                                    }
                                }
                                // Each screen's static handler is asked to redraw; an exception
                                // from any one of them is ignored so that the others still run.
                                try {
                                    actLight.handler.post(new actLight.HanlerClass());
                                } catch (Exception ex) {
                                }
                                try {
                                    MainDesktop.handler.post(new MainDesktop.HanlerClass("", ""));
                                } catch (Exception ex) {
                                }
                                try {
                                    actRooms.handler.post(new actRooms.HanlerClass());
                                } catch (Exception ex) {
                                }

                            } else {
                                try {
                                    // Otherwise the text is a set of event records separated by
                                    // ';', each split by ',' with the event id in its fourth
                                    // field.
                                    String[] Itemsmain = receivedData.split(";");
                                    String message = "";
                                    String lastID = "0";
                                    // The piece after the final ';' is not counted: "a;b;" gives
                                    // three pieces, so two new messages, and the summary text
                                    // carries that count and takes the id from the first record.
                                    if (Itemsmain.length - 1 > 1) {
                                        message = "شما " + String.valueOf(Itemsmain.length - 1) + " پیام جدید دارید.";
                                        if (Itemsmain[0].split(",").length > 3) {
                                            lastID = Itemsmain[0].split(",")[3];
                                        }
                                    } else {
                                        // A single record "type,x,y,id" gets a text chosen by its
                                        // type; an unknown type leaves the message empty, but the
                                        // notification is still shown.
                                        String[] Items = Itemsmain[0].split(",");
                                        if (Items[0].equals("Alarm_Start")) {
                                            message = "سیستم اعلام سرقت فعال شد" + "    " + Items[1] + "   " + Items[2] + "\r\n";
                                        } else if (Items[0].equals("Asansor_Resid")) {
                                            message = "آسانسور به طبقه ی شما رسید" + "    " + Items[1] + "   " + Items[2] + "\r\n";
                                        } else if (Items[0].equals("Senario_Start")) {
                                            message = "سناریو اجرا شد" + "    " + Items[1] + "   " + Items[2] + "\r\n";
                                        }
                                        // A record with fewer than four fields throws here, and
                                        // through the catch below no notification is shown.
                                        lastID = Items[3];
                                    }
                                    // Only positive ids are stored, and a non-numeric id throws
                                    // into the same catch; commit writes synchronously, so the
                                    // next handshake sees the new id.
                                    if (Integer.valueOf(lastID) > 0) {
                                        myPref.edit().putString("lastid", lastID).commit();
                                    }
                                    // number gives each event notification its own id, so earlier
                                    // ones are not replaced.
                                    number++;
                                    ShowNotification(number, "Smart Home", message);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });

                }
                // The connection is over: close its socket before the next one is opened.
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    };

    @Override
    public void onCreate() {
        context = this; // Reference of the Service used to build notifications
        isRunning = false;
        backgroundThread = new Thread(myTask); // Thread that will contain the process
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so Ip and port are refreshed. When they change (another
        // default gateway), the open connection is closed so the running loop reconnects to them.
        String oldIp = Ip;
        int oldPort = port;
        ReadData();
        // Closing the socket makes the blocked read throw, so the loop breaks and its next attempt
        // uses the new Ip and port.
        if (isRunning && socket != null && !(Ip.equals(oldIp) && port == oldPort)) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        if (!isRunning) { // Validation used to prohibit the Thread if it is already running.
            // One-time setup: on Android 8 and later the channel must exist before startForeground
            // posts to it.
            createNotificationChannel();

            notificationIntent = new Intent(this, actReports.class);
            // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later.
            pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Smart Home")
                    .setContentText("نرم افزار در پس زمینه برای رویدادها اجرا می باشد")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                    .build();
            startForeground(1, notification);
            handler = new Handler(); // Handler used to post work to the main thread
            isRunning = true;
            // handler is assigned before the thread starts, so the loop never posts through a null
            // handler.
            backgroundThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            serviceChannel.setSound(null, null);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Written only inside Runnables that run on the main thread, never by the socket thread
     * itself.
     */
    String receivedData;

    /**
     * Picks the gateway from the id saved as defgid, or the first stored gateway when that id is
     * 0, then takes its local or peer address according to its conmode.
     */
    private void ReadData() {
        final SharedPreferences myPref =
                getSharedPreferences("bmsv4mrsmart", MODE_PRIVATE);

        DBHelper myDB = new DBHelper(this);
        ArrayList<Model_Gateway> _gatedays = myDB.getAllGateway();
        int GatewayID = Integer.valueOf(myPref.getString("defgid", "0"));
        if (GatewayID == 0) {
            // Throws when defgid is 0 and no gateway is stored, since the list is then empty.
            GatewayID = Integer.valueOf(_gatedays.get(0).id);
        }
        Cursor gateway = myDB.getData(GatewayID);
        gateway.moveToFirst();
        int conmode = gateway.getInt(gateway.getColumnIndex("conmode"));
        // conmode 0 uses the local IP on the fixed port 8080; any other value uses the p2p
        // address.
        if (conmode == 0) {
            port = 8080;

            Ip = gateway.getString(gateway.getColumnIndex("local_ip"));
        } else {
            Ip = gateway.getString(gateway.getColumnIndex("p2p_ip"));
            port = Integer.valueOf(gateway.getString(gateway.getColumnIndex("ptpport")));
            // The port is the stored ptpport plus 3, with 1001 used when the sum has five or more
            // digits: "8000" gives 8003, while "9998" gives 10001 and so becomes 1001.
            port = port + 3;
            if (String.valueOf(port).length() > 4) {
                port = 1001;
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is controlled through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Counter for notification ids, starting at 1; ShowNotification increments it again for the
     * badge number.
     */
    int number = 1;

    /**
     * Posts one event notification on a high-importance channel, separate from the soundless
     * foreground channel.
     */
    private void ShowNotification(int iID, String sTitle, String sMessage) {

        final NotificationManager mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(
                    "Channel ID", "Channel Name", importance);
            // Creating a channel that already exists leaves its settings unchanged, so this can
            // run for each notification.
            mNotifyManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(context, mChannel.getId());
        } else {
            mBuilder = new NotificationCompat.Builder(context, "Channel ID");
        }
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(sTitle)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                .setNumber(++number)
                .setContentText(sMessage);
        // iID decides replacement: posting with an id that is already showing updates that
        // notification.
        mNotifyManager.notify(
                iID,
                mBuilder.build());
    }
}
