// Stand-in for the app's own server (API host of retrofit/APIService.java), which can't be had here.
// It also stands in for the Qiniu form upload and for the hosts that serve posts' audio and
// pictures, background music, uploaded files and the update package. Runs on 127.0.0.1 only,
// keeps its state in memory (see Store) and answers in the JSON shapes the app reads:
// {"code":0,"message":..,"data":..} (+ "extra" = total count on paged lists), code 401 without a
// valid "access-token" where a login is needed.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class AppServer {
    private static final String ACCESS_KEY = "stand-in-access-key";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final String baseUrl;
    private final String secretKey = UUID.randomUUID().toString();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

    private volatile String latestVersion = System.getProperty("stubserver.latestVersion", "1.0.0");
    private volatile boolean forcedUpdate = Boolean.getBoolean("stubserver.forcedUpdate");
    private final String updateNote = System.getProperty("stubserver.updateNote", "修复已知问题，提升播放稳定性");
    private volatile boolean verbose;

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(baseUrl);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                AppServer.this.handle(ex);
            }
        });
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
    public static AppServer start(int port) {
        try {
            AppServer server = new AppServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The version version/android offers; an update is answered only when it is newer than v. */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** A forced update (UpdateResult.type 2) has no cancel in the app. */
    public void setForcedUpdate(boolean forced) {
        forcedUpdate = forced;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** java stubserver.AppServer [port]  (default 8765); blocks until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        AppServer server = start(port);
        server.setVerbose(true);
        System.out.println("Server stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            String p = path.startsWith("/") ? path.substring(1) : path;
            if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
            byte[] body = readAll(ex.getRequestBody());
            if (verbose) System.out.println(method + " " + ex.getRequestURI());
            if (method.equals("POST") && p.isEmpty()) {
                qiniuUpload(ex, body);
                return;
            }
            boolean read = method.equals("GET");
            if (read && (p.startsWith("media/") || p.startsWith("download/"))) {
                byte[] data = generatedFile(p);
                if (data != null) {
                    sendBytes(ex, data, Media.contentType(p));
                } else {
                    sendJson(ex, HttpURLConnection.HTTP_NOT_FOUND, fail(404, "文件不存在"));
                }
                return;
            }
            Map<String, Object> answer;
            synchronized (store) {
                answer = api(method, p, query(ex.getRequestURI().getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("access-token"));
            }
            if (answer != null) {
                sendJson(ex, HttpURLConnection.HTTP_OK, answer);
                return;
            }
            Store.Upload up = read ? store.uploads.get(p) : null;
            if (up != null) {
                sendBytes(ex, up.data, up.contentType);
            } else {
                sendJson(ex, HttpURLConnection.HTTP_NOT_FOUND, fail(404, "not found: " + method + " /" + p));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, fail(500, String.valueOf(e)));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Answers an API request from the state, or null when no endpoint has this method and path. */
    private Map<String, Object> api(String method, String p, Map<String, String> q, byte[] body, String token) {
        Store.User me = store.userByToken(token);
        String[] parts = p.split("/");
        boolean get = method.equals("GET");
        boolean put = method.equals("PUT");
        boolean post = method.equals("POST");
        boolean delete = method.equals("DELETE");

        if (p.equals("user/token")) {
            if (post) return login(json(body));
            if (delete) {
                if (me == null) return needLogin();
                store.tokens.remove(token);
                return ok(null);
            }
        }
        if (p.equals("user")) {
            if (me == null && (get || put)) return needLogin();
            if (get) return ok(store.userJson(me, null));
            if (put) return updateUser(me, json(body));
        }
        if (p.equals("user/history") && get) {
            return me == null ? needLogin() : page(store.history(me), q, me);
        }
        if (p.equals("user/articles") && get) {
            return me == null ? needLogin() : page(store.byAuthor(me.id), q, me);
        }
        if (p.equals("user/location") && put) {
            if (me == null) return needLogin();
            Map<String, Object> b = json(body);
            me.address = str(b.get("address"));
            me.longitude = num(b.get("longitude"));
            me.latitude = num(b.get("latitude"));
            return ok(null);
        }
        if (p.equals("article/promotion") && get) {
            return page(store.recommend(), q, me);
        }
        if (p.equals("article")) {
            if (get) return page(store.square(), q, me);
            if (post) return publish(me, json(body));
        }
        if (parts.length == 3 && parts[0].equals("article") && parts[1].equals("author") && get) {
            Integer id = parseId(parts[2]);
            if (id == null || !store.users.containsKey(id)) return fail(404, "作者不存在");
            return page(store.byAuthor(id), q, me);
        }
        if (parts.length >= 2 && parts.length <= 3 && parts[0].equals("article") && parseId(parts[1]) != null) {
            return article(method, store.posts.get(parseId(parts[1])), parts.length == 3 ? parts[2] : "", me);
        }
        if (p.equals("focus/articles") && get) {
            return me == null ? needLogin() : page(store.focusFeed(me), q, me);
        }
        if (p.equals("focus/authors") && get) {
            if (me == null) return needLogin();
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, Long> f : store.following(me)) {
                list.add(store.focusAuthorJson(store.users.get(f.getKey()), f.getValue()));
            }
            return ok(list);
        }
        if (parts.length == 3 && parts[0].equals("focus") && parts[1].equals("author") && (get || put)) {
            Integer id = parseId(parts[2]);
            Store.User author = id == null ? null : store.users.get(id);
            if (author == null) return fail(404, "作者不存在");
            if (get) return ok(store.authorJson(author, me));
            if (me == null) return needLogin();
            if (me.id == author.id) return fail(400, "不能关注自己");
            return ok(store.toggleFollow(me, author));
        }
        if (parts.length == 3 && parts[0].equals("file") && parts[2].equals("token") && get) {
            return me == null ? needLogin() : ok(uploadToken(parts[1]));
        }
        if (p.equals("music") && get) {
            List<Object> all = new ArrayList<>();
            for (Store.Music m : store.music.values()) all.add(store.musicJson(m));
            return slice(all, q);
        }
        if (p.equals("version/android") && get) {
            return version(q.get("v"));
        }
        return null;
    }

    private Map<String, Object> login(Map<String, Object> b) {
        String type = str(b.get("accountType"));
        String account = str(b.get("account"));
        if (account == null || account.trim().isEmpty()) return fail(400, "账号不能为空");
        if ("phone".equals(type)) {
            String code = str(b.get("smsVerifyCode"));
            if (code == null || !code.matches("\\d+")) return fail(400, "验证码错误");
            if (!account.matches("\\d{11}")) return fail(400, "手机号格式不正确");
        } else if (!"qq".equals(type) && !"wx".equals(type)) {
            return fail(400, "不支持的登录方式");
        }
        Double gender = num(b.get("gender"));
        Store.User u = store.findOrCreate(type, account.trim(), str(b.get("nickName")),
                gender == null ? null : gender.intValue(), str(b.get("avatar")));
        return ok(store.userJson(u, store.issueToken(u)));
    }

    private Map<String, Object> updateUser(Store.User me, Map<String, Object> b) {
        String name = str(b.get("nickName"));
        if (name != null) {
            if (name.trim().isEmpty()) return fail(400, "昵称不能为空");
            me.nickName = name.trim();
        }
        Double gender = num(b.get("gender"));
        if (gender != null) {
            if (gender.intValue() != 0 && gender.intValue() != 1) return fail(400, "性别不正确");
            me.gender = gender.intValue();
        }
        String avatar = str(b.get("avatar"));
        if (avatar != null && !avatar.isEmpty()) me.avatar = avatar;
        return ok(store.userJson(me, null));
    }

    private Map<String, Object> publish(Store.User me, Map<String, Object> b) {
        if (me == null) return needLogin();
        String title = str(b.get("title"));
        String source = str(b.get("sourceUrl"));
        if (title == null || title.trim().isEmpty()) return fail(400, "标题不能为空");
        if (source == null || source.isEmpty()) return fail(400, "音频地址不能为空");
        Store.Post post = store.publish(me, title.trim(), str(b.get("picture")), source);
        return ok(store.postJson(post, me));
    }

    /** article/{id} (GET, DELETE), article/{id}/laud (PUT), article/{id}/read (POST) */
    private Map<String, Object> article(String method, Store.Post post, String action, Store.User me) {
        boolean known = (action.isEmpty() && (method.equals("GET") || method.equals("DELETE")))
                || (action.equals("laud") && method.equals("PUT"))
                || (action.equals("read") && method.equals("POST"));
        if (!known) return null;
        boolean needsLogin = method.equals("DELETE") || action.equals("laud");
        if (needsLogin && me == null) return needLogin();
        if (post == null) return fail(404, "内容不存在或已删除");
        if (action.equals("laud")) {
            boolean cancelled = store.toggleLaud(post, me);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("result", post.id);
            d.put("type", cancelled ? "CANCEL" : "LAUD");
            d.put("laudNum", post.laudNum);
            return ok(d);
        }
        if (action.equals("read")) {
            store.read(post, me);
            return ok(null);
        }
        if (method.equals("DELETE")) {
            if (post.userId != me.id) return fail(403, "只能删除自己发布的内容");
            store.delete(post);
            return ok(null);
        }
        return ok(store.postJson(post, me));
    }

    private Map<String, Object> version(String v) {
        Map<String, Object> r = ok(null);
        if (compareVersions(latestVersion, v == null ? "0" : v) > 0) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("type", forcedUpdate ? 2 : 1);
            d.put("sourceUrl", baseUrl + "download/hurecord-" + latestVersion + ".apk");
            d.put("version", latestVersion);
            d.put("note", updateNote);
            r.put("data", d);
        } else {
            r.put("message", "已是最新版本");
        }
        return r;
    }

    /** Compares dotted versions number by number ("1" equals "1.0.0"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long w = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != w) return u < w ? -1 : 1;
        }
        return 0;
    }

    // ---- Qiniu stand-in: upload token and form upload ----

    /** accessKey:urlsafe(hmac-sha1(secret, encodedPolicy)):encodedPolicy, policy {scope, deadline}. */
    private String uploadToken(String bucket) {
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("scope", bucket);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Media.urlsafe(gson.toJson(policy).getBytes(Media.UTF8));
        return ACCESS_KEY + ":" + Media.urlsafe(Media.hmacSha1(secretKey, encoded)) + ":" + encoded;
    }

    /**
     * In this stub, only the access key, the signature and the deadline are checked, and the
     * policy's scope is never read, whereas Qiniu's form upload also limits the upload to the
     * bucket, or bucket and key, that the scope names.
     */
    private boolean validUploadToken(String token) {
        if (token == null) return false;
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY)) return false;
        if (!parts[1].equals(Media.urlsafe(Media.hmacSha1(secretKey, parts[2])))) return false;
        try {
            Map<String, Object> policy = json(Media.fromUrlsafe(parts[2]));
            Double deadline = num(policy.get("deadline"));
            return deadline != null && deadline > System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** POST / multipart (file, key, token): stores the file under key, answers {"key","hash"}. */
    private void qiniuUpload(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        Map<String, Multipart.Part> parts = Multipart.parse(body, ex.getRequestHeaders().getFirst("Content-Type"));
        Multipart.Part token = parts.get("token");
        Multipart.Part file = parts.get("file");
        Map<String, Object> r = new LinkedHashMap<>();
        if (token == null || !validUploadToken(token.text().trim())) {
            r.put("error", "bad token");
            sendJson(ex, HttpURLConnection.HTTP_UNAUTHORIZED, r);
            return;
        }
        if (file == null) {
            r.put("error", "file is empty");
            sendJson(ex, HttpURLConnection.HTTP_BAD_REQUEST, r);
            return;
        }
        String hash = Media.qiniuHash(file.data);
        Multipart.Part keyPart = parts.get("key");
        String key = keyPart == null || keyPart.text().isEmpty() ? hash : keyPart.text();
        String type = file.contentType;
        if (type == null || type.startsWith("application/octet-stream")) {
            type = Media.contentType(file.filename != null && key.indexOf('.') < 0 ? file.filename : key);
        }
        // In this stub, a later upload under a key that already exists replaces the earlier file,
        // with no bucket kept apart. Qiniu refuses a different file under an existing key when the
        // token's scope names only the bucket.
        store.uploads.put(key, new Store.Upload(file.data, type));
        r.put("key", key);
        r.put("hash", hash);
        sendJson(ex, HttpURLConnection.HTTP_OK, r);
    }

    // ---- generated files ----

    private byte[] generatedFile(String p) {
        byte[] cached = generated.get(p);
        if (cached != null) return cached;
        String name = p.substring(p.lastIndexOf('/') + 1);
        String dir = p.substring(0, p.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) return null;
        String stem = name.substring(0, dot);
        String ext = name.substring(dot + 1);
        Integer id = parseId(stem);
        byte[] data = null;
        if (dir.equals("media/audio/") && ext.equals("mp3") && id != null) {
            Store.Post post;
            synchronized (store) {
                post = store.posts.get(id);
            }
            data = Media.silentMp3(post != null && post.seconds > 0 ? post.seconds : 10);
        } else if (dir.equals("media/picture/") && ext.equals("png") && id != null) {
            data = Media.png(96, 96, color(id * 3), color(id * 3 + 1));
        } else if (dir.equals("media/avatar/") && ext.equals("png") && id != null) {
            data = Media.png(64, 64, color(id * 5 + 2), color(id * 5 + 2));
        } else if (dir.equals("media/music/") && id != null) {
            Store.Music m = store.music.get(id);
            if (m != null && ext.equals("mp3")) data = Media.silentMp3(m.seconds);
            if (m != null && ext.equals("pcm")) data = Media.sinePcm(m.freq, m.seconds);
        } else if (dir.equals("download/") && ext.equals("apk") && stem.startsWith("hurecord-")) {
            data = Media.apk(stem.substring("hurecord-".length()));
        }
        if (data != null) generated.put(p, data);
        return data;
    }

    private static int color(int i) {
        int[] palette = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x7986CB};
        return palette[Math.abs(i) % palette.length];
    }

    // ---- answers ----

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        r.put("message", "success");
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> needLogin() {
        return fail(401, "登录已失效，请重新登录");
    }

    /** A page of posts as NewsRspData: data = the page, extra = the total count. */
    private Map<String, Object> page(List<Store.Post> posts, Map<String, String> q, Store.User me) {
        List<Object> list = new ArrayList<>();
        for (Store.Post p : posts) list.add(store.postJson(p, me));
        return slice(list, q);
    }

    /** page counts from 1 (the app's pageIdx starts at 1), size defaults to 20. */
    private static Map<String, Object> slice(List<Object> all, Map<String, String> q) {
        int page = intParam(q.get("page"), 1);
        int size = intParam(q.get("size"), 20);
        page = Math.max(1, page);
        size = Math.max(1, Math.min(100, size));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> r = ok(new ArrayList<>(all.subList(from, to)));
        r.put("extra", all.size());
        return r;
    }

    // ---- plumbing ----

    private void sendJson(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        byte[] data = gson.toJson(answer).getBytes(Media.UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static void sendBytes(HttpExchange ex, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.put(k, v);
            } catch (IOException ignored) {
            }
        }
        return q;
    }

    private Map<String, Object> json(byte[] body) {
        String text = new String(body, Media.UTF8).trim();
        Map<String, Object> m = null;
        try {
            m = gson.fromJson(text, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (JsonParseException e) {
            // not a JSON object: treated as no fields
        }
        return m == null ? new HashMap<String, Object>() : m;
    }

    private static String str(Object o) {
        if (o == null) return null;
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) {
            return String.valueOf(((Double) o).longValue());
        }
        return String.valueOf(o);
    }

    private static Double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        if (o instanceof String) {
            try {
                return Double.valueOf(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static int intParam(String v, int dflt) {
        if (v == null) return dflt;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Integer parseId(String s) {
        if (s == null || !s.matches("\\d{1,9}")) return null;
        return Integer.valueOf(s);
    }
}
