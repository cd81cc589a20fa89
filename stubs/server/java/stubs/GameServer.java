/*
 * Plain stand-in for the game's servers (login, friend, event log, version control, online-time
 * stats and the TT/KS/GDT ad reports), which are not rebuilt here. It answers the paths the SDK
 * calls from what it is sent, keeps its state in memory, and reads its games from games.json.
 * start() runs it once per JVM on 127.0.0.1 and routes every https URL to it, path and query kept.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each request's query is decoded into a map by query() and dispatched by path in handle(), which
 * records login-free reports in the public lists, hands logins and ad reports to login() and
 * transform(), and sends 404 for any other path. A failure inside a branch, such as a missing or
 * non-numeric pastTime or type, still answers 200 with a JSON message holding the exception text.
 * Ad reports are recorded before the adReportDown check, so refused reports still appear in
 * adReports. The server binds a free port chosen by the system, and every start() call points
 * target back at it, undoing a target set to a dead port. The URL handler factory is installed
 * only with the first instance, since the JVM accepts just one.
 */
public final class GameServer {

    private static GameServer instance;
    /** The port every https URL goes to; a port where nothing listens makes every request fail. */
    public static volatile int target;
    /** While true, the ad-report paths answer 503, as a failing ad-report server does. */
    public static volatile boolean adReportDown;

    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> deviceInfos = new CopyOnWriteArrayList<>();
    public final Map<String, Long> onlineTime = new ConcurrentHashMap<>();
    public final List<Map<String, String>> adReports = new CopyOnWriteArrayList<>();
    private final Set<String> transformReports = ConcurrentHashMap.newKeySet();
    private final JSONObject games;
    private final HttpServer server;

    private GameServer() throws Exception {
        try (InputStream in = GameServer.class.getResourceAsStream("/games.json")) {
            games = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized GameServer start() throws Exception {
        if (instance == null) {
            instance = new GameServer();
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", target, url.getFile()).openConnection();
                }
            });
        }
        target = instance.port();
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        try {
            switch (path) {
                case "/MiniLogin/data/GetOpenIdApp.action":
                case "/MiniFriend/data/setAccountLogin.action":
                    answer = login(q);
                    break;
                case "/MiniFriend/data/setAccount4info.action":
                    deviceInfos.add(q);
                    break;
                case "/MiniGameLog/log/event.action":
                    events.add(q);
                    break;
                case "/MiniGame/data/getIp.action":
                    answer.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                    answer.put("server_time", System.currentTimeMillis());
                    JSONObject game = games.optJSONObject(q.get("gameId"));
                    if (game != null && game.has("open")) {
                        answer.put("check", game.optString("check"));
                        answer.put("open", game.getJSONObject("open").toString());
                    }
                    break;
                case "/OnlineTimeReport/data/report.action":
                    answer.put("total", onlineTime.merge(q.get("openId"), Long.parseLong(q.get("pastTime")), Long::sum));
                    break;
                case "/up/index":
                case "/active/index":
                case "/tx/up":
                    adReports.add(q);
                    if (adReportDown) {
                        exchange.sendResponseHeaders(503, -1);
                        exchange.close();
                        return;
                    }
                    answer = transform(path, q);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (Exception e) {
            answer = new JSONObject(Map.of("message", e.toString()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The account of the query's openId; a game not in games.json gets an answer without openid. */
    private JSONObject login(Map<String, String> q) throws Exception {
        if (!games.has(q.getOrDefault("gameId", ""))) {
            return new JSONObject().put("message", "unknown game");
        }
        String openId = q.getOrDefault("openId", "");
        if (openId.isEmpty()) {
            openId = UUID.randomUUID().toString().replace("-", "");
        }
        long now = System.currentTimeMillis();
        JSONObject account = accounts.computeIfAbsent(openId, id -> new JSONObject(Map.of(
                "openid", id, "unionid", "", "sourceOpenId", "", "createTime", now, "lastLoginTime", 0L,
                "shareTime", 0L, "sourceType", "mpsdk", "sourceId", "mpsdk")));
        synchronized (account) {
            JSONObject answer = new JSONObject(account.toString());
            account.put("lastLoginTime", now);
            return answer;
        }
    }

    /** 2000 for a device's first report of a type, 3003 for a repeat, 2001 where the game refuses it. */
    private JSONObject transform(String path, Map<String, String> q) throws Exception {
        int platform = path.startsWith("/up") ? 1 : path.startsWith("/active") ? 2 : 3;
        int type = Integer.parseInt(q.get("type"));
        JSONObject game = games.optJSONObject(q.get("gameid"));
        boolean offline = game != null && game.optBoolean("offline");
        int activeType = game == null ? 0 : game.optInt("active_type");
        if (offline || (activeType != 0 && type != activeType && type != 6)) {
            JSONObject data = new JSONObject().put("state", !offline).put("active_type", activeType).put("platform", platform);
            return new JSONObject().put("code", 2001).put("message", offline ? "offline" : "type").put("data", data);
        }
        boolean first = transformReports.add(q.get("device_id") + "/" + platform + "/" + type);
        return new JSONObject().put("code", first ? 2000 : 3003);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
