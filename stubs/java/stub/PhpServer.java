// Stand-in for the app's PHP server (not the real one): serves the protocol of shared/NOTES.md
// ("The server protocol") over the JDK's com.sun.net.httpserver, with its data in an in-memory H2 database.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PhpServer {

    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final String TIME = "FORMATDATETIME(vaqti, 'dd.MM.yyyy HH:mm')";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Connection conn;

    private PhpServer(HttpServer server, ExecutorService executor, Connection conn) {
        this.server = server;
        this.executor = executor;
        this.conn = conn;
    }

    public static PhpServer start(int port, Path seed) throws Exception {
        Class.forName("org.h2.Driver");
        String url = "jdbc:h2:mem:stub" + COUNTER.incrementAndGet() + "_" + Long.toHexString(System.nanoTime())
                + ";DB_CLOSE_DELAY=-1";
        Connection conn = DriverManager.getConnection(url, "sa", "");
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            org.h2.tools.RunScript.execute(conn, reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "php-stub");
            t.setDaemon(true);
            return t;
        });
        PhpServer stub = new PhpServer(server, executor, conn);
        server.createContext("/", stub::handle);
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<String[]> query(String sql, Object... params) {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            List<String[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[n];
                    for (int i = 0; i < n; i++) row[i] = rs.getString(i + 1);
                    rows.add(row);
                }
            }
            return rows;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized int update(String sql, Object... params) {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (this) {
            try {
                conn.createStatement().execute("SHUTDOWN");
                conn.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/seed.sql");
        System.out.println(start(port, seed).baseUrl());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Charset cs = StandardCharsets.UTF_8;
                if (type != null && type.toLowerCase(Locale.ROOT).contains("charset=")) {
                    cs = Charset.forName(type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8)
                            .split(";")[0].trim().replace("\"", ""));
                }
                parse(new String(ex.getRequestBody().readAllBytes(), cs), cs, p);
            }
            String body;
            int status = 200;
            try {
                body = answer(script, p);
            } catch (Exception e) {
                e.printStackTrace();
                body = "no";
            }
            if (body == null) {
                status = 404;
                body = "Not Found";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Charset cs, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
    }

    private static String rows(List<String[]> rows) {
        List<String> lines = new ArrayList<>();
        for (String[] r : rows) lines.add(String.join("^", r));
        return String.join("~", lines);
    }

    private static String or(String s) {
        return s == null ? "" : s;
    }

    private synchronized String answer(String script, Map<String, String> p) {
        switch (script) {
            case "get_version.php":
                return setting("version");
            case "g_reg.php": {
                List<String[]> r = query("SELECT user_id, nomi, telefon, parol, holati, telefon_id FROM users"
                        + " WHERE telefon = ? AND parol = ?", or(p.get("tel")), or(p.get("parol")));
                return r.isEmpty() ? "no" : rows(r.subList(0, 1));
            }
            case "get_user_holati.php": {
                List<String[]> r = query("SELECT user_id, nomi, telefon, parol, holati, admin, telefon_id FROM users"
                        + " WHERE user_id = ? AND telefon_id = ?", or(p.get("user_id")), or(p.get("telefon_id")));
                if (r.isEmpty()) return "no";
                List<String[]> k = query("SELECT sorov_izox, " + TIME + " FROM savollar WHERE sorov_turi = '18'"
                        + " ORDER BY id DESC LIMIT 1");
                String[] kurs = k.isEmpty() ? new String[]{setting("kurs"), setting("kurs_vaqti")} : k.get(0);
                return rows(r.subList(0, 1)) + "^" + or(kurs[0]) + "^" + or(kurs[1]);
            }
            case "gt_menu.php":
                return rows(query("SELECT g.gruppa_id, g.nomi, COUNT(*) FROM gruppa g"
                        + " JOIN tovarlar t ON t.gruppa_id = g.gruppa_id WHERE t.filial_id = ?"
                        + " GROUP BY g.gruppa_id, g.nomi ORDER BY g.gruppa_id", or(p.get("filial_id"))));
            case "gt_tovarlar.php":
                return rows(query("SELECT gruppa_id, tovar_id, nomi, narxi, qoldiq, vaqti FROM tovarlar"
                        + " WHERE filial_id = ? ORDER BY tovar_id", or(p.get("filial_id"))));
            case "gt_klentlar.php": {
                // The branch's stores; with agent_id (no admin) only that agent's. Both values are bound.
                String agent = p.get("agent_id"), sql = "SELECT klent_id, nomi, phone, qarzi, vaqti FROM klentlar WHERE filial_id = ?";
                return agent == null ? rows(query(sql, or(p.get("filial_id"))))
                        : rows(query(sql + " AND agent_id = ?", or(p.get("filial_id")), agent));
            }
            case "in_svl.php":
                return insertSavol(p.get("user_id"), p.get("sorov_turi"), p.get("sorov_izox"));
            case "gt_jvb.php": {
                String id = or(p.get("sorov_id")).trim();
                if (!id.matches("\\d{1,18}")) return "no";
                List<String[]> r = query("SELECT javob FROM javoblar WHERE sorov_id = ?", Long.parseLong(id));
                return r.isEmpty() || r.get(0)[0] == null ? "no" : r.get(0)[0];
            }
            case "up_location.php":
                update("INSERT INTO lokatsiya (agent_id, latitude, longitude, battery) VALUES (?, ?, ?, ?)",
                        p.get("agent_id"), p.get("latitude"), p.get("longitude"), p.get("battery"));
                return "ok";
            default:
                return null;
        }
    }

    private String setting(String name) {
        List<String[]> r = query("SELECT qiymati FROM sozlama WHERE nomi = ?", name);
        return r.isEmpty() ? "" : or(r.get(0)[0]);
    }

    private String insertSavol(String user, String turi, String izox) {
        if (user == null || user.isEmpty() || turi == null || turi.isEmpty() || izox == null) return "no";
        String id = query("SELECT id FROM FINAL TABLE (INSERT INTO savollar (user_id, sorov_turi, sorov_izox)"
                + " VALUES (?, ?, ?))", user, turi, izox).get(0)[0];
        String javob = null;
        if (turi.equals("2")) {
            List<String[]> r = query("SELECT qoldiq, vaqti FROM tovarlar WHERE tovar_id = ?", izox.trim());
            javob = r.isEmpty() ? "topilmadi" : or(r.get(0)[0]) + "~" + or(r.get(0)[1]);
        } else if (turi.equals("3")) {
            List<String[]> r = query("SELECT qarzi, vaqti FROM klentlar WHERE klent_id = ?", izox.trim());
            javob = r.isEmpty() ? "topilmadi" : or(r.get(0)[0]) + "~" + or(r.get(0)[1]);
        } else if (turi.equals("333")) {
            javob = report(user, izox);
        }
        if (javob != null) update("INSERT INTO javoblar (sorov_id, javob) VALUES (?, ?)", Long.parseLong(id), javob);
        return id;
    }

    private String report(String user, String izox) {
        String[] d = izox.split("#");
        LocalDate from, to;
        try {
            if (d.length != 2) throw new IllegalArgumentException();
            from = LocalDate.parse(d[0].trim(), DAY);
            to = LocalDate.parse(d[1].trim(), DAY);
        } catch (Exception e) {
            return "xato: sanalar noto'g'ri";
        }
        Map<String, String> tovar = new HashMap<>(), dokon = new HashMap<>();
        for (String[] r : query("SELECT tovar_id, nomi FROM tovarlar")) tovar.put(r[0], r[1]);
        for (String[] r : query("SELECT klent_id, nomi FROM klentlar")) dokon.put(r[0], r[1]);
        List<String[]> agent = query("SELECT nomi FROM users WHERE user_id = ?", user);
        String title = "Акт сверка " + DAY.format(from) + " - " + DAY.format(to);

        StringBuilder orders = new StringBuilder(), payments = new StringBuilder();
        double orderTotal = 0, dollarTotal = 0, somTotal = 0;
        for (String[] r : query("SELECT sorov_turi, sorov_izox, " + TIME + " FROM savollar WHERE user_id = ?"
                + " AND sorov_turi IN ('111', '4') AND CAST(vaqti AS DATE) BETWEEN ? AND ? ORDER BY id",
                user, from, to)) {
            String s = or(r[1]);
            if (r[0].equals("111")) {
                int tilde = s.indexOf('~');
                String[] head = (tilde < 0 ? s : s.substring(0, tilde)).split("#");
                String dok = head.length > 1 ? head[1] : "";
                StringBuilder lines = new StringBuilder();
                double sum = 0;
                for (String line : (tilde < 0 ? "" : s.substring(tilde + 1)).split("@")) {
                    String[] f = line.split("#");
                    if (f.length < 3) continue;
                    double soni = num(f[1]), narxi = num(f[2]);
                    sum += soni * narxi;
                    if (lines.length() > 0) lines.append("<br>");
                    lines.append(esc(tovar.getOrDefault(f[0], f[0]))).append(" (").append(esc(f[0])).append("): ")
                            .append(fmt(soni)).append(" x ").append(fmt(narxi));
                }
                orderTotal += sum;
                orders.append("<tr><td>").append(r[2]).append("</td><td>").append(store(dok, dokon))
                        .append("</td><td>").append(lines).append("</td><td>").append(fmt(sum)).append("</td></tr>");
            } else {
                String[] f = s.split("\\|", -1);
                double dollar = f.length > 3 ? num(f[3]) : 0, som = f.length > 4 ? num(f[4]) : 0;
                dollarTotal += dollar;
                somTotal += som;
                payments.append("<tr><td>").append(r[2]).append("</td><td>")
                        .append(store(f.length > 1 ? f[1] : "", dokon)).append("</td><td>").append(fmt(dollar))
                        .append("</td><td>").append(fmt(som)).append("</td></tr>");
            }
        }
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + "<p>Агент: " + esc(agent.isEmpty() ? user : agent.get(0)[0]) + "</p>"
                + "<h4>Буюртмалар</h4><table border=\"1\"><tr><th>Сана</th><th>Дўкон</th><th>Товарлар</th>"
                + "<th>Сумма</th></tr>" + orders + "<tr><th colspan=\"3\">Жами</th><th>" + fmt(orderTotal)
                + "</th></tr></table>"
                + "<h4>Тўловлар</h4><table border=\"1\"><tr><th>Сана</th><th>Дўкон</th><th>Доллар</th>"
                + "<th>Сўм</th></tr>" + payments + "<tr><th colspan=\"2\">Жами</th><th>" + fmt(dollarTotal)
                + "</th><th>" + fmt(somTotal) + "</th></tr></table></body></html>";
    }

    private static String store(String id, Map<String, String> dokon) {
        return esc(id) + (dokon.containsKey(id) ? " " + esc(dokon.get(id)) : "");
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim().replace(" ", "").replace(",", "."));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.format(Locale.ROOT, "%.0f", v) : String.format(Locale.ROOT, "%.2f", v);
    }

    private static String esc(String s) {
        return or(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
