/*
 * Stand-in for the gateway device (a device these machines do not have): the TCP push socket of
 * gateway-protocol.md section 4. Each connection first sends its last event id (no terminator); the stand-in
 * replays newer events, then writes every status/event message to all connections, one message per write,
 * spaced by 150 ms, with TCP_NODELAY, and "ping" on connections idle for 15 s.
 */
package gateway;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class Push implements AutoCloseable {
    static final long GAP_MS = 150, PING_MS = 15000;

    private static final class Conn {
        final Socket s;
        volatile long lastWrite = System.currentTimeMillis();
        Conn(Socket s) { this.s = s; }
    }

    private final ServerSocket server;
    private final Model model;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();   // {Conn or null (= all), text}
    private volatile boolean open = true;
    private final Thread accepter;
    final List<Long> receivedIds = new CopyOnWriteArrayList<>();

    Push(Model model, int port) throws IOException {
        this.model = model;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        accepter = daemon(this::acceptLoop, "push-accept");
        daemon(this::sendLoop, "push-send");
    }

    int port() { return server.getLocalPort(); }

    int connections() { return conns.size(); }

    void send(String msg) { if (open) queue.add(new Object[]{null, msg}); }

    static Thread daemon(Runnable r, String name) { Thread t = new Thread(r, name); t.setDaemon(true); t.start(); return t; }

    private void acceptLoop() {
        while (open) {
            try {
                Socket s = server.accept();
                daemon(() -> serve(s), "push-conn");
            } catch (IOException e) {
                if (!open) return;
            }
        }
    }

    /** Reads the id the app sends (until 300 ms pass without bytes, at most 3 s), replays newer events, then waits for the end. */
    private void serve(Socket s) {
        Conn c = new Conn(s);
        conns.add(c);
        try {
            s.setTcpNoDelay(true);
            s.setSoTimeout(300);
            InputStream in = s.getInputStream();
            StringBuilder id = new StringBuilder();
            byte[] buf = new byte[64];
            long until = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < until) {
                try {
                    int n = in.read(buf);
                    if (n < 0) break;
                    id.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
                } catch (SocketTimeoutException t) {
                    if (id.length() > 0) break;
                }
            }
            long last = Model.toInt(id.toString().replaceAll("[^0-9]", ""), 0);
            receivedIds.add(last);
            String replay;
            synchronized (model) { replay = model.replay(last); }
            if (replay != null) queue.add(new Object[]{c, replay});
            s.setSoTimeout(0);
            while (open && in.read(buf) >= 0) { /* the app sends nothing more */ }
        } catch (IOException ignored) {
        } finally {
            conns.remove(c);
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private void sendLoop() {
        while (open) {
            try {
                Object[] e = queue.poll(1, TimeUnit.SECONDS);
                if (e != null) {
                    byte[] b = ((String) e[1]).getBytes(StandardCharsets.UTF_8);
                    for (Conn c : conns) if (e[0] == null || e[0] == c) write(c, b);
                    Thread.sleep(GAP_MS);
                }
                boolean pinged = false;
                for (Conn c : conns)
                    if (System.currentTimeMillis() - c.lastWrite > PING_MS) { write(c, "ping".getBytes(StandardCharsets.US_ASCII)); pinged = true; }
                if (pinged) Thread.sleep(GAP_MS);
            } catch (InterruptedException ie) {
                return;
            }
        }
    }

    private void write(Conn c, byte[] b) {
        try {
            c.s.getOutputStream().write(b);
            c.s.getOutputStream().flush();
            c.lastWrite = System.currentTimeMillis();
        } catch (IOException ex) {
            conns.remove(c);
            try { c.s.close(); } catch (IOException ignored) { }
        }
    }

    @Override
    public void close() {
        open = false;
        try { server.close(); } catch (IOException ignored) { }
        try { accepter.join(2000); } catch (InterruptedException ignored) { }   // the port is free once accept() has returned
        for (Conn c : conns) try { c.s.close(); } catch (IOException ignored) { }
        conns.clear();
        queue.clear();
    }
}
