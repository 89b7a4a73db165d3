/*
 * Stand-in for the gateway device (a device these machines do not have): the in-memory state of the gateway
 * (modules with pins, rooms, favourites, scenarios, 433 devices, users, reports, events, settings, player), the seed
 * of gateway-protocol.md section 6, the JSON shapes of section 2 and the state changes shared by HTTP and MQTT.
 * All access is made while holding the lock of this object.
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

final class Model {
    static final class Mod { int id, port, mode, packmode; String name, packname; final List<Pin> pins = new ArrayList<>(); }
    static final class Pin { int id, pin, mode, delay, delayTime, order; String name, status, lastOn; boolean active = true; Mod mod; }
    static final class Room { int id, order, icon; String name, comment; final List<Object> items = new ArrayList<>(); }
    static final class Fav { int id; Object target; }
    static final class Ask { int id, mode, lightId; String code, name; boolean active = true; }
    static final class Cmd { int id; String command, text; Object target; }
    static final class Scen { int id, mode, delay; String name, runTime, dow; boolean active = true; Ask ask; final List<Cmd> cmds = new ArrayList<>(); }
    static final class User { int id, mode; String username, password, first, last, email; }
    static final class Report { int id, mode; String title, text, time, date; }
    static final class Event { int id; String type, date, time; }

    static final Gson GSON = new GsonBuilder().create();
    static final String[] TYPE_NAMES = {"پکیج R7", "پکیج R2", "سنسور دما", "ترموستات هوشمند", "پکیج RGB", "کنترل کننده ی IR",
            "پکیج R11", "احضار کننده ی آسانسور", "کلید ۴ پل", "کلید ۱ پل", "کلید ۲ پل", "کلید ۳ پل", "کلید کولر آبی",
            "کلید پرده برقی", "ماژول", "آمپلی فایر"};
    static final int[] PIN_COUNT = {7, 2, 1, 1, 1, 3, 11, 1, 4, 1, 2, 3, 3, 2, 1, 1};
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd"), TIME = DateTimeFormatter.ofPattern("HH:mm");

    final List<Mod> mods = new ArrayList<>();
    final List<Room> rooms = new ArrayList<>();
    final List<Fav> favs = new ArrayList<>();
    final List<Ask> asks = new ArrayList<>();
    final List<Scen> scens = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final Deque<Object[]> discovery = new ArrayDeque<>();          // {mode, name}
    final Map<Integer, Set<String>> learnedIr = new HashMap<>();
    final Map<String, Object> alarm = new LinkedHashMap<>(), gpio = new LinkedHashMap<>(), gpioIn = new LinkedHashMap<>(),
            sim = new LinkedHashMap<>(), p2p = new LinkedHashMap<>(), net = new LinkedHashMap<>(), wifi = new LinkedHashMap<>(),
            update = new LinkedHashMap<>(), device = new LinkedHashMap<>();
    final List<String> aps = new ArrayList<>(List.of("HomeWiFi", "Neighbor_5G", "Office"));
    String connectedAp;
    long clockOffsetMs, nrfBusyUntil;
    boolean dtAuto = true;
    String timezone = "Asia/Tehran", zonename = "+03:30";
    int nextEventId = 1;

    // music: key "L:" (local) / "U:" (USB) + folder path -> sub folders / files; lengths by tree + ":" + file path
    final Map<String, List<String>> dirs = new HashMap<>(), files = new HashMap<>();
    final Map<String, Integer> lengths = new HashMap<>();
    final List<String[]> bluetooth = new ArrayList<>();            // {name, mac}
    String plTree = "L", plFolder = "", plFile = "-";
    int plLength, plVolume = 50;
    double plTime;
    boolean plPlaying;
    long plSince;

    final Set<Pin> changed = new LinkedHashSet<>();
    final List<String> pushes = Collections.synchronizedList(new ArrayList<>());
    Consumer<String> sink = s -> { };

    Model(int icon1, int icon2) {
        Object[][] seed = {
                {1, "R7 سالن", "طبقه همکف", 0, 0, 1, new Object[][]{{101, "لوستر سالن", "1"}, {102, "هالوژن سالن", "0"}, {103, "چراغ خواب", "0"}, {104, "آشپزخانه", "1"}, {105, "راهرو", "0"}, {106, "حیاط", "0"}, {107, "پارکینگ", "0"}}},
                {2, "RGB", "نور مخفی", 4, 0, 2, new Object[][]{{201, "نوار RGB سالن", "255;0;0"}, {202, "RGB اتاق خواب", "0;0;0"}}},
                {3, "ترموستات", "سالن", 3, 0, 3, new Object[][]{{301, "ترموستات سالن", "2,24,1,26"}}},
                {4, "کنترلر IR", "سالن", 5, 0, 4, new Object[][]{{401, "کولر گازی سالن", "23", 0}, {402, "تلویزیون", "0", 1}, {403, "سینمای خانگی", "0", 2}}},
                {5, "کلید کولر آبی", "پشت بام", 12, 0, 5, new Object[][]{{501, "پمپ آب", "0"}, {502, "موتور کولر", "1"}, {503, "دور تند", "0"}}},
                {6, "پرده سالن", "R2", 1, 3, 6, new Object[][]{{601, "باز", "0"}, {602, "بسته", "0"}}},
                {7, "شیر آب اصلی", "R2", 1, 1, 7, new Object[][]{{701, "شیر", "1"}, {702, "شیر 2", "1"}}},
                {8, "اسپیکر", "آمپلی فایر", 15, 0, 8, new Object[][]{{801, "اسپیکر سالن", "0"}}},
                {9, "کلید لمسی ۴ پل", "اتاق خواب", 8, 0, 9, new Object[][]{{901, "کلید 1", "0"}, {902, "کلید 2", "1"}, {903, "کلید 3", "0"}, {904, "کلید 4", "0"}}},
                {10, "شیر باغچه", "R2", 1, 1, 10, new Object[][]{{1001, "شیر", "0"}, {1002, "شیر 2", "0"}}}};
        for (Object[] r : seed) {
            Mod m = mod((int) r[0], (String) r[1], (String) r[2], (int) r[3], (int) r[4], (int) r[5]);
            Object[][] ps = (Object[][]) r[6];
            for (int i = 0; i < ps.length; i++)
                pin(m, (int) ps[i][0], i, (String) ps[i][1], (String) ps[i][2], ps[i].length > 3 ? (int) ps[i][3] : 0);
        }
        discovery.add(new Object[]{1, "R2 جدید"});
        discovery.add(new Object[]{0, "R7 جدید"});
        Room r1 = room(1, "سالن", "سالن پذیرایی", 1, icon1), r2 = room(2, "اتاق خواب", "اتاق خواب اصلی", 2, icon2);
        for (int id : new int[]{101, 102, 201, 301, 401, 402, 403, 501, 801}) r1.items.add(pin(id));
        r1.items.add(mod(6));
        r1.items.add(mod(7));
        for (int id : new int[]{103, 202, 901, 902}) r2.items.add(pin(id));
        Object[] favT = {pin(101), pin(201), pin(401), mod(7), mod(6), pin(301)};
        for (int i = 0; i < favT.length; i++) fav(i + 1, favT[i]);
        ask(1, "A1B2C3", "ریموت سالن", 0, 101);
        ask(2, "D4E5F6", "چشمی راهرو", 1, 0);
        ask(3, "0F0F0F", "مگنت درب ورودی", 10, 0);
        ask(4, "112233", "سنسور دود آشپزخانه", 7, 0);
        Scen s = scen(1, "شب بخیر", 0, "23:30", "1111111", null);
        cmd(s, 11, pin(101), "0", "خاموش");
        cmd(s, 12, pin(102), "0", "خاموش");
        cmd(s, 13, mod(6), "1", "بستن پرده");
        s = scen(2, "ورود به خانه", 2, "", "0000000", null);
        cmd(s, 21, pin(101), "1", "روشن");
        cmd(s, 22, pin(201), "255;255;255", "255;255;255");
        cmd(s, 23, pin(401), "23", "23");
        s = scen(3, "هشدار حرکت", 1, "", "1111111", ask(2));
        cmd(s, 31, pin(103), "1", "روشن");
        cmd(s, 32, pin(801), "1", "روشن");
        user(1, "admin", "GATEWAY_PASSWORD", "مدیر", "09120000000", "admin@example.com", 0);
        user(2, "ali", "1234", "علی", "09121111111", "ali@example.com", 1);
        report(1, 0, "سیستم", "گیت وی راه اندازی شد", "08:00", "2024/01/01");
        report(2, 1, "سناریو", "شب بخیر", "23:30", "2024/01/01");
        report(3, 2, "دزدگیر", "دزدگیر فعال شد", "09:15", "2024/01/02");
        put(alarm, "IsAlarm", "0", "IsRelayNet", "1", "IsRelayPIR", "1", "alarm_phone1", "09120000000", "alarm_phone2", "09121111111", "alarm_delay", 30);
        put(gpio, "IsGPIO1", true, "GPIO1Mode", 0, "IsGPIO2", false, "GPIO2Mode", 1);
        put(gpioIn, "GPIO1", 0, "GPIO2", 1);
        put(sim, "IsSimCard", "1", "smsSecurity", "1", "smsImeni", "0", "callSecurity", "1", "callImeni", "0", "simnumber", "09123456789",
                "status", "آماده", "anten", 18, "credit", 25000, "password", 1234);
        put(p2p, "p2p_IsActive", 1, "p2p_user", "home", "p2p_password", "secret", "p2p_startport", "10001", "p2p_ip", "127.0.0.1", "p2p_Status", 1);
        put(net, "ip", "192.168.1.123", "netmask", "255.255.255.0", "gateway", "192.168.1.1", "network", "192.168.1.0", "dhcp_startip", "192.168.50.10",
                "dhcp_endip", "192.168.50.100", "hotspot_ssid", "SmartHome", "hotspot_psk", "12345678", "IsHideSSID", false);
        put(wifi, "IsMaster", true, "ishidden", false, "Repeater", false, "contoap", false);
        put(update, "current_version", "4.0.1", "last_version", "4.1.0", "status", "new version available", "size", "12 MB", "can_update", true);
        put(device, "address", "127.0.0.1", "license", "", "mac", "00:11:22:33:44:55");
        music("L", "", List.of("Pop", "Classic"), "intro.mp3", 95);
        music("L", "Pop", List.of(), "song1.mp3", 210, "song2.mp3", 185);
        music("L", "Classic", List.of("Bach"), "Mozart.mp3", 300);
        music("L", "Classic/Bach", List.of(), "air.mp3", 240);
        music("U", "", List.of("Podcasts"), "usb_track.mp3", 200);
        music("U", "Podcasts", List.of(), "ep1.mp3", 1500);
        bluetooth.add(new String[]{"Galaxy S10", "AA:BB:CC:DD:EE:01"});
        bluetooth.add(new String[]{"iPhone", "AA:BB:CC:DD:EE:02"});
    }

    // ---- building blocks ----
    Mod mod(int id, String packname, String name, int mode, int packmode, int port) {
        Mod m = new Mod(); m.id = id; m.packname = packname; m.name = name; m.mode = mode; m.packmode = packmode; m.port = port; mods.add(m); return m;
    }

    Pin pin(Mod m, int id, int index, String name, String status, int mode) {
        Pin p = new Pin(); p.id = id; p.pin = index; p.name = name; p.status = status; p.mode = mode; p.order = index + 1; p.mod = m;
        if (!isOff(status)) p.lastOn = status;
        m.pins.add(p);
        return p;
    }

    Room room(int id, String name, String comment, int order, int icon) {
        Room r = new Room(); r.id = id; r.name = name; r.comment = comment; r.order = order; r.icon = icon; rooms.add(r); return r;
    }

    void fav(int id, Object target) { Fav f = new Fav(); f.id = id; f.target = target; favs.add(f); }

    Ask ask(int id, String code, String name, int mode, int lightId) {
        Ask a = new Ask(); a.id = id; a.code = code; a.name = name; a.mode = mode; a.lightId = lightId; asks.add(a); return a;
    }

    Scen scen(int id, String name, int mode, String time, String dow, Ask ask) {
        Scen s = new Scen(); s.id = id; s.name = name; s.mode = mode; s.runTime = time; s.dow = dow; s.ask = ask; scens.add(s); return s;
    }

    void cmd(Scen s, int id, Object target, String command, String text) {
        Cmd c = new Cmd(); c.id = id; c.target = target; c.command = command; c.text = text; s.cmds.add(c);
    }

    void user(int id, String username, String password, String first, String last, String email, int mode) {
        User u = new User(); u.id = id; u.username = username; u.password = password; u.first = first; u.last = last; u.email = email; u.mode = mode; users.add(u);
    }

    void report(int id, int mode, String title, String text, String time, String date) {
        Report r = new Report(); r.id = id; r.mode = mode; r.title = title; r.text = text; r.time = time; r.date = date; reports.add(r);
    }

    static void put(Map<String, Object> m, Object... kv) { for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]); }

    void music(String tree, String path, List<String> folders, Object... fileLen) {
        dirs.put(tree + ":" + path, new ArrayList<>(folders));
        List<String> fl = new ArrayList<>();
        for (int i = 0; i < fileLen.length; i += 2) {
            fl.add((String) fileLen[i]);
            lengths.put(tree + ":" + join(path, (String) fileLen[i]), (Integer) fileLen[i + 1]);
        }
        files.put(tree + ":" + path, fl);
    }

    static String join(String path, String name) { return path.isEmpty() ? name : path + "/" + name; }

    // ---- look-ups ----
    Mod mod(int id) { for (Mod m : mods) if (m.id == id) return m; return null; }

    Pin pin(int id) { for (Mod m : mods) for (Pin p : m.pins) if (p.id == id) return p; return null; }

    Room room(int id) { for (Room r : rooms) if (r.id == id) return r; return null; }

    Ask ask(int id) { for (Ask a : asks) if (a.id == id) return a; return null; }

    Scen scen(int id) { for (Scen s : scens) if (s.id == id) return s; return null; }

    User user(String name) { for (User u : users) if (u.username.equals(name)) return u; return null; }

    boolean auth(String user, String pass) { User u = user(user); return u != null && u.password.equals(pass); }

    static <T> int next(Collection<T> list, ToIntFunction<T> id) { int max = 0; for (T t : list) max = Math.max(max, id.applyAsInt(t)); return max + 1; }

    List<Pin> allPins() { List<Pin> l = new ArrayList<>(); for (Mod m : mods) l.addAll(m.pins); return l; }

    static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    /** "Active" rule of the app: Status not starting with 0 and not "0;0;0". */
    static boolean isOff(String s) { return s == null || s.isEmpty() || s.startsWith("0") || s.equals("0;0;0"); }

    // ---- derived lists (section 3.0) ----
    static final Comparator<Pin> BY_ORDER = Comparator.<Pin>comparingInt(p -> p.order).thenComparingInt(p -> p.id);

    List<Pin> lightList() {
        List<Pin> l = new ArrayList<>();
        for (Pin p : allPins())
            if (p.active && p.mod.packmode == 0 && Set.of(0, 1, 4, 6, 8, 9, 10, 11).contains(p.mod.mode)) l.add(p);
        l.sort(BY_ORDER);
        return l;
    }

    List<Pin> irList() {
        List<Pin> l = new ArrayList<>();
        for (Pin p : allPins())
            if (p.active && ((p.mod.mode == 5 && p.mode == 0) || p.mod.mode == 3 || p.mod.mode == 12)) l.add(p);
        l.sort(BY_ORDER);
        return l;
    }

    List<Mod> modsByPackmode(int pm) { List<Mod> l = new ArrayList<>(); for (Mod m : mods) if (m.packmode == pm) l.add(m); return l; }

    // ---- JSON (section 2); one level of nesting each way ----
    /** An object of key/value pairs (Number, Boolean, String or JsonElement); null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static JsonObject pinJ(Pin p, boolean withMod) {
        return obj("id", p.id, "pin", p.pin, "name", p.name, "Status", p.status, "mode", p.mode, "IsActivePin", p.active, "delay", p.delay,
                "delay_time", p.delayTime, "Order", p.order, "tblPackage", withMod ? modJ(p.mod, false) : null);
    }

    static JsonObject modJ(Mod m, boolean withPins) {
        JsonArray a = new JsonArray();
        for (Pin p : m.pins) a.add(pinJ(p, false));
        return obj("id", m.id, "name", m.name, "packname", m.packname, "port", m.port, "mode", m.mode, "packmode", m.packmode, "tblPackage", withPins ? a : null);
    }

    /** "tblPackage" (module with its pins) or "tblPackage_Pin" (pin with its module) for a favourite, room entry or command. */
    static Object[] target(Object t) {
        return new Object[]{"tblPackage", t instanceof Mod ? modJ((Mod) t, true) : null, "tblPackage_Pin", t instanceof Pin ? pinJ((Pin) t, true) : null};
    }

    static Object[] cat(Object[] a, Object... b) { Object[] r = Arrays.copyOf(a, a.length + b.length); System.arraycopy(b, 0, r, a.length, b.length); return r; }

    static JsonArray pinsJ(List<Pin> l) { JsonArray a = new JsonArray(); for (Pin p : l) a.add(pinJ(p, true)); return a; }

    static JsonArray modsJ(List<Mod> l) { JsonArray a = new JsonArray(); for (Mod m : l) a.add(modJ(m, true)); return a; }

    JsonArray favsJ() { JsonArray a = new JsonArray(); for (Fav f : favs) a.add(obj(cat(new Object[]{"id", f.id}, target(f.target)))); return a; }

    static JsonObject roomJ(Room r) {
        JsonArray a = new JsonArray();
        for (Object t : r.items) a.add(obj(target(t)));
        return obj("id", r.id, "name", r.name, "comment", r.comment, "order", r.order, "icon", r.icon, "tblRoomsPin", a);
    }

    static JsonObject blankRoom(int id) { Room r = new Room(); r.id = id; r.name = ""; r.comment = ""; return roomJ(r); }

    JsonArray roomsJ() { JsonArray a = new JsonArray(); for (Room r : rooms) a.add(roomJ(r)); return a; }

    static JsonObject askJ(Ask k) { return obj("id", k.id, "code", k.code, "name", k.name, "mode", k.mode, "IsActive", k.active); }

    JsonArray asksJ() { JsonArray a = new JsonArray(); for (Ask k : asks) a.add(askJ(k)); return a; }

    JsonArray scensJ() {
        JsonArray a = new JsonArray();
        for (Scen s : scens) {
            JsonArray c = new JsonArray();
            for (Cmd k : s.cmds) c.add(obj(cat(new Object[]{"id", k.id, "command", k.command, "commanttext", k.text}, target(k.target))));
            a.add(obj("id", s.id, "mode", s.mode, "name", s.name, "delay", s.delay, "run_time", s.runTime, "dateofweek", s.dow, "IsActive", s.active,
                    "tblAsk433", s.ask == null ? null : askJ(s.ask), "tblSenario", c));
        }
        return a;
    }

    JsonObject desktopJ() {
        List<Pin> l = lightList(), ir = irList();
        return obj("id", 1, "LightCount", l.size(), "LightActive", l.stream().filter(p -> !isOff(p.status)).count(), "BrodatiCount", ir.size(),
                "BroodatiActive", ir.stream().filter(p -> !isOff(p.status)).count(), "Alarm", "1".equals(alarm.get("IsAlarm")) ? 1 : 0,
                "tblFavorite", favsJ(), "tblSenario", scensJ());
    }

    JsonArray usersJ() {
        JsonArray a = new JsonArray();
        for (User u : users) a.add(obj("id", u.id, "username", u.username, "first_name", u.first, "last_name", u.last, "email", u.email));
        return a;
    }

    JsonArray reportsJ() {
        List<Report> l = new ArrayList<>(reports);
        l.sort((x, y) -> y.id - x.id);
        return (JsonArray) GSON.toJsonTree(l);    // field names = keys id, mode, title, text, time, date
    }

    static JsonElement tree(Object o) { return GSON.toJsonTree(o); }

    // ---- state changes ----
    /** Sets a pin Status; a real change is remembered for the next push (see flush). */
    void set(Pin p, String s) {
        if (p == null || s == null || s.isEmpty()) return;
        if (!isOff(s)) p.lastOn = s;
        if (s.equals(p.status)) return;
        p.status = s;
        changed.add(p);
    }

    /** Sends one status push "id,status+..." for the pins changed since the last flush (statuses with ',' or '+' skipped). */
    void flush() {
        StringBuilder sb = new StringBuilder();
        for (Pin p : changed) {
            if (p.status.contains(",") || p.status.contains("+")) continue;
            String rec = p.id + "," + p.status + "+";
            if (sb.length() + rec.length() > 1900) { emit(sb.toString()); sb.setLength(0); }
            sb.append(rec);
        }
        changed.clear();
        if (sb.length() > 0) emit(sb.toString());
    }

    void emit(String msg) { pushes.add(msg); sink.accept(msg); }

    LocalDateTime now() { return LocalDateTime.now().plus(Duration.ofMillis(clockOffsetMs)); }

    void addReport(int mode, String title, String text) {
        LocalDateTime t = now();
        report(next(reports, r -> r.id), mode, title, text, t.format(TIME), t.format(DATE));
    }

    static String eventText(Event e) { return e.type + "," + e.date + "," + e.time + "," + e.id + ";"; }

    void event(String type) {
        LocalDateTime t = now();
        Event e = new Event();
        e.id = nextEventId++; e.type = type; e.date = t.format(DATE); e.time = t.format(TIME);
        events.add(e);
        emit(eventText(e));
    }

    /** Events with id greater than lastId, newest first, as one message (null when none). */
    String replay(long lastId) {
        StringBuilder sb = new StringBuilder();
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            String t = eventText(e);
            if (e.id <= lastId || sb.length() + t.length() > 1900) break;
            sb.append(t);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** Applies a scenario command to its target (section 3.10); stale or foreign values are ignored. */
    void apply(Object target, String c) {
        if (c == null) return;
        c = c.trim();
        if (target instanceof Mod) {
            Mod m = (Mod) target;
            if ((m.packmode == 1 || m.packmode == 3) && (c.equals("0") || c.equals("1"))) for (Pin p : m.pins) set(p, c);
        } else if (target instanceof Pin) {
            Pin p = (Pin) target;
            int t = p.mod.mode;
            if (t == 4) {
                String[] v = c.replace(',', ';').split(";");
                if (v.length == 3 && toInt(v[0], -1) >= 0 && toInt(v[1], -1) >= 0 && toInt(v[2], -1) >= 0) set(p, String.join(";", v));
            } else if (t == 3) {
                String[] v = c.split(";");
                if (v.length == 3) set(p, v[0] + "," + v[1] + "," + v[2] + "," + roomTemp(p));
            } else if (t == 5) {
                if (toInt(c, Integer.MIN_VALUE) != Integer.MIN_VALUE) set(p, c);
            } else if (c.equals("0") || c.equals("1")) set(p, c);
        }
    }

    static String roomTemp(Pin p) { String[] v = p.status.split(","); return v.length > 3 ? v[3] : "25"; }

    void run(Scen s) {
        for (Cmd c : s.cmds) apply(c.target, c.command);
        flush();
        event("Senario_Start");
        addReport(1, "سناریو", s.name);
    }

    /** Removes a module and every favourite, room entry and scenario command that points at it or its pins. */
    void deleteModule(Mod m) {
        mods.remove(m);
        Predicate<Object> hit = t -> t == m || (t instanceof Pin && ((Pin) t).mod == m);
        favs.removeIf(f -> hit.test(f.target));
        for (Room r : rooms) r.items.removeIf(hit);
        for (Scen s : scens) s.cmds.removeIf(c -> hit.test(c.target));
        for (Ask a : asks) if (a.lightId != 0 && pin(a.lightId) == null) a.lightId = 0;
        changed.removeIf(p -> p.mod == m);
    }

    Mod addModule(int mode, int port, String name) {
        Mod m = mod(next(mods, x -> x.id), TYPE_NAMES[Math.min(Math.max(mode, 0), 15)] + " " + port, name, mode, 0, port);
        int n = mode >= 0 && mode < PIN_COUNT.length ? PIN_COUNT[mode] : 1;
        for (int i = 0; i < n; i++)
            pin(m, next(allPins(), p -> p.id), i, "پل " + (i + 1), mode == 4 ? "0;0;0" : "0", mode == 5 ? Math.min(i, 2) : 0);
        return m;
    }

    int freePort() { int p = 1; while (portUsed(p)) p++; return p; }

    boolean portUsed(int port) { for (Mod m : mods) if (m.port == port) return true; return false; }

    /** A 433 signal: a light remote toggles its pin, event scenarios of that device run. */
    void trigger433(Ask a) {
        if (a == null || !a.active) return;
        Pin p = pin(a.lightId);
        if (a.mode == 0 && p != null) {
            set(p, isOff(p.status) ? (p.mod.mode == 4 ? "255;255;255" : "1") : (p.mod.mode == 4 ? "0;0;0" : "0"));
            flush();
        }
        for (Scen s : new ArrayList<>(scens)) if (s.mode == 1 && s.ask == a && s.active) run(s);
    }

    // ---- player; status string "time,length,volume,state,filename" ----
    void tick() {
        if (!plPlaying) return;
        long nowMs = System.currentTimeMillis();
        plTime += (nowMs - plSince) / 1000.0;
        plSince = nowMs;
        if (plLength > 0 && plTime >= plLength) step(1);
    }

    String playerStatus() {
        tick();
        String f = plFile.isEmpty() ? "-" : plFile.replace(',', '_');
        String state = plPlaying ? "State.Playing" : plFile.equals("-") ? "State.Stopped" : "State.Paused";
        return (int) plTime + "," + plLength + "," + plVolume + "," + state + "," + f;
    }

    void load(String tree, String folder, String file) {
        plTree = tree; plFolder = folder; plFile = file;
        Integer len = lengths.get(tree + ":" + join(folder, file));
        plLength = len == null ? 0 : len;
        plTime = 0; plPlaying = true; plSince = System.currentTimeMillis();
    }

    void step(int dir) {
        List<String> l = files.get(plTree + ":" + plFolder);
        if (l == null || l.isEmpty()) { plPlaying = false; plTime = 0; return; }
        int i = l.indexOf(plFile);
        i = ((i < 0 ? (dir > 0 ? -1 : 0) : i) + dir + l.size()) % l.size();
        load(plTree, plFolder, l.get(i));
    }
}
