/*
 * Stand-in for the gateway device (a device these machines do not have): the endpoints of gateway-protocol.md
 * section 3. handle() maps a path (trailing '/' and path ids split off here) and its form fields to the reply text,
 * reading and changing the Model. The caller holds the Model lock and has checked Basic auth.
 */
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import gateway.Model.*;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.*;

import static gateway.Model.*;

/**
 * Answers gateway HTTP requests against an in-memory Model: handle() strips trailing slashes,
 * moves a numeric last segment into arg on the routes listed in WITH_ID, and switches on the path
 * that remains. Write endpoints change the Model through its methods (set, run, addModule,
 * deleteModule and others), and most device-control ones then reply through byResult, where the
 * result field picks which list comes back; a missing field or one not in RESULTS falls back to
 * the endpoint's own list. Settings endpoints copy form fields onto the Model's maps with store(),
 * which keeps each key's existing type, and the music endpoints wrap playerStatus() in a
 * one-element status array. Flags held on Gateway (irLearnFails, askNoSignal, askNextCode) steer
 * the IR learning and 433 MHz pairing replies, and g.later schedules the delayed elevator event; a
 * path that matches no case gets "not found".
 */
final class Api {
    static final String BAD_AUTH = "username and password is incorrect";
    /** Routes that take a decimal id as their last path segment. */
    static final Set<String> WITH_ID = Set.of("/rooms/api/getRoomPins", "/rooms/api/UpdatetblGroupRooms", "/rooms/api/DeletetblGroupRooms",
            "/OutputDevice/api/tblpackage/edit", "/OutputDevice/api/tblpackage/delete", "/OutputDevice/api/tblpackagepin/edit");
    static final Set<String> RESULTS = Set.of("light", "rgb", "broodati", "IR", "Termoostat", "favorite", "roompin", "OutputDevice", "shir", "parde");

    final Model m;
    final Gateway g;

    Api(Model m, Gateway g) { this.m = m; this.g = g; }

    static int num(Map<String, String> f, String key, int def) { return toInt(str(f, key), def); }

    static String str(Map<String, String> f, String key) { return f.getOrDefault(key, ""); }

    /** Reply body for a request ("" = empty body). caller = the Basic user name. */
    Object handle(String path, Map<String, String> f, String caller) {
        String p = path.replaceAll("/+$", "");
        int arg = 0, cut = p.lastIndexOf('/');
        if (cut > 0 && p.substring(cut + 1).matches("\\d{1,9}") && WITH_ID.contains(p.substring(0, cut))) {
            arg = Integer.parseInt(p.substring(cut + 1));
            p = p.substring(0, cut);
        }
        String res = f.get("result");
        int id = num(f, "id", 0);
        switch (p) {
            // 3.1 desktop, voice, elevator, reports
            case "/rooms/api/getV1Desktop": return m.desktopJ();
            case "/sounddetection/api/runlight": {
                String text = str(f, "text").trim(), st = f.getOrDefault("status", "0");
                if (!text.isEmpty()) {
                    List<Pin> hit = new ArrayList<>();
                    for (Pin x : m.lightList()) if (x.name.trim().equals(text)) hit.add(x);
                    if (hit.isEmpty()) for (Pin x : m.lightList()) if (x.name.contains(text)) hit.add(x);
                    for (Pin x : hit) m.set(x, x.mod.mode == 4 ? ("1".equals(st) ? "255;255;255" : "0;0;0") : st);
                }
                return m.desktopJ();
            }
            case "/sounddetection/api/runsenario": {
                Scen s = findScenario(str(f, "text").trim());
                if (s != null) m.run(s);
                return m.desktopJ();
            }
            case "/Asansor/api/ehzarasansor":
                g.later(3000, () -> { m.event("Asansor_Resid"); m.addReport(3, "آسانسور", "آسانسور به طبقه رسید"); });
                return "آسانسور احضار شد";
            case "/Reports/api/GetReport": return m.reportsJ();
            // 3.2 lights and RGB
            case "/Light/api/lightlist": return pinsJ(m.lightList());
            case "/Light/api/changerele": {
                Pin x = m.pin(id);
                String st = f.getOrDefault("status", "0").trim();
                if (x != null) {
                    int t = x.mod.mode;
                    if (t == 4) st = st.equals("1") ? "255;255;255" : st.equals("0") ? "0;0;0" : st;
                    else if ((t == 3 || t == 5) && st.equals("1")) st = x.lastOn != null ? x.lastOn : t == 3 ? "1,24,1,25" : "23";
                    m.set(x, st);
                }
                return byResult(res, "light", f, x);
            }
            case "/Light/api/changergb": {
                String rgb = num(f, "red", 0) + ";" + num(f, "green", 0) + ";" + num(f, "blue", 0);
                if ("true".equalsIgnoreCase(str(f, "send2all").trim())) {
                    for (Pin x : m.allPins()) if (x.mod.mode == 4) m.set(x, rgb);
                } else m.set(m.pin(id), rgb);
                return byResult(res, "light", f, m.pin(id));
            }
            // 3.3 / 3.4 curtains and valves
            case "/Parde/api/pardelist": return modsJ(m.modsByPackmode(3));
            case "/ShirBarghi/api/shirlist": return modsJ(m.modsByPackmode(1));
            case "/Parde/api/changeparde":
            case "/ShirBarghi/api/changeshir": {
                Mod x = m.mod(id);
                String st = str(f, "status").trim();
                if (x != null && (st.equals("0") || st.equals("1"))) for (Pin q : x.pins) m.set(q, st);
                return byResult(res, p.startsWith("/Parde") ? "parde" : "shir", f, x);
            }
            // 3.5 thermostat
            case "/Termoostat/api/changeTermoostat": {
                Pin x = m.pin(id);
                if (x != null) m.set(x, num(f, "fan", 0) + "," + num(f, "temp", 24) + "," + ("1".equals(f.get("iscool")) ? 1 : 0) + "," + roomTemp(x));
                return byResult(res, "Termoostat", f, x);
            }
            case "/Termoostat/api/updateTermoostat": {
                Pin x = m.pin(id);
                String[] v = x == null ? new String[0] : x.status.split(",");
                if (v.length > 3) {
                    int target = toInt(v[1], 25), room = toInt(v[3], 25);
                    v[3] = String.valueOf(room + Integer.signum(target - room));
                    m.set(x, String.join(",", v));
                }
                return byResult(res, "Termoostat", f, x);
            }
            // 3.6 IR
            case "/IR/api/irlist": return pinsJ(m.irList());
            case "/IR/api/changeir": {
                Pin x = m.pin(id);
                String st = str(f, "status").trim();
                if (x != null && toInt(st, Integer.MIN_VALUE) != Integer.MIN_VALUE) m.set(x, st);
                return byResult(res, "IR", f, x);
            }
            case "/IR/api/learnIR":
                if (g.irLearnFails || m.pin(id) == null) return "0";
                m.learnedIr.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(str(f, "status"));
                return "1";
            // 3.7 rooms
            case "/rooms/api/getRooms": return m.roomsJ();
            case "/rooms/api/getRoomPins": { Room r = m.room(arg); return (r == null ? blankRoom(arg) : roomJ(r)); }
            case "/rooms/api/CreatetblGroupRooms":
                return roomJ(m.room(next(m.rooms, x -> x.id), str(f, "name"), str(f, "comment"),
                        num(f, "order", 0), num(f, "icon", 0)));
            case "/rooms/api/UpdatetblGroupRooms": {
                Room r = m.room(arg);
                if (r == null) return blankRoom(arg);
                r.name = f.getOrDefault("name", r.name);
                r.comment = f.getOrDefault("comment", r.comment);
                r.order = num(f, "order", r.order);
                r.icon = num(f, "icon", r.icon);
                return roomJ(r);
            }
            case "/rooms/api/DeletetblGroupRooms": {
                int rid = arg != 0 ? arg : id;
                Room r = m.room(rid);
                if (r == null) return blankRoom(rid);
                m.rooms.remove(r);
                return roomJ(r);
            }
            case "/rooms/api/getAllPin": {
                JsonObject o = new JsonObject();
                List<Mod> mods = new ArrayList<>();
                for (Mod x : m.mods) if (x.packmode == 1 || x.packmode == 3) mods.add(x);
                List<Pin> pins = new ArrayList<>();
                for (Pin x : m.allPins()) if (x.active && x.mod.packmode == 0 && !Set.of(2, 7, 13).contains(x.mod.mode)) pins.add(x);
                o.add("tblPackage", modsJ(mods));
                o.add("tblPackage_Pin", pinsJ(pins));
                return o;
            }
            case "/rooms/api/SavePinInRoom": {
                Room r = m.room(num(f, "roomid", 0));
                if (r != null) {
                    List<Object> sel = targets(f.get("tblpackage"), f.get("tblpackagepin"));
                    r.items.retainAll(sel);
                    for (Object t : sel) if (!r.items.contains(t)) r.items.add(t);
                }
                return m.roomsJ();
            }
            case "/rooms/api/RemPinfromRoom": {
                Room r = m.room(num(f, "roomid", 0));
                if (r != null) {
                    r.items.remove(m.mod(num(f, "tblpack", 0)));
                    r.items.remove(m.pin(num(f, "tblpackpin", 0)));
                }
                return m.roomsJ();
            }
            // 3.8 favourites
            case "/rooms/api/getFavorite": return m.favsJ();
            case "/rooms/api/SaveFavorite":
                for (Object t : targets(f.get("tblpackage"), f.get("tblpackagepin")))
                    if (m.favs.stream().noneMatch(x -> x.target == t)) m.fav(next(m.favs, x -> x.id), t);
                return m.favsJ();
            case "/rooms/api/RemoveFavorite": {
                int fid = num(f, "favid", 0);
                m.favs.removeIf(x -> x.id == fid);
                return m.favsJ();
            }
            // 3.9 433 MHz devices
            case "/InputDevice/api/ListASK433": return m.asksJ();
            case "/InputDevice/api/newdevice": {
                if (g.askNoSignal) return "Rele Not Found";
                String code = g.askNextCode;
                g.askNextCode = null;
                Random rnd = new Random();
                while (code == null) { code = String.format("%06X", rnd.nextInt(0x1000000)); if (hasCode(code)) code = null; }
                if (hasCode(code)) return "Code Exist";
                int nid = next(m.asks, x -> x.id);
                m.ask(nid, code, "دستگاه " + nid, Math.max(0, Math.min(11, num(f, "mode", 0))), num(f, "LightId", 0));
                return m.asksJ();
            }
            case "/InputDevice/api/editask": {
                Ask a = m.ask(id);
                if (a != null && f.containsKey("name")) a.name = f.get("name");
                return m.asksJ();
            }
            case "/InputDevice/api/removeask": {
                Ask a = m.ask(id);
                if (a != null) {
                    m.asks.remove(a);
                    for (Scen s : m.scens) if (s.ask == a) { s.ask = null; s.mode = 2; }
                }
                return m.asksJ();
            }
            // 3.10 scenarios
            case "/Senario/api/ListTblSenario": return m.scensJ();
            case "/Senario/api/savesenario":
                fillScenario(m.scen(next(m.scens, x -> x.id), "", 0, "", "0000000", null), f);
                return m.scensJ();
            case "/Senario/api/editsenario": {
                Scen s = m.scen(id);
                if (s != null) fillScenario(s, f);
                return m.scensJ();
            }
            case "/Senario/api/remsenario": m.scens.removeIf(s -> s.id == id); return m.scensJ();
            case "/Senario/api/execsenario": { Scen s = m.scen(id); if (s != null) m.run(s); return "ok"; }
            // 3.11 output modules
            case "/OutputDevice/api/tblpackage": return modsJ(m.mods);
            case "/OutputDevice/api/newdevice":
            case "/OutputDevice/api/adddevice": {
                Object[] d = m.discovery.poll();
                if (d == null) return "Rele Not Found";
                m.addModule((int) d[0], m.freePort(), (String) d[1]);
                return modsJ(m.mods);
            }
            case "/OutputDevice/api/newpack": {
                int port = num(f, "port", 0);
                if (port > 0 && m.portUsed(port)) return "Port Exists";
                m.addModule(num(f, "mode", 0), port > 0 ? port : m.freePort(), str(f, "AddrDevice"));
                return modsJ(m.mods);
            }
            case "/OutputDevice/api/tblpackage/edit": {
                Mod x = m.mod(arg);
                if (x == null) return "{}";
                x.packmode = num(f, "packmode", x.packmode);
                x.packname = f.getOrDefault("packname", x.packname);
                return modJ(x, true);
            }
            case "/OutputDevice/api/tblpackage/delete": { Mod x = m.mod(arg); if (x != null) m.deleteModule(x); return ""; }
            case "/OutputDevice/api/delmulti":
                for (String s : str(f, "id").split(",")) { Mod x = m.mod(toInt(s, 0)); if (x != null) m.deleteModule(x); }
                return modsJ(m.mods);
            case "/OutputDevice/api/tblpackagepin/edit":
            case "/OutputDevice/api/tblpackagepin/editlight": {
                Pin x = m.pin(arg != 0 ? arg : id);
                if (x != null) {
                    x.name = f.getOrDefault("name", x.name);
                    x.order = num(f, "Order", x.order);
                    x.delayTime = num(f, "delay_time", x.delayTime);
                    if (f.containsKey("IsActivePin")) x.active = "true".equalsIgnoreCase(f.get("IsActivePin").trim());
                    x.mode = num(f, "mode", x.mode);
                }
                if (p.endsWith("editlight") || "light".equals(f.get("res"))) return pinsJ(m.lightList());
                return x == null ? "{}" : pinJ(x, true);
            }
            // 3.12 users
            case "/User/api/Login": return m.auth(str(f, "username"), str(f, "password")) ? "login successfully" : BAD_AUTH;
            case "/User/api/userlist": return m.usersJ();
            case "/User/api/UserSave": {
                String un = str(f, "username");
                if (m.user(un) != null) return "user exists";
                m.user(next(m.users, x -> x.id), un, str(f, "password"), str(f, "first_name"),
                        str(f, "mobile"), str(f, "email"), num(f, "mode", 1));
                return m.usersJ();
            }
            case "/User/api/UserEdit":
            case "/User/api/UserDel": {
                User u = m.users.stream().filter(x -> x.id == id).findFirst().orElse(null);
                String old = str(f, "oldpassword");
                User me = m.user(caller);
                if (u == null || !(u.password.equals(old) || (me != null && me.password.equals(old)))) return BAD_AUTH;
                if (p.endsWith("UserDel")) { m.users.remove(u); return m.usersJ(); }
                String un = f.getOrDefault("username", u.username);
                User other = m.user(un);
                if (other != null && other != u) return "user exists";
                u.username = un;
                u.first = f.getOrDefault("first_name", u.first);
                u.last = f.getOrDefault("mobile", u.last);
                u.email = f.getOrDefault("email", u.email);
                if (!str(f, "password").isEmpty()) u.password = f.get("password");
                u.mode = num(f, "mode", u.mode);
                return m.usersJ();
            }
            // 3.13 settings
            case "/DateTime/api/getdatetime": {
                LocalDateTime t = m.now();
                return obj("year", t.getYear(), "month", t.getMonthValue(), "day", t.getDayOfMonth(), "hour", t.getHour(), "minute", t.getMinute(),
                        "IsAutoUpdate", m.dtAuto, "timezone", m.timezone, "zonename", m.zonename);
            }
            case "/DateTime/api/savechange": {
                LocalDateTime t = m.now();
                try {
                    LocalDateTime want = LocalDateTime.of(num(f, "year", t.getYear()), num(f, "month", t.getMonthValue()), num(f, "day", t.getDayOfMonth()),
                            num(f, "hour", t.getHour()), num(f, "minute", t.getMinute()), num(f, "second", 0));
                    m.clockOffsetMs = Duration.between(LocalDateTime.now(), want).toMillis();
                } catch (RuntimeException ignored) { }
                if (f.containsKey("IsAutoUpdate")) m.dtAuto = "true".equalsIgnoreCase(f.get("IsAutoUpdate").trim());
                if (!f.getOrDefault("timezone", "0").equals("0")) m.timezone = f.get("timezone");
                if (!f.getOrDefault("zonename", "0").equals("0")) m.zonename = f.get("zonename");
                return "ok";
            }
            case "/Network/api/GetNetworkInfo": return tree(m.net);
            case "/Network/api/SaveNetworkInfo": store(m.net, f); return "ok";
            case "/Network/api/GetApList": return tree(m.aps);
            case "/Network/api/ConnectToAP":
                if (!m.aps.contains(str(f, "ssid"))) return "ssid not found";
                m.connectedAp = f.get("ssid");
                return "ok";
            case "/ngvwifisettinglist": return tree(m.wifi);
            case "/saveSetting": store(m.wifi, f); return "ok";
            case "/Alarm/api/getstatus": return tree(m.alarm);
            case "/Alarm/api/setstatus": {
                boolean was = "1".equals(m.alarm.get("IsAlarm"));
                store(m.alarm, f);
                if (!was && "1".equals(m.alarm.get("IsAlarm"))) { m.event("Alarm_Start"); m.addReport(2, "دزدگیر", "دزدگیر فعال شد"); }
                return tree(m.alarm);
            }
            case "/p2p/api/getstatus": return tree(m.p2p);
            case "/p2p/api/setstatus": {
                Map<String, String> f2 = new HashMap<>(f);
                f2.remove("p2p_Status");
                store(m.p2p, f2);
                m.p2p.put("p2p_Status", m.p2p.get("p2p_IsActive"));
                return tree(m.p2p);
            }
            case "/getmac": return tree(m.device);
            case "/GPIO/api/getstatus": return tree(m.gpio);
            case "/GPIO/api/setstatus": store(m.gpio, f); return "ok";
            case "/GPIO/api/testgpio": return tree(m.gpioIn);
            case "/SimCard/api/getstatus":
            case "/SimCard/api/getsharzh":
            case "/SimCard/api/getanten": return tree(m.sim);
            case "/SimCard/api/setstatus": {
                Map<String, String> f2 = new HashMap<>();
                String[][] ren = {{"SimCardPassword", "password"}, {"simnumber", "simnumber"}, {"IsSimCard", "IsSimCard"}, {"SimCardsmsSecurity", "smsSecurity"},
                        {"SimCardsmsImeni", "smsImeni"}, {"SimCardcallSecurity", "callSecurity"}, {"SimCardcallImeni", "callImeni"}};
                for (String[] r : ren) if (f.containsKey(r[0])) f2.put(r[1], f.get(r[0]));
                store(m.sim, f2);
                Map<String, Object> both = new LinkedHashMap<>(m.sim);
                both.putAll(m.alarm);
                return tree(both);
            }
            case "/update/api/checkUpdate": return tree(m.update);
            case "/update/api/update":
                if (!Boolean.TRUE.equals(m.update.get("can_update")) || !Objects.equals(f.get("version"), m.update.get("last_version"))) return "update failed";
                m.update.put("current_version", m.update.get("last_version"));
                m.update.put("can_update", false);
                m.update.put("status", "up to date");
                return "update successfully";
            case "/update/api/reboot": return "ok";
            case "/nrflib/api/SetBusy": m.nrfBusyUntil = System.currentTimeMillis() + 30000; return "ok";
            // 3.14 music
            case "/music/api/GetFileInfo":
            case "/music/api/USBGetFileInfo": {
                String key = (p.contains("USB") ? "U:" : "L:") + str(f, "path").replaceAll("^/+|/+$", "");
                JsonObject o = new JsonObject();
                o.add("folders", tree(m.dirs.getOrDefault(key, List.of())));
                o.add("files", tree(m.files.getOrDefault(key, List.of())));
                return music(o);
            }
            case "/music/api/play":
            case "/music/api/usbplay": {
                String folder = str(f, "path").replaceAll("^/+|/+$", ""), fn = str(f, "filename");
                String name = fn.substring(fn.lastIndexOf('/') + 1);
                if (!name.isEmpty()) m.load(p.contains("usb") ? "U" : "L", folder, name);
                return music();
            }
            case "/music/api/pause":
                m.tick();
                if (!m.plFile.equals("-")) { m.plPlaying = !m.plPlaying; m.plSince = System.currentTimeMillis(); }
                return music();
            case "/music/api/next": m.tick(); m.step(1); return music();
            case "/music/api/prev": m.tick(); m.step(-1); return music();
            case "/music/api/getstatus": return music();
            case "/music/api/set_volume": m.plVolume = Math.max(0, Math.min(100, num(f, "volume", m.plVolume))); return music();
            case "/music/api/set_time": {
                m.tick();
                int ms = num(f, "time", -1);
                if (ms >= 0) m.plTime = Math.min(ms / 1000.0, m.plLength);
                return music();
            }
            case "/music/api/radioplay": {
                String url = str(f, "url").trim();
                if (!url.isEmpty()) { m.plTree = "R"; m.plFolder = ""; m.plFile = url; m.plLength = 0; m.plTime = 0; m.plPlaying = true; m.plSince = System.currentTimeMillis(); }
                return "ok";
            }
            case "/music/api/get_bluetooth_paireddevice": {
                JsonArray a = new JsonArray();
                for (String[] d : m.bluetooth) a.add(obj("name", d[0], "mac_address", d[1]));
                return a;
            }
            case "/music/api/set_bluetooth_name": {
                String name = str(f, "name");
                if (!name.isEmpty() && m.bluetooth.stream().noneMatch(d -> d[0].equals(name))) {
                    int n = 1;
                    while (macUsed(String.format("02:00:00:00:%02X:%02X", n >> 8 & 255, n & 255))) n++;
                    m.bluetooth.add(new String[]{name, String.format("02:00:00:00:%02X:%02X", n >> 8 & 255, n & 255)});
                }
                return "ok";
            }
            case "/music/api/remove_bluetooth_device": m.bluetooth.removeIf(d -> d[1].equalsIgnoreCase(str(f, "name").trim())); return "ok";
            default: return "not found";
        }
    }

    /** Reply chosen by the result field (section 3.0); dflt is the endpoint's own list. */
    Object byResult(String res, String dflt, Map<String, String> f, Object target) {
        switch (res == null || !RESULTS.contains(res) ? dflt : res) {
            case "light": case "rgb": return pinsJ(m.lightList());
            case "broodati": case "IR": case "Termoostat": return pinsJ(m.irList());
            case "favorite": return m.favsJ();
            case "OutputDevice": return target instanceof Pin ? ((Pin) target).status : "0";
            case "shir": return modsJ(m.modsByPackmode(1));
            case "parde": return modsJ(m.modsByPackmode(3));
            default: {   // roompin: room roomid, else the first room holding the target
                int rid = num(f, "roomid", 0);
                Room r = m.room(rid);
                if (r == null) for (Room x : m.rooms) if (x.items.contains(target)) { r = x; break; }
                return (r == null ? blankRoom(rid) : roomJ(r));
            }
        }
    }

    JsonObject music() { return music(new JsonObject()); }

    JsonObject music(JsonObject o) {
        JsonArray st = new JsonArray();
        st.add(m.playerStatus());
        o.add("status", st);
        return o;
    }

    boolean macUsed(String mac) { return m.bluetooth.stream().anyMatch(d -> d[1].equalsIgnoreCase(mac)); }

    boolean hasCode(String code) { return m.asks.stream().anyMatch(a -> a.code.equalsIgnoreCase(code)); }

    Scen findScenario(String text) {
        if (text.isEmpty()) return null;
        for (Scen s : m.scens) if (s.name.trim().equals(text)) return s;
        for (Scen s : m.scens) if (s.name.contains(text)) return s;
        return null;
    }

    /** Modules then pins named by comma lists of ids ("7,6,0"); 0, blanks, unknown ids and repeats dropped. */
    List<Object> targets(String modIds, String pinIds) {
        List<Object> l = new ArrayList<>();
        for (String s : (modIds == null ? "" : modIds).split(",")) { Mod x = m.mod(toInt(s, 0)); if (x != null && !l.contains(x)) l.add(x); }
        for (String s : (pinIds == null ? "" : pinIds).split(",")) { Pin x = m.pin(toInt(s, 0)); if (x != null && !l.contains(x)) l.add(x); }
        return l;
    }

    /** savesenario / editsenario fields; packCommand / packpin records "<id>,<command>,<text>|" ... "0". */
    void fillScenario(Scen s, Map<String, String> f) {
        s.name = f.getOrDefault("name", s.name);
        s.runTime = f.getOrDefault("time", s.runTime).trim();
        s.mode = Math.max(0, Math.min(2, num(f, "mode", s.mode)));
        s.delay = Math.max(0, num(f, "delay", 0));
        s.dow = (f.getOrDefault("dayweek", s.dow).replaceAll("[^01]", "") + "0000000").substring(0, 7);
        s.ask = m.ask(num(f, "sensorid", 0));
        if (s.mode == 1 && s.ask == null) s.mode = 2;   // an event scenario always carries its sensor
        s.active = true;
        s.cmds.clear();
        int next = 1;
        for (Scen x : m.scens) for (Cmd c : x.cmds) next = Math.max(next, c.id + 1);
        for (int kind = 0; kind < 2; kind++) {
            for (String rec : f.getOrDefault(kind == 0 ? "packCommand" : "packpin", "0").split("\\|")) {
                int a = rec.indexOf(','), b = rec.lastIndexOf(',');
                if (a < 0) continue;
                int tid = toInt(rec.substring(0, a), 0);
                Object t = kind == 0 ? m.mod(tid) : m.pin(tid);
                if (t == null) continue;
                String cmd = a == b ? rec.substring(a + 1) : rec.substring(a + 1, b), text = rec.substring(b + 1);
                if (t instanceof Pin && ((Pin) t).mod.mode == 4) cmd = cmd.replace(',', ';');
                m.cmd(s, next++, t, cmd, text);
            }
        }
    }

    /** Copies form fields onto a settings object, keeping each key's type; bad numbers keep the old value. */
    static void store(Map<String, Object> obj, Map<String, String> f) {
        for (Map.Entry<String, Object> e : obj.entrySet()) {
            String v = f.get(e.getKey());
            if (v == null) continue;
            Object old = e.getValue();
            if (old instanceof Integer) e.setValue(toInt(v, (Integer) old));
            else if (old instanceof Boolean) e.setValue(v.trim().equalsIgnoreCase("true") || v.trim().equals("1"));
            else e.setValue(v);
        }
    }
}
