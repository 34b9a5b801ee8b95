/*
 * Stand-in for the app's server (HttpUrlAddress): a small working HTTP server on this machine that answers every
 * address the app uses with real work over the state it keeps. Runs and tests start it with AppServer.start(); it
 * listens on the port of HttpUrlAddress.ip (the "hud.server" setting), and for UdpLocTools' position reports on
 * UDP port UdpLocTools.PORT (the "hud.udp.port" setting). Tests read its state through the fields.
 */
package org.valleria.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.valleria.util.HttpUrlAddress;
import org.valleria.util.UdpLocTools;

public class AppServer {

    private static AppServer instance;

    /** account -> account, userName, simId, headPohoto, userPwd, uuid, gust */
    public final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    /** device address (HUD mac or tracker IMEI) -> account, deviceMac, deviceName, lat, lng, settings, tyre data */
    public final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** phone number -> the last code issued for it */
    public final Map<String, String> codes = new HashMap<>();
    /** "from>to" for each follow */
    public final Set<String> follows = new LinkedHashSet<>();
    /** served files: path under ip -> bytes (photos, firmware zips, apks) */
    public final Map<String, byte[]> files = new HashMap<>();
    /** hardware version -> newer/last/test -> firmwareVersion, deviceUrl */
    public final Map<String, Map<String, Map<String, Object>>> firmware = new HashMap<>();
    public final Map<String, Object> appVersion = new HashMap<>();
    public final List<Map<String, String>> logs = new ArrayList<>();

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private int nextAccount = 10001;

    public static synchronized AppServer start() throws IOException {
        if (instance == null) {
            // a test class in another Robolectric sandbox may have started one: it gives the ports up
            Object previous = System.getProperties().get(AppServer.class.getName());
            if (previous instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) previous).close();
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            instance = new AppServer();
            URI base = URI.create(HttpUrlAddress.ip);
            HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
            server.createContext("/", instance::handle);
            server.start();
            DatagramSocket udp = new DatagramSocket(new InetSocketAddress(base.getHost(), UdpLocTools.PORT));
            Thread positions = new Thread(() -> instance.receivePositions(udp), "AppServer-udp");
            positions.setDaemon(true);
            positions.start();
            System.getProperties().put(AppServer.class.getName(), (AutoCloseable) () -> {
                server.stop(0);
                udp.close();
            });
        }
        return instance;
    }

    public synchronized void reset() {
        users.clear();
        devices.clear();
        codes.clear();
        follows.clear();
        files.clear();
        firmware.clear();
        appVersion.clear();
        logs.clear();
    }

    /** UdpLocTools' reports "account,deviceMac,lat,lng": the last position of that account's device */
    private void receivePositions(DatagramSocket udp) {
        byte[] buf = new byte[512];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String[] f = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split(",");
            synchronized (this) {
                Map<String, Object> device = f.length == 4 ? devices.get(f[1]) : null;
                if (device != null && f[0].equals(device.get("account"))) {
                    device.put("lat", f[2]);
                    device.put("lng", f[3]);
                }
            }
        }
    }

    /* ---------------- seeding, as a run that starts the app does ---------------- */

    public synchronized int addUser(String simId, String password, String userName) {
        Map<String, Object> u = newUser();
        u.put("simId", simId);
        u.put("userPwd", password);
        u.put("userName", userName);
        u.put("gust", 1);
        return (Integer) u.get("account");
    }

    public synchronized void addFirmware(String hardwareVersion, String kind, String version, byte[] zip) {
        String path = "/firmware/" + hardwareVersion + "/" + kind + "/V" + version + ".zip";
        files.put(path, zip);
        Map<String, Object> entry = new HashMap<>();
        entry.put("firmwareVersion", version);
        entry.put("deviceUrl", path);
        firmware.computeIfAbsent(hardwareVersion, k -> new HashMap<>()).put(kind, entry);
    }

    public synchronized void setAppVersion(int versionCode, String versionName, byte[] apk) {
        String path = "/apk/app-" + versionName + ".apk";
        files.put(path, apk);
        appVersion.put("versionCode", versionCode);
        appVersion.put("versionName", versionName);
        appVersion.put("apkUrl", HttpUrlAddress.ip + path);
    }

    /* ---------------- the protocol ---------------- */

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] upload = null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        Object answer;
        synchronized (this) {
            if (files.containsKey(path)) {
                send(ex, files.get(path));
                return;
            }
            answer = path.startsWith("/app/") ? answer(path.substring(5), p, upload) : null;
        }
        if (answer == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String name, Map<String, String> p, byte[] upload) {
        Map<String, Object> user;
        Map<String, Object> device;
        switch (name) {
            case "registerByUUID":
                user = newUser();
                user.put("uuid", p.get("uuid"));
                return result(0, "注册成功", user);
            case "getAccountByUUID":
                for (Map<String, Object> u : users.values()) {
                    if (p.get("uuid") != null && p.get("uuid").equals(u.get("uuid"))) {
                        return result(0, "", u);
                    }
                }
                return result(1, "账号不存在", null);
            case "login":
                user = bySimId(p.get("simId"));
                if (user == null || !String.valueOf(user.get("userPwd")).equals(p.get("password"))) {
                    return result(1, "手机号或密码错误", null);
                }
                return result(0, "登录成功", user);
            case "sendCode":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("simId"), code);
                return result(0, "验证码已发送", null);
            case "editUser":
                user = bySimId(p.get("command"));
                String field = p.get("type");
                if (user == null || field == null || p.get(field) == null) {
                    return result(1, "修改失败", null);
                }
                if (field.equals("simId") && (p.get("code") == null || !p.get("code").equals(codes.get(p.get("simId"))))) {
                    return result(1, "验证码不正确", null);
                }
                if (field.equals("simId") && bySimId(p.get("simId")) != null) {
                    return result(1, "手机号已被使用", null);
                }
                user.put(field, p.get(field));
                if (p.get("headPohoto") != null) {
                    user.put("headPohoto", p.get("headPohoto"));
                }
                return result(0, "修改成功", user);
            case "addUserPhoto":
                if (upload == null) {
                    return null;
                }
                String photo = System.currentTimeMillis() + "_" + random.nextInt(1000) + ".jpg";
                files.put("/app/photo/" + photo, upload);
                return photo;
            case "addDevice":
                device = devices.get(p.get("deviceMac"));
                if (device == null) {
                    device = new HashMap<>();
                    device.put("deviceMac", p.get("deviceMac"));
                    device.put("addTime", System.currentTimeMillis());
                    devices.put(p.get("deviceMac"), device);
                }
                device.put("account", p.get("userName"));
                device.put("deviceName", p.get("deviceName"));
                return result(0, "添加成功", null);
            case "getBondDevice":
            case "userDeviceList":
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> d : devices.values()) {
                    String account = p.containsKey("account") ? p.get("account")
                            : name.equals("userDeviceList") ? p.get("userName") : null;
                    if (account != null ? account.equals(d.get("account")) : d.get("deviceMac").equals(p.get("userName"))) {
                        list.add(d);
                    }
                }
                return result(0, "", list);
            case "unbindDevice":
                device = devices.get(p.get("deviceMac"));
                if (device == null || !device.get("account").equals(p.get("account"))) {
                    return result(1, "解绑失败", null);
                }
                devices.remove(p.get("deviceMac"));
                return result(0, "解绑成功", null);
            case "speed":
            case "sensitive":
            case "uploadTireInfo":
            case "saveTireName":
                device = devices.get(p.get("deviceMac"));
                if (device == null) {
                    return result(1, "设备不存在", null);
                }
                for (Map.Entry<String, String> e : p.entrySet()) {
                    device.put(e.getKey().equals("anitInfo") ? "sensitiveInfo" : e.getKey(), e.getValue());
                }
                return result(0, "修改成功", null);
            case "uploadLog":
                logs.add(p);
                return result(0, "", null);
            case "addFocus":
            case "cancelFocus":
                String follow = p.get("fromUserId") + ">" + p.get("toUserId");
                boolean changed = name.equals("addFocus") ? follows.add(follow) : follows.remove(follow);
                return changed ? result(0, name.equals("addFocus") ? "关注成功" : "已取消关注", null)
                        : result(1, "操作失败", null);
            case "fansList":
            case "focusList":
                boolean fans = name.equals("fansList");
                String me = fans ? p.get("toUserId") : p.get("fromUserId");
                List<Object> people = new ArrayList<>();
                for (String f : follows) {
                    String[] ft = f.split(">");
                    if (ft[fans ? 1 : 0].equals(me)) {
                        Map<String, Object> other = users.get(Integer.valueOf(ft[fans ? 0 : 1]));
                        if (other != null) {
                            Map<String, Object> row = new HashMap<>();
                            row.put("account", other.get("account"));
                            row.put("userName", other.get("userName"));
                            row.put("headPohoto", other.get("headPohoto"));
                            row.put("isFocus", fans ? (follows.contains(me + ">" + ft[0]) ? 1 : 0) : (Object) true);
                            people.add(row);
                        }
                    }
                }
                return result(0, "", people);
            case "firmwareVersion":
                Map<String, Map<String, Object>> entry = firmware.get(p.get("version"));
                if (entry == null) {
                    return result(1, "没有该硬件版本的固件", null);
                }
                List<Object> views = new ArrayList<>();
                views.add(entry);
                return result(0, "", views);
            case "appVersion":
                return appVersion.isEmpty() ? result(1, "没有版本信息", null) : result(0, "", appVersion);
            default:
                return null;
        }
    }

    private Map<String, Object> newUser() {
        Map<String, Object> u = new HashMap<>();
        u.put("account", nextAccount);
        u.put("gust", 0);
        users.put(nextAccount++, u);
        return u;
    }

    private Map<String, Object> bySimId(String simId) {
        for (Map<String, Object> u : users.values()) {
            if (simId != null && simId.equals(u.get("simId"))) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, Object> result(int code, String msg, Object views) {
        Map<String, Object> r = new HashMap<>();
        r.put("resultCode", code);
        r.put("msg", msg);
        r.put("views", views);
        return r;
    }

    /* ---------------- HTTP plumbing ---------------- */

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** puts the text parts into params and answers the bytes of the file part */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.length() - 2);
            int n = headers.indexOf("name=\"");
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }
}
