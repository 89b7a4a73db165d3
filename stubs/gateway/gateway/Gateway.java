/*
 * Stand-in for the gateway device (a device these machines do not have): the public face of the stand-in.
 * One stateful Model (seeded as gateway-protocol.md section 6) served over HTTP (section 3, Basic auth against its
 * users), the TCP push socket (section 4) and an MQTT client of a given broker (section 5), all on 127.0.0.1.
 *
 *   Gateway g = new Gateway();
 *   int port = g.start(0);                 // HTTP on any free port (call again, e.g. start(1001), for a second port)
 *   g.startPush(8080);                     // push socket
 *   g.startMqtt("tcp://127.0.0.1:1883");   // remote (MQTT) mode
 *   g.status(101); g.pushes(); g.lastPath(); g.lastForm();
 *   g.stop();
 */
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import gateway.Model.Pin;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Gateway implements AutoCloseable {
    public static final String BAD_AUTH = Api.BAD_AUTH;

    /** Test switches: learnIR answers "0"; 433 learning hears nothing; the next learned 433 code (an existing one gives "Code Exist"). */
    public volatile boolean irLearnFails, askNoSignal;
    public volatile String askNextCode;
    /** Test switches: when non-zero, HTTP requests are recorded but answered with this status and a text error page, changing nothing; each reply waits this long first. */
    public volatile int errorStatus;
    public volatile long replyDelayMs;

    final Model model;
    private final Api api;
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<ExecutorService> pools = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(Gateway::daemon);
    private final ExecutorService mqttExec = Executors.newSingleThreadExecutor(Gateway::daemon);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> published = Collections.synchronizedList(new ArrayList<>());
    private volatile Push push;
    private volatile MqttClient mqtt;
    private volatile String lastMethod, lastPath;
    private volatile Map<String, String> lastForm = Map.of();

    /** Seeded model; the two rooms show the app's own drawables (living room, bedroom). */
    public Gateway() { this(com.dravavik.bms.bmsv4_mrsmart.R.drawable.settingroom, com.dravavik.bms.bmsv4_mrsmart.R.drawable.bedroom); }

    public Gateway(int livingRoomIcon, int bedroomIcon) {
        model = new Model(livingRoomIcon, bedroomIcon);
        api = new Api(model, this);
        model.sink = msg -> { Push p = push; if (p != null) p.send(msg); };
    }

    private static Thread daemon(Runnable r) { Thread t = new Thread(r, "gateway-standin"); t.setDaemon(true); return t; }

    // ---------------------------------------------------------------- HTTP

    /** Serves HTTP on 127.0.0.1:port (0 = any free port); returns the bound port. May be called again for another port. */
    public synchronized int start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(Gateway::daemon);
        s.createContext("/", this::serve);
        s.setExecutor(pool);
        s.start();
        servers.add(s);
        pools.add(pool);
        return s.getAddress().getPort();
    }

    /** The port of the first HTTP server (-1 before start). */
    public synchronized int port() { return servers.isEmpty() ? -1 : servers.get(0).getAddress().getPort(); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(body));
            String[] cred = basic(ex.getRequestHeaders().getFirst("Authorization"));
            String reply = handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), form, cred);
            int code = errorStatus == 0 ? 200 : errorStatus;
            if (replyDelayMs > 0) Thread.sleep(replyDelayMs);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            boolean json = reply.startsWith("{") || reply.startsWith("[");
            ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (RuntimeException | InterruptedException e) {
            e.printStackTrace();
            byte[] out = ("error " + e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private String handle(String method, String path, Map<String, String> form, String[] cred) {
        synchronized (model) {
            lastMethod = method;
            lastPath = path;
            lastForm = Collections.unmodifiableMap(new LinkedHashMap<>(form));
            requests.add(method + " " + path);
            if (errorStatus != 0) return "error " + errorStatus;
            if (cred == null || !model.auth(cred[0], cred[1])) return BAD_AUTH;
            String reply = String.valueOf(api.handle(path, form, cred[0]));
            model.flush();
            return reply;
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** {user, password} of a Basic header (ISO-8859-1, as OkHttp writes it), or null. */
    static String[] basic(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
            int i = s.indexOf(':');
            return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- push socket

    public int startPush() throws IOException { return startPush(8080); }

    /** Opens the push socket on 127.0.0.1:port (0 = any free port); returns the bound port. */
    public synchronized int startPush(int port) throws IOException {
        if (push != null) push.close();
        push = new Push(model, port);
        return push.port();
    }

    public int pushPort() { Push p = push; return p == null ? -1 : p.port(); }

    /** Open push connections. */
    public int pushConnections() { Push p = push; return p == null ? 0 : p.connections(); }

    /** The last-event ids the app sent on connecting, in order. */
    public List<Long> pushIdsReceived() { Push p = push; return p == null ? List.of() : List.copyOf(p.receivedIds); }

    // ---------------------------------------------------------------- MQTT

    /** Connects to the broker (user admin / MQTT_PASSWORD) and answers the app on ESPTK/<port>/command/#. */
    public synchronized void startMqtt(String brokerUri) throws MqttException {
        MqttClient c = new MqttClient(brokerUri, "gateway-standin-" + UUID.randomUUID().toString().substring(0, 8), new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setUserName("admin");
        o.setPassword("MQTT_PASSWORD".toCharArray());
        o.setCleanSession(true);
        o.setAutomaticReconnect(true);
        c.setCallback(new MqttCallbackExtended() {
            public void connectComplete(boolean reconnect, String uri) { if (reconnect) mqttExec.submit(() -> subscribe(c)); }
            public void connectionLost(Throwable cause) { }
            public void messageArrived(String topic, MqttMessage msg) {
                String payload = new String(msg.getPayload(), StandardCharsets.UTF_8);
                mqttExec.submit(() -> onMqtt(topic, payload));
            }
            public void deliveryComplete(IMqttDeliveryToken token) { }
        });
        c.connect(o);
        subscribe(c);
        mqtt = c;
    }

    private static void subscribe(MqttClient c) {
        try { c.subscribe("ESPTK/+/command/#", 0); } catch (MqttException e) { e.printStackTrace(); }
    }

    /** Answers one app publish: a JSON command (changerele) or a path (desktop, light list), per section 5. */
    private void onMqtt(String topic, String payload) {
        try {
            String[] t = topic.split("/", 4);
            if (t.length < 3 || !t[0].equals("ESPTK") || !t[2].equals("command")) return;
            String prefix = "ESPTK/" + t[1] + "/", dev = t.length > 3 && !t[3].isEmpty() ? t[3] : null;
            if (prefix.length() > 13) return;                                   // no room before the app's offset 15
            String lvl = (prefix + "gwwwwwwwwwwwww").substring(0, 14);          // lvl + "/x": the app's substring(15) = "x"
            String bcast = (prefix + "gwxxxxxxxxxxxx").substring(0, 15);        // bcast + "/Light/api/lightlist/"
            String p = payload.trim();
            String method = p.startsWith("{") ? "MQTT" : "MQTT-PATH";
            Map<String, String> form = new LinkedHashMap<>();
            if (p.startsWith("{"))
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(p).getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) form.put(e.getKey(), e.getValue().getAsString());
            String path = p.startsWith("{") ? form.getOrDefault("command", "") : p;
            String norm = path.replaceAll("/+$", ""), reply = null, list;
            List<Pin> changed;
            synchronized (model) {
                lastMethod = method;
                lastPath = path;
                lastForm = Collections.unmodifiableMap(form);
                requests.add(method + " " + path);
                if (p.startsWith("{")) api.handle(path, form, "");
                else if (norm.equals("/rooms/api/getV1Desktop")) reply = model.desktopJ().toString();
                changed = new ArrayList<>(model.changed);
                model.flush();
                list = Model.pinsJ(model.lightList()).toString();
            }
            if (p.startsWith("{")) {
                for (Pin x : changed)
                    if (x.status.matches("\\d{1,9}") && x.mod.mode != 3 && x.mod.mode != 4 && x.mod.mode != 5) {
                        JsonArray a = new JsonArray();
                        a.add(Integer.parseInt(x.status));
                        publish(lvl + "/status", Model.obj("id", x.id, "status", a).toString());
                    }
                publish(bcast + "/Light/api/lightlist/", list);
            } else if (reply != null) publish(lvl + "/rooms/api/getV1Desktop", reply);
            else if (norm.equals("/Light/api/lightlist")) publish(dev != null ? lvl + "/" + dev + "/Light/api/lightlist/" : bcast + "/Light/api/lightlist/", list);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void publish(String topic, String payload) {
        MqttClient c = mqtt;
        if (c == null || !c.isConnected()) return;
        try {
            c.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
            published.add(topic);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- lifecycle

    /** Stops HTTP, closes the push socket and its connections, disconnects from MQTT; the instance is not restarted after. */
    public synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        pools.forEach(ExecutorService::shutdownNow);
        pools.clear();
        if (push != null) { push.close(); push = null; }
        MqttClient c = mqtt;
        mqtt = null;
        if (c != null) {
            try { c.disconnectForcibly(500, 500); } catch (MqttException ignored) { }
            try { c.close(); } catch (MqttException ignored) { }
        }
        timer.shutdownNow();
        mqttExec.shutdownNow();
    }

    @Override
    public void close() { stop(); }

    /** Runs r on the model after ms milliseconds (elevator arrival), pushing what it changed. */
    void later(long ms, Runnable r) {
        if (!timer.isShutdown()) timer.schedule(() -> { synchronized (model) { r.run(); model.flush(); } }, ms, TimeUnit.MILLISECONDS);
    }

    // ---------------------------------------------------------------- state for tests

    /** Current Status of a pin, or null for an unknown id. */
    public String status(int pinId) { synchronized (model) { Pin p = model.pin(pinId); return p == null ? null : p.status; } }

    /** Changes a pin as the device itself would (a wall switch), pushing the change. */
    public void setStatus(int pinId, String status) { synchronized (model) { model.set(model.pin(pinId), status); model.flush(); } }

    /** Runs an endpoint in-process as the admin user, exactly as over HTTP; returns the reply body. */
    public String call(String path, Map<String, String> form) {
        String pw;
        synchronized (model) { Model.User u = model.user("admin"); pw = u == null ? "" : u.password; }
        return handle("POST", path, new LinkedHashMap<>(form == null ? Map.of() : form), new String[]{"admin", pw});
    }

    /** A signal of 433 device askId: a light remote toggles its pin, event scenarios of that sensor run. */
    public void trigger433(int askId) { synchronized (model) { model.trigger433(model.ask(askId)); } }

    public String lastMethod() { return lastMethod; }

    public String lastPath() { return lastPath; }

    public Map<String, String> lastForm() { return lastForm; }

    /** "METHOD path" of every request received (HTTP; MQTT as "MQTT command" / "MQTT-PATH path"), in order. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** Every push message sent (status "id,status+..." and events "TYPE,date,time,ID;"), in order, without pings. */
    public List<String> pushes() { synchronized (model.pushes) { return new ArrayList<>(model.pushes); } }

    /** Topics published on MQTT, in order. */
    public List<String> mqttPublished() { synchronized (published) { return new ArrayList<>(published); } }

    /** Start program: [httpPort=8088] [pushPort=8080] [mqttBrokerUri] [secondHttpPort, e.g. 1001]. */
    public static void main(String[] args) throws Exception {
        Gateway g = new Gateway();
        int http = g.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        int pushPort = g.startPush(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        if (args.length > 2 && !args[2].isEmpty()) g.startMqtt(args[2]);
        if (args.length > 3) g.start(Integer.parseInt(args[3]));
        System.out.println("gateway stand-in: http 127.0.0.1:" + http + ", push 127.0.0.1:" + pushPort);
        Runtime.getRuntime().addShutdownHook(new Thread(g::stop));
        Thread.currentThread().join();
    }
}
