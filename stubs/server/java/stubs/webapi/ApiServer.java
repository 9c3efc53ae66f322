// Stand-in for the app's web API server (the contract as the app's code calls it), for runs and tests on this machine.
// JDK HttpServer on 127.0.0.1 (free port) + a fresh in-memory H2 database per started server
// (schema and seed from /webapi/schema.sql and /webapi/seed.sql on the class path).
// Endpoint = POST <baseUrl>?Request_Id=N with a form-encoded UTF-8 body; the endpoints live in
// CustomerApi, ManagerApi and StaffApi. Placeholder PNG images are served at /img/<anything>.
package stubs.webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiServer {
    static final String PATH = "/WebApi/android.aspx";
    private static final AtomicInteger DB_SEQ = new AtomicInteger();
    private static byte[] png;

    /** One endpoint: form parameters in, reply body out (a reply starting with '{' is sent as JSON). */
    interface Endpoint {
        String call(Map<String, String> p) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Connection db;
    private final String origin;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Object lock = new Object();
    private volatile String lastSms;

    private ApiServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        db = DriverManager.getConnection("jdbc:h2:mem:webapi" + DB_SEQ.incrementAndGet()
                + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        try (Statement st = db.createStatement()) {
            st.execute("RUNSCRIPT FROM 'classpath:/webapi/schema.sql' CHARSET 'UTF-8'");
            st.execute("RUNSCRIPT FROM 'classpath:/webapi/seed.sql' CHARSET 'UTF-8'");
        }
        update("UPDATE category SET categoryImage = ? || categoryImage WHERE categoryImage LIKE '/%'", origin);
        update("UPDATE product SET productImage = ? || productImage WHERE productImage LIKE '/%'", origin);
        db.setAutoCommit(false);

        new CustomerApi(this).register(endpoints);
        new ManagerApi(this).register(endpoints);
        new StaffApi(this).register(endpoints);

        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "webapi-" + http.getAddress().getPort());
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a new server with fresh data on a free port of 127.0.0.1. */
    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (Exception e) {
            throw new IllegalStateException("web API stand-in did not start: " + e, e);
        }
    }

    public String baseUrl() {
        return origin + PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (lock) {
            try (Statement st = db.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException ignored) {
                // already closed
            }
        }
    }

    /** The last SMS text the OTP gateway stand-in "sent", or null. */
    public String lastSms() {
        return lastSms;
    }

    /** Runs a parameterised query on this server's database; rows keyed by column label, values as text. */
    public List<Map<String, String>> rows(String sql, Object... params) {
        synchronized (lock) {
            try {
                List<Map<String, String>> r = query(sql, params);
                db.commit();
                return r;
            } catch (SQLException e) {
                try {
                    db.rollback();
                } catch (SQLException ignored) {
                    // nothing to undo
                }
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    public static void main(String[] a) throws InterruptedException {
        final ApiServer s = start();
        System.out.println(s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }

    // ---- used by the endpoint classes ----

    String origin() {
        return origin;
    }

    /** The SMS gateway stand-in: logs the message and keeps it for lastSms(). */
    void sendSms(String text) {
        System.out.println(text);
        lastSms = text;
    }

    List<Map<String, String>> query(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params, false); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    row.put(md.getColumnLabel(i), v == null ? null
                            : v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString()
                            : v.toString());
                }
                out.add(row);
            }
            return out;
        }
    }

    /** Inserts one row and returns its generated key. */
    long insert(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params, true)) {
            ps.executeUpdate();
            try (ResultSet k = ps.getGeneratedKeys()) {
                if (!k.next()) throw new SQLException("no generated key");
                return k.getLong(1);
            }
        }
    }

    int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(sql, params, false)) {
            return ps.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, Object[] params, boolean keys) throws SQLException {
        PreparedStatement ps = keys ? db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : db.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals(PATH)) {
                api(ex);
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image());
            } else {
                send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", bytes("error: " + t));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws Exception {
        String id = form(ex.getRequestURI().getRawQuery()).get("Request_Id");
        Endpoint e = id == null ? null : endpoints.get(id);
        String body = read(ex.getRequestBody());
        if (e == null) {
            send(ex, 404, "text/plain; charset=utf-8", bytes("unknown Request_Id " + id));
            return;
        }
        Map<String, String> p = form(body);
        String reply;
        synchronized (lock) {
            try {
                reply = e.call(p);
                db.commit();
            } catch (Exception x) {
                db.rollback();
                throw x;
            }
        }
        String type = reply.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        send(ex, 200, type, bytes(reply));
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** A small solid green PNG, made once. */
    private static synchronized byte[] image() throws IOException {
        if (png == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x4C, 0xAF, 0x50));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        }
        return png;
    }
}
