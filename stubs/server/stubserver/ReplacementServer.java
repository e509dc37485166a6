// Stand-in for the app's server (API, media upload/hosting and the Facebook Graph "me" call), written
// from the app's requests and parsers (network/NetworkAccess, NetworkRequest, NetworkResponseParser). In-memory only, JDK only.
// Run: java stubs/server/stubserver/ReplacementServer.java <port>
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class ReplacementServer {

    private static final String API = "/production/api/";
    private static final Pattern GRAPH_ME = Pattern.compile("/(v\\d+\\.\\d+/)?me/?");
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ISO_MS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("d-M-uuuu");
    private static final String[] ABOUT_KEYS = {"aboutMe", "drinking", "eating", "ethenticity", "profession", "smoking", "studies"};
    private static final int MESSAGE_PAGE = 20;

    // ---- state ----
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> accounts = new HashMap<>();      // "TYPE|id" -> live user
    private final Map<String, Long> tokens = new HashMap<>();        // auth token -> user id
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, String> pairKeys = new HashMap<>();    // "lo-hi" -> key
    private final List<Visit> visits = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> errorLogs = new ArrayList<>();
    private final List<Map<String, Object>> outbox = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, String[]> graphAccounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 1, nextMessageId = 1, nextMediaId = 1;
    private int noOfClicks = 40;
    private boolean showAds, showAdOnChatScreen;

    private HttpServer http;
    private ExecutorService pool;

    public static class User {
        public final long id;
        public String token, accountType, accountId, email, firstName, lastName, gender, dob, phone, city, country, loginType;
        public final Map<String, String> about = new LinkedHashMap<>();
        public final List<String[]> pictures = new ArrayList<>();   // {original, thumb}, newest first
        public final Set<Long> blocked = new LinkedHashSet<>();
        public final Map<String, String> deviceTokens = new LinkedHashMap<>(); // deviceId -> FCM token
        public String deviceToken, lastSeenAt;
        public double latitude, longitude;
        public boolean deleted;

        User(long id) {
            this.id = id;
            for (String k : ABOUT_KEYS) about.put(k, null);
        }
    }

    public static class Message {
        public final long id;
        public final long senderId, receiverId;
        public String text, image, thumb, createdDate;
        public boolean read;
        final String key;
        final Instant at;

        Message(long id, String key, long senderId, long receiverId, Instant at) {
            this.id = id; this.key = key; this.senderId = senderId; this.receiverId = receiverId;
            this.at = at; this.createdDate = ISO.format(at);
        }
    }

    private static final class Conversation {
        final String key; final long a, b; final Instant createdAt;
        final List<Message> messages = new ArrayList<>();   // oldest first
        Conversation(String key, long a, long b, Instant createdAt) { this.key = key; this.a = a; this.b = b; this.createdAt = createdAt; }
        long other(long me) { return me == a ? b : a; }
        boolean has(long id) { return id == a || id == b; }
    }

    private static final class Visit {
        final long viewedId, viewerId; Instant time; boolean seen;
        Visit(long viewedId, long viewerId) { this.viewedId = viewedId; this.viewerId = viewerId; }
    }

    /** An HTTP answer; errors are thrown as Fail and turned into JSON bodies. */
    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Fail extends RuntimeException {
        final int status; final String code;
        Fail(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private static Fail bad(String msg) { return new Fail(400, "BAD_REQUEST", msg); }
    private static Fail notFound(String msg) { return new Fail(404, "NOT_FOUND", msg); }

    // ---- lifecycle ----

    private ReplacementServer() {}

    public static ReplacementServer start(int port) {
        ReplacementServer s = new ReplacementServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening on " + s.port());
    }

    // ---- public helpers for tests ----

    public synchronized void registerGraphAccount(String accessToken, String id, String firstName, String lastName, String email) {
        graphAccounts.put(accessToken, new String[]{id, firstName, lastName, email});
    }

    public synchronized User addUser(String accountType, String accountId, String firstName, String lastName,
                                     String email, String gender, String dob) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("accountType", accountType); b.put("accountId", accountId); b.put("firstName", firstName);
        b.put("lastName", lastName); b.put("email", email);
        if (gender != null) b.put("gender", gender);
        if (dob != null) b.put("dob", dob);
        return signUp(b, false);
    }

    public synchronized User user(long id) { return users.get(id); }

    public synchronized User userByAccount(String accountType, String accountId) {
        Long id = accounts.get(accountType + "|" + accountId);
        return id == null ? null : users.get(id);
    }

    public synchronized List<Map<String, Object>> outbox() {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> e : outbox) {
            Map<String, Object> c = new LinkedHashMap<>(e);
            @SuppressWarnings("unchecked") Map<String, String> data = (Map<String, String>) e.get("data");
            c.put("data", new LinkedHashMap<>(data));
            copy.add(c);
        }
        return copy;
    }

    public synchronized void setNoOfClicks(int n) {
        if (n < 1) throw new IllegalArgumentException("noOfClicks must be >= 1 (0 crashes the app)");
        noOfClicks = n;
    }

    public synchronized void setShowAds(boolean b) { showAds = b; }

    public synchronized void setShowAdOnChatScreen(boolean b) { showAdOnChatScreen = b; }

    public synchronized List<Message> messages(String conversationKey) {
        Conversation c = conversations.get(conversationKey);
        return c == null ? new ArrayList<>() : new ArrayList<>(c.messages);
    }

    public synchronized String conversationKey(long userA, long userB) {
        return pairKeys.get(pair(userA, userB));
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                if (path.startsWith(API)) {
                    reply = api(method, path.substring(API.length()), query, body, ex.getRequestHeaders().getFirst("Authorization"));
                } else if (path.equals("/upload.php")) {
                    if (!method.equals("POST")) throw new Fail(405, "METHOD_NOT_ALLOWED", "upload needs POST");
                    reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                } else if (GRAPH_ME.matcher(path).matches() && method.equals("GET")) {
                    reply = graphMe(query.get("access_token"));
                } else if (method.equals("GET")) {
                    byte[] bytes = media.get(path.replaceFirst("^/+", ""));
                    if (bytes == null) throw notFound("No such file: " + path);
                    reply = new Reply(200, "image/jpeg", bytes);
                } else {
                    throw notFound("No route for " + method + " " + path);
                }
            }
        } catch (Fail f) {
            reply = error(f.status, f.code, f.getMessage());
        } catch (Exception e) {
            reply = error(500, "INTERNAL_ERROR", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static Reply error(int status, String code, String message) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("error", code);
        o.put("message", message);
        o.put("date", ISO.format(Instant.now()));
        return Reply.json(status, o);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                q.put(k, v);
            }
        }
        return q;
    }

    // ---- API routing ----

    private Reply api(String m, String p, Map<String, String> q, byte[] raw, String auth) {
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        String[] s = p.split("/");
        Map<String, Object> b = parseBody(raw);
        switch (m + " " + p) {   // calls without Authorization
            case "POST v2/users": case "POST v1/users": {
                boolean existed = accounts.containsKey(req(b, "accountType") + "|" + req(b, "accountId"));
                User u = signUp(b, p.startsWith("v1"));
                return Reply.json(existed ? 200 : 201, authAnswer(u));
            }
            case "POST v1/errorLogs": {
                Map<String, Object> log = new LinkedHashMap<>(b);
                log.put("receivedAt", now());
                errorLogs.add(log);
                return Reply.json(201, msg("Log saved"));
            }
            default:
        }
        User me = caller(auth);
        switch (m + " " + p) {
            case "PATCH v2/users": {
                if (!b.containsKey("gender") && !b.containsKey("dob")) throw bad("gender or dob required");
                if (b.containsKey("gender")) me.gender = gender(str(b, "gender"));
                if (b.containsKey("dob")) me.dob = dob(str(b, "dob"));
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("userId", me.id); o.put("gender", me.gender); o.put("dob", me.dob);
                return Reply.json(200, o);
            }
            case "GET v2/me":
                return Reply.json(200, profile(me, null));
            case "PUT v2/users/pictures": {
                String orig = req(b, "originalPath"), thumb = str(b, "thumbnailPath");
                if (thumb == null || thumb.isEmpty()) thumb = orig;
                me.pictures.add(0, new String[]{orig, thumb});
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("originalPath", orig); o.put("thumbnailPath", thumb);
                return Reply.json(201, o);
            }
            case "DELETE v2/users/profiles/delete": {
                String path = req(b, "profilePath");
                if (!me.pictures.removeIf(pic -> pic[0].equals(path))) throw notFound("No such picture: " + path);
                return Reply.json(200, msg("Picture deleted successfully"));
            }
            case "GET v2/users/viewers":
                return viewers(me, q);
            case "DELETE v2/users/delete":
                deleteAccount(me);
                return Reply.json(200, msg("Account deleted successfully"));
            case "GET v1/users":
                return profiles(me, q);
            case "GET v1/users/notifications":
                return Reply.json(200, notifications(me));
            case "PATCH v1/users/deviceTokens": {
                String token = req(b, "deviceToken");
                String deviceId = str(b, "deviceId");
                me.deviceTokens.put(deviceId == null ? "" : deviceId, token);
                me.deviceToken = token;
                return Reply.json(200, msg("Device token updated"));
            }
            case "PATCH v1/users/logout":
                tokens.remove(auth);
                if (auth.equals(me.token)) me.token = null;
                me.deviceToken = null;
                me.deviceTokens.clear();
                return Reply.json(200, msg("Logged out successfully"));
            case "GET v1/conversations":
                return conversationList(me, q);
            case "POST v1/report":
                return report(me, userId(b.get("userId")), str(b, "reason"));
            default:
        }
        if (s.length == 3 && s[0].equals("v2") && s[1].equals("users") && m.equals("GET")) {
            return viewProfile(me, userId(s[2]));
        }
        if (s.length == 4 && s[0].equals("v2") && s[1].equals("users") && s[3].equals("spam") && m.equals("DELETE")) {
            return report(me, userId(s[2]), "");
        }
        if (s.length == 3 && s[0].equals("v1") && s[1].equals("users") && m.equals("PATCH")) {
            return editField(me, s[2], b);
        }
        if (s.length == 4 && s[0].equals("v1") && s[1].equals("conversations") && s[3].equals("messages")) {
            Conversation c = conversations.get(s[2]);
            if (c == null || !c.has(me.id)) throw notFound("No such conversation: " + s[2]);
            if (m.equals("GET")) return messagePage(me, c, q.getOrDefault("modifiedDate", ""));
            if (m.equals("POST")) return sendMessage(me, c, b);
        }
        throw notFound("No route for " + m + " " + p);
    }

    private User caller(String auth) {
        Long id = auth == null || auth.isEmpty() ? null : tokens.get(auth);
        User u = id == null ? null : users.get(id);
        if (u == null || u.deleted) throw new Fail(401, "UNAUTHORIZED", "Missing or invalid token");
        u.lastSeenAt = now();
        return u;
    }

    // ---- users and profiles ----

    private User signUp(Map<String, Object> b, boolean registration) {
        String type = req(b, "accountType"), accountId = req(b, "accountId");
        String gender = b.containsKey("gender") ? gender(str(b, "gender")) : null;
        String dob = b.containsKey("dob") ? dob(str(b, "dob")) : null;
        Long id = accounts.get(type + "|" + accountId);
        User u = id == null ? null : users.get(id);
        if (u == null) {
            u = new User(nextUserId++);
            u.accountType = type; u.accountId = accountId; u.loginType = type;
            u.email = str(b, "email"); u.firstName = str(b, "firstName"); u.lastName = str(b, "lastName");
            u.gender = gender; u.dob = dob;
            u.latitude = num(b, "latitude"); u.longitude = num(b, "longitude");
            if (registration) {
                u.phone = str(b, "phoneNumber");
                String orig = str(b, "originalPath");
                if (orig != null && !orig.isEmpty()) {
                    String thumb = str(b, "thumbnailPath");
                    u.pictures.add(new String[]{orig, thumb == null || thumb.isEmpty() ? orig : thumb});
                }
            }
            users.put(u.id, u);
            accounts.put(type + "|" + accountId, u.id);
        } else {
            if (u.gender == null) u.gender = gender;
            if (u.dob == null) u.dob = dob;
        }
        String device = str(b, "deviceToken");
        if (device != null) {
            u.deviceTokens.put(String.valueOf(str(b, "deviceId")), device);
            u.deviceToken = device;
        }
        byte[] t = new byte[16];
        random.nextBytes(t);
        StringBuilder token = new StringBuilder();
        for (byte x : t) token.append(String.format("%02x", x));
        u.token = token.toString();
        tokens.put(u.token, u.id);
        u.lastSeenAt = now();
        return u;
    }

    private static Map<String, Object> authAnswer(User u) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("authToken", u.token);
        o.put("name", nz(u.firstName));
        o.put("userId", u.id);
        o.put("gender", u.gender);
        o.put("profilePics", u.pictures.size());
        return o;
    }

    /** The profile object of v2/me and v2/users/{id}; ids and age as strings because the parser uses getString. */
    private Map<String, Object> profile(User u, String roomKey) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("age", age(u));
        o.put("firstName", nz(u.firstName));
        o.put("lastName", nz(u.lastName));
        o.put("gender", u.gender);
        o.put("id", String.valueOf(u.id));
        o.put("conversationRoomId", roomKey);
        o.put("latitude", u.latitude);
        o.put("longitude", u.longitude);
        o.put("email", nz(u.email));
        o.put("city", u.city);
        o.put("country", u.country);
        o.put("phoneNumber", u.phone);
        o.put("loginType", nz(u.loginType));
        o.put("aboutUser", new LinkedHashMap<>(u.about));
        List<Object> pics = new ArrayList<>();
        for (String[] pic : u.pictures) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("largeImage", pic[0]);
            p.put("thumbnailImage", pic[1]);
            pics.add(p);
        }
        o.put("pictures", pics);
        o.put("lastSeenAt", u.lastSeenAt);
        return o;
    }

    private Reply viewProfile(User me, long id) {
        User u = users.get(id);
        if (u == null || u.deleted) throw notFound("No such user: " + id);
        if (u == me) return Reply.json(200, profile(me, null));
        String key = ensureConversation(me.id, u.id);
        Visit v = null;
        for (Visit x : visits) if (x.viewedId == u.id && x.viewerId == me.id) v = x;
        if (v == null) visits.add(v = new Visit(u.id, me.id));
        v.time = Instant.now();
        v.seen = false;
        Map<String, String> data = new LinkedHashMap<>();
        String text = nz(me.firstName) + "+visited+your+profile";
        data.put("notificationType", "VISITOR");
        data.put("receiverId", String.valueOf(me.id));     // the visitor: the app opens this profile
        data.put("message", text);
        data.put("profilePic", thumb(me) == null ? "" : thumb(me));
        push(u, text, data);
        return Reply.json(200, profile(u, key));
    }

    private Reply profiles(User me, Map<String, String> q) {
        int page = intParam(q, "page", 0), size = intParam(q, "size", 20);
        String type = q.getOrDefault("type", "ALL").toUpperCase();
        if (!type.equals("ALL") && !type.equals("MALE") && !type.equals("FEMALE")) throw bad("type must be MALE, FEMALE or ALL");
        List<User> match = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || u.deleted || me.blocked.contains(u.id)) continue;
            if (!type.equals("ALL") && !type.equals(u.gender)) continue;
            match.add(u);
        }
        match.sort(Comparator.comparingLong((User u) -> u.id).reversed());   // newest sign-ups first, stable
        List<Object> data = new ArrayList<>();
        for (User u : slice(match, page, size)) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("age", age(u));
            o.put("firstName", nz(u.firstName));
            o.put("lastName", nz(u.lastName));
            o.put("gender", u.gender);
            o.put("id", String.valueOf(u.id));
            o.put("originalPath", u.pictures.isEmpty() ? null : u.pictures.get(0)[0]);
            o.put("thumbnailPath", thumb(u));
            o.put("lastSeenAt", u.lastSeenAt);
            data.add(o);
        }
        return Reply.json(200, page(match.size(), data));
    }

    private Reply editField(User me, String field, Map<String, Object> b) {
        switch (field) {
            case "updateFirstNameLastName":
                if (!b.containsKey("firstName") && !b.containsKey("lastName")) throw bad("firstName or lastName required");
                if (b.containsKey("firstName")) me.firstName = str(b, "firstName");
                if (b.containsKey("lastName")) me.lastName = str(b, "lastName");
                break;
            case "updateGender":
                me.gender = gender(req(b, "gender"));
                break;
            case "job":
                me.about.put("profession", str(b, "job"));
                break;
            case "aboutMe": case "drinking": case "eating": case "ethenticity": case "smoking": case "studies":
                me.about.put(field, str(b, field));
                break;
            default:
                throw bad("Unknown profile field: " + field);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("userId", me.id);
        o.put("firstName", nz(me.firstName));
        o.put("lastName", nz(me.lastName));
        o.put("gender", me.gender);
        o.put("aboutUser", new LinkedHashMap<>(me.about));
        return Reply.json(200, o);
    }

    private Reply report(User me, long id, String reason) {
        User u = users.get(id);
        if (u == null || u.deleted) throw notFound("No such user: " + id);
        if (u == me) throw bad("You cannot report yourself");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("reporterId", me.id); r.put("userId", id); r.put("reason", reason); r.put("date", now());
        reports.add(r);
        me.blocked.add(id);
        return Reply.json(201, msg("User blocked successfully"));
    }

    private void deleteAccount(User me) {
        me.deleted = true;
        tokens.values().removeIf(v -> v == me.id);
        me.token = null;
        me.deviceToken = null;
        me.deviceTokens.clear();
        me.pictures.clear();
        visits.removeIf(v -> v.viewedId == me.id || v.viewerId == me.id);
        accounts.remove(me.accountType + "|" + me.accountId);
    }

    // ---- visitors and counters ----

    private Reply viewers(User me, Map<String, String> q) {
        int page = intParam(q, "page", 0), size = intParam(q, "size", 10);
        List<Visit> mine = new ArrayList<>();
        for (Visit v : visits) {
            User viewer = users.get(v.viewerId);
            if (v.viewedId == me.id && viewer != null && !viewer.deleted) mine.add(v);
        }
        mine.sort(Comparator.comparing((Visit v) -> v.time).reversed());
        List<Object> data = new ArrayList<>();
        for (Visit v : slice(mine, page, size)) {
            User viewer = users.get(v.viewerId);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("viewedTime", ISO.format(v.time));
            o.put("firstName", nz(viewer.firstName));
            o.put("lastName", nz(viewer.lastName));
            o.put("profilePic", thumb(viewer) == null ? "" : thumb(viewer));
            o.put("viewerId", viewer.id);
            o.put("lastSeenAt", viewer.lastSeenAt);
            data.add(o);
        }
        for (Visit v : mine) v.seen = true;
        return Reply.json(200, page(mine.size(), data));
    }

    private Map<String, Object> notifications(User me) {
        long unreadMessages = 0, unseen = 0;
        for (Conversation c : conversations.values()) {
            if (!c.has(me.id) || users.get(c.other(me.id)).deleted) continue;
            for (Message msg : c.messages) if (msg.receiverId == me.id && !msg.read) unreadMessages++;
        }
        for (Visit v : visits) if (v.viewedId == me.id && !v.seen && !users.get(v.viewerId).deleted) unseen++;
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("unreadMessages", unreadMessages);
        o.put("unReadViewers", unseen);
        o.put("showAdOnChatScreen", showAdOnChatScreen);
        o.put("noOfClicks", (long) noOfClicks);
        o.put("showAds", showAds);
        return o;
    }

    // ---- conversations and messages ----

    private static String pair(long a, long b) { return Math.min(a, b) + "-" + Math.max(a, b); }

    private String ensureConversation(long a, long b) {
        String key = pairKeys.get(pair(a, b));
        if (key == null) {
            key = "c" + pair(a, b);   // URL-safe, the app pastes it raw into URLs
            pairKeys.put(pair(a, b), key);
            conversations.put(key, new Conversation(key, Math.min(a, b), Math.max(a, b), Instant.now()));
        }
        return key;
    }

    private Reply conversationList(User me, Map<String, String> q) {
        int page = intParam(q, "page", 0), size = intParam(q, "size", 20);
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.has(me.id) && !c.messages.isEmpty() && !users.get(c.other(me.id)).deleted) mine.add(c);
        }
        mine.sort(Comparator.comparingLong((Conversation c) -> last(c).id).reversed());
        List<Object> data = new ArrayList<>();
        for (Conversation c : slice(mine, page, size)) {
            User other = users.get(c.other(me.id));
            Message last = last(c);
            long unread = c.messages.stream().filter(x -> x.receiverId == me.id && !x.read).count();
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("createdAt", ISO.format(c.createdAt));
            o.put("latestMessage", last.text != null ? last.text : "Image");
            o.put("conversationRoomId", c.key);
            o.put("modifiedAt", last.createdDate);
            o.put("unReadCount", unread);
            o.put("userId", other.id);
            o.put("thumbnailPath", thumb(other));
            o.put("name", nz(other.firstName));
            o.put("lastSeenAt", other.lastSeenAt);
            data.add(o);
        }
        return Reply.json(200, page(mine.size(), data));
    }

    private static Message last(Conversation c) { return c.messages.get(c.messages.size() - 1); }

    private Reply messagePage(User me, Conversation c, String cursor) {
        Instant before = null;
        if (!cursor.isEmpty()) {
            try {
                before = Instant.from((cursor.contains(".") ? ISO_MS : ISO).parse(cursor)).truncatedTo(ChronoUnit.SECONDS);
            } catch (Exception e) {
                throw bad("modifiedDate must look like yyyy-MM-dd'T'HH:mm:ss'Z'");
            }
        }
        for (Message x : c.messages) if (x.receiverId == me.id) x.read = true;
        // A page holds MESSAGE_PAGE messages plus any more from the second of its oldest one, so
        // the next cursor (that second, compared with '<') skips nothing.
        List<Object> data = new ArrayList<>();
        Instant lastSecond = null;
        for (int i = c.messages.size() - 1; i >= 0; i--) {
            Message x = c.messages.get(i);
            Instant second = x.at.truncatedTo(ChronoUnit.SECONDS);
            if (before != null && !second.isBefore(before)) continue;
            if (data.size() >= MESSAGE_PAGE && !second.equals(lastSecond)) break;
            lastSecond = second;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", x.id);
            o.put("conversationRoomId", c.key);
            o.put("createdDate", x.createdDate);
            o.put("modifiedDate", x.createdDate);
            o.put("message", x.text == null ? "" : x.text);
            o.put("senderId", x.senderId);
            o.put("read", x.read);
            o.put("receiverDeleted", users.get(x.receiverId).deleted);
            o.put("senderDeleted", users.get(x.senderId).deleted);
            if (x.image != null) {          // image keys only on image messages
                o.put("thumbnailImage", x.thumb);
                o.put("image", x.image);
            }
            data.add(o);
        }
        return Reply.json(200, page(c.messages.size(), data));
    }

    private Reply sendMessage(User me, Conversation c, Map<String, Object> b) {
        User to = users.get(c.other(me.id));
        if (to == null || to.deleted) throw notFound("This user is no longer available");
        String text = str(b, "message"), image = str(b, "image"), thumb = str(b, "thumbnailImage");
        boolean isImage = image != null && !image.isEmpty();
        if (!isImage && (text == null || text.isEmpty())) throw bad("message or image required");
        Message msg = new Message(nextMessageId++, c.key, me.id, to.id, Instant.now());
        if (isImage) {
            msg.image = image;
            msg.thumb = thumb == null || thumb.isEmpty() ? image : thumb;
        } else {
            msg.text = text;
        }
        c.messages.add(msg);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("notificationType", "MESSAGE");
        data.put("messageId", String.valueOf(msg.id));
        data.put("senderId", String.valueOf(me.id));
        data.put("receiverId", String.valueOf(to.id));
        data.put("message", isImage ? "" : text);
        data.put("conversationRoomId", c.key);
        data.put("createdDate", ISO_MS.format(msg.at));
        data.put("profilePic", thumb(me) == null ? "" : thumb(me));
        data.put("senderName", decode(nz(me.firstName)));   // shown as-is in the chat header
        data.put("originalImage", isImage ? msg.image : "");
        data.put("thumbnailImage", isImage ? msg.thumb : "");
        data.put("audio", "");
        push(to, nz(me.firstName) + "%3A+" + (isImage ? "sent+you+an+image" : text), data);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", msg.id);
        o.put("type", isImage ? "Image" : "Text");
        return Reply.json(201, o);
    }

    private void push(User to, String body, Map<String, String> data) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("userId", to.id);
        e.put("token", to.deviceToken);
        e.put("body", body);
        e.put("data", data);
        outbox.add(e);
    }

    // ---- media upload and Graph stand-in ----

    private Reply upload(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null || boundary.isEmpty()) return uploadError("multipart boundary missing");
        String all = new String(body, StandardCharsets.ISO_8859_1);   // byte-preserving
        String delim = "--" + boundary;
        byte[] file = null;
        int at = all.indexOf(delim);
        while (at >= 0 && file == null) {
            int start = at + delim.length();
            int next = all.indexOf(delim, start);
            if (next < 0 || all.startsWith("--", start)) break;
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0 && part.substring(0, split).contains("name=\"photofile\"")) {
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next;
        }
        if (file == null || file.length == 0) return uploadError("no photofile in the upload");
        long n = nextMediaId++;
        String original = "media/o/" + n + ".jpg", thumb = "media/t/" + n + ".jpg";
        media.put(original, file);
        media.put(thumb, file.clone());   // the thumbnail is a copy
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("statuscode", "1");
        data.put("message", "Image uploaded successfully");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("data", data);
        o.put("original", original);
        o.put("thumbs", thumb);
        return Reply.json(200, o);
    }

    private static Reply uploadError(String message) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("statuscode", "0");
        data.put("message", message);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("data", data);
        o.put("error", "BAD_REQUEST");
        o.put("message", message);
        return Reply.json(400, o);
    }

    /**
     * Reads the token only from the access_token query value and ignores any fields parameter, so
     * a known token always gets id plus the stored names and email and never "name"; the Graph API
     * also takes a Bearer Authorization header and, without fields, answers /me with just id and
     * name.
     */
    private Reply graphMe(String accessToken) {
        String[] acc = accessToken == null ? null : graphAccounts.get(accessToken);
        if (acc == null) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("message", "Invalid OAuth access token.");
            err.put("type", "OAuthException");
            err.put("code", 190);
            return Reply.json(400, Collections.singletonMap("error", err));
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", acc[0]);
        if (acc[1] != null) o.put("first_name", acc[1]);
        if (acc[2] != null) o.put("last_name", acc[2]);
        if (acc[3] != null) o.put("email", acc[3]);
        return Reply.json(200, o);
    }

    // ---- small helpers ----

    private static String now() { return ISO.format(Instant.now()); }

    private static String nz(String s) { return s == null ? "" : s; }

    private static String thumb(User u) { return u.pictures.isEmpty() ? null : u.pictures.get(0)[1]; }

    private static Map<String, Object> msg(String text) { return Collections.singletonMap("message", text); }

    private static Map<String, Object> page(long total, List<Object> data) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("total", total);
        o.put("data", data);
        return o;
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        long from = (long) page * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) return def;
        try {
            int n = Integer.parseInt(v.trim());
            if (n < 0 || (key.equals("size") && n == 0)) throw bad(key + " out of range: " + v);
            return n;
        } catch (NumberFormatException e) {
            throw bad(key + " must be a number: " + v);
        }
    }

    private static long userId(Object v) {
        try {
            if (v instanceof Number) return ((Number) v).longValue();
            if (v instanceof String) return Long.parseLong(((String) v).trim());
        } catch (NumberFormatException ignored) {
        }
        throw bad("userId must be a number: " + v);
    }

    private static String age(User u) {
        if (u.dob == null) return null;
        try {
            return String.valueOf(Period.between(LocalDate.parse(u.dob, DOB), LocalDate.now(ZoneOffset.UTC)).getYears());
        } catch (Exception e) {
            return null;
        }
    }

    private static String gender(String g) {
        String up = g == null ? "" : g.trim().toUpperCase();
        if (!up.equals("MALE") && !up.equals("FEMALE")) throw bad("gender must be MALE or FEMALE");
        return up;
    }

    private static String dob(String d) {
        try {
            LocalDate.parse(d, DOB);
            return d;
        } catch (Exception e) {
            throw bad("dob must be dd-MM-yyyy: " + d);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, Object> parseBody(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new LinkedHashMap<>();
        Object v;
        try {
            v = Json.parse(text);
        } catch (RuntimeException e) {
            throw bad("Body is not valid JSON: " + e.getMessage());
        }
        if (!(v instanceof Map)) throw bad("Body must be a JSON object");
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) v;
        return m;
    }

    /** String value of a key (numbers and booleans as text), null when absent or JSON null. */
    private static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v == null) return null;
        if (v instanceof Map || v instanceof List) throw bad(key + " must be a string");
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    private static String req(Map<String, Object> b, String key) {
        String v = str(b, key);
        if (v == null || v.isEmpty()) throw bad(key + " is required");
        return v;
    }

    private static double num(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            throw bad(key + " must be a number");
        }
    }

    /** Just enough JSON: objects (LinkedHashMap), arrays (List), strings, Long/Double, Boolean, null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw j.err("trailing characters");
            return v;
        }

        private RuntimeException err(String what) { return new IllegalArgumentException(what + " at " + i); }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (peek('}')) return m;
                do {
                    ws();
                    if (i >= s.length() || s.charAt(i) != '"') throw err("expected key");
                    String k = string();
                    ws(); expect(':');
                    m.put(k, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw err("unexpected character '" + c + "'");
            try {
                return n.matches("-?\\d+") && n.length() < 19 ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw err("bad number");
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void expect(char c) { if (!peek(c)) throw err("expected '" + c + "'"); }

        private String string() {
            i++;   // opening quote
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err("bad escape");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw err("bad unicode escape");
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);   // \" \\ \/
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map || v instanceof List) {
                boolean map = v instanceof Map, first = true;
                b.append(map ? '{' : '[');
                for (Object o : map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    if (map) {
                        quote(String.valueOf(((Map.Entry<?, ?>) o).getKey()), b);
                        b.append(':');
                        o = ((Map.Entry<?, ?>) o).getValue();
                    }
                    write(o, b);
                }
                b.append(map ? '}' : ']');
            } else if (v == null || v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(v.toString(), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
