/*
 * Stand-in for the school's REST server, which is not here.
 * In-memory, seeded from stubs/server/school.json (changes are lost when it stops).
 * Seed times are day offsets from the day the server starts plus "HH:mm".
 * Run: java -cp gson-2.10.1.jar:<classes> school.SchoolServer [port] [data file]
 */
package school;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    // ---- stored data (field names as in the seed file) ----
    static class User {
        int id, promoted;
        String username, password, token, nickname, mediumAvatar;
        List<String> roles;
        boolean locked;
    }

    static class Item {
        int id, appointmentId, courseId, userId;
        String status, start, end; // start/end: seed "HH:mm" on the appointment's day (default: its whole span)
        long startTime, endTime;   // Unix seconds
    }

    static class Appointment {
        int id, userId, teacherId, day, createdDay;
        String title, type, context, publish, status, start, end, created;
        double price, totalPrice;
        long startTime, endTime, createdTime;
        List<Item> items;
    }

    static class Replay { String id, subject, number, url, token, domain, k; }

    static class Lesson {
        int id;
        String title, replayStatus, roomNumber, token, domain, k;
        List<Replay> replays;
    }

    static class Store {
        JsonObject school;
        List<User> users;
        List<Appointment> appointments;
        List<Lesson> lessons;
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static class Req {
        String method, path, token, host;
        Map<String, String> query, form;
    }

    private static final ZoneId ZONE = ZoneId.systemDefault();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final String PATH_BOOK = "/api/appointments/student/get/teacher/appointment/";
    private static final String PATH_ACCEPT = "/api/appointments/teacher/get/student/appointment/";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Store store;
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private int nextAppointmentId, nextItemId, nextCourseId;
    private HttpServer http;

    private SchoolServer(File data) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8);
        try {
            store = gson.fromJson(in, Store.class);
        } finally {
            in.close();
        }
        LocalDate today = LocalDate.now(ZONE);
        for (User u : store.users) tokens.put(u.token, u.id);
        for (Appointment a : store.appointments) {
            a.startTime = at(today, a.day, a.start);
            a.endTime = at(today, a.day, a.end);
            a.createdTime = at(today, a.createdDay, a.created);
            if (a.title == null) a.title = a.context;
            if (a.publish == null) a.publish = "published";
            a.totalPrice = a.price * (a.endTime - a.startTime) / 3600.0;
            if (a.items == null) a.items = new ArrayList<Item>();
            nextAppointmentId = Math.max(nextAppointmentId, a.id);
            for (Item i : a.items) {
                i.appointmentId = a.id;
                i.startTime = i.start == null ? a.startTime : at(today, a.day, i.start);
                i.endTime = i.end == null ? a.endTime : at(today, a.day, i.end);
                nextItemId = Math.max(nextItemId, i.id);
                nextCourseId = Math.max(nextCourseId, i.courseId);
            }
        }
        for (Lesson l : store.lessons) if (l.replays == null) l.replays = new ArrayList<Replay>();
        nextAppointmentId++;
        nextItemId++;
        nextCourseId++;
    }

    private static long at(LocalDate today, int day, String hhmm) {
        return today.plusDays(day).atTime(LocalTime.parse(hhmm)).atZone(ZONE).toEpochSecond();
    }

    public static SchoolServer start(int port, File data) throws IOException {
        SchoolServer s = new SchoolServer(data);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/school.json");
        SchoolServer s = start(port, data);
        System.out.println("http://127.0.0.1:" + s.getPort());
    }

    // ---- HTTP plumbing ----
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.token = ex.getRequestHeaders().getFirst("X-Auth-Token");
            r.host = ex.getRequestHeaders().getFirst("Host");
            r.query = parseForm(ex.getRequestURI().getRawQuery());
            r.form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (store) {
                body = route(r);
            }
        } catch (Fail f) {
            code = f.code;
            body = error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = error(500, "服务器内部错误");
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return map;
        try {
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail(400, "请求参数格式错误");
        }
        return map;
    }

    private static Map<String, Object> error(int code, String message) {
        return obj("error", obj("code", code, "message", message));
    }

    private Object route(Req r) {
        String p = r.path;
        boolean get = "GET".equals(r.method), post = "POST".equals(r.method);
        if (post && p.equals("/mapi_v2/School/getSchoolSite")) return site(r);
        if (post && p.equals("/mapi_v2/User/loginWithToken")) return loginWithToken(r);
        if (post && p.equals("/mapi_v2/User/login")) return login(r);
        if (get && p.equals("/api/users")) return users(r);
        if (get && p.equals("/api/appointments")) return appointments(r);
        if (post && p.equals("/api/appointments")) return create(r);
        if (get && p.equals("/api/appointmentItems")) return item(r);
        Integer id;
        if (get && (id = idAfter("/api/user/", p, "")) != null) return user(r, id);
        if (post && (id = idAfter(PATH_BOOK, p, "")) != null) return book(r, id);
        if (post && (id = idAfter(PATH_ACCEPT, p, "")) != null) return accept(r, id);
        if (get && (id = idAfter("/api/lessons/", p, "/gensee/live")) != null) return live(r, id);
        if (get && (id = idAfter("/api/lessons/", p, "/gensee/replay")) != null) return replays(r, id);
        throw new Fail(404, "接口不存在");
    }

    /** The id in a path of the form prefix + digits + suffix, or null. */
    private static Integer idAfter(String prefix, String path, String suffix) {
        Matcher m = Pattern.compile(Pattern.quote(prefix) + "(\\d{1,9})" + Pattern.quote(suffix)).matcher(path);
        return m.matches() ? Integer.valueOf(m.group(1)) : null;
    }

    private static int intParam(Map<String, String> q, String name, int dflt) {
        String v = q.get(name);
        if (v == null || v.trim().isEmpty()) return dflt;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数" + name + "不正确");
        }
    }

    private static Map<String, Object> page(List<?> all, List<?> resources, Map<String, String> q) {
        int start = intParam(q, "start", 0), limit = intParam(q, "limit", Integer.MAX_VALUE);
        if (start < 0 || limit < 0) throw new Fail(400, "分页参数不正确");
        int from = Math.min(start, resources.size());
        int to = (int) Math.min((long) from + limit, resources.size());
        return obj("total", all.size(), "resources", resources.subList(from, to));
    }

    // ---- lookups and JSON shapes ----
    private User userById(int id) {
        for (User u : store.users) if (u.id == id) return u;
        return null;
    }

    private User tokenUser(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : userById(id);
    }

    private User auth(Req r) {
        User u = tokenUser(r.token);
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    private Appointment appointmentById(int id) {
        for (Appointment a : store.appointments) if (a.id == id) return a;
        return null;
    }

    private static String time(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZONE).format(TIME);
    }

    /** A JSON object from name, value pairs, in that order. */
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k < pairs.length; k += 2) m.put((String) pairs[k], pairs[k + 1]);
        return m;
    }

    private static Map<String, Object> userJson(User u) {
        return obj("id", u.id, "nickname", u.nickname, "mediumAvatar", u.mediumAvatar, "roles", u.roles);
    }

    private static Map<String, Object> userResult(User u, String token) {
        return obj("user", userJson(u), "token", token);
    }

    private Map<String, Object> appointmentJson(Appointment a, boolean withItems) {
        User creator = userById(a.userId);
        Map<String, Object> m = obj("id", a.id, "userId", a.userId, "title", a.title, "type", a.type,
                "context", a.context, "publish", a.publish, "status", a.status,
                "startTime", time(a.startTime), "endTime", time(a.endTime), "price", a.price,
                "totalPrice", a.totalPrice, "createdTime", time(a.createdTime),
                "createdUser", creator == null ? null : userJson(creator));
        if (withItems) {
            List<Object> items = new ArrayList<Object>();
            for (Item i : a.items) items.add(itemJson(i));
            m.put("appointmentItems", items);
        }
        return m;
    }

    private static Map<String, Object> itemJson(Item i) {
        return obj("id", i.id, "appointmentId", i.appointmentId, "courseId", i.courseId, "userId", i.userId,
                "status", i.status, "startTime", time(i.startTime), "endTime", time(i.endTime));
    }

    // ---- endpoints ----
    private Object site(Req r) {
        JsonObject site = store.school.deepCopy();
        site.addProperty("url", "http://" + (r.host != null ? r.host : "127.0.0.1:" + getPort()));
        return site;
    }

    private Object loginWithToken(Req r) {
        User u = tokenUser(r.token);
        return u == null ? new LinkedHashMap<String, Object>() : userResult(u, r.token);
    }

    private Object login(Req r) {
        String name = r.form.get("_username"), password = r.form.get("_password");
        for (User u : store.users) {
            if (name != null && name.equals(u.username) && password != null && password.equals(u.password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u.id);
                return userResult(u, token);
            }
        }
        throw new Fail(400, "用户名或密码错误");
    }

    private Object users(Req r) {
        final boolean promoted = "promoted".equals(r.query.get("orderBy"));
        boolean unlocked = "0".equals(r.query.get("lock"));
        List<User> all = new ArrayList<User>();
        for (User u : store.users) if ((!promoted || u.promoted > 0) && (!unlocked || !u.locked)) all.add(u);
        all.sort((x, y) -> promoted && x.promoted != y.promoted
                ? Integer.compare(x.promoted, y.promoted) : Integer.compare(x.id, y.id));
        List<Object> out = new ArrayList<Object>();
        for (User u : all) {
            Map<String, Object> m = userJson(u);
            m.put("appointmentTeacherCount", studentCount(u));
            out.add(m);
        }
        return page(all, out, r.query);
    }

    /** Distinct students holding an "appointment" item in the teacher's own or accepted appointments. */
    private int studentCount(User teacher) {
        Set<Integer> students = new HashSet<Integer>();
        for (Appointment a : store.appointments) {
            boolean mine = ("teacher".equals(a.type) && a.userId == teacher.id) || a.teacherId == teacher.id;
            if (!mine) continue;
            for (Item i : a.items) if ("appointment".equals(i.status) && i.userId != 0) students.add(i.userId);
        }
        return students.size();
    }

    private Object user(Req r, int id) {
        auth(r);
        User u = userById(id);
        if (u == null) throw new Fail(404, "用户不存在");
        return userJson(u);
    }

    private Object appointments(Req r) {
        String type = r.query.get("type"), publish = r.query.get("publish");
        boolean byUser = r.query.get("userId") != null && !r.query.get("userId").trim().isEmpty();
        int userId = intParam(r.query, "userId", 0);
        List<Appointment> all = new ArrayList<Appointment>();
        for (Appointment a : store.appointments) {
            if (type != null && !type.isEmpty() && !type.equals(a.type)) continue;
            if (publish != null && !publish.isEmpty() && !publish.equals(a.publish)) continue;
            if (byUser && a.userId != userId) continue;
            all.add(a);
        }
        if ("teacher".equals(type)) {
            all.sort((x, y) -> x.startTime != y.startTime
                    ? Long.compare(x.startTime, y.startTime) : Integer.compare(x.id, y.id));
        } else {
            all.sort((x, y) -> Integer.compare(y.id, x.id));
        }
        List<Object> out = new ArrayList<Object>();
        for (Appointment a : all) out.add(appointmentJson(a, true));
        return page(all, out, r.query);
    }

    private static long seconds(Map<String, String> f, String name) {
        try {
            return Long.parseLong(f.get(name).trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "参数" + name + "不正确");
        }
    }

    private Object create(Req r) {
        User me = auth(r);
        String type = r.form.get("type");
        String context = r.form.get("context") == null ? "" : r.form.get("context").trim();
        if (!"teacher".equals(type) && !"student".equals(type)) throw new Fail(400, "预约类型不正确");
        boolean teacher = type.equals("teacher");
        if (teacher && !me.roles.contains("ROLE_TEACHER")) throw new Fail(403, "只有老师可以发布预约");
        long start = seconds(r.form, "startTime"), end = seconds(r.form, "endTime");
        double price;
        try {
            price = Double.parseDouble(r.form.get("price").trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "价格不正确");
        }
        if (end <= start) throw new Fail(400, "结束时间必须晚于开始时间");
        if (teacher && (end - start) % 3600 != 0) throw new Fail(400, "时间段必须是整小时");
        if (!(price > 0) || Double.isInfinite(price)) throw new Fail(400, "价格必须大于0");
        if (context.isEmpty()) throw new Fail(400, "请填写预约内容");

        Appointment a = new Appointment();
        a.id = nextAppointmentId++;
        a.userId = me.id;
        a.type = type;
        a.title = a.context = context;
        a.publish = "published";
        a.status = teacher ? "noappointment" : "appointmenting";
        a.startTime = start;
        a.endTime = end;
        a.createdTime = System.currentTimeMillis() / 1000;
        a.price = price;
        a.totalPrice = price * (end - start) / 3600.0;
        a.items = new ArrayList<Item>();
        if (teacher) {
            for (long t = start; t < end; t += 3600) a.items.add(newItem(a, t, t + 3600, "noappointment", 0, 0));
        } else {
            a.items.add(newItem(a, start, end, "appointmenting", me.id, nextCourseId++));
        }
        store.appointments.add(a);
        return appointmentJson(a, true);
    }

    private Item newItem(Appointment a, long start, long end, String status, int userId, int courseId) {
        Item i = new Item();
        i.id = nextItemId++;
        i.appointmentId = a.id;
        i.startTime = start;
        i.endTime = end;
        i.status = status;
        i.userId = userId;
        i.courseId = courseId;
        return i;
    }

    private static long clock(LocalDate day, String hhmm) {
        try {
            return day.atTime(LocalTime.parse(hhmm.trim())).atZone(ZONE).toEpochSecond();
        } catch (RuntimeException e) {
            throw new Fail(400, "时间格式不正确");
        }
    }

    private Object book(Req r, int id) {
        User me = auth(r);
        Appointment a = appointmentById(id);
        if (a == null || !"teacher".equals(a.type)) throw new Fail(404, "预约不存在");
        LocalDate day = Instant.ofEpochSecond(a.startTime).atZone(ZONE).toLocalDate();
        long start = clock(day, r.form.get("startTime")), end = clock(day, r.form.get("endTime"));
        List<Item> hit = new ArrayList<Item>();
        for (Item i : a.items) if (i.startTime >= start && i.endTime <= end) hit.add(i);
        hit.sort((x, y) -> Long.compare(x.startTime, y.startTime));
        long t = start;
        boolean ok = end > start;
        for (Item i : hit) {
            if (i.startTime != t || !"noappointment".equals(i.status)) ok = false;
            t = i.endTime;
        }
        if (!ok || t != end) throw new Fail(400, "所选时间段不可预约");
        int courseId = nextCourseId++;
        List<Object> out = new ArrayList<Object>();
        for (Item i : hit) {
            i.status = "appointmenting";
            i.userId = me.id;
            i.courseId = courseId;
            out.add(itemJson(i));
        }
        return out;
    }

    private Object accept(Req r, int id) {
        User me = auth(r);
        if (!me.roles.contains("ROLE_TEACHER")) throw new Fail(403, "只有老师可以接受预约");
        Appointment a = appointmentById(id);
        if (a == null) throw new Fail(404, "预约不存在");
        if (!"student".equals(a.type)) throw new Fail(400, "这不是学生的预约请求");
        if ("appointment".equals(a.status) || a.teacherId != 0) throw new Fail(400, "该预约已被接受");
        if (!"appointmenting".equals(a.status)) throw new Fail(400, "该预约当前不可接受");
        a.status = "appointment";
        a.teacherId = me.id;
        for (Item i : a.items) i.status = "appointment";
        return appointmentJson(a, true);
    }

    private Object item(Req r) {
        auth(r);
        List<Object> found = new ArrayList<Object>();
        String id = r.query.get("id") == null ? null : r.query.get("id").trim();
        for (Appointment a : store.appointments) {
            for (Item i : a.items) {
                if (String.valueOf(i.id).equals(id)) {
                    Map<String, Object> m = itemJson(i);
                    m.put("appointment", appointmentJson(a, false));
                    found.add(m);
                }
            }
        }
        return obj("total", found.size(), "resources", found);
    }

    private Lesson lesson(int id) {
        for (Lesson l : store.lessons) if (l.id == id) return l;
        throw new Fail(404, "课时不存在");
    }

    private Object live(Req r, int id) {
        User me = auth(r);
        Lesson l = lesson(id);
        return obj("id", l.id, "title", l.title, "replayStatus", l.replayStatus, "roomNumber", l.roomNumber,
                "token", l.token, "nickname", me.nickname, "domain", l.domain, "k", l.k);
    }

    private Object replays(Req r, int id) {
        auth(r);
        return lesson(id).replays;
    }
}
