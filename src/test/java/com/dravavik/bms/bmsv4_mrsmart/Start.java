package com.dravavik.bms.bmsv4_mrsmart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -q test -Dtest=Start`. Does the host's part only: the gateway stand-in on 127.0.0.1, the app's
 * gateway row pointing at it (AppTest), MainActivity, the service it asked for; then prints the home screen's texts
 * and writes target/start.png. With `-Dremote=true` the app runs in remote mode: the MQTT broker on 127.0.0.1:1883
 * and a gateway row in internet mode (RemoteTest.startRemote()).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        boolean remote = Boolean.getBoolean("remote");
        MainActivity main = remote ? RemoteTest.startRemote() : startMain();
        if (!remote) {
            startSocket();
            waitFor(() -> gw.pushConnections() > 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = main.getWindow().getDecorView();
        for (String t : texts(root)) System.out.println(t);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        RemoteTest.stopRemote();
    }
}
